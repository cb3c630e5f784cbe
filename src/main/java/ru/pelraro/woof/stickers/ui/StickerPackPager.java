/*
 * Cursor over an ordered list of packs that backs the page container. index marks the current
 * pack, and previous, next, retreat and advance look at or move to the pack one step away. Every
 * access is bounds-checked and throws IndexOutOfBoundsException outside the list, so callers check
 * hasPrevious, hasNext or hasCurrent first.
 */
package ru.pelraro.woof.stickers.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.woof.pager.PageDataSource;
import ru.pelraro.woof.stickers.StickerPack;

public class StickerPackPager extends PageDataSource<StickerPack> {

    private final List<StickerPack> packs = new ArrayList<>();

    private int index;

    @Override
    public StickerPack previousItem() {
        checkIndex(index - 1);
        return packs.get(index - 1);
    }

    @Override
    public StickerPack nextItem() {
        checkIndex(index + 1);
        return packs.get(index + 1);
    }

    @Override
    public StickerPack currentItem() {
        return getCurrentPack();
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public boolean hasNext() {
        return index < (packs.size() - 1);
    }

    @Override
    public boolean hasCurrent() {
        return !packs.isEmpty();
    }

    @Override
    public void retreat() {
        checkIndex(--index);
    }

    @Override
    public void advance() {
        checkIndex(++index);
    }

    public void setPacks(List<StickerPack> packs) {
        this.packs.clear();
        this.packs.addAll(packs);
        // Keeps index inside the new list. With index 5 and three new packs it becomes 2. An empty
        // list sets it to 0, where hasCurrent is false and getCurrentPack throws.
        if (index >= this.packs.size()) index = Math.max(0, this.packs.size() - 1);

        notifyDataSetChanged();
    }

    public StickerPack getCurrentPack() {
        checkIndex(index);
        return packs.get(index);
    }

    private void checkIndex(int indexToCheck) {
        if (indexToCheck < 0 || indexToCheck >= packs.size()) {
            // With three packs and index -1, the message reads Index '{-1}' is out of bounds [0,
            // 2].
            throw new IndexOutOfBoundsException(String.format(Locale.US,"Index '{%d}' is out of bounds [0, %d]", indexToCheck, packs.size() - 1));
        }
    }

    public void selectPack(StickerPack pack) {
        // Packs are matched by equals; a pack that is not in the list is ignored and no
        // notification is sent.
        int index = packs.indexOf(pack);
        if (index < 0) return;

        this.index = index;
        notifyDataSetChanged();
    }
}
