/*
 * Tracks the editor's mode and updates a row of image buttons to match: which are shown, which are
 * dimmed and which icons are swapped. setMode applies a mode. defaultMode, audioOn and audioOff
 * also become normalMode, the state resetMode returns to after a tool mode such as draw or text.
 * Subscribers receive button actions as EditorControlType ids, and callers can find a button's
 * bounds and animate its scale. The button fields must be bound before setMode or any style method
 * runs.
 */
package ru.pelraro.woof.editor.control;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import life.o.R;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;

public class EditorControls extends LinearLayout {

    /**
     * One flag is shared by all buttons. While any scale animation runs, animateButton and
     * enlargeButton ignore further calls.
     */
    public boolean animating;
    /**
     * mode is the current mode. normalMode is the last of defaultMode, audioOn or audioOff that
     * was set, and is what resetMode restores.
     */
    private int mode = EditorMode.defaultMode;
    private int normalMode = EditorMode.defaultMode;

    ImageButton backButton;
    ImageButton arrowBackButton;
    ImageButton undoButton;
    ImageButton drawButton;
    ImageButton audioButton;
    ImageButton stickerButton;
    ImageButton textButton;

    public void resetMode() {
        setMode(normalMode);
    }

    public int getNormalMode() {
        return normalMode;
    }

    public EditorControls(Context context) {
        super(context);
    }

    public EditorControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static final class EditorControlType {
        protected EditorControlType() {}
        public static final int back = 1;
        public static final int arrowBack = 2;
        public static final int draw = 3;
        public static final int audio = 4;
        public static final int sticker = 5;
        public static final int text = 6;
        public static final int undo = 7;

        private static final int[] allActions = {back, arrowBack, draw, audio, sticker, text, undo};
        public static int[] getActions() { return allActions.clone(); }
    }

    public static final class EditorMode {
        protected EditorMode() {}

        public static final int defaultMode = 1;
        public static final int audioOn = 2;
        public static final int audioOff = 3;
        public static final int draw = 4;
        public static final int undo = 5;
        public static final int text = 6;
        public static final int sticker = 7;
        public static final int delete = 8;

        private static final int[] allModes = {defaultMode, audioOn, audioOff, draw, undo, text, sticker, delete};
        public static int[] getModes() { return allModes.clone(); }
    }

    public static interface EditorControlsListener {
        void onAction(EditorControls controls, int action);
    }

    public void setMode(int mode) {
        // Normal modes show back. Every tool mode shows arrowBack instead, and its click calls
        // resetMode.
        if (mode == EditorMode.defaultMode || mode == EditorMode.audioOn || mode == EditorMode.audioOff) {
            backButton.setVisibility(VISIBLE);
            arrowBackButton.setVisibility(GONE);
        } else {
            arrowBackButton.setVisibility(VISIBLE);
            backButton.setVisibility(GONE);
        }

        // Leaving text, sticker or delete mode undoes their dimming first, because audioOff, draw and undo
        // do not reset styles on their own.
        if (this.mode == EditorMode.text || this.mode == EditorMode.sticker || this.mode == EditorMode.delete) {
            resetButtonStyles();
        }

        this.mode = mode;

        // For example, from audioOn, text dims audio, sticker and draw to alpha 76 of 255. A later
        // resetMode calls setMode(audioOn), which shows back, restores full alpha because the
        // previous mode was text, and shows the sound-on icon.
        switch (mode) {
            case EditorMode.defaultMode:
                resetButtonStyles();

                // Only the three normal modes update normalMode, so resetMode from draw, undo,
                // text, sticker or delete lands back on the last of them.
                normalMode = EditorMode.defaultMode;

                showEditButtons();

                audioButton.setVisibility(GONE);
                // Puts the sticker icon back in case delete mode had swapped it for the delete
                // icon.
                stickerButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sticker_editor));
                break;
            case EditorMode.audioOn:
                resetButtonStyles();

                normalMode = EditorMode.audioOn;

                showEditButtons();

                audioButton.setVisibility(VISIBLE);
                audioButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sound_on));
                audioButton.setContentDescription(getContext().getString(R.string.cd_camera_view_audio_on));
                stickerButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sticker_editor));

                // Set only by audioOn and audioOff, so it reflects the last audio mode chosen.
                audioEnabled = true;
                break;
            case EditorMode.audioOff:
                // Unlike audioOn, this mode neither resets styles nor calls showEditButtons, so
                // the edit buttons keep whatever visibility the previous mode left.
                normalMode = EditorMode.audioOff;

                audioButton.setVisibility(VISIBLE);
                audioButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sound_off));
                audioButton.setContentDescription(getContext().getString(R.string.cd_camera_view_audio_off));

                audioEnabled = false;
                break;
            case EditorMode.draw:
                // Draw hides the tool buttons and undo. Undo mode hides the same tools but shows
                // the undo button.
                hideToolButtons();
                undoButton.setVisibility(GONE);

                break;
            case EditorMode.undo:
                hideToolButtons();
                undoButton.setVisibility(VISIBLE);

                break;
            case EditorMode.text:
                showEditButtons();

                audioButton.setImageAlpha(76);
                stickerButton.setImageAlpha(76);
                drawButton.setImageAlpha(76);
                textButton.setImageAlpha(255);
                drawButton.setImageAlpha(76);
                break;
            case EditorMode.sticker:
                // Sticker and delete dim the other tools but leave visibility as it was. Delete
                // also shows the delete icon on the sticker button.
                audioButton.setImageAlpha(76);
                textButton.setImageAlpha(76);
                drawButton.setImageAlpha(76);
                stickerButton.setImageAlpha(255);

                break;
            case EditorMode.delete:
                audioButton.setImageAlpha(76);
                textButton.setImageAlpha(76);
                drawButton.setImageAlpha(76);
                stickerButton.setImageAlpha(255);
                stickerButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_delete_forever));
                break;
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Shows sticker and text and hides undo. Audio visibility is left to the caller.
     */
    private void showEditButtons() {
        stickerButton.setVisibility(View.VISIBLE);
        textButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.GONE);
    }

    private void hideToolButtons() {
        audioButton.setVisibility(View.GONE);
        stickerButton.setVisibility(View.GONE);
        textButton.setVisibility(View.GONE);
    }

    /**
     * Clears color filters and restores full alpha on six buttons. Undo is not touched.
     */
    private void resetButtonStyles() {
        backButton.clearColorFilter();
        arrowBackButton.clearColorFilter();
        audioButton.clearColorFilter();
        stickerButton.clearColorFilter();
        textButton.clearColorFilter();
        drawButton.clearColorFilter();
        backButton.setImageAlpha(255);
        arrowBackButton.setImageAlpha(255);
        audioButton.setImageAlpha(255);
        stickerButton.setImageAlpha(255);
        textButton.setImageAlpha(255);
        drawButton.setImageAlpha(255);
    }

    public boolean audioEnabled = true;

    final Broadcaster<EditorControlsListener> listeners = new ListenerList<EditorControlsListener>(EditorControlsListener.class);

    public final Subscription subscribe(EditorControlsListener listener) {
        return listeners.subscribe(listener);
    }

    /**
     * Returns the button's hit rectangle in its parent's coordinates, or an all-zero Rect when
     * getButton has no view for the type.
     */
    public final Rect getButtonRect(int controlType) {
        Rect rect = new Rect();

        View control = getButton(controlType);
        if (control != null) {
            control.getHitRect(rect);
        }

        return rect;
    }

    /**
     * Maps text, draw, back, undo and sticker. Audio, arrowBack and any other id give null, so
     * callers must check.
     */
    public final View getButton(int controlType) {
        switch (controlType) {
            case EditorControlType.text:
                return textButton;
            case EditorControlType.draw:
                return drawButton;
            case EditorControlType.back:
                return backButton;
            case EditorControlType.undo:
                return undoButton;
            case EditorControlType.sticker:
                return stickerButton;
        }

        return null;
    }

    public final void animateButton(int controlType) {
        View control = getButton(controlType);

        if (control != null && !animating) {
            animating = true;
            // Scales back to 1 over 100 ms. The end action clears the flag so the next animation
            // can start.
            control.animate().scaleX(1).scaleY(1).setDuration(100).withEndAction(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }).start();
        }
    }

    /**
     * Grows the button while a sticker is held over it, under the same one-at-a-time flag;
     * animateButton brings it back to scale 1.
     */
    public final void enlargeButton(int controlType) {
        View control = getButton(controlType);

        if (control != null && !animating) {
            animating = true;
            control.animate().scaleX(1.5F).scaleY(1.5F).setDuration(100).withEndAction(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }).start();
        }
    }

    public final void cancelButtonAnimation(int controlType) {
        View control = getButton(controlType);

        // Cancelling a ViewPropertyAnimator skips its end action, so the flag is cleared here
        // instead.
        if (control != null && animating) {
            control.animate().cancel();
            animating = false;
        }
    }
}
