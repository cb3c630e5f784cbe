package ru.pelraro.voip2;

import android.content.Context;

/**
 * Voip2 builder
 */

final public class VoipBuilder2 {
    /**
     * Creates object that implements Voip2 interface
     * @param context - context of any activity that works with TextureView
     * @return VoipImpl2 object implementing Voip2
     */

    public static Voip2 Create(
            /* Context */ Context androidContext,
            /* can not be null */ String appName,
            /* can not be null */ String appVersion) {
        // Creation is handed entirely to VoipImpl2; this class keeps no state of its own.
        return VoipImpl2.Create(androidContext, appName, appVersion);
    }

    /**
     * Destroys static objects that implement static Voip2 interfaces
     */
    public static void Destroy() {
        // Handed to VoipImpl2, which owns the static objects being released.
        VoipImpl2.Destroy();
    }

    /**
     * Checks whether video is supported
     */
    public static boolean VideoSupported() {
        return VoipImpl2.VideoSupported();
    }

    /**
     * Checks that device has Android NEON set instruction.
     */
    public static boolean HasNeon() {
        return VoipImpl2.HasNeon();
    }

    /**
     * Returns paths to crash dump files
     */
    public static String[] GetCrashDumpFiles(Context context) {
        // Passes the context straight through; the returned paths come from VoipImpl2.
        return VoipImpl2.GetCrashDumpFiles(context);
    }
}
