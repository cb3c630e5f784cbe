/*
 * Scrollable grid of all emojis from five fixed sets, with one spacer item between consecutive
 * sets. EmojiAdapter maps each flat position to an emoji or to the shared spacer marker by walking
 * the sets in order. It creates a Space for spacers and an EmojiView for emojis, and forwards
 * clicks on emoji cells to the EmojiListener. onMeasure fits as many spanSize-wide columns as the
 * inner width allows. spanSize, emojiSize and layoutManager are assigned from outside this class
 * and are read during measuring and view creation.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Space;

import com.ixlefen.data.EmojiGroup;
import com.ixlefen.data.EmojiSet1;
import com.ixlefen.data.EmojiSet2;
import com.ixlefen.data.EmojiSet3;
import com.ixlefen.data.EmojiSet4;
import com.ixlefen.data.EmojiSet5;

import java.util.Arrays;
import java.util.List;

public class EmojiPicker extends RecyclerView {

    private EmojiListener emojiListener;
    /**
     * Width and height in pixels of one emoji cell; onMeasure divides by it, so it must be
     * positive before the first measure.
     */
    int spanSize;

    /**
     * Pixel size the emoji is drawn at inside a cell, and also the height of a spacer item.
     */
    int emojiSize;
    GridLayoutManager layoutManager;
    EmojiAdapter adapter;

    public EmojiPicker(Context context) {
        super(context);
    }

    public EmojiPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmojiListener(EmojiListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // An inner width of 1080 px with spanSize 120 gives 9 columns; a width narrower than one
        // cell still gives 1.
        int spanCount = Math.max(1, width / spanSize);
        layoutManager.setSpanCount(spanCount);
    }

    final class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<EmojiGroup[]> emojiGroups;

        private final int count;

        /**
         * Marker for spacer positions; getItemViewType compares against it with ==, so only this
         * instance counts as a spacer.
         */
        private final EmojiGroup emptyItem;

        private final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiListener != null) {
                    // This listener is only attached to EmojiView cells, so the cast holds.
                    emojiListener.onEmojiClicked((EmojiView) v);
                }
            }
        };

        EmojiAdapter() {
            emojiGroups = Arrays.asList(EmojiSet1.EMOJIS, EmojiSet2.EMOJIS, EmojiSet3.EMOJIS, EmojiSet4.EMOJIS,
                    EmojiSet5.EMOJIS);
            emptyItem = new EmojiGroup();
            // Computed once; the sets are fixed arrays, so the count does not change afterwards.
            count = countEmojis(emojiGroups);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Type 0 is a spacer and type 1 an emoji cell, matching getItemViewType.
            switch (viewType) {
                case 0:
                    itemView = new Space(parent.getContext());
                    itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            emojiSize));
                    break;
                case 1:
                    EmojiView emojiView = new EmojiView(parent.getContext());
                    emojiView.setEmojiSize(emojiSize);
                    emojiView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            spanSize));
                    emojiView.setOnClickListener(clickListener);
                    itemView = emojiView;
                    break;
                default:
                    throw new IllegalArgumentException("Wrong view type: " + viewType);
            }
            return new RecyclerView.ViewHolder(itemView) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Spacers carry no data; emoji cells get the string of the emoji at this position.
            switch (holder.getItemViewType()) {
                case 0:
                    break;
                case 1:
                    ((EmojiView) holder.itemView).setEmojiString(getEmojiAt(position).emojiString);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return getEmojiAt(position) == emptyItem ? 0 : 1;
        }

        // Groups are separated by a single empty spacer item.
        private EmojiGroup getEmojiAt(int position) {
            // With sets of 3 and 2, positions 0-2 are the first set and 3 is the spacer (3 - 3 ==
            // 0). Position 4 becomes index 0 of the second set. Positions past the last set also
            // yield the spacer.
            for (int i = 0; i < emojiGroups.size(); i++) {
                EmojiGroup[] emojiGroup = emojiGroups.get(i);
                int length = emojiGroup.length;
                if (position < length) {
                    return emojiGroup[position];
                }
                int i1 = position - length;
                if (i1 == 0) {
                    return emptyItem;
                }
                position = i1 - 1;
            }
            return emptyItem;
        }

    }

    static int countEmojis(List<EmojiGroup[]> emojiGroups) {
        // One spacer sits between each pair of sets, so n sets add n - 1; sets of 3 and 2 give 1 +
        // 5 = 6 items.
        int count = emojiGroups.size() - 1;
        for (EmojiGroup[] emojiGroup : emojiGroups) {
            count += emojiGroup.length;
        }
        return count;
    }

    public static interface EmojiListener {
        void onEmojiClicked(EmojiView emojiView);
    }
}
