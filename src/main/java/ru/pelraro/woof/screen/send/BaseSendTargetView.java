/*
 * A selectable row for a send target. Tapping the row toggles checkBox, and a check change reports
 * the bound item and new state to the SendTargetParams given at construction. bind stores the item
 * and sets the check without notifying, so rebinding a recycled row reports no change.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.lifecycle.SimplestLayout;
import ru.pelraro.woof.widget.CheckBox;

public abstract class BaseSendTargetView<T> extends SimplestLayout implements ItemBinder<ChatItem<T>> {
  private final SendTargetParams<T> selectionListener;
  private T boundItem;
  CheckBox checkBox;

  public BaseSendTargetView(Context context, SendTargetParams<T> listener) {
    super(context);
    this.selectionListener = listener;
  }

  /**
   * checkBox must be assigned before this runs, since both listeners are set on it here;
   * subclasses then get onInitialized.
   */
  final void init() {
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        checkBox.setChecked(!checkBox.checked);
      }
    });

    checkBox.setOnCheckedChangedListener(new CheckBox.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(boolean checked) {
        selectionListener.onChecked(boundItem, checked);
      }
    });

    onInitialized();
  }

  @Override
  public final void accept(ChatItem<T> item) {
    bind(item);
  }

  /**
   * Until the first bind, a check change reports a null item.
   */
  public void bind(ChatItem<T> item) {
    boundItem = item.getData();
    checkBox.setCheckedNoNotify(item.isChecked());
  }

  protected T getBound() {
    return boundItem;
  }

  protected void onInitialized() {
  }

  public interface SendTargetParams<T> {

    public void onChecked(T item, boolean newValue);
  }
}
