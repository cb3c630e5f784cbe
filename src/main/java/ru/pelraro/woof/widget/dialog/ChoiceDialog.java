/*
 * Dialog body that lists enum-keyed menu items and reports which one was tapped. setItems puts the
 * item views into the menu container with one shared click handler that forwards the tapped item
 * to the ChoiceListener. The view fields are bound by ChoiceDialog_, which also wires the cancel
 * view to cancelListener or dismiss. Instances come from ChoiceDialog_.create, so the fields exist
 * before any setter runs.
 */
package ru.pelraro.woof.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.woof.util.ViewUtils;

/**
 * Диалоговое окно с кастомными кнопками
 */
@SuppressWarnings({"WeakerAccess"})
public class ChoiceDialog<T extends Enum<T>> extends DialogContent {

    public interface ChoiceListener<T extends Enum<T>> {
        void onChoice(final ChoiceDialog<T> dialog, final MenuChoiceItem<T> what);
    }

    TextView          titleView;
    TextView          subtitleView;
    View              contentView;
    ViewGroup         menuContainer;

    private ChoiceListener<T> listener;
    View.OnClickListener cancelListener;

    public ChoiceDialog(final Context context) {
        super(context);
    }

    // Replaces any earlier items; an empty list leaves the menu empty. Each item reports the item
    // view itself as the clicked view, which is why the cast is to MenuChoiceItem.
    public void setItems(final List<MenuChoiceItem<T>> items) {
        menuContainer.removeAllViews();

        final View.OnClickListener menuItemListener = new View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                // The listener is read at click time, so setListener may come before or after
                // setItems; with none set, taps do nothing.
                if (listener != null) {
                    //noinspection unchecked,CastToConcreteClass
                    listener.onChoice(ChoiceDialog.this, (MenuChoiceItem) v);
                }
            }
        };

        for (final MenuChoiceItem<T> item : items) {
            item.setOnItemClickListener(menuItemListener);
            menuContainer.addView(item);
        }
    }

    @Override
    public final boolean isCancelable() {
        // Always false, so the dialog closes only through the cancel view or from code.
        return false;
    }

    // With null, the cancel view falls back to dismissing the dialog.
    public void setCancelClickListener(final View.OnClickListener listener) {
        cancelListener = listener;
    }

    // The title view becomes visible only once text is set.
    @SuppressWarnings("unused")
    public void setTitle(final int stringId) {
        titleView.setText(stringId);
        titleView.setVisibility(android.view.View.VISIBLE);
    }

    @SuppressWarnings("unused")
    public void setTitle(final String text) {
        titleView.setText(text);
        titleView.setVisibility(android.view.View.VISIBLE);
    }

    @SuppressWarnings("unused")
    public void setSubTitle(final String subTitle) {
        ViewUtils.setVisible(subtitleView, true);
        subtitleView.setText(subTitle);
    }

    public void setListener(final ChoiceListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected android.view.View getDialogContentView() {
        return contentView;
    }
}
