/*
 * Runs the editor for a single photo or video draft before it is sent. init builds a MediaPreview
 * from the draft's file path and picks video or image filter sources from it. It also wires the
 * editor controls, the badge and filter pickers, and a keyboard-height watcher. Picker selections
 * and swipes between editor pages go into EditorView; binding a filter page runs a FilterTask
 * whose callback replaces the preview file or bitmap. The send control checks location permission,
 * then builds an upload request for either the draft's contact or a target-selection screen. Back
 * presses leave pickers and tool modes before offering to discard edits, and lifecycle methods
 * start or pause video, manage the permission subscription and release resources.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.List;

import life.o.ContainerHost;
import life.o.R;

import com.cyrevia.util.StringUtils;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.editor.BadgesView;
import ru.pelraro.woof.editor.FilterTask;
import ru.pelraro.woof.editor.FilterView;
import ru.pelraro.woof.editor.ImageSaver;
import ru.pelraro.woof.editor.MediaDraft;
import ru.pelraro.woof.editor.MediaPreview;
import ru.pelraro.woof.editor.MediaUploadManager;
import ru.pelraro.woof.editor.PreviewAnimator;
import ru.pelraro.woof.editor.badges.Badge;
import ru.pelraro.woof.editor.badges.BadgesIndicatorView;
import ru.pelraro.woof.editor.containers.EditorView;
import ru.pelraro.woof.editor.control.BottomControls;
import ru.pelraro.woof.editor.control.ColorPickerControls;
import ru.pelraro.woof.editor.control.EditorControls;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterCallback;
import ru.pelraro.woof.editor.filters.FilterList;
import ru.pelraro.woof.editor.filters.FilterLoader;
import ru.pelraro.woof.editor.filters.ItemPickerBase;
import ru.pelraro.woof.editor.filters.artisto.ArtistoFilterList;
import ru.pelraro.woof.editor.filters.artisto.ArtistoFilterLoader;
import ru.pelraro.woof.editor.filters.vinci.VinciFilterProcessor;
import ru.pelraro.woof.editor.filters.vinci.VinciFilterRepository;
import ru.pelraro.woof.editor.swipe.SwipeItem;
import ru.pelraro.woof.editor.swipe.SwipeView;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.screen.send.SendPresenter;
import ru.pelraro.woof.stickers.ui.StickerChooser;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.PermissionUtils;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog_;
import ru.pelraro.woof.widget.exo.VideoView;

@SuppressLint("ViewConstructor")
public class PreviewScreen extends Screen {
    ViewGroup editorRoot;
    ViewGroup editorContainer;
    ImageView previewImage;
    VideoView videoView;
    View editorToolbar;

    EditorView editorView;
    EditorControls editorControls;
    ColorPickerControls colorPicker;
    BadgesIndicatorView badgesIndicator;
    BottomControls bottomControls;

    RecyclerView badgeRecyclerView;
    RecyclerView filterRecyclerView;
    FilterView filterView;    // работает с filterRecyclerView
    BadgesView badgesView;    // работает с badgeRecyclerView

    StickerChooser stickerChooser;

    ImageSaver overlayHost;
    VinciFilterProcessor vinciFilterLoader;
    ArtistoFilterLoader artistoFilterLoader;
    VinciFilterRepository vinciFilterList;
    ArtistoFilterList artistoFilterList;
    /**
     * Creates the upload requests built in sendPreview, with or without a contact.
     */
    MediaUploadManager sender;
    BaseUploadManager controller;
    /**
     * Requests location permission in checkPermissionAndSend; its grant or deny events are
     * subscribed to in onStart.
     */
    PermissionManager permissionController;

    protected final ActivityHost navigator;
    protected final Callback listener;

    /**
     * Root subscription group, unregistered in onDetach; the two groups below are created as its
     * children.
     */
    private final CompositeSubscription eventGroup = new CompositeSubscription();
    /**
     * Holds the editor-controls and bottom-controls subscriptions made in init.
     */
    private final CompositeSubscription editorSubscriptions = eventGroup.createChild();
    /**
     * Holds the callback ref for the filter page currently loading; it is unregistered each time a
     * new filter page is bound.
     */
    private final CompositeSubscription swipeSubscriptions = eventGroup.createChild();
    /**
     * The draft being edited: filePath must be non-empty for init to build the editor, and bitmap
     * is replaced by each decoded filter result so sending uses the filtered image.
     */
    private final MediaDraft previewArgs;

    private PreviewAnimator previewAnimator;
    private MediaPreview previewSession;
    /**
     * Created on the first non-empty filter page and reused for later ones; cancelled in onDetach.
     */
    private FilterTask filterTask;
    /**
     * Kept so onDetach can remove the same listener instance from the decor view's observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Set by closeScreen; once true, handleBack returns false, so further back presses fall
     * through to the default handling.
     */
    private boolean exitRequested;

    /**
     * Valid only between onStart and onStop, which unregisters it.
     */
    private Subscription controllerSubscription;
    /**
     * Last page bound in filter mode; the filter callbacks hide its progress indicator, so it must
     * be assigned before a filter load starts.
     */
    private SwipeView swipeView;

    /**
     * Callback for upper-level component
     */
    public interface Callback {
        void onSendFinished();
    }

    /**
     * Receives filter results for the bound filter page: a file result swaps the session's path,
     * and every outcome hides the page's progress indicator.
     */
    private final FilterCallback filterCallback = new FilterCallback() {
        @Override
        public final void onLoaded(String filePath, Filter filter) {
            swipeView.hideProgress();
            previewSession.setPath(filePath);
            filterView.setFilter(filter);
        }

        @Override
        public final void onLoaded(byte[] data, Filter filter, String filePath) {
            swipeView.hideProgress();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            previewImage.setImageBitmap(bitmap);
            previewSession.currentPath = filePath;
            previewSession.updateLayout(editorView, false);
            previewArgs.bitmap = bitmap;
            filterView.setFilter(filter);
        }

        @Override
        public final void onFailed() {
            swipeView.hideProgress();
        }
    };

    /**
     * Every item, including the first and last, gets the same padding dimension on its left and
     * right edges.
     */
    private void setupItemDecoration(RecyclerView recyclerView) {
        final int padding = getResources().getDimensionPixelSize(R.dimen.filter_picker_image_small_padding);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = padding;
                    outRect.right = padding;
                } else if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.left = padding;
                    outRect.right = padding;
                } else {
                    outRect.left = padding;
                    outRect.right = padding;
                }
            }
        });
    }

    /**
     * The context must be an ActivityHost, otherwise the cast throws ClassCastException.
     */
    public PreviewScreen(Context context, MediaDraft args, Callback callback) {
        super(context);
        previewArgs = args;
        listener = callback;
        navigator = (ActivityHost) context;
    }

    /**
     * Builds the editor from the draft; with an empty file path the screen closes immediately and
     * none of the listeners, the animator or previewSession are created.
     */
    final void init() {
        if (StringUtils.isEmpty(previewArgs.filePath)) {
            closeScreen();
        } else {
            previewSession = new MediaPreview(editorContainer, previewImage, videoView, previewArgs.filePath, previewArgs.bitmap);
            // Video drafts start in audioOn mode and show the VideoView in place of the image
            // view; photos use defaultMode.
            if (previewSession.isVideo()) {
                editorControls.setMode(EditorControls.EditorMode.audioOn);
                previewImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
            } else {
                editorControls.setMode(EditorControls.EditorMode.defaultMode);
            }

            // Text mode hides the bottom controls and the keyboard; the draw, sticker and
            // arrow-back controls bring the bottom controls back.
            Subscription controlsSubscription = editorControls.subscribe(new EditorControls.EditorControlsListener() {
                @Override
                public final void onAction(EditorControls controls, int control) {
                    if (control == EditorControls.EditorControlType.text) {
                        hideKeyboard();
                        ViewUtils.setVisible(bottomControls, false);
                    } else if (control == EditorControls.EditorControlType.draw) {
                        ViewUtils.setVisible(bottomControls, true);
                    } else if (control == EditorControls.EditorControlType.sticker) {
                        ViewUtils.setVisible(bottomControls, true);
                        hideKeyboard();
                    } else if (control == EditorControls.EditorControlType.arrowBack) {
                        hideKeyboard();
                        ViewUtils.setVisible(bottomControls, true);
                    } else if (control == EditorControls.EditorControlType.back) {
                        // The on-screen back control closes the screen only when handleBack did
                        // not consume the press, for example with no picker open and at most three
                        // changes on a photo.
                        if (!handleBack()) {
                            closeScreen();
                        }
                    }
                }
            });

            // Choosing a badge category sets it on the editor and sizes the indicator to that
            // category's indicator count.
            badgesView.init(new ItemPickerBase.ItemSelectionListener<Badge.Category>() {
                @Override
                public final void onSelected(Badge.Category item, int pos, boolean showToast) {
                    Badge.Category info = item;
                    editorView.setBadge(info);
                    badgesIndicator.setIndicatorsCount(badgesView.getIndicatorsCount(info));
                }
            }, badgeRecyclerView);

            // The filter list comes from getFilterList, so a video draft offers the artisto
            // filters and a photo the vinci ones.
            filterView.init(getFilterList(), new ItemPickerBase.ItemSelectionListener<Filter>() {
                @Override
                final public void onSelected(Filter item, int pos, boolean showToast) {
                    Filter filter = item;
                    editorView.setFilter(filter);
                }
            }, filterRecyclerView);

            Subscription bottomSubscription = bottomControls.actionListeners.subscribe(new BottomControls.BottomControlsListener() {
                @Override
                public final void onAction(int controlType) {
                    // The geo-badges control shows the badge list and its indicator, hides the
                    // filter list and switches EditorView to its badge pager before opening the
                    // picker panel.
                    if (controlType == BottomControls.BottomControlType.geoBadges) {
                        ViewUtils.setVisible(badgesIndicator, true);
                        ViewUtils.setVisible(badgeRecyclerView, true);
                        ViewUtils.setVisible(filterRecyclerView, false);
                        editorView.setConfig(editorView.badgePager);

                        editorView.resetMode();
                        showPickerPanel();
                    } else if (controlType == BottomControls.BottomControlType.filters) {
                        // The filters control mirrors the badge case: filter list visible, badge
                        // list and indicator hidden, filter pager active.
                        ViewUtils.setVisible(badgesIndicator, false);
                        ViewUtils.setVisible(filterRecyclerView, true);
                        ViewUtils.setVisible(badgeRecyclerView, false);
                        editorView.setConfig(editorView.filterPager);

                        editorView.resetMode();
                        showPickerPanel();
                    } else if (controlType == BottomControls.BottomControlType.send) {
                        // Sending first goes through the location permission check.
                        checkPermissionAndSend();
                    }
                }
            });
            editorSubscriptions.add(controlsSubscription);
            editorSubscriptions.add(bottomSubscription);

            // Fires when EditorView binds a page; a null item is ignored, and only filter and
            // badge modes are handled.
            eventGroup.add(editorView.listeners.subscribe(new EditorView.EditorViewListener() {
                @Override
                final public void onPageBound(PageView<SwipeItem> pageView, SwipeItem swipeItem) {
                    if (swipeItem != null) {
                        swipeView = (SwipeView) pageView;
                        if (swipeItem.mode == SwipeItem.SwipeType.FILTER_MODE) {
                            Filter filter = swipeItem.filter;
                            // The previous page's callback ref is dropped before a new filter load
                            // is registered.
                            swipeSubscriptions.unregister();
                            // An empty filter restores the session's original path and runs no
                            // filter task.
                            if (filter.isEmpty()) {
                                previewSession.resetPath();
                            } else {
                                // The task is handed the proxied callback target, not
                                // filterCallback itself, and the ref is stored in
                                // swipeSubscriptions.
                                CallbackHolder.CallbackRef callbackRef = CallbackHolder.wrapProxy(filterCallback);
                                if (filterTask == null) {
                                    filterTask = getFilterLoader().getEditor(previewArgs.filePath);
                                }
                                filterTask.onResult(filter, (FilterCallback) callbackRef.target);
                                swipeSubscriptions.add(callbackRef);
                            }
                        } else if (swipeItem.mode == SwipeItem.SwipeType.BADGE_MODE) {
                            // Swiping to a badge page syncs the badge list selection and indicator
                            // with that page's badge.
                            badgesView.setSelectedBadge(swipeItem.badge.getCategory());
                            badgesIndicator.setIndicatorsCount(badgesView.getIndicatorsCount(swipeItem.badge.getCategory()));
                            badgesIndicator.setItemSelected(badgesView.getBadgeIndex(swipeItem.badge));
                        }
                    }
                }
            }));

            // The editor's swipe pages use the same filter list as the picker, so both show the
            // same set.
            editorView.filterAdapter.setFilterList(getFilterList());

            previewAnimator = new PreviewAnimator(this);

            // Hands the control views to EditorView in one holder, with editorRoot as their
            // parent.
            EditorView.EditorControlsHolder editorHolder = EditorView.builder();
            editorHolder.editorControls = editorControls;
            editorHolder.colorPicker = colorPicker;
            editorHolder.bottomControls = bottomControls;
            editorHolder.stickerChooser = stickerChooser;
            editorHolder.controlsParent = editorRoot;
            editorView.setControlsView(editorHolder);

            // Both pickers get the same horizontal item padding.
            setupItemDecoration(filterRecyclerView);
            setupItemDecoration(badgeRecyclerView);

            // Watches the visible window height to estimate the soft keyboard height and pass it
            // to EditorView.
            final View decorView = getActivity().getWindow().getDecorView();
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private final Rect visibleFrame = new Rect();
                private int lastHeight;

                @Override
                public final void onGlobalLayout() {
                    decorView.getWindowVisibleDisplayFrame(visibleFrame);
                    int height = visibleFrame.height();

                    // The first layout only records the height; a change needs a previous value to
                    // compare with.
                    if (lastHeight != 0) {
                        if (lastHeight > height + 150) {
                            // if more than 150 pixels, its probably a keyboard...
                            int keyboardHeight = decorView.getHeight() - visibleFrame.bottom;
                            // For example, lastHeight 1800 and a new height of 1000 exceeds 1150,
                            // so the keyboard height is the decor view height minus the visible
                            // bottom, e.g. 1920 − 1000 = 920.
                            editorView.setKeyboardHeight(keyboardHeight);
                        } else if (lastHeight + 150 < height) {
                            // grew by more than 150 pixels, the keyboard is probably hidden
                            editorView.setKeyboardHeight(0);
                        }
                    }
                    // Changes of 150 pixels or less are ignored but still become the new baseline.
                    lastHeight = height;
                }
            };
            // Removed again in onDetach using the stored layoutListener.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    // Shows the picker panel: editor background, scaled-down preview and enabled tools
    private void showPickerPanel() {
        editorRoot.setBackgroundColor(ContextCompat.getColor(editorRoot.getContext(), R.color.editor_background));
        previewAnimator.applySubtitleMode();
        // Paging stays enabled only while a picker is open; resetEditor turns it off again.
        editorView.setPagingEnabled(true);
    }

    private void closeScreen() {
        // Marks the exit before removing the container so that back handling stops consuming
        // presses.
        exitRequested = true;
        navigator.removeLifecycleContainer(this);
    }

    private FilterList getFilterList() {
        // Video drafts use the artisto list and loader, photos the vinci ones; both methods need
        // previewSession, so they work only after init has created it.
        return previewSession.isVideo() ? artistoFilterList : vinciFilterList;
    }

    private FilterLoader getFilterLoader() {
        return previewSession.isVideo() ? artistoFilterLoader : vinciFilterLoader;
    }

    public final void hideKeyboard() {
        ViewUtils.hideSoftKeyboard(getActivity().getCurrentFocus());
    }

    protected void checkPermissionAndSend() {
        // With fine location already granted the preview is sent at once; otherwise the request is
        // made and sending continues through the listener registered in onStart.
        if (PermissionUtils.hasPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            sendPreview();
        } else {
            permissionController.requestLocationPermission(getActivity());
        }
    }

    private void sendPreview() {
        UiContact contact = previewArgs.contact;
        // A draft without a contact goes to the target-selection flow; one with a contact is sent
        // straight to it.
        boolean isMyDisk = contact == null;
        MediaUploadManager.MediaRequest request = isMyDisk ? sender.newRequest() : sender.newRequest(contact);
        // The request is public exactly when the draft is not private.
        request.isPublic = !previewArgs.isPrivate;

        if (previewSession.isVideo()) {
            // Videos are sent with the measured size and currentPath, which a file filter result
            // may have replaced.
            int width = previewSession.measureStrategy.getWidth();
            int height = previewSession.measureStrategy.getHeight();
            String path = previewSession.currentPath;
            request.withVideo(width, height, path);
        } else {
            // Photos are sent as a bitmap, filtered if a byte filter result arrived.
            request.withBitmap(getBitmap());
        }
        request.isTelechat = previewArgs.isTelechat;

        if (isMyDisk) {
            // The request is rendered and queued first; the returned id lets the target screen
            // refer to the pending media.
            int requestId = request.renderAndEnqueue(editorView);
            ContainerHost activity = (ContainerHost) getActivity();
            SendTargetScreen screen = SendTargetScreen_.build(getContext());
            screen.bindTarget(new ChatSender.PendingMedia(requestId, previewSession.isVideo()), SendPresenter.SendTargetType.TYPE_TARGET);
            // The stat callback and closing are deferred until targets are chosen, so leaving the
            // target screen without choosing keeps this editor open.
            screen.setListener(new SendTargetScreen.SendListener() {
                @Override
                final public void onTargetsSelected(List<? extends UiContact> whom) {
                    runSendCallback();
                    closeScreen();
                }
            });
            activity.addScreen(screen, false);
        } else {
            // Direct sends run the stat callback, send, notify the upper component and close, in
            // that order.
            runSendCallback();
            request.send(editorView);
            listener.onSendFinished();
            closeScreen();
        }
    }

    private void runSendCallback() {
        // The stat object is optional on the draft.
        if (previewArgs.stat != null) {
            previewArgs.stat.send();
        }
    }

    /**
     * Hides both pickers and the indicator, restores the default animator layout and disables
     * paging, undoing showPickerPanel.
     */
    final void resetEditor() {
        ViewUtils.setVisible(badgesIndicator, false);
        previewAnimator.applyDefaultMode();
        editorView.setPagingEnabled(false);
        ViewUtils.setVisible(filterRecyclerView, false);
        ViewUtils.setVisible(badgeRecyclerView, false);
    }

    @Override
    public final boolean onBackPressed() {
        // The default back handling runs only when handleBack does not consume the press.
        return handleBack() || super.onBackPressed();
    }

    /**
     * Returns true when the back press was consumed; false lets the caller close the screen or
     * defer to the default handling.
     */
    private boolean handleBack() {
        boolean ret = false;
        if (!exitRequested) {
            int mode = editorControls.getMode();
            // In the base modes back first closes an open picker, then guards against losing
            // edits; any other tool mode is just reset.
            if (mode == EditorControls.EditorMode.defaultMode || mode == EditorControls.EditorMode.audioOn || mode == EditorControls.EditorMode.audioOff) {
                if (filterRecyclerView.getVisibility() == View.VISIBLE || badgeRecyclerView.getVisibility() == View.VISIBLE) {
                    resetEditor();
                    ret = true;
                } else {
                    // The discard dialog appears for every video and for photos with more than
                    // three changes, e.g. four; with three or fewer the press is not consumed.
                    if (editorView.getChangesCount() > 3 || previewSession.isVideo()) {
                        SimpleChoiceDialog.Builder builder = new SimpleChoiceDialog.Builder(getContext());
                        builder.text = getResources().getString(R.string.discard_editing);
                        builder.clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Only the positive button discards and closes; any other choice
                                // just dismisses the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    closeScreen();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        };
                        navigator.createDialog(SimpleChoiceDialog_.newSimpleChoiceDialog(builder));
                        ret = true;
                    }
                }
            } else {
                editorView.resetMode();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Both outcomes call sendPreview, so sending proceeds after the permission request whether
        // or not location access was granted.
        controllerSubscription = permissionController.locationEvents(new PermissionManager.PermissionListener() {
            @Override
            public final void onGranted() {
                sendPreview();
            }

            @Override
            public final void onDenied() {
                sendPreview();
            }
        });
    }

    /**
     * Prefers the draft's bitmap, which filter results overwrite, and falls back to the session's
     * bitmap.
     */
    protected Bitmap getBitmap() {
        Bitmap bitmap = previewArgs.bitmap;
        if (bitmap == null) {
            bitmap = previewSession.getBitmap();
        }
        return bitmap;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with onStart; this assumes onStart has already assigned the subscription.
        controllerSubscription.unregister();
    }

    @Override
    public void onDetach() {
        // Cancels any running filter load before the views it reports to are recycled.
        if (filterTask != null) {
            filterTask.cancel();
        }
        filterView.recycle();
        badgesView.recycle();
        editorView.recycle();
        // Closes the session's file stream; errors during close are not propagated.
        ViewUtils.closeQuietly(previewSession.fileStream);
        eventGroup.unregister();
        filterView.recycle();
        badgesView.recycle();

        View decorView = getActivity().getWindow().getDecorView();
        final ViewTreeObserver observer = decorView.getViewTreeObserver();
        // The observer is taken from the decor view again, and the listener stored in init is
        // removed.
        observer.removeOnGlobalLayoutListener(layoutListener);
        super.onDetach();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Video playback starts on each resume and pauses on each pause; photos need neither.
        if (previewSession.isVideo()) {
            videoView.start();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (previewSession.isVideo()) {
            videoView.pause();
        }
    }

    @Override
    protected final boolean isStatusBarEnabled() {
        return false;
    }
}
