/*
 * Implements each message lookup by turning its parameters into a String array with String.valueOf
 * and passing a WHERE clause, with any ORDER BY and LIMIT appended, to the message DAO. List
 * lookups call query and single-row lookups call querySingle with a cast to MessageData. Argument
 * order in each array must match the order of the ? placeholders. Because String.valueOf turns a
 * null String into the text "null", a null contactSn is matched as that text rather than as SQL
 * NULL.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public class MessageDataQueries_Impl_ implements MessageDataQueries
{
	public MessageDataQueries_Impl_(MessageData_Dao_ dao)
	{
		this.dao = dao;
	}

	@Override
	public final List<MessageData> findHistoryByContact(String contactSn)
	{
		int size = 1;
		String args[] = new String[size];
		int first = 0;
		String firstArg = String.valueOf(contactSn);
		args[first] = firstArg;
		MessageData_Dao_ messageDataDao = dao;
		// Rows with a history id only, newest first, capped at 1000 rows.
		String selection = "CONTACT_SN = ? AND HISTORY_ID IS NOT NULL ORDER BY HISTORY_ID DESC LIMIT 1000";
		return messageDataDao.query(selection, args);
	}

	@Override
	public final MessageData findLatestIncomingMessage(String contactSn, String ownContactSn)
	{
		int size = 2;
		String args[] = new String[size];
		int first = 0;
		String firstArg = String.valueOf(contactSn);
		args[first] = firstArg;
		int second = 1;
		String secondArg = String.valueOf(ownContactSn);
		args[second] = secondArg;
		MessageData_Dao_ messageDataDao = dao;
		// An incoming message is one whose SENDER_SN differs from ownContactSn; only unwatched
		// ones count (WATCH_COUNT = 0), and LIMIT 1 keeps the single highest HISTORY_ID.
		String selection = "CONTACT_SN = ? AND TELECHAT_MESSAGE = 1 AND SENDER_SN <> ? AND WATCH_COUNT = 0 ORDER BY HISTORY_ID DESC LIMIT 1";
		return (MessageData)messageDataDao.querySingle(selection, args);
	}

	@Override
	public final List<MessageData> findIncomingAfterHistory(String contactSn, String ownContactSn, long lastReadHistoryId)
	{
		int size = 3;
		String args[] = new String[size];
		int first = 0;
		String firstArg = String.valueOf(contactSn);
		args[first] = firstArg;
		int second = 1;
		String secondArg = String.valueOf(ownContactSn);
		args[second] = secondArg;
		int third = 2;
		String thirdArg = String.valueOf(lastReadHistoryId);
		args[third] = thirdArg;
		MessageData_Dao_ messageDataDao = dao;
		// The >= bound includes the row at lastReadHistoryId itself; for example, with ids 4, 5
		// and 6 and a lastReadHistoryId of 5, rows 5 and 6 are returned in ascending order.
		String selection = "CONTACT_SN = ? AND TELECHAT_MESSAGE = 1 AND SENDER_SN <> ? AND HISTORY_ID >= ? ORDER BY HISTORY_ID ASC LIMIT 1000";
		return messageDataDao.query(selection, args);
	}

	@Override
	public final MessageData findLatestOwnMessage(String contactSn, String ownContactSn)
	{
		int size = 2;
		String args[] = new String[size];
		int first = 0;
		String firstArg = String.valueOf(contactSn);
		args[first] = firstArg;
		int second = 1;
		String secondArg = String.valueOf(ownContactSn);
		args[second] = secondArg;
		MessageData_Dao_ messageDataDao = dao;
		// Same as findLatestIncomingMessage but with SENDER_SN equal to ownContactSn and no
		// WATCH_COUNT filter.
		String selection = "CONTACT_SN = ? AND TELECHAT_MESSAGE = 1 AND SENDER_SN = ? ORDER BY HISTORY_ID DESC LIMIT 1";
		return (MessageData)messageDataDao.querySingle(selection, args);
	}

	@Override
	public final List<MessageData> findWithoutHistoryId()
	{
		String args[] = new String[0];
		MessageData_Dao_ messageDataDao = dao;
		// Spans every contact and orders by the local ID, ascending.
		String selection = "HISTORY_ID IS NULL ORDER BY ID";
		return messageDataDao.query(selection, args);
	}

	@Override
	public final List<MessageData> findPendingByContact(String contactSn)
	{
		int size = 1;
		String args[] = new String[size];
		int first = 0;
		String firstArg = String.valueOf(contactSn);
		args[first] = firstArg;
		MessageData_Dao_ messageDataDao = dao;
		// Rows without a history id for one contact, ordered by local ID with the newest first.
		String selection = "CONTACT_SN = ? AND HISTORY_ID IS NULL ORDER BY ID DESC";
		return messageDataDao.query(selection, args);
	}

	@Override
	public final MessageData findByHistoryId(String contactSn, long historyId)
	{
		int size = 2;
		String args[] = new String[size];
		int first = 0;
		// historyId comes first here because its placeholder precedes CONTACT_SN in the selection.
		String firstArg = String.valueOf(historyId);
		args[first] = firstArg;
		int second = 1;
		String secondArg = String.valueOf(contactSn);
		args[second] = secondArg;
		MessageData_Dao_ messageDataDao = dao;
		String selection = "HISTORY_ID = ? AND CONTACT_SN = ?";
		return (MessageData)messageDataDao.querySingle(selection, args);
	}

	@Override
	public final MessageData findLatestHistory(String contactSn)
	{
		int size = 1;
		String args[] = new String[size];
		int first = 0;
		String firstArg = String.valueOf(contactSn);
		args[first] = firstArg;
		MessageData_Dao_ messageDataDao = dao;
		String selection = "CONTACT_SN = ? AND HISTORY_ID IS NOT NULL ORDER BY HISTORY_ID DESC LIMIT 1";
		return (MessageData)messageDataDao.querySingle(selection, args);
	}

	@Override
	public final MessageData findNextHistory(String contactSn, long historyId)
	{
		int size = 2;
		String args[] = new String[size];
		int first = 0;
		String firstArg = String.valueOf(contactSn);
		args[first] = firstArg;
		int second = 1;
		String secondArg = String.valueOf(historyId);
		args[second] = secondArg;
		MessageData_Dao_ messageDataDao = dao;
		// Finds the smallest history id strictly above the given one; for example, with ids 5, 8
		// and 12 and a historyId of 8, the row with 12 is returned.
		String selection = "CONTACT_SN = ? AND HISTORY_ID > ? ORDER BY HISTORY_ID ASC LIMIT 1";
		return (MessageData)messageDataDao.querySingle(selection, args);
	}

	@Override
	public final List<MessageData> findEarlierMessages(String contactSn, long timestamp, long nextHistoryId)
	{
		int size = 3;
		String args[] = new String[size];
		int first = 0;
		String firstArg = String.valueOf(contactSn);
		args[first] = firstArg;
		int second = 1;
		String secondArg = String.valueOf(timestamp);
		args[second] = secondArg;
		int third = 2;
		String thirdArg = String.valueOf(nextHistoryId);
		args[third] = thirdArg;
		MessageData_Dao_ messageDataDao = dao;
		// Both bounds are strict and there is no ORDER BY, so the order of the up to 1000 returned
		// rows is left to SQLite.
		String selection = "CONTACT_SN = ? AND TIMESTAMP < ? AND HISTORY_ID < ? LIMIT 1000";
		return messageDataDao.query(selection, args);
	}

	@Override
	public final List<MessageData> findWatchPending()
	{
		String args[] = new String[0];
		MessageData_Dao_ messageDataDao = dao;
		// Spans every contact, capped at 1000 rows, with no ordering.
		String selection = "SHOULD_SEND_WATCH = 1 LIMIT 1000";
		return messageDataDao.query(selection, args);
	}

	/**
	 * Set once in the constructor; every lookup runs through this DAO.
	 */
	private final MessageData_Dao_ dao;
}
