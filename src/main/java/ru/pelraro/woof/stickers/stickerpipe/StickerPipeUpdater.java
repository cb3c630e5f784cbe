/*
 * Decides when to refresh the downloaded stickers and connects the network loader to the cache.
 * init fills the cache from storage. updateStickers skips the download while the last successful
 * load is under 12 hours old. Otherwise it gets a lasting random user id and calls loadStickers.
 * Its listener maps onStart, onPackLoaded and onFinished onto the cache's beginUpdate, updatePack
 * and finishUpdate.
 */
package ru.pelraro.woof.stickers.stickerpipe;

import java.util.UUID;
import java.util.concurrent.TimeUnit;


import ru.pelraro.woof.stickers.BaseStickerController;
import ru.pelraro.woof.stickers.stickerpipe.dto.StickerPipePackDto;
import ru.pelraro.woof.util.Logger;

public class StickerPipeUpdater extends BaseStickerController {

    /**
     * 12 hours, which is 43,200,000 ms.
     */
    private static final long CACHE_LIFETIME_MS = TimeUnit.HOURS.toMillis(12L);

    public StickerPipeApi api;

    public StickerCache cache;

    StickerPipePrefs settings;

    private final Object userIdLock = new Object();

    @Override
    public final void init() {
        cache.init();
    }

    public void updateStickers() {
        Logger.logStickerPipe("Start updating pipe stickers");
        // Example: with the last success at time T, a call at T+11h gives false and returns, while
        // a call at T+13h loads again.
        boolean needLoad = settings.lastUpdated().get() + CACHE_LIFETIME_MS < System.currentTimeMillis();
        Logger.logStickerPipe("Need to load pipe stickers from network: {}", needLoad);
        if (!needLoad) {
            return;
        }

        Logger.logStickerPipe("Start loading pipe stickers from network");
        String userId = getOrCreateUserId();

        api.loadStickers(userId, new StickerPipeApi.StickerPipeListener() {

            @Override
            public void onStart() {
                // The cache run starts before any request is sent, so every pack id from this load
                // is recorded.
                cache.beginUpdate();
            }

            @Override
            public void onPackLoaded(StickerPipePackDto packDto) {
                cache.updatePack(packDto);
            }

            @Override
            public void onFinished(boolean success) {
                // The timestamp is saved and unreported packs pruned only on full success, so a
                // partial load is retried on the next call and keeps the cached packs.
                if (success) {
                    // remember when the stickers were last loaded successfully
                    new StickerPipePrefs.Editor(settings.getSharedPreferences()).lastUpdated().put(System.currentTimeMillis()).apply();
                    cache.finishUpdate();
                }
            }
        });
    }

    // creates a random user id once and keeps it in the preferences
    private String getOrCreateUserId() {
        // The outer check skips the lock once an id exists. The inner check stops two threads that
        // both saw no id from writing different ids.
        if (!settings.userRandomId().exists()) {
            synchronized (userIdLock) {
                if (!settings.userRandomId().exists()) {
                    UUID uuid = UUID.randomUUID();
                    long mostSigBits = uuid.getMostSignificantBits();
                    long lastSigBits = uuid.getLeastSignificantBits();
                    // Long.toHexString drops leading zeros, so the id has at most 32 hex digits
                    // and fewer when a half starts with zero bits.
                    settings.userRandomId().put(Long.toHexString(mostSigBits) + Long.toHexString(lastSigBits));
                }
            }
        }
        return settings.userRandomId().get();
    }
}
