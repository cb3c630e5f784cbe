/*
 * Response holding presence entries for users, which getProfiles turns into a list of Profile
 * objects.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.dto.Profile;
import ru.pelraro.jproto.wim.dto.response.events.PresenceEvent;

public class GetPresenceResponse extends WimResponse {
    // transient - this field is transient and not used in JSON
    private transient List<Profile> profiles;

    private List<PresenceEvent> users = Collections.emptyList();

    /**
     * Builds the list on the first call and caches it, so later calls return the same list even if
     * users changes. Entries without a profile are skipped. Each remaining profile gets the
     * entry's aimId written into it, which changes the Profile objects held inside users.
     */
    public final List<Profile> getProfiles(){
        if (profiles == null){
            List<Profile> list = new ArrayList<Profile>();

            for (PresenceEvent event : users) {
                Profile profile = event.profile;
                if (profile != null) {
                    profile.aimId = event.getAimId();
                    list.add(profile);
                }

            }
            profiles = list;
        }
        return profiles;

    }
}
