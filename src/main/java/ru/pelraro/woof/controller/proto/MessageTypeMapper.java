/*
 * Maps chat message types to request types for outgoing messages, and holds a publish URL field
 * that FilesPublisher fills.
 */
package ru.pelraro.woof.controller.proto;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.woof.chat.message.MessageType;

public class MessageTypeMapper {

    static final Map<MessageType, TextMessageRequest.Type> TYPE_MAP = new HashMap<>();

    static {
        TYPE_MAP.put(MessageType.IMAGE, TextMessageRequest.Type.photo);
        TYPE_MAP.put(MessageType.VIDEO, TextMessageRequest.Type.video);
        TYPE_MAP.put(MessageType.PTS, TextMessageRequest.Type.pts);
        TYPE_MAP.put(MessageType.AUDIO, TextMessageRequest.Type.ptt);
        TYPE_MAP.put(MessageType.STICKER, TextMessageRequest.Type.sticker);
    }

    public String publishUrl;

    MessageTypeMapper() {
    }

    public static TextMessageRequest.Type toRequestType(MessageType messageType) {
        final TextMessageRequest.Type msgType = TYPE_MAP.get(messageType);
        // Any type missing from TYPE_MAP, null included, maps to text; e.g. IMAGE gives photo and
        // AUDIO gives ptt.
        return msgType == null ? TextMessageRequest.Type.text : msgType;
    }
}
