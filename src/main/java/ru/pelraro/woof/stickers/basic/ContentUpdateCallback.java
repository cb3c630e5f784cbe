package ru.pelraro.woof.stickers.basic;

import org.androidannotations.api.b.j;
import org.androidannotations.api.b.k;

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
            // Content is stored even if parsing then fails. The timestamp is written only after a
            // successful parse, so failed content is fetched again on the next init.
            controller.contentStore.saveContent(content);
            if (controller.parseContent(content)) {
                k prefs = controller.prefs;
                j.a(new BasicStickerPrefs.Editor(prefs.bng).lastUpdated().aK(System.currentTimeMillis()).bnh);
            }
        }
    }
}
