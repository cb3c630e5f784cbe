/*
 * Sends a message through "im/sendIM" with the text, a telechat flag encoded as 1 or 0, and a
 * content type.
 */
package ru.pelraro.jproto.wim.dto.request;

public class TextMessageRequest extends MessageRequest {
    private String message;
    private int telechat;
    private Type type;

    public TextMessageRequest(String sid, String message, long requestId, boolean isTelechat,
                              Type type) {
        super("sendIM", sid, requestId);
        this.message = message;
        // Stored as an int, so true is sent as 1 and false as 0.
        this.telechat = isTelechat ? 1 : 0;
        this.type = type;
    }

    /**
     * Content kinds for the message type field.
     */
    public enum Type {
        ptt,
        pts,
        snapPhoto,
        snapVideo,
        text,
        sticker,
        photo,
        video,
        ptsMuted,
        snapVideoMuted,
        videoMuted
    }

}
