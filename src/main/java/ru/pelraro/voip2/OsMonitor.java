/*
 * Turns Android system events into calls to native methods that each receive the handle given to
 * the constructor. start registers a sensor listener, broadcast receivers, activity lifecycle
 * callbacks and optionally component callbacks, all implemented by this object, and posts initial
 * call-state and proximity reports to a main-thread Handler. stop unregisters everything and
 * cancels pending posts. destroy zeroes the handle, after which broadcasts and sensor readings no
 * longer reach native code. The listenProximity flag also turns on connectivity and
 * memory-pressure reporting. The context passed in must be the Application, because start and stop
 * cast it.
 */
package ru.pelraro.voip2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class OsMonitor extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2, SensorEventListener
{
    private static final String LOG_TAG = "os_monitor";
    /**
     * Used as the minimum spacing, in milliseconds, between forwarded memory warnings.
     */
    private static final long CHECK_APPLICATION_FOREGROUND_DELAY_MS = 1000;
    /**
     * Differs from the -1 and 0 that OnSystemConnectivityChanged reports for no network, so the
     * first connectivity check after start always reaches native code.
     */
    private static final int VALUE_UNINITIALIZED = -256;

    /**
     * Only looks up services and the proximity sensor; nothing is registered until start.
     */
    OsMonitor(Context context, long nativeHandler)
    {
        _nativeHandler = nativeHandler;

        _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        _sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        _context = context;
    }

    void start(boolean listenProximity)
    {
        new StringBuilder("start: _running=").append(_running).append(", listenProximityChanges=").append(listenProximity);

        // A second start while running is ignored, even with a different listenProximity value.
        if(_running)
            return;

        _running = true;
        _listenProximityChanges = listenProximity;
        // Memory-pressure reporting is tied to the same flag as proximity reporting.
        _listenMemoryEvents = listenProximity;

        // Reset on each start so the first connectivity event after a restart is forwarded even if
        // the network is unchanged.
        _cur_net_type = VALUE_UNINITIALIZED;
        _cur_net_subtype= VALUE_UNINITIALIZED;
        // The sensor is registered even without the proximity flag, but onSensorChanged only
        // schedules a native report when the flag is set.
        _sensorManager.registerListener(this, _sensor, SensorManager.SENSOR_DELAY_UI);
        _context.registerReceiver(this, headsetConnectFilter);
        _context.registerReceiver(this, gsmEventFilter);
        // Data-state and connectivity broadcasts are received only with the flag, so network
        // changes are reported only then.
        if(_listenProximityChanges)
        {
            _context.registerReceiver(this, phoneSvcFilter);
            _context.registerReceiver(this, connectivityFilter);
        }
        _context.registerReceiver(this, screenOnFilter);
        _context.registerReceiver(this, screenOffFilter);

        ((Application)_context).registerActivityLifecycleCallbacks(this);

        // handle gsm call start if present
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Rechecked because stop may run before this posted task executes on the main
                // looper. The current call state is always reported, as false when idle. Without
                // proximity listening, native code is told once that nothing is close.
                if(_running)
                {
                    TelephonyManager tm = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
                    int callState = tm.getCallState();
                    _gsmCallActive = callState != TelephonyManager.CALL_STATE_IDLE;
                    new StringBuilder("start.run: _gsmCallActive=").append(_gsmCallActive);
                    nativeOnGsmCallStarted(_nativeHandler, _gsmCallActive);

                    if(!_listenProximityChanges)
                    {
                        nativeOnProximityChanged(_nativeHandler, false);
                    }
                }
            }
        });

        if(_listenProximityChanges)
        {
            // notify latest proximity state
            _handler.post(proximityNotifyProc);
        }

        if(_listenMemoryEvents)
        {
            _context.registerComponentCallbacks(this);
        }
    }

    /**
     * Undoes start. A single unregister call removes every filter registered in start.
     */
    void stop()
    {
        new StringBuilder("stop.run: _running=").append(_running);

        if(_running)
        {
            _running = false;

            // Set to false rather than null, so after a restart proximityNotifyProc can report
            // before any new reading.
            _proximityClose = false;
            _sensorManager.unregisterListener(this, _sensor);
            _context.unregisterReceiver(this);

            if(_listenProximityChanges)
            {
                _handler.removeCallbacks(proximityNotifyProc);
            }

            // Pending posts are cancelled so none run against a stopped monitor.
            _handler.removeCallbacks(_checkForegroundProc);
            _activityIds.clear();

            if(_listenMemoryEvents)
            {
                _context.unregisterComponentCallbacks(this);
            }

            ((Application)_context).unregisterActivityLifecycleCallbacks(this);
        }
    }

    void destroy()
    {
        // Does not unregister anything. Receivers and sensor handling check the zero handle, but
        // memory callbacks and already-posted tasks still pass it on while running.
        _nativeHandler = 0;
    }

    // SensorEventListener implementation
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if(!_running)
            return;


        // The proximity sensor is the only sensor registered.
        if(event.sensor == _sensor)
        {
            // Both sides are Boolean references. Autoboxing yields the cached Boolean.TRUE or
            // Boolean.FALSE, so != compares values, and a null old value counts as a change.
            final Boolean oldProximity = _proximityClose;
            // Only a reading of exactly 0 counts as close; any other distance counts as far.
            _proximityClose = (event.values[0] == 0);
            new StringBuilder("proximityClose _proximityClose=").append(_proximityClose).append(", oldProximity=").append(oldProximity);
            if(_proximityClose != oldProximity || null == oldProximity)
            {
                if(_nativeHandler != 0)
                {
                    if(_listenProximityChanges)
                    {
                        // cleanup previous and rearm an timer
                        _handler.removeCallbacks(proximityNotifyProc);
                        _handler.postDelayed(proximityNotifyProc, 500);
                    }
                }
            }
        }
    }

    // BroadcastReceiver
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts are ignored after destroy or stop.
        if(_nativeHandler == 0 || !_running)
            return;

        if(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))
        {
            Bundle b = intent.getExtras();

            // A "state" extra of 1 means plugged in and any other value means unplugged. A missing
            // extra is ignored.
            Integer state = (Integer)b.get("state");
            if(state != null)
            {
                boolean connected = (state == 1);
                nativeOnAudioPathChanged(_nativeHandler, connected);
            }
        }
        else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
        {
            String callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Ringing maps to 1, off-hook to 2, and idle or unknown to 0. Only zero versus
            // non-zero matters below.
            int is_active = (TelephonyManager.EXTRA_STATE_RINGING.equals(callState) ? 1 : (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(callState) ? 2 : 0));

            boolean gsmCallActive = is_active == 0 ? false : true;

            new StringBuilder("GSM monitor: _gsmCallActive=").append(_gsmCallActive).append(", gsmCallActive=").append(gsmCallActive);
            // Only changes are forwarded, so repeated ringing-to-off-hook transitions, both
            // non-zero, send nothing.
            if(_gsmCallActive != gsmCallActive)
            {
                _gsmCallActive = gsmCallActive;
                nativeOnGsmCallStarted(_nativeHandler, _gsmCallActive);
            }

        }
        else if(ANY_DATA_STATE_ACTION.equals(intent.getAction()) || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            // Both actions share one handler, which drops events that leave type and subtype
            // unchanged.
            OnSystemConnectivityChanged();
        }
        else if(android.content.Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
        {
            // Screen on is reported as leaving the background and screen off as going to the
            // background.
            nativeOnGoneToBackground(_nativeHandler, false);
        }
        else if(android.content.Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
        {
            nativeOnGoneToBackground(_nativeHandler, true);
        }

    }

    private void OnSystemConnectivityChanged()
    {
        if(null != _connectivityManager)
        {
            // With no active or no connected network, native code receives type -1 and subtype 0.
            int netType = -1;
            int netSubtype = 0;
            NetworkInfo activeNetwork = _connectivityManager.getActiveNetworkInfo();
            if(activeNetwork != null) {
                if(activeNetwork.isConnected()) {
                    netType = activeNetwork.getType();
                    netSubtype = activeNetwork.getSubtype();
                }
            }

            if(_cur_net_type != netType || _cur_net_subtype != netSubtype)
            {
                _cur_net_type = netType;
                _cur_net_subtype = netSubtype;
                new StringBuilder("OnSystemConnectivityChanged net_type=").append(netType).append(", net_subtype=").append(netSubtype);
                nativeOnNetworkChanged(_nativeHandler, netType, netSubtype);
            }
        }
    }

    // ComponentCallbacks implementation
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

    }

    @Override
    public void onLowMemory()
    {
        // onLowMemory and onTrimMemory share one throttle, so together they forward at most one
        // warning per second.
        if(!_running)
            return;

        if(tooFrequentlyMemoryWarning())
            return;

        MemInfo info = new MemInfo(_context);

        new StringBuilder("onLowMemory totalMemMB=").append(info.totalMemMB).append(", availMemMB").append(info.availMemMB);

        // onLowMemory has no trim level, so -1 is sent with low set to true.
        nativeOnMemoryWarning(_nativeHandler, true, -1, info.totalMemMB, info.availMemMB);
    }

    @Override
    public void onTrimMemory(int level)
    {
        if(!_running)
            return;

        if(tooFrequentlyMemoryWarning())
            return;

        MemInfo info = new MemInfo(_context);

        new StringBuilder("onTrimMemory level=").append(level).append(", totalMemMB=").append(info.totalMemMB).append(", availMemMB").append(info.availMemMB);

        nativeOnMemoryWarning(_nativeHandler, false, level, info.totalMemMB, info.availMemMB);
    }

    /**
     * Snapshot of total and available memory in megabytes, read once in the constructor.
     */
    private static class MemInfo
    {
        int totalMemMB;
        int availMemMB;
        private final Context _context;

        MemInfo(Context context)
        {
            this._context = context;
            readMemInfo();
        }

        private void readMemInfo()
        {
            // On API 16 and later, ActivityManager gives byte counts that are divided down with
            // truncation. Example: 3,221,225,472 bytes becomes 3072 MB.
            if (Build.VERSION.SDK_INT >= 16) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

                ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(memoryInfo);
                availMemMB = (int)(memoryInfo.availMem/MEGABYTE);
                totalMemMB = (int)(memoryInfo.totalMem/MEGABYTE);
            }
            else
            {
                // Older releases parse /proc/meminfo, whose values are in kB.
                FileInputStream reader = null;
                try
                {
                    reader = new FileInputStream("/proc/meminfo");
                    InputStreamReader lineFormater = new InputStreamReader(reader);
                    BufferedReader streamReader = new BufferedReader(lineFormater);
                    String loadLine;

                    long cachedMem = 0;

                    while(true)
                    {
                        loadLine = streamReader.readLine();
                        // Every non-digit is removed. Example: "MemTotal: 2048000 kB" becomes
                        // "2048000", and 2048000/1024 gives 2000 MB.
                        String loadInt = loadLine.replaceAll("[^0-9]", "");
                        if(loadInt.length() > 0)
                        {
                            int value = (int)(Long.valueOf(loadInt)/1024);
                            if(loadLine.contains("MemTotal")) {
                                this.totalMemMB = value;
                            } else if(loadLine.contains("MemFree")) {
                                this.availMemMB = value;
                            } else if(loadLine.contains("Cached")) {
                                cachedMem = value;
                            }

                            // Reading stops once total, free and cached are all non-zero, and
                            // available becomes free plus cached. Example: 300 MB free and 500 MB
                            // cached give 800.
                            if(this.availMemMB > 0 && this.totalMemMB > 0 && cachedMem > 0)
                            {
                                this.availMemMB += cachedMem;
                                return;
                            }
                        }

                        if(null == loadLine)
                            break;
                    }

                }
                catch (Exception ex)
                {
                }
                finally
                {
                    if(null != reader)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }

        private static long MEGABYTE = 1024L * 1024L;

    }

    /**
     * Returns true, meaning suppress, when memory events are not being listened to. Otherwise a
     * warning passes only if more than 1000 ms have elapsed since the last one that passed, and
     * only a passing call moves the timestamp. Example: last pass at 10,000 ms; a call at 10,600
     * is suppressed, while one at 11,001 passes and records 11,001. Exactly 1000 ms later is still
     * suppressed.
     */
    private boolean tooFrequentlyMemoryWarning()
    {
        boolean res = true;
        if(_listenMemoryEvents)
        {
            long now = SystemClock.elapsedRealtime();
            boolean ok = now - _memoryWarningPrevMs > CHECK_APPLICATION_FOREGROUND_DELAY_MS;

            if(ok)
            {
                _memoryWarningPrevMs = now;
            }

            return !ok;
        }

        return res;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        Integer activityId = activity.hashCode();
        new StringBuilder("onActivityStarted activityId=").append(activityId).append(", _running=").append(_running);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        Integer activityId = activity.hashCode();
        new StringBuilder("onActivityStopped activityId=").append(activityId).append(", _running=").append(_running).append(", activitiesCnt=").append(_activityIds.size());
    }

    /**
     * Returns false on API levels above 21 or if the package lookup throws. Otherwise it reports
     * background only when the top task's top activity is not among this package's declared
     * activities, or when no running task is returned.
     */
    private boolean goneToBackground(Activity activity) {
        if(Build.VERSION.SDK_INT > 21) {
            // not applicable above API 21
            return false;
        }

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if (!runningTaskInfo.isEmpty()) {
            ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
            try
            {
                // get information about installed activities and if component name from runningTaskInfo matches to currentActivity name
                // then we can determine that application is still in front
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
                // A class-name match with any declared activity means the app is still in front.
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    if (componentInfo.getClassName().equals(activityInfo.name))
                        return false;
                }
            } catch (Throwable t) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {

    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }

    /**
     * Native callbacks; each receives the handle stored in _nativeHandler as its first argument.
     */
    protected native void nativeOnProximityChanged(long handle, boolean close);
    protected native void nativeOnAudioPathChanged(long handle, boolean headset);
    protected native void nativeOnGsmCallStarted(long handle, boolean started);
    protected native void nativeOnNetworkChanged(long handle, int net_type, int net_subtype);
    protected native void nativeOnMemoryWarning(long handle, boolean low, int level, int totalMem, int availMem);
    protected native void nativeOnGoneToBackground(long handle, boolean background);

    private long _nativeHandler;
    private SensorManager _sensorManager;
    private Sensor _sensor;
    private ConnectivityManager _connectivityManager;

    private int _cur_net_type;
    private int _cur_net_subtype;
    private boolean _gsmCallActive;
    /**
     * Boxed so that null can mean no sensor reading yet; stop resets it to false.
     */
    private Boolean _proximityClose;
    private boolean _foreground;

    private boolean _running;
    private boolean _listenProximityChanges;
    private boolean _listenMemoryEvents;
    /**
     * Elapsed-realtime timestamp of the last memory warning that passed the throttle.
     */
    private long _memoryWarningPrevMs;

    /**
     * The data-state action is matched by its string literal.
     */
    private final String ANY_DATA_STATE_ACTION = "android.intent.action.ANY_DATA_STATE";

    private final IntentFilter headsetConnectFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private final IntentFilter gsmEventFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    private final IntentFilter phoneSvcFilter = new IntentFilter(ANY_DATA_STATE_ACTION);
    private final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private final IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    private final IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    /**
     * Bound to the main looper, so the posted call-state check and both Runnables below run on the
     * main thread.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Context _context;
    private List<Integer> _activityIds = new ArrayList<Integer>();

    /**
     * Sends the value current when it runs, not when it was scheduled, and skips while stopped or
     * before the first reading.
     */
    private final Runnable proximityNotifyProc = new Runnable()
    {
        @Override
        public void run()
        {
            new StringBuilder("proximityNotifyProc.run: _running=").append(_running).append(", _proximityClose=").append(_proximityClose);
            if(_running && null != _proximityClose)
                nativeOnProximityChanged(_nativeHandler, _proximityClose);
        }
    };

    /**
     * Sends the background report once: _foreground is cleared first, so a repeated run sends
     * nothing until _foreground is set again.
     */
    private final Runnable _checkForegroundProc = new Runnable()
    {
        @Override
        public void run()
        {
            if(_foreground && _activityIds.isEmpty())
            {
                _foreground = false;

                if(_running)
                    nativeOnGoneToBackground(_nativeHandler, true);
            }
        }
    };
}
