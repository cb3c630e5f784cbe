/*
 * Holds per-sn state for a recent entry: its name, history-id markers and flags. Identity and
 * hashing use sn alone, so sn must be non-null before equals or hashCode runs.
 */
package ru.pelraro.woof.dao;

import android.text.TextUtils;

import ru.pelraro.util.ErrorReporter;

public class Recent {

	long id;

	public long updateTimestamp;

	public String sn;

	public String name;

	public long firstUnreadHistoryId;

	public long theirsLastDeliveredHistoryId;

	public long theirsLastReadHistoryId;

	public long lastReadToSend;

	public boolean lastOutTeleMsgUnwatched;

	public long lastWatchedSent;

	public String knownPatchVersion = "";

	public boolean needToRequeryHistory;

	public long firstUnwatchedHistoryId;

	public long lastHistoryId;

	public long lastNotificationSeenId;

	/**
	 * Package-private so Recent_Dao_.readEntity can build an instance and fill every field from a
	 * row.
	 */
	Recent() {
	}

	public Recent(String sn) {
		this.sn = sn;
	}

	public final void setName(final String name) {
		// TextUtils.isEmpty counts both null and "" as empty; an empty name leaves the field as it
		// is, and the error is reported only when a non-empty name would have been lost.
		if (!TextUtils.isEmpty(name)) {
			this.name = name;
		} else if (!TextUtils.isEmpty(this.name)) {
			// an existing name is never replaced by an empty one
			ErrorReporter.report(
					new IllegalArgumentException("Trying to eliminate the recent's name"));
		}
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		// Uses instanceof rather than getClass, so a subclass instance with the same sn compares
		// equal.
		if(!(o instanceof Recent)) {
			return false;
		}

		Recent recent = (Recent) o;

		return sn.equals(recent.sn);
	}

	@Override
	public int hashCode() {
		return sn.hashCode();
	}

	@Override
	public String toString() {
		return "Recent{" +
				"id=" + id +
				", updateTimestamp=" + updateTimestamp +
				", sn='" + sn + '\'' +
				", name='" + name + '\'' +
				", firstUnreadHistoryId=" + firstUnreadHistoryId +
				", theirsLastDeliveredHistoryId=" + theirsLastDeliveredHistoryId +
				", theirsLastReadHistoryId=" + theirsLastReadHistoryId +
				", lastReadToSend=" + lastReadToSend +
				'}';
	}
}
