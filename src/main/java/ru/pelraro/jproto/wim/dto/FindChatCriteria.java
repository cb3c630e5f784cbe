/*
 * Chat search criteria: a query, a tag and a coordinate pair.
 */
package ru.pelraro.jproto.wim.dto;

public class FindChatCriteria {

	public final String query;
	public final String tag;
	public final double lat;
	public final double lon;

	public FindChatCriteria(Builder builder) {
		this.query = builder.query;
		this.tag = builder.tag;
		this.lat = builder.lat;
		this.lon = builder.lon;
	}

	/**
	 * Query is fixed by the constructor; lat and lon are public and start at 0.0.
	 */
	public static class Builder {
		public double lat;
		public double lon;
		private final String query;
		private String tag;

		public Builder(String query) {
			this.query = query;
		}
	}
}
