/*
 * Holds a showcase chat's sn, name and icon; equality and hash use sn alone, so sn must be set
 * first, and getBuddyIcon never returns null.
 */
package ru.pelraro.woof.dao;

public class ShowcaseChat {

	public long id;

	public String sn;

	public String name;

	public String buddyIcon;

	public final String getBuddyIcon() {
		return buddyIcon == null ? "" : buddyIcon;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(!(o instanceof ShowcaseChat)) {
			return false;
		}

		ShowcaseChat that = (ShowcaseChat) o;

		return sn.equals(that.sn);
	}

	@Override
	public int hashCode() {
		return sn.hashCode();
	}
}
