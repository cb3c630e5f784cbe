/*
 * Response to a contact search, keeping its result list and search-state fields private, with
 * nested types for a contact, a summary and a birth date.
 */
package ru.pelraro.jproto.robusto;

import java.util.Collections;
import java.util.List;

public class SearchContactsResponse extends RobustoResponse {

    private List<SearchContact> data = Collections.emptyList();
    private String newTag;
    private boolean finish;

    public static class SearchContact {
    }

    public static class Summary {
    }

    public static class BirthDate {
    }
}
