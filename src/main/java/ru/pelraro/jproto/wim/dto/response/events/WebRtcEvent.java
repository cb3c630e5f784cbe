/*
 * Holds the fields of a WebRTC event as bound from JSON.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class WebRtcEvent extends Event {
    private Buddy source;
    private int version;
    private String subtype;
    private String signalling_json;
    private String stun_ip_list;
    private String udp_relay_ip_list;
    private String tcp_relay_ip_list;
    private String uuidCapability;
    private String guidSession;
    private String subtypeEx;
    /**
     * Filled by ResponseParser with the whole event JSON wrapped in a one-event response envelope,
     * not by field binding.
     */
    public String eventJson;
}
