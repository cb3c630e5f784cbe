/*
 * Declares a lookup of PhoneNumber rows by their sn value.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public interface PhoneNumberQueries {

	List<PhoneNumber> findBySn(String sn);
}
