/*
 * Holds the user's permit and deny data: ignored ids and the related persons are public, while the
 * allow, block and snap lists and the mode, starting as permitAll, are private. It extends the
 * base response directly, so its status handling does not come from RobustoResponse.
 */
package ru.pelraro.jproto.robusto;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.dto.PermitDenyMode;
import ru.pelraro.jproto.wim.dto.Person;

public class GetPermitDenyResponse extends WimResponse {

    private List<String> allows = Collections.emptyList();
    public List<String> ignores = Collections.emptyList();
    private List<String> blocks = Collections.emptyList();
    private List<String> nosnaps = Collections.emptyList();
    private PermitDenyMode pdMode = PermitDenyMode.permitAll;
    public List<Person> persons = Collections.emptyList();
}
