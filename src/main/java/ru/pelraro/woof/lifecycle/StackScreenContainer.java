/*
 * Keeps a stack of screens in which the top child gets the full lifecycle state, the one under a
 * Marker container gets at most SHOWN, and the rest get ATTACHED, or DETACHED when the default is
 * DETACHED. Back presses go to the top child, and the top child is removed if it does not handle
 * them. With keepBaseScreen false, the last child is never popped by back. Touches can be
 * redirected to a delegate view for one gesture.
 */
package ru.pelraro.woof.lifecycle;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.woof.util.CallbackHolder;

public class StackScreenContainer extends LifecycleContainer {
	public boolean keepBaseScreen = false;
	private StackEmptyListener stackEmptyListener;
	private View overrideTouchDelegate;

	public StackScreenContainer(Context context) {
		this(context, null);
	}

	public StackScreenContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StackScreenContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The listener starts as CallbackHolder's default rather than null.
		stackEmptyListener = CallbackHolder.getDefault(StackEmptyListener.class);
	}

	public void setOverrideTouchDelegate(View delegate) {
		// A cancel goes to the normal children only when no delegate is active, ending their
		// current gesture before touches are redirected.
		if (overrideTouchDelegate == null) {
			long uptimeMillis = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis,
					  MotionEvent.ACTION_CANCEL, 0, 0, 0);
			dispatchTouchEvent(event);
			event.recycle();
		}
		overrideTouchDelegate = delegate;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result;
		if (overrideTouchDelegate != null) {
			result = overrideTouchDelegate.dispatchTouchEvent(ev);
			// The delegate lasts for one gesture; after up or cancel, touches go to the children
			// again.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
				overrideTouchDelegate = null;
		}
		else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	@Override
	protected final LifecycleState resolveChildState(View child, LifecycleState defaultState) {
		LifecycleState state;
		int index = indexOfChild(child);
		int childCount = getChildCount();

		// For three children with a Marker on top, index 2 gets the default, index 1 gets
		// LifecycleState.min(default, SHOWN), and index 0 gets ATTACHED.
		if (index == childCount - 1)
			state = defaultState;
		else if (index == childCount - 2 && getChildAt(childCount - 1) instanceof Marker)
			state = LifecycleState.min(defaultState, LifecycleState.SHOWN);
		else
			state = defaultState == LifecycleState.DETACHED ? LifecycleState.DETACHED : LifecycleState.ATTACHED;

		return state;
	}

	@Override
	public final boolean onBackPressed() {
		// With keepBaseScreen false and one child, back goes to the base class; with two children,
		// the top child is offered it first.
		if (getChildCount() <= (keepBaseScreen ? 0 : 1)) {
			return super.onBackPressed();
		}
		else {
			int childIndex = getChildCount() - 1;
			LifecycleContainer child = asContainer(getChildAt(childIndex));
			// A child that is not a LifecycleContainer, or that does not handle back, is popped.
			if (child == null || !child.onBackPressed())
				removeViewAt(childIndex);
			return true;
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		syncChildState();
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		// A removed delegate must not keep receiving touches.
		if (child == overrideTouchDelegate)
			overrideTouchDelegate = null;
		syncChildState();
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		// Only removals through this method notify the listener. For example, with keepBaseScreen
		// false, going from two children to one fires it.
		boolean emptyStack = keepBaseScreen ? getChildCount() == 0 : getChildCount() == 1;
		if (emptyStack)
			stackEmptyListener.onStackEmpty();
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		boolean handled = false;
		int childCount = getChildCount();
		// Each child gets its own copy because a child may change the rect, and |= calls every
		// child, from top to bottom.
		for (int i = childCount - 1; i >= 0; i--)
			handled |= fitChild(getChildAt(i), new Rect(insets));
		return handled;
	}

	/** View.fitSystemWindows is protected, so it is reached by reflection for a child. */
	private static boolean fitChild(View child, Rect insets) {
		try {
			java.lang.reflect.Method fit = View.class.getDeclaredMethod("fitSystemWindows", Rect.class);
			fit.setAccessible(true);
			return (Boolean) fit.invoke(child, insets);
		} catch (ReflectiveOperationException e) {
			// Reflection failures surface as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	public void setStackEmptyListener(StackEmptyListener listener) {
		stackEmptyListener = listener;
	}

	public interface StackEmptyListener {
		void onStackEmpty();
	}
}
