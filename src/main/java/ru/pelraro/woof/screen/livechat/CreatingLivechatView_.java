/*
 * Creates and wires the header row view. The private constructor reads noPhotoPadding and takes
 * the shared MainThreadLiveChatManager. create() then inflates create_livechat_item_header, and
 * the notifier call during inflation runs onViewChanged. onViewChanged finds the photo button and
 * name field, sends photo taps to the listener and attaches the name watcher, so edits reach the
 * presenter only after this binding.
 */
package ru.pelraro.woof.screen.livechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.widget.adaptivetext.AdaptiveEditText;

@SuppressLint("ViewConstructor")
public final class CreatingLivechatView_ extends CreatingLivechatView
        implements HasViews, OnViewChangedListener {

    /**
     * Limits inflation to a single pass so the click handler and the watcher are added only once.
     */
    private boolean hasInflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private CreatingLivechatView_(Context context, LiveChatController.ChatSelectionListener chatSelectionListener) {
        super(context, chatSelectionListener);
        // The notifier is replaced only during the constructor, so this view registers on its own
        // notifier; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.noPhotoPadding = getContext().getResources().getDimensionPixelSize(R.dimen.livechat_no_photo_padding);
        this.presenter = MainThreadLiveChatManager.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CreatingLivechatView create(Context context, LiveChatController.ChatSelectionListener chatSelectionListener) {
        CreatingLivechatView_ instance = new CreatingLivechatView_(context, chatSelectionListener);
        // onFinishInflate inflates the layout and binds the views before the instance is returned,
        // so callers get a ready row.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!this.hasInflated) {
            this.hasInflated = true;
            inflate(getContext(), R.layout.create_livechat_item_header, this);
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.photoButton = ((ImageView) hasViews.internalFindViewById(R.id.add_photo_button));
        // nameInput is used below without a null check, so the layout must contain R.id.chat_name;
        // the photo button is optional.
        this.nameInput = ((AdaptiveEditText) hasViews.internalFindViewById(R.id.chat_name));

        if (photoButton != null) {
            photoButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CreatingLivechatView_.this.listener.onAddPhotoClicked();
                }
            });
        }

        nameInput.addGradation(20.0F);
        nameInput.addGradation(20.0F);

        // The watcher is attached once here; accept later removes and re-adds this same instance
        // around setText.
        nameInput.addTextChangedListener(nameWatcher);
    }
}
