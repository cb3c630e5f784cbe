/*
 * Shows one channel's profile card: avatar, editable name and about text, member and read counts,
 * and a follow or followed button, with a settings menu for further actions. bind or setChannel
 * fills the views from a ChangeLinkArgs and keeps it in channel, which every click handler and
 * menu action reads later, so setChannel must run before any of them. Creators, admins and
 * moderators get editable fields and the snap control, while other viewers see only a follow or
 * followed button. Creators get an admin menu and others a mute and report menu. On detach, edited
 * name and about text go to channelEditor, which then saves them with update().
 */
package ru.pelraro.woof.screen.showcase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.ScreenRouter;
import ru.pelraro.woof.adapter.Bindable;
import ru.pelraro.woof.avatar.AvatarBinder;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.chat.ChannelRole;
import ru.pelraro.woof.chat.b.ChangeLinkArgs;
import ru.pelraro.woof.chat.b.ChatDataSource;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.f.ChannelEditor;
import ru.pelraro.woof.controller.f.LinkController;
import ru.pelraro.woof.controller.spam.AbuseReporter;
import ru.pelraro.woof.d.MuteStore;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.ListenerStubs;
import ru.pelraro.woof.util.StateKeys;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.RoundedBitmapView;
import ru.pelraro.woof.widget.dialog.ChoiceDialog;
import ru.pelraro.woof.widget.dialog.ChoiceDialog_;
import ru.pelraro.woof.widget.dialog.Dialog;
import ru.pelraro.woof.widget.dialog.MenuChoiceItem;
import ru.pelraro.woof.widget.dialog.MenuChoiceItemCritical_;
import ru.pelraro.woof.widget.dialog.MenuChoiceItem_;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog_;

/**
 * Fields are package-private so the subclass can fill views and dependencies and the nested menu
 * enums can read them.
 */
public class ShowcaseChannelView extends RelativeLayout implements Bindable {
    EditText aboutEdit;

    TextView membersCountView;

    View snapView;

    EditText nameEdit;

    RoundedBitmapView avatarView;

    Button followButton;

    View settingsView;

    Button followedButton;

    TextView readsCountView;

    /**
     * Role-dependent controls that setChannel hides before showing the ones the viewer's role
     * allows; the subclass fills this list as it finds the views.
     */
    List<View> controlViews;

    /**
     * Pixel radius applied to avatarView on each setChannel.
     */
    int cornerRadius;

    /**
     * Hold stubs from ListenerStubs until the setters replace them; the follow button, the
     * unfollow confirmation and the admin DELETE action all call through these fields.
     */
    View.OnClickListener followClickListener = ListenerStubs.stub(View.OnClickListener.class);
    View.OnClickListener unfollowClickListener = ListenerStubs.stub(View.OnClickListener.class);

    LinkController channelInfoLoader;

    AbuseReporter abuseReporter;

    MuteStore muteStore;

    ChannelEditor channelEditor;

    AvatarBinder avatarLoader;

    ChatDataSource chatStore;

    NameFormatter contactConverter;
    /**
     * The hosting Context cast to ScreenRouter; all dialogs and screens are shown through it.
     */
    final ScreenRouter router;

    /**
     * Receives the read count requested in loadDialogInfo, formats it with ViewUtils.formatCount
     * and writes it into readsCountView.
     */
    private LinkController.ReadsCountListener readsListener = new LinkController.ReadsCountListener() {
        @Override
        public final void onReadsCount(int i) {
            final String frequency = ViewUtils.formatCount(i);
            ViewUtils.setText(readsCountView, frequency);
        }
    };

    /**
     * Target that avatarLoader draws into; the subclass creates it after its views are found, and
     * releaseAvatar unbinds it.
     */
    AvatarTarget avatarTarget;

    /**
     * Channel from the last setChannel; null until then.
     */
    ChangeLinkArgs channel;

    public ShowcaseChannelView(Context context) {
        super(context);
        // Throws ClassCastException if the context does not implement ScreenRouter.
        router = (ScreenRouter) context;
    }

    @Override
    public final void bind(Object item) {
        // The item must be a ChangeLinkArgs; any other type fails the cast.
        setChannel((ChangeLinkArgs) item);
    }

    /**
     * Admin choices cancel the dialog before perform runs. Settings choices keep it open unless
     * handleSelect returns true, so MUTE can relabel its item in place while REPORT closes the
     * menu.
     */
    void onSettingsClick() {
        if (channel.info.creator) {
            ChoiceDialog dialog = ChoiceDialog_.create(getContext());
            dialog.setTitle(channel.info.name);
            String stamp = channel.info.stamp;
            // The subtitle carries the channel's stamp.
            dialog.setSubTitle(getResources().getString(R.string.showcase_menu_admin_link, stamp));
            dialog.setItems(getAdminsItems());
            dialog.setListener(new ChoiceDialog.ChoiceListener<AdminMenuAction>() {
                @Override
                public void onChoice(ChoiceDialog<AdminMenuAction> choiceDialog, MenuChoiceItem<AdminMenuAction> menuChoiceItem) {
                    choiceDialog.cancel();
                    menuChoiceItem.getItemId().perform(ShowcaseChannelView.this);
                }
            });
            router.showDialog(dialog);
        } else {
            ChoiceDialog dialog = ChoiceDialog_.create(getContext());
            dialog.setTitle(channel.info.name);
            dialog.setItems(getSettingsItems());
            dialog.setListener(new ChoiceDialog.ChoiceListener<SettingsMenuAction>() {
                @Override
                public void onChoice(ChoiceDialog<SettingsMenuAction> choiceDialog, MenuChoiceItem<SettingsMenuAction> menuChoiceItem) {
                    if (menuChoiceItem.getItemId().handleSelect(menuChoiceItem, ShowcaseChannelView.this)) {
                        choiceDialog.dismiss();
                    }
                }
            });
            router.showDialog(dialog);
        }
    }

    /**
     * Calling it again for another channel resets control visibility, rebuilds the followed-button
     * icon and starts a new read-count request.
     */
    public final void setChannel(ChangeLinkArgs contact) {
        channel = contact;
        avatarView.setCornerRadius(cornerRadius);
        avatarLoader.bind(getContact(contact), avatarTarget);

        nameEdit.setText(contact.info.name);
        aboutEdit.setText(contact.info.about);

        // A positive count is formatted and shown; zero or a negative count writes "0" and leaves
        // visibility as it was.
        if(contact.info.membersCount > 0) {
            ViewUtils.setVisible(membersCountView, true);
            ViewUtils.setText(membersCountView, ViewUtils.formatCount(contact.info.membersCount));
        } else {
            ViewUtils.setText(membersCountView, "0");
        }

        // Two separate copies of the check icon: the mutated one is tinted primary_calm for the
        // default state, and pressed and selected keep the plain one. mutate() keeps the tint from
        // reaching other drawables that share the same constant state.
        Drawable check = ContextCompat.getDrawable(getContext(), R.drawable.ic_check_small);
        Drawable mutatedCheck = ContextCompat.getDrawable(getContext(), R.drawable.ic_check_small).mutate();
        DrawableCompat.setTint(DrawableCompat.wrap(mutatedCheck), ContextCompat.getColor(getContext(), R.color.primary_calm));
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(StateKeys.pressedState, check);
        stateListDrawable.addState(StateKeys.selectedState, check);
        // StateListDrawable uses the first entry whose state set matches, so pressed and selected
        // are checked before this default entry.
        stateListDrawable.addState(StateKeys.defaultState, mutatedCheck);
        followedButton.setCompoundDrawablesRelativeWithIntrinsicBounds(stateListDrawable, null, null, null);

        // Hiding every control first keeps a view reused for another channel from showing buttons
        // left over from the previous one.
        for (View view : controlViews) {
            view.setVisibility(View.GONE);
        }
        aboutEdit.setVisibility(View.VISIBLE);

        // Editors get the snap control and editable fields; their follow buttons stay hidden.
        if(channel.info.creator || channel.getRole() == ChannelRole.admin || channel.getRole() == ChannelRole.moder) {
            snapView.setVisibility(View.VISIBLE);
            nameEdit.setEnabled(true);
            aboutEdit.setEnabled(true);
        } else {
            nameEdit.setEnabled(false);
            aboutEdit.setEnabled(false);
            // hasFlag(1) picks between the followed and follow button; the same check also gates
            // the MUTE and EDIT menu items.
            if (contact.hasFlag(1)) {
                followedButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
            // INVISIBLE rather than GONE, so the empty about field keeps its layout space.
            if (aboutEdit.getText().toString().isEmpty())
                aboutEdit.setVisibility(View.INVISIBLE);
        }

        loadDialogInfo();

        // Points channelEditor at this channel; any bitmap it reports is cropped to the given
        // insets with BitmapUtils.crop and shown in avatarView.
        channelEditor.sn = contact.info.sn;
        channelEditor.setAvatarListener(new ChannelEditor.BitmapListener() {
            @Override
            public final void onBitmap(Bitmap source, Rect insets) {
                avatarView.setImageBitmap(BitmapUtils.crop(source, insets));
            }
        });
    }

    final UiContact getContact(ChangeLinkArgs contact) {
        return contactConverter.toUiContact(contact);
    }

    /**
     * Wraps readsListener in a ListenerStubs handle, passes the handle's listener to
     * requestDialogInfo, and returns that handle as the request's Subscription.
     */
    public final Subscription loadDialogInfo() {
        ListenerStubs.Handle listenerHandle = ListenerStubs.wrap(LinkController.ReadsCountListener.class, readsListener);
        channelInfoLoader.requestDialogInfo(channel.info.sn, (LinkController.ReadsCountListener) listenerHandle.listener);

        return listenerHandle;
    }

    /**
     * Non-creator menu entries; each gives its label, and its handleSelect result tells the dialog
     * listener whether to dismiss.
     */
    private enum SettingsMenuAction {
        REPORT {
            @Override
            int getTextRes(ShowcaseChannelView channelView) {
                return R.string.showcase_menu_settings_report;
            }

            @Override
            boolean handleSelect(MenuChoiceItem<SettingsMenuAction> choiceItem, ShowcaseChannelView channelView) {
                channelView.abuseReporter.reportProfile(channelView.getContact(channelView.channel));
                ViewUtils.showToast(channelView.getContext(), R.string.abuse_report_sent);
                return true;
            }
        },
        MUTE {
            @Override
            int getTextRes(ShowcaseChannelView channelView) {
                // The label follows the current mute state: a muted channel offers unmute.
                return channelView.muteStore.isMuted(channelView.channel.info.sn) ? R.string.showcase_menu_settings_unmute : R.string.showcase_menu_settings_mute;
            }

            @Override
            boolean handleSelect(MenuChoiceItem<SettingsMenuAction> choiceItem, ShowcaseChannelView channelView) {
                // Toggles mute for the channel's sn and swaps the item label to the opposite
                // action; returning false keeps the dialog open so the new label shows.
                if (channelView.channel != null) {
                    MuteStore muteStore = channelView.muteStore;
                    String str = channelView.channel.info.sn;
                    if (muteStore.isMuted(str)) {
                        muteStore.unmute(str);
                        choiceItem.setText(R.string.showcase_menu_settings_mute);
                    } else {
                        muteStore.mute(str);
                        choiceItem.setText(R.string.showcase_menu_settings_unmute);
                    }
                }
                return false;
            }
        };

        /**
         * The label is fixed when the item is created, so MUTE changes it later through setText.
         */
        final MenuChoiceItem<SettingsMenuAction> toMenuItem(ShowcaseChannelView channelView) {
            return MenuChoiceItem_.create(channelView.getContext(), this, getTextRes(channelView));
        }

        abstract boolean handleSelect(MenuChoiceItem<SettingsMenuAction> choiceItem, ShowcaseChannelView channelView);

        abstract int getTextRes(ShowcaseChannelView channelView);
    }

    /**
     * MUTE comes first and only when hasFlag(1) holds; REPORT is always added, so the list has one
     * or two items.
     */
    List<MenuChoiceItem<SettingsMenuAction>> getSettingsItems() {
        List<MenuChoiceItem<SettingsMenuAction>> items = new ArrayList<MenuChoiceItem<SettingsMenuAction>>(2);
        if(channel.hasFlag(1)) {
            items.add(SettingsMenuAction.MUTE.toMenuItem(this));
        }
        items.add(SettingsMenuAction.REPORT.toMenuItem(this));
        return items;
    }

    /**
     * Creator menu entries with fixed labels; the menu listener cancels the dialog and then calls
     * perform.
     */
    private enum AdminMenuAction {
        EDIT(R.string.showcase_menu_admin_edit_link) {
            @Override
            void perform(ShowcaseChannelView view) {
                // Opens ChangeLinkDialog for the current channel.
                ChangeLinkDialog dialog = ChangeLinkDialog_.create(view.getContext(), view.channel);
                view.router.showDialog(dialog);
            }
        },DELETE(R.string.leave) {
            @Override
            void perform(final ShowcaseChannelView view) {
                // Asks for confirmation with the channel name in the text. A which value of -1
                // calls unfollowClickListener with followedButton as the clicked view, and any
                // other value dismisses the dialog.
                SimpleChoiceDialog.Builder builder = new SimpleChoiceDialog.Builder(view.getContext());
                builder.text = view.getResources().getString(R.string.showcase_menu_admin_delete_description, view.channel.info.name);
                builder.positiveText(R.string.delete).
                        withCancel().listener = new Dialog.DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        if (which == -1)
                            view.unfollowClickListener.onClick(view.followedButton);
                        else dialog.dismiss();
                    }
                };

                view.router.showDialog(SimpleChoiceDialog_.create(builder));
            }

            // Makes toMenuItem build DELETE with MenuChoiceItemCritical_.
            @Override
            public boolean isCritical() {
                return true;
            }
        };
        private final int textRes;

        public boolean isCritical() {
            return false;
        }

        final MenuChoiceItem<AdminMenuAction> toMenuItem(ShowcaseChannelView view) {
            return isCritical() ?
                MenuChoiceItemCritical_.create(view.getContext(), this, textRes) :
                MenuChoiceItem_.create(view.getContext(), this, textRes);
        }

        abstract void perform(ShowcaseChannelView view);

        AdminMenuAction(int textRes) {
            this.textRes = textRes;
        }
    }

    /**
     * Same layout as getSettingsItems: EDIT only when hasFlag(1) holds, DELETE always last.
     */
    List<MenuChoiceItem<AdminMenuAction>> getAdminsItems() {
        List<MenuChoiceItem<AdminMenuAction>> items = new ArrayList<MenuChoiceItem<AdminMenuAction>>(2);
        if(channel.hasFlag(1)) {
            items.add(AdminMenuAction.EDIT.toMenuItem(this));
        }
        items.add(AdminMenuAction.DELETE.toMenuItem(this));
        return items;
    }

    public void setFollowClickListener(View.OnClickListener listener) {
        followClickListener = listener;
    }

    public void setUnFollowClickListener(View.OnClickListener listener) {
        unfollowClickListener = listener;
    }

    /**
     * Unbinds avatarTarget from avatarLoader; onDetachedFromWindow does not do this.
     */
    public final void releaseAvatar() {
        avatarLoader.unbind(avatarTarget);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The name is taken only when non-empty and different from the current one. Example: with
        // name "News", a field of "" gives no change and "News2" sets the name.
        boolean updateTitle = !nameEdit.getText().toString().isEmpty() &&
                !nameEdit.getText().toString().equals(channel.info.name);
        // About counts as changed when it was null and the field has text, or was non-null and the
        // field differs; clearing a non-null about therefore sends an empty string.
        boolean updateAbout = (channel.info.about == null && !aboutEdit.getText().toString().isEmpty()) ||
                (channel.info.about != null && !aboutEdit.getText().toString().equals(channel.info.about));

        if (updateTitle) {
            channelEditor.name = nameEdit.getText().toString();
        }
        if (updateAbout) {
            channelEditor.about = aboutEdit.getText().toString();
        }

        // update() runs on every detach, even when neither field changed.
        channelEditor.update();

        resetFocus();
    }

    /**
     * Clears focus from both text fields; the avatar click handler also calls it after opening the
     * chooser.
     */
    final void resetFocus() {
        ViewUtils.clearFocus(nameEdit);
        ViewUtils.clearFocus(aboutEdit);
    }
}
