/*
 * Robusto reportAbuse request. The caller fills a Builder's public fields, and the constructor
 * copies them into final fields, so the request cannot change once built. No field is checked, and
 * any value left unset goes out as null; msgId, msgText and snapId apply only to some contexts.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;

public class ReportAbuse extends RobustoMethod<RobustoResponse> {
    @SuppressWarnings("unused")
    private final AbuseContext context;
    @SuppressWarnings("unused")
    private final Reason reason;
    @SuppressWarnings("unused")
    private final String sn;
    @SuppressWarnings("unused")
    private final String stamp;
    @SuppressWarnings("unused")
    private final String chatSn;

    /**
     * A boxed Long lets a report with no message leave the id null instead of sending 0.
     */
    @SuppressWarnings("unused")
    private final Long msgId;
    @SuppressWarnings("unused")
    private final String msgText;

    @SuppressWarnings("unused")
    private final Long snapId;

    @SuppressWarnings("deprecation")
    public static enum AbuseContext {
        message, profile, groupChat, liveChat, youWereAdded, missedCall, snap
    }

    public static enum Reason {
        porno, spam, violation, other
    }

    /**
     * Not a fluent builder: the caller assigns fields directly and passes the Builder to the
     * constructor, which reads it once and keeps no reference.
     */
    public static final class Builder {
        public AbuseContext context;
        public Reason reason;
        public String sn;
        public String stamp;
        public String chatSn;

        public Long msgId;
        public String msgText;

        public Long snapId;
    }

    public ReportAbuse(final Builder builder) {
        super("reportAbuse");
        this.context = builder.context;
        this.reason = builder.reason;
        this.sn = builder.sn;
        this.stamp = builder.stamp;
        this.chatSn = builder.chatSn;
        this.msgId = builder.msgId;
        this.msgText = builder.msgText;
        this.snapId = builder.snapId;
    }
}
