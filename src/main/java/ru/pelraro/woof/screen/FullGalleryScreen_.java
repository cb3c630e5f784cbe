/*
 * Builds a FullGalleryScreen. The constructor injects the permission, gallery data and image
 * loading singletons. create calls onFinishInflate to inflate the gallery layout once, and the
 * notifier callback binds the camera button and the list before calling init.
 */
package ru.pelraro.woof.screen;

import android.view.View;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.transfer.MainThreadUriFileResolver;
import ru.pelraro.woof.controller.gallery.SingletonGalleryDataSource;

public final class FullGalleryScreen_ extends FullGalleryScreen implements HasViews,
        OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private FullGalleryScreen_(Context context) {
        super(context);
        // The notifier swap routes this instance's listener registration to its own notifier, and
        // the previous notifier is restored once injection is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.permissionController = PermissionManagerInstance.getInstance(getContext());
        this.galleryController = SingletonGalleryDataSource.getInstance(getContext());
        this.imageLoader = MainThreadUriFileResolver.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FullGalleryScreen create(Context context) {
        FullGalleryScreen_ instance = new FullGalleryScreen_(context);
        // Inflating here means callers such as ContactSnapCameraScreen.openGallery receive a
        // screen whose views are bound and whose init has already run.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag prevents a repeat inflate and init on a second onFinishInflate call.
        if (!this.inflated) {
            this.inflated = true;
            inflate(getContext(), R.layout.gallery_screen, this);
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.cameraButton = hasViews.internalFindViewById(R.id.camera_button);
        this.recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.gallery_screen_list);
        // init comes after both views are assigned, so it can use cameraButton and recyclerView.
        init();
    }
}
