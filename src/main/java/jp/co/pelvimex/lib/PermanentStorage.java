/*
 * Keeps app data in private files under the app's files directory and tracks whether the
 * external-storage write permission counts as granted. Plain strings go to unison/unison.bin as
 * back-to-back "(|key:value|)" entries, and every set or remove rewrites the whole file. Binary
 * strings go to a second unison.bin in a folder built from the package name, which holds Base64 of
 * one JSON object. Native code reaches the instance registered by initialize through the static
 * wrappers, which return empty or false when no instance is registered. Permission and
 * settings-screen results come back through onRequestPermissionsResult and onActivityResult, which
 * report the flag to the native callbacks through the storage interface's thread runner.
 */
package jp.co.pelvimex.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is held in static fields, so every instance shares one context, one interface and one
 * pair of permission flags. The constructor overwrites the context and interface, while _instance
 * changes only in initialize and release.
 */
public class PermanentStorage {

	// リクエストコード
	public static final int PERMISSION_REQUEST_CODE = 40679789;

	// 定数
	protected static final String PERMANENT_STORAGE_TAG = "PermanentStorage";

	// 保管ファイル名
	protected static final String FILE_NAME = "unison.bin";

	// シングルトン
	protected static PermanentStorage _instance;

	// コンテキスト
	protected static Context _context;

	// 永続補完インターフェース
	protected static PermanentStorageInterface _permanentStorageInterface;

	// 指定フォーマット
	protected static final String FORMAT_SPLIT_START = "(|";
	/**
	 * With FORMAT_SPLIT_START and FORMAT_SPLIT_END this makes each entry "(|key:value|)". Lookups
	 * search for the start, the key and the colon together, so key "a" does not match the entry
	 * for key "ba".
	 */
	protected static final String FORMAT_SPLIT_CENTER = ":";
	protected static final String FORMAT_SPLIT_END = "|)";

	// 許可状態
	protected static boolean _isAvailable;

	// 設定許可
	protected static boolean _isNeverAsk;

	/**
	 * Both flags start false and stay so until initialize or a permission result sets them.
	 */
	public PermanentStorage(Context activity, PermanentStorageInterface i) {
		_context = activity;
		// 永続補完インターフェース取得
		_permanentStorageInterface = i;

		// 内部値を無効状態にしておく
		_isAvailable = false;
		_isNeverAsk = false;
	}

	/**
	 * Registers this object only when no instance is registered yet, but it recomputes the shared
	 * flag on every call. The flag is true below M and from R on, and between those levels it
	 * follows the WRITE_EXTERNAL_STORAGE grant.
	 */
	public void initialize() {
		// selfをセット
		if (null == _instance) {
			_instance = this;
		}

		// 初期状態は許可されている
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
			_isAvailable = true;
		} else {
			_isAvailable = true;
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.R ) {
				if( ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
					_isAvailable = false;
				}
			}
		}
	}

	// 許可を要求
	public void requestPermission() {
		// Below M there is no runtime request. From M on the dialog opens only while the
		// permission is not granted, so no callback follows when it already is. _context must be
		// an Activity for the cast.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) return;
		if( ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
			ActivityCompat.requestPermissions((Activity)_context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Clears only the registration; the static wrappers then return empty or false, while the
	 * context, interface and flags keep their values.
	 */
	public void release() {
		_instance = null;
	}

	// パーミッション要求の結果
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch( requestCode) {
			// A granted first result sets the flag, but a denial leaves it as it was. _isNeverAsk
			// becomes true only for a denial where Android would not show a rationale, which is
			// how it reports a permanent denial. Other request codes change nothing.
			case PERMISSION_REQUEST_CODE:
				// パーミッションが許可された.
				if(( grantResults.length >= 1 )&&( grantResults[0] == PackageManager.PERMISSION_GRANTED )) {
					_isAvailable = true;
				}
				_isNeverAsk = false;
				if(( grantResults.length >= 1 )&&( grantResults[0] == PackageManager.PERMISSION_DENIED )) {
					if( !ActivityCompat.shouldShowRequestPermissionRationale((Activity)_context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
						_isNeverAsk = true;
					}
				}
				// The Runnable reads _isAvailable when it runs, not when it is queued, so the
				// callback gets the flag's value at that moment.
				_permanentStorageInterface.runGLThreadFromPermanentStorage(new Runnable() {
					@Override
					public void run() {
						onRequestAvailableCallback( _isAvailable );
					}
				});
				break;
		}
	}

	// 設定画面から戻ったときの結果
	public void onActivityResult(int requestCode, int resultCode, Intent data ) {
		switch( requestCode ) {
			case PERMISSION_REQUEST_CODE:
				// The settings screen returns no grant result, so the permission is read again
				// here, below R only, as in initialize.
				_isAvailable = true;
				if(( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )&&( Build.VERSION.SDK_INT < Build.VERSION_CODES.R )) {
					if( ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
						_isAvailable = false;
					}
				}
				// _isNeverAsk is not changed on this path; only the rechecked availability is
				// reported.
				_permanentStorageInterface.runGLThreadFromPermanentStorage(new Runnable() {
					@Override
					public void run() {
						onSettingCallback( _isAvailable );
					}
				});
				break;
		}
	}

	//------------------------------------------------------------------------------------------------------
	//static methods
	//________________________________________________________
	public static void staticSetStringForKey(String value, String key) {
		// Each static wrapper forwards to the registered instance and does nothing, or returns ""
		// or false, when none is registered.
		if(_instance != null) _instance.setStringForKey(value, key );
	}

	//________________________________________________________
	public static void staticRemove(String key) {
		if(_instance != null) _instance.remove(key );
	}

	//________________________________________________________
	public static void staticRemoveBinaryForKey(String key) {
		if(_instance != null) _instance.removeBinaryForKey(key );
	}

	//________________________________________________________
	public static String staticGetStringForKey(String key) {
		if(_instance != null) return _instance.getStringForKey( key );
        return "";
	}

	//________________________________________________________
	public static void staticSetBinaryStringForKey(String value, String key) {
		Log.d(PERMANENT_STORAGE_TAG, " setBAINARY!!!!!!" );
		if(_instance != null) _instance.setBinaryStringForKey(value, key );
	}

	//________________________________________________________
	public static String staticGetBinaryStringForKey(String key) {
		if(_instance != null) {
			return _instance.getBinaryStringForKey( key );
		}
        return "";
	}

	//________________________________________________________
	public static boolean staticIsAvailable() {
		if(_instance != null) {
			return _isAvailable;
		}
		return false;
	}
	public static boolean staticIsNeverAsk() {
		if(_instance != null) {
			return _isNeverAsk;
		}
		return false;
	}

	//________________________________________________________
	public static void staticRequestAvailable() {
		if(_instance != null) {
			_instance.requestPermission();
		}
	}
	//________________________________________________________
	public static void staticOpenSetting() {
		// This does not check _instance, and _context must be an Activity. The app-details
		// settings screen comes back through onActivityResult under PERMISSION_REQUEST_CODE, which
		// rechecks the permission there.
		Uri uri = Uri.fromParts("package", _context.getPackageName(), null );
		Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
		intent.setData( uri );
		((Activity)_context).startActivityForResult( intent, PERMISSION_REQUEST_CODE );
	}

	//________________________________________________________
	/**
	 * Android用 文字列の永続保存
	 * @param value
	 * @param key
	 */
	public void setStringForKey(String value, String key) {
		// An empty key or an empty value is rejected before any file access, so an empty value can
		// never be stored.
		String keyname = FORMAT_SPLIT_START + key + FORMAT_SPLIT_CENTER;
		String keyend = FORMAT_SPLIT_END;

		//keyが0の時は未実行
		if( key.length() == 0 ) {
			Log.d(PERMANENT_STORAGE_TAG, " error: key.length is 0 !" );
			return;
		}
		//valueが0の時は未実行
		if( value.length() == 0 ) {
			Log.d(PERMANENT_STORAGE_TAG, " error: key.length is 0 !" );
			return;
		}

		String updateStr = keyname + value + keyend;

		// The read goes through the registered instance, so _instance must already be set by
		// initialize.
		String str = _instance.getAllString();	//既存書き込み表示

		String end;
		String start;
		String mid;

		// Update example: with stored "(|a:1|)" and value "9" for key "a", index is 0 and endIndex
		// is 5. mid "(|a:1" is cut after its colon at 3, giving "(|a:9", and end "|)" completes
		// "(|a:9|)".
		int index = str.indexOf( keyname );

		//キーが見つかったとき
		if( -1 != index ) {
			int endIndex = str.indexOf( keyend, index );
			start = str.substring(0, index);
			mid = str.substring( index , endIndex );
			int centerIndex = mid.indexOf( FORMAT_SPLIT_CENTER );
			// 区切り文字以降の値部分だけを置き換える
			mid = mid.substring( 0, centerIndex + 1 ) + value;
			end = str.substring( endIndex );
			str = start + mid + end;
		} else {//キーが見つからないとき先頭に追加
			// A new key is put in front, so setting "2" for "b" on "(|a:1|)" gives
			// "(|b:2|)(|a:1|)".
			str = updateStr + str;
		}

		// filesDir/unison is created when missing, as openFile does for the binary file.
		File f = new File(_context.getFilesDir() + "/unison/");
		f.mkdirs();
		File file = new File( f , FILE_NAME);

		try {
			// FileOutputStream truncates the file, so the full rebuilt string is written each
			// time. Any failure is only logged.
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter filewriter = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(filewriter);

			bw.write(str);

			bw.flush();
			bw.close();

		} catch (Exception e) {
			Log.d(PERMANENT_STORAGE_TAG, "error" );
		}
		Log.d(PERMANENT_STORAGE_TAG, "WRITE " + str );
	}

	/**
	 * Android用 文字列の永続読み込み
	 * @param key
	 * @return value
	 */
	public String getStringForKey(String key) {
		// Returns "" when the file or the key is missing. Read errors are printed and also give
		// "".
		String startkey = FORMAT_SPLIT_START + key + FORMAT_SPLIT_CENTER;
		String endkey = FORMAT_SPLIT_END;

		String value = "";

		File f = new File(_context.getFilesDir() + "/unison/");
		File file = new File( f , FILE_NAME);

		try {
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader filereader = new InputStreamReader(fis, "UTF-8");
			BufferedReader bf = new BufferedReader(filereader);
			String str;

			// The first line holding the key wins.
			while ((str = bf.readLine()) != null) {
				int index = str.indexOf( startkey );
				if( -1 != index ) {
					// This skips the "(|", the key and the ":". For key "ab" found at 0, the value
					// starts at 5.
					index = index + startkey.length();
					int end = str.indexOf( endkey, index );
					value = str.substring(index, end);

					//[キーの位置] != -1で検索終了
					break;
				}
			}
			bf.close();
			filereader.close();
			fis.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Android用 文字列の永続削除
	 * @param key
	 */
	public void remove(String key) {
		// Example: for "(|b:2|)(|a:1|)" and key "a", index is 7 and end is 12. The entry runs to
		// end plus the two delimiter characters, "(|a:1|)", which leaves "(|b:2|)".
		String keyname = FORMAT_SPLIT_START + key + FORMAT_SPLIT_CENTER;
		String keyend = FORMAT_SPLIT_END;

		String delstr ="";

		String str = _instance.getAllString();	//既存書き込み表示
		String entry = "";
		int index = str.indexOf( keyname );

		//keyの場所
		if( -1 != index ) {
			Log.d(PERMANENT_STORAGE_TAG, "index" + index );

			//keyの終わりの場所
			int end = str.indexOf( keyend, index );
			Log.d(PERMANENT_STORAGE_TAG, "end " + end );

			entry = str.substring(index, (end + (keyend.length())));
			Log.d(PERMANENT_STORAGE_TAG, "entry " + entry );

			// String.replace removes every occurrence of the entry text, not only the one found at
			// index.
			delstr = str.replace(entry, delstr );
		} else {	//見つからなかった
			Log.d(PERMANENT_STORAGE_TAG, "remove no string" );
			// A missing key returns before the file is opened, so the file is not rewritten.
			return;
		}
		// 読み込んだ文字列ファイルへ書き戻す
		File dir = new File(_context.getFilesDir() + "/unison/");
		// The directory is not created here. It already exists, because a key was found in the
		// file inside it.
		File file = new File( dir , FILE_NAME);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter filewriter = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(filewriter);

			bw.write( delstr );

			bw.flush();
			bw.close();

		} catch (Exception ex) {
			Log.d(PERMANENT_STORAGE_TAG, "write error" );

		}
		Log.d(PERMANENT_STORAGE_TAG, "remove " + delstr );
	}

	/**
	 * Android用 バイナリの永続削除
	 * @param key
	 */
	public void removeBinaryForKey(String key)
	{
		// Loads the whole JSON map, drops the key and writes the map back as Base64 of its JSON
		// text. With no readable file it only logs. Removing an absent key rewrites the same
		// content.
		JSONObject jsonObject = getAllBinary();
		if(jsonObject == null)
		{
			Log.d(PERMANENT_STORAGE_TAG, "remove error" );
			return;
		}

		jsonObject.remove(key);

		FileOutputStream fos = null;
		try{
			File file = openFile();
			fos = new FileOutputStream(file);
			fos.write(Base64.encode(jsonObject.toString().getBytes(), Base64.DEFAULT));
			fos.close();
		}catch(IOException e){
			e.printStackTrace();
		}

		Log.d(PERMANENT_STORAGE_TAG, "remove key : " + key + "; after : " + jsonObject.toString() );
	}

	/**
	 * Android用 文字列を全て取得
	 * @return 完全整形前文字列(区切り文字あり)
	 */
	public String getAllString() {
		// Joins all lines with their line breaks dropped. A missing file gives "", as do read
		// errors after they are printed.
		String str = "";
		String line;

		File f = new File(_context.getFilesDir() + "/unison/");
		File file = new File( f , FILE_NAME);

		try {
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader filereader = new InputStreamReader(fis, "UTF-8");
			BufferedReader bf = new BufferedReader(filereader);

			while ((line = bf.readLine()) != null) {
				str = str + line;
			}
			bf.close();
			filereader.close();
			fis.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return str;
	}


	/**
	 * Android用 バイナリの永続保存.
	 * @param value
	 * @param key
	 */
	public void setBinaryStringForKey(String value, String key)
	{
		Log.d(PERMANENT_STORAGE_TAG, " setBinaryStringForKey!!!!!!" );

		FileOutputStream fos = null;
		JSONObject jsonObject;

		try{
			File file;
			// A missing or unreadable file starts an empty map. put replaces any earlier value
			// under the key, and the whole map is written back.
			jsonObject = getAllBinary();
			if(jsonObject == null)
			{
				jsonObject = new JSONObject();
				Log.d(PERMANENT_STORAGE_TAG, " setBinaryStringForKey-NEWJSON!!!!!!!" );
			}

			file = openFile();
			fos = new FileOutputStream(file);

			jsonObject.put(key, value);
			Log.d(PERMANENT_STORAGE_TAG, value );

			fos.write(Base64.encode(jsonObject.toString().getBytes(), Base64.DEFAULT));
			fos.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Android用 バイナリの永続読み込み.
	 * @param key
	 */
	public String getBinaryStringForKey(String key)
	{
		// Returns "" when the file is missing or unreadable and also when the key is absent,
		// because getString throws for a missing key.
		JSONObject jsonObject = getAllBinary();
		if(jsonObject == null)
		{
			return "";
		}

		try{
			return jsonObject.getString(key);
		} catch(JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Returns null, not an empty object, when the file is absent and when reading or JSON parsing
	 * fails, so callers treat these cases alike.
	 */
	private JSONObject getAllBinary()
	{
		try {
			File file = openFile();

			if(!file.exists())
			{
				Log.d(PERMANENT_STORAGE_TAG, "getAllBinary NOFILE!!!" );
				return null;
			}

			FileInputStream fis = new FileInputStream(file);
			byte[] readBytes = new byte[fis.available()];

			fis.read(readBytes);
			fis.close();
			// The stored Base64 text is decoded to bytes, and those bytes are read as UTF-8 JSON.
			String src = new String(Base64.decode(readBytes, Base64.DEFAULT), "UTF-8");
			JSONObject jsonObject = new JSONObject(src);
			Log.d(PERMANENT_STORAGE_TAG, src);

			return jsonObject;
		}catch(IOException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}

		return null;
	}

	private String getFileName()
	{
		// Each dot of the package name becomes a folder, so package "a.b" gives
		// filesDir/unison/a/b/. This keeps the binary file apart from the plain-string unison.bin
		// directly under unison.
		String packageName = _context.getPackageName().replace(".", "/");
		return _context.getFilesDir() + "/unison/" + packageName + "/";
	}

	private File openFile()
	{
		// Creates the folders on every call, reads included, but never the file itself;
		// getAllBinary checks exists() afterwards.
		File f = new File(getFileName());
		f.mkdirs();
		return new File(f, FILE_NAME);
	}

	//------------------------------------------------------------------------------------------------------
	//Native Methods

	//________________________________________________________
	public static native void onRequestAvailableCallback(boolean isAvailable);
	/**
	 * Both callbacks are implemented in native code and are reached here through the Runnables
	 * that the two result methods post.
	 */
	public static native void onSettingCallback(boolean isAvailable);
}
