/*
 * Assembles a "getHistoryBatch" request from shared parameters plus a list of sub-requests.
 * Callers start with builder() and set sn, patchVersion, aimSid and lang. For each sub-request
 * they call subRequest(id), fill in its range and count, then call endSubRequest(), which appends
 * it and returns the parent Builder. Each SubRequest fixes its count once, at creation, from the
 * builder's count and the direction of its range. The constructor copies the collected list into
 * an unmodifiable list, so later Builder calls do not change a request that already exists.
 */
package ru.pelraro.jproto.robusto.methods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.robusto.GetHistoryResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.woof.util.Gsonable;

public class GetHistoryBatch extends RobustoMethod<GetHistoryResponse> {

    public static class SubRequest implements Gsonable {
        private final String id;
        private final long fromMsgId;
        private final long tillMsgId;
        private final boolean telechat;
        private final int count;

        /* SubRequests are a bit tricky, because count can be negative and tillMsgId & fromMsgId
         * can have magic -1. Need to handle that.
         */
        public SubRequest(final SubRequestBuilder builder) {
            this.id = builder.id;
            this.fromMsgId = builder.fromMsgId;
            this.tillMsgId = builder.tillMsgId;
            this.telechat = builder.telechat;

            // Set default value, if needed.
            int countToUse = builder.count;
            // A count of 0, which is the int default when the caller never sets it, becomes 100.
            if (countToUse == 0) {
                countToUse = 100;
            }
            // count is negative when fromMsgId is not below tillMsgId
            this.count = orderValue(this.fromMsgId) >= orderValue(this.tillMsgId)
                ? -countToUse
                : countToUse;
        }

        // -1 stands for the newest message
        private static long orderValue(final long value) {
            // Maps -1 to Long.MAX_VALUE so it compares above every real id. For example, fromMsgId
            // -1 and tillMsgId 500 give MAX_VALUE >= 500, so an unset count becomes -100, while
            // from 200 and till 500 give +100. Equal ids, including both being -1, also give a
            // negative count.
            return value == -1 ? Long.MAX_VALUE : value;
        }
    }

    public static final class Builder {
        public String sn;
        public String patchVersion;
        public String aimSid;
        public String lang;
        /**
         * Filled only through endSubRequest; the field is private, so callers cannot add to this
         * list directly.
         */
        private List<SubRequest> subRequests = new ArrayList<>();

        /**
         * Private, so a Builder can only come from GetHistoryBatch.builder().
         */
        private Builder() {}

        /**
         * The sn argument becomes the sub-request's id; nothing is added to the batch until
         * endSubRequest is called.
         */
        public SubRequestBuilder subRequest(final String sn) {
            return new SubRequestBuilder(this, sn);
        }
    }

    public static final class SubRequestBuilder {
        private final Builder builder;
        private final String id;
        public long fromMsgId;
        public long tillMsgId;
        public boolean telechat;
        public int count;

        private SubRequestBuilder(final Builder parent, final String id) {
            this.builder = parent;
            this.id = id;
        }

        /**
         * Snapshots this builder's current values into a SubRequest. Calling it twice adds two
         * entries, and fields changed afterwards have no effect on entries already added.
         */
        public Builder endSubRequest() {
            builder.subRequests.add(new SubRequest(this));
            return builder;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private final String sn, patchVersion, aimSid, lang;
    private final List<SubRequest> subreqs;

    public GetHistoryBatch(final Builder builder) {
        super("getHistoryBatch");
        sn = builder.sn;
        patchVersion = builder.patchVersion;
        aimSid = builder.aimSid;
        lang = builder.lang;
        subreqs = Collections.unmodifiableList(new ArrayList<>(builder.subRequests));
    }
}
