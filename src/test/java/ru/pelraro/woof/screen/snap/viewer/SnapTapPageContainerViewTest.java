package ru.pelraro.woof.screen.snap.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.lifecycle.LifecycleActivity;
import ru.pelraro.woof.pager.PageFactory;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.screen.snap.SnapItem;

/** Job 58: a story is tapped through snap by snap; holding a finger pauses and pages nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnapTapPageContainerViewTest {
    private SnapItemPager pager;
    private SnapTapPageContainerView tapContainer;

    @Before
    public void setUp() {
        LifecycleActivity activity = Robolectric.buildActivity(LifecycleActivity.class).setup().get();
        pager = SnapItemPagerImpl.create(activity);
        for (int i = 0; i < 3; i++) {
            pager.items.add(new SnapItem(new Snap(), new SnapStory()));
        }
        // As the story view sets it: back in the left quarter, on in the rest; pages change at once.
        tapContainer = new SnapTapPageContainerView_(activity);
        tapContainer.setTapZones(0.25f, 0.75f);
        tapContainer.instantScroll = true;
        tapContainer.setConfig(new PagerConfig<SnapItem>(pager, new PageFactory<SnapItem>() {
            @Override
            public PageView<SnapItem> createPage(Context context) {
                return new PageView<SnapItem>(context) {
                };
            }
        }));
        activity.setContentView(tapContainer);
        tapContainer.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        tapContainer.layout(0, 0, 1000, 1000);
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 500, 0);
        tapContainer.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapsOnTheEdgesMoveBetweenSnaps() {
        touch(MotionEvent.ACTION_DOWN, 900);
        touch(MotionEvent.ACTION_UP, 900);
        assertEquals(1, pager.currentIndex);

        touch(MotionEvent.ACTION_DOWN, 900);
        touch(MotionEvent.ACTION_UP, 900);
        assertEquals(2, pager.currentIndex);

        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 100);
        assertEquals(1, pager.currentIndex);

        // The right zone takes three quarters of the width: a tap in the middle goes on too.
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_UP, 500);
        assertEquals(2, pager.currentIndex);
    }

    @Test
    public void holdingPagesNothingAndTheNextTapPagesAgain() {
        touch(MotionEvent.ACTION_DOWN, 900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        touch(MotionEvent.ACTION_UP, 900);
        assertEquals(0, pager.currentIndex);

        // The hold is forgotten on release: a quick tap right after it pages.
        touch(MotionEvent.ACTION_DOWN, 900);
        touch(MotionEvent.ACTION_UP, 900);
        assertEquals(1, pager.currentIndex);
    }
}
