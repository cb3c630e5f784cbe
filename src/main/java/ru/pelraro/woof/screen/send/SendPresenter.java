/*
 * Holds the adapters, data sources and helpers of the send screen, all filled in from outside, and
 * adds the share section to an AdapterBuilder. addShareSection adds a caption tied to
 * stripeAdapter, then one item type whose view is an AppStripeView listing share targets for the
 * given item. ShareTargetsListener gathers the stripe's item clicks and the snap and recent
 * selection events in one callback type.
 */
package ru.pelraro.woof.screen.send;

import android.view.View;
import android.view.ViewGroup;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.AdapterUtils;
import ru.pelraro.woof.adapter.AsyncList;
import ru.pelraro.woof.adapter.EmptyViewHolder;
import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.adapter.NonEmptySourceCondition;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.chat.page.ListDataSource;
import ru.pelraro.woof.controller.recents.BaseRecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.screen.snap.SnapItem;

public class SendPresenter {
    public ItemAdapter recentsAdapter;
    public BaseRecentsController recentsController;
    public ListDataSource<UiRecent> recentsSource;

    public EmptyViewHolder<ChatItem<SnapItem>> storyAdapter;

    public EmptyViewHolder<Object> stripeAdapter;

    public ThreadPool threadPool;
    /**
     * Tracks the chosen snap: SelectionCommitCallback reads selectedItem and
     * SnapTargetSelectionCallback writes checked.
     */
    public SnapAdapter selectionState;
    /**
     * Released by SelectionCommitCallback when the adapter is invalidated.
     */
    public Subscription listenerRegistration;

    public AsyncList<ChatItem<UiRecent>> targetAdapter;

    /**
     * Integer codes for the kinds of send target; TYPE_VALUES lists all three.
     */
    public static final class SendTargetType {
        public static final int TYPE_RECENT = 1;
        public static final int TYPE_STORY = 2;
        public static final int TYPE_TARGET = 3;

        private static final int[] TYPE_VALUES = new int[] {
                TYPE_RECENT,
                TYPE_STORY,
                TYPE_TARGET };

        protected SendTargetType() {
        }
    }

    public interface ShareTargetsListener extends AppStripeView.ItemClickListener {
        void onSnapSelected(SnapItem snapItem);

        void onSnapDeselected();

        void onRecentSelected(UiRecent uiRecent);

        void onRecentDeselected(UiRecent uiRecent);
    }

    public final void addShareSection(final AdapterBuilder chatDataModel, final ChatSender.ShareItem shareItem, final ShareTargetsListener listener) {
        // The caption carries a NonEmptySourceCondition over stripeAdapter, so it depends on the
        // same source that supplies the stripe rows.
        chatDataModel.addCaption(R.string.sharing_caption, new NonEmptySourceCondition(stripeAdapter));

        final AdapterBuilder.ItemBuilder itemBuilder = chatDataModel.builder().addFactory(0, new ViewFactory() {
            @Override
            public final View createView(ViewGroup parent) {
                // A new stripe is built on each createView call and is wired to the listener and
                // filled with the targets for shareItem before it is returned.
                AppStripeView stripeView = AppStripeView_.build(parent.getContext());

                stripeView.setOnItemsClickListener(listener);

                stripeView.showTargetsFor(shareItem);
                return stripeView;
            }
        });

        // Every stripe row gets id zero and a no-op binder, so all setup has to happen in
        // createView; stripeAdapter supplies the rows.
        itemBuilder.identifier = AdapterUtils.zeroIds();
        itemBuilder.source = stripeAdapter;
        itemBuilder.setBinder(AdapterUtils.noopBinder()).attach();
    }
}
