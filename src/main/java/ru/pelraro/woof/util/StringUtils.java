package ru.pelraro.woof.util;

/**
 * Checks on contact addresses.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Group chats are addressed as "...@chat.agent"; null is no chat id.
     */
    public static boolean isChatId(String sn) {
        return sn != null && sn.endsWith("@chat.agent");
    }
}
