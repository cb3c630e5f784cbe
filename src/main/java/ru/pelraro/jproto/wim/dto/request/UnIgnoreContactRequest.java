/*
 * Request that stores a single value, passed to the constructor, in pdIgnoreRemove on top of
 * PermitDenyRequest.
 */
package ru.pelraro.jproto.wim.dto.request;

public class UnIgnoreContactRequest extends PermitDenyRequest {

    private String pdIgnoreRemove;

    public UnIgnoreContactRequest(String pdIgnoreRemove) {
        this.pdIgnoreRemove = pdIgnoreRemove;
    }
}
