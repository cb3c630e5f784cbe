package ru.pelraro.woof.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.PhoneBookSyncTest.PhoneBook;
import ru.pelraro.woof.controller.contacts.SerialPhoneBookSync;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.screen.invite.InviteContactItemView;
import ru.pelraro.woof.screen.recent.RecentSharingInviteItemView;
import ru.pelraro.woof.widget.bottomsheet.BottomSheet;

/**
 * The recents grid of the started app holds the invite and share cells; invite opens InviteScreen,
 * which lists by name the phone-book contacts that are not on the app (the book the session start sent comes back
 * as phone contacts); share opens the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentScreenTest {

    @Test
    public void inviteCellOpensInviteScreenAndShareCellOpensShareSheet() throws Exception {
        ServerSession session = ServerSession.start();
        PhoneBook.rows.clear();
        PhoneBook.rows.put(1, new String[]{"Zoe", "+79160000001"});
        PhoneBook.rows.put(2, new String[]{"Ann", "+79160000002"});
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // the phone-book sync is the process's: as in a new process it holds no pending list, so the session start reads the book
        ReflectionHelpers.setField(SerialPhoneBookSync.getInstance_(RuntimeEnvironment.getApplication()), "changedEntities", null);
        try {
            session.app("me");
            MainActivity_ host = session.host();
            View root = host.getWindow().getDecorView();
            // the phone book the session start sent has come back as phone contacts
            assertTrue(ServerSession.waitFor(() -> CompletableFuture.supplyAsync(() -> SynchronizedDaoManager.getInstance(host)
                    .getPhoneContactDao().query("").stream().filter(c -> c.phoneNumber.startsWith("+7916")).count()).join() == 2));
            List<View> cells = find(root, RecentSharingInviteItemView.class);
            assertEquals(2, cells.size());
            cells.get(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, find(root, InviteScreen.class).size());
            assertTrue(ServerSession.waitFor(() -> invited(root).equals(Arrays.asList("Ann +79160000002", "Zoe +79160000001"))));

            cells.get(1).performClick();
            assertTrue(ServerSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheet && ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            session.stop();
        }
    }

    /** The rows of the invite list for this test's numbers (the database is the process's), top down. */
    private static List<String> invited(View root) {
        List<String> rows = new ArrayList<>();
        for (View row : find(root, InviteContactItemView.class)) {
            String phone = ((TextView) row.findViewById(R.id.subtitle)).getText().toString();
            if (phone.startsWith("+7916")) rows.add(((TextView) row.findViewById(R.id.title)).getText() + " " + phone);
        }
        return rows;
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
