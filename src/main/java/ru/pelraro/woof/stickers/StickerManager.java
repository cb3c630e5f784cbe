/*
 * Combines the sticker pipe source and the basic sticker controller into one list of packs, and
 * starts both of them. init readies the pipe cache, loads the stored basic content, asks the pipe
 * to update and, when the basic content is older than the cache duration, starts a network load
 * whose ContentUpdateCallback saves and parses the result. getStickerPacks puts the pipe pack
 * first and the basic packs after it, while createEmojiPack builds a separate pack from five emoji
 * arrays.
 */
package ru.pelraro.woof.stickers;

import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import life.o.R;

import ru.pelraro.woof.stickers.basic.BasicStickerController;
import ru.pelraro.woof.stickers.basic.ContentUpdateCallback;
import ru.pelraro.woof.stickers.basic.EmojiSticker;
import ru.pelraro.woof.stickers.stickerpipe.StickerPipeUpdater;

public class StickerManager extends BaseStickerController {

    StickerPipeUpdater stickerPipe;

    public BasicStickerController basicStickerController;

    @Override
    public final void init() {
        // Needs stickerPipe and basicStickerController to be set, as
        // AppStickerManager.buildInstance does; if either is null, these calls throw
        // NullPointerException.
        stickerPipe.cache.init();
        basicStickerController.init();
        stickerPipe.updateStickers();
        final BasicStickerController controller = basicStickerController;
        // Reload the basic sticker content once the stored copy is older than the cache duration
        if (controller.prefs.lastUpdated().get() + BasicStickerController.CACHE_DURATION_MILLIS < System.currentTimeMillis()) {
            final DisplayMetrics displayMetrics = controller.context.getResources().getDisplayMetrics();
            // Density buckets: up to 120 dpi asks for small, up to 160 for medium and anything
            // above for large, so a 240 dpi screen asks for large.
            controller.contentLoader.loadContent(
                    displayMetrics.densityDpi <= 120 ? "small" : displayMetrics.densityDpi <= 160 ? "medium" : "large",
                    new ContentUpdateCallback(controller));
        }
    }

    public final List<StickerPack> getStickerPacks() {
        final List<StickerPack> stickerPacks = new ArrayList<>();
        // The cached stickers are copied, so the pack does not share its list with the cache.
        final List<Sticker> stickers = new ArrayList<>(stickerPipe.cache.getStickers());
        final List<StickerPack> spStickerPacks = Collections.singletonList(new StickerPack.StickerPackBuilder(stickers)
                .setIconRes(R.drawable.stickerpipe)
                .build());
        stickerPacks.addAll(spStickerPacks);
        // The list starts empty and gets the single pipe pack first, so index 0 always holds the
        // pipe pack and the basic packs follow it in their parsed order.
        stickerPacks.addAll(basicStickerController.getStickerPacks());
        return stickerPacks;
    }

    public static StickerPack createEmojiPack() {
        final List<Sticker> emojis = new ArrayList<>();
        for (com.a.a.c emoji : com.a.a.f.LI) {
            emojis.add(new EmojiSticker(emoji));
        }
        for (com.a.a.c emoji : com.a.a.d.LI) {
            emojis.add(new EmojiSticker(emoji));
        }
        for (com.a.a.c emoji : com.a.a.a_2.LI) {
            emojis.add(new EmojiSticker(emoji));
        }
        for (com.a.a.c emoji : com.a.a.b_2.LI) {
            emojis.add(new EmojiSticker(emoji));
        }
        for (com.a.a.c emoji : com.a.a.e.LI) {
            emojis.add(new EmojiSticker(emoji));
        }
        // Emojis keep the order of the five arrays as they are iterated above.
        return new StickerPack.StickerPackBuilder(emojis)
                .setIconRes(R.drawable.ic_emoji_cover)
                .build();
    }
}
