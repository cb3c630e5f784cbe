package life.o;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.woof.WoofApplication;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.lifecycle.OpenAndSwipeToCloseScreenContainer;
import stubserver.StubServer;

/** A people deep link asks the server for the presence of that user, then opens their profile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WoofApplication.class)
public class DeepLinkTest {

    @Test
    public void peopleLinkOpensTheProfileOfThatUser() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(HostOverride.PROPERTY, server.url());
        ProtoClient client = WimController.getInstanceAsync(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity_> host = null;
        try {
            server.addAccount("bob", "secret");
            Credentials.Builder credentials = Credentials.newBuilder();
            credentials.login = "bob";
            credentials.password = "secret";
            Profile.ProfileBuilder profile = Profile.builder();
            profile.nickname = "Bob";
            profile.avatarExpression = "avatar1";
            profile.credentials = credentials.build();
            SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(profile.build());
            client.startSession();
            for (int i = 0; i < 100 && !client.wimNetwork.isConnected(); i++) Thread.sleep(50);

            host = Robolectric.buildActivity(MainActivity_.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("olife://people/alice"))).setup();
            MainActivity_ activity = host.get();

            View top = null;
            for (int i = 0; i < 100 && !(top instanceof OpenAndSwipeToCloseScreenContainer); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                top = activity.stackContainer.getChildAt(activity.stackContainer.getChildCount() - 1);
            }
            assertTrue(String.valueOf(top), top instanceof OpenAndSwipeToCloseScreenContainer);
        } finally {
            if (host != null) host.pause().stop().destroy();
            client.wimNetwork.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && client.wimNetwork.isConnected(); i++) Thread.sleep(50);
            SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
            server.stop();
            System.clearProperty(HostOverride.PROPERTY);
        }
    }
}
