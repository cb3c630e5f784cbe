/*
 * Holds a phone number paired with an sn; two instances are equal when both strings match, and
 * both must be non-null before equals or hashCode runs.
 */
package ru.pelraro.woof.dao;

public class PhoneNumber {
	long id;

	public String phoneNumber;

	public String sn;

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null || getClass() != o.getClass()) {
			return false;
		}

		PhoneNumber number = (PhoneNumber) o;

		return phoneNumber.equals(number.phoneNumber) && sn.equals(number.sn);
	}

	@Override
	public int hashCode() {
		int result = phoneNumber.hashCode();
		result = 31 * result + sn.hashCode();
		return result;
	}
}
