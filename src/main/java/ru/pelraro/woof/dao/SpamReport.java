/*
 * Plain public-field record for one spam report, with no methods or validation.
 */
package ru.pelraro.woof.dao;

public class SpamReport {
    public String reportId;
    public long createdAt;
    public String fileId;
    public boolean blocked;
    public String reason;
    public String text;
    public String senderSn;
    public String senderName;
    public long id;
}
