/*
 * Shows device media in a three-column grid where taps check or uncheck items, and sends or edits
 * the checked ones for the current contact. Check state lives in selection, a ListDataSource fed
 * by galleryController. Each tap updates that state, the bottom bar, the bar-height spacer held by
 * dataSource and the edit button, then pushes the checked set back to the controller's observer.
 * sendFiles uploads every checked item through mediaSender, and clearSelection empties the set;
 * the edit button opens a PreviewScreen whose send callback also clears it. prepareAdapter must
 * run after the views and controllers are assigned, since every handler reads them.
 */
package ru.pelraro.woof.chat.controls;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import life.o.R;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.AdapterFactory;
import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.adapter.Condition;
import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.adapter.SingleItemSource;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.chat.page.ListDataSource;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.gallery.GalleryController;
import ru.pelraro.woof.controller.gallery.GalleryItem;
import ru.pelraro.woof.controller.gallery.SelectableGridItemView;
import ru.pelraro.woof.controller.gallery.SelectableGridItemView_;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.controller.transfer.UriFileResolver;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.editor.MediaDraft;
import ru.pelraro.woof.screen.PreviewScreen;
import ru.pelraro.woof.screen.PreviewScreen_;
import ru.pelraro.woof.util.UriPaths;
import ru.pelraro.woof.widget.GridSpacingDecoration;

public class GalleryPanel extends FrameLayout {

    RecyclerView galleryGrid;
    View bottomPanel;
    TextView editButton;
    ImageView sendButton;
    GalleryController galleryController;
    ItemAdapter adapter;
    PermissionManager chatController;
    BaseUploadManager mediaSender;

    UriFileResolver uploadController;

    /**
     * Target of sends and edits; while it is null, sendFiles reports an error and returns without
     * uploading.
     */
    UiContact contact;
    // Holds an item while photos are checked, which shows the bottom bar spacer
    SingleItemSource<Object> dataSource;
    ListDataSource<GalleryItem> selection;
    private final ActivityHost host;
    /**
     * Clears the checked set once the preview screen reports a finished send, so the grid and
     * bottom bar reset the same way as after sendFiles.
     */
    private final PreviewScreen.Callback previewListener = new PreviewScreen.Callback() {

        @Override
        public final void onSendFinished() {
            clearSelection();
        }
    };

    public GalleryPanel(Context context) {
        super(context);
        // The context must implement ActivityHost or this cast throws ClassCastException; host is
        // later used to show the preview screen.
        this.host = (ActivityHost) context;
    }

    public void setContact(UiContact contact) {
        this.contact = contact;
    }

    /**
     * Hiding the bar and emptying dataSource go together: the adapter's spacer shows only while
     * dataSource holds an item, so leaving it set would keep blank bar-height space at the end of
     * the grid.
     */
    final void hideBottomPanel() {
        bottomPanel.setVisibility(GONE);
        dataSource.setItem(null);
    }

    final void sendFiles() {
        if (contact == null) {
            ErrorReporter.report(new IllegalStateException("Try to send with null contact"));
            return;
        }
        // Each checked item is handled on its own: an item whose uri yields no path shows the
        // error toast and is skipped, and the rest are still uploaded.
        for (GalleryItem item : selection.getCheckedItems()) {
            String path = UriPaths.getPathFromUri(getContext(), item.uri);
            if (TextUtils.isEmpty(path)) {
                showSharingError();
                continue;
            }

            MediaUploadInfo info = new MediaUploadInfo();
            info.filePath = path;
            GalleryItem.GalleryItemType type = item.type;
            int quality;
            // The quality value depends only on the item type: Gif and Video each get their own
            // value, and Image and any other type fall to the default.
            switch (type) {
                case Gif:
                    quality = 256;
                    break;
                case Video:
                    quality = 4;
                    break;
                default:
                    quality = 2;
                    break;
            }
            info.quality = quality;
            info.isPublic = false;
            // Only videos are marked encrypted; every upload here is non-public, non-telechat and
            // unmuted, and carries the item's own width and height.
            info.isEncrypted = type == GalleryItem.GalleryItemType.Video;
            info.telechat = false;
            info.isMuted = false;
            info.height = item.height;
            info.width = item.width;
            mediaSender.upload(info, contact);
        }
        // Runs after the loop even if some items failed, so the whole selection is dropped either
        // way.
        clearSelection();
    }

    final void showSharingError() {
        Toast.makeText(getContext(), R.string.file_sharing_error, Toast.LENGTH_SHORT).show();
    }

    final void prepareAdapter() {
        // Three columns scrolling vertically, with item prefetch turned off on the grid's layout
        // manager.
        galleryGrid.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false));
        galleryGrid.setHasFixedSize(true);
        galleryGrid.getLayoutManager().setItemPrefetchEnabled(false);

        ViewFactory viewFactory = new ViewFactory() {
            @Override
            public final View createView(ViewGroup parent) {
                return SelectableGridItemView_.create(parent.getContext());
            }
        };
        ClickBinder<View> clickBinder = new ClickBinder<View>() {
            @Override
            public final void onItemClick(View view) {
                SelectableGridItemView itemView = (SelectableGridItemView) view;
                final ChatItem chatItem = itemView.getCurrentItem();
                if (chatItem != null) {
                    // The new state is the opposite of the item's current one, so each tap toggles
                    // it.
                    boolean isChecked = !chatItem.isChecked();
                    selection.setChecked((GalleryItem) chatItem.getData(), isChecked);
                    if (isChecked) {
                        // Passes the item's index to the view for its checked look; the bottom bar
                        // and its spacer appear with the first checked item.
                        itemView.setChecked(chatItem.getIndex());
                        bottomPanel.setVisibility(View.VISIBLE);
                        dataSource.setItem(new Object());
                    } else {
                        itemView.animateUnchecked();
                        // The bar goes away only when the last checked item is unchecked.
                        if (selection.getCheckedItems().isEmpty()) {
                            hideBottomPanel();
                        }
                    }
                    // Copying into a HashSet drops duplicates before counting. With zero or one
                    // item the button reads as the edit action and opens the preview; with three,
                    // for example, it shows the plural count string for 3 and is not clickable.
                    Set<GalleryItem> photos = new HashSet<>(selection.selectedItems);
                    if (photos.size() <= 1) {
                        editButton.setTextColor(ContextCompat.getColor(GalleryPanel.this.getContext(), R.color.primary_calm));
                        editButton.setText(R.string.edit);
                        editButton.setOnClickListener(clickListener);
                    } else {
                        editButton.setTextColor(ContextCompat.getColor(GalleryPanel.this.getContext(), R.color.text_primary));
                        String countStr = getResources().getQuantityString(
                                R.plurals.gallery_photos_count,
                                photos.size(),
                                photos.size()
                        );
                        editButton.setText(countStr);
                        editButton.setOnClickListener(null);
                    }
                    // Hands the current set to the controller's observer so the grid reflects the
                    // new state.
                    galleryController.asObserver().onItemsChanged(photos);
                }
            }
        };
        selection = new ListDataSource<>(galleryController);
        dataSource = new SingleItemSource<>(null);
        // The spacer condition depends only on dataSource, so it holds exactly while dataSource
        // has a non-null item.
        Condition checkedItemsCondition = AdapterFactory.allOf(dataSource);
        // Video, Gif and Image each get a view type keyed by their ordinal, and all three share
        // the same view factory and click handler.
        AdapterBuilder.ItemBuilder itemsBuilder = new AdapterBuilder()
                .builder()
                .addDecoratedFactory(GalleryItem.GalleryItemType.Video.ordinal(), viewFactory, clickBinder)
                .addDecoratedFactory(GalleryItem.GalleryItemType.Gif.ordinal(), viewFactory, clickBinder)
                .addDecoratedFactory(GalleryItem.GalleryItemType.Image.ordinal(), viewFactory, clickBinder);
        // Ids and view types come from the GalleryItem inside each ChatItem, so the adapter tells
        // items apart by that item's id and picks the factory registered for its type's ordinal.
        itemsBuilder.identifier = new ItemIdProvider() {
            @Override
            public final long getItemId(Object o) {
                return ((GalleryItem) ((ChatItem) o).getData()).id;
            }

            @Override
            public final int getItemViewType(Object o) {
                return ((GalleryItem) ((ChatItem) o).getData()).type.ordinal();
            }
        };
        itemsBuilder.source = selection;
        adapter = itemsBuilder
                .setBinder(new ItemDecorator())
                .attach()
                .addSpacer(R.dimen.gallery_bottom_bar_height, checkedItemsCondition)
                .build();
        galleryGrid.setAdapter(adapter);

        galleryGrid.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.gallery_item_spacing)));
    }

    final void clearSelection() {
        // Clears the backing set directly, then signals invalidation so the grid redraws with
        // nothing checked.
        selection.selectedItems.clear();
        galleryController.asObserver().onInvalidated();
        hideBottomPanel();
    }

    final OnClickListener clickListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The edit action expects exactly one checked item; any other count is reported, and
            // the first item is used.
            List<GalleryItem> photos = selection.getCheckedItems();
            if (photos.size() != 1)
                ErrorReporter.report(new IllegalArgumentException("checked photos:" + photos.size()));
            GalleryItem item = photos.get(0);
            String path = UriPaths.getPathFromUri(getContext(), item.uri);
            // Gifs cannot be opened for editing and only show a toast; other types need a
            // resolvable path, otherwise the sharing error is shown.
            if (item.type == GalleryItem.GalleryItemType.Gif) {
                Toast.makeText(getContext(), R.string.cant_edit_file, Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(path)) {
                MediaDraft draft = new MediaDraft();
                draft.filePath = path;
                draft.isTelechat = false;
                draft.isPrivate = false;
                draft.contact = contact;
                // The draft targets the current contact, and the preview is handed to the host as
                // a lifecycle container; previewListener clears the selection after the preview
                // sends.
                PreviewScreen screen = PreviewScreen_.create(getContext(), draft, previewListener);
                host.addLifecycleContainer(screen);
            } else {
                showSharingError();
            }
        }
    };

}
