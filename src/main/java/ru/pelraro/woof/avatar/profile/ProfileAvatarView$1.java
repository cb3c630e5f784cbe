/*
 * Runnable that, when run, calls playAnimations on the stored view with the stored array of avatar
 * animations.
 */
package ru.pelraro.woof.avatar.profile;

final class ProfileAvatarView$1 implements Runnable {
  final ProfileAvatarView view;
  final AvatarAnimation[] animations;

  ProfileAvatarView$1(ProfileAvatarView view, AvatarAnimation[] animations) {
    this.view = view;
    this.animations = animations;
  }

  @Override
  public final void run() {
    view.playAnimations(animations);
  }
}
