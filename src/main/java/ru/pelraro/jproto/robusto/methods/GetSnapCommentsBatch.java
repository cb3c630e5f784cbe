/*
 * Batched comments request typed to GetSnapCommentsBatchResponse. Subreq declares no fields, and
 * the protected constructor passes a null method name.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetSnapCommentsBatchResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class GetSnapCommentsBatch extends RobustoMethod<GetSnapCommentsBatchResponse>
{
	public static class Subreq
	{
	}
	
	protected GetSnapCommentsBatch() {
		super(null);
	}
}
