/*
 * Connects Android location updates to native code. The static methods post messages to a shared
 * Handler, which runs the matching instance method on the thread that built this object. Results
 * go back through the native callbacks, each wrapped in a Runnable handed to
 * LocationServiceInterface.runGLThreadFromLocationService. The handler, the enabled flag and the
 * never-ask flag are static, so the static calls reach the newest instance. initialize must run
 * before any start or check, and the host must forward onRequestPermissionsResult,
 * onActivityResult and onPause.
 */
package jp.co.pelvimex.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

public class LocationService
    implements LocationListener
{
    /**
     * Passed to onStartServiceCallback. STATUS_USER_CANCEL is sent when no usable provider is
     * enabled, and STATUS_UNAUTHORIZED when the permission request ends without a grant.
     */
    static public final int STATUS_OK 	= 0;
    static public final int STATUS_INVALID	= 1;
    static public final int STATUS_USER_CANCEL	= 2;
	static public final int STATUS_UNAUTHORIZED	= 3;

    /**
     * Shared by the permission request and by the settings screen opened by openSetting, so
     * onRequestPermissionsResult and onActivityResult both filter on it.
     */
    public static final int PERMISSION_REQUEST_CODE = 15291445;

    protected static final int CALLFUNC_SERVICEENABLE = 0;
    protected static final int CALLFUNC_STARTSERVICE = 1;
    protected static final int CALLFUNC_STOPSERVICE = 2;
    protected static final int CALLFUNC_OPENSETTING = 3;

    /**
     * Each constructor overwrites this static field, so the static methods reach only the latest
     * instance. release sets it to null, after which they do nothing.
     */
    protected static Handler _messageHandler;

    private Context _context;
    private LocationManager _locationManager;
    private boolean _isRequestLocationService;
    private Location _location;

    static protected boolean _serviceEnable;
    /**
     * Set when the fine-location permission is denied and the system would no longer show a
     * rationale, which is how Android reports that the user chose not to be asked again.
     */
    static protected boolean _isNeverAsk = false;

    private LocationServiceInterface _locationServiceInterface = null;

    public LocationService (Context context, LocationServiceInterface
        lsi) {
        super();
        _context = context;
        _locationServiceInterface = lsi;
        _isNeverAsk = false;

        createMessageHandler();
    }

    public void initialize() {
        _isRequestLocationService = false;
        _locationManager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);

        // Primes _serviceEnable for staticIsServiceEnable. Without the permission, the check
        // returns early and leaves that flag as it was.
        isServiceEnable();
    }

    protected void createMessageHandler()
    {
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // queued calls run on that thread no matter which thread posted them.
        _messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch ( msg.what ) {
                    case CALLFUNC_SERVICEENABLE:
                        isServiceEnable();
                        break;
                    case CALLFUNC_STARTSERVICE:
                        startService();
                        break;
                    case CALLFUNC_STOPSERVICE:
                        stopService();
                        break;
                    case CALLFUNC_OPENSETTING:
                        openSetting();
                        break;
                }
            }
        };
    }

    public void release() {
        // stopService goes first because it still needs _locationManager. Nulling the handler
        // turns the static entry points into no-ops.
        stopService();
        _locationManager = null;
        _context = null;
        _messageHandler = null;
    }

    public void onPause() {
        // Updates stop here, and onResume does not restart them, so startService must be called
        // again.
        stopService();
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {

        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }

        _isNeverAsk = false;

        // A denial with no rationale to show marks the never-ask state, which callers can read
        // through staticIsNeverAsk.
        if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED ) {
            if ( !ActivityCompat.shouldShowRequestPermissionRationale((Activity)_context, Manifest.permission.ACCESS_FINE_LOCATION) ) {
                _isNeverAsk = true;
            }
        }

        // A grant re-enters startService, whose permission check now passes. Anything else,
        // including an empty array when the request was interrupted, reports STATUS_UNAUTHORIZED.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService();
        }
        else {
            _locationServiceInterface.runGLThreadFromLocationService(new Runnable() {
                @Override
                public void run() {
                    onStartServiceCallback(STATUS_UNAUTHORIZED);
                }
            });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // Returning from the settings screen reports the current enabled state, which may have
        // changed there.
        _locationServiceInterface.runGLThreadFromLocationService(new Runnable() {
            @Override
            public void run() {
                onSettingCallback(isServiceEnable());
            }
        });
    }


    public boolean isServiceEnable() {
        if ( _context == null ) {
            return false;
        }

        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            if ( ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                return false;
            }
        }

        _serviceEnable = false;
        // Passive is skipped because it only relays fixes that others request. Example: enabled
        // providers gps and passive give true, while passive alone gives false.
        List<String> providers = _locationManager.getProviders(true);
        for ( String provider : providers ) {
            if ( provider.equals(LocationManager.PASSIVE_PROVIDER) ) {
                continue;
            }

            _serviceEnable = _serviceEnable || _locationManager.isProviderEnabled(provider);
        }

        return _serviceEnable;
    }

    public Location getLocation() {
        return _location;
    }




    public boolean startService() {
        Log.d("LocationService", "startService");

        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            if ( ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                // Returns false without a callback. The outcome arrives later through
                // onRequestPermissionsResult, which calls startService again on a grant.
                ActivityCompat.requestPermissions((Activity)_context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);

                return false;
            }
        }

        if ( !isServiceEnable() ) {
            _locationServiceInterface.runGLThreadFromLocationService(new Runnable() {
                @Override
                public void run() {
                    onStartServiceCallback(STATUS_USER_CANCEL);
                }
            });

            return false;
        }

        // Clears any earlier registration so each start begins from a fresh set of requests.
        stopService();

        final List<String> providers = _locationManager.getProviders(true);
        for ( String provider : providers ) {
            if ( provider.equals(LocationManager.PASSIVE_PROVIDER) ) {
                continue;
            }

            // Requests updates with a minimum interval of 5000 ms and a minimum distance of 10 m,
            // once for each enabled non-passive provider, all delivered to this listener.
            _locationManager.requestLocationUpdates(provider, 5000, 10.0f, this);
            _isRequestLocationService = true;
        }


        _locationServiceInterface.runGLThreadFromLocationService(new Runnable() {
            @Override
            public void run() {
                // STATUS_USER_CANCEL here means the provider list held nothing but the passive
                // provider at registration time.
                onStartServiceCallback(_isRequestLocationService ? STATUS_OK : STATUS_USER_CANCEL);
            }
        });

        return true;
    }

    public void stopService() {
        if ( _isRequestLocationService == false ) {
            return;
        }
        Log.d("LocationService", "stopService");
        _locationManager.removeUpdates(this);
        _isRequestLocationService = false;
    }


    @Override
    public void onLocationChanged(Location location) {
        Log.d("LocationService","onLocationChanged");
        _location = location;

        Log.d("LocationService", "latitude:" + _location.getLatitude() + ", longitude:" + _location.getLongitude());

        _locationServiceInterface.runGLThreadFromLocationService(new Runnable() {
            @Override
            public void run() {
                // _location is read when the runnable runs, so if another fix arrives first, the
                // newer coordinates are reported.
                onUpdateLocationCallback(_location.getLatitude(), _location.getLongitude());
            }
        });
    }

    public void onResume() {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public static boolean staticIsServiceEnable() {

        if ( _messageHandler == null ) {
            return false;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_SERVICEENABLE;
        // sendMessage only queues the check, so the value returned comes from the previous check,
        // not this one.
        _messageHandler.sendMessage(msg);
        return _serviceEnable;
    }

    public static boolean staticIsNeverAsk() {
        return _isNeverAsk;
    }

    public static boolean staticStartService()
    {
        if ( _messageHandler == null ) {
            return false;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_STARTSERVICE;
        _messageHandler.sendMessage(msg);
        // True only means the request was queued. The real outcome arrives through
        // onStartServiceCallback.
        return true;
    }

    public static void staticStopService()
    {
        if ( _messageHandler == null ) {
            return;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_STOPSERVICE;
        _messageHandler.sendMessage(msg);
    }

    public static void staticOpenSetting()
    {
        if ( _messageHandler == null ) {
            return;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_OPENSETTING;
        _messageHandler.sendMessage(msg);
    }

    public void openSetting() {
        Uri			packageUri;
        Intent		intent;

        // Opens this app's details page in system settings, and onActivityResult handles the
        // return under PERMISSION_REQUEST_CODE. The context must be an Activity for the cast
        // below.
        packageUri = Uri.fromParts("package" , _context.getPackageName(), null);
        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS , packageUri);
        ((Activity)_context).startActivityForResult(intent, PERMISSION_REQUEST_CODE);
    }


    public static native void onStartServiceCallback(int status);
    public static native void onSettingCallback(boolean enable);
    public static native void onUpdateLocationCallback(double latitude, double longitude);



}
