/*
 * Robusto getDlgInfo request for a single sn, answered by a GetDlgInfoResponse that carries
 * readsCountTotal.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetDlgInfoResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class GetDlgInfo extends RobustoMethod<GetDlgInfoResponse>
{
	@SuppressWarnings("unused")
	private final String sn;
	
	public GetDlgInfo(String sn)
	{
		super("getDlgInfo");
		this.sn = sn;
	}
}
