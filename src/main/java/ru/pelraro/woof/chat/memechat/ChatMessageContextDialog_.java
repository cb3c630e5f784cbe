/*
 * Builds the context dialog around the chat_message_context_dialog layout. The private constructor
 * runs init_, which reads dimensions and colours and fetches the profile store, media binder,
 * forwarder and name formatter while this view's notifier is current. create then calls
 * onFinishInflate, which inflates the layout once and triggers onViewChanged. That callback
 * assigns every view field and then runs init, so init sees all views and services already set.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.AnnotatedMessageForwarder;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;

@SuppressLint("ViewConstructor")
public final class ChatMessageContextDialog_ extends ChatMessageContextDialog implements HasViews, OnViewChangedListener {

    /**
     * Stops onFinishInflate from inflating the layout a second time when it is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private ChatMessageContextDialog_(Context context, ChatMessage message) {
        super(context, message);
        init_();
    }

    /**
     * The only way to get an instance, since the constructor is private; the returned dialog body
     * is already inflated and filled.
     */
    public static ChatMessageContextDialog create(Context context, ChatMessage message) {
        ChatMessageContextDialog_ view_ = new ChatMessageContextDialog_(context, message);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.chat_message_context_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration happens while this view's notifier is current, so it lands there; the
        // previous notifier is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        this.imageMargin = resources_.getDimensionPixelSize(R.dimen.message_context_image_margin);
        // The same dimension as the preview's maximum size in init, so text trimming starts at the
        // height of the largest preview.
        this.maxContentHeight = resources_.getDimensionPixelSize(R.dimen.context_content_size);
        this.secondaryColor = resources_.getColor(R.color.secondary);
        this.quaternaryColor = resources_.getColor(R.color.quaternary);
        this.profileManager = SingletonProfileStore.getInstance(getContext());
        {
            Context context = getContext();
            InjectedMessageMediaBinder binder;
            // The binder comes from one of two branches: the first creates it directly and runs
            // afterInject_, the second obtains it through an InjectedMessageMediaBinderCallable.
            if (org.androidannotations.api.a_2.Ay()) {
                binder = InjectedMessageMediaBinder.create(context);
                binder.afterInject_();
            } else {
                binder = org.androidannotations.api.f.e(new InjectedMessageMediaBinderCallable(context));
            }
            presenter = binder;
        }
        messageActions = AnnotatedMessageForwarder.getInstance(this.getContext());
        contactResolver = NameFormatters.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        timeView = ((TextView) hasViews.internalFindViewById(R.id.time));
        senderView = ((TextView) hasViews.internalFindViewById(R.id.sender));
        contentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.context_content_container));
        forwardButton = ((ViewGroup) hasViews.internalFindViewById(R.id.forward));
        copyButton = ((ViewGroup) hasViews.internalFindViewById(R.id.copy));
        deleteButton = ((ViewGroup) hasViews.internalFindViewById(R.id.delete));
        contentTextView = ((TextView) hasViews.internalFindViewById(R.id.content_text));
        // init runs last, after all seven lookups, because it uses every one of these views.
        init();
    }

}
