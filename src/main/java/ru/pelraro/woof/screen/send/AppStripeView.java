/*
 * Shows a horizontal row of app icons for sharing an item, followed by a fixed share-more icon.
 * showTargetsFor asks itemProvider for targets, and populate builds one clickable FrameLayout per
 * target with its icon loaded by iconLoader. Clicks go to clickListener. The dimension, provider
 * and loader fields are filled in by AppStripeView_.init_ before use.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import life.o.R;

import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.DeviceUtils;

public class AppStripeView extends LinearLayout {

  int horizontalPadding;
  int iconSize;
  int verticalPadding;
  int iconMargin;
  SharingController itemProvider;
  AppIconLoader iconLoader;

  ItemClickListener clickListener;

  public AppStripeView(Context context) {
    super(context);

    // Until setOnItemsClickListener is called, clicks go to the listener from
    // CallbackHolder.getDefault.
    clickListener = CallbackHolder.getDefault(ItemClickListener.class);
  }

  public void setOnItemsClickListener(ItemClickListener listener) {
    this.clickListener = listener;
  }

  void showTargetsFor(ChatSender.ShareItem item) {
    // Passes the item and 5 to getSharingTargets.
    populate(itemProvider.getSharingTargets(item, 5));
  }

  void populate(List<SharingItem> items) {
    // With more than 4 targets every slot, the share-more one included, gets width 0 and weight 1
    // and the row is split equally; 5 targets give 6 equal slots. With 4 or fewer, slots wrap
    // their content with iconMargin after each.
    final boolean distribute = items.size() > 4;
    // One LayoutParams instance is set on all containers built in this call.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(distribute ? 0 : LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    if (distribute)
      params.weight = 1;
    else
      params.setMarginEnd(iconMargin);
    for (final SharingItem item : items) {
      FrameLayout container = createItemContainer(params);
      ImageView imageView = createIconView();


      container.addView(imageView);
      iconLoader.load(item.package_name, imageView);

      container.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          clickListener.onItemClicked(item);
        }
      });
      addView(container);
    }

    // The share-more slot is always added last, even when items is empty.
    FrameLayout container = createItemContainer(params);
    ImageView imageView = createIconView();
    imageView.setImageResource(R.drawable.ic_share_line);
    imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.group_controls_accent_color));

    container.addView(imageView);

    container.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        clickListener.onShareMoreClicked();
      }
    });
    addView(container);
  }

  private FrameLayout createItemContainer(LinearLayout.LayoutParams params) {
    FrameLayout container = new FrameLayout(getContext());
    container.setLayoutParams(params);
    // Borderless clickable background on Lollipop and later, the plain one otherwise.
    container.setBackgroundResource(DeviceUtils.isAtLeastLollipop() ? R.drawable.item_clickable_borderless : R.drawable.item_clickable);
    return container;
  }

  private ImageView createIconView() {
    ImageView imageView = new ImageView(getContext());
    // Square icon of iconSize, centered horizontally in its slot.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
    params.gravity = Gravity.CENTER_HORIZONTAL;
    imageView.setLayoutParams(params);
    return imageView;
  }


  public static interface ItemClickListener {

    void onItemClicked(SharingItem item);

    void onShareMoreClicked();
  }
}
