/*
 * Request named "getChatHome" with Double coordinates, a country code, and a memberLimit fixed at
 * 5 in the constructor with no way for callers to change it.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetChatHomeResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class GetLivechatHome extends RobustoMethod<GetChatHomeResponse> {

    /**
     * Boxed, so either coordinate may be passed as null.
     */
    private final Double lat;
    private final Double lon;
    private final int memberLimit;
    private final String countryCode;

    public GetLivechatHome(Double lat, Double lon, String countryCode) {
        super("getChatHome");
        this.lat = lat;
        this.lon = lon;
        memberLimit = 5;
        this.countryCode = countryCode;
    }
}
