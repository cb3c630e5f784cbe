/*
 * Sticker message whose pack and sticker ids are parsed from the media text and then turned into
 * an image URL sized for the screen density.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

import life.o.R;

import ru.pelraro.woof.dao.MessageData;

public final class StickerMessage extends ChatMessage {
    public int packId;
    public int stickerId;

    private StickerMessage(MessageData d) {
        super(d);

        // Expects exactly "ext:<pack>:sticker:<id>", ignoring case on the fixed words; e.g.
        // "ext:12:sticker:7" gives ids 12 and 7. Any other shape leaves both ids at 0, while a
        // non-number in either id sets both to -1.
        String[] parts = media.text.split(":");

        if (parts.length == 4
                && "ext".equalsIgnoreCase(parts[0])
                && "sticker".equalsIgnoreCase(parts[2])) {

            try {
                packId = Integer.parseInt(parts[1]);
                stickerId = Integer.parseInt(parts[3]);
            } catch (NumberFormatException e) {
                packId = -1;
                stickerId = -1;
            }


        }
    }

    @Override
    public final MessageType getType() {
        return MessageType.STICKER;
    }

    @Override
    public final String getDescription(Context context) {
        return context.getString(R.string.message_type_sticker);
    }

    public final String getStickerUrl(final Context context) {
        // The ENGLISH locale keeps %d output in ASCII digits whatever the device language.
        Locale locale = Locale.ENGLISH;
        Object[] args = new Object[4];
        args[0] = "https://content.example/store";
        args[1] = packId;
        args[2] = stickerId;
        String size;
        
        // High density asks for medium, low and medium density for small, and every other density,
        // xhdpi and above included, for large. For example, ids 12 and 7 on an xhdpi screen give
        // the base followed by /stickers/12/7/large.png.
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                size = "medium";
                break;
                
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                size = "small";
                break;
                
            default:
                size = "large";
                break;
        }
        
        args[3] = size;

        return String.format(
            locale,
            "%s/stickers/%d/%d/%s.png",
            args);
    }

    static StickerMessage create(MessageData mediaData) {
        return new StickerMessage(mediaData);
    }
}
