/*
 * Saves the sticker content string to a private app file and reads it back, passing the result to
 * a ContentLoadCallback. A read-write lock lets several loads run at once while a save runs alone.
 * The context field must be set before either method is called, because both methods open the file
 * through it.
 */
package ru.pelraro.woof.stickers.basic;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.ViewUtils;

class StickerContentStore {

    Context context;

    /**
     * Readers share the read lock; a save takes the write lock, so a load never runs while the
     * file is being rewritten through this object.
     */
    private final ReentrantReadWriteLock contentLock = new ReentrantReadWriteLock();

    void saveContent(String content) {
        // Null or empty text is ignored, so the file keeps whatever was saved before.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        BufferedWriter writer = null;
        contentLock.writeLock().lock();
        try {
            // MODE_PRIVATE replaces an existing file rather than appending, so each save leaves
            // only the newest content.
            FileOutputStream out = context.openFileOutput("stickers_content", Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(content);
        } catch (IOException e) {
            Logger.logError(AppFeature.MISC, "Fail to save sticker content", e);
        } finally {
            contentLock.writeLock().unlock();
            ViewUtils.closeQuietly(writer);
        }
    }

    void loadContent(ContentLoadCallback callback) {
        String content = null;
        BufferedReader reader = null;
        contentLock.readLock().lock();
        try {
            // If nothing was ever saved this throws FileNotFoundException, which is logged as info
            // and leaves content null.
            FileInputStream in = context.openFileInput("stickers_content");
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine strips line breaks and the lines are appended with no separator, so stored
            // text "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            content = builder.toString();
        } catch (FileNotFoundException e) {
            Logger.logInfo(AppFeature.MISC, "File with sticker content not found. Nothing to do.");
        } catch (IOException e) {
            Logger.logError(AppFeature.MISC, "Fail to load sticker content", e);
        } finally {
            contentLock.readLock().unlock();
            ViewUtils.closeQuietly(reader);
        }
        // Runs after the lock is released on every path. isSuccess is false when the file is
        // missing, when reading fails, or when the file is empty.
        callback.onContentLoaded(!TextUtils.isEmpty(content), content);
    }
}
