package ru.pelraro.woof;

/**
 * Identifies this installation to the servers.
 */
public interface DeviceInfo {
    String getDeviceId();
}
