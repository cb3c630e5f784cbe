/*
 * Delivery states of an outgoing message.
 */
package ru.pelraro.jproto.wim.dto;

public enum ImState {
	unknown,
	sending,
	failed,
	sent,
	delivered,
	duplicate
}
