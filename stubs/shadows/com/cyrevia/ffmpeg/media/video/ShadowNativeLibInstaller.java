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
 * preview) and the same output lines. The "compressed" file is a copy of the input; VIDEO_INFO
 * gives the input's width, height, bit rate, duration (ms) and frame rate, read from its MP4 boxes
 * (mvhd, the first tkhd with a width and its track's stsz; 30 frames a second when it has none).
 */
@Implements(value = NativeLibInstaller.class, isInAndroidSdk = false)
public class ShadowNativeLibInstaller {
    private static final String SCRIPT = """
            #!/bin/sh
            cp "$6" "$7" || exit 1
            echo "LOG compressing $6"
            od -An -v -tu1 "$6" | awk -v bytes="$(wc -c < "$6")" '
            function u32(p) { return ((b[p] * 256 + b[p + 1]) * 256 + b[p + 2]) * 256 + b[p + 3] }
            function walk(p, end,   size, type, v) {
                for (; p + 8 <= end && (size = u32(p)) >= 8; p += size) {
                    type = sprintf("%c%c%c%c", b[p + 4], b[p + 5], b[p + 6], b[p + 7]); v = b[p + 8] == 1
                    if (type ~ /^(moov|trak|mdia|minf|stbl)$/) walk(p + 8, p + size)
                    if (type == "mvhd") ms = (v ? u32(p + 32) * 4294967296 + u32(p + 36) : u32(p + 24)) * 1000 / u32(p + (v ? 28 : 20))
                    if (type == "tkhd") video = !w && (w = int(u32(p + size - 8) / 65536)) && (h = int(u32(p + size - 4) / 65536))
                    if (type == "stsz" && video) frames = u32(p + 16)
                }
            }
            { for (i = 1; i <= NF; i++) b[n++] = $i }
            END { walk(0, n); printf "VIDEO_INFO %d %d %d %d %d 0\\n", w, h, ms ? bytes * 8000 / ms : 0, ms, frames && ms ? frames * 1000 / ms : 30 }'
            echo "PROGRESS 100"
            echo "BYTES $(wc -c < "$7")"
            """;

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
