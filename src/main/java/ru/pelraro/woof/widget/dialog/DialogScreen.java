/*
 * Full-screen host that shows a DialogContent inside a swipe container with two vertices: an empty
 * screen and the content. After the first layout it swipes to the content. The first swipe end
 * after that only installs a second listener, and the next swipe end removes the whole screen from
 * the activity host. dismiss swipes back to the empty screen, which leads to that removal, while
 * cancel removes the screen at once.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewTreeObserver;

import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.ViewNode;
import ru.pelraro.woof.screen.Screen;

@SuppressLint("ViewConstructor")
public class DialogScreen extends Screen implements Marker, DialogController {
    SwipeScreenContainer swipeContainer;

    Screen emptyScreen;

    final ActivityHost host;
    final DialogContent content;
    ViewNode emptyLifecycle;
    ViewNode contentLifecycle;

    public DialogScreen(Context context, DialogContent content) {
        super(context);
        // The cast makes construction fail with ClassCastException when the context is not an
        // ActivityHost.
        this.host = (ActivityHost) context;
        this.content = content;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so this runs only once; otherwise every later layout would swipe
                // back to the content.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                swipeContainer.swipeToVertex(contentLifecycle);
                swipeContainer.setOnSwipeEndListener(new SwipeScreenContainer.SwipeEndListener() {
                    @Override
                    public void onSwipeEnd() {
                        swipeContainer.setOnSwipeEndListener(new SwipeScreenContainer.SwipeEndListener() {
                            @Override
                            public void onSwipeEnd() {
                                host.removeLifecycleContainer(DialogScreen.this);
                            }
                        });
                    }
                });
            }
        });
    }

    void dismissDialog() {
        dismiss();
    }

    @Override
    public final void cancel() {
        host.removeLifecycleContainer(this);
    }

    @Override
    public final void dismiss() {
        swipeContainer.swipeToVertex(emptyLifecycle);
    }

    @Override
    public final boolean handleBackPress() {
        // Back is always consumed, so a non-cancelable dialog simply ignores it.
        if (content.isCancelable()) {
            dismiss();
        }
        return true;
    }
}
