/*
 * Response shape for GetSnapCommentsBatch: a list of Subresp entries, each holding SnapUser users,
 * plus one Person list. Every list starts as an immutable empty list rather than null.
 */
package ru.pelraro.jproto.robusto;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.jproto.wim.dto.SnapUser;

public class GetSnapCommentsBatchResponse extends RobustoResponse
{
	public static class Subresp
	{
		@SuppressWarnings("unused")
		private List<SnapUser> users = Collections.emptyList();
	}

	private List<Subresp> subresps = Collections.emptyList();
	
	private List<Person> persons = Collections.emptyList();
}
