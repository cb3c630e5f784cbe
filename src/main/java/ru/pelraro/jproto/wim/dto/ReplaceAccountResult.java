package ru.pelraro.jproto.wim.dto;

/**
 * Outcome of replacing an account.
 */
public enum ReplaceAccountResult {
	success,
	failed,
	notAvailable,
	loginFailed,
	exception
}
