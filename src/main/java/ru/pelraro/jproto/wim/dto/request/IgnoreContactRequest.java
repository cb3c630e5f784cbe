/*
 * Adds the pdIgnore field to a permit/deny preference call, so that the given contact id is put on
 * the ignore list.
 */
package ru.pelraro.jproto.wim.dto.request;

public class IgnoreContactRequest extends PermitDenyRequest {
    private String pdIgnore;

    public IgnoreContactRequest(String sn) {
        super();
        this.pdIgnore = sn;
    }
}
