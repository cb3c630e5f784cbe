/*
 * After every edit of the search text, refilters the list's adapter and switches the icon beside
 * the field between search and clear. Only afterTextChanged does any work.
 */
package ru.pelraro.woof.controller.registration2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import life.o.R;

public final class CountrySearchWatcher implements TextWatcher {
    final RegistrationController controller;
    final ListView listView;
    final ImageView mSearchClearView;

    public CountrySearchWatcher(RegistrationController controller, ListView listView, ImageView mSearchClearView) {
        this.controller = controller;
        this.listView = listView;
        this.mSearchClearView = mSearchClearView;
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public final void afterTextChanged(final Editable text) {
        // The adapter is null until showCountryList has set it, and the cast requires it to be
        // Filterable, as CountriesAdapter is.
        final ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            ((Filterable) adapter).getFilter().filter(text);
        }
        // Empty text shows the search icon; any text shows the clear icon.
        mSearchClearView.setImageResource(text.length() == 0 ? R.drawable.ic_search_mini : R.drawable.ic_clear);
    }
}
