/*
 * Declares the message lookups used against the message table. Each method returns either a list
 * of rows or a single row for one contact or for all contacts.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public interface MessageDataQueries {

    List<MessageData> findHistoryByContact(String contactSn);

    List<MessageData> findWithoutHistoryId();

    List<MessageData> findPendingByContact(String contactSn);

    MessageData findByHistoryId(String contactSn, long historyId);

    MessageData findLatestHistory(String contactSn);

    MessageData findNextHistory(String contactSn, long historyId);

    List<MessageData> findEarlierMessages(String contactSn, long timestamp, long nextHistoryId);
    
    MessageData findLatestIncomingMessage(String contactSn, String ownContactSn);

    List<MessageData> findIncomingAfterHistory(String contactSn, String ownContactSn, long lastReadHistoryId);

    MessageData findLatestOwnMessage(String contactSn, String ownContactSn);

    List<MessageData> findWatchPending();

}
