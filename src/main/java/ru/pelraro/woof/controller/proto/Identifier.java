/*
 * Immutable value key wrapping a single string sn, with equality and hash code taken from sn
 * alone.
 */
package ru.pelraro.woof.controller.proto;

public final class Identifier {

	/**
	 * Must not be null, because equals and hashCode both dereference it.
	 */
	final String sn;

	public Identifier(String sn) {
		this.sn = sn;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Identifier that = (Identifier) o;

		if (!sn.equals(that.sn)) {
			return false;
		}

		return true;
	}

	@Override
	public final int hashCode() {
		return sn.hashCode();
	}
}
