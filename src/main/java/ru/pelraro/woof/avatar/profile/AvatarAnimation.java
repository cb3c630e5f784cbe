package ru.pelraro.woof.avatar.profile;

/**
 * One step of a ProfileAvatarView animation sequence; it reports its end to the listener.
 */
interface AvatarAnimation {

    void start(ProfileAvatarView view, AnimationListener listener);

    void cancel();
}
