/*
 * Wraps the private BasicStickerPrefs shared preferences file, which holds a single long,
 * lastUpdated, that reads as 0 until it is first written. The getter returns a field for reading
 * it, and the nested Editor provides a typed field for writing it, which is how
 * ContentUpdateCallback stores the update time.
 */
package ru.pelraro.woof.stickers.basic;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class BasicStickerPrefs extends SharedPreferencesHelper {

    public BasicStickerPrefs(Context context) {
        super(context.getSharedPreferences("BasicStickerPrefs", Context.MODE_PRIVATE));
    }

    public final LongPrefField lastUpdated() {
        // The default of 0 makes the first StickerManager.init treat the content as stale and load
        // it.
        return longField("lastUpdated", 0L);
    }

    public static final class Editor extends org.androidannotations.api.sharedpreferences.EditorHelper<Editor> {

        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public final LongPrefEditorField<Editor> lastUpdated() {
            return longField("lastUpdated");
        }
    }
}
