package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.dto.response.MessageResponse;

/**
 * Shared base for message sends: the endpoint is "im/" followed by the request kind, and the
 * target id and request id are sent as "t" and "r" together with the delivery-notification and
 * offline flags, which are always true.
 */
public abstract class MessageRequest extends ApiBasedRequest<MessageResponse> {
    private final boolean notifyDelivery = true;
    private final boolean offlineIM = true;

    @FormField("t")
    private String buddyId;

    /**
     * Public and not final, so the caller can read or change it after construction.
     */
    @FormField("r")
    public long requestId;

    protected MessageRequest(String requestKind, String buddyId, long requestId) {
        // For example, the kind "sendIM" gives the path "im/sendIM".
        super("im/" + requestKind);
        this.buddyId = buddyId;
        this.requestId = requestId;
    }
}
