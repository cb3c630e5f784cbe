/*
 * Plain record of one abuse report row; msgId and snapId are boxed so they can be null.
 */
package ru.pelraro.woof.dao;

public class AbuseReport {
    public long id;
    public String abuseContext;
    public String reason;
    public String sn;
    public String stamp;

    public String chatSn;

    public Long msgId;

    public String msgText;

    public Long snapId;
}
