/*
 * Outcome values a ChatMethodResponse can report in its result field.
 */
package ru.pelraro.jproto.wim.dto.response;

public enum ChatMethodResult { 
	RECEIVED, SENDED, FAILED, UNKNOWN 
}
