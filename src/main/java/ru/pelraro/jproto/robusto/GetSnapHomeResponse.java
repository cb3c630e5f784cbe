/*
 * Response with a list of snap users and the person records for them; both lists start empty
 * rather than null.
 */
package ru.pelraro.jproto.robusto;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.jproto.wim.dto.SnapUser;

public class GetSnapHomeResponse extends RobustoResponse {

    public List<SnapUser> users = Collections.emptyList();
    public List<Person> persons = Collections.emptyList();
}
