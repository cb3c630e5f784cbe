/*
 * Sends a sticker through "im/sendSticker", adding the sticker id to the common message fields.
 */
package ru.pelraro.jproto.wim.dto.request;

public class StickerRequest extends MessageRequest {
    private String stickerId;

    public StickerRequest(String sid, String stickerId, long requestId) {
        super("sendSticker", sid, requestId);
        this.stickerId = stickerId;
    }
}
