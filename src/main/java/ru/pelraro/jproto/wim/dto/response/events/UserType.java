/*
 * Lists user kinds, each with a fixed integer code, 0 through 4.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public enum UserType {
    aim(0),
    icq(1),
    sms(2),
    interop(3),
    imserv(4);

    public final int value;

    UserType(int value) {
        this.value = value;
    }
}
