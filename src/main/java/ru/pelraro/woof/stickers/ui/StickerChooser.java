/*
 * Sticker picker view made of a horizontal strip of pack tabs above a swipeable pager of pack
 * pages. The subclass fills pageFactory, repository and pager, binds packTabs and packPager, and
 * then calls initViews. initViews feeds the repository's pack list into both the pager data source
 * and the tab adapter. Tapping a tab selects that pack in the shared StickerPackPager, and sticker
 * taps from every page pass through one wrapper to the listener set here.
 */
package ru.pelraro.woof.stickers.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.pager.SwipePageContainerView;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerManager;
import ru.pelraro.woof.stickers.StickerPack;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ConnectionUtils;

public class StickerChooser extends FrameLayout {

    /**
     * Bound from the inflated layout just before initViews runs; null until then.
     */
    RecyclerView packTabs;
    SwipePageContainerView packPager;

    StickerPageFactory pageFactory;
    StickerManager repository;
    StickerPackPager pager;

    final PackTabAdapter tabAdapter = new PackTabAdapter();

    private OnStickerClickListener clickListener = CallbackHolder.getDefault(OnStickerClickListener.class);

    public StickerChooser(Context context) {
        super(context);
    }

    public StickerChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerChooser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.clickListener = listener;
    }

    // Wires the pager and the tab strip once the views are bound
    void initViews() {

        // The wrapper reads clickListener at click time, so a listener set through
        // setOnStickerClickListener after initViews still receives taps from pages already
        // created.
        pageFactory.clickListener = new OnStickerClickListener() {
            @Override
            public void onStickerClick(Sticker sticker, int clickedPositionX, int clickedPositionY) {
                clickListener.onStickerClick(sticker, clickedPositionX, clickedPositionY);
            }
        };

        // The page container and the tab click handler both use this one pager object, so they
        // share one current index.
        packPager.setConfig(new PagerConfig<>(pager, pageFactory));

        // getStickerPacks is read twice, and the pager and the tab adapter each copy the list into
        // their own storage. Later changes to the returned list reach neither of them until the
        // packs are set again.
        pager.setPacks(repository.getStickerPacks());

        packTabs.setAdapter(tabAdapter);
        packTabs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabAdapter.setData(repository.getStickerPacks());
    }

    /**
     * Tab adapter that holds its own copy of the packs; each tab shows the pack's icon and selects
     * that pack when tapped.
     */
    private final class PackTabAdapter extends RecyclerView.Adapter {

        final List<StickerPack> packs = new ArrayList<>();

        public void setData(List<StickerPack> packs) {
            this.packs.clear();
            this.packs.addAll(packs);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.sticker_pack_tab_view, parent, false);

            return new PackTabHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PackTabHolder tabHolder = (PackTabHolder)holder;
            final StickerPack pack = packs.get(position);

            // A pack with an icon URL loads it through Glide, scaled down to fit a square of the
            // tab icon dimension. The load happens only while ConnectionUtils.isContextAlive
            // accepts this view's context. A pack without a URL uses its bundled iconRes drawable.
            if (pack.hasIconUrl()) {
                int iconSize = getResources().getDimensionPixelSize(R.dimen.sticker_chooser_tab_icon_size);
                if (ConnectionUtils.isContextAlive(getContext())) {
                    Glide.with(tabHolder.icon.getContext()).load(pack.iconUrl)
                            .asBitmap()
                            .atMost()
                            .override(iconSize, iconSize)
                            .into(tabHolder.icon);
                }
            } else {
                tabHolder.icon.setImageResource(pack.iconRes);
            }

            // The listener is set again on every bind because holders are recycled; it captures
            // this position's pack, so each tab selects the right one.
            tabHolder.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.selectPack(pack);
                }
            });
        }

        @Override
        public int getItemCount() {
            return packs.size();
        }
    }

    private final class PackTabHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        PackTabHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.image);
        }
    }

}
