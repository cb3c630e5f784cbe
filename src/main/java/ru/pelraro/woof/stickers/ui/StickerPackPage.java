/*
 * One pager page that lists the stickers of a single pack in a grid. setBoundData copies the
 * pack's stickers into the adapter. onLayout picks the column count from the width and from the
 * item dimensions the subclass reads from resources. Each sticker view reports its tap through the
 * page's listener, together with the screen position recorded on the press. The subclass must bind
 * stickerList and call setAdapter before layout, because onLayout uses stickerList.
 */
package ru.pelraro.woof.stickers.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerPack;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ConnectionUtils;

class StickerPackPage extends PageView<StickerPack> {

    RecyclerView stickerList;

    final PackPageAdapter adapter = new PackPageAdapter();

    /**
     * Padding on each side of an item in pixels, so it counts twice in the column width.
     */
    int itemPadding;

    int itemSize;

    private OnStickerClickListener clickListener = CallbackHolder.getDefault(OnStickerClickListener.class);

    /**
     * The last column count applied. It starts at 0, which no computed count equals, so the first
     * layout always installs a grid manager.
     */
    private int columnCount;

    public StickerPackPage(Context context) {
        super(context);
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        // A null listener is replaced by the CallbackHolder default instead of being stored.
        this.clickListener = (listener != null) ? listener : CallbackHolder.getDefault(OnStickerClickListener.class);
    }

    @Override
    public void setBoundData(StickerPack pack) {
        super.setBoundData(pack);
        adapter.setData(pack.stickers);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // As many columns as whole padded items fit into the width, but never fewer than one
        int totalItemSize = itemSize + (itemPadding * 2);
        int freeSpace = right - left;

        int columnCount;
        // For example, itemSize 48 with padding 4 gives 56 per column: a 300 px width yields 5
        // columns, and a 40 px width yields 0, which is raised to 1.
        columnCount = Math.max(1, freeSpace / totalItemSize);
        // The layout manager is replaced only when the count changes; otherwise a new manager
        // would be set on every layout pass.
        if (columnCount != this.columnCount) {
            stickerList.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
            this.columnCount = columnCount;
        }
    }

    void setAdapter() {
        stickerList.setAdapter(adapter);
    }

    private final class PackPageAdapter extends RecyclerView.Adapter {

        final List<Sticker> stickers = new ArrayList<>();

        /**
         * Copies the list, so later edits to the pack's own list are not shown until setBoundData
         * runs again.
         */
        public void setData(List<Sticker> stickers) {
            this.stickers.clear();
            this.stickers.addAll(stickers);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_view, parent, false);

            return new PackPageHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final PackPageHolder stickerHolder = (PackPageHolder) holder;
            final Sticker sticker = stickers.get(position);

            final int iconSize = getResources().getDimensionPixelSize(R.dimen.sticker_item_size);

            // Glide loads the sticker scaled to fit a square of sticker_item_size and keeps the
            // downloaded source in its disk cache. Nothing is loaded when
            // ConnectionUtils.isContextAlive rejects the page's context.
            if (ConnectionUtils.isContextAlive(getContext())) {
                Glide.with(stickerHolder.icon.getContext()).load(sticker.getImageUrl())
                        .asBitmap()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                        .atMost()
                        .override(iconSize, iconSize)
                        .into(stickerHolder.icon);
            }

            // The tap position comes from the holder's last press, which the touch listener
            // records before the click fires.
            stickerHolder.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onStickerClick(sticker, stickerHolder.touchX, stickerHolder.touchY);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }

    private final class PackPageHolder extends RecyclerView.ViewHolder {

        final ImageView icon;

        int touchX;
        int touchY;

        PackPageHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.image);

            icon.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only the press is recorded, as raw screen coordinates. Returning false
                    // leaves the event to the view, so its click listener still runs.
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        touchX = (int)motionEvent.getRawX();
                        touchY = (int)motionEvent.getRawY();
                    }

                    return false;
                }
            });
        }
    }
}
