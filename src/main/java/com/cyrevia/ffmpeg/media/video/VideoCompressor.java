/*
 * Holds the settings for one video compression run and reads the output of an external process
 * stored in process. readProcessOutput parses each stdout line into a tag and a payload, and
 * forwards progress, video info and byte counts to the listener. It then waits for the process to
 * exit and calls cleanup. cleanup destroys the process and deletes the file written by
 * yuvConverter, so process, yuvConverter and listener must all be set before reading.
 */
package com.cyrevia.ffmpeg.media.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class VideoCompressor {
    public final Context appContext;
    public ProgressListener listener;

    public File in;
    public File out;
    public float aspectRatio;
    public int width;
    public int height;
    public int bitrate;
    public int duration;
    public File tempFile;
    /** Encoder arguments: bit rates in bits per second, the longer side's limit in pixels, the start in ms. */
    public int audioBitrate;
    public int videoBitrate;
    public int maxDimension;
    public int startOffset;
    /** The still the encoder also writes a preview from, if any. */
    public File previewImage;

    /**
     * These fields are volatile so a value assigned on one thread is seen by the thread that reads
     * output and cleans up.
     */
    public volatile YuvConverter yuvConverter;
    public volatile Process process;

    public VideoCompressor(Context context) {
        appContext = context.getApplicationContext();
    }

    public final void readProcessOutput() throws VideoCompressException, IOException {
        InputStream procOut = process.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(procOut));
        String line;
        while ((line = reader.readLine()) != null) {
            // A line needs a tag before its first space. "PROGRESS 42" gives tag PROGRESS and
            // payload "42"; a line starting with a space, or with no space at all, is skipped.
            int index = line.indexOf(' ');
            if (index <= 0) {
                continue;
            }
            String tag = line.substring(0, index);
            String payload = line.substring(index + 1);
            // Unknown tags are ignored.
            switch (tag) {
                case "LOG":
                    Log.d("compressVideo", payload);
                    break;
                case "PROGRESS":
                    // A non-numeric payload throws NumberFormatException out of this method before
                    // the exit wait is reached.
                    listener.onProgress(Integer.parseInt(payload));
                    break;

                case "VIDEO_INFO":
                    // The payload must hold at least six space-separated numbers. For example,
                    // "640 480 800000 0 29.97 12" reports bitrate 800000 and fps 29.97.
                    String[] values = payload.split(" ");
                    // all six fields are parsed, only the third and fifth are reported
                    Integer.parseInt(values[0]);
                    Integer.parseInt(values[1]);
                    int videoBitrate = Integer.parseInt(values[2]);
                    Integer.parseInt(values[3]);
                    double fps = Double.parseDouble(values[4]);
                    Integer.parseInt(values[5]);
                    listener.onVideoInfo(videoBitrate, fps);
                    break;

                case "BYTES":
                    listener.onBytes(Integer.parseInt(payload));
                    break;
            }
        }
        try {
            // Reached once stdout ends. A nonzero exit code becomes an exception, and cleanup
            // still runs in finally.
            int code = process.waitFor();
            if (code != 0) {
                throw new VideoCompressException("Wrong answer: " + code);
            }
        } catch (InterruptedException e) {
            Log.d("compressVideo", "interrupted");
            Thread.currentThread().interrupt();
        } finally {
            cleanup();
        }
    }

    public final void cleanup() {
        process.destroy();
        YuvConverter converter = this.yuvConverter;
        // TextUtils.isEmpty treats null and "" alike, so nothing is deleted when no output path
        // was recorded.
        if (!TextUtils.isEmpty(converter.outputPath)) {
            File result = new File(converter.outputPath);
            result.delete();
        }
    }

    public interface ProgressListener {
        void onProgress(int progress);

        void onVideoInfo(int bitrate, double fps);

        void onBytes(int bytes);
    }

    public static class VideoCompressException extends Exception {
        public VideoCompressException(String detailMessage) {
            super(detailMessage);
        }
    }
}
