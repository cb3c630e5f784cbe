package com.cyrevia.ffmpeg.media.video;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test-scope stand-in for libvideo-compress.so, the native video compressor that the app runs as
 * an executable (it is not in the tree): the installer gives the path of a shell script with the
 * same arguments (audio bitrate, video bitrate, max dimension, aspect, start offset, in, out,
 * preview) and the same output lines. The "compressed" file is a copy of the input.
 */
@Implements(value = NativeLibInstaller.class, isInAndroidSdk = false)
public class ShadowNativeLibInstaller {
    private static final String SCRIPT = "#!/bin/sh\n"
            + "cp \"$6\" \"$7\" || exit 1\n"
            + "echo \"LOG compressing $6\"\n"
            + "echo \"VIDEO_INFO 0 0 $2 0 30 0\"\n"
            + "echo \"PROGRESS 100\"\n"
            + "echo \"BYTES $(wc -c < \"$7\")\"\n";

    @RealObject
    private NativeLibInstaller realObject;

    @Implementation
    protected void __constructor__(Context context) throws IOException {
        File dir = new File(context.getFilesDir(), "libvideo");
        File executable = new File(dir, "libvideo-compress.so");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Fail to create internal directory for library");
        }
        Files.write(executable.toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
        if (!executable.setExecutable(true, true)) {
            throw new IOException("Cannot make video compression library executable");
        }
        ReflectionHelpers.setField(realObject, "executablePath", executable.getAbsolutePath());
        ReflectionHelpers.setField(realObject, "executableDir", dir.getPath());
    }
}
