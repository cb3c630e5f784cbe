/*
 * Response for the getSnapViewers call: a Person list that starts as an immutable empty list.
 */
package ru.pelraro.jproto.robusto;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.Person;

public class GetSnapViewersResponse extends RobustoResponse
{
	public List<Person> persons = Collections.emptyList();
}
