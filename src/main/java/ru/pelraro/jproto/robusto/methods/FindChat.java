/*
 * Turns a FindChatCriteria into a "findChat" request holding its query, its tag and a private Geo
 * built from the criteria's lat and lon. A Geo is created on every construction, whatever the
 * coordinates are, and the criteria object itself is not kept.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.FindChatResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.wim.dto.FindChatCriteria;

public class FindChat extends RobustoMethod<FindChatResponse> {

    /**
     * Private coordinate pair, separate from CreateChat.Geo.
     */
    private static class Geo {
        private final double lat;
        private final double lon;

        Geo(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }
    }

    private final String query;
    private final String tag;
    private final Geo geo;

    public FindChat(FindChatCriteria criteria) {
        super("findChat");
        this.query = criteria.query;
        this.tag = criteria.tag;
        geo = new Geo(criteria.lat, criteria.lon);
    }

}
