package ru.pelraro.woof.stickers.stickerpipe;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.b.h;
import org.androidannotations.api.b.i;
import org.androidannotations.api.b.k;
import org.androidannotations.api.b.m;

/**
 * Typed view of the "StickerPipePrefs" preferences file, opened with mode 0 (private to the app).
 */
public final class StickerPipePrefs extends k {

    public StickerPipePrefs(Context context) {
        super(context.getSharedPreferences("StickerPipePrefs", 0));
    }

    public final i lastUpdated() {
        return eK("lastUpdated");
    }

    public final m userRandomId() {
        // Reads as an empty string until a value is stored.
        return ak("userRandomId", "");
    }

    /**
     * The editor only exposes lastUpdated.
     */
    public static final class Editor extends org.androidannotations.api.b.e<Editor> {

        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public final h<Editor> lastUpdated() {
            return eI("lastUpdated");
        }
    }
}
