package ru.pelraro.woof.stickers.basic;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.b.h;
import org.androidannotations.api.b.i;
import org.androidannotations.api.b.k;

public final class BasicStickerPrefs extends k {

    public BasicStickerPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The file name must stay the same, or saved timestamps
        // are lost.
        super(context.getSharedPreferences("BasicStickerPrefs", 0));
    }

    /**
     * Uses the same "lastUpdated" key as the Editor; it holds the millisecond time of the last
     * successful parse.
     */
    public final i lastUpdated() {
        return eK("lastUpdated");
    }

    public static final class Editor extends org.androidannotations.api.b.e<Editor> {

        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public final h<Editor> lastUpdated() {
            return eI("lastUpdated");
        }
    }
}
