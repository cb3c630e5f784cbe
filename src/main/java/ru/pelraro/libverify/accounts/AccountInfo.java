/*
 * Gives read access to a session id, its AccountData events and a single last event.
 */
package ru.pelraro.libverify.accounts;

import java.util.List;

public interface AccountInfo {

    String getSessionId();
    AccountData getLastEvent();
    List<AccountData> getEvents();
}
