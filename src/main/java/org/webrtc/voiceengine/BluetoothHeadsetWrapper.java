/*
 * Finds the device's Bluetooth adapter, asks it for a headset profile proxy, and reports how many
 * devices that proxy lists as connected. The answer arrives later in a service listener. The
 * listener stores the proxy, its profile type and the count in shared fields, then posts one
 * runnable to the supplied Handler, so the listener callback runs on that Handler's thread. init
 * should run before a query, since the query needs the adapter. CancelRequest only drops a
 * notification that has not yet run.
 */
package org.webrtc.voiceengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class BluetoothHeadsetWrapper {

    protected interface BluetoothHeadsetListener {
        void OnGetNumberConnectedBtDevices(int devices);
    }

    protected BluetoothHeadsetWrapper(BluetoothHeadsetListener listener, Handler handler)
    {
        _listener = listener;
        _handler = handler;
    }

    /**
     * If the first lookup finds no adapter, a Looper is prepared for the current thread when it
     * has none, and the lookup runs once more. The second result is not checked, so _adapter may
     * stay null.
     */
    protected void init(Context globalContext) {
        if (!createAdapter(globalContext)) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            createAdapter(globalContext);
        }
    }

    /**
     * Returns true at once when an adapter is already held. Otherwise it looks the adapter up
     * through BluetoothManager on API 18 and later, or takes the default adapter on older
     * versions. Any throwable leaves the adapter null and the result false.
     */
    private boolean createAdapter(Context globalContext) {
        boolean rv = _adapter != null;
        if (!rv) {
            try {
                if (Build.VERSION.SDK_INT >= 18) {
                    BluetoothManager bluetoothManager = (BluetoothManager) globalContext.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (bluetoothManager != null) {
                        _adapter = bluetoothManager.getAdapter();
                    }
                } else {
                    _adapter = BluetoothAdapter.getDefaultAdapter();
                }
            } catch (Throwable e) {
                _adapter = null;
            }

            rv = _adapter != null;
        }

        return rv;
    }

    protected void CancelRequest()
    {
        // Removes only a queued notification; a proxy connection already requested can still call
        // back and post a new one.
        _handler.removeCallbacks(_notificationTask);
    }

    /**
     * Returns whether the proxy request was accepted, not the count, which arrives later through
     * the listener. Below API 11 nothing is asked and the result is false. With no adapter yet,
     * the call throws inside the try and the result is false.
     */
    protected boolean GetNumberOfConnectedBtDevices(Context globalContext)
    {
        boolean rv = false;

        if (Build.VERSION.SDK_INT >= 11) {
            BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {

                    // A different new proxy replaces the held one, which is closed first so only
                    // one proxy is kept open.
                    if (_profile != null && _profile != proxy) {
                        try {
                            _adapter.closeProfileProxy(_profileType, _profile);
                        } catch (Throwable e) {
                            // the earlier proxy is dropped either way
                        }
                    }
                    _profileType = profile;
                    _profile = proxy;
                    try {
                        // A null proxy or a failing device query counts as zero devices.
                        _connectedDevices = _profile != null ? _profile.getConnectedDevices().size() : 0;
                    } catch (Exception e) {
                        _connectedDevices = 0;
                    }

                    _handler.post(_notificationTask);
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    // The held proxy is forgotten only when the disconnected profile is the one it
                    // belongs to. The count is reset to zero in every case.
                    if (_profileType == profile) {
                        _profile = null;
                        _profileType = -1;
                    }
                    _connectedDevices = 0;
                    _handler.post(_notificationTask);
                }
            };

            try {
                rv = _adapter.getProfileProxy(globalContext, listener, BluetoothProfile.HEADSET);
            } catch (Throwable e) {
                // any failure leaves rv false
            }
        }

        return rv;
    }

    private final BluetoothHeadsetListener _listener;
    private final Handler _handler;
    private BluetoothAdapter _adapter = null;
    private BluetoothProfile _profile = null;
    private int _profileType = -1;
    private int _connectedDevices = 0;
    /**
     * Reads _connectedDevices when it runs, not when posted, so two queued posts both report the
     * latest count.
     */
    private Runnable _notificationTask = new Runnable() {
        @Override
        public void run()
        {
            if (_listener != null) {
                _listener.OnGetNumberConnectedBtDevices(_connectedDevices);
            }
        }
    };
}
