package ru.pelraro.woof.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 3: screens pushed on the host's stack get the activity's lifecycle; back pops them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StackScreenContainerTest {
    private ActivityController<LifecycleActivity> controller;
    private LifecycleActivity activity;
    private StackScreenContainer stack;
    private LifecycleContainer base;

    /** A dialog-like screen: the one beneath it stays visible. */
    static final class MarkerScreen extends LifecycleContainer implements Marker {
        MarkerScreen(Context context) {
            super(context);
        }
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(LifecycleActivity.class).setup();
        activity = controller.get();
        stack = new StackScreenContainer(activity);
        base = new LifecycleContainer(activity);
        stack.addView(base);
        activity.setContentView(stack);
    }

    @Test
    public void topScreenIsResumedAndBackPopsIt() {
        assertEquals(LifecycleState.RESUMED, base.getState());

        LifecycleContainer top = new LifecycleContainer(activity);
        stack.addView(top);
        assertEquals(LifecycleState.RESUMED, top.getState());
        assertEquals(LifecycleState.ATTACHED, base.getState());

        activity.onBackPressed();
        assertEquals(LifecycleState.DETACHED, top.getState());
        assertEquals(1, stack.getChildCount());
        assertEquals(LifecycleState.RESUMED, base.getState());
        assertFalse(activity.isFinishing());

        // Only the base screen is left: the stack leaves back to the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenUnderDialogStaysShownAndFollowsTheActivity() {
        LifecycleContainer dialog = new MarkerScreen(activity);
        stack.addView(dialog);
        assertEquals(LifecycleState.SHOWN, base.getState());
        assertEquals(LifecycleState.RESUMED, dialog.getState());

        controller.pause().stop();
        assertEquals(LifecycleState.ATTACHED, dialog.getState());
        assertEquals(LifecycleState.ATTACHED, base.getState());

        controller.start().resume();
        assertEquals(LifecycleState.RESUMED, dialog.getState());
        assertEquals(LifecycleState.SHOWN, base.getState());
    }
}
