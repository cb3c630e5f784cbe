/*
 * Supplies AvatarPreviewScreen with its collaborators and layout. The constructor takes the upload
 * controller, media sender, image saver, filter processors and lists, badge and filter selectors,
 * and permission manager from per-context singletons while this screen's notifier is current.
 * create calls onFinishInflate, which inflates preview_screen once and triggers onViewChanged.
 * That callback assigns every editor view field, binds the close handle to resetEditor and finally
 * calls init, so init and later sends find both dependencies and views in place.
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

@SuppressLint("ViewConstructor")
public final class AvatarPreviewScreen_ extends AvatarPreviewScreen
        implements HasViews, OnViewChangedListener {
    private boolean inflated_ = false;

    private final OnViewChangedNotifier annotationHelper_ = new OnViewChangedNotifier();

    private AvatarPreviewScreen_(
            final Context context,
            final MediaDraft draft,
            final AvatarChoiceScreen.AvatarSelectListener listener) {
        super(context, draft, listener);
        // Makes this instance's notifier current, so the registration on the next step attaches to
        // it rather than to whatever notifier was active.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper_);

        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // Every dependency is assigned before any inflation, so onViewChanged and init can use
        // them immediately.
        controller = UploadManager.getInstance(getContext());
        // checkPermissionAndSend uses sender to build each request and to register its upload
        // listener.
        sender = MediaUploadManagerSingleton.getInstance(getContext());
        overlayHost = ImageSaverSingleton.getInstance(getContext());
        vinciFilterLoader = VinciFilterProcessorSingleton.getInstance(getContext());
        badgesView = BadgeSelector_.getInstance(getContext());
        permissionController = PermissionManagerInstance.getInstance(getContext());
        artistoFilterLoader = InjectedArtistoEditorFilter.getInstance(getContext());
        artistoFilterList = InjectedArtistoStyleLoader.getInstance(getContext());
        vinciFilterList = VinciFilterRepositorySingleton.getInstance(getContext());
        filterView = FilterSelector_.getInstance(getContext());

        // Restores the earlier notifier so screens built around this one keep their own
        // registration.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    public static AvatarPreviewScreen create(
            final Context context,
            final MediaDraft draft,
            final AvatarChoiceScreen.AvatarSelectListener listener) {
        AvatarPreviewScreen_ screen =
                new AvatarPreviewScreen_(context, draft, listener);
        // The screen is not inflated from XML, so this call performs inflation and view binding
        // before the caller gets it.
        screen.onFinishInflate();
        return screen;
    }

    @Override
    public final void onFinishInflate() {
        // The guard means repeated calls skip inflation and notification and only run the
        // superclass method.
        if (!inflated_) {
            inflated_ = true;
            inflate(getContext(), R.layout.preview_screen, this);
            // Calls onViewChanged on this screen, which was registered with annotationHelper_ in
            // the constructor.
            annotationHelper_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong target type fails with a ClassCastException at the
        // caller's assignment, not here.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        // Each lookup returns null for an id missing from preview_screen; of these fields only
        // editorToolbar is null-checked below.
        colorPicker =
                (ColorPickerControls) hasViews.internalFindViewById(R.id.color_picker);
        bottomControls =
                (BottomControls) hasViews.internalFindViewById(R.id.bottom_editor_controls);
        editorView =
                (EditorView) hasViews.internalFindViewById(R.id.swipe_container);
        badgesIndicator =
                (BadgesIndicatorView) hasViews.internalFindViewById(R.id.badges_indicator);
        editorControls =
                (EditorControls) hasViews.internalFindViewById(R.id.editor_controls);
        stickerChooser =
                (StickerChooser) hasViews.internalFindViewById(R.id.sticker_chooser);
        editorToolbar =
                hasViews.internalFindViewById(R.id.close_handle);
        videoView =
                (VideoView) hasViews.internalFindViewById(R.id.video_view);
        // previewImage, editorView and bottomControls are the views checkPermissionAndSend later
        // reads when sending.
        previewImage =
                (ImageView) hasViews.internalFindViewById(R.id.picture_view);
        editorContainer =
                (ViewGroup) hasViews.internalFindViewById(R.id.content_container);
        filterRecyclerView =
                (RecyclerView) hasViews.internalFindViewById(R.id.selector_filter_list);
        badgeRecyclerView =
                (RecyclerView) hasViews.internalFindViewById(R.id.selector_geo_list);
        editorRoot =
                (ViewGroup) hasViews.internalFindViewById(R.id.root_container);

        // Without a close_handle view, no reset click is bound.
        if (editorToolbar != null) {
            editorToolbar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    resetEditor();
                }
            });
        }

        // init runs last, after every view field and dependency is assigned.
        init();
    }
}
