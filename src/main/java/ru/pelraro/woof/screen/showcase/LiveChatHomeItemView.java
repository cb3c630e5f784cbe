/*
 * Row view for a chat that shows its name, its avatar and a member count, and sends add-button
 * taps to the listener as onChatAddClick with the current chat. LiveChatHomeItemView_ binds the
 * views and injects the avatar loader and corner radius. It then calls inflated, which puts a
 * tinted user icon before the count text.
 */
package ru.pelraro.woof.screen.showcase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget2;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.ViewUtils;

@SuppressLint("ViewConstructor")
public class LiveChatHomeItemView extends LinearLayout implements ItemBinder {
    TextView titleView;
    ImageView avatarView;
    TextView membersCountView;
    Chat currentItem;
    final ShowcaseBlocks.ShowcaseListener listener;
    int cornerRadius;
    AvatarLoader avatarLoader;

    public LiveChatHomeItemView(Context context, ShowcaseBlocks.ShowcaseListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
    }

    @Override
    public void accept(Object item) {
        Chat chat = (Chat) item;
        currentItem = chat;
        titleView.setText(chat.getName());
        avatarLoader.addCallback(chat, new AvatarTarget2(avatarView, cornerRadius));
        int count = chat.chatInfo.membersCount;
        // A count of 0 or less makes the view INVISIBLE rather than GONE, so the row keeps its
        // layout space. For example, 12 members shows the formatted count and 0 hides it.
        if (count > 0) {
            ViewUtils.setVisible(membersCountView, true);
            ViewUtils.setTextIfChanged(membersCountView, ViewUtils.formatCount(count));
        } else {
            membersCountView.setVisibility(View.INVISIBLE);
        }
    }

    void addClick() {
        // currentItem is null until accept has run at least once.
        listener.onChatAddClick(currentItem);
    }

    void inflated() {
        Drawable drawable = BitmapUtils.getTintedDrawable(getResources(), R.drawable.ic_user_small,
                ContextCompat.getColor(getContext(), R.color.ghost_true_dense));
        membersCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    public Chat getCurrentItem() {return currentItem;}
}
