/*
 * Supplies AvatarFullGalleryScreen with its dependencies and layout. The constructor fills the
 * permission, gallery, image loader and galleryController2 fields from per-context singletons
 * while this screen's notifier is current. create then calls onFinishInflate, which inflates
 * gallery_screen once and triggers onViewChanged to bind the recycler view and call init, so init
 * runs with all four dependencies already assigned.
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
import ru.pelraro.woof.controller.gallery.SingletonGalleryDataSource;
import ru.pelraro.woof.controller.gallery.SingletonImageGalleryDataSource;
import ru.pelraro.woof.controller.transfer.MainThreadUriFileResolver;

public final class AvatarFullGalleryScreen_ extends AvatarFullGalleryScreen implements HasViews, OnViewChangedListener
{

    private boolean inflated_ = false;
    private final OnViewChangedNotifier annotationHelper_ = new OnViewChangedNotifier();

    private AvatarFullGalleryScreen_(Context context)
    {
        super(context);
        // The previous notifier is held so it can be restored at the end of construction, keeping
        // the registration scoped to this screen.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        permissionController = PermissionManagerInstance.getInstance(getContext());
        galleryController = SingletonGalleryDataSource.getInstance(getContext());
        imageLoader = MainThreadUriFileResolver.getInstance(getContext());
        galleryController2 = SingletonImageGalleryDataSource.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Same as create.
     */
    public static AvatarFullGalleryScreen build(Context context) {
        return create(context);
    }

    public static AvatarFullGalleryScreen create(Context context)
    {
        AvatarFullGalleryScreen_ screen = new AvatarFullGalleryScreen_(context);
        screen.onFinishInflate();
        return screen;
    }

    @Override
    public final void onFinishInflate()
    {
        // A second call skips inflation and notification and only reaches the superclass method.
        if(!inflated_)
        {
            inflated_ = true;
            inflate(getContext(), R.layout.gallery_screen, this);
            annotationHelper_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews)
    {
        // The recycler view is assigned before init so init can use it.
        recyclerView = (RecyclerView)hasViews.internalFindViewById(R.id.gallery_screen_list);
        init();
    }
}
