/*
 * Privacy modes for who may contact the user.
 */
package ru.pelraro.jproto.wim.dto;

public enum PermitDenyMode {
	permitAll,
	permitSome,
	permitOnList,
	denySome,
	denyAll
}
