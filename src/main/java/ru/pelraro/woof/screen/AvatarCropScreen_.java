/*
 * Binds AvatarCropScreen to its layout. create builds the screen and calls onFinishInflate, which
 * inflates avatar_crop_screen once and notifies this instance through its own notifier.
 * onViewChanged looks up the aperture, done button, crop view and root, binds the done and back
 * clicks, and then calls initView, so initView sees assigned fields.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.widget.CropImageView;
import ru.pelraro.woof.profile.avatar.AvatarApertureView;

@SuppressLint("ViewConstructor")
public final class AvatarCropScreen_ extends AvatarCropScreen implements HasViews, OnViewChangedListener {

    private boolean inflated_ = false;
    private final OnViewChangedNotifier annotationHelper_ = new OnViewChangedNotifier();

    /**
     * Swaps in this instance's notifier so the registration attaches to it, then restores the
     * previous notifier so other screens being built keep theirs.
     */
    private AvatarCropScreen_(Context context, AvatarChoiceScreen.AvatarSelection choice, CropListener cropListener) {
        super(context, choice, cropListener);
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AvatarCropScreen create(Context context, AvatarChoiceScreen.AvatarSelection choice, CropListener cropListener) {
        AvatarCropScreen_ screen = new AvatarCropScreen_(context, choice, cropListener);
        // The screen is built in code rather than inflated from XML, so onFinishInflate is called
        // here to trigger inflation and view binding.
        screen.onFinishInflate();
        return screen;
    }

    @Override
    public final void onFinishInflate() {
        // The guard means repeated calls only run the superclass method, with no second inflation
        // or rebinding.
        if (!inflated_) {
            inflated_ = true;
            inflate(getContext(), R.layout.avatar_crop_screen, this);
            annotationHelper_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        apertureView = (AvatarApertureView) hasViews.internalFindViewById(R.id.avatar_crop_screen_aperture);
        doneButton = (Button) hasViews.internalFindViewById(R.id.avatar_crop_screen_done);
        cropView = (CropImageView) hasViews.internalFindViewById(R.id.avatar_crop_screen_image);
        rootView = hasViews.internalFindViewById(R.id.avatar_crop_root);
        // A lookup returns null when the id is missing from the layout, and then that click is
        // simply not bound.
        if (doneButton != null) {
            doneButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AvatarCropScreen_.this.onDoneClick();
                }
            });
        }
        View backView = hasViews.internalFindViewById(R.id.avatar_crop_screen_back);
        if (backView != null) {
            backView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AvatarCropScreen_.this.onBackClick();
                }
            });
        }
        // Runs last, after every view field is assigned, because initView reads cropView, rootView
        // and apertureView.
        initView();
    }
}
