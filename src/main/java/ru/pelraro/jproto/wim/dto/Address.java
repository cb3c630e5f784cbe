/*
 * City and country pair whose toString prints null parts as empty, so city "X" with no country
 * gives "[{city=X,country=}]".
 */
package ru.pelraro.jproto.wim.dto;

public class Address {
	private String city;
	private String country;

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[{");
		builder.append("city=").append(city == null ? "" : city);
		builder.append(",country=").append(country == null ? "" : country).append("}]");
		return builder.toString();
	}

}
