package ru.pelraro.woof.dao;

/**
 * Each method tests one bit and flags combine; for example, 0x40000004 is both snap and video.
 */
public class MediaContentType {
    public static boolean isAudio(int flag) {
        return (flag & 2) == 2;
    }

    public static boolean isVideo(int flag) {
        return (flag & 4) == 4;
    }

    public static boolean isSticker(int flag) {
        return (flag & 8) == 8;
    }

    public static boolean isDeleted(int flag) {
        // MIN_VALUE is the sign bit, so any negative flag counts as deleted.
        return (flag & Integer.MIN_VALUE) == Integer.MIN_VALUE;
    }

    public static boolean isStory(int flag) {
        return (flag & 256) == 256;
    }

    public static boolean isSnap(int flag) {
        return (flag & 1073741824) == 1073741824;
    }

    public static boolean isSnapVideo(int flag) {
        return isSnap(flag) && isVideo(flag);
    }

    /**
     * Content sent as a link to an uploaded file: image 2, video 4, 8, file 16 and gif 256 in the low 24 bits.
     */
    public static boolean isMedia(int flag) {
        switch (flag & 0xffffff) {
            case 2:
            case 4:
            case 8:
            case 16:
            case 256:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only a photo or a video that is no round video carries a caption after its link; a snap
     * shared in a chat (sign bit) does, as SnapImageMessage and SnapVideoMessage read it back.
     */
    public static boolean supportsCaption(int flag) {
        int content = flag & 0xffffff;
        return (content == 2 || content == 4) && !isSnap(flag);
    }
}
