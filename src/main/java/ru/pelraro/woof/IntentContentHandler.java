/*
 * Turns an incoming shared Intent into one ChatSender item (a single file, a batch of files, or
 * text) and reports it through Callback. handleIntent registers the callback, and dispatchIntent
 * tries the sources in a fixed order. File and content URIs are copied into a "content" subfolder
 * of the app cache under names built from a hash of the URI, so repeat shares of a URI map to the
 * same cached file. trimCache bounds that folder by deleting the oldest files. The context field
 * must be set before any method runs.
 */
package ru.pelraro.woof;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.MimeTypes;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.HashUtils;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;

public class IntentContentHandler {
    /**
     * Sorts by lastModified ascending, so trimCache deletes the least recently written or touched
     * copies first.
     */
    private static final Comparator<? super File> oldestFirst = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            return com.google.common.primitives.Longs.compare(f1.lastModified(), f2.lastModified());
        }
    };
    /**
     * Assigned from outside this class and read by every method that uses the content resolver or
     * the cache directory.
     */
    Context context;

    public Subscription handleIntent(Intent intent, Callback callback) {
        // dispatchIntent receives the registered reference's target rather than the raw callback,
        // and the reference itself is returned as the Subscription.
        CallbackHolder.CallbackRef<Callback> callbackRef = CallbackHolder.register(Callback.class, callback);
        dispatchIntent(intent, callbackRef.target);
        return callbackRef;
    }

    void dispatchIntent(Intent intent, Callback callback) {
        // Precedence is: single URI, then URI list, then text; the first hit returns, so each
        // dispatch ends in exactly one callback call.
        ChatSender.FileItem filePath = getSharedItem(intent);
        if (filePath != null) {
            callback.onItem(filePath);
            return;
        }

        ChatSender.BatchItem multiItem = getSharedItems(intent);
        if (multiItem != null) {
            callback.onItem(multiItem);
            return;
        }

        ChatSender.TextItem textItem = null;
        // A single EXTRA_TEXT wins; text stored as a list under the same key is read in the else
        // branch.
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            textItem = new ChatSender.TextItem(text.toString());
        } else {
            ArrayList<CharSequence> charSequences = intent.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT);
            if (charSequences != null) {
                StringBuilder sb = new StringBuilder();
                for (CharSequence chunk : charSequences) {
                    // Chunks are joined with newlines, and no separator is added while the builder
                    // is still empty, so ["", "b", "c"] gives "b\nc".
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(chunk);
                }

                String message = sb.toString();
                // A list made only of empty chunks joins to "" and ends in onError.
                if (!message.isEmpty()) {
                    textItem = new ChatSender.TextItem(message);
                }
            }
        }

        if (textItem != null) {
            callback.onItem(textItem);
        } else {
            callback.onError();
        }
    }

    ChatSender.FileItem getSharedItem(Intent sourceIntent) {
        // The intent's data URI takes precedence over EXTRA_STREAM; if both are null, createItem
        // returns null.
        Uri uri = sourceIntent.getData();
        if (uri == null) {
            uri = sourceIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        return createItem(sourceIntent, uri);
    }

    ChatSender.BatchItem getSharedItems(Intent sourceIntent) {
        // An empty list is logged and returns null so dispatch falls through to text. Null entries
        // and URIs that fail to resolve are skipped, and null is returned if none survive.
        ArrayList<Uri> uriList = sourceIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uriList != null) {
            if (uriList.isEmpty()) {
                Logger.logMisc("Empty URI list");
                return null;
            }

            ArrayList<ChatSender.FileItem> items = new ArrayList<>(uriList.size());
            for (Uri uri : uriList) {
                if (uri == null) {
                    Logger.logMisc("Illegal URI: null"); // uri can be null
                    continue;
                }

                ChatSender.FileItem item = createItem(sourceIntent, uri);
                if (item != null) {
                    items.add(item);
                }
            }

            if (!items.isEmpty()) {
                return new ChatSender.BatchItem(items);
            }
        }

        return null;
    }

    private ChatSender.FileItem createItem(Intent sourceIntent, Uri uri) {
        if (uri != null) {
            // The type is resolved in this order: the intent's declared type, the content
            // resolver, a guess from the URI string, then a default. In a batch, one declared
            // intent type applies to every URI.
            String mimeType = sourceIntent.getType();
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = context.getContentResolver().getType(uri);
                if (mimeType == null) {
                    mimeType = MimeTypes.getMimeType(uri.toString());
                    if (mimeType == null) {
                        mimeType = MimeTypes.defaultMimeType();
                    }
                }
            }

            String path = resolveFilePath(uri, mimeType);
            // A null or empty path (unhandled scheme, missing file, refused or failed copy) yields
            // no item.
            if (!TextUtils.isEmpty(path)) {
                return new ChatSender.FileItem(path, mimeType);
            }
        }

        return null;
    }

    private String resolveFilePath(Uri uri, String contentType) {
        String path = null;
        // Only "file" and "content" schemes are handled; any other scheme returns null.
        if ("file".equals(uri.getScheme())) {
            File sourceFile = new File(uri.getPath());
            if (sourceFile.exists()) {
                File targetFile = buildCacheFile(uri, contentType);
                try {
                    // Files under the app's own data directory are not copied and produce no path.
                    if (isInsideAppDataDir(sourceFile)) {
                        Logger.logMisc("Shared file is inside application data directory");
                    } else {
                        // In this branch the cache is trimmed before the copy; in the content
                        // branch it is trimmed after.
                        trimCache();
                        IoUtils.copyFile(sourceFile, targetFile);
                        path = targetFile.getAbsolutePath();
                    }
                } catch (IOException e) {
                    ErrorReporter.report(e);
                }
            }
        } else if ("content".equals(uri.getScheme())) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentType == null) {
                contentType = contentResolver.getType(uri);
            }
            File targetFile = buildCacheFile(uri, contentType);
            copyContentToFile(uri, targetFile);
            // The target's existence is the success signal, because copyContentToFile deletes it
            // on any failure.
            if (targetFile.exists()) {
                path = targetFile.getAbsolutePath();
            }
        }
        return path;
    }

    private boolean isInsideAppDataDir(File file) throws IOException {
        // Canonical paths resolve ".." and symlinks before comparing. The separator suffix stops a
        // sibling such as "/data/data/app2" from matching dataDir "/data/data/app".
        String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
    }

    void copyContentToFile(Uri uri, File targetFile) {
        // A target with the same URI-derived name is reused instead of copied again.
        if (!targetFile.exists()) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                outputStream = new FileOutputStream(targetFile);
                IoUtils.copyStream(inputStream, outputStream);
                // Closing inside the try routes a failing close into the IOException handler,
                // which deletes the partial file; closeQuietly then covers the error paths.
                outputStream.close();
            } catch (IOException e) {
                ErrorReporter.report(e);
                Logger.logException(e, e.getMessage());
                // The partial file is removed so that resolveFilePath's exists() check reports
                // failure.
                targetFile.delete();
            } catch (SecurityException e) {
                ErrorReporter.report(e);
                targetFile.delete();
            } finally {
                IoUtils.closeQuietly(outputStream);
                IoUtils.closeQuietly(inputStream);
                // Runs after every copy attempt, whether it succeeded or failed.
                trimCache();
            }
        } else {
            // Touch the cached copy so that trimCache treats it as recently used
            targetFile.setLastModified(System.currentTimeMillis());
        }
    }

    // Deletes the least recently modified files until the cache is within 20 MB, always keeping the newest one
    void trimCache() {
        File cacheDir = getCacheDir();
        File[] files = cacheDir.listFiles();
        Arrays.sort(files, oldestFirst);

        long sizeSum = 0;
        for (File file : files) {
            sizeSum += file.length();
        }

        final int length = files.length;
        // Example with oldest-first sizes of 15, 10 and 8 MB: the total is 33 MB, and deleting the
        // 15 MB file leaves 18 MB, which ends the loop. The bound length - 1 keeps a lone file
        // even if it is over the limit.
        for (int i = 0; i < length - 1 && sizeSum > 20 * 1024 * 1024; i++) {
            File file = files[i];
            sizeSum -= file.length();
            file.delete();
        }
    }

    private File buildCacheFile(Uri uri, String contentType) {
        // The prefix groups copies as img, vid, or bin for any other or empty type.
        String prefix = "bin";
        if (!TextUtils.isEmpty(contentType)) {
            if (MimeTypes.isImage(contentType)) {
                prefix = "img";
            } else if (MimeTypes.isVideo(contentType)) {
                prefix = "vid";
            }
        }
        String hashOfUri = HashUtils.hash(uri.toString());
        // An extension from the MIME type overrides one guessed from the URI string; for example,
        // image/jpeg gives "img<hash>.jpg". With neither, no extension is added.
        String extension = MimeTypes.getExtension(uri.toString());
        if (contentType != null) {
            MimeTypeMap typeMap = MimeTypeMap.getSingleton();
            String maybeExt = typeMap.getExtensionFromMimeType(contentType);
            if (maybeExt != null) {
                extension = maybeExt;
            }
        }
        if (extension != null) {
            extension = "." + extension;
        } else {
            extension = "";
        }
        // The same URI and type always yield the same name, which is what lets copyContentToFile
        // reuse an earlier copy.
        String filename = prefix + hashOfUri + extension;
        return new File(getCacheDir(), filename);
    }

    private File getCacheDir() {
        // Created on demand at every lookup; all cached copies live directly in this folder, which
        // trimCache scans.
        File cacheDir = new File(context.getCacheDir(), "content");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return cacheDir;
    }

    public interface Callback {
        /**
         * Receives a FileItem, BatchItem or TextItem; onError is called when no usable content was
         * found.
         */
        void onItem(ChatSender.ShareItem item);

        void onError();
    }
}
