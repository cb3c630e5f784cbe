/*
 * Runnable that, when run, calls onReady on the stored ReadyListener, so that callback can be
 * handed to anything expecting a Runnable.
 */
package ru.pelraro.woof.avatar.profile;

final class ProfileAvatarContainer$1 implements Runnable {
  final ProfileAvatarContainer container;
  final ProfileAvatarContainer.ReadyListener listener;

  ProfileAvatarContainer$1(ProfileAvatarContainer container, ProfileAvatarContainer.ReadyListener listener) {
    this.container = container;
    this.listener = listener;
  }

  @Override
  public final void run() {
    listener.onReady();
  }
}
