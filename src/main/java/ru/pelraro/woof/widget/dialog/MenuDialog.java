/*
 * Dialog content listing menu items in a container. setItems replaces all rows, and one shared
 * click handler routes each click to the listener. A switch item flips its toggle and keeps the
 * dialog open, while any other item cancels the dialog before the listener is told. Clicks do
 * nothing while no listener is set.
 */
package ru.pelraro.woof.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MenuDialog<T extends Enum<T>> extends DialogContent {
    public MenuDialog(Context context) {
        super(context);
    }


    ViewGroup itemContainer;
    private MenuItemListener<T> listener;

    @SuppressWarnings("unchecked")
    public void setItems(List<MenuItem<T>> items) {
        itemContainer.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (v instanceof SwitchMenuItem) {
                    SwitchMenuItem<T> item = (SwitchMenuItem<T>) v;
                    // The new state comes from the toggle's current state, so the listener already
                    // sees the switch flipped.
                    item.setChecked(!item.toggle.isChecked());
                } else {
                    cancel();
                }
                listener.onItemClick((MenuItem<T>) v);
            }
        };
        for (View i : items) {
            i.setLayoutParams(lp);
            i.setOnClickListener(click);
            itemContainer.addView(i);
        }
    }

    public void setListener(MenuItemListener<T> listener) {
        this.listener = listener;
    }

    public interface MenuItemListener<T extends Enum<T>> {
        void onItemClick(MenuItem<T> item);
    }
}
