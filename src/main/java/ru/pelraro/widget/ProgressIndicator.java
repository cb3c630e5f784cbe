/*
 * Shows a busy indicator made of two centered child views, each backed by a given drawable and
 * sized to it. Each turns in an endless linear rotation: the base one from 0 to 360 degrees every
 * 900 ms, the upper one from 360 to 0 every 1200 ms. show and hide attach and detach both spinners
 * together. setVisibility maps VISIBLE to show and every other value to hide, and a size change
 * restarts the animations. Children added through the one-argument addView are kept beneath the
 * spinners.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import life.o.R;

import ru.pelraro.woof.ResourceIds;

public class ProgressIndicator extends FrameLayout {

    private View baseSpinner;
    private View upSpinner;

    public ProgressIndicator( Context context ) {
        this( context, null );
    }

    public ProgressIndicator( Context context, AttributeSet attrs ) {
        super( context, attrs );

        int baseDrawableId = R.drawable.spinner_base;
        int upDrawableId = R.drawable.spinner_up;

        if ( attrs != null ) {
            // Index 0 is the base drawable and index 1 the upper one. Attributes left unset keep
            // the built-in spinner drawables.
            TypedArray ta = getContext().obtainStyledAttributes( attrs, ResourceIds.Styleable.ProgressIndicator );
            baseDrawableId = ta.getResourceId( 0, R.drawable.spinner_base );
            upDrawableId = ta.getResourceId( 1, R.drawable.spinner_up );
            ta.recycle();
        }
        setupSpinners( baseDrawableId, upDrawableId );
    }

    public ProgressIndicator( Context context, int baseDrawableId, int upDrawableId ) {
        super( context );
        setupSpinners( baseDrawableId, upDrawableId );
    }

    private void setupSpinners( int baseDrawableId, int upDrawableId ) {
        baseSpinner = new View( getContext() );
        upSpinner = new View( getContext() );

        final Drawable baseDrawable = getResources().getDrawable( baseDrawableId );
        final Drawable upDrawable = getResources().getDrawable( upDrawableId );

        baseSpinner.setLayoutParams( new LayoutParams( baseDrawable.getIntrinsicWidth(), baseDrawable.getIntrinsicHeight(),
            Gravity.CENTER ) );
        upSpinner.setLayoutParams( new LayoutParams( upDrawable.getIntrinsicWidth(), upDrawable.getIntrinsicHeight(),
            Gravity.CENTER ) );

        baseSpinner.setBackgroundDrawable( baseDrawable );
        upSpinner.setBackgroundDrawable( upDrawable );

        // The spinners start attached, so a new indicator is animating as soon as it is built.
        show();
    }

    @Override
    public void addView( View child ) {
        // While the spinners are attached, the new child goes just below them. The two spinners
        // stay the last children, so they draw on top.
        addView( child, isAttached() ? getChildCount() - 2 : getChildCount() );
    }

    private boolean isAttached() {
        // Only the base spinner is checked. show and hide add and remove both together, so it
        // stands for the pair.
        return baseSpinner.getParent() == this;
    }

    @Override
    public void setVisibility( int visibility ) {
        super.setVisibility( visibility );

        switch ( visibility ) {
        case View.VISIBLE:
            show();
            break;
        default:
            hide();
        }
    }

    public final void show() {
        if ( !isAttached() ) {
            // Both rotations pivot at the center of their own view, and new animations are built
            // on every show.
            final Animation rotateDown = new RotateAnimation( 0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f );
            rotateDown.setRepeatCount( Animation.INFINITE );
            rotateDown.setDuration( 900 );
            rotateDown.setInterpolator( new LinearInterpolator() );
            baseSpinner.startAnimation( rotateDown );

            //animation up
            final Animation rotateUp = new RotateAnimation( 360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f );
            rotateUp.setRepeatCount( Animation.INFINITE );
            rotateUp.setDuration( 1200 );
            rotateUp.setInterpolator( new LinearInterpolator() );
            upSpinner.startAnimation( rotateUp );

            // The two-argument addView appends at the end; the one-argument override would place
            // each spinner below the pair.
            addView( baseSpinner, getChildCount() );
            addView( upSpinner, getChildCount() );
        }
    }

    public final void hide() {
        if ( isAttached() ) {
            baseSpinner.clearAnimation();
            upSpinner.clearAnimation();

            removeView( baseSpinner );
            removeView( upSpinner );
        }
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );

        // Running spinners are hidden and shown again so their animations are rebuilt after the
        // size change.
        if ( isAttached() ) {
            hide();
            show();
        }
    }

}
