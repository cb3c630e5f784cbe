/*
 * Data for one chat event: method, status code (200 when absent), sender, members, chat name and
 * request ids.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class ChatEventData {
    public static final int STATUS_OK = 200;

    public ChatEventType method;
    public int sip_code = STATUS_OK;
    private String sip_error_text;

    public String sendReqIdStr;
    public String sendReqId;

    public String sender;
    private String members;

    private String chat_name;
    @Deprecated
    private String Chat_name;
    private String senderName;

    public final String getChatName() {
        // Uses the capitalised Chat_name key when it is present, otherwise chat_name.
        return Chat_name == null ? chat_name : Chat_name;
    }
}
