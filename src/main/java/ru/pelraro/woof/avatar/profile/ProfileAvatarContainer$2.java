/*
 * Runnable that hides the container's tooltip view through ViewUtils.setVisible when run, so
 * hiding can be posted as a task.
 */
package ru.pelraro.woof.avatar.profile;

import ru.pelraro.woof.util.ViewUtils;

final class ProfileAvatarContainer$2 implements Runnable {
  final ProfileAvatarContainer container;

  ProfileAvatarContainer$2(ProfileAvatarContainer container) {
    this.container = container;
  }

  @Override
  public final void run() {
    ViewUtils.setVisible(container.tooltipView, false);
  }
}
