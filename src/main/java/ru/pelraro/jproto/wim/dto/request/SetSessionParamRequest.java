/*
 * Sets session parameters through "aim/setSessionParam": the extra push payload, the notification
 * mode, the device registration id and a session timeout. The public constructor fixes the timeout
 * at one year and events is always null.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import ru.pelraro.jproto.wim.dto.response.SetSessionParamResponse;

public class SetSessionParamRequest extends ApiBasedRequest<SetSessionParamResponse> {
    private final String androidExtraPns;
    private final NotificationMode notifyMode;
    private final String androidRegId;
    private final Integer sessionTimeout;
    private final List<String> events;

    private SetSessionParamRequest(String androidExtraPns,
                                   NotificationMode notifyMode,
                                   String androidRegId, Integer sessionTimeout) {
        super("aim/setSessionParam");
        this.androidExtraPns = androidExtraPns;
        this.notifyMode = notifyMode;
        this.androidRegId = androidRegId;
        this.sessionTimeout = sessionTimeout;
        this.events = null;
    }

    public SetSessionParamRequest(String androidExtraPns, NotificationMode notifyMode,
                                  String androidRegId) {
        // 365 * 24 * 60 * 60 = 31,536,000 seconds; this stays within int range.
        this(androidExtraPns, notifyMode, androidRegId, 365 * 24 * 60 * 60);
    }

    /**
     * The two modes: push through the Android cloud messaging service, or no notifications.
     */
    public enum NotificationMode {
        androidGCMPushNotification,
        disabled
    }

}
