/*
 * Contact send-target row whose avatar is drawn into an ImageView with rounded corners.
 */
package ru.pelraro.woof.screen.send;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import ru.pelraro.woof.avatar.AvatarImageListener;
import ru.pelraro.woof.avatar.AvatarListener;
import ru.pelraro.woof.dao.UiContact;

@SuppressLint("ViewConstructor")
public class SendMyChannelTargetView<T extends UiContact> extends BaseSendContactTargetView<T, ImageView> {
    ImageView avatar;

    int cornerRadius;

    public SendMyChannelTargetView(final Context context, TargetViewArgs<T> _args) {
        super(context, _args);
    }

    @Override
    protected AvatarListener<ImageView> getAvatarListener() {
        // avatar and cornerRadius are read at call time, so both must be set before this runs; a
        // null view or a zero radius is passed on as it is.
        return new AvatarImageListener(avatar, cornerRadius);
    }
}
