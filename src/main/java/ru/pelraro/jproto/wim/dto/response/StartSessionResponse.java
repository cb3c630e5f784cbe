/*
 * Session start response carrying the aimsid, a fetch base URL, an icon id, status strings and a
 * map of named URLs, plus the fields grouped under the myInfo comment. The class is annotated
 * Extract("myInfo"), and its toString prints every field declared here.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Map;

import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.parser.Extract;

@Extract("myInfo")
public class StartSessionResponse extends WimResponse {
    public long ts;
    public String aimsid;
    public String fetchBaseURL;
    public String largeIconId;
    private String statusString;
    private String statusStringTOD;
    public Map<String, String> wellKnownUrls;

    // myInfo fields
    private String aimId;
    private String displayId;
    private String state;
    private String userType;
    private String statusMsg;
    public String attachedPhoneNumber;

    public String friendly;

    @Override
    public String toString() {
        // Unlike ClientLoginResponse, this text leaves out the WimResponse part and lists only
        // this class's own fields.
        return "StartSessionResponse{" +
                "ts=" + ts +
                ", aimsid='" + aimsid + '\'' +
                ", fetchBaseURL='" + fetchBaseURL + '\'' +
                ", largeIconId='" + largeIconId + '\'' +
                ", statusString='" + statusString + '\'' +
                ", statusStringTOD='" + statusStringTOD + '\'' +
                ", aimId='" + aimId + '\'' +
                ", displayId='" + displayId + '\'' +
                ", state='" + state + '\'' +
                ", userType='" + userType + '\'' +
                ", statusMsg='" + statusMsg + '\'' +
                ", wellKnownUrls=" + wellKnownUrls +
                ", friendly=" + friendly +
                ", attachedPhoneNumber=" + attachedPhoneNumber +
                '}';
    }
}
