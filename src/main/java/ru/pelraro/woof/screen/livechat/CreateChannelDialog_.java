/*
 * Concrete CreateChannelDialog that injects its dependencies and binds its views. build constructs
 * an instance, where init_ reads the avatar corner radius and obtains the chat data source and the
 * presenter from their factories. It then calls onFinishInflate, which inflates the layout once
 * and triggers onViewChanged. onViewChanged looks up every dialog view, applies the radius to the
 * avatar and attaches the avatar and done click handlers.
 */
package ru.pelraro.woof.screen.livechat;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

import ru.pelraro.woof.chat.data.ChatDataSourceFactory;
import ru.pelraro.woof.widget.RoundedBitmapView;

public final class CreateChannelDialog_ extends CreateChannelDialog
        implements HasViews, OnViewChangedListener
{

    /**
     * Makes onFinishInflate inflate and bind only on the first call.
     */
    private boolean initialized = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static CreateChannelDialog build(Context context) {
        CreateChannelDialog_ create_channel_dialog_ = new CreateChannelDialog_(context);
        create_channel_dialog_.onFinishInflate();
        return create_channel_dialog_;
    }

    private CreateChannelDialog_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        // This notifier is current only while init_ runs, so the listener registration attaches to
        // this instance; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before any views exist and applied to the avatar view in onViewChanged.
        avatarRadius = getContext().getResources().getDimensionPixelSize(R.dimen.channel_avatar_radius);
        chatManager = ChatDataSourceFactory.getInstance(getContext());
        presenter = CreateChannelPresenterFactory.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.create_channel_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a type mismatch shows up as a ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        dialogContent = hasViews.internalFindViewById(R.id.dialog_content);
        avatarView = (RoundedBitmapView) hasViews.internalFindViewById(R.id.channel_avatar);
        progressView = hasViews.internalFindViewById(R.id.create_progress);
        addAvatarButton = hasViews.internalFindViewById(R.id.add_channel_avatar);
        doneButton = (Button) hasViews.internalFindViewById(R.id.done_channel);
        nameInput = (EditText) hasViews.internalFindViewById(R.id.channel_name);
        avatarButton = hasViews.internalFindViewById(R.id.avatar_button);
        descriptionInput = (EditText) hasViews.internalFindViewById(R.id.channel_description);

        // No null checks here: the layout must provide every one of these ids, or binding throws
        // NullPointerException.
        avatarView.setCornerRadius(avatarRadius);
        avatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateChannelDialog_.this.add_channel_avatar();
            }
        });
        // Done goes to onDoneClick, which enters the progress state and passes the description to
        // the presenter.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateChannelDialog_.this.onDoneClick();
            }
        });
    }
}
