/*
 * Wires up SearchHeader. Each constructor runs init_, which reads the left and right padding and
 * the toolbar height from dimension resources. onFinishInflate inflates the search_header layout
 * into this view once and notifies this instance. onViewChanged then finds the four views and
 * installs the search-button, editor-action and text-change handlers. Last, it sets the header's
 * size and padding. The search button opens search mode when the field is GONE, and otherwise runs
 * one resetSearch step. Every text edit sends the whole query to the listener.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.util.ViewUtils;

public final class SearchHeader_ extends SearchHeader
    implements HasViews, OnViewChangedListener {

    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public SearchHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SearchHeader_(Context context) {
        super(context);
        init_();
    }

    public SearchHeader_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        // The flag makes the layout inflate and the views get looked up only once.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.search_header, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this instance's notifier, and the previous notifier is restored
        // right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        this.paddingLeft = resources_.getDimensionPixelSize(R.dimen.toolbar_padding_left);
        this.paddingRight = resources_.getDimensionPixelSize(R.dimen.toolbar_padding_right);
        this.toolbarHeight = resources_.getDimensionPixelSize(R.dimen.toolbar_height);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        searchButton = (ImageView) hasViews.internalFindViewById(R.id.search_button);
        backButton = (ImageView) hasViews.internalFindViewById(R.id.back_button);
        searchQuery = (EditText) hasViews.internalFindViewById(R.id.search_query);
        // Each view found may be null if the layout lacks it, so handlers are only installed on
        // views that exist.
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // GONE means search is closed. Opening it hides the title and back button,
                    // shows and focuses the field, shows the keyboard after a delay and switches
                    // to the cancel icon.
                    if (searchQuery.getVisibility() == View.GONE) {
                        ViewUtils.setVisible(titleView, false);
                        ViewUtils.setVisible(backButton, false);
                        ViewUtils.setVisible(searchQuery, true);
                        searchQuery.requestFocus();
                        ViewUtils.showKeyboardDelayed(searchQuery);
                        searchButton.setImageResource(R.drawable.ic_search_cancel);
                    } else {
                        resetSearch();
                    }
                }
            });
        }
        if (searchQuery != null) {
            searchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    boolean wasHandled = false;
                    // Only the IME search action is reported as handled, so every other action
                    // keeps its default behaviour.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchQuery.getText().toString();
                        wasHandled = true;
                    }
                    return wasHandled;
                }
            });
        }
        // Same id as searchQuery, looked up again as a TextView to attach the text watcher.
        TextView searchView = (TextView) hasViews.internalFindViewById(R.id.search_query);
        if (searchView != null) {
            searchView.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable editable) {
                    // Fires on every edit, including the clear done by resetSearch, so the
                    // listener then receives an empty string.
                    listener.onQueryChanged(searchQuery.getText().toString());
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }
            });
        }
        // The width is set to match the parent, and the height to toolbar_height in pixels.
        this.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toolbarHeight));
        this.setPadding(paddingLeft, 0, paddingRight, 0);
    }
}
