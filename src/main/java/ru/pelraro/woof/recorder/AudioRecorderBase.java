package ru.pelraro.woof.recorder;

import java.io.File;

import ru.pelraro.woof.util.IoUtils;

/**
 * Base of the push-to-talk recorder; the upload reads the length of a recorded file through it.
 */
public abstract class AudioRecorderBase {

    /**
     * The recorded file's length in milliseconds, 0 when it can't be read.
     */
    public static long getDurationMillis(File file) {
        return IoUtils.getDuration(file.getPath());
    }
}
