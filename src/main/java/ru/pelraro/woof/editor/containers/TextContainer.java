/*
 * Lets the user type one piece of text over the screen and turns it into a single movable bitmap
 * sticker. While editing, the text lives in an EditorTextView child; commitText copies it into an
 * off-screen EmojiTextView, and captureTextSticker renders that into a BitmapSticker, which onDraw
 * paints with its scale, position and rotation. onTouchEvent feeds each event to scale, rotation
 * and tap detectors and to a TouchHandler whose StickerBoundsListener moves and clamps the
 * sticker, then forwards events inside the editor to it. The shared state (textMode, isEditing,
 * textSticker, keyboardHeight, width and height) decides layout, styling and clamp ranges, and
 * changeTextMode cycles the three styles.
 */
package ru.pelraro.woof.editor.containers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ScaleGestureDetectorCompat;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.editor.EditorTextView;
import ru.pelraro.woof.editor.sticker.BitmapSticker;
import ru.pelraro.woof.editor.sticker.Sticker2;
import ru.pelraro.woof.editor.touch.RotationDetector;
import ru.pelraro.woof.editor.touch.TouchHandler;
import ru.pelraro.woof.screen.snap.emoji.EmojiTextView;
import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ResourceUtils;
import ru.pelraro.woof.util.ViewUtils;

public class TextContainer extends StickerContainer {

    /**
     * Each constant names its successor, so repeated nextMode calls cycle through the three modes
     * and return to the start after three steps.
     */
    enum TextMode {
        /**
         * This mode is the default one.
         * In this mode text sticker take width from the left side to the right side of the screen.
         * Black background is drawn as well.
         */
        STRIPE {
            @Override
            public TextMode nextMode() {
                return MULTILINE_LEFT;
            }
        },
        /**
         * Text gravity set to start
         */
        MULTILINE_LEFT {
            @Override
            public TextMode nextMode() {
                return MULTILINE_CENTER;
            }
        },
        /**
         * Text gravity set to center horizontally
         */
        MULTILINE_CENTER {
            @Override
            public TextMode nextMode() {
                return STRIPE;
            }
        };

        /**
         * Abstract, so every constant must supply a successor; the style switches in
         * updateEditTextStyle and updateDisplayStyle have no default branch, so a new mode would
         * also need a case there.
         */
        public abstract TextMode nextMode();
    }

    /**
     * Supplies the drag bounds the TouchHandler checks and applies each move; its bounds read
     * width and height, which stay 0 until onSizeChanged has run.
     */
    final class StickerBoundsListener extends TouchHandler.TouchHandlerListener {

        @Override
        public final void onStickerMoved(Sticker2 sticker, int newX, int newY, int prevX, int prevY, int deltaX, int deltaY) {
            super.onStickerMoved(sticker, newX, newY, prevX, prevY, deltaX, deltaY);
            // The position is stored before invalidating, because invalidateSticker reads the
            // sticker's current bounds.
            sticker.setPosition(newX, newY);
            invalidateSticker(sticker);
        }


        @Override
        public final int getYAxisBound() {
            return height;
        }


        @Override
        public final int clampY(Sticker2 sticker, int y) {
            int min, max;
            // Outside STRIPE the lower bound lets the sticker rise until its bottom edge meets the
            // top padding; e.g. padding 0 and a 100 px tall sticker give y in [-100, height].
            if (textMode == TextMode.STRIPE) {
                min = -displayView.getWidth() * 2;
                max = height;
            } else {
                min = getPaddingTop() - sticker.getHeight();
                max = height;
            }

            return Math.min(Math.max(y, min), max);
        }


        @Override
        public final int getXAxisBound() {
            return textMode == TextMode.STRIPE ? displayView.getWidth() * 2 : width;
        }


        @Override
        public final int clampX(Sticker2 sticker, int x) {
            int min, max;
            // A stripe bitmap is three container widths wide, so x stays between minus two display
            // widths and 0; with a width of 1080 that is [-2160, 0], which keeps some part of the
            // stripe on screen.
            if (textMode == TextMode.STRIPE) {
                min = -displayView.getWidth() * 2;
                max = 0;
            } else {
                // Outside STRIPE the sticker may slide left until its right edge reaches the left
                // padding, and right until its left edge reaches the container width.
                min = getPaddingLeft() - sticker.getWidth();
                max = width;
            }

            return Math.min(Math.max(x, min), max);
        }

        @Override
        public final void onStickerTap(Sticker2 sticker, int x, int y) {
            super.onStickerTap(sticker, x, y);
        }
    }

    /**
     * Called from startEditing and from both outcomes of commitText, so every started edit gets a
     * matching end call once text is committed.
     */
    public interface EditingTextListener {
        void onEditingStarted();

        void onEditingEnded();
    }

    /**
     * Shown when editing starts in a multiline mode, hidden when it starts in STRIPE or when back
     * is pressed during editing.
     */
    public interface ColorPickerListener {
        void showColorPicker();

        void hideColorPicker();
    }

    /**
     * Live input field; it is added as a child in the constructor and kept INVISIBLE whenever no
     * edit is in progress.
     */
    public EditorTextView editText;

    /**
     * Used as an off-screen renderer: commitText gives it the trimmed text and captureTextSticker
     * measures and draws it into the sticker bitmap.
     */
    EmojiTextView displayView;
    /**
     * Null until text is first committed and again after an empty commit; it is the only sticker,
     * exposed as index 0.
     */
    BitmapSticker textSticker;

    /**
     * True from startEditing until commitText; while true onDraw skips the sticker and
     * onTouchEvent forwards touches that fall on the editor.
     */
    public boolean isEditing;
    private ScaleGestureDetector scaleDetector;
    private RotationDetector rotateDetector;
    private GestureDetectorCompat tapDetector;
    /**
     * Zero means no keyboard is known, and both layout helpers then centre their view instead of
     * using margins.
     */
    private int keyboardHeight = 0;
    /**
     * Applies only in the multiline modes; STRIPE always forces white text.
     */
    private int textColor = Color.WHITE;
    private final int colorBackground = 0x7F000000;
    private final int multilineBackground = 0x01FFFFFF;
    /**
     * Reused for every hit test on the editor so no Rect is allocated per touch.
     */
    private final Rect hitRect = new Rect();

    TextMode textMode = TextMode.STRIPE;
    TouchHandler stickerController;
    /**
     * Cached in onSizeChanged for the bounds listener's clamps.
     */
    int width, height; // measured width and height

    /**
     * Rebuilt from scratch on every onDraw, so a sticker's transform never carries over from the
     * previous frame.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Concatenated last in onDraw, so it acts after the sticker's own scale, translation and
     * rotation.
     */
    private final Matrix baseMatrix = new Matrix();

    private final Paint backgroundPaint = new Paint();

    ColorPickerListener colorPickerListener = CallbackHolder.getDefault(ColorPickerListener.class);
    EditingTextListener editingListener = CallbackHolder.getDefault(EditingTextListener.class);

    /**
     * When false, the container neither intercepts nor handles touches, so no detector sees any
     * event.
     */
    private boolean handleTouches = true;

    /**
     * Gates only the tap detector: dragging, scaling and rotating keep working, but taps neither
     * start editing nor commit.
     */
    private boolean handleTaps = true;

    public TextContainer(Context context) {
        super(context);
        // Being focusable lets commitText's requestFocus move focus off the editor.
        setFocusable(true);
        setFocusableInTouchMode(true);

        displayView = new EmojiTextView(getContext());
        displayView.setTextColor(Color.WHITE);
        // Needed so onDraw runs for this container and paints the committed sticker.
        setWillNotDraw(false);

        stickerController = TouchHandler.create(getContext(), this, new StickerBoundsListener());

        scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = detector.getScaleFactor();
                        // Returning false makes the detector keep measuring from the last handled
                        // span, so tiny changes add up instead of being lost; a factor of 1.005 is
                        // skipped this way.
                        if (Math.abs(scale - 1) < 0.01) {
                            return false;
                        }

                        Sticker2 sticker = stickerController.currentSticker;
                        if (sticker != null) {
                            // Scaling compounds: a sticker at 1.5 with a factor of 1.1 becomes
                            // 1.65.
                            sticker.setScale(scale * sticker.getScale());
                            invalidateSticker(sticker);
                        }

                        return true;
                    }

                });
        // Quick scale is off so a double tap followed by a drag does not resize the sticker.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);

        rotateDetector = new RotationDetector(getContext(),
                new RotationDetector.RotationListener() {
                    // Rotation of the current sticker when the gesture began; each onRotate
                    // measures from this base.
                    float rotation = 0.0f;

                    @Override
                    public boolean onRotateBegin(RotationDetector rd) {
                        Sticker2 sticker = stickerController.currentSticker;
                        if (sticker != null) {
                            rotation = sticker.getRotation();
                        }
                        return super.onRotateBegin(rd);
                    }

                    @Override
                    public void onRotateEnd(RotationDetector rd) {
                        super.onRotateEnd(rd);
                        // Reset so a later gesture that begins without a current sticker starts
                        // from 0.
                        rotation = 0.0f;
                    }

                    @Override
                    public boolean onRotate(RotationDetector rd) {
                        Sticker2 sticker = stickerController.currentSticker;
                        if (sticker != null) {
                            float rotFactor = rd.getRotation();
                            Log.d("GESTURE", "getRotationDegreesDelta " + rotFactor + " rotation " + sticker.getRotation());
                            // The detector's value is subtracted from the start angle and kept
                            // within ±360 by Java's sign-keeping remainder; a start of 30 and a
                            // value of 50 give -20, while 10 and -400 give 410 % 360 = 50.
                            sticker.setRotation((rotation - rotFactor) % 360.0f);
                            invalidateSticker(sticker);
                        }
                        return true;
                    }
                });

        tapDetector = new GestureDetectorCompat(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (textSticker != null) {
                            int x = (int) e.getX();
                            int y = (int) e.getY();
                            // On a hit the editor first gets a cancel, dropping any touch sequence
                            // it was following from the events onTouchEvent forwarded.
                            boolean hit = textSticker != null && textSticker.hitTest(x, y, 0x0);
                            if (hit) {
                                MotionEvent cancelEvent = MotionEvent.obtain(
                                        System.currentTimeMillis(),
                                        System.currentTimeMillis(),
                                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                                editText.onTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                            }
                            // A tap on the sticker outside editing restyles the editor for the
                            // current mode, because the last updateDisplayStyle left its text at
                            // 20 dip, and then opens it; any other tap goes to routeTouchToEditor,
                            // which commits only if it fell outside the editor.
                            if (hit && !isEditing) {
                                updateEditTextStyle();
                                startEditing();
                            } else {
                                routeTouchToEditor(e);
                            }

                            return true;
                        } else if (isEditing) {
                            routeTouchToEditor(e);
                        }
                        return false;
                    }
                });

        editText = new EditorTextView(getContext());
        editText.setTextColor(Color.WHITE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_VARIATION_PHONETIC);

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Called before updateEditTextStyle because it sets the editor's text size to 20 dip,
        // which the editor style then replaces for the current mode.
        updateDisplayStyle();

        updateEditTextStyle();
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no copy or paste toolbar appears over the editor.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        editText.setOnBackPressedListener(new EditorTextView.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // Back only acts during an edit: it cancels the editor's touch sequence, commits
                // and hides the colour picker; otherwise it does nothing here.
                if (isEditing) {
                    MotionEvent cancelEvent = MotionEvent.obtain(
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    editText.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    commitText();
                    colorPickerListener.hideColorPicker();
                }
            }
        });
        editText.setLayoutParams(getLayoutParamsEditText());
        addView(editText);
        // Kept hidden until startEditing shows it.
        editText.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the editor's layout follows at once; the display view picks up the new height on the
     * next updateDisplayStyle, run by commitText or changeTextMode.
     */
    public void setKeyboardHeight(int height) {
        keyboardHeight = height;
        editText.setLayoutParams(getLayoutParamsEditText());
    }


    final void routeTouchToEditor(MotionEvent e) {
        // a touch outside the editor cancels its touch handling and commits the text
        final int x = (int) e.getX();
        final int y = (int) e.getY();
        // getHitRect gives the editor's rectangle in this container's coordinates, the same space
        // as the event; a touch inside it does nothing here.
        editText.getHitRect(hitRect);
        if (!hitRect.contains(x, y)) {
            MotionEvent cancelEvent = MotionEvent.obtain(
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    MotionEvent.ACTION_CANCEL, 0, 0, 0);
            editText.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
            commitText();
        }
    }

    /**
     * Differs from getStickerCount during a first edit: no sticker exists yet, so this returns
     * false while the count is 1.
     */
    @Override
    public final boolean hasStickers() {
        return textSticker != null;
    }

    @Override
    public final void drawContents(Canvas canvas) {
        // draw renders the whole container, so a visible editor is drawn into the canvas along
        // with the sticker.
        draw(canvas);
    }

    @Override
    public final Sticker2 getSticker(int index) {
        // Index 0 can still give null while a first edit is in progress, even though
        // getStickerCount then reports 1.
        if (index == 0) {
            return textSticker;
        }
        return null;
    }

    public void setTextColor(int color) {
        // The colour is always stored; in STRIPE it is applied later by the style methods once a
        // multiline mode is chosen.
        textColor = color;
        if (textMode != TextMode.STRIPE) {
            editText.setTextColor(textColor);
            displayView.setTextColor(textColor);
        }
    }

    public final void commitText() {
        // Also runs with no edit in progress as long as a sticker exists, re-rendering it from the
        // editor's current text.
        if (textSticker != null || isEditing) {
            // The container takes focus so the editor no longer holds it while hidden.
            requestFocus();

            displayView.setText(editText.getText().toString().trim());

            ViewUtils.hideSoftKeyboard(editText);
            editText.setVisibility(View.INVISIBLE);
            isEditing = false;
            updateDisplayStyle();
            // Empty editor text drops the sticker; otherwise captureTextSticker builds a new
            // bitmap, reusing the old sticker's centre, rotation and scale if there was one. Both
            // paths report the end of editing.
            if (editText.getText().toString().isEmpty()) {
                textSticker = null;
                editText.setVisibility(View.INVISIBLE);
                editingListener.onEditingEnded();
            } else {
                captureTextSticker();
                editingListener.onEditingEnded();
            }
        }
    }

    @Override
    final void invalidateSticker(Sticker2 sticker) {
        Rect bounds = sticker.getBounds();
        // Only the sticker's bounds are redrawn, on the next animation frame, which can be called
        // from any thread.
        postInvalidateOnAnimation(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = h;
        width = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The TouchHandler decides whether to take the gesture away from the editor child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleTouches && stickerController.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (handleTouches) {
            // Scaling is skipped in STRIPE, matching onDraw, which applies no scale to a stripe.
            if (textMode != TextMode.STRIPE) {
                scaleDetector.onTouchEvent(event);
            }

            rotateDetector.onTouchEvent(event);
            stickerController.onTouchEvent(event);
            if (handleTaps) {
                tapDetector.onTouchEvent(event);
            }

            boolean editorHandled = false;
            if (isEditing) {
                editText.getHitRect(hitRect);
                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                    // Turns container coordinates into the editor's own: with no scroll and the
                    // editor's top at 800, a touch at y 850 reaches it as y 50. The offset is
                    // undone afterwards because the same event goes on to super.onTouchEvent.
                    float dx = getScrollX() - editText.getLeft();
                    float dy = getScrollY() - editText.getTop();

                    event.offsetLocation(dx, dy);
                    editorHandled = editText.onTouchEvent(event);
                    event.offsetLocation(-dx, -dy);
                }
            }

            // The event counts as handled if the TouchHandler holds a current sticker, the editor
            // took it or the base view did.
            handled = stickerController.currentSticker != null || editorHandled || super.onTouchEvent(event);
        }

        return handled;
    }

    @Override
    public void setHandleTouches(boolean handleTouches) {
        this.handleTouches = handleTouches;
    }

    public void setHandleTaps(boolean handleTaps) {
        this.handleTaps = handleTaps;
    }

    public void setShowColorPickerListener(ColorPickerListener listener) {
        colorPickerListener = listener;
    }

    public void setEditingTextListener(EditingTextListener listener) {
        editingListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While editing the sticker is hidden, since the visible editor shows the text.
        if (textSticker != null && !isEditing) {
            BitmapSticker bp = textSticker;

            drawMatrix.reset();
            // Scale is left out for STRIPE so the stripe keeps its full width; it is applied about
            // the origin before translating, so the scaled bitmap's top-left lands on the
            // sticker's left and top.
            if (textMode != TextMode.STRIPE) {
                drawMatrix.setScale(bp.scale, bp.scale);
            }
            drawMatrix.postTranslate(bp.getLeft(), bp.getTop());
            // Rotation turns about the sticker's own centre after it has been placed.
            drawMatrix.postRotate(bp.rotation, bp.centerX, bp.centerY);

            drawMatrix.postConcat(baseMatrix);
            canvas.drawBitmap(bp.bitmap, drawMatrix, null);
        }
    }

    private FrameLayout.LayoutParams getLayoutParamsEditText() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);

        // Without a keyboard height the editor is centred; otherwise it sits at the bottom, lifted
        // by the margin.
        if (keyboardHeight == 0) {
            params.gravity = Gravity.CENTER;
        } else {
            int bottomMargin = getRelativeKeyboardHeight();
            if (ResourceUtils.hasNavigationBar(getContext())) {
                // The navigation bar height is taken off the margin when a bar is present; e.g. a
                // relative keyboard height of 900 and a 126 px bar give a bottom margin of 774.
                bottomMargin -= ResourceUtils.getDimenPixelSize(getContext(), "navigation_bar_height");
            }

            params.setMargins(0, 0, 0, bottomMargin);
        }

        return params;
    }

    private int getRelativeKeyboardHeight() {
        // Roughly compensate for the height difference between this view and the root view
        int relativeKeyboardHeight = keyboardHeight;
        // Only applies when this view is shorter than the root: with a keyboard of 900, root 2000
        // and view 1800 the result is 900 - 100 = 800, plus the status bar height when a
        // navigation bar is present.
        if (getHeight() < getRootView().getHeight()) {
            relativeKeyboardHeight -= (getRootView().getHeight() - getHeight())/2;
            if (ResourceUtils.hasNavigationBar(getContext())) {
                relativeKeyboardHeight += ResourceUtils.getDimenPixelSize(getContext(), "status_bar_height");
            }
        }
        return relativeKeyboardHeight;
    }

    final void updateEditTextStyle() {
        editText.setLayoutParams(getLayoutParamsEditText());

        // STRIPE forces white text on the stripe background at 20 dip; multiline modes use the
        // chosen colour on a transparent background at 56 dip.
        switch (textMode) {
            case STRIPE:
                editText.setTextColor(Color.WHITE);
                editText.setBackgroundColor(colorBackground);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                break;
            case MULTILINE_LEFT:
            case MULTILINE_CENTER:
                editText.setTextColor(textColor);
                editText.setBackgroundColor(Color.TRANSPARENT);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56);
                break;
        }
    }

    final void updateDisplayStyle() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP);

        // In multiline modes this leaves the editor at 20 dip until updateEditTextStyle runs
        // again, which the tap path does before startEditing.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        if (keyboardHeight == 0) {
            params.gravity = Gravity.CENTER;
        } else {
             // Puts the display where the editor sits above the keyboard: a height of 1800, an
             // editor 120 tall and a relative keyboard height of 800 give a top margin of 880.
             int topMargin =  getHeight() - editText.getHeight() - getRelativeKeyboardHeight();
            params.setMargins(0, topMargin, 0, 0);
        }

        displayView.setLayoutParams(params);

        switch (textMode) {
            case STRIPE:
                displayView.setGravity(Gravity.CENTER);
                displayView.setTextColor(Color.WHITE);
                displayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                break;
            case MULTILINE_LEFT:
                // align to the start
                displayView.setGravity(Gravity.START);
                displayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56);
                displayView.setTextColor(textColor);
                break;
            case MULTILINE_CENTER:
                displayView.setGravity(Gravity.CENTER_HORIZONTAL);
                displayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56);
                displayView.setTextColor(textColor);
                break;
        }
    }

    final void captureTextSticker() {
        // The text is measured to at most the container width with free height, so multiline text
        // wraps and its height is what the lines need.
        int widthValue = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightValue = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        displayView.measure(widthValue, heightValue);

        // A stripe is as tall as the editor, so the committed stripe matches the input field's
        // height; multiline stickers use the measured text height.
        final int height = (textMode == TextMode.STRIPE)? editText.getHeight() : displayView.getMeasuredHeight();

        Bitmap bitmap = BitmapUtils.viewToBitmap(displayView, getWidth(), height);

        // If no bitmap can be made the failure is reported and the existing sticker, if any, stays
        // as it was.
        if (bitmap == null) {
            ErrorReporter.report(new RuntimeException("BitmapUtils.captureVirtualView returns null"));
            return;
        }

        if (textMode == TextMode.STRIPE) {

            // A stripe bitmap is three container widths wide, which the clamp ranges and the
            // initial x position depend on.
            Bitmap backgroundBitmap = Bitmap.createBitmap(bitmap.getWidth() * 3, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap = backgroundBitmap;
        }

        Canvas canvas = new Canvas(bitmap);

        if (textMode == TextMode.STRIPE) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            backgroundPaint.setColor(colorBackground);
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), backgroundPaint);
            // Shifting by one container width draws the text into the middle third; with a width
            // of 1080 the bitmap is 3240 wide and the text spans x 1080 to 2160.
            canvas.translate(getWidth(), 0);
        } else {
            backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            backgroundPaint.setColor(multilineBackground);
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), backgroundPaint);
        }


        displayView.draw(canvas);
        if (textSticker == null) {
            // A first sticker starts at the estimated top of the editor above the keyboard; for a
            // stripe x is set to minus one third of the bitmap width, e.g. -1080, so the middle
            // third is on screen.
            textSticker = new BitmapSticker(bitmap, bitmap.getWidth() / 2, getHeight() - editText.getHeight(), null);
            int estimatedTopPosition = getHeight() - editText.getHeight() - getRelativeKeyboardHeight();
            textSticker.setPosition(0, estimatedTopPosition);
            if (textMode == TextMode.STRIPE) {

                // With no keyboard height the stripe is centred vertically: a height of 1800 and
                // an editor 120 tall give y 840.
                if (getRelativeKeyboardHeight() == 0) {
                    int centrePosition = (getHeight() - editText.getHeight()) / 2;
                    textSticker.setPosition(-(bitmap.getWidth() / 3), centrePosition);
                } else {
                    textSticker.setPosition(-(bitmap.getWidth() / 3), estimatedTopPosition);
                }
            }
        } else {
            // A re-commit keeps the old centre, id, rotation and scale, so only the bitmap changes
            // and the sticker stays where the user left it.
            BitmapSticker old = textSticker;
            textSticker = new BitmapSticker(bitmap, old.centerX, old.centerY, old.id);
            textSticker.rotation = old.rotation;
            textSticker.scale = old.scale;
        }

        invalidateSticker(textSticker);
    }


    public final void startEditing() {
        editText.setCursorVisible(true);
        editText.setVisibility(View.VISIBLE);
        isEditing = true;
        editText.requestFocus();
        // The cursor goes to the end of the existing text so typing continues after it.
        editText.setSelection(editText.getText().length());

        ViewUtils.showSoftKeyboard(editText);

        editingListener.onEditingStarted();

        // The colour picker is shown only for multiline modes, since STRIPE text is always white.
        if (textMode != TextMode.STRIPE) {
            colorPickerListener.showColorPicker();
        } else {
            colorPickerListener.hideColorPicker();
            editText.setBackgroundColor(colorBackground);
        }
    }

    @Override
    public int getStickerCount() {
        // Counts 1 during an edit even before any text has been committed.
        return isEditing || textSticker != null ? 1 : 0;
    }

    public TextMode getCurrentMode() {
        return textMode;
    }

    /**
     * Moves to the next style (STRIPE, MULTILINE_LEFT, MULTILINE_CENTER, then STRIPE again). The
     * display style goes first, since it overrides the editor text size that the editor style sets.
     */
    public final void changeTextMode() {
        // An existing sticker bitmap isn't re-rendered here; only onDraw's scale choice and the
        // clamp ranges follow the new mode at once, and the bitmap changes on the next commit.
        textMode = textMode.nextMode();
        updateDisplayStyle();
        updateEditTextStyle();
    }
}
