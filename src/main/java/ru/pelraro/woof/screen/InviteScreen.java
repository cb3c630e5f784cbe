/*
 * The base of the invite screen. It holds the contact list, search header and invite button that
 * InviteScreen_ binds. It turns the presenter's checked contacts into one SMS intent, keeps the
 * invite button above the soft keyboard, and lets the search header handle the back press first.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Button;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.Collection;

import life.o.ContainerHost;

import ru.pelraro.woof.invite.SmsLauncher;
import ru.pelraro.woof.screen.invite.InviteContactsList;
import ru.pelraro.woof.screen.invite.InviteScreenParts;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.util.statusbar.StatusBarConfig;
import ru.pelraro.woof.widget.SearchHeader;

public class InviteScreen extends KeyboardHeightScreen {
    RecyclerView recyclerView;
    SearchHeader searchHeader;

    Button inviteButton;

    InviteScreenParts presenter;


    final ContainerHost router;
    SmsLauncher smsLauncher;

    public InviteScreen(Context context) {
        super(context);
        // The context must implement ContainerHost; InviteScreen_ uses router to remove this
        // screen when the back button is tapped.
        router = (ContainerHost) context;
    }

    // Opens the SMS app addressed to the phone numbers of the listed contacts
    final void sendInvites() {
        // Collections2.transform returns a lazy view, so apply runs while the join walks it. A
        // null entry becomes an empty string, which leaves an empty slot between two separators.
        Collection collection = Collections2.transform(presenter.selection.getCheckedItems(), new Function() {
            @Override
            public Object apply(Object o) {
                InviteContactsList.Contact2 entry = (InviteContactsList.Contact2) o;
                return entry == null ? "" : entry.phone;
            }
        });
        if (!collection.isEmpty()) {
            // Numbers are joined with semicolons into one sms: URI, so two numbers become 111;222
            // before encoding. With nothing checked, no intent is sent, but the keyboard is still
            // hidden.
            smsLauncher.startSmsIntent(Uri.fromParts("sms", TextUtils.join(";", collection), null));
        }
        ViewUtils.hideSoftKeyboard(searchHeader.searchQuery);
    }

    @Override
    public final void onKeyboardHeightChanged(int offset) {
        if (offset == 0) {
            inviteButton.setTranslationY(0);
        } else {
            // Lifts the button by the keyboard height minus the navigation bar height when there
            // is a bar. For example, an offset of 900 with a 126 px bar gives -774, and an offset
            // of 0 puts the button back.
            inviteButton.setTranslationY(-(offset - (hasNavigationBar ? navigationBarHeight : 0)));
        }
    }

    @Override
    public final boolean onBackPressed() {
        // When toggleSearch returns true, the header has used the back press and the screen stays
        // open.
        if (searchHeader.toggleSearch()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected StatusBarConfig getStatusBarConfig() {
        if (DeviceUtils.isAtLeastLollipop()) {
            return StatusBarConfig.SEARCH_BAR;
        }
        return StatusBarConfig.DEFAULT;
    }
}
