/*
 * Concrete DialogScreen built by newDialogScreen, which inflates the dialog screen layout and
 * binds it. Binding adds the content view to the swipe container. It also gives the content a
 * controller that forwards dismiss and cancel to this screen. Finally it builds a vertex graph
 * with the empty screen and the content under one group, each anchored to the other. A single tap
 * outside the content's bounds closes a cancelable dialog, and that tap-driven dismiss is delayed
 * by 50 ms on the main thread.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.EnumMap;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.lifecycle.Anchor;
import ru.pelraro.woof.lifecycle.Edge;
import ru.pelraro.woof.lifecycle.GroupNode;
import ru.pelraro.woof.lifecycle.NestedScrollLifecycleContainer;
import ru.pelraro.woof.lifecycle.SlideMode;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.ViewNode;
import ru.pelraro.woof.screen.Screen;

@SuppressLint("ViewConstructor")
public final class DialogScreen_ extends DialogScreen implements HasViews, OnViewChangedListener {

    private boolean viewInitialized = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    private DialogScreen_(Context context, DialogContent content) {
        super(context, content);
        OnViewChangedNotifier contextHolder = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(contextHolder);
    }

    public static DialogScreen newDialogScreen(Context context, DialogContent content) {
        DialogScreen_ instance = new DialogScreen_(context, content);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!viewInitialized) {
            viewInitialized = true;
            inflate(getContext(), R.layout.dialog_screen, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        emptyScreen = ((Screen) hasViews.internalFindViewById(R.id.dialog_empty));
        swipeContainer = ((SwipeScreenContainer) hasViews.internalFindViewById(R.id.swipe_container));
        // The content passed to the constructor becomes a child of the swipe container here, so it
        // must not already have a parent.
        swipeContainer.addView(content);
        // This controller is how DialogContent.dismiss and cancel reach this screen; before this
        // line those calls do nothing.
        content.setDialogInterface(new DialogController() {

            @Override
            public void cancel() {
                DialogScreen_.this.cancel();
            }

            @Override
            public void dismiss() {
                DialogScreen_.this.dismiss();
            }
        });

        GroupNode root = new GroupNode(null);
        // This local GroupNode shadows the content field, so the dialog content is reached as
        // this.content below.
        GroupNode content = new GroupNode(root);
        emptyLifecycle = new ViewNode(content, emptyScreen);
        contentLifecycle = new ViewNode(content, this.content);

        emptyLifecycle.linkParents();

        // Each node is anchored to the other: the content at its top edge and the empty screen at
        // its bottom edge, both with SlideMode.THIRD.
        EnumMap<Edge, Anchor> contentLeftMarginAnchors = new EnumMap<>(Edge.class);
        contentLeftMarginAnchors.put(Edge.TOP, new Anchor(emptyLifecycle, SlideMode.THIRD));
        contentLifecycle.setAnchors(contentLeftMarginAnchors);
        EnumMap<Edge, Anchor> emptyScreenAnchors = new EnumMap<>(Edge.class);
        emptyScreenAnchors.put(Edge.BOTTOM, new Anchor(contentLifecycle, SlideMode.THIRD));
        emptyLifecycle.setAnchors(emptyScreenAnchors);
        swipeContainer.setVertexGraph(root);
        swipeContainer.dragState = NestedScrollLifecycleContainer.DragMode.HORIZONTAL;
        swipeContainer.setOnSingleTapListener(new SwipeScreenContainer.OnSingleTapListener() {
            @Override
            public void onSingleTap(MotionEvent event) {
                // Without a content view, or for a dialog that is not cancelable, taps never dismiss.
                View contentView = DialogScreen_.this.content.getDialogContentView();

                // a tap outside the dialog content closes the dialog
                if (contentView != null && DialogScreen_.this.content.isCancelable()) {

                    // Raw coordinates are screen-relative, which matches getLocationOnScreen
                    // below, so the check holds wherever the content sits in the container.
                    float ex = event.getRawX();
                    float ey = event.getRawY();

                    int contentX;
                    int contentY;

                    {
                        int[] location = new int[2];
                        contentView.getLocationOnScreen(location);
                        contentX = location[0];
                        contentY = location[1];
                    }
                    // The bounds are strict, so a tap exactly on an edge counts as outside. For
                    // content at x 100 with width 200, a tap at x 150 is inside, while x 100 or x
                    // 300 dismisses.
                    boolean tap = ex > contentX && ex < contentX + contentView.getWidth();
                    tap = tap && ey > contentY && ey < contentY + contentView.getHeight();
                    if (!tap) {
                        dismissDialog();
                    }
                }
            }
        });

    }


    @Override
    public final void dismissDialog() {
        // Posting defers the swipe to the empty screen by 50 ms on the main thread instead of
        // running it inside the tap handling. Only this path is delayed; dismiss and cancel from
        // the content act at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs DialogScreen.dismissDialog, which calls dismiss.
                DialogScreen_.super.dismissDialog();
            }
        }, 50);
    }
}
