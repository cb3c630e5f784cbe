/*
 * Keeps the basic sticker packs in memory and rebuilds them from a JSON content response. init
 * asks the StickerContentStore for the stored content and parses it if loading succeeded, while
 * fresh network content arrives through ContentUpdateCallback, which also calls parseContent.
 * parseContent replaces both the ordered pack list and the lookup by id inside one lock on
 * stickerPacks, and keeps only enabled sets. Each sticker becomes a StickerWrapper whose image URL
 * is built from the response's base URL parts, the set id and the sticker id.
 */
package ru.pelraro.woof.stickers.basic;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.stickers.BaseStickerController;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerPack;
import ru.pelraro.woof.stickers.basic.dto.BasicSticker;
import ru.pelraro.woof.stickers.basic.dto.BasicStickerPack;
import ru.pelraro.woof.stickers.basic.dto.ContentResponse;
import ru.pelraro.woof.util.Logger;

public class BasicStickerController extends BaseStickerController {

    /**
     * 12 hours, that is 43,200,000 ms; StickerManager.init reloads the content when lastUpdated
     * plus this value is earlier than the current time.
     */
    public static final long CACHE_DURATION_MILLIS = TimeUnit.HOURS.toMillis(12);

    private final Gson gson = new GsonBuilder().create();

    /**
     * Both collections are guarded by the lock on this list and are replaced together in
     * parseContent.
     */
    private final List<StickerPack> stickerPacks = new ArrayList<>();

    /**
     * Keyed by set id; SparseArray.get returns null for an id that was never put.
     */
    private final SparseArray<StickerPack> stickerPacksById = new SparseArray<>();

    public BasicStickerPrefs prefs;

    public Context context;

    public BasicStickerContentLoader contentLoader;

    StickerContentStore contentStore;

    public final List<StickerPack> getStickerPacks() {
        synchronized (stickerPacks) {
            return stickerPacks;
        }
    }

    @Override
    public final void init() {
        contentStore.loadContent(new ContentLoadCallback() {
            @Override
            public void onContentLoaded(boolean success, String content) {
                if (success) {
                    parseContent(content);
                }
            }
        });
    }

    /**
     * Returns null when no enabled pack with this id came from the last accepted content.
     */
    public final StickerPack getStickerPackById(final int id) {
        synchronized (stickerPacks) {
            return stickerPacksById.get(id);
        }
    }

    boolean parseContent(String content) {
        try {
            final ContentResponse response = gson.fromJson(content, ContentResponse.class);
            // Only status 200 clears and rebuilds the packs; any other status keeps the previous
            // packs and returns false.
            if (response.status == 200) {
                synchronized (stickerPacks) {
                    // Both are cleared first, so a set that was removed or disabled in the new
                    // content disappears; with duplicate set ids the list keeps both packs but the
                    // map keeps only the last.
                    stickerPacks.clear();
                    stickerPacksById.clear();
                    final List<BasicStickerPack> stickerSets = ContentResponse.Stickers.getSets(response.stickers);
                    for (BasicStickerPack set : stickerSets) {
                        if (set.enabled) {
                            final StickerPack.StickerPackBuilder packBuilder = new StickerPack.StickerPackBuilder(buildStickers(set, response));
                            packBuilder.iconUrl = set.iconUrl;
                            // iconRes stays at its default of 0 here, so the URL icon cannot
                            // conflict and validate does not throw.
                            packBuilder.validate();
                            // The id is set for lookup only and is not part of StickerPack
                            // equality.
                            packBuilder.id = set.id;
                            StickerPack stickerPack = packBuilder.build();
                            stickerPacks.add(stickerPack);
                            stickerPacksById.put(set.id, stickerPack);
                        }
                    }
                }
                return true;
            }
            final String message = "Sticker content status: " + response.status;
            Logger.logInfo(AppFeature.MISC, message);
        } catch (JsonParseException e) {
            Logger.logError(AppFeature.MISC, "Fail to parse sticker content", e);
        }

        return false;
    }

    private static List<Sticker> buildStickers(BasicStickerPack set, ContentResponse response) {
        // Stickers keep the order in which the set lists them.
        final List<Sticker> stickers = new ArrayList<>(set.content.size());
        for (BasicSticker sticker : set.content) {
            stickers.add(new StickerWrapper(sticker, set, response));
        }
        return stickers;
    }

    public static class StickerWrapper implements Sticker {

        public final int id;

        public final int width;

        public final int height;

        private final String imageUrl;

        private StickerWrapper(BasicSticker sticker, BasicStickerPack set, ContentResponse response) {
            this.id = sticker.id;
            this.width = BasicSticker.Size.getWidth(sticker.size);
            this.height = BasicSticker.Size.getHeight(sticker.size);
            // Example: baseUrl "b", postfix "p", set 3 and sticker 7 give b/p/3/7/large.png.
            this.imageUrl = response.baseUrl + '/' + response.baseUrlPostfix + '/' + set.id + '/' + sticker.id + "/large.png";
        }

        @Override
        public final int getId() {
            return id;
        }

        @Override
        public final String getImageUrl() {
            return imageUrl;
        }

        @Override
        public final int getType() {
            return StickerType.TYPE_IMAGE;
        }
    }
}
