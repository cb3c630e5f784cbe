/*
 * Profile with an id, names and enums for descriptive fields, plus a rule for picking a display
 * name.
 */
package ru.pelraro.jproto.wim.dto;

import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.wim.parser.Extract;

@Extract("profile")
public class Profile {
	public String aimId;
	private String firstName;
	private String lastName;
	private String friendlyName;

	public enum HairColor {
		unknown, noAnswer, auburn, black, blonde, lightBrown, darkBrown, red, gray, saltPepper, bald, changesOften, other
	}

	public enum SexualOrientation {
		unknown, noAnswer, straight, gay, biSexual, lesbian, other
	}

	public enum Religion {
		unknown, noAnswer, agnostic, atheist, bahai, buddhist, christian, hindu, jain, jewish, muslim, mormon, neoPaganist, rastafarian, shinto, sikh, spiritualButNotReligious, unitarian, zoroastrian, other
	}

	public enum Gender {
		male, female, unknown
	}

	public enum HideLevel {
		none, emailsAndCellular, allExceptFln, all
	}

	/**
	 * Picks friendlyName, else "first last", else firstName, else lastName, else null; firstName
	 * "Ann" with lastName "Lee" gives "Ann Lee".
	 */
	public final String getDisplayName() {
		return !UrlEncoder.isEmpty(friendlyName) ?
				friendlyName :
				(!UrlEncoder.isEmpty(firstName)) ?
						(!UrlEncoder.isEmpty(lastName) ? (firstName + " " + lastName) : firstName) :
						!UrlEncoder.isEmpty(lastName) ?
								lastName :
								null;
	}
}
