/*
 * Robusto getSnapViewers request for one snap id, answered by a GetSnapViewersResponse list of
 * persons.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetSnapViewersResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class GetSnapViewers extends RobustoMethod<GetSnapViewersResponse>
{
	@SuppressWarnings("unused")
	private final long snapId;
	@SuppressWarnings("unused")
	private final int limit;

	public GetSnapViewers(long snapId)
	{
		super("getSnapViewers");
		this.snapId = snapId;
		// The limit is not a constructor argument, so every instance sends 100.
		this.limit = 100;
	}
}
