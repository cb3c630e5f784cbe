/*
 * Generated subclass that inflates selectable_grid_item_view into the cell and binds counter,
 * imageView and contentHolder from it. Build it through create. The constructor registers the view
 * for view-changed callbacks under its own notifier, and create then calls onFinishInflate, which
 * inflates the layout once and fires the binding.
 */
package ru.pelraro.woof.controller.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

public final class SelectableGridItemView_
        extends SelectableGridItemView
        implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    private SelectableGridItemView_(Context context) {
        super(context);
        // Installs this view's notifier for a moment so the registration lands on it, then puts
        // the previous notifier back.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    public static SelectableGridItemView create(Context context) {
        SelectableGridItemView_ selectableGridItemView = new SelectableGridItemView_(context);
        selectableGridItemView.onFinishInflate();
        return selectableGridItemView;
    }

    @Override
	public final void onFinishInflate() {
        // The flag stops the layout from being inflated, and the fields bound, a second time if
        // onFinishInflate is called again.
        if(!viewInflated) {
            viewInflated = true;
            inflate(getContext(), R.layout.selectable_grid_item_view, this);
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
        // The layout must provide views with the ids counter, image and content_holder, of the
        // types these casts expect.
        counter = (TextView)diAwareHolder.internalFindViewById(R.id.counter);
        imageView = (ImageView)diAwareHolder.internalFindViewById(R.id.image);
        contentHolder = (ViewGroup)diAwareHolder.internalFindViewById(R.id.content_holder);
    }
}
