package ru.pelraro.woof.editor.badges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.editor.EditorToolsTest;
import ru.pelraro.woof.editor.containers.EditorView;
import ru.pelraro.woof.screen.PreviewScreen;

/**
 * With a known location the editor lists the server's geo badge first; a tap on its cell
 * puts it on the photo, and Back closes the picker and keeps it there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeoBadgeTest {

    @Test
    public void tappedGeoBadgeStaysOnThePhoto() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(55.75);
            here.setLongitude(37.62);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            // The loader outlives a test: an earlier start may have cached a list fetched without a place.
            ReflectionHelpers.setStaticField(SingletonBadgeLoader.class, "instance", null);
            session.app("bob");
            PreviewScreen preview = EditorToolsTest.takePhoto(session);
            EditorView editor = ServerSession.find(preview, EditorView.class);

            preview.findViewById(R.id.geoBadges).performClick();
            RecyclerView cells = preview.findViewById(R.id.selector_geo_list);
            assertTrue(ServerSession.waitFor(() -> cells.getChildCount() > 0));
            cells.getChildAt(0).performClick();
            assertTrue(ServerSession.waitFor(() -> editor.badgeView.hasBadge()));
            assertEquals("geo-city", editor.badgeAdapter.getCurrentItem().badge.id);

            ((MainActivity_) preview.getContext()).onBackPressed();
            assertEquals(View.GONE, cells.getVisibility());
            assertTrue(preview.isAttachedToWindow());
            assertTrue(editor.badgeView.hasBadge());
            assertEquals("geo-city", editor.badgeAdapter.getCurrentItem().badge.id);
        } finally {
            session.stop();
        }
    }
}
