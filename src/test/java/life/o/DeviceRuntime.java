package life.o;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test host, no test: as on a device, whose runtime has its crash handler in place before the app starts, Robolectric
 * installs its own for each test before the app is created (and puts back the earlier one after the test).
 */
public final class DeviceRuntime implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        System.setProperty("robolectric.installDefaultUncaughtExceptionHandler", "true");
    }
}
