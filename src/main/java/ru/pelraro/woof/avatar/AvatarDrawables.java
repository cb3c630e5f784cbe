package ru.pelraro.woof.avatar;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.AvatarColors;

public final class AvatarDrawables {

    public static Drawable drawableForContact(UiContact contact, Resources res) {
        LetterAvatars.LetterParams params = new LetterAvatars.LetterParams();
        params.name = contact.getName();
        params.fromContact = true;
        // Chat contacts are recognised only by this key suffix.
        params.isChat = contact.getKey().endsWith("@chat.agent");
        return drawableForAddress(contact.getKey(), params, res);
    }

    public static Drawable drawableForAddress(String address, LetterAvatars.LetterParams params, Resources res) {
        // Colour and emoji are keyed on the address, not the display name.
        params.bgColor = AvatarColors.colorForName(address, res);
        params.emoji = AvatarColors.emojiForName(address, res);
        return drawableFromParams(params, res);
    }

    public static Drawable drawableFromParams(LetterAvatars.LetterParams params, Resources res) {
        // A null or empty name becomes "?". This changes the caller's params object.
        if (TextUtils.isEmpty(params.name)) {
            params.name = "?";
        }
        return LetterAvatars.createDrawable(params, res);
    }
}
