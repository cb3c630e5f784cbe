/*
 * Contact record with an sn, display name, official flag and honours list. getTrimmedSn strips a
 * fixed suffix from sn once and caches the result; stripUinSuffix does the stripping and can be
 * used alone.
 */
package ru.pelraro.jproto.wim.dto;

import java.util.Collections;
import java.util.List;

public class Person {
	private int official;
	/**
	 * Starts as an empty immutable list, so toString prints [] when nothing was set.
	 */
	private List<String> honours = Collections.emptyList();
	private String sn;
	private String trimmedSn;
	public String friendly;

	public Person() {}

	public Person(String sn, String friendly) {
		this.sn = sn;
		this.friendly = friendly;
	}

	/**
	 * Computed on first call and cached; the cache isn't reset, and a null sn throws
	 * NullPointerException from stripUinSuffix.
	 */
	public final String getTrimmedSn() {
		if (trimmedSn == null) {
			trimmedSn = stripUinSuffix(sn);
		}
		return trimmedSn;
	}

	@Override
	public String toString() {
		return "Person{" +
			"sn='" + sn + '\'' +
			", friendly='" + friendly + '\'' +
			", official=" + official +
			", honours=" + honours +
			'}';
	}

	public static String stripUinSuffix(String sn) {
		final int uinTailPosition = sn.lastIndexOf("@uin.icq");
		// Cuts at the last occurrence of the suffix only if it starts after index 0, so "abc" plus
		// the suffix gives "abc", while a string that is just the suffix is returned unchanged.
		return uinTailPosition > 0 ? sn.substring(0, uinTailPosition) : sn;
	}
}
