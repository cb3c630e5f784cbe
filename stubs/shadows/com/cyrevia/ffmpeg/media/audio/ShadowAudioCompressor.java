package com.cyrevia.ffmpeg.media.audio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test-scope stand-in for the native AAC compressor behind AudioCompressor (libaudio-compress and
 * libFraunhoferAAC are not in the tree): the "compressed" file is a copy of the input, reported
 * done as the native code reports it. A missing input gives the native error code 1.
 */
@Implements(value = AudioCompressor.class, isInAndroidSdk = false)
public class ShadowAudioCompressor {
    @RealObject
    private AudioCompressor realObject;

    @Implementation
    protected int compressAudioNative(String in, String out, int bitRate, int sampleRate) {
        try {
            Files.copy(new File(in).toPath(), new File(out).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return 1;
        }
        realObject.onCompressInfo("bitrate " + bitRate + ", sample rate " + sampleRate);
        realObject.onProgress(100);
        return 0;
    }
}
