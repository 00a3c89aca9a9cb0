/*
 * Gives native code static access to device facts, the clipboard, install checks, browser and mail
 * intents, AppSet ID lookups and listings of the app's files directory. The constructor stores the
 * Context and FWMiscInterface in static fields and builds the shared Handler, so it must run
 * before any static method that uses them. Clipboard writes and deferred reads are posted to that
 * Handler as SETTEXTCLIPBOARD or GETTEXTCLIPBOARD messages. Results headed back to native code,
 * such as clipboard text and AppSet IDs, are wrapped in Runnables passed to runGLThreadFromMisc,
 * and the native callback runs inside them.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FWMisc
{
	/**
	 * These fields are static, so the most recently constructed instance supplies them to every
	 * static method; release() nulls the context and interface but leaves the Handler in place.
	 */
	protected static Context _context;
	protected static Handler _messageHandler;
	protected static FWMiscInterface _miscInterface;
	
	/**
	 * These are the Message.what codes switched on in createMessageHandler; a what value matching
	 * neither case is ignored.
	 */
	public static final int SETTEXTCLIPBOARD = 0;
	public static final int GETTEXTCLIPBOARD = 1;
	
	public FWMisc(Context context, FWMiscInterface fwmi)
	{
		_context = context;
		_miscInterface = fwmi;
		createMessageHandler();
	}
	
	public void release()
	{
		_context = null;
		_miscInterface = null;
	}
	
	// Handler はメインスレッドで生成する必要あり
	protected void createMessageHandler()
	{
		// The no-argument Handler constructor binds to the Looper of the calling thread, so
		// messages posted from any thread by the static senders are handled on that thread.
		_messageHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case SETTEXTCLIPBOARD:
						// SETTEXTCLIPBOARD carries its text in msg.obj, as set by
						// staticSetTextClipboard; the cast expects a String.
						setTextClipboardHandler((String)msg.obj);
						break;
					case GETTEXTCLIPBOARD:
						getTextClipboardHandler();
						break;
				}
			}
		};
	}
	/* クリップボードにテキストを設定 */
	public void setTextClipboardHandler(String text)
	{
		// Uses the legacy android.text.ClipboardManager; setText replaces whatever the clipboard
		// held.
		ClipboardManager clipboard = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	/* クリップボードからテキストを取得(非同期) */
	public void getTextClipboardHandler()
	{
		// The clipboard service is looked up on the Handler's thread, but the read itself happens
		// inside the Runnable passed to runGLThreadFromMisc. Null clipboard text becomes "" before
		// onRequestTextCallback is called.
		final ClipboardManager clipboard = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE);
		_miscInterface.runGLThreadFromMisc(new Runnable()
                	{
                	    public void run()
                	    {
                	    	String text = (clipboard.getText() != null) ? clipboard.getText().toString() : "";
                	        onRequestTextCallback(text);
                	    }
                	});
	}
	
	public static String staticGetOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String staticGetLanguage()
	{
		// Locale.toString joins language and country with an underscore, for example "ja_JP", or
		// gives just "ja" when no country is set.
		return Locale.getDefault().toString();
	}
	
	public static String staticGetDeviceName()
	{
		return Build.MODEL;
	}
	
	public static String staticGetUUID()
	{
		// A new random UUID on every call, so unlike staticGetUDID the value differs between
		// calls.
		return UUID.randomUUID().toString();
	}
	
	public static String staticGetUDID()
	{
		// Reads ANDROID_ID from secure settings through the stored context, so the constructor
		// must already have run.
		return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
    // AppSetID request
    public static void requestAppSetId(final Consumer<String> callback)
    {
        // run on a worker thread
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // callback is only invoked inside Runnables handed to runGLThreadFromMisc; "" is
                // sent when getting the client or task throws here, or when the task fails.
                try
                {
                    // Get the AppSet ID
                    AppSetIdClient client = AppSet.getClient(_context);
                    // The worker thread only obtains the Task and registers listeners. Because no
                    // executor is given, the listeners run on the main thread once the Task
                    // completes.
                    Task<AppSetIdInfo> appSetIdInfo = client.getAppSetIdInfo();
                    appSetIdInfo.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                        @Override
                        public void onSuccess(AppSetIdInfo appSetIdInfo) {
                            // ID
                            final String text = appSetIdInfo.getId();
                            
                            // callback
                            _miscInterface.runGLThreadFromMisc(new Runnable()
                            {
                                public void run()
                                {
                                    // The ID reaches the Consumer inside the Runnable passed to
                                    // runGLThreadFromMisc, not on the listener's thread.
                                    callback.accept(text);
                                }
                            });
                        }
                    });
                    appSetIdInfo.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            _miscInterface.runGLThreadFromMisc(new Runnable()
                            {
                                public void run()
                                {
                                    callback.accept("");
                                }
                            });
                        }
                    });
                }
                catch(Exception e)
                {
                    _miscInterface.runGLThreadFromMisc(new Runnable()
                    {
                        public void run()
                        {
                            callback.accept("");
                        }
                    });
                }
            }
        });
        // Returns immediately without waiting for the ID; the result arrives later through
        // callback.
        thread.start();
    }
    
    // AppSet ID request, result is passed to onIDFACallback
    public static void staticRequestIDFA()
    {
        // run on a worker thread
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Same flow as requestAppSetId, but results go to the native onIDFACallback with
                // isEnabled passed as false. Failures also log "error" under the "AppSetId" tag.
                try
                {
                    // Get the AppSet ID
                    AppSetIdClient client = AppSet.getClient(_context);
                    Task<AppSetIdInfo> appSetIdInfo = client.getAppSetIdInfo();
                    appSetIdInfo.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                        @Override
                        public void onSuccess(AppSetIdInfo appSetIdInfo) {
                            // ID
                            final String text = appSetIdInfo.getId();
                            
                            // callback
                            _miscInterface.runGLThreadFromMisc(new Runnable()
                            {
                                public void run()
                                {
                                    onIDFACallback(text, false);
                                }
                            });
                        }
                    });
                    appSetIdInfo.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            _miscInterface.runGLThreadFromMisc(new Runnable()
                            {
                                public void run()
                                {
                                    Log.d("AppSetId", "error");
                                    // An empty string tells the native side that the lookup
                                    // failed; the exception itself is not forwarded.
                                    onIDFACallback("", false);
                                }
                            });
                        }
                    });
                }
                catch(Exception e)
                {
                    _miscInterface.runGLThreadFromMisc(new Runnable()
                    {
                        public void run()
                        {
                            Log.d("AppSetId", "error");
                            onIDFACallback("", false);
                        }
                    });
                }
            }
        });
        thread.start();
    }
    
	public static String staticGetBundleVersion()
	{
		PackageManager pkgManager = _context.getPackageManager();
		PackageInfo pkgInfo;
		try
		{
			// Flags 0 asks for this app's own basic PackageInfo. A NameNotFoundException prints
			// its trace, and "" is returned instead of versionName.
			pkgInfo = pkgManager.getPackageInfo(_context.getPackageName(), 0);
		}
		catch(NameNotFoundException e)
		{
			e.printStackTrace();
			return "";
		}
		return pkgInfo.versionName;
	}
	
	/* クリップボードからテキストを取得(同期) */
	static public String staticGetTextClipboard()
	{
		// Reads synchronously on the calling thread, unlike staticGetTextClipboardFromCallback,
		// which defers through the Handler; null clipboard text yields "".
		ClipboardManager clipboard = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = clipboard.getText();
		return (text != null) ? text.toString() : "";
	}
	
	/* クリップボードからテキストを取得(非同期) */
	static public void staticGetTextClipboardFromCallback()
	{
		// This only queues GETTEXTCLIPBOARD. The text arrives later through onRequestTextCallback
		// once getTextClipboardHandler runs.
		Message event = new Message();
		event.what = GETTEXTCLIPBOARD;
		_messageHandler.sendMessage(event);
	}
	
	/* クリップボードにテキストを設定 */
	static public void staticSetTextClipboard(String text)
	{
		Message event = new Message();
		event.what = SETTEXTCLIPBOARD;
		// The text travels in msg.obj and is cast back to String in handleMessage. This call
		// returns before the clipboard is written.
		event.obj = text;
		_messageHandler.sendMessage(event);
	}

	public static boolean staticCheckInstall(String appURI)
	{
		try
		{
			PackageManager packageManager = _context.getPackageManager();
			// appURI is treated as a package name: getApplicationInfo throws NameNotFoundException
			// when no such package is installed, and that maps to false.
			packageManager.getApplicationInfo(appURI, PackageManager.GET_META_DATA);
			return true;
		}
		catch (NameNotFoundException e)
		{
			return false;
		}
	}
	
	public static void staticOpenBrowser(String siteurl)
	{
		Uri uri = Uri.parse(siteurl);
		// ACTION_VIEW lets the system choose an app that can display the parsed URI.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
		_context.startActivity(browserIntent);
	}
	
	public void callOnBrowserCallback(String message)
	{
		// Calls the native onBrowserCallback directly on the caller's thread, without the
		// runGLThreadFromMisc hop used for the other callbacks.
		onBrowserCallback(message);
	}
	
	public static void staticOpenMailer(String toAddress, String subject, String body)
	{
		// The recipient is appended to "mailto:" as given. ACTION_SENDTO with a mailto URI targets
		// email apps, and the subject and body ride along as extras.
		Uri uri = Uri.parse("mailto:" + toAddress);
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
		mailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
		mailIntent.putExtra(Intent.EXTRA_TEXT,body);
		mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	//ApplicationContextからの起動時に必須
		_context.startActivity(mailIntent);
	}
	
	public static boolean staticUseNewAudioSystem()
	{
		return NuPlayerDetector.isUsingNuPlayer();
	}
	
	
	public static String staticGetCountryCode()
	{
		// Only the country part of the default locale, for example "JP" for ja_JP, or "" when the
		// locale has no country.
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * デバイスキャリア名称取得
	 */
	public static String staticGetCarrierName()
	{
		TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		// Name of the network operator the device is registered on; TelephonyManager returns it as
		// reported by the network.
		return telephonyManager.getNetworkOperatorName();
	}
 
	
	// callbacks
	public static native void onRequestTextCallback(String text);
	public static native void onBrowserCallback(String url);
	/**
	 * Every call in this class passes isEnabled as false; text holds the AppSet ID, or "" on
	 * failure.
	 */
	public static native void onIDFACallback(String text, boolean isEnabled);

	
	public static String staticGetDirArray()
	{
		// Lists only the top level of the files directory. listFiles returns null on an I/O error
		// or when the path is not a directory, and that null is returned as is.
		File[] files = _context.getFilesDir().listFiles();
		if(files == null) return null;
		
		ArrayList<String> dirArray = new ArrayList<>();
		for (File f : files) {
			if (f.exists() && f.isDirectory()) {
				dirArray.add(f.getPath());
			}
		}
		
		// ArrayList.toString gives a bracketed, comma-space separated list such as "[p1, p2]", or
		// "[]" when there are no subdirectories; it is not JSON.
		return dirArray.toString();
	}
	
	public static String staticGetFileArray(String srcDir)
	{
		File folder;
		// An empty srcDir means the files directory itself. Otherwise a leading slash is ensured,
		// so "saves" and "/saves" both resolve to <filesDir>/saves.
		if (srcDir.length() == 0)
		{
			folder = _context.getFilesDir();
		}
		else
		{
			String filePath = srcDir.startsWith("/") ? srcDir : "/" + srcDir;
			folder = new File(_context.getFilesDir() + filePath);
		}
		
		if (folder.exists())
		{
			return staticReadFolder(folder);
		}
		
		// Three outcomes are possible: "" means the folder does not exist, null from
		// staticReadFolder means it could not be listed, and JSON means success.
		return "";
	}
	
	public static String staticReadFolder(File folder)
	{
		File[] folderList = folder.listFiles();
		if(folderList == null ) return null;
		
		// The listing is copied into a growable ArrayList because Arrays.asList is fixed-size, and
		// the addAll below would otherwise throw UnsupportedOperationException.
		List<File> allFileList = new ArrayList<>(Arrays.asList(folderList));
		ArrayList<List<String>> fileList = new ArrayList<>(); 
		
		// Total bytes of the regular files found at any depth, for example 100 + 50 = 150 for two
		// files.
		long sumSize = 0;
		// the list grows while iterating, so subfolders are walked too
		for(int i=0;i<allFileList.size();i++)
		{
			File f = allFileList.get(i);
			if(f.exists())
			{
				if (f.isDirectory())
				{
					File[] list = f.listFiles();
					if(list != null)
						allFileList.addAll(Arrays.asList(list));
				}
				else if(f.isFile())
				{
					// Removes the files-directory prefix to get a relative path, so
					// <filesDir>/saves/a.dat becomes "/saves/a.dat"; replace removes every
					// occurrence of the prefix, not just the leading one.
					String pathname =  f.getPath().replace(_context.getFilesDir().toString(), "");
					sumSize += f.length();
					
					// Each entry is a three-string list of relative path, size in bytes and
					// last-modified milliseconds.
					fileList.add(Arrays.asList(pathname, String.valueOf(f.length()), String.valueOf(f.lastModified())));
				}
			}
		}
		
		// The result has the shape {"size": total, "data": entries}. On JSONException the trace is
		// printed and whatever was already put is returned.
		JSONObject param = new JSONObject();
		try {
			param.put("size", sumSize);
			param.put("data", new JSONArray(fileList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return param.toString();
	}
	
}
