/*
 * Response body for the getDlgInfo call, carrying one total read counter.
 */
package ru.pelraro.jproto.robusto;

public class GetDlgInfoResponse extends RobustoResponse
{
	public int readsCountTotal;
}
