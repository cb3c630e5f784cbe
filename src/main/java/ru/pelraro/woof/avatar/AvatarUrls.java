package ru.pelraro.woof.avatar;

import ru.pelraro.ui.thread.ReleaseUtils;

public final class AvatarUrls {

    /**
     * Reused only on the UI thread. Other threads get their own builder because StringBuilder is
     * not synchronized.
     */
    private static StringBuilder sharedBuilder = new StringBuilder();

    public static String buildAvatarUrl(String address, boolean largeJpeg, boolean isMail, boolean isChat) {
        // Non-mail addresses and chats use the expressions endpoint. Mail addresses use the
        // per-domain avatar path.
        if (!isMail || isChat) {
            return ReleaseUtils.isUiThread()
                    ? buildExpressionUrl(sharedBuilder, address, largeJpeg)
                    : buildExpressionUrl(new StringBuilder(), address, largeJpeg);
        }
        return ReleaseUtils.isUiThread()
                ? buildMailRuUrl(sharedBuilder, address, largeJpeg)
                : buildMailRuUrl(new StringBuilder(), address, largeJpeg);
    }

    private static String buildExpressionUrl(StringBuilder sb, String address, boolean largeJpeg) {
        // Clears text left over from an earlier call on the shared builder.
        sb.setLength(0);
        sb.append("https://api.messenger.example/expressions/get?f=native&type=")
                .append(largeJpeg ? "floorLargeBuddyIcon" : "floorBigBuddyIcon")
                .append("&t=")
                .append(address);
        return sb.toString();
    }

    private static String buildMailRuUrl(StringBuilder sb, String address, boolean largeJpeg) {
        sb.setLength(0);
        int split = address.indexOf('@');
        // No '@', or '@' at index 0, yields an empty string. "name@domain" becomes
        // ".../domain/name/_mrimavatar128".
        if (split > 0) {
            sb.append("https://avatars.messenger.example/");
            sb.append(address.substring(split + 1))
                    .append('/')
                    .append(address.substring(0, split))
                    .append(largeJpeg ? "/_mrimavatarbig" : "/_mrimavatar128");
        }
        return sb.toString();
    }

}
