/*
 * Phone kinds, each with an int code equal to its position, 0 to 5.
 */
package ru.pelraro.jproto.wim.dto;

public enum PhoneType {
	home(0),
	work(1),
	mobile(2),
	homeFax(3),
	workFax(4),
	other(5);

	public final int value;

	PhoneType(int value) {
		this.value = value;
	}
}
