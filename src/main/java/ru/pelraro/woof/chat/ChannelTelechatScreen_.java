/*
 * Concrete subclasses that assemble the channel screen and its button bar. Each constructor fills
 * dependencies from singleton getters; create then inflates the layout, and the notifier calls
 * onViewChanged to look up views and wire clicks. Each class installs its own
 * OnViewChangedNotifier while injecting and restores the previous one afterwards, so registration
 * attaches to this instance's notifier. Order matters: presenter and the other dependencies are
 * set in the constructor before inflation, so the init reached from onViewChanged finds them.
 * Constructors are private, so instances come from create.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.snap.viewer.SnapTapPageContainerView;
import ru.pelraro.woof.mute.RecentsNotifierImpl;

@SuppressLint("ViewConstructor")
public final class ChannelTelechatScreen_
        extends ChannelTelechatScreen
        implements HasViews, OnViewChangedListener {

    /**
     * Guards inflation so the layout is added only once even if onFinishInflate runs again.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private ChannelTelechatScreen_(Context context, UiContact contact) {
        super(context, contact);
        init_();
    }

    /**
     * create calls onFinishInflate itself because the screen is built in code, not inflated from
     * XML.
     */
    public static ChannelTelechatScreen create(Context context, UiContact contact) {
        ChannelTelechatScreen_ instance = new ChannelTelechatScreen_(context, contact);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.telechat_screen, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // While this notifier is installed, registerOnViewChangedListener attaches this instance
        // to it; the previous notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        messageSource = CachedMessageExpiry.getInstance(getContext());
        chatPresenter = RecentsNotifierImpl.getInstance(getContext());
        Context listContext = getContext();
        MainThreadChatMessageList messageList;
        // When this check passes, the list is created directly and then given afterInject_;
        // otherwise it comes from a callable passed to f.e.
        if (org.androidannotations.api.a_2.Ay()) {
            messageList = MainThreadChatMessageList.create(listContext);
            messageList.afterInject_();
        } else {
            messageList = org.androidannotations.api.f.e(new MainThreadChatMessageListCallable(listContext));
        }
        // presenter must be set here, since the init called from onViewChanged reads it.
        presenter = messageList;
        contactController = ContactsControllerImpl.getInstance(getContext());
        router = AnnotatedMessageForwarder.getInstance(getContext());
        messageBinder = RecentsSyncManager.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViewFinder) {
        // pager is looked up before init because the base init configures it.
        pager = (SnapTapPageContainerView) hasViewFinder.internalFindViewById(R.id.pager);
        init();
    }

    /**
     * Button bar built the same way as the screen, from the channel_telechat_buttons layout.
     */
    public static final class ExtraButtons_ extends ExtraButtons implements HasViews, OnViewChangedListener {

        private boolean inflated = false;
        private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

        private ExtraButtons_(Context context, ExtraButtonsListener listener) {
            super(context, listener);
            init();
        }

        public static ExtraButtons create(Context context, ExtraButtonsListener listener) {
            ExtraButtons_ instance = new ExtraButtons_(context, listener);
            instance.onFinishInflate();
            return instance;
        }

        @Override
        public final void onFinishInflate() {
            if (!inflated) {
                inflated = true;
                inflate(getContext(), R.layout.channel_telechat_buttons, this);
                notifier.notifyViewChanged(this);
            }
            super.onFinishInflate();
        }

        @Override
        public <T extends View> T internalFindViewById(int id) {
            return (T) findViewById(id);
        }

        private void init() {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
            OnViewChangedNotifier.registerOnViewChangedListener(this);
            // dialogController is set before inflation so onMessageBound can use it once the bar
            // is attached.
            dialogController = ContactsComponent.getInstance(getContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        @Override
        public final void onViewChanged(HasViews hasViewFinder) {
            // Views not found in the layout stay null and get no click listener.
            addRemoveProgress = hasViewFinder.internalFindViewById(R.id.add_remove_progress);
            followButton = hasViewFinder.internalFindViewById(R.id.follow);
            View view_forward = hasViewFinder.internalFindViewById(R.id.forward);
            if(view_forward != null) view_forward.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ExtraButtons_.this.listener.onForwardClick();
                }
            });
            if(followButton != null) followButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ExtraButtons buttons = ExtraButtons_.this;
                    buttons.listener.onFollowClick();
                    // Progress is shown as soon as follow is clicked; the contact-add listener on
                    // the screen later hides the buttons or shows follow again.
                    buttons.showProgress();
                }
            });
            View view_more = hasViewFinder.internalFindViewById(R.id.more);
            if(view_more != null) view_more.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ExtraButtons_.this.listener.onMoreClick();
                }
            });
        }
    }
}
