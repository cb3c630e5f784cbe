/*
 * Keeps Bluetooth SCO audio running while a headset is connected. It registers itself for SCO
 * state and ACL connect and disconnect broadcasts, and asks BluetoothHeadsetWrapper for the
 * connected headset count. It starts SCO when that count is positive; when the count is zero, it
 * asks again every 300 ms, up to a fixed number of tries. A dropped SCO link is started again
 * while a headset is still counted. Start and Stop pair up: Stop unregisters the receiver, cancels
 * pending queries and stops SCO. startSco and stopSco are synchronized and guarded by flags, so
 * repeated calls do nothing.
 */
package org.webrtc.voiceengine;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

public class BluetoothListener extends BroadcastReceiver
        implements BluetoothHeadsetWrapper.BluetoothHeadsetListener {

    private static String LOG_TAG = "[bt_listener]";
    private AudioManager _audioManager;
    private BluetoothHeadsetWrapper _bluetoothHeadset;

    private IntentFilter _lowLevelApi_connectedFilter =
            new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
    private IntentFilter _lowLevelApi_disconnectedFilter =
            new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);

    private IntentFilter _bluetoothSco_updateFilter =
            new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

    private Context _context;
    private boolean _scoConnected = false;

    private boolean _started;
    private final int BT_CHECK_DEVICE_INTERVAL_MS = 300;
    private final int MAX_TRY_COUNT = 8;
    private int _tryCount = 0;
    private boolean _btScoAvailable = true;
    private boolean _btScoStarted;
    private boolean _notifyScoDisconnected = true;
    /**
     * True while a count query has been accepted and its answer is still awaited. Both volatile
     * fields are touched from broadcasts, Handler runnables and the caller of Start.
     */
    private volatile boolean _waitForBtHeadsetNotification;
    private volatile int _connectedBtDevices = 0;
    private Handler _getBtDevicesHandler = null;
    /**
     * Queries the headset count again; OnGetNumberConnectedBtDevices posts it with a delay to
     * poll.
     */
    private final Runnable _getBtDevicesAsync = new Runnable() {
        @Override
        public void run() {
            _waitForBtHeadsetNotification = _bluetoothHeadset.GetNumberOfConnectedBtDevices(_context);
        }
    };

    BluetoothListener(Context context, AudioManager audioManager, Handler handler)
    {
        _context = context;
        _audioManager = audioManager;
        _getBtDevicesHandler = handler;
        _bluetoothHeadset = new BluetoothHeadsetWrapper(this, _getBtDevicesHandler);

        // Queries before Start. The new wrapper has no adapter yet, so this call returns false and
        // Start queries again after init.
        _waitForBtHeadsetNotification = _bluetoothHeadset.GetNumberOfConnectedBtDevices(_context);
    }

    void Start()
    {
        new StringBuilder("Start _started=").append(_started);

        if (!_started) {
            // Query whether bluetooth SCO can be used off call
            _btScoAvailable = _audioManager.isBluetoothScoAvailableOffCall();
            new StringBuilder("Start: _waitForBtHeadsetNotification=").append(_waitForBtHeadsetNotification)
                    .append(", _connectedBtDevices=").append(_connectedBtDevices)
                    .append(", _btScoAvailable=").append(_btScoAvailable);

            // Set before the receivers and startSco, because startSco does nothing unless _started
            // is true.
            _started = true;

            _context.registerReceiver(this, _bluetoothSco_updateFilter);
            _context.registerReceiver(this, _lowLevelApi_connectedFilter);
            _context.registerReceiver(this, _lowLevelApi_disconnectedFilter);

            _bluetoothHeadset.init(_context);

            // An earlier answer already counted a headset, so SCO starts at once. Otherwise the
            // count is asked again now that init has looked up the adapter.
            if (!_waitForBtHeadsetNotification && _connectedBtDevices > 0) {

                startSco();
            } else {
                _waitForBtHeadsetNotification = _bluetoothHeadset.GetNumberOfConnectedBtDevices(_context);
            }
        }
    }

    public void Stop()
    {
        new StringBuilder("Stop: _started=").append(_started)
                .append(", isBluetoothScoAvailableOffCall=").append(_audioManager.isBluetoothScoAvailableOffCall());

        if (_started) {
            // A single unregister removes all three registrations, since they share this receiver.
            _context.unregisterReceiver(this);

            // Queued notifications and delayed re-queries are removed, so the queued ones do not
            // run after Stop.
            _bluetoothHeadset.CancelRequest();
            _getBtDevicesHandler.removeCallbacks(_getBtDevicesAsync);

            // stopSco must run before _started turns false, as it does nothing otherwise.
            stopSco();

            _started = false;
        }
    }

    private synchronized void startSco() {
        new StringBuilder("startSco: _scoStarted=").append(_started).append(", _btScoAvailable=").append(_btScoAvailable)
                .append(", _btScoStarted=").append(_btScoStarted).append(", isBluetoothScoOn=").append(_audioManager.isBluetoothScoOn())
                .append(", isBluetoothA2dpOn=").append(_audioManager.isBluetoothA2dpOn());

        // _btScoStarted is set only when startBluetoothSco did not throw, so a failed start can be
        // tried again and a started one is not started twice.
        if (_started && _btScoAvailable && !_btScoStarted) {
            _audioManager.setBluetoothScoOn(true);
            try {
                _audioManager.startBluetoothSco();
                _btScoStarted = true;
            } catch (Throwable e) {
                new StringBuilder("startSco error=").append(e.getMessage());
            }
        }
    }

    private synchronized void stopSco() {
        new StringBuilder("stopSco: _scoStarted=").append(_started).append(", _btScoAvailable=").append(_btScoAvailable)
                .append(", _btScoStarted=").append(_btScoStarted).append(", isBluetoothScoOn=").append(_audioManager.isBluetoothScoOn())
                .append(", isBluetoothA2dpOn=").append(_audioManager.isBluetoothA2dpOn()).append(" >>>");

        // Mirrors startSco. The flag clears only after a stop that did not throw, which lets a
        // later startSco run.
        if (_started && _btScoAvailable && _btScoStarted) {
            _audioManager.setBluetoothScoOn(false);
            try {
                _audioManager.stopBluetoothSco();
                _btScoStarted = false;
            } catch (Throwable e) {
                new StringBuilder("stopSco error=").append(e.getMessage());
            }
        }
    }

    /**
     * Maps SCO audio state codes to text for the log line. -1 is also the value read when an
     * intent has no state extra.
     */
    private static String scoStateToString(int state)
    {
        switch (state) {
            case -1:
                return "SCO ERROR";
            case 0:
                return "SCO DISCONNECTED";
            case 1:
                return "SCO CONNECTED";
            case 2:
                return "SCO CONNECTING";
            default:
                return "unknown";
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // ACL broadcasts carry no SCO state, so they read -1 and reach the last branch.
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

        new StringBuilder("BluetoothListener.onReceive: action=").append(intent.getAction())
                .append(", state=").append(scoStateToString(state)).append(", _connectedBtDevices=").append(_connectedBtDevices);

        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            _scoConnected = true;
        } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            if (_notifyScoDisconnected || _scoConnected) {
                _notifyScoDisconnected = false;
            }
            // While a headset is still counted, a SCO link that dropped is started again.
            if (_connectedBtDevices > 0) {
                // A link that had connected is stopped first. That clears _btScoStarted, which
                // startSco needs to be false before it acts.
                if (_scoConnected) {
                    stopSco();
                }
                startSco();
            }
            _scoConnected = false;

        } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
            // Do nothing.
        } else {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // A new ACL link may be a headset, so the count is asked for. The stored count is
                // zeroed until the answer arrives through OnGetNumberConnectedBtDevices.
                _waitForBtHeadsetNotification = _bluetoothHeadset.GetNumberOfConnectedBtDevices(context);

                _connectedBtDevices = 0;

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Any device may have gone; the count is queried again, and a headset still
                // connected starts SCO again through OnGetNumberConnectedBtDevices.
                stopSco();
                _connectedBtDevices = 0;
                _waitForBtHeadsetNotification = _bluetoothHeadset.GetNumberOfConnectedBtDevices(context);
            }
        }
    }

    @Override
    public void OnGetNumberConnectedBtDevices(int connectedDevices) {
        new StringBuilder("BluetoothListener.OnGetNumberConnectedBtDevices connectedDevices=").append(connectedDevices)
                .append(", tryCnt=").append(_tryCount);

        _connectedBtDevices = connectedDevices;
        if (_connectedBtDevices > 0) {
            _waitForBtHeadsetNotification = false;
            startSco();
        } else {
            ++_tryCount;
            if (_tryCount < MAX_TRY_COUNT) {
                _getBtDevicesHandler.postDelayed(_getBtDevicesAsync, BT_CHECK_DEVICE_INTERVAL_MS);
            } else {
                _tryCount = 0;
            }
        }
    }
}
