/*
 * On each spring step of the collapse, this moves the button's background left edge and its avatar
 * icon by the same amount. It keeps the background at backgroundHeight, centered vertically, then
 * asks for a redraw.
 */
package ru.pelraro.woof.screen.snap;

final class ResnapCollapseSpringListener extends com.facebook.rebound.SimpleSpringListener {
    final ResnapButton button;
    final int labelWidth;
    final int height;
    final int width;

    ResnapCollapseSpringListener(ResnapButton resnapButton, int labelWidth, int height, int width) {
        this.button = resnapButton;
        this.labelWidth = labelWidth;
        this.height = height;
        this.width = width;
    }

    @Override
    public void onSpringUpdate(com.facebook.rebound.Spring spring) {
        // left is labelWidth scaled by spring.getCurrentValue(). For example, 0.5 × 200 gives 100.
        int left = (int) ((float) spring.getCurrentValue() * this.labelWidth);
        // With height 60 and backgroundHeight 40, the delta is 10, so the background spans 10 to
        // 50. An odd difference truncates toward zero.
        int topBottomDelta = (this.height - this.button.backgroundHeight) / 2;
        this.button.background.setBounds(left, topBottomDelta, this.width, this.height - topBottomDelta);
        this.button.profileIcon.setTranslationX((float) left);
        this.button.invalidate();
    }
}
