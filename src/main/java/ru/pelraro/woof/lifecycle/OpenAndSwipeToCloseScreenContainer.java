/*
 * Wraps a child screen and an overlay screen in a two-node graph, slides the child in once the
 * first layout pass completes, and removes the container from its host when a later swipe ends.
 * The overlay node is anchored to the screen node on the opening edge, and the screen node is
 * anchored to the overlay on the opposite edge. Every delta change is forwarded to
 * onSwipeProgress, which maps it to a 0..1 ratio for the overlay screen. If setUp has not run by
 * the first layout pass, no opening swipe happens. Subclasses hook in through onLayoutReady,
 * onSwipeProgress and onSwipeFinished.
 */
package ru.pelraro.woof.lifecycle;

import android.content.Context;
import android.view.ViewTreeObserver;

import java.util.HashMap;

import life.o.ContainerHost;
import ru.pelraro.woof.screen.SwipeOverlayScreen;
import ru.pelraro.woof.screen.SwipeOverlayScreen_;

public class OpenAndSwipeToCloseScreenContainer extends SwipeScreenContainer implements Marker {
	private Edge initialDirection;
	private final SwipeOverlayScreen swipeOverlayScreen;
	private final ContainerHost host;
	private ViewNode screenVertex;
	private ViewNode overlayVertex;
	private Anchor screenEffectVertex;

	private OpenAndSwipeToCloseScreenContainer(Context context) {
		this(context, (byte) 0);
	}

	private OpenAndSwipeToCloseScreenContainer(Context context, byte unused) {
		this(context, '\0');
	}

	public OpenAndSwipeToCloseScreenContainer(Context context, char unused) {
		super(context, null, 0);
		// The context must implement ContainerHost, or this cast throws ClassCastException.
		host = (ContainerHost)context;
		swipeOverlayScreen = SwipeOverlayScreen_.create(context);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout() {
				// The listener removes itself, so onLayoutReady runs only once, after the first
				// layout, when sizes are known.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				onLayoutReady();
			}
		});

		// The first swipe end finishes the opening; any later one closes the container.
		setOnSwipeEndListener(new SwipeEndListener() {
			@Override
			public final void onSwipeEnd() {
				onSwipeFinished();
				setOnSwipeEndListener(new SwipeEndListener() {
					@Override
					public final void onSwipeEnd() {
						// This is reached only by a swipe end that comes after the opening one.
						host.removeLifecycleContainer(OpenAndSwipeToCloseScreenContainer.this);
					}
				});
			}
		});
	}

	public final void setUp(LifecycleContainer child, final Edge direction) {
		GroupNode group = new GroupNode(null);
		overlayVertex = new ViewNode(group, swipeOverlayScreen);
		screenVertex = new ViewNode(group, child);
		initialDirection = direction;
		screenEffectVertex = new Anchor(screenVertex, SlideMode.THIRD);
		// The overlay points to the screen node on the opening edge, so swiping toward that edge
		// from the overlay reaches the screen.
		overlayVertex.setAnchors(new HashMap<Edge, Anchor>() {{
			put(direction, screenEffectVertex);
		}});
		screenVertex.setAnchors(new HashMap<Edge, Anchor>() {{
			// The screen points back to the overlay on the opposite edge, which is the edge a
			// closing swipe moves toward.
			put(getOppositeDirection(direction), new Anchor(overlayVertex, SlideMode.THIRD));
		}});

		// The overlay is added first, so the child is drawn above it.
		addView(overlayVertex.view);
		addView(child);

		overlayVertex.linkParents();

		setVertexGraph(group);
	}

	@Override
	public final boolean onBackPressed() {
		// Consumed, so the container stays open; closing happens when the swipe to the overlay ends.
		swipeToVertex(overlayVertex);
		return true;
	}

	@Override
	protected void setDelta(float delta) {
		super.setDelta(delta);
		// The overlay is updated after the base class has applied the delta.
		onSwipeProgress(delta);
	}

	protected Edge getInitialDirection() {
		return initialDirection;
	}

	protected SwipeOverlayScreen getSwipeOverlayScreen() {
		return swipeOverlayScreen;
	}

	protected ViewNode getScreenVertex() {
		return screenVertex;
	}

	protected Anchor getScreenEffectVertex() {
		return screenEffectVertex;
	}

	/**
	 * With size 1000 and RIGHT, a delta of 250 gives 0.25 and a delta of -250 gives 1 - 0.25 =
	 * 0.75. With LEFT, a delta of 250 gives 0.75 and a delta of -250 gives 0.25. A zero size gives
	 * a ratio of 0.
	 */
	protected void onSwipeProgress(float delta) {
		int size = getSize();
		float ratio = size == 0 ? 0 : delta / size;
		if (initialDirection == Edge.TOP || initialDirection == Edge.LEFT)
			ratio = ratio > 0 ? 1 - ratio : Math.abs(ratio);
		else if (ratio < 0)
			ratio = 1 - Math.abs(ratio);
		swipeOverlayScreen.setDelta(ratio);
	}

	protected void onLayoutReady() {
		// The screen node is null until setUp runs.
		if (screenVertex != null)
			swipeToVertex(screenVertex);
	}

	protected void onSwipeFinished() {}

	protected static Edge getOppositeDirection(Edge direction) {
		// A null direction throws NullPointerException at the switch, and any unmatched value
		// throws IllegalArgumentException.
		switch (direction) {
			case LEFT:
				return Edge.RIGHT;
			case RIGHT:
				return Edge.LEFT;
			case TOP:
				return Edge.BOTTOM;
			case BOTTOM:
				return Edge.TOP;
			default:
				throw new IllegalArgumentException("Strange direction: " + direction);
		}
	}

	public static OpenAndSwipeToCloseScreenContainer open(LifecycleContainer child, Edge direction) {
		OpenAndSwipeToCloseScreenContainer container = new OpenAndSwipeToCloseScreenContainer(child.getContext());
		// setUp runs before the container is returned, so the graph exists before the first
		// layout.
		container.setUp(child, direction);
		return container;
	}
}
