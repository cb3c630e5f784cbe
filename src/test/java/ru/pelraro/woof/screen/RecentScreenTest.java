package ru.pelraro.woof.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import life.o.MainActivity_;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.WoofApplication;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.screen.recent.RecentSharingInviteItemView;
import ru.pelraro.woof.widget.bottomsheet.BottomSheet;

/** Job 19: the recents grid of the started app holds the invite and share cells; invite opens InviteScreen, share the share sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WoofApplication.class)
public class RecentScreenTest {

    /** The profile store outlives a test: the next one starts without a profile. */
    @After
    public void dropProfile() {
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
    }

    @Test
    public void inviteCellOpensInviteScreenAndShareCellOpensShareSheet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = "alice@example";
        credentials.password = "secret";
        Profile.ProfileBuilder profile = Profile.builder();
        profile.nickname = "Alice";
        profile.avatarExpression = "avatar";
        profile.credentials = credentials.build();
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());
        MainActivity_ host = Robolectric.buildActivity(MainActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = host.getWindow().getDecorView();

        List<View> cells = find(root, RecentSharingInviteItemView.class);
        assertEquals(2, cells.size());
        cells.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, find(root, InviteScreen.class).size());

        cells.get(1).performClick();
        Dialog sheet = null;
        for (int i = 0; i < 50 && !(sheet instanceof BottomSheet); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            sheet = ShadowDialog.getLatestDialog();
        }
        assertTrue(sheet instanceof BottomSheet && sheet.isShowing());
    }

    private static List<View> find(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
