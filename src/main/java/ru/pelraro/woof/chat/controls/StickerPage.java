/*
 * A pager page that shows one sticker pack's stickers in a grid and passes taps to the listener.
 * Binding a pack copies its stickers into adapter through a pooled list; recyclerView, adapter and
 * layoutManager are filled in by StickerPage_.
 */
package ru.pelraro.woof.chat.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;

import java.util.List;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerPack;

@SuppressLint("ViewConstructor")
public class StickerPage extends PageView {
    /**
     * Receives the bound pack and the tapped sticker.
     */
    StickerPanel.StickerSelectionListener listener;
    RecyclerView recyclerView;
    StickerBaseAdapter adapter;

    int bottomMargin;
    int stickerSize;
    GridLayoutManager layoutManager;

    public StickerPage(Context context, StickerPanel.StickerSelectionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public final void setBoundData(Object data) {
        StickerPack pack = (StickerPack) data;
        super.setBoundData(pack);
        StickerBaseAdapter adapter = this.adapter;
        List<Sticker> stickers = pack.stickers;
        // The list is borrowed from the adapter's pool and returned in finally, even if setAll
        // throws; adapter must already be set or this call fails.
        LoadResult list = adapter.listPool.obtain();
        try {
            list.addAll(stickers);
            adapter.setAll(list);
        } finally {
            adapter.listPool.recycle(list);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs every touch event before the default handling.
        Log.d("StickerPage", "onTouchEvent: " + event);
        return super.onTouchEvent(event);
    }
}
