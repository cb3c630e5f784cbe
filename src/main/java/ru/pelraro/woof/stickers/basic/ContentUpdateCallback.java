/*
 * StickerManager.init uses this as the callback of a network load. On success it saves the raw
 * content to the store before parsing it, and writes the current time to lastUpdated only when
 * parseContent accepts the content, so rejected content is requested again on the next init.
 */
package ru.pelraro.woof.stickers.basic;

import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Stores freshly loaded sticker content and records the update time once it is parsed.
 */
public final class ContentUpdateCallback implements ContentLoadCallback {

    final BasicStickerController controller;

    public ContentUpdateCallback(BasicStickerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onContentLoaded(boolean success, String content) {
        if (success) {
            controller.contentStore.saveContent(content);
            if (controller.parseContent(content)) {
                SharedPreferencesHelper prefs = controller.prefs;
                new BasicStickerPrefs.Editor(prefs.getSharedPreferences()).lastUpdated().put(System.currentTimeMillis()).apply();
            }
        }
    }
}
