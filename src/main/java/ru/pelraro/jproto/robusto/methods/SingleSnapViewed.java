/*
 * Robusto singleSnapViewed request carrying a user sn and one snap id, typed to a
 * SnapHistoryStateResponse reply.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.SnapHistoryStateResponse;

public class SingleSnapViewed extends RobustoMethod<SnapHistoryStateResponse>
{
	@SuppressWarnings("unused")
	private final String sn;
	@SuppressWarnings("unused")
    private final long snapId;

	public SingleSnapViewed(String sn, long snapId)
	{
		super("singleSnapViewed");
		this.sn = sn;
		this.snapId = snapId;
	}
}
