/*
 * Keeps stickers both in an in-memory list and in a database table, and reconciles both with packs
 * fetched from the network. init replaces the list with the table's rows. An update is
 * beginUpdate, then updatePack for each received pack, then finishUpdate, which drops stickers
 * whose pack was not seen in that run. Every access to stickers synchronizes on the list itself,
 * and getStickers returns a copy. context and database must be set before any method runs.
 */
package ru.pelraro.woof.stickers.stickerpipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.StickerPipe;
import ru.pelraro.woof.stickers.stickerpipe.dto.StickerPipeDto;
import ru.pelraro.woof.stickers.stickerpipe.dto.StickerPipePackDto;
import ru.pelraro.woof.util.Logger;

public class StickerCache {

    Context context;

    public DaoManager database;

    /**
     * In-memory copy of the table rows; every read or write of it is done while synchronized on
     * this list.
     */
    final List<StickerPipe> stickers = new ArrayList<>();
    /**
     * Set by beginUpdate and cleared by finishUpdate, so only the first begin and the matching
     * finish of a run take effect.
     */
    private final AtomicBoolean updateInProgress = new AtomicBoolean(false);
    /**
     * Ids of packs passed to updatePack since beginUpdate; finishUpdate keeps only stickers whose
     * packId is in this set.
     */
    private final Set<Integer> updatedPackIds = new HashSet<>();

    StickerCache() {}

    /**
     * Returns a copy so callers can iterate it while an update changes the list.
     */
    public final List<StickerPipe> getStickers() {
        synchronized (stickers) {
            return new ArrayList<>(stickers);
        }
    }

    public void init() {
        // Rows are read outside the lock and swapped in under it, so readers see either the old
        // list or the full new one.
        List<StickerPipe> resultList = database.getStickerPipeDao().query("");
        synchronized (stickers) {
            stickers.clear();
            stickers.addAll(resultList);
        }
    }

    void beginUpdate() {
        // The first call flips false to true and clears the ids. A second call before finishUpdate
        // only logs and keeps the ids. If finishUpdate is skipped, as the updater does after a
        // failed load, the flag stays set and the next run keeps the earlier ids.
        if (updateInProgress.compareAndSet(false, true)) {
            Logger.logStickerPipe("begin cache updating");
            updatedPackIds.clear();
        } else {
            Logger.logStickerPipe("cache update already started");
        }
    }

    void updatePack(final StickerPipePackDto pack) {
        if (pack == null) {
            return;
        }
        Logger.logStickerPipe("updating pack: {}", pack);
        // The id is recorded before the diff, so finishUpdate keeps this pack even when it arrives
        // with no stickers.
        updatedPackIds.add(pack.id);

        final PackChanges changes = new PackChanges();
        List<StickerPipe> oldPackStickers = getPackStickers(pack.id);
        Map<Integer, StickerPipeDto> newPackStickers = new HashMap<>();
        // Keyed by contentId; if two entries share a contentId, the later one wins.
        for (StickerPipeDto newSticker : pack.stickers) {
            newPackStickers.put(newSticker.contentId, newSticker);
        }

        // Example: cached stickers have contentIds {1, 2} and the pack now lists {2, 3} with an
        // unchanged URL for 2. Then 1 is deleted, nothing is updated, and 3 is inserted.
        for (StickerPipe oldSticker : oldPackStickers) {
            StickerPipeDto newSticker = newPackStickers.get(oldSticker.contentId);
            if (newSticker == null) {
                changes.deleted.add(oldSticker);
            } else {
                String oldUrl = oldSticker.imageUrl;
                String newUrl = getImageUrl(newSticker);
                // Null-safe inequality: two nulls count as unchanged, while null against a URL
                // counts as changed.
                boolean isChanged = oldUrl != null ? !oldUrl.equals(newUrl) : newUrl != null;
                if (isChanged) {
                    // This changes the object that is also held in stickers, so the in-memory list
                    // is already up to date and only the table needs updating.
                    oldSticker.imageUrl = getImageUrl(newSticker);
                    changes.updated.add(oldSticker);
                }
            }
            // Removing every matched id leaves only stickers the cache has never had, and these
            // become the inserts.
            newPackStickers.remove(oldSticker.contentId);
        }

        for (Map.Entry<Integer, StickerPipeDto> stickerEntry : newPackStickers.entrySet()) {
            StickerPipeDto dto = stickerEntry.getValue();
            StickerPipe sticker = new StickerPipe();
            sticker.contentId = dto.contentId;
            sticker.imageUrl = getImageUrl(dto);
            // New rows get this pack's id so that later getPackStickers calls and finishUpdate
            // pick them up.
            sticker.packId = pack.id;
            changes.inserted.add(sticker);
        }
        Logger.logStickerPipe("pack transaction: {}", changes);

        final com.b.a.a.a.a.Table<StickerPipe> table = database.getStickerPipeDao();
        // Both the in-memory list and the table change inside this one Runnable, in the order
        // insert, update, delete.
        table.runInTransaction(new Runnable() {

            @Override
            public void run() {
                if (!changes.inserted.isEmpty()) {
                    synchronized (stickers) {
                        stickers.addAll(changes.inserted);
                    }
                    table.insert(changes.inserted);
                }
                if (!changes.updated.isEmpty()) {
                    table.update(changes.updated);
                }
                if (!changes.deleted.isEmpty()) {
                    // Removal matches on contentId over the whole list, not just this pack, so any
                    // cached sticker sharing a deleted contentId also leaves memory.
                    Set<Integer> idsToDelete = new HashSet<>();
                    for (StickerPipe sticker : changes.deleted) {
                        idsToDelete.add(sticker.contentId);
                    }
                    synchronized (stickers) {
                        Iterator<StickerPipe> it = stickers.iterator();
                        while (it.hasNext()) {
                            StickerPipe sticker = it.next();
                            if (idsToDelete.contains(sticker.contentId)) {
                                it.remove();
                            }
                        }
                    }
                    table.delete(changes.deleted);
                }
                Logger.logStickerPipe("successfully update pack {} ({})", pack.name, pack.id);
            }
        });
    }

    void finishUpdate() {
        if (updateInProgress.compareAndSet(true, false)) {
            Logger.logStickerPipe("finish cache update");
            int toDeleteCapacity;
            synchronized (stickers) {
                toDeleteCapacity = stickers.size();
            }
            // The initial capacity of half the current size is only a sizing guess; the list grows
            // as needed.
            List<StickerPipe> toDelete = new ArrayList<>(toDeleteCapacity / 2);
            int totalStickersAmount;
            synchronized (stickers) {
                Iterator<StickerPipe> it = stickers.iterator();
                while (it.hasNext()) {
                    StickerPipe sticker = it.next();
                    // If no packs arrived, this removes every sticker.
                    if (!updatedPackIds.contains(sticker.packId)) {
                        toDelete.add(sticker);
                        it.remove();
                    }
                }
                totalStickersAmount = stickers.size();
            }
            // Table rows are deleted after the memory removal and outside the lock, so other
            // threads aren't blocked during database work.
            database.getStickerPipeDao().delete(toDelete);
            Logger.logStickerPipe("Delete {} unused sticker(s)", toDelete.size());
            Logger.logStickerPipe("Total amount of stickers: {}", totalStickersAmount);
        } else {
            Logger.logStickerPipe("cache update already finished");
        }
    }

    /**
     * Picks a density bucket from densityDpi and looks up that link, falling back to "mdpi".
     * Example: 240 gives "hdpi" and 480 gives "xxhdpi". If neither the bucket's link nor "mdpi" is
     * present, it returns null.
     */
    private String getImageUrl(StickerPipeDto dto) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        String dpiName;
        if (dpi < 213) {
            dpiName = "mdpi";
        } else if (dpi < 320) {
            dpiName = "hdpi";
        } else if (dpi < 400) {
            dpiName = "xhdpi";
        } else {
            dpiName = "xxhdpi";
        }
        String uri = dto.imageLinks.get(dpiName);
        if (uri == null) {
            uri = dto.imageLinks.get("mdpi");
        }
        return uri;
    }

    private List<StickerPipe> getPackStickers(int id) {
        // The list is pre-sized to half the cache before taking the lock; only the scan itself
        // runs under it.
        List<StickerPipe> result = new ArrayList<>(stickers.size() / 2);
        synchronized (stickers) {
            for (StickerPipe cache : stickers) {
                if (cache.packId == id) {
                    result.add(cache);
                }
            }
        }
        return result;
    }

    /**
     * Collects the three change lists of one updatePack call; toString gives only their sizes for
     * the log line.
     */
    static private final class PackChanges {

        final List<StickerPipe> inserted = new ArrayList<>();
        final List<StickerPipe> deleted = new ArrayList<>();
        final List<StickerPipe> updated = new ArrayList<>();

        @Override
        public String toString() {
            return "insert: " + inserted.size()
                    + "; delete: " + deleted.size()
                    + "; update: " + updated.size();
        }
    }
}
