package ru.pelraro.woof;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The process-wide DeviceInfo: a random id made on first use and kept in the app's preferences, so
 * it stays the same for the installation.
 */
public final class DeviceInfoImpl implements DeviceInfo {
    private static DeviceInfoImpl instance_;
    private final Context context_;
    private String deviceId;
    private boolean waitingForAfterInject_ = true;

    private DeviceInfoImpl(Context context) {
        context_ = context;
    }

    public static synchronized DeviceInfoImpl getInstance(Context context) {
        if (instance_ == null) {
            instance_ = new DeviceInfoImpl(context.getApplicationContext());
        }
        return instance_;
    }

    public void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }

    @Override
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            SharedPreferences preferences = context_.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
            deviceId = preferences.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString("deviceId", deviceId).apply();
            }
        }
        return deviceId;
    }
}
