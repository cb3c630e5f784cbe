/*
 * Turns a shared URI into a local File and reports it through a callback held in an
 * AtomicReference. resolveToFile calls copyUriToFile, then reportResult for a file or reportError
 * for null. Both report methods read the reference at call time and do nothing when it is null. A
 * file URI is used in place; anything else is streamed through the ContentResolver into the app's
 * files directory.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.woof.util.IoUtils;

public class UriFileResolver {

    Context context;

    public interface ResultCallback {
        void onSuccess(File resultFile);
        void onError();
    }

    public void resolveToFile(Uri fileToShare, AtomicReference<ResultCallback> resultCallback) {
        File localFile = copyUriToFile(fileToShare);
        if (localFile == null) {
            reportError(resultCallback);
        } else {
            reportResult(localFile, resultCallback);
        }
    }

    File copyUriToFile(Uri fileToShare) {
        File localFile;
        // A file URI becomes a File for its path, neither copied nor checked for existence.
        if ("file".equals(fileToShare.getScheme())) {
            localFile = new File(fileToShare.getPath());

        } else {
            // copy the content behind the URI into the app's files directory
            String ext = "";
            // The extension is ".mp4" only when the path contains "video", as in
            // /external/video/media/12; otherwise the file has none.
            if (fileToShare.getPath().contains("video")) {
                ext = ".mp4";
            }
            // The name is the formatted current date, so two copies made at the same formatted
            // time resolve to the same path.
            localFile = new File(context.getFilesDir(), IoUtils.formatDate(new Date()) + ext);
            InputStream fis = null;
            OutputStream fos = null;
            try {
                    fis = context.getContentResolver().openInputStream(fileToShare);
                // ContentResolver returns null when the provider yields no stream; that is
                // reported as failure.
                if (fis == null) {
                    localFile = null;
                    return localFile;
                }
                fos = new FileOutputStream(localFile);
                int size;
                byte[] buffer = new byte[32768];
                // read returns -1 at end of stream, ending the loop; a zero-byte read writes
                // nothing and continues.
                while ((size = fis.read(buffer)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (IOException e) {
                // Any read or write failure makes the result null, so resolveToFile reports an
                // error.
                localFile = null;
            } finally {
                IoUtils.closeQuietly(fis);
                IoUtils.closeQuietly(fos);
            }
        }
        return localFile;
    }

    void reportResult(File resultFile, AtomicReference<ResultCallback> resultCallback) {
        // The reference is read once, so clearing it between the check and the call cannot lead to
        // a call on null.
        ResultCallback rc = resultCallback.get();
        if (rc != null) {
            rc.onSuccess(resultFile);
        }
    }

    void reportError(AtomicReference<ResultCallback> resultCallback) {
        ResultCallback rc = resultCallback.get();
        if (rc != null) {
            rc.onError();
        }
    }
}
