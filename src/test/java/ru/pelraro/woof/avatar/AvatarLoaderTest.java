package ru.pelraro.woof.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.dao.UiContact;
import stubserver.StubServer;

/**
 * Job 66: avatar URLs by address kind, and a contact without an avatar: the view gets the letter
 * drawable at once, the server's 404 is remembered as "no avatar", so no bitmap is ever delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarLoaderTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(HostOverride.PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HostOverride.PROPERTY);
        server.stop();
    }

    @Test
    public void urlsFollowTheAddressKind() {
        assertEquals("https://api.messenger.example/expressions/get?f=native&type=floorBigBuddyIcon&t=123456",
                AvatarUrls.buildAvatarUrl("123456", false, false, false));
        assertEquals("https://api.messenger.example/expressions/get?f=native&type=floorLargeBuddyIcon&t=room@chat.agent",
                AvatarUrls.buildAvatarUrl("room@chat.agent", true, true, true));
        assertEquals("https://avatars.messenger.example/mail.example/bob/_mrimavatar128",
                AvatarUrls.buildAvatarUrl("bob@mail.example", false, true, false));
        assertEquals("", AvatarUrls.buildAvatarUrl("@mail.example", false, true, false));
    }

    @Test
    public void contactWithoutAvatarGetsLetterDrawableAndNoBitmap() throws Exception {
        AvatarLoaders loader = AvatarLoaders.getInstance(RuntimeEnvironment.getApplication());
        final UiContact contact = new UiContact() {
            @Override
            public String getKey() {
                return "70001";
            }

            @Override
            public String getName() {
                return "Nora";
            }

            @Override
            public String getSortKey() {
                return "nora";
            }
        };
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        final Bitmap[] delivered = new Bitmap[1];
        AvatarTarget target = new AvatarTarget(view) {
            @Override
            protected void setAvatar(ImageView v, UiContact c, Bitmap bitmap) {
                super.setAvatar(v, c, bitmap);
                if (bitmap != null) {
                    delivered[0] = bitmap;
                }
            }
        };

        loader.addCallback(contact, target);
        assertTrue(view.getDrawable() instanceof LetterAvatars.LetterDrawable);

        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (loader.metaByContact.get(contact) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNotNull(loader.metaByContact.get(contact));
        assertNull(loader.memoryCache.get(contact));
        assertNull(delivered[0]);
        loader.removeCallback(target);
    }
}
