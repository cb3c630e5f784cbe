/*
 * Maps a name to a stable avatar colour and emoji resource: the name's UTF-8 bytes are
 * CRC32-hashed, and the hash modulo the palette size indexes a palette read once from resources.
 * Results go into two 512-entry LRU caches keyed by name. The palettes stay in static fields for
 * the life of the process, so the Resources passed on later calls go unused.
 */
package ru.pelraro.woof.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.LruCache;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

import life.o.R;

import ru.pelraro.woof.dao.UiContact;

public final class AvatarColors {
    /**
     * A hit skips hashing; an entry evicted by the LRU is recomputed to the same value.
     */
    private static LruCache<String, Integer> nameColorCache = new LruCache<>(512);
    private static LruCache<String, Integer> nameEmojiCache = new LruCache<>(512);
    private static int[] colors = null, emojis = null;

    public static int colorForContact(UiContact contact, Resources resources) {
        return colorForName(contact.getKey(), resources);
    }

    public static int colorForName(String name, Resources resources) {
        Integer cached = nameColorCache.get(name);
        if (cached != null) {
            return cached;
        } else {
            // Example: a CRC of 10 with a palette of 8 colours picks index 2, so the same name
            // lands on the same colour each time. The palette must not be empty, since a modulo by
            // zero throws.
            long crc = crc32Hash(name);
            if (colors == null) {
                TypedArray typedArray = resources.obtainTypedArray(R.array.avatar_colors);
                colors = new int[typedArray.length()];
                for (int i = 0; i < typedArray.length(); i++) {
                    colors[i] = typedArray.getColor(i, 0);
                }
                typedArray.recycle();
            }
            int result = colors[(int) (crc % colors.length)];
            nameColorCache.put(name, result);
            return result;
        }
    }

    public static int emojiForName(String name, Resources resources) {
        Integer cached = nameEmojiCache.get(name);
        if (cached != null) {
            return cached;
        } else {
            long crc = crc32Hash(name);
            if (emojis == null) {
                TypedArray typedArray = resources.obtainTypedArray(R.array.avatar_emojis);
                emojis = new int[typedArray.length()];
                for (int i = 0; i < typedArray.length(); i++) {
                    emojis[i] = typedArray.getResourceId(i, 0);
                }
                typedArray.recycle();
            }
            int result = emojis[(int) (crc % emojis.length)];
            nameEmojiCache.put(name, result);
            return result;
        }
    }

    private static final ThreadLocal<CRC32> crcHolder = new ThreadLocal<CRC32>() {
        @Override
        protected CRC32 initialValue() {
            return new CRC32();
        }
    };

    private static long crc32Hash(String name) {
        // CRC32 keeps running state, so each thread gets its own instance. It is reset after the
        // value is read, so the next name starts from a clean state.
        CRC32 crc32 = crcHolder.get();
        crc32.update(name.getBytes(Charset.forName("UTF-8")));
        long value = crc32.getValue();
        crc32.reset();
        return 0xFFFFFFFFL & value;
    }
}
