/*
 * Moves between neighbouring screens of a node graph. Each edge of the current GroupNode may
 * anchor a neighbour, and a signed offset, delta, decides which neighbour is being revealed and
 * how far. Touch drags (shouldInterceptDrag), nested scrolls (onScrolledBy) and programmatic
 * swipes (handleBackPress, swipeToVertex) all drive that offset through setDelta, which clamps it
 * and lets setDeltaInternal translate child views and notify the swipe listener. At fling end the
 * swipe either settles forward through animateSettle, which links the target node's parents to
 * make it current, or animates back to zero. Each change of axis, sign or target calls
 * syncChildState, where resolveChildState assigns lifecycle states from a per-edge snapshot of
 * neighbours taken for that pass.
 */
package ru.pelraro.woof.lifecycle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.EnumMap;
import java.util.Map;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.screen.CameraScreen;

/**
 * Распределяет установку состояния жизненного цикла экрана с анимацией свайпа.
 */
public class SwipeScreenContainer extends NestedScrollLifecycleContainer {

    /**
     * Все направления, в которых может свайпаться граф.
     */
    private static final Edge[] directions = Edge.values();
    /**
     * When true, animateSettle halves its duration, so a full 200 ms settle becomes 100 ms.
     */
    private boolean fastSwipe;

    public int dragState = DragMode.NONE;
    /**
     * Target fixed by animateSettle for the running settle. While non-null it overrides the
     * offset-based lookup in findVertex and resolveChildState. It is cleared when the settle
     * animation ends or by resetDragging.
     */
    private Anchor forcedTransition;
    private boolean nestedScrollSwipeEnabled = true;
    private GroupNode vertexGraph = new GroupNode(null);
    /**
     * Signed swipe offset in pixels along the current drag axis, clamped by setDelta to plus or
     * minus getSize(). Positive values point at the RIGHT or BOTTOM neighbour; zero and negative
     * values point at LEFT or TOP.
     */
    private float delta = 0f;
    /**
     * Neighbour of each edge, filled just before and cleared just after a parent syncChildState or
     * attachChild pass. resolveChildState therefore reads a snapshot of the graph taken for that
     * pass only.
     */
    private final EnumMap<Edge, Node> vertexByDirection = new EnumMap<>(Edge.class);

    public interface OnSwipeListener {
        void onSwipe(Node from, Node to, float percent);
    }

    public interface SwipeEndListener {
        void onSwipeEnd();
    }

    public interface OnSwipeSettlingListener {

        /**
         * Вызывается вместо анимации доводки свайпа, если слушатель установлен.
         */
        boolean onSwipeSettling();
    }

    private OnSwipeListener swipeListener = null;
    private SwipeEndListener swipeEndListener = null;
    private OnSwipeSettlingListener swipeSettlingListener = null;
    /**
     * Runs when the animation back to zero offset in handleFlingEnd finishes, before dragging is
     * cleared.
     */
    OnSettlingBackEndCallback settlingBackEndCallback = null;

    public interface OnSettlingBackEndCallback {
        void onSettlingBackEnd();
    }

    private OnSingleTapListener singleTapListener = null;

    public interface OnSingleTapListener {
        void onSingleTap(MotionEvent e);
    }

    public SwipeScreenContainer(Context context) {
        super(context);
    }

    public SwipeScreenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeScreenContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Устанавливает свайпаемый граф.
     *
     * @param vertexGraph Путь для свайпов. Если нет возможности свайпнуть, то нужно {@link #setCurrentVertex} указать
     *                    текущий экран.
     */
    public final void setVertexGraph(GroupNode vertexGraph) {
        this.vertexGraph = vertexGraph;
        // Child lifecycle states depend on which views belong to the graph, so they are recomputed
        // at once.
        syncChildState();
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.swipeListener = onSwipeListener;
    }

    public void setOnSwipeEndListener(SwipeEndListener onSwipeEndListener) {
        this.swipeEndListener = onSwipeEndListener;
    }

    public void setOnSwipeSettlingListener(OnSwipeSettlingListener settlingListener) {
        this.swipeSettlingListener = settlingListener;
    }

    public void setOnSettlingBackEndCallback(OnSettlingBackEndCallback settlingBackEndCallback) {
        this.settlingBackEndCallback = settlingBackEndCallback;
    }

    public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    @Override
    public boolean handleBackPress() {
        boolean handled;
        // A BACK anchor turns the back press into a swipe along that anchor's own edge; without
        // one the parent handles the press.
        Anchor back = vertexGraph.getAnchor(Edge.BACK);
        if (back != null) {
            if (back.edge == null) {
                throw new IllegalStateException("Have to specify back direction for back vertex");
            }
            swipeTo(back, back.edge);
            handled = true;
        } else {
            handled = super.handleBackPress();
        }
        return handled;
    }

    private void swipeTo(Anchor target, Edge edge) {
        // Delta is set to one pixel with the sign of the edge so findVertex and directionFor
        // resolve the matching side. For example, RIGHT gives +1, and the settle then animates
        // from 1 to the full width.
        int size = 0;
        switch (edge) {
            case BOTTOM:
                size = getHeight();
                delta = 1f;
                break;
            case TOP:
                size = getHeight();
                delta = -1f;
                break;
            case LEFT:
                size = getWidth();
                delta = -1f;
                break;
            case RIGHT:
                size = getWidth();
                delta = 1f;
                break;
        }
        // The axis must be set before syncing and settling, because getSize and translateView read
        // it.
        setDragging(edge == Edge.RIGHT || edge == Edge.LEFT ? DragMode.HORIZONTAL : DragMode.VERTICAL);
        syncChildState();
        // An absDelta of 0 gives the full duration, 200 ms with the default maximum.
        animateSettle(size, 0, target);
    }

    @Override
    protected final void syncChildState() {
        // The neighbour snapshot exists only while the parent pass calls resolveChildState for
        // each child, and is discarded afterwards so stale neighbours are not read later.
        snapshotVertices();
        super.syncChildState();
        vertexByDirection.clear();
    }
    /**
     * Переход на другой экран свайпается анимацией.
     *
     * @param vertex Vertex, на который нужно перейти.
     */
    public final void swipeToVertex(Node vertex) {
        // Уже на этой вершине. Ничего делать не нужно.
        if (vertexGraph.parentNode.getView() == vertex.getView()) {
            return;
        }
        // findEntryFor gives the edge the node is anchored on; a node that is not a neighbour of
        // the current graph is ignored.
        Map.Entry<Edge, Anchor> edgeAnchorEntry = vertexGraph.findEntryFor(vertex);
        if (edgeAnchorEntry != null) {
            swipeTo(edgeAnchorEntry.getValue(), edgeAnchorEntry.getKey());
        }
    }

    /**
     * Выставляет текущий экран.
     */
    public void setCurrentVertex(Node currentVertex) {
        // Linking parents makes the node the current one, after which child states are recomputed.
        currentVertex.linkParents();
        syncChildState();
    }

    private void snapshotVertices() {
        for (Edge direction : directions) {
            Anchor vertexAnchor = vertexGraph.getAnchor(direction);
            // Edges without an anchor are left out, so later lookups for them return null.
            if (vertexAnchor != null) {
                vertexByDirection.put(direction, vertexAnchor.node);
            }
        }
    }

    @Override
    protected final Subscription attachChild(LifecycleContainer container, View view) {
        // Newly attached children need the same neighbour snapshot as syncChildState to receive
        // their initial state.
        snapshotVertices();
        Subscription subscription = super.attachChild(container, view);
        vertexByDirection.clear();
        return subscription;
    }

    @Override
    protected final LifecycleState resolveChildState(View child, LifecycleState expected) {
        LifecycleState newState;
        // Views of the current graph keep the state the parent expects.
        if (isViewInVertex(child, vertexGraph)) {
            newState = expected;
        } else if (child instanceof CameraScreen) {
            // Camera screens are kept SHOWN whatever the swipe position.
            newState = LifecycleState.SHOWN;
        } else {
            // The neighbour being revealed is the forced target during a settle. Otherwise it is
            // the neighbour that the sign of delta and the drag axis point at; with no drag axis
            // directionFor yields null and no neighbour is found.
            Node vertex = (forcedTransition == null) ? vertexByDirection.get(getDirection()) : forcedTransition.node;
            if ((vertex != null) && isViewInVertex(child, vertex)) {
                // The revealed neighbour is visible but never goes beyond SHOWN.
                newState = LifecycleState.min(expected, LifecycleState.SHOWN);
            } else {
                // Any other neighbour is held one state below the expected one, so it is ready for
                // a swipe.
                for (Edge possibleDirection : directions) {
                    Node possibleVertex = vertexByDirection.get(possibleDirection);
                    if (possibleVertex != null && isViewInVertex(child, possibleVertex)) {
                        newState = LifecycleState.getPreviousState(expected);
                        return newState;
                    }
                }
                // Views outside the graph and its neighbours drop to ATTACHED, or stay DETACHED
                // when that is expected.
                newState = expected == LifecycleState.DETACHED ? LifecycleState.DETACHED : LifecycleState.ATTACHED;
            }
        }
        return newState;
    }

    private static boolean isViewInVertex(View view, Node vertexAnchor) {
        // A match is either the node's own view or a view the node contains.
        return view == vertexAnchor.getView() || vertexAnchor.containsView(view);
    }

    @Override
    protected final void onScrolledBy(View target, int dx, int dy) {
        // Nested scrolling can start a swipe only while this is enabled.
        if (nestedScrollSwipeEnabled) {
            switch (ViewGroupCompat.getNestedScrollAxes(this)) {
                case 1: // горизонтальная ось вложенного скролла
                    tryStartDrag(target, dx, DragMode.HORIZONTAL);
                    break;
                case 2: // вертикальная ось вложенного скролла
                    tryStartDrag(target, dy, DragMode.VERTICAL);
                    break;
                case 0: // ось не задана
                    // With no axis set, the axis is chosen from the accumulated nested offsets.
                    // One offset must exceed three times the other and also the touch slop. For
                    // example, x 40 and y 10 with slop 8 gives HORIZONTAL, since 40/3 = 13 > 10;
                    // otherwise dragging is cleared.
                    int absX = Math.abs(getNestedX());
                    int absY = Math.abs(getNestedY());
                    if (absX / 3 > absY && absX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        if (dragState != DragMode.HORIZONTAL) {
                            setDragging(DragMode.HORIZONTAL);
                        }
                    } else if (absY / 3 > absX && absY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        if (dragState != DragMode.VERTICAL) {
                            setDragging(DragMode.VERTICAL);
                        }
                    } else {
                        setDragging(DragMode.NONE);
                    }
                    break;
            }
        }
    }

    private void tryStartDrag(View target, int delta, int dragMode) {
        // Only a change of axis is handled; once the axis matches, further nested steps do nothing
        // here.
        if (dragMode != dragState) {
            // A drag starts only if a neighbour exists on the side the new offset points at.
            Anchor possibleVertex = findVertex(this.delta + delta, dragMode);
            if (possibleVertex != null) {
                // Stopping the nested scroll hands the gesture from the scrolling child to this
                // container.
                ViewCompat.stopNestedScroll(target);
                setDragging(dragMode);
                moveDelta(delta);
                syncChildState();
            }
        }
    }

    @Override
    protected final boolean handleFlingEnd(MotionEvent e, FlingDirection direction) {
        boolean handled;
        // With no neighbour at the current offset, the swipe is dropped and the offset reset.
        Anchor nextVertex = findVertexAt(this.delta);
        if (nextVertex == null) {
            setDragging(DragMode.NONE);
            setDelta(0);
            handled = false;
        } else {
            // A fling counts only if it runs along the drag axis.
            boolean isDirectionCorrect = getDragging() == DragMode.VERTICAL ? direction.isVerticalFling() : direction.isHorizontalFling();
            int size = getSize();
            float absDelta = Math.abs(this.delta);
            // size / 4 uses integer division. With width 1080, absDelta must reach 270 unless the
            // fling agrees with the axis.
            if (isDirectionCorrect || absDelta >= size / 4) { // дельта заполняет 1/4 экрана
                animateSettle(size, absDelta, nextVertex);
            } else { // возвращаем обратно
                // Duration scales with the distance back; absDelta 100 of 1080 gives 200*100/1080
                // = 18 ms.
                long animDuration = Math.abs((long) (getMaxAnimationDuration() * absDelta / size));
                ValueAnimator anim = ObjectAnimator.ofFloat(this.delta, 0).setDuration(animDuration);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float progress = (Float) valueAnimator.getAnimatedValue();
                        setDelta(progress);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (settlingBackEndCallback != null) {
                            settlingBackEndCallback.onSettlingBackEnd();
                        }
                        setDragging(DragMode.NONE);
                        // States are resynced explicitly here, after dragging has been cleared and
                        // the offset zeroed.
                        setDeltaInternal(0f);
                        syncChildState();
                    }
                });
                anim.start();

            }
            handled = true;
        }
        return handled;
    }

    protected final void animateSettle(int size, float absDelta, Anchor nextScreen) {
        final Anchor remember = nextScreen;
        // Fixing the target keeps findVertex and resolveChildState on this neighbour during the
        // whole animation.
        forcedTransition = nextScreen;
        syncChildState();
        if (swipeSettlingListener != null) {
            // With a settling listener the animation and its end steps are skipped, so
            // forcedTransition and the drag axis stay set until something resets them.
            swipeSettlingListener.onSwipeSettling();
            return;
        }
        // Duration scales with the remaining distance; size 1080 and absDelta 300 gives
        // 200*780/1080 = 144 ms.
        long animDuration = (long) Math.abs(getMaxAnimationDuration() * (size - absDelta) / size);

        if (fastSwipe) {
            animDuration /= 2;
        }

        // The end value is the full size on the side delta already points at; delta -300 with
        // width 1080 animates to -1080.
        float targetDelta = size * Math.signum(this.delta);
        ValueAnimator anim = ObjectAnimator.ofFloat(this.delta, targetDelta).setDuration(animDuration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (Float) valueAnimator.getAnimatedValue();
                setDelta(progress);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Translations are cleared before the target becomes current, so the new screen is
                // shown at rest.
                resetTranslations();
                if (remember == null) {
                    throw new IllegalStateException("nextScreen is null");
                }
                // Linking the target's parents makes it the current node.
                remember.node.linkParents();
                setDragging(DragMode.NONE);
                setDeltaInternal(0f);
                // Clearing the forced target also runs syncChildState against the new current
                // node.
                clearForcedTransition();
                if (swipeEndListener != null) {
                    swipeEndListener.onSwipeEnd();
                }
            }
        });
        anim.start();
    }

    @Override
    protected final void resetDragging() {
        // Views are returned to rest and the offset zeroed along with the parent's drag reset.
        // Clearing the forced target then resyncs child states.
        resetTranslations();
        super.resetDragging();
        setDeltaInternal(0f);
        clearForcedTransition();
    }

    public void setNestedScrollSwipeEnabled(boolean enabled) {
        this.nestedScrollSwipeEnabled = enabled;
    }

    protected int getMaxAnimationDuration() {
        return 200;
    }

    @Override
    protected final boolean shouldInterceptDrag(MotionEvent event) {
        int oldDragState = getDragging();
        // Offsets are negated, so moving the finger left or up gives positive dx or dy and pushes
        // delta toward the RIGHT or BOTTOM neighbour.
        float dx = -(event.getX() - lastX);
        float dy = -(event.getY() - lastY);
        if (getDragging() == DragMode.NONE) {
            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Examples of axis choice with slop 8: dx 30 and dy 5 takes HORIZONTAL; dx 2 and dy 20
            // takes VERTICAL. With dx 10 and dy 12 no axis is picked yet, and the container waits
            // for more movement.
            if ((dragState == DragMode.HORIZONTAL) || (Math.abs(dy) >= Math.abs(dx) / 3f)) {
                if (dragState != DragMode.VERTICAL
                        && Math.abs(dx) < Math.abs(dy) / 3
                        && Math.abs(dy) > touchSlop) { // у гораздо больше х

                    setDragging(DragMode.VERTICAL);
                }
            } else {
                if (Math.abs(dx) > touchSlop) {
                    setDragging(DragMode.HORIZONTAL);
                }
            }

        }
        // The last position is updated on every event, so each step uses only the movement since
        // the previous event.
        lastX = event.getX();
        lastY = event.getY();
        if (getDragging() != DragMode.NONE) {
            float delta = getDragging() == DragMode.HORIZONTAL ? dx : dy;
            Anchor possibleVertex = findVertexAt(this.delta + delta);
            // No neighbour on that side ends the drag and resets the offset.
            if (possibleVertex == null) {
                setDragging(DragMode.NONE);
                setDelta(0);
            } else {
                moveDelta(delta);
                if (getDragging() != oldDragState) {
                    syncChildState();
                }
                // Returning true claims the gesture for this container.
                return true;
            }
        }
        if (getDragging() != oldDragState) {
            syncChildState();
        }
        return false;
    }

    private void moveDelta(float delta) {
        setDelta(this.delta + delta);
    }

    protected void setDelta(float delta) {
        // The clamp keeps the offset within one screen; with width 1080, 1200 becomes 1080.
        int size = getSize();
        if (delta < -size) {
            delta = -size;
        } else if (delta > size) {
            delta = size;
        }
        float sign = Math.signum(this.delta);
        setDeltaInternal(delta);
        // Crossing zero switches to the opposite neighbour, so child states are recomputed only
        // then.
        if (sign != Math.signum(this.delta)) {
            syncChildState();
        }
    }

    final void setDeltaInternal(float delta) {
        this.delta = delta;
        // Translations follow the anchor's SlideMode, always pairing the graph's root node with
        // the anchor's node.
        Anchor vertexAnchor = findVertexAt(delta);
        if (vertexAnchor == null) {
            resetTranslations();
        } else {
            int size = getSize();
            Node secondView = vertexGraph.getRootNode();
            Node firstView = vertexAnchor.node;
            switch (vertexAnchor.index) {
                // FIRST moves only the root; the neighbour stays in place beneath it.
                case SlideMode.FIRST:
                    translateVertices(secondView, firstView, delta, 0);
                    break;
                case SlideMode.SECOND:
                    // SECOND keeps the root still and slides the neighbour in from the far side.
                    // With size 1000 and delta 300 its translation is 700, reaching 0 when delta
                    // hits 1000.
                    float otherTranslation = delta > 0 ? delta - size : size + delta;
                    translateVertices(secondView, firstView, 0, otherTranslation);
                    break;
                case SlideMode.THIRD:
                    // THIRD moves both together, with the neighbour one screen behind the root.
                    if (delta > 0) {
                        translateVertices(secondView, firstView, delta, delta - size);
                    } else {
                        translateVertices(secondView, firstView, delta, size + delta);
                    }
                    break;
            }
            int screenSize = getSize();
            // Percent is the share of the screen covered, set to 1 when the size is zero to avoid
            // dividing by zero.
            float percent = screenSize == 0 ? 1 : Math.abs(delta) / screenSize;
            if (swipeListener != null) {
                swipeListener.onSwipe(secondView, firstView, percent);
            }
        }
    }

    @Override
    protected final void onSingleTap(MotionEvent e) {
        if (singleTapListener != null) {
            singleTapListener.onSingleTap(e);
        }
    }

    protected int getSize() {
        // Size follows the drag axis; with no axis it is the width.
        return getDragging() == DragMode.VERTICAL ? getHeight() : getWidth();
    }

    private void translateVertices(Node secondScreen, Node firstScreen, float firstDelta, float secondDelta) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children in both trees are reset to zero, and children in only one tree follow that
            // tree's offset. The two node views themselves are then moved as well.
            if (secondScreen.containsViewInTree(child) && firstScreen.containsViewInTree(child)) {
                child.setTranslationX(0);
                child.setTranslationY(0);
            } else if (secondScreen.containsViewInTree(child)) {
                translateView(child, firstDelta);
            } else if (firstScreen.containsViewInTree(child)) {
                translateView(child, secondDelta);
            }
        }
        translateView(secondScreen.getView(), firstDelta);
        translateView(firstScreen.getView(), secondDelta);
    }

    private void translateView(View child, float firstDelta) {
        // Translation is the negated offset along the drag axis; with no axis nothing moves.
        if (getDragging() == DragMode.HORIZONTAL) {
            child.setTranslationX(-firstDelta);
        } else if (getDragging() == DragMode.VERTICAL) {
            child.setTranslationY(-firstDelta);
        }
    }

    private void resetTranslations() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(0);
            child.setTranslationY(0);
        }
    }

    private Anchor findVertexAt(float delta) {
        return findVertex(delta, getDragging());
    }

    private Anchor findVertex(float delta, int dragMode) {
        Anchor next;
        // A running settle's target takes precedence over the direction lookup.
        if (forcedTransition != null) {
            next = forcedTransition;
        } else {
            Edge direction = directionFor(delta, dragMode);
            Anchor possibleNext = direction == null ? null : vertexGraph.getAnchor(direction);
            // An anchor with flag set is treated as missing, so it cannot be swiped to.
            next = possibleNext == null || possibleNext.flag ? null : possibleNext;
        }
        return next;
    }

    private void clearForcedTransition() {
        forcedTransition = null;
        syncChildState();
    }

    private Edge getDirection() {
        return directionFor(delta, getDragging());
    }

    private static Edge directionFor(float delta, int dragMode) {
        Edge direction = null;
        switch (dragMode) {
            case DragMode.HORIZONTAL:
                // A zero offset counts as LEFT or TOP, and DragMode.NONE gives null.
                direction = delta > 0 ? Edge.RIGHT : Edge.LEFT;
                break;
            case DragMode.VERTICAL:
                direction = delta > 0 ? Edge.BOTTOM : Edge.TOP;
                break;
        }
        return direction;
    }

    public void setFastSwipe(boolean fastSwipe) {
        this.fastSwipe = fastSwipe;
    }
}
