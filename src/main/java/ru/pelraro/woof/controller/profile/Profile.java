/*
 * Holds the signed-in user's nickname, avatar expression, credentials and attached phone number,
 * all in final fields, and ProfileStore saves it as JSON through Gson. Instances come only from
 * ProfileBuilder; toBuilder copies every field, so a caller can change one and build a new
 * Profile. isSameUser compares a message contact's key with the credentials login.
 */
package ru.pelraro.woof.controller.profile;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.util.Gsonable;

public class Profile implements Gsonable {

    public final String nickname;

    public final String avatarExpression;

    public final Credentials credentials;

    /**
     * Private, so outside this class only ProfileBuilder's copy constructor and Gson's reflection
     * read it.
     */
    private final String attachedPhoneNumber;

    private Profile(ProfileBuilder builder) {
        this.nickname = builder.nickname;
        this.avatarExpression = builder.avatarExpression;
        this.credentials = builder.credentials;
        this.attachedPhoneNumber = builder.attachedPhoneNumber;
    }

    public final ProfileBuilder toBuilder() {
        return new ProfileBuilder(this);
    }

    public static ProfileBuilder builder() {
        return new ProfileBuilder();
    }

    /**
     * Throws NullPointerException when credentials is null, so it needs a profile built with
     * credentials.
     */
    public final boolean isSameUser(ChatMessage message) {
        return message.getContact().getKey().equals(credentials.getLogin());
    }

    public static final class ProfileBuilder {
        public String nickname;
        public String avatarExpression;
        public String attachedPhoneNumber;
        public Credentials credentials;

        ProfileBuilder() {
        }

        ProfileBuilder(Profile profile) {
            this.nickname = profile.nickname;
            this.avatarExpression = profile.avatarExpression;
            this.attachedPhoneNumber = profile.attachedPhoneNumber;
            this.credentials = profile.credentials;
        }

        public final Profile build() {
            return new Profile(this);
        }
    }
}
