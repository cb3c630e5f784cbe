/*
 * Builds a PreviewScreen in code: the private constructor fills the screen's service fields from
 * getInstance(context) lookups while its own notifier is active, and create then calls
 * onFinishInflate by hand. The first onFinishInflate inflates preview_screen into this view and
 * notifies listeners. That runs onViewChanged, which binds the child views, hooks the close handle
 * and finally calls init. Because init runs only from onViewChanged, every view and service field
 * is assigned before it runs.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.editor.BadgeSelector_;
import ru.pelraro.woof.editor.FilterSelector_;
import ru.pelraro.woof.editor.ImageSaverSingleton;
import ru.pelraro.woof.editor.MediaDraft;
import ru.pelraro.woof.editor.MediaUploadManagerSingleton;
import ru.pelraro.woof.editor.badges.BadgesIndicatorView;
import ru.pelraro.woof.editor.containers.EditorView;
import ru.pelraro.woof.editor.control.BottomControls;
import ru.pelraro.woof.editor.control.ColorPickerControls;
import ru.pelraro.woof.editor.control.EditorControls;
import ru.pelraro.woof.editor.filters.artisto.InjectedArtistoEditorFilter;
import ru.pelraro.woof.editor.filters.artisto.InjectedArtistoStyleLoader;
import ru.pelraro.woof.editor.filters.vinci.VinciFilterProcessorSingleton;
import ru.pelraro.woof.editor.filters.vinci.VinciFilterRepositorySingleton;
import ru.pelraro.woof.stickers.ui.StickerChooser;
import ru.pelraro.woof.widget.exo.VideoView;

/**
 * The lint warning is silenced because the only constructor takes a MediaDraft and a Callback, so
 * this view can be built only through create and not from XML.
 */
@SuppressLint("ViewConstructor")
public final class PreviewScreen_
    extends PreviewScreen
    implements HasViews, OnViewChangedListener {

    /**
     * Guards inflation so the layout is added at most once, even if onFinishInflate runs again.
     */
    private boolean viewInflated = false;
    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();

    private PreviewScreen_(Context context, MediaDraft mediaDraft, Callback mCallback) {
        super(context, mediaDraft, mCallback);
        // Swaps in this screen's notifier so that registerOnViewChangedListener attaches to it;
        // the previous notifier is kept and put back at the end of the constructor.
        OnViewChangedNotifier notifier = OnViewChangedNotifier.replaceNotifier(annotationState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        artistoFilterLoader = InjectedArtistoEditorFilter.getInstance(getContext());
        overlayHost = ImageSaverSingleton.getInstance(getContext());
        controller = UploadManager.getInstance(getContext());
        filterView = FilterSelector_.getInstance(getContext());
        permissionController = PermissionManagerInstance.getInstance(getContext());
        vinciFilterLoader = VinciFilterProcessorSingleton.getInstance(getContext());
        artistoFilterList = InjectedArtistoStyleLoader.getInstance(getContext());
        sender = MediaUploadManagerSingleton.getInstance(getContext());
        vinciFilterList = VinciFilterRepositorySingleton.getInstance(getContext());
        badgesView = BadgeSelector_.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(notifier);
    }

    public static PreviewScreen create(Context context, MediaDraft mediaDraft, Callback mCallback) {
        PreviewScreen_ instance = new PreviewScreen_(context, mediaDraft, mCallback);
        // This view is not inflated from XML, so onFinishInflate is called by hand here; without
        // it no children exist and init never runs.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!viewInflated) {
            viewInflated = true;
            inflate(getContext(), R.layout.preview_screen, this);
            annotationState.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the element type comes from the call site, so a wrong expected
        // type fails with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews views) {
        // Each cast throws ClassCastException if preview_screen puts a different view type under
        // that id; an id missing from the layout leaves its field null.
        stickerChooser = (StickerChooser) views.internalFindViewById(R.id.sticker_chooser);
        filterRecyclerView = (RecyclerView) views.internalFindViewById(R.id.selector_filter_list);
        badgesIndicator = (BadgesIndicatorView) views.internalFindViewById(R.id.badges_indicator);
        badgeRecyclerView = (RecyclerView) views.internalFindViewById(R.id.selector_geo_list);
        previewImage = (ImageView) views.internalFindViewById(R.id.picture_view);
        editorControls = (EditorControls) views.internalFindViewById(R.id.editor_controls);
        colorPicker = (ColorPickerControls) views.internalFindViewById(R.id.color_picker);
        editorToolbar = views.internalFindViewById(R.id.close_handle);
        editorContainer = (ViewGroup) views.internalFindViewById(R.id.content_container);
        editorRoot = (ViewGroup) views.internalFindViewById(R.id.root_container);
        editorView = (EditorView) views.internalFindViewById(R.id.swipe_container);
        videoView = (VideoView) views.internalFindViewById(R.id.video_view);
        bottomControls = (BottomControls) views.internalFindViewById(R.id.bottom_editor_controls);
        // The close handle is optional here: with no such view no listener is set, and a tap on it
        // when present resets the editor.
        if (editorToolbar!= null) {
            editorToolbar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PreviewScreen_.this.resetEditor();
                }

            }
            );
        }
        // Runs last so PreviewScreen's setup sees every bound view and the services assigned in
        // the constructor.
        init();
    }

}
