/*
 * Compresses an audio file through a native method, configured by chained setters for the rates,
 * the input and output files, and a callback. The static block loads two native libraries when the
 * class is first used. A link failure there is only printed, so the problem shows up later as an
 * UnsatisfiedLinkError when compressAudioNative is called. compressAudio dereferences the files
 * and the callback, so path and callback must be set first. onProgress and onCompressInfo forward
 * to the same callback.
 */
package com.cyrevia.ffmpeg.media.audio;

import java.io.File;

public class AudioCompressor {
    private int sampleRate;
    private int bitRate;
    private File in;
    private File out;
    private CompressCallback callback;

    static {
        try {
            System.loadLibrary("FraunhoferAAC");
            System.loadLibrary("audio-compress");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public AudioCompressor config(int sampleRate, int bitRate) {
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        return this;
    }

    public AudioCompressor path(File input, File output) {
        this.in = input;
        this.out = output;
        return this;
    }

    public AudioCompressor callback(CompressCallback callback) {
        this.callback = callback;
        return this;
    }

    public void compressAudio() throws AudioCompressException {
        // The native argument order is bit rate then sample rate, the reverse of config(). A
        // return of 0 means success.
        int result = compressAudioNative(in.getAbsolutePath(), out.getAbsolutePath(), bitRate, sampleRate);
        // Any nonzero code becomes an exception carrying that code, and onCompleted is then not
        // called.
        if (result != 0) {
            throw new AudioCompressException("Could not compress audio result code:" + result);
        } else {
            callback.onCompleted();
        }
    }

    public void onProgress(int percentLoading) {
        callback.onProgress(percentLoading);
    }

    /**
     * Compressor info
     */
    public void onCompressInfo(String info) {
        callback.onCompressInfo(info);
    }

    public native int compressAudioNative(String in, String out, int bitRate, int sampleRate);

    public interface CompressCallback {
        void onCompleted();
        void onProgress(int progress);
        void onCompressInfo(String info);
    }

    public static class AudioCompressException extends Exception {
        AudioCompressException(String message) {
            super(message);
        }
    }
}
