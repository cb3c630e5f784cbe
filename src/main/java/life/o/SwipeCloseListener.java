package life.o;

import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.SwipeToCloseScreenContainer;

/**
 * Removes the container from the host when its swipe ends.
 */
public final class SwipeCloseListener implements SwipeScreenContainer.SwipeEndListener {
    
    /**
     * main activity host
     */
    final ContainerHost host;

    /**
     * Screen container to swipe to close
     */
    final SwipeToCloseScreenContainer container;

    /**
     * Constructor
     *
     * @param host      main activity host
     * @param container Screen container to swipe to close
     */
    public SwipeCloseListener(ContainerHost host, SwipeToCloseScreenContainer container) {
        this.host = host;
        this.container = container;
    }

    @Override
    public void onSwipeEnd() {
        // removeLifecycleContainer also removes every screen stacked above this container.
        host.removeLifecycleContainer(container);
    }
}
