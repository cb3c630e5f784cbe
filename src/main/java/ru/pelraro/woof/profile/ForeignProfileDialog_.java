/*
 * Builds a ForeignProfileDialog that is ready to show. The private constructor fills the parent's
 * collaborator fields from per-context getInstance accessors, and create() then inflates the
 * foreign_profile_dialog layout into the view. Inflation fires the OnViewChangedNotifier, whose
 * callback onViewChanged looks up each child view, attaches click handlers for share, settings,
 * chat and avatar, and finally calls the parent's init() and bindContact(). showScore is
 * overridden so that the parent's version always runs on the main looper thread, posting through a
 * Handler when it is called from another thread. The constructor is private, so create() is the
 * way in, and it is also what triggers inflation and view binding.
 */
package ru.pelraro.woof.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarBinderFactory;
import ru.pelraro.woof.chat.ChatActions;
import ru.pelraro.woof.chat.model.ChatDataSourceFactory;
import ru.pelraro.woof.chat.model.ChatKey;
import ru.pelraro.woof.controller.contacts.BlockListController;
import ru.pelraro.woof.controller.contacts.ChannelControllerFactory;
import ru.pelraro.woof.controller.contacts.FormatterFactory;
import ru.pelraro.woof.controller.proto.ProtoController;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.spam.AbuseReporterFactory;
import ru.pelraro.woof.screen.SendTargetScreen;
import ru.pelraro.woof.screen.SendTargetScreen_;
import ru.pelraro.woof.screen.snap.viewer.OnePersonSnapViewerScreen;
import ru.pelraro.woof.screen.snap.viewer.OnePersonSnapViewerScreen_;
import ru.pelraro.woof.service.FollowServiceProvider;
import ru.pelraro.woof.storage.ContactRepository;
import ru.pelraro.woof.widget.buttons.DialogButton;
import ru.pelraro.woof.widget.dialog.ChoiceDialog;
import ru.pelraro.woof.widget.dialog.ChoiceDialog_;
import ru.pelraro.woof.widget.dialog.MenuChoiceItem;

@SuppressLint("ViewConstructor")
public final class ForeignProfileDialog_
        extends ForeignProfileDialog
        implements HasViews, OnViewChangedListener
{
    /**
     * Guards onFinishInflate so that the layout is inflated and the views are bound only once,
     * even if the method is called again.
     */
    private boolean inflated = false;
    /**
     * Collects the listeners registered while this instance's constructor runs. Calling
     * notifyViewChanged on it later dispatches to onViewChanged.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper so that showScore can hand work back to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ForeignProfileDialog_(Context context, ChatKey key) {
        super(context, key);
        // Swaps in this instance's notifier so the registration below lands on it, not on
        // whichever notifier was current. The previous notifier is restored at the end of the
        // constructor.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Every collaborator is assigned here, before create() inflates the layout, so all of them
        // are set by the time onViewChanged calls init() and bindContact().
        contactResolver = FormatterFactory.getInstance(getContext());
        muteStore = ContactRepository.getInstance(getContext());
        contactController = ChannelControllerFactory.getInstance(getContext());
        recentsController = RecentsController.getInstance(getContext());
        chatSessionProvider = FollowServiceProvider.getInstance(getContext());
        avatarLoader = AvatarBinderFactory.getInstance(getContext());
        chatRepository = ChatDataSourceFactory.getInstance(getContext());
        abuseReporter = AbuseReporterFactory.getInstance(getContext());
        Context loaderContext = getContext();
        ProfileRatingLoader ratingLoader;
        // The rating loader is built directly on the UI thread, otherwise through the library's executor
        if (org.androidannotations.api.a_2.DJ()) {
            ratingLoader = ProfileRatingLoader.build(loaderContext);
            // afterInject_ is called right after build and before the loader is stored in
            // ratingWidget.
            ratingLoader.afterInject_();
        } else {
            ratingLoader = org.androidannotations.api.f.e(new ProfileRatingLoader$1(loaderContext));
        }
        ratingWidget = ratingLoader;
        presenceController = ProtoController.getInstance(getContext());
        contactStore = BlockListController.getInstance(getContext());
        // Restores the notifier that was current before construction, so views constructed
        // afterwards do not register with this dialog's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Constructs the dialog and runs onFinishInflate at once. That call inflates the layout and
     * binds the views, so the returned object is fully wired.
     */
    public static ForeignProfileDialog create(Context context, ChatKey key) {
        ForeignProfileDialog_ dialog_ = new ForeignProfileDialog_(context, key);
        dialog_.onFinishInflate();
        return dialog_;
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.foreign_profile_dialog, this);
            // Fires onViewChanged on this instance now that the layout's children exist and can be
            // found.
            viewHelper.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the views have been bound on the
        // first one.
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A wrong type argument at the call site fails with a ClassCastException
        // at the caller's assignment, not inside this method.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Fields are filled from the inflated layout. An id that is absent from it yields null,
        // and the listener blocks below check for null before attaching.
        followButton = (DialogButton) hasViews.internalFindViewById(R.id.foreign_profile_dialog_main_button);
        notifyIcon = (ImageView) hasViews.internalFindViewById(R.id.foreign_profile_dialog_notification);
        nameView = (TextView) hasViews.internalFindViewById(R.id.foreign_profile_dialog_name);
        subtitleView = (TextView) hasViews.internalFindViewById(R.id.foreign_profile_dialog_nick);
        verifiedBadge = hasViews.internalFindViewById(R.id.celebrity);
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.foreign_profile_dialog_avatar);
        cameraButton = hasViews.internalFindViewById(R.id.foreign_profile_dialog_snap);
        scoreView = (TextView) hasViews.internalFindViewById(R.id.foreign_profile_score);
        followContainer = hasViews.internalFindViewById(R.id.foreign_profile_dialog_chat);
        // The share and settings views are not kept in fields; they are only looked up to attach
        // their click handlers.
        View view_foreign_profile_dialog_share = hasViews.internalFindViewById(R.id.foreign_profile_dialog_share);
        if (view_foreign_profile_dialog_share!= null) {
            view_foreign_profile_dialog_share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ForeignProfileDialog dialog = ForeignProfileDialog_.this;
                    SendTargetScreen screen = SendTargetScreen_.create(dialog.getContext());
                    // Wraps the contact link in a ContactLink send action. The second argument is
                    // passed through to SendTargetScreen unchanged.
                    screen.setSendAction(new ChatActions.ContactLink(dialog.getLinkToContact()), 536870912);
                    dialog.activity.showScreen(screen);
                }
            });
        }
        View view_foreign_profile_dialog_settings = hasViews.internalFindViewById(R.id.foreign_profile_dialog_settings);
        if (view_foreign_profile_dialog_settings!= null) {
            view_foreign_profile_dialog_settings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ForeignProfileDialog dialog = ForeignProfileDialog_.this;
                    ChoiceDialog choiceDialog = ChoiceDialog_.create(dialog.getContext());
                    choiceDialog.setTitle(dialog.contact.getName());
                    // BLOCK, REPORT and CLOSE are always offered. DELETE is added only when
                    // contactStore already holds this contact's id, giving four items instead of
                    // three.
                    choiceDialog.setItems(dialog.contactStore.hasContact(dialog.contact.getContactId())
                            ? Arrays.asList(new MenuChoiceItem[]{ForeignProfileDialog.ContactMenuAction.BLOCK.createMenuItem(dialog.getContext()),
                            ForeignProfileDialog.ContactMenuAction.REPORT.createMenuItem(dialog.getContext()),
                            ForeignProfileDialog.ContactMenuAction.CLOSE.createMenuItem(dialog.getContext()),
                            ForeignProfileDialog.ContactMenuAction.DELETE.createMenuItem(dialog.getContext())})
                            : Arrays.asList(new MenuChoiceItem[]{ForeignProfileDialog.ContactMenuAction.BLOCK.createMenuItem(dialog.getContext()),
                            ForeignProfileDialog.ContactMenuAction.REPORT.createMenuItem(dialog.getContext()),
                            ForeignProfileDialog.ContactMenuAction.CLOSE.createMenuItem(dialog.getContext())}));
                    choiceDialog.setListener(new ForeignProfileDialog$1(dialog));
                    dialog.activity.showDialog(choiceDialog);
                }
            });
        }
        if (followContainer!= null) {
            followContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ForeignProfileDialog_.this.onProfileActionStarted();
                }
            });
        }
        if (avatarView!= null) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ForeignProfileDialog dialog = ForeignProfileDialog_.this;
                    // Tapping the avatar does nothing when there are no unread snaps. With, for
                    // example, 3 unread snaps, it hides this dialog first and then opens the snap
                    // viewer for this contact's id.
                    if (dialog.unreadSnapCount != 0) {
                        OnePersonSnapViewerScreen screen = OnePersonSnapViewerScreen_.create(dialog.getContext());
                        OnePersonSnapViewerScreen.Params params = new OnePersonSnapViewerScreen.Params();
                        params.sn = dialog.contact.getContactId();
                        screen.setParams(params);
                        dialog.activity.hideDialog(dialog);
                        dialog.activity.showScreen(screen);
                    }
                }
            });
        }
        // init() runs before bindContact(), and both run after every view field above has been
        // assigned.
        init();
        bindContact();
    }

    @Override
    public final void showScore(final int rating) {
        // If the caller is on the main looper's thread, the parent renders the score directly.
        // Otherwise the same call is posted to mainHandler and runs later with the captured
        // rating.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showScore(rating);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ForeignProfileDialog_.super.showScore(rating);
                }
            });
        }
    }

}
