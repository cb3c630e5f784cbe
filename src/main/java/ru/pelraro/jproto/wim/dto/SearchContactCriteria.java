/*
 * Has only a private constructor and no fields.
 */
package ru.pelraro.jproto.wim.dto;

public class SearchContactCriteria {
	private SearchContactCriteria() {}
}
