package ru.pelraro.woof.avatar.profile;

/**
 * Told when an AvatarAnimation step has ended.
 */
interface AnimationListener {

    void onAnimationEnd();
}
