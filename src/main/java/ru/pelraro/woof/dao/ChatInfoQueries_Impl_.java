/*
 * Implements the sn lookup by passing an "SN = ?" filter and the sn as its bound argument to
 * ChatInfo_Dao_.querySingle.
 */
package ru.pelraro.woof.dao;

public class ChatInfoQueries_Impl_ implements ChatInfoQueries {
    private final ChatInfo_Dao_ dao;

    public ChatInfoQueries_Impl_(ChatInfo_Dao_ dao) {
        this.dao = dao;
    }

    @Override
    public final ChatInfo findBySn(String sn) {
        // String.valueOf turns a null sn into the text "null".
        String[] args = {String.valueOf(sn)};
        return (ChatInfo) this.dao.querySingle("SN = ?", args);
    }
}
