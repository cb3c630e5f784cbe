/*
 * Subclass that inflates the bottom bar layout into itself and turns its buttons' clicks into
 * action ids. Each constructor registers this view with its own OnViewChangedNotifier. When
 * inflation finishes, the layout is inflated once and the notifier calls onViewChanged. That
 * method looks up the send, filters and geoBadges views and turns each click into an onAction call
 * on actionListeners. A view that is absent from the layout is left without a click handler.
 */
package ru.pelraro.woof.editor.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BottomControls_
        extends BottomControls
        implements HasViews, OnViewChangedListener {


    /**
     * Guards against inflating the layout a second time if onFinishInflate runs again.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();


    public BottomControls_(Context context) {
        super(context);
        init_();
    }

    public BottomControls_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BottomControls_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.editor_controls_bottom, this);
            // The layout is inflated before notifying, so the lookups in onViewChanged find the
            // child views.
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener attaches to whichever notifier is current. This view's
        // notifier is swapped in for that call and the previous one restored, leaving other views'
        // registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Kept in the field so setSendEnabled can reach it later.
        sendButton = hasViews.internalFindViewById(R.id.send);
        View filtersView = hasViews.internalFindViewById(R.id.filters);
        if (filtersView!= null) {
            filtersView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    actionListeners.getProxy().onAction(BottomControls.BottomControlType.filters);
                }
            }
            );
        }
        if (sendButton!= null) {
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    actionListeners.getProxy().onAction(BottomControls.BottomControlType.send);
                }
            }
            );
        }
        View geoBadgesView = hasViews.internalFindViewById(R.id.geoBadges);
        if (geoBadgesView!= null) {
            geoBadgesView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    actionListeners.getProxy().onAction(BottomControls.BottomControlType.geoBadges);
                }
            }
            );
        }
    }
}
