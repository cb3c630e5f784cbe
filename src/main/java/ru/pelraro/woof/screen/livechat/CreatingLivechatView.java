/*
 * Renders the header row of the create-live-chat list. accept binds a ChatInfo2 to the photo
 * button and the name field, and the name field's watcher writes each edit back to the presenter
 * as the chat title. The ChatSelectionListener passed in is kept for the photo button's click,
 * which CreatingLivechatView_ wires along with the presenter, views and padding.
 */
package ru.pelraro.woof.screen.livechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import life.o.R;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.widget.CircleBitmapDrawable;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveEditText;

@SuppressLint("ViewConstructor")
public class CreatingLivechatView extends FrameLayout implements ItemBinder {
    LiveChatManager presenter;
    ImageView photoButton;
    AdaptiveEditText nameInput;
    int noPhotoPadding;

    final LiveChatController.ChatSelectionListener listener;

    public CreatingLivechatView(Context context, LiveChatController.ChatSelectionListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void accept(Object item) {
        ChatInfo2 info = (ChatInfo2) item;
        // With an avatar, the button shows it as a circle with no padding or background. Without
        // one, it shows the add-photo icon inset by noPhotoPadding on its background. A null title
        // leaves the name field's text unchanged.
        if (info.avatar != null) {
            photoButton.setPadding(0, 0, 0, 0);
            photoButton.setBackgroundResource(0);
            photoButton.setImageDrawable(new CircleBitmapDrawable(info.avatar));
        } else {
            photoButton.setPadding(noPhotoPadding, noPhotoPadding, noPhotoPadding, noPhotoPadding);
            photoButton.setBackgroundResource(R.drawable.add_livechat_photo_bg);
            photoButton.setImageResource(R.drawable.ic_emj_photo);
        }

        // The watcher is detached so that setting the text does not echo back into the presenter
        if (info.title != null) {
            nameInput.removeTextChangedListener(nameWatcher);
            nameInput.setText(info.title);
            nameInput.addTextChangedListener(nameWatcher);
        }
    }

    /**
     * The watcher is kept in a field so that accept can remove and re-add the same instance. Every
     * text change, including deletion down to empty text, goes to setChatTitle.
     */
    final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            presenter.setChatTitle(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
