/*
 * Builds a "createChat" request from a mutable RequestParams holder, copying each of its fields
 * into a final field at construction. Member wraps one member's sn, and Geo wraps one latitude and
 * longitude pair. Changing RequestParams after construction does not reach the request, except
 * through the members list, which is stored by reference rather than copied.
 */
package ru.pelraro.jproto.robusto.methods;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.woof.chat.MemberRole;

public class CreateChat extends RobustoMethod<RobustoResponse> {

    public static class Member {

        private final String sn;

        public Member(String sn) {
            this.sn = sn;
        }

    }

    public static class Geo {

        private double lat;
        private double lon;

        public Geo(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

    }

    private final String aimSid;
    private final String name;
    private final String avatarId;
    /**
     * Gson writes this field under the key "public", which a Java field cannot use as its name
     * because it is a keyword.
     */
    @SerializedName("public")
    private final boolean isPublic;
    private final boolean controlled;
    private final boolean live;
    private final boolean joinModeration;
    private final boolean ageRestriction;
    private final List<Member> members;
    private final Geo geo;
    private final String about;
    private final String defaultRole;

    /**
     * Unset booleans in params arrive as false and unset references as null; defaultRole is the
     * exception because RequestParams gives it a default.
     */
    public CreateChat(RequestParams params) {
        super("createChat");
        this.aimSid = params.aimSid;
        this.name = params.name;
        this.avatarId = params.avatarId;
        this.live = params.live;
        this.members = params.members;
        // about is private in RequestParams, but this constructor can still read it because both
        // classes are nested in CreateChat.
        this.about = params.about;
        this.isPublic = params.isPublic;
        this.geo = params.geo;
        this.joinModeration = params.joinModeration;
        this.controlled = params.controlled;
        this.ageRestriction = params.ageRestriction;
        this.defaultRole = params.defaultRole;
    }

    /**
     * Mutable holder with public fields, filled in by the caller and then passed to the CreateChat
     * constructor.
     */
    public static class RequestParams {
        public String aimSid;
        public String name;
        public String avatarId;
        public boolean live;
        public List<Member> members;
        private String about;
        public boolean isPublic;
        public Geo geo;
        public boolean joinModeration;
        public boolean controlled;
        public boolean ageRestriction;
        /**
         * Defaults to the name of MemberRole.member, so a role is present even when the caller
         * leaves this field unset.
         */
        public String defaultRole = MemberRole.member.name();
    }

}
