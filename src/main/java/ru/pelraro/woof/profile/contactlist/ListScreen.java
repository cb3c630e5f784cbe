package ru.pelraro.woof.profile.contactlist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.search.ui.BaseResultView;

/**
 * A screen with a title and a vertical list of contact rows. The generated subclass binds listView
 * and titleView, then calls setupViews, which asks the subclass for its adapter once.
 */
public abstract class ListScreen<V extends BaseResultView> extends Screen {
    protected RecyclerView listView;
    protected TextView titleView;

    public ListScreen(Context context) {
        super(context);
    }

    protected abstract RecyclerView.Adapter<?> getAdapter();

    /**
     * Lays the list out vertically. Subclasses that build their adapter's sources here call super
     * first.
     */
    protected void initAdapter() {
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    protected final void setupViews() {
        initAdapter();
        listView.setAdapter(getAdapter());
    }

    protected final void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    protected final void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * The row now showing the contact with this key, or null when it is off screen.
     */
    protected final V findItemView(String key) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            final View child = listView.getChildAt(i);
            if (child instanceof BaseResultView) {
                final Object data = ((BaseResultView<?>) child).getBoundData();
                if (data instanceof UiContact && key.equals(((UiContact) data).getKey())) {
                    //noinspection unchecked
                    return (V) child;
                }
            }
        }
        return null;
    }

    /**
     * Opens the chat of a tapped contact row.
     */
    protected final ContactClickHandler clickHandler = new ContactClickHandler();

    protected final class ContactClickHandler {
        public void handleClick(UiContact contact) {
            ((ActivityHost) getContext()).addContact(contact);
        }
    }

    protected final void goBack() {
        ((ActivityHost) getContext()).removeLifecycleContainer(this);
    }
}
