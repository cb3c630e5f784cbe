/*
 * Builds an EditorView in every constructor through init_: it gets the sticker loader and the
 * badge and filter adapters, then adds the sticker, painting, text, badge and swipe layers in that
 * order. The drag and editing listeners tie sticker and text actions to the editor controls. They
 * check editorControls and colorPicker for null because setControlsView may run later. Both pagers
 * are subscribed through the forwarders, with the filter pager active at first. onFinishInflate
 * sends one view-changed notice, and later calls skip it.
 */
package ru.pelraro.woof.editor.containers;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.editor.badges.InjectedBadgesPagerAdapter;
import ru.pelraro.woof.editor.badges.InjectedBadgesPagerAdapterCallable;
import ru.pelraro.woof.editor.control.EditorControls;
import ru.pelraro.woof.editor.filters.ContextFilterAdapter;
import ru.pelraro.woof.editor.filters.ContextFilterCallable;
import ru.pelraro.woof.editor.filters.SwipePageViewFactory;
import ru.pelraro.woof.editor.geobadge.EditorSwipeContainer;
import ru.pelraro.woof.editor.geobadge.GeoBadgeView;
import ru.pelraro.woof.editor.sticker.Sticker2;
import ru.pelraro.woof.editor.swipe.SwipeItem;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.stickers.AppStickerImageLoader;
import ru.pelraro.woof.util.ViewUtils;

public final class EditorView_ extends EditorView implements HasViews {
  /**
   * Makes sure the view-changed notice goes out only on the first onFinishInflate.
   */
  private boolean hasInflated = false;
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  public EditorView_(Context context) {
    super(context);
    init_();
  }

  public EditorView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public EditorView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  @Override
  public final void onFinishInflate() {
    if (!hasInflated) {
      hasInflated = true;
      notifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  /**
   * This view's notifier is installed for the length of init_, and the previous one is put back on
   * the last line.
   */
  private void init_() {
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(notifier);
    offset = getContext().getResources().getDimensionPixelSize(R.dimen.offset_for_sticker);
    stickerLoader = AppStickerImageLoader.getInstance(getContext());
    Context context = getContext();
    InjectedBadgesPagerAdapter injectedBadgesPagerAdapter;
    // a_2.Ay() picks the source of the badge adapter: either the shared instance with afterInject_
    // called, or the value f.e returns for an InjectedBadgesPagerAdapterCallable.
    if (org.androidannotations.api.a_2.Ay()) {
      injectedBadgesPagerAdapter = InjectedBadgesPagerAdapter.getInstance(context);
      injectedBadgesPagerAdapter.afterInject_();
    } else {
      injectedBadgesPagerAdapter = (InjectedBadgesPagerAdapter) org.androidannotations.api.f.e(new InjectedBadgesPagerAdapterCallable(context));
    }
    this.badgeAdapter = injectedBadgesPagerAdapter;
    Context filterContext = getContext();
    this.filterAdapter = org.androidannotations.api.a_2.Ay() ? ContextFilterAdapter.create(filterContext)
        : (ContextFilterAdapter) org.androidannotations.api.f.e(new ContextFilterCallable(filterContext));
    // Children are added in drawing order: stickers at the bottom, then painting, text, badge, and
    // the swipe container on top.
    this.stickerContainer = new StickerContainer(getContext());
    addView(this.stickerContainer);
    this.stickerContainer.setDragListener(new DragContainer.DragListener() {
      // The sticker button's rectangle is moved into this view's frame by the parent's negated
      // left and top. A point inside it enlarges the button and returns; otherwise the button's
      // animation is restarted.
      public final void onStickerResized(int x, int y) {
        if (editorControls != null) {
          Rect rect = editorControls.getButtonRect(EditorControls.EditorControlType.sticker);
          ViewParent parent = getParent();
          int dx = 0;
          int dy = 0;
          // For example, a parent at top 100 moves a button rectangle at y=1800 up to y=1700.
          if ((parent instanceof ViewGroup))
            dx = -( ((ViewGroup)parent).getLeft());
          if ((parent instanceof ViewGroup))
            dy = -( ((ViewGroup)parent).getTop());
          rect.offset(dx, dy);
          if (rect.contains(x, y)) {
            editorControls.enlargeButton(EditorControls.EditorControlType.sticker);
            return;
          }
          editorControls.cancelButtonAnimation(EditorControls.EditorControlType.sticker);
          editorControls.animateButton(EditorControls.EditorControlType.sticker);
        }
      }
      public final void onStickerBroughtToFront() {
        if (editorControls != null)
          editorControls.setMode(EditorControls.EditorMode.delete);
      }
      // A sticker dropped over the sticker button is removed. In either case the button animation
      // restarts and the controls reset their mode.
      public final void onStickerDragged(Sticker2 sticker, int x, int y) {
        if (editorControls != null) {
          Rect rect = editorControls.getButtonRect(EditorControls.EditorControlType.sticker);
          ViewParent parent = getParent();
          int dx = 0;
          int dy = 0;
          if ((parent instanceof ViewGroup))
            dx = -( ((ViewGroup)parent).getLeft());
          if ((parent instanceof ViewGroup))
            dy = -( ((ViewGroup)parent).getTop());
          rect.offset(dx, dy);
          if (rect.contains(x, y))
            stickerContainer.removeSticker(sticker);
          editorControls.cancelButtonAnimation(EditorControls.EditorControlType.sticker);
          editorControls.animateButton(EditorControls.EditorControlType.sticker);
          editorControls.resetMode();
        }
      }
    });
    this.paintingContainer = FingerPaintingContainer_.create(getContext());
    addView(this.paintingContainer);
    this.textContainer = new TextContainer(getContext());
    addView(this.textContainer);
    // Starting an edit switches the controls to text mode, releases a chooser lock, hides the
    // palette indicator and stops sticker touches. Ending an edit resets the mode, restores the
    // indicator, hides the palette and gives touches back to stickers.
    this.textContainer.setEditingTextListener(new TextContainer.EditingTextListener() {
      public final void onEditingStarted() {
        if (editorControls != null)
          editorControls.setMode(EditorControls.EditorMode.text);
        if (controlsLocked)
          enableTouches();
        if (colorPicker != null)
          colorPicker.setIndicatorVisible(false);
        stickerContainer.setHandleTouches(false);
      }
      public final void onEditingEnded() {
        if (editorControls != null)
          editorControls.resetMode();
        if (colorPicker != null) {
          colorPicker.setIndicatorVisible(true);
          ViewUtils.setVisible(colorPicker, false);
        }
        stickerContainer.setHandleTouches(true);
      }
    });
    this.badgeView = new GeoBadgeView(getContext());
    addView(this.badgeView);
    this.swipeContainer = new EditorSwipeContainer(getContext());
    this.filterPager = new PagerConfig<SwipeItem>(this.filterAdapter, new SwipePageViewFactory());
    this.badgePager = new PagerConfig<SwipeItem>(this.badgeAdapter, new SwipePageViewFactory());
    // Both subscriptions go into listenerList, so recycle drops them together with the control
    // subscription.
    this.listenerList.add(this.filterPager.subscribe(new FilterPageBoundForwarder(this)));
    this.listenerList.add(this.badgePager.subscribe(new BadgePageBoundForwarder(this)));
    // The filter pager is active at first, and the swipe container ignores touches until
    // setPagingEnabled(true).
    super.setConfig(this.filterPager);
    addView(this.swipeContainer);
    this.swipeContainer.touchEnabled = false;
    // Returning true makes this view consume any touch that reaches its own listener, so it does
    // not pass on to views below.
    setOnTouchListener(new View.OnTouchListener() {
      public final boolean onTouch(View view, MotionEvent event) {
        return true;
      }
    });
    OnViewChangedNotifier.replaceNotifier(previous);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
      return (T) findViewById(id);
  }
}
