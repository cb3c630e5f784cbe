/*
 * Loads a native library in three stages and reports success as a boolean instead of throwing.
 * First it tries the normal System.loadLibrary lookup. If that fails, it searches the app data
 * directory for a copy already extracted under a name tagged with the app's versionCode and loads
 * it. Failing that, it copies the .so out of the APK into the app's private "lib" directory under
 * that versioned name, loads it, and deletes every other file in that directory. Every Throwable
 * along the way is swallowed, and false is returned.
 */
package ru.pelraro.voip2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LibLoader2
{
    protected static boolean LoadLibrary(String libName, Context appContext)
    {
        boolean libraryLoadedSuccessfully = false;

        // If the package lookup fails, versionCode stays 0 and the versioned name becomes
        // "lib<name>_0_.so".
        int versionCode = 0;
        try
        {
            final PackageInfo pinfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        try
        {
            System.loadLibrary(libName);
            libraryLoadedSuccessfully = true;
        }
        catch(Throwable e2)
        {
        }

        if(libraryLoadedSuccessfully)
            return true;

        try
        {
            final String libfullName = "lib" + libName + ".so";

            {
                // Example: libName "voip" and versionCode 42 give "libvoip_42_.so". Because the
                // version is part of the name, a copy extracted by another build is never matched.
                final String libfullNameWithVersion = "lib" + libName + "_" + versionCode + "_" + ".so";

                // Searches the whole data directory tree, not only the extraction directory, and
                // returns the first matching path.
                final String libPreviouslyExtractedPath = findInAppStorage(libfullNameWithVersion, appContext);
                if(null != libPreviouslyExtractedPath)
                {
                    try
                    {
                        System.load(libPreviouslyExtractedPath);
                        libraryLoadedSuccessfully = true;
                    }
                    catch (Throwable t)
                    {
                        // A copy that fails to load is deleted. If it sat at the extraction
                        // target, the copy step below would otherwise keep it, because an existing
                        // file is not overwritten unless forced.
                        try
                        {
                            (new File(libPreviouslyExtractedPath)).delete();
                        }
                        catch(Throwable ___sdsdd)
                        {

                        }
                        // fall to extracting code
                    }
                }

                if(!libraryLoadedSuccessfully)
                {
                    // Not forced, so a file already present at the target is loaded as it is.
                    final String outputDirPath = findInApkAndCopyToAppStorage(libfullName, libfullNameWithVersion, appContext, false);

                    if(null != outputDirPath)
                    {
                        // The returned value is a directory, so the file name is appended here. If
                        // this load throws, the outer catch returns false and the extracted file
                        // stays on disk.
                        System.load(outputDirPath + "/" + libfullNameWithVersion);
                        // Runs only after a successful load. It removes every other file in the
                        // directory, including copies for other versions or other libraries
                        // extracted there.
                        deleteFilesButOne(new File(outputDirPath), libfullNameWithVersion);
                        libraryLoadedSuccessfully = true;
                    }
                }
            }
        }
        catch(Throwable t)
        {
            // Covers failures from both extraction and System.load.
            libraryLoadedSuccessfully = false;
        }

        return libraryLoadedSuccessfully;
    }

    private static String findInAppStorage(String libfullNameWithVersion, android.content.Context appContext)
    {
        // Walks each top-level entry of dataDir depth-first and stops at the first hit.
        String myAppDataFolder = appContext.getApplicationInfo().dataDir;
        File   myDataDir = new File(myAppDataFolder);
        String[] filelist = myDataDir.list();
        for(int i=0; i<filelist.length; ++i){
            String file = myAppDataFolder + "/" + filelist[i];

            final String strFoundFilePath = findInStorage(file, libfullNameWithVersion);

            if(null != strFoundFilePath)
                return strFoundFilePath;

        }
        return null;
    }

    /**
     * Recursive helper: for a directory it descends into each child in list order; for a file it
     * returns the path when it matches.
     */
    private static String findInStorage(String file, String libfullNameWithVersion)
    {
        File f = new File(file);
        if(f.isDirectory()) {
            String[] subFiles = f.list();
            for(int j=0; j<subFiles.length; ++j){
                String subFile = file + "/" + subFiles[j];
                final String strFoundFilePath = findInStorage(subFile, libfullNameWithVersion);

                if(null != strFoundFilePath)
                    return strFoundFilePath;
            }
        }
        else
        {
            // Substring match on the full path, so a file such as
            // "/data/.../app_lib/libvoip_42_.so" matches "libvoip_42_.so".
            if(file.contains(libfullNameWithVersion))
            {
                return file;
            }
        }
        return null;
    }

    /**
     * Returns the output directory, or null when no APK entry matches or extraction fails. The
     * entry name is matched by substring; an entry under the device's ABI directory is preferred,
     * otherwise the last matching entry in the archive wins.
     */
    private static String findInApkAndCopyToAppStorage(String libName, String libfullNameWithVersion, Context appContext, boolean _force)
    {
        String apkPath = appContext.getPackageResourcePath();
        java.util.zip.ZipFile zip = null;
        String strOutputDirName = null;
        java.io.File unpackedFile = null;

        final int FILE_BLOCK_SIZE = 1024;

        try
        {
            zip = new java.util.zip.ZipFile(apkPath);
            java.util.zip.ZipEntry lib = null;
            java.util.zip.ZipEntry abiLib = null;
            java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
            while(entries.hasMoreElements())
            {
                java.util.zip.ZipEntry entry = entries.nextElement();
                String strEntryName = entry.getName();

                // Example: with libName "libvoip.so", entries such as "lib/armeabi-v7a/libvoip.so"
                // match. Each match overwrites lib, so without an ABI match the last one in
                // archive order is used.
                if(strEntryName.contains(libName))
                {
                    lib = entry;
                    // An exact CPU_ABI entry always replaces abiLib, even after a CPU_ABI2 match.
                    // A CPU_ABI2 entry is taken only while nothing has been chosen yet, so the
                    // primary ABI wins whatever the entry order.
                    if(strEntryName.equals("lib/" + android.os.Build.CPU_ABI + "/" + libName)
                            || (null == abiLib && strEntryName.equals("lib/" + android.os.Build.CPU_ABI2 + "/" + libName)))
                        abiLib = entry;
                }
            }

            if(null != abiLib)
                lib = abiLib;

            if(null != lib)
            {
                InputStream is = zip.getInputStream(lib);
                // getDir with mode 0 (MODE_PRIVATE) creates the directory if needed and returns
                // the app-private "lib" directory.
                File outputStorage = appContext.getApplicationContext().getDir("lib", 0);
                unpackedFile = new java.io.File(outputStorage.getAbsolutePath() + "/" + libfullNameWithVersion);

                // An existing file is kept unless _force is set, and the stream is then only
                // closed.
                if(!unpackedFile.exists() || _force)
                {
                    OutputStream bos = new BufferedOutputStream(new FileOutputStream(unpackedFile));

                    byte[] data = new byte[FILE_BLOCK_SIZE];

                    int len;

                    // Copies in 1024-byte blocks until read returns -1 at end of entry.
                    while((len = is.read(data)) != -1)
                    {
                        bos.write(data, 0, len);
                    }

                    bos.close();
                }

                is.close();

                // Set only after the copy completes, so any IOException above leaves the result
                // null.
                strOutputDirName = outputStorage.getAbsolutePath();
            }
        }
        catch(IOException e)
        {
            // drop a partially extracted file
            if(null != unpackedFile)
            {
                if(unpackedFile.exists())
                    unpackedFile.delete();
            }
        }
        finally
        {
            try
            {
                if(null != zip)
                    zip.close();
            }
            catch(IOException e2)
            {

            }
        }

        return strOutputDirName;
    }

    /**
     * Deletes each direct entry of f except the one whose name equals lettuceLeaveThisFile,
     * ignoring case. It does nothing when f is not a directory and does not recurse.
     */
    private static void deleteFilesButOne(File f, String lettuceLeaveThisFile)
    {
        if(f.isDirectory()) {
            String[] subFiles = f.list();
            for(int j=0; j<subFiles.length; ++j){
                if(!lettuceLeaveThisFile.equalsIgnoreCase(subFiles[j]))
                    (new File(f, subFiles[j])).delete();
            }
        }
    }
}
