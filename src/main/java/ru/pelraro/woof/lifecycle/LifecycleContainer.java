package ru.pelraro.woof.lifecycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.event.listener.Subscription;

/**
 * A view that has a lifecycle. The outermost container follows the hosting activity (a
 * LifecycleHost) and gets its back presses; every container inside it gets the state its nearest
 * container ancestor resolves for it (resolveChildState), and passes its own state on the same way.
 */
public class LifecycleContainer extends FrameLayout implements LifecycleListener, BackPressHandler, Lifecycle {
    private final LifecycleRegistry registry = new LifecycleRegistry() {
        @Override
        protected void onStateChanged() {
            // Only a shown container is drawn: a stacked screen under another (but under a Marker) or a
            // swipe screen away from the current vertex is below SHOWN and stays hidden.
            setVisibility(getState().compareTo(LifecycleState.SHOWN) >= 0 ? VISIBLE : INVISIBLE);
            syncChildState();
        }
    };
    /** Attached child containers, each with the direct child view of this container that holds it. */
    private final Map<LifecycleContainer, View> children = new LinkedHashMap<>();
    private final ArrayList<Subscription> parentSubscriptions = new ArrayList<>();

    public LifecycleContainer(Context context) {
        super(context);
        registry.addLifecycleListener(this);
    }

    public LifecycleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        registry.addLifecycleListener(this);
    }

    public LifecycleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registry.addLifecycleListener(this);
    }

    @Override
    public final LifecycleState getState() {
        return registry.getState();
    }

    final void setState(LifecycleState state) {
        registry.setState(state);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View child = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof LifecycleContainer)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof LifecycleContainer) {
            parentSubscriptions.add(((LifecycleContainer) parent).attachChild(this, child));
        } else if (getContext() instanceof LifecycleHost) {
            // The outermost container: it follows the activity and handles its back presses.
            final LifecycleHost host = (LifecycleHost) getContext();
            parentSubscriptions.add(host.addLifecycleListener(new HostStateListener(host)));
            parentSubscriptions.add(host.addBackPressHandler(new BackPressHandler() {
                @Override
                public boolean handleBackPress() {
                    return onBackPressed();
                }
            }));
            setState(host.getLifecycle().getState());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (Subscription subscription : parentSubscriptions) {
            subscription.unregister();
        }
        parentSubscriptions.clear();
        setState(LifecycleState.DETACHED);
        super.onDetachedFromWindow();
    }

    /**
     * Takes a container that sits in view (a direct child of this one) into this lifecycle. The
     * subscription drops it again.
     */
    protected Subscription attachChild(final LifecycleContainer container, View view) {
        children.put(container, view);
        container.setState(resolveChildState(view, getState()));
        return new Subscription() {
            @Override
            public void unregister() {
                children.remove(container);
            }
        };
    }

    /** The state a child gets while this container is in expected; by default the same. */
    protected LifecycleState resolveChildState(View child, LifecycleState expected) {
        return expected;
    }

    /** Resolves the state of every attached child again. */
    protected void syncChildState() {
        LifecycleState state = getState();
        for (Map.Entry<LifecycleContainer, View> entry : new ArrayList<>(children.entrySet())) {
            if (children.containsKey(entry.getKey())) {
                entry.getKey().setState(resolveChildState(entry.getValue(), state));
            }
        }
    }

    protected static LifecycleContainer asContainer(View view) {
        return view instanceof LifecycleContainer ? (LifecycleContainer) view : null;
    }

    /**
     * Back was pressed while this container is on top; true when it consumed the press.
     */
    public boolean onBackPressed() {
        return handleBackPress();
    }

    /**
     * By default the child containers are asked from the top down until one consumes it.
     */
    @Override
    public boolean handleBackPress() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            LifecycleContainer child = asContainer(getChildAt(i));
            if (child != null && child.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    // Steps of the lifecycle, for subclasses to follow.
    @Override
    public void onAttach() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDetach() {
    }

    /** Mirrors the host's state on each of its steps. */
    private final class HostStateListener implements LifecycleListener {
        private final LifecycleHost host;

        HostStateListener(LifecycleHost host) {
            this.host = host;
        }

        private void follow() {
            setState(host.getLifecycle().getState());
        }

        @Override
        public void onAttach() {
            follow();
        }

        @Override
        public void onShow() {
            follow();
        }

        @Override
        public void onHide() {
            follow();
        }

        @Override
        public void onDetach() {
            follow();
        }

        @Override
        public void onPause() {
            follow();
        }

        @Override
        public void onResume() {
            follow();
        }

        @Override
        public void onStart() {
            follow();
        }

        @Override
        public void onStop() {
            follow();
        }
    }
}
