/*
 * Identifies a contact to add by either an sn or a nick, never both. Builder.build enforces that
 * exactly one is non-empty, and getValue returns whichever was set.
 */
package ru.pelraro.jproto.wim.dto;

import android.text.TextUtils;

public class ContactAddInfo {
    public final String sn;
    public final String nick;

    private ContactAddInfo(Builder builder) {
        this.sn = builder.sn;
        this.nick = builder.nick;
    }

    /**
     * Because build allows exactly one non-empty value, this returns sn when it was set and nick
     * otherwise.
     */
    public final String getValue() {
        return !TextUtils.isEmpty(sn) ? sn : nick;
    }

    /**
     * Empty or null sn throws from build, as nick is then empty too.
     */
    public static ContactAddInfo fromSn(String sn) {
        final Builder builder = new Builder();
        builder.sn = sn;
        return builder.build();
    }

	public static class Builder {
		public String sn;
		private String nick;

		public final ContactAddInfo build() {
			// TextUtils.isEmpty treats null and "" alike, so "" counts as unassigned.
			if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(nick))
				throw new IllegalArgumentException("'nick' and 'sn' assigned at the same time");

			if (TextUtils.isEmpty(sn) && TextUtils.isEmpty(nick))
				throw new IllegalArgumentException("'nick' and 'sn' are not assigned");

			return new ContactAddInfo(this);
		}
	}
}
