/*
 * Holds one message row as public fields on top of Media, and keeps the history id as a nullable
 * Long behind a getter and setter that treat 0 as "not set". equals and hashCode give value
 * semantics over the superclass state plus the fields declared here.
 */
package ru.pelraro.woof.dao;

/**
 * Message row. equals and hashCode both cover super plus the same fifteen fields here, so a new
 * field must be added to both.
 */
public class MessageData extends Media {

    /**
     * Returns 0 both when no history id was ever set and after setHistoryId(0), so callers cannot
     * tell those cases apart.
     */
    public final long getHistoryId() {
        return historyId != null ? historyId : 0L;
    }

    /**
     * Passing 0 clears the id; for example, setHistoryId(0) stores null and getHistoryId() then
     * returns 0.
     */
    public final void setHistoryId(long id) {
        historyId = (id != 0L) ? id : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals a plain
        // MessageData, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MessageData that = (MessageData) o;
        // contactSn is dereferenced directly, so this comparison and hashCode both need a non-null
        // contactSn on this object.
        return id == that.id &&
                timestamp == that.timestamp &&
                requestId == that.requestId &&
                sortOrder == that.sortOrder &&
                telechatMessage == that.telechatMessage &&
                shouldSendWatch == that.shouldSendWatch &&
                watchCount == that.watchCount &&
                lastWatchedAt == that.lastWatchedAt &&
                (historyId != null ? historyId.equals(that.historyId) : that.historyId == null) &&
                contactSn.equals(that.contactSn) &&
                (peerSn != null ? peerSn.equals(that.peerSn) : that.peerSn == null) &&
                (senderName != null ? senderName.equals(that.senderName) : that.senderName == null) &&
                (previewUrl2 != null ? previewUrl2.equals(that.previewUrl2) : that.previewUrl2 == null) &&
                (body != null ? body.equals(that.body) : that.body == null) &&
                (attachmentUrl != null ? attachmentUrl.equals(that.attachmentUrl) : that.attachmentUrl == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each long is folded to an int by XORing its high and low halves; for example, id = 1L <<
        // 32 contributes 1.
        result = 31 * result + (int) (id ^ (id >>> 32));
        // A null reference field contributes 0, matching the null-equals-null rule in equals.
        result = 31 * result + (historyId != null ? historyId.hashCode() : 0);
        result = 31 * result + contactSn.hashCode();
        result = 31 * result + (peerSn != null ? peerSn.hashCode() : 0);
        result = 31 * result + (senderName != null ? senderName.hashCode() : 0);
        result = 31 * result + (previewUrl2 != null ? previewUrl2.hashCode() : 0);
        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (int) (requestId ^ (requestId >>> 32));
        result = 31 * result + (int) (sortOrder ^ (sortOrder >>> 32));
        result = 31 * result + (attachmentUrl != null ? attachmentUrl.hashCode() : 0);
        // Booleans contribute 1 or 0 before the usual multiply by 31.
        result = 31 * result + (telechatMessage ? 1 : 0);
        result = 31 * result + (shouldSendWatch ? 1 : 0);
        result = 31 * result + watchCount;
        result = 31 * result + (int) (lastWatchedAt ^ (lastWatchedAt >>> 32));
        return result;
    }

    public long id;

    // null when no history id is set
    Long historyId;

    public String contactSn;

    public String peerSn;

    public String senderName;

    public String previewUrl2;

    public String body;

    public long timestamp;

    public long requestId;

    public long sortOrder;

    public String attachmentUrl;

    public boolean telechatMessage;

    public boolean shouldSendWatch;

    public int watchCount;

    public long lastWatchedAt;
    
}
