/*
 * Builds a Robusto delMsg request from the target sn, a message id and a shared flag. The fields
 * exist only to be carried with the request, so they are marked unused.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;

public class DeleteMessage extends RobustoMethod<RobustoResponse>
{
	@SuppressWarnings("unused")
	private final String sn;
	@SuppressWarnings("unused")
	private final long msgId;
	@SuppressWarnings("unused")
	private final boolean shared;

	public DeleteMessage(String sn, long msgId, boolean shared)
	{
		// The method name is fixed, and the reply is read as a plain RobustoResponse with no extra
		// fields.
		super("delMsg");
		this.sn = sn;
		this.msgId = msgId;
		this.shared = shared;
	}
}
