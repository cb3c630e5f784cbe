/*
 * Gives typed access to a private SharedPreferences file named StickerPipePrefs with two keys: the
 * last update time and a user id string. Reads return 0 or an empty string while a key is unset.
 * The nested Editor exposes writes to lastUpdated only.
 */
package ru.pelraro.woof.stickers.stickerpipe;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class StickerPipePrefs extends SharedPreferencesHelper {

    public StickerPipePrefs(Context context) {
        super(context.getSharedPreferences("StickerPipePrefs", Context.MODE_PRIVATE));
    }

    public final LongPrefField lastUpdated() {
        return longField("lastUpdated", 0L);
    }

    public final StringPrefField userRandomId() {
        return stringField("userRandomId", "");
    }

    /**
     * The constructor is package-private, so an Editor can only be made from within this package.
     */
    public static final class Editor extends org.androidannotations.api.sharedpreferences.EditorHelper<Editor> {

        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public final LongPrefEditorField<Editor> lastUpdated() {
            return longField("lastUpdated");
        }
    }
}
