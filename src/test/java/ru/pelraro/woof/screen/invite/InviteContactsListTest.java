package ru.pelraro.woof.screen.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.PhoneContact;
import ru.pelraro.woof.dao.PhoneNumber;
import ru.pelraro.woof.util.ContactsProvider;

/**
 * Job 51: the invite screen lists the phone-book contacts that are not app users yet (their number
 * is not in the PhoneNumber table), sorted by name, as the list the screen builds loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteContactsListTest {

    @Test
    public void listsPhoneBookContactsWithoutAppUsersSortedByName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final SynchronizedDaoManager db = SynchronizedDaoManager.getInstance(context);
        db.afterInject_();
        // The DAO refuses the UI thread, as in the app.
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                db.getPhoneContactDao().insert(contact("Zoe", "+79160000001"));
                db.getPhoneContactDao().insert(contact("Ann", "+79160000002"));
                db.getPhoneContactDao().insert(contact("Bob", "+79160000003"));
                PhoneNumber user = new PhoneNumber();
                user.phoneNumber = "+79160000003";
                user.sn = "bob";
                db.getPhoneNumberDao().insert(user);
            }
        });
        writer.start();
        writer.join();

        InjectedInviteContactsList list = InjectedInviteContactsList.create(context);
        ((ContactsProvider) list.contactsCache).afterInject_();
        list.attach();
        long deadline = System.currentTimeMillis() + 20000;
        while (list.getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the database is the process's: earlier tests' phone contacts may stand beside these
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItem(i).phone.startsWith("+7916")) listed.add(list.getItem(i).name + " " + list.getItem(i).phone);
        }
        assertEquals(Arrays.asList("Ann +79160000002", "Zoe +79160000001"), listed);
    }

    private static PhoneContact contact(String name, String phone) {
        PhoneContact contact = new PhoneContact();
        contact.name = name;
        contact.phoneNumber = phone;
        return contact;
    }
}
