/*
 * Builds the capability sets a client announces and asks about, and turns a set into one
 * comma-separated string. createDefault fills a fresh instance with fixed identifiers, and
 * toCapsString joins either set for sending. One identifier appears in both sets.
 */
package ru.pelraro.jproto.wim;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Capabilities {
	/**
	 * Mutable, public sets; callers may add or remove entries after createDefault.
	 */
	public Set<String> assertCaps = new HashSet<>();
	public Set<String> interestCaps = new HashSet<>();

	public static Capabilities createDefault() {
		final Capabilities caps = new Capabilities();

		Collections.addAll(caps.assertCaps,
			"094613544C7F11D18222444553540000",
			"094613534C7F11D18222444553540000",
			"094613504C7F11D18222444553540000",
			"094613564C7F11D18222444553540000",
			"094613584C7F11D18222444553540000",
			"094613574C7F11D18222444553540000"
		);

		Collections.addAll(caps.interestCaps,
			"8EEC67CE70D041009409A7C1602A5C84",
			"094613504C7F11D18222444553540000"
		);
		return caps;
	}

	/**
	 * Null and empty sets both give an empty string; otherwise the joined order follows the set's
	 * iteration order, which HashSet doesn't fix.
	 */
	public static String toCapsString(Set<String> caps) {
		if (caps == null || caps.size() == 0)
			return "";

		final StringBuilder str = new StringBuilder();
		for (String cap : caps) {
			str.append(cap).append(',');
		}
		// Drops the trailing comma left by the loop, so {"A","B"} gives "A,B" and not "A,B,".
		str.setLength(str.length() - 1);
		return str.toString();
	}
}
