/*
 * Wraps one screen in a swipe graph whose only neighbour is an empty screen, so swiping the
 * content toward one edge lands on the empty screen. The static factories build the container and
 * install the graph. createForScreen also keeps the screen, so touches pause its current page's
 * playback on ACTION_DOWN and resume it on ACTION_UP or ACTION_CANCEL.
 */
package ru.pelraro.woof.lifecycle;

import android.content.Context;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.woof.chat.AbstractTelechatScreen;
import ru.pelraro.woof.chat.EmptyScreen_;

public class SwipeToCloseScreenContainer extends SwipeScreenContainer implements Marker {
    /**
     * Set only by createForScreen, after setup; it stays null for create.
     */
    private AbstractTelechatScreen screen;

    private SwipeToCloseScreenContainer(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int actionMasked = ev.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            if (screen != null && screen.currentPage != null){
                screen.currentPage.pausePlayback();
            }
        } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            if (screen != null){
               screen.resumeCurrentPage();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void setupCloseVertices(LifecycleContainer container, Edge edge) {
        GroupNode swipeGraph = new GroupNode(null);
        ViewNode emptyScreen = new ViewNode(swipeGraph, EmptyScreen_.create(getContext()));
        ViewNode currentScreen = new ViewNode(swipeGraph, container);
        // THIRD moves the wrapped screen and the empty screen together.
        Anchor lastNode = new Anchor(emptyScreen, SlideMode.THIRD);
        Map<Edge, Anchor> children = new HashMap<>();
        Edge dropDirection;
        // The empty screen is anchored on the edge opposite the given one; BOTTOM places it at
        // TOP.
        switch (edge) {
            case BOTTOM:
                dropDirection = Edge.TOP;
                break;
            case TOP:
                dropDirection = Edge.BOTTOM;
                break;
            case LEFT:
                dropDirection = Edge.RIGHT;
                break;
            case RIGHT:
                dropDirection = Edge.LEFT;
                break;
            default:
                // Any other edge, such as BACK, is rejected.
                throw new IllegalArgumentException("Strange direction: " + edge);
        }
        children.put(dropDirection, lastNode);
        swipeGraph.setAnchors(children);
        // Makes the wrapped screen the current node before the graph is installed.
        currentScreen.linkParents();
        // The empty screen is added first, so with the default drawing order the wrapped screen is
        // drawn above it.
        addView(emptyScreen.view);
        addView(container);
        setVertexGraph(swipeGraph);
    }

    public static SwipeToCloseScreenContainer create(LifecycleContainer container, Edge edge) {
        SwipeToCloseScreenContainer swipeScreenContainer = new SwipeToCloseScreenContainer(container.getContext());
        swipeScreenContainer.setupCloseVertices(container, edge);
        return swipeScreenContainer;
    }

    public static SwipeToCloseScreenContainer createForScreen(AbstractTelechatScreen container, Edge edge) {
        SwipeToCloseScreenContainer swipeScreenContainer = new SwipeToCloseScreenContainer(container.getContext());
        swipeScreenContainer.setupCloseVertices(container, edge);
        swipeScreenContainer.screen = container;
        return swipeScreenContainer;
    }
}
