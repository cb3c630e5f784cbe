/*
 * A toolbar header that switches between a title with a back button and a search text field. The
 * views, paddings and toolbar height are set by SearchHeader_, which also handles the search
 * button and forwards text changes to the listener. Until setListener is called, the listener is
 * the default instance from CallbackHolder. Closing search takes two steps when text is present:
 * the first step clears the text, and the second restores the title.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ViewUtils;

public class SearchHeader extends LinearLayout {

    public interface SearchListener {
        void onQueryChanged(String query);
    }

    TextView titleView;
    ImageView searchButton;
    ImageView backButton;
    public EditText searchQuery;

    SearchListener listener = CallbackHolder.getDefault(SearchListener.class);

    int paddingLeft;
    int paddingRight;
    int toolbarHeight;

    public SearchHeader(Context context) {
        super(context);
    }

    public SearchHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    /**
     * With "cat" typed, the first call clears the text, and the text watcher then reports an empty
     * query. A second call, with the field now empty, hides the keyboard, shows the title and back
     * button, hides the field and restores the search icon.
     */
    final void resetSearch() {
        Editable query = searchQuery.getText();
        if(TextUtils.isEmpty(query)) {
            ViewUtils.hideSoftKeyboard(searchQuery);

            ViewUtils.setVisible(titleView, true);
            ViewUtils.setVisible(backButton, true);
            ViewUtils.setVisible(searchQuery, false);

            searchButton.setImageResource(R.drawable.ic_search);
        } else {
            query.clear();
        }
    }

    /**
     * Returns false when the search field is GONE, so the caller handles the event itself.
     * Otherwise it takes one resetSearch step and returns true.
     */
    public final boolean toggleSearch() {
        if(searchQuery.getVisibility() == View.GONE) {
            return false;
        } else {
            resetSearch();
            return true;
        }
    }
}
