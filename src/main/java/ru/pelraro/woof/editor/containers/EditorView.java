/*
 * A FrameLayout that stacks a badge, finger painting, stickers and text over a picture, with a
 * swipe container for filter and badge pages; EditorView_ creates these layers. setControlsView
 * connects the outside controls: the action buttons, color picker, sticker chooser and bottom bar.
 * After that, each button action picks a new editor mode, and updateTouchHandling decides from
 * that mode which layer takes touches. dispatchTouchEvent then sends touches to the text layer
 * first, then the stickers, except in draw and undo modes. renderTo flattens the layers onto a
 * bitmap, and recycle drops the subscriptions gathered in listenerList. dispatchTouchEvent reads
 * editorControls and controlsParent, so setControlsView has to run before touches arrive.
 */
package ru.pelraro.woof.editor.containers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import life.o.R;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.editor.badges.Badge;
import ru.pelraro.woof.editor.badges.BadgeSelector;
import ru.pelraro.woof.editor.control.BottomControls;
import ru.pelraro.woof.editor.control.ColorPickerControls;
import ru.pelraro.woof.editor.control.EditorControls;
import ru.pelraro.woof.editor.filters.BadgeFilterView;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.geobadge.EditorSwipeContainer;
import ru.pelraro.woof.editor.geobadge.GeoBadgeView;
import ru.pelraro.woof.editor.swipe.SwipeItem;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerImageLoader;
import ru.pelraro.woof.stickers.ui.OnStickerClickListener;
import ru.pelraro.woof.stickers.ui.StickerChooser;
import ru.pelraro.woof.util.ViewUtils;

/**
 * Класс, обеспечивающий отображение фильтра и стикеров на подложке
 */
public class EditorView extends FrameLayout {
	/**
	 * Both pager forwarders send bound pages here, so one listener hears filter pages and badge
	 * pages alike.
	 */
	public final Broadcaster<EditorViewListener> listeners = new ListenerList<>(EditorViewListener.class);
    /**
     * Gathers the control subscription added here and the two pager subscriptions added in
     * EditorView_, so recycle can drop them in one call.
     */
    public final CompositeSubscription listenerList = new CompositeSubscription();

    /**
     * Called whenever either the filter pager or the badge pager binds a page.
     */
    public interface EditorViewListener {
		void onPageBound(PageView<SwipeItem> pv, SwipeItem item);
	}

	public GeoBadgeView badgeView;

	public PagerConfig<SwipeItem> filterPager;
	public PagerConfig<SwipeItem> badgePager;

	FingerPaintingContainer paintingContainer;
	public TextContainer textContainer;
	StickerContainer stickerContainer;

	EditorSwipeContainer swipeContainer;

	public BadgeSelector badgeAdapter;
	public BadgeFilterView filterAdapter;
	StickerImageLoader stickerLoader;
	EditorControls editorControls;

	int offset;

	ColorPickerControls colorPicker;
	BottomControls bottomControls;
	StickerChooser stickerChooser;

	/**
	 * Its left and top are taken away from touch coordinates in dispatchTouchEvent, so the text
	 * and sticker layers get positions in their own frame.
	 */
	private ViewGroup controlsParent;

	/**
	 * Set while the sticker chooser is open and cleared by enableTouches; resetMode and the
	 * editing listener check it to restore touches.
	 */
	boolean controlsLocked;

    public EditorView(Context context) {
        super(context);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * EditorView_ starts with the filter pager; passing the badge pager switches what the swipe
     * container pages through.
     */
    public void setConfig(PagerConfig<SwipeItem> config) {
        swipeContainer.setConfig(config);
    }

    /**
     * When paging is turned off, the badge on the current page is copied into badgeView and shown,
     * so the chosen badge stays on the picture. Turning it on only enables touches on the swipe
     * container.
     */
    public final void setPagingEnabled(boolean enabled) {
        if (!enabled) {
            SwipeItem currentItem = badgeAdapter.getCurrentItem();
            badgeView.setBadge(currentItem.badge);
            ViewUtils.setVisible(badgeView, true);
        }
        swipeContainer.touchEnabled = enabled;
    }


    /**
     * Null selects position 0. Otherwise the position is the index found by indexOf, which
     * compares with equals. The adapter is notified after the position is set so its pages bind
     * against the new selection.
     */
    public void setFilter(Filter filter) {
        if (filter == null) {
            filterAdapter.position = 0;
            filterAdapter.notifyDataSetChanged();
        } else {
            int position = filterAdapter.data.indexOf(filter);
            filterAdapter.position = position;
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects the first badge whose category matches by identity and puts it on the picture. If
     * none matches, the selection is left unchanged. A null category selects position 0 and takes
     * the badge off.
     */
    public void setBadge(Badge.Category category) {
        if (category != null) {
            Badge found = null;
            for (Badge badge : badgeAdapter.data) {
                if (badge.getCategory() == category) {
                    found = badge;
                    break;
                }
            }
            if (found != null) {
                int position = badgeAdapter.data.indexOf(found);
                badgeAdapter.position = position;
                badgeAdapter.notifyDataSetChanged();
                // The badge view gets the badge directly, so it shows at once without waiting for
                // a page to bind.
                badgeView.setBadge(found);
            }
        } else {
            badgeAdapter.position = 0;
            badgeAdapter.notifyDataSetChanged();
            badgeView.setBadge(null);
        }
    }

    
    /**
     * Copies every control from the holder and then attaches listeners to them. Each call
     * subscribes to editorControls again and adds that subscription to listenerList.
     */
    public void setControlsView(EditorControlsHolder holder) {

        editorControls = holder.editorControls;
        colorPicker = holder.colorPicker;
        bottomControls = holder.bottomControls;
        stickerChooser = holder.stickerChooser;
        controlsParent = holder.controlsParent;
  
        // The handler starts from the current mode, and each action case may replace it. Lines
        // after the switch apply the final mode to the controls and to touch handling.
        Subscription editorControlsListener = editorControls.subscribe(new EditorControls.EditorControlsListener() {
            @Override
            public void onAction(EditorControls controls, int actionId) {
                int mode = controls.getMode();
                switch (actionId) {
                    // Opening the chooser commits any text, stops the sticker and text layers from
                    // taking touches and locks the controls. The mode stays as it was until a
                    // sticker is added or enableTouches runs.
                    case EditorControls.EditorControlType.sticker:
                        textContainer.commitText();
                        stickerContainer.setHandleTouches(false);
                        textContainer.setHandleTouches(false);
                        ViewUtils.setVisible(stickerChooser, true);
                        controlsLocked = true;
                        break;
                    case EditorControls.EditorControlType.text:
                        enableTouches();
                        // Pressing text while already in text mode cycles the text style instead
                        // of starting a new edit. The palette stays open only while editing in a
                        // style other than STRIPE.
                        if (mode == EditorControls.EditorMode.text) {
                            textContainer.changeTextMode();

                            if (textContainer.getCurrentMode() != TextContainer.TextMode.STRIPE && textContainer.isEditing) {
                                colorPicker.setIndicatorVisible(false);
                                ViewUtils.setVisible(colorPicker, true);
                            } else {
                                colorPicker.setIndicatorVisible(true);
                                ViewUtils.setVisible(colorPicker, false);
                            }
                            // Leaving here skips startEditing, so the edit in progress goes on in
                            // its new style.
                            break;
                        }
                        mode = EditorControls.EditorMode.text;
                        textContainer.startEditing();
                        break;
                    case EditorControls.EditorControlType.audio:
                        // The mode is picked from the current audioEnabled flag: on gives
                        // audioOff, off gives audioOn. The flag itself is not changed here.
                        if (editorControls.audioEnabled) {
                            mode = EditorControls.EditorMode.audioOff;
                        } else {
                            mode = EditorControls.EditorMode.audioOn;
                        }
                        break;

                    case EditorControls.EditorControlType.draw:
                        // Draw works as a toggle. Picker visibility is read before the other
                        // steps: a visible picker means drawing ends and the normal mode comes
                        // back. A hidden picker is shown, and the mode is undo when curves already
                        // exist, otherwise draw.
                        boolean pickerVisible = colorPicker.getVisibility() == View.VISIBLE;
                        textContainer.commitText();
                        enableTouches();
                        if (pickerVisible) {
                            mode = editorControls.getNormalMode();
                            colorPicker.setVisibility(View.GONE);
                        } else {
                            colorPicker.setVisibility(View.VISIBLE);
                            if (paintingContainer.hasCurves()) {
                                mode = EditorControls.EditorMode.undo;
                            } else {
                                mode = EditorControls.EditorMode.draw;
                            }
                        }
                        break;
                    case EditorControls.EditorControlType.undo:
                        // Undo stays available only while curves remain. For example, with one
                        // curve, removing it leaves none, so the mode falls back to draw.
                        paintingContainer.removeLastCurve();
                        if (!paintingContainer.hasCurves()) {
                            mode = EditorControls.EditorMode.draw;
                        } else {
                            mode = EditorControls.EditorMode.undo;
                        }
                        break;
                    case EditorControls.EditorControlType.arrowBack:
                        mode = controls.getNormalMode();
                        colorPicker.setVisibility(View.GONE);
                        textContainer.commitText();
                        enableTouches();
                        break;
                }
                // Setting the mode and then updateTouchHandling keeps the painting layer taking
                // touches only in draw and undo.
                controls.setMode(mode);
                updateTouchHandling(mode);
            }
        });
        listenerList.add(editorControlsListener);

        // The text container asks for the palette through this listener. Showing it hides the
        // indicator; hiding it brings the indicator back.
        textContainer.setShowColorPickerListener(new TextContainer.ColorPickerListener() {
            @Override
            public void showColorPicker() {
                if (colorPicker != null) {
                    colorPicker.setIndicatorVisible(false);
                    ViewUtils.setVisible(colorPicker, true);
                }
            }

            @Override
            public void hideColorPicker() {
                if (colorPicker != null) {
                    colorPicker.setIndicatorVisible(true);
                    ViewUtils.setVisible(colorPicker, false);
                }
            }
        });

        // A selected color goes to the brush and, while editing, to the text. A changing color
        // only reaches text being edited, so the brush keeps the last selected color.
        colorPicker.setColorChangeListener(new ColorPickerControls.ColorChangeListener() {
            @Override
            public void onColorSelected(int color) {
                paintingContainer.setDrawingColor(color);
                if (textContainer.isEditing) {
                    textContainer.setTextColor(color);
                }
            }

            @Override
            public void onColorChanged(int color) {
                if (textContainer.isEditing) {
                    textContainer.setTextColor(color);
                }
            }
        });
        // The brush starts with the picker's current color, so the first stroke matches what the
        // picker shows.
        paintingContainer.setDrawingColor(colorPicker.getSelectedColor());

        stickerChooser.setOnStickerClickListener(new OnStickerClickListener() {
            @Override
            public void onStickerClick(final Sticker sticker, int absoluteX, int absoluteY) {
                // The tap position in window coordinates becomes a point inside the sticker
                // container, one axis at a time. An axis outside the container falls back to its
                // centre. For example, with the container at x=100 and 500 wide, a tap at x=350
                // gives 250, and a tap at x=50 also gives 250 (500/2).
                final int[] point = new int[] {absoluteX, absoluteY};
                // Fills the shared containerLocation buffer rather than allocating an array on
                // each click.
                stickerContainer.getLocationInWindow(containerLocation);
                if (absoluteX >= containerLocation[0] && absoluteX <= (containerLocation[0] + stickerContainer.getWidth())) {
                    point[0] -= containerLocation[0];
                } else {
                    point[0] = stickerContainer.getWidth() / 2;
                }
                if (absoluteY >= containerLocation[1] && absoluteY <= (containerLocation[1] + stickerContainer.getHeight())) {
                    point[1] -= containerLocation[1];
                } else {
                    point[1] = stickerContainer.getHeight() / 2;
                }
                // The point array is final so the callbacks can read it. On success the sticker is
                // added and modes, touches and bottom controls are restored. On failure only a
                // toast is shown, so the chooser stays open and the controls stay locked.
                stickerLoader.loadImage(sticker, new StickerImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap img) {
                        stickerContainer.addSticker(img, point[0], point[1]);
                        resetMode();
                        enableTouches();
                        ViewUtils.setVisible(bottomControls, true);
                    }

                    @Override
                    public void onLoadFailed() {
                        Toast.makeText(getContext(), R.string.loading_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Undoes the sticker action: hides the chooser, gives touches back to the sticker and text
     * layers and clears the lock.
     */
    final void enableTouches() {
        ViewUtils.setVisible(stickerChooser, false);
        stickerContainer.setHandleTouches(true);
        textContainer.setHandleTouches(true);
        controlsLocked = false;
    }

    /**
     * Scratch buffer for getLocationInWindow, holding x then y.
     */
    final int[] containerLocation = new int[2];

    /**
     * Hides the palette and returns the controls to their reset mode. It unlocks touches only if
     * the sticker chooser had locked them, then applies touch handling for the resulting mode.
     */
    public final void resetMode() {
        colorPicker.setVisibility(View.GONE);
        editorControls.resetMode();
        if (controlsLocked) {
            enableTouches();
        }
        updateTouchHandling(editorControls.getMode());
    }

    /**
     * The painting layer is switched off first and on again only for draw and undo, so every other
     * mode leaves it off.
     */
    final void updateTouchHandling(int mode) {
        paintingContainer.setHandleTouches(false);
        switch (mode) {
            case EditorControls.EditorMode.draw:
            case EditorControls.EditorMode.undo:
                paintingContainer.setHandleTouches(true);
                break;
        }
    }

	/**
	 * Filters do not count as content; only curves, a badge, stickers or text make this true.
	 */
	public final boolean hasContent() {
		return (paintingContainer.hasCurves() || badgeView.hasBadge() || stickerContainer.hasStickers() || textContainer.hasStickers());
	}

	/**
	 * A mutable bitmap is returned as it is. An immutable one is copied into a new ARGB_8888
	 * bitmap of the same size, drawn at the origin. A null from createBitmap is raised as
	 * OutOfMemoryError.
	 */
	public static Bitmap ensureMutable(Bitmap bmp) {
		if (!bmp.isMutable()) {
			Bitmap mutableBackground = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			if (mutableBackground == null)
				throw new OutOfMemoryError();
			Canvas canvas = new Canvas(mutableBackground);
			canvas.drawBitmap(bmp, 0, 0, null);
			bmp = mutableBackground;
		}
		return bmp;
	}

    /**
     * Draws onto the given bitmap and returns that same bitmap. The canvas scale maps view size to
     * bitmap size; for example, a 540x960 view onto a 1080x1920 bitmap scales by 2 on each axis.
     * Layers are drawn as badge, curves, stickers, text, so later ones cover earlier ones.
     */
    public final Bitmap renderTo(Bitmap bmp) {
        Canvas canvas = new Canvas(bmp);
        canvas.scale(((float) canvas.getWidth()) / getWidth(), ((float) canvas.getHeight()) / getHeight());
        if (badgeView.hasBadge()) {
            badgeView.draw(canvas);
        }
        if (paintingContainer.hasCurves()) {
            paintingContainer.drawCurves(canvas);
        }
        if (stickerContainer.hasStickers()) {
            stickerContainer.drawContents(canvas);
        }
        if (textContainer.hasStickers()) {
            textContainer.draw(canvas);
        }
        return bmp;
    }

    /**
     * Gives an empty holder to fill and pass to setControlsView. The holder's constructor is
     * package-private, so code outside this package has to get it here.
     */
    public static EditorControlsHolder builder() {
        return new EditorControlsHolder();
    }

    /**
     * setControlsView reads every field, and dispatchTouchEvent reads controlsParent, so all of
     * them have to be set before the holder is passed in.
     */
    public static final class EditorControlsHolder {
        public ColorPickerControls colorPicker;
        public EditorControls editorControls;
        public BottomControls bottomControls;
        public StickerChooser stickerChooser;
        public ViewGroup controlsParent;

        EditorControlsHolder() {
            
        }

    }

    /**
     * Counts curves, stickers and text items; the badge and the filter add nothing.
     */
    public int getChangesCount() {
        int count = 0;
        count += paintingContainer.getCurveCount();
        count += stickerContainer.getStickerCount();
        count += textContainer.getStickerCount();
        return count;
    }

    /**
     * In draw and undo the event goes straight to normal dispatch, so the painting layer gets it.
     * In other modes it is shifted into the controls parent's frame and offered to the text layer,
     * then to the stickers. The first layer that takes it causes a cancel to be sent to the
     * others, and normal dispatch is skipped.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        int mode = editorControls.getMode();
        boolean handled = false;

        switch (mode) {
            case EditorControls.EditorMode.undo:
            case EditorControls.EditorMode.draw:
                break;
            default:
                // касание сначала получает текст, затем стикеры; остальным слоям отправляется отмена
                int controlsParentLeft = -controlsParent.getLeft();
                int controlsParentTop = -controlsParent.getTop();
                event.offsetLocation(controlsParentLeft, controlsParentTop);
                handled = textContainer.onTouchEvent(event);
                if (handled) {
                    // The cancel uses a pooled event that is recycled right after, so the original
                    // event is never turned into a cancel.
                    MotionEvent eventTmp = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            MotionEvent.ACTION_CANCEL, event.getX(),
                            event.getY(), event.getMetaState());
                    paintingContainer.dispatchTouchEvent(eventTmp);
                    stickerContainer.dispatchTouchEvent(eventTmp);
                    badgeView.dispatchTouchEvent(eventTmp);
                    eventTmp.recycle();
                } else {
                    handled = stickerContainer.onTouchEvent(event);
                    if (handled) {
                        MotionEvent eventTmp = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                MotionEvent.ACTION_CANCEL, event.getX(),
                                event.getY(), event.getMetaState());
                        paintingContainer.dispatchTouchEvent(eventTmp);
                        textContainer.dispatchTouchEvent(eventTmp);
                        badgeView.dispatchTouchEvent(eventTmp);
                        eventTmp.recycle();
                    }
                }
                event.offsetLocation(-controlsParentLeft, -controlsParentTop);
        }
        // A touch taken by text or stickers stops here; otherwise children and this view's own
        // listener get it as usual.
        return handled ? true : super.dispatchTouchEvent(event);
    }

    /**
     * Passed to the text container, which keeps text being edited clear of the keyboard.
     */
    public void setKeyboardHeight(int height) {
        textContainer.setKeyboardHeight(height);
    }

    /**
     * Drops the pager, control and filter list subscriptions; the view is not used afterwards.
     */
    public final void recycle() {
        listenerList.unregister();
        // The subscription field is cleared after unregistering, so a second recycle skips it.
        if (filterAdapter.eventSubscription != null) {
            filterAdapter.eventSubscription.unregister();
            filterAdapter.eventSubscription = null;
        }
    }
}
