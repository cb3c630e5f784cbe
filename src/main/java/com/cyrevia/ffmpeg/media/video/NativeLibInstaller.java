/*
 * Finds the video compression executable in the app's native library directory. If that file can't
 * be executed, it copies the listed libraries into a private files subdirectory and marks them
 * executable. The constructor settles executablePath and executableDir once, and callers read
 * these final fields to launch the program. A copy is refreshed only when it is missing or older
 * than its source.
 */
package com.cyrevia.ffmpeg.media.video;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NativeLibInstaller {
    public final String executablePath;
    public final String executableDir;

    /**
     * Every name here must exist in the native library directory when the fallback copy runs, or
     * installation stops with an IOException naming the missing file.
     */
    static final String[] libraryNames = { "libvideo-compress.so", "libFraunhoferAAC.so", "libffmpeg.so" };

    public NativeLibInstaller(Context context) throws IOException {
        String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        
        final File videoCompress = new File(nativeLibraryDir, "libvideo-compress.so");
        // Fast path: the program runs straight from the native library directory with nothing
        // copied.
        if (videoCompress.canExecute()) {
            executablePath = videoCompress.getAbsolutePath();
            executableDir = videoCompress.getParent();
        } else {
            final File internalLibraryDir = new File(context.getFilesDir(), "libvideo");
            // The source directory is the parent of videoCompress, which is nativeLibraryDir
            // itself.
            installLibraries(videoCompress.getParentFile(), internalLibraryDir);
            executablePath = new File(internalLibraryDir, "libvideo-compress.so").getAbsolutePath();
            executableDir = internalLibraryDir.getPath();
        }
    }
    
    private static void installLibraries(final File sourceDir, final File targetDir) throws IOException {
        if (!targetDir.exists()) {
            if (!targetDir.mkdirs()) {
                throw new IOException("Fail to create internal directory for library");
            }
        }
        
        for (String libFileName : libraryNames) {
            final File libFile = new File(sourceDir, libFileName);
            if (!libFile.exists()) {
                throw new IOException(String.format("Library '%s' not found", libFileName));
            }
            final File internalLibFile = new File(targetDir, libFileName);
            // A copy is skipped when the installed file is at least as new as the source. For
            // example, a source modified at 2000 ms and a copy at 2500 ms means no copy.
            if (!internalLibFile.exists() || libFile.lastModified() > internalLibFile.lastModified()) {
                copyFile(libFile, internalLibFile);
            }
            // All three names end in ".so", so each one gets the executable flag.
            // setExecutable(true, true) grants it to the owner only.
            final boolean requiresExecutable = internalLibFile.getName().endsWith(".so");
            if (requiresExecutable && !internalLibFile.setExecutable(true, true)) {
                throw new IOException("Cannot make video compression library executable");
            }
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Copies in 1 KB chunks until read reports end of stream.
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
