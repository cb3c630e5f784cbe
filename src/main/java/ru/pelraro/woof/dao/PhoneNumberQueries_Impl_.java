/*
 * Answers findBySn by passing an "SN = ?" condition with sn as its parameter to the
 * PhoneNumber_Dao_ it is given.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public class PhoneNumberQueries_Impl_ implements PhoneNumberQueries {

	private final PhoneNumber_Dao_ dao;

	public PhoneNumberQueries_Impl_(PhoneNumber_Dao_ dao) {
		this.dao = dao;
	}

	@Override
	public final List<PhoneNumber> findBySn(String sn) {
		// A null sn becomes the text "null", which is then compared against SN.
		String[] params = new String[] {String.valueOf(sn)};
		List<ru.pelraro.woof.dao.PhoneNumber> result = dao.query("SN = ?", params);
		return result;
	}
}
