/*
 * Runs runtime-permission requests for camera with microphone, fine location and storage, and
 * passes each outcome to listeners registered under that request's code. A caller subscribes with
 * cameraEvents, locationEvents or storageEvents, then calls the matching request method with an
 * activity. If the permissions are already held, listeners hear onGranted at once; otherwise the
 * system dialog opens and the activity must forward the result to onRequestPermissionsResult,
 * which picks onGranted or onDenied. The code-to-broadcaster map is the shared state, read and
 * filled under lock.
 */
package ru.pelraro.woof.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.util.DeviceUtils;

public class PermissionManager {
    private static final String[] CAMERA_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };
    private static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * requestStoragePermission checks and requests this private array; the public
     * STORAGE_PERMISSIONS holds the same single permission.
     */
    private static final String[] STORAGE_PERMISSION= new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] CONTACTS_PERMISSIONS= new String[] {
            Manifest.permission.READ_CONTACTS,
    };

    public static final String[] ALL_PERMISSIONS= new String[] {
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Guards subscribers, since SparseArray is not thread-safe; listeners themselves are called
     * outside the lock.
     */
    public final Object lock = new Object() ;
    public final SparseArray<Broadcaster<PermissionListener>> subscribers =
                    new SparseArray<Broadcaster<PermissionListener>>();

    /**
     * Creates the broadcaster for a request code on first use and reuses it afterwards, so every
     * listener for one code shares one broadcaster; the subscription itself happens after the lock
     * is released.
     */
    public final Subscription subscribe(final int requestCode, final PermissionListener listener) {
        Broadcaster<PermissionListener> broadcaster;
        synchronized (lock) {
            broadcaster = subscribers.get(requestCode);
            if ( broadcaster == null ) {
                broadcaster = new ListenerList<PermissionListener>(PermissionListener.class);
                subscribers.put(requestCode, broadcaster);
            }
        }
        return broadcaster.subscribe(listener);
    }

    // Request codes: 1002 camera, 1003 location, 1004 storage
    public final Subscription cameraEvents(final PermissionListener listener) {
        return subscribe(1002, listener);
    }

    public final Subscription locationEvents(final PermissionListener listener) {
        return subscribe(1003, listener);
    }
    public final Subscription storageEvents(final PermissionListener listener) {
        return subscribe(1004, listener);
    }

    /**
     * The int array holds grant results, not permission names, and all must equal
     * PERMISSION_GRANTED: {GRANTED, DENIED} gives onDenied, while an empty array leaves allGranted
     * true and gives onGranted.
     */
    public final void onRequestPermissionsResult(int requestCode, int [] permissions) {
        boolean allGranted = true;
        for ( int i : permissions ) {
            allGranted &= (i == PackageManager.PERMISSION_GRANTED) ;
        }

        Broadcaster<PermissionListener> broadcaster;
        synchronized (lock) {
            broadcaster = subscribers.get(requestCode);
        }
        // A result for a code nobody subscribed to is reported as an IllegalStateException and no
        // listener is called.
        if ( broadcaster == null ) {
            ErrorReporter.report(new IllegalStateException("Missing listener support for request code " + requestCode));
        } else {
            if ( allGranted ) {
                broadcaster.getProxy().onGranted() ;
            } else {
                broadcaster.getProxy().onDenied();
            }
        }
    }

    /**
     * When a permission is missing the outcome arrives later with code 1002 through
     * onRequestPermissionsResult; when all are held, subscribers get onGranted at once, and with
     * no subscribers nothing happens.
     */
    public final void requestCameraPermission(Activity activity) {
        if ( ! hasPermissions(activity, CAMERA_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 1002);
        } else {
            Broadcaster<PermissionListener> broadcaster;
            synchronized (lock) {
                broadcaster = subscribers.get(1002);
            }
            if ( broadcaster != null ) {
                broadcaster.getProxy().onGranted();
            }
        }
    }

    /**
     * Same flow as the camera request, using code 1003 and the fine-location permission.
     */
    public final void requestLocationPermission(Activity activity) {
        if ( ! hasPermissions(activity, LOCATION_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, 1003);
        } else {
            Broadcaster<PermissionListener> broadcaster;
            synchronized (lock) {
                broadcaster = subscribers.get(1003);
            }
            if ( broadcaster != null ) {
                broadcaster.getProxy().onGranted();
            }
        }
    }

    /**
     * Same flow using code 1004 and STORAGE_PERMISSION.
     */
    public final void requestStoragePermission(Activity activity) {
        if ( ! hasPermissions(activity, STORAGE_PERMISSION)) {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSION, 1004);
        } else {
            Broadcaster<PermissionListener> broadcaster;
            synchronized (lock) {
                broadcaster = subscribers.get(1004);
            }
            if ( broadcaster != null ) {
                broadcaster.getProxy().onGranted();
            }
        }
    }

    public static boolean hasPermissions(Context context, String [] permissions) {
        // Without runtime permissions everything is granted at install time
        if ( DeviceUtils.isAtLeastMarshmallow() ) {
            // Returns false at the first permission not granted; an empty array returns true.
            for ( String permission : permissions ) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each result for a request code calls one of these through the broadcaster for that code.
     */
    public interface PermissionListener {
        void onGranted();
        void onDenied();
    }
}
