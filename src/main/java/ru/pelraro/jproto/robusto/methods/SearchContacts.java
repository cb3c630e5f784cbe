/*
 * RobustoMethod subclass typed to SearchContactsResponse, with no fields and a protected
 * constructor that passes null as the method name.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.SearchContactsResponse;

public class SearchContacts extends RobustoMethod<SearchContactsResponse> {

    protected SearchContacts() {
        super(null);
    }

}
