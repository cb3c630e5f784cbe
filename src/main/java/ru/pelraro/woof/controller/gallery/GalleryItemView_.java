/*
 * Generated subclass that inflates gallery_item into this view and then binds imageView. create is
 * the entry point. Its constructor registers the view for view-changed callbacks, then create
 * calls onFinishInflate, which inflates the layout once and fires the callback.
 */
package ru.pelraro.woof.controller.gallery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

public final class GalleryItemView_
        extends GalleryItemView
        implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    private GalleryItemView_(Context context) {
        super(context);
        // Swaps in this view's own notifier just long enough to register, then restores the
        // previous notifier so other views are unaffected.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    public static GalleryItemView create(Context context) {
        GalleryItemView_ galleryItemView = new GalleryItemView_(context);
        galleryItemView.onFinishInflate();
        return galleryItemView;
    }

    @Override
	public final void onFinishInflate() {
        // The flag makes inflation and binding happen only once, even if onFinishInflate runs
        // again.
        if(!viewInflated) {
            viewInflated = true;
            inflate(getContext(), R.layout.gallery_item, this);
            viewHelper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews diAwareHolder) {
        // Runs after inflation, so the layout must contain an ImageView with the id image.
        imageView = (ImageView)diAwareHolder.internalFindViewById(R.id.image);
    }
}
