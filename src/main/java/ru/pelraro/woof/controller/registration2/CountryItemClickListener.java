/*
 * Handles a tap in the country list. It looks up the tapped Country through the adapter and, when
 * there is one, hides the keyboard, clears the search field and hands the country to the selection
 * listener.
 */
package ru.pelraro.woof.controller.registration2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import ru.pelraro.woof.util.ViewUtils;

public final class CountryItemClickListener implements AdapterView.OnItemClickListener {
    final RegistrationController controller;
    final EditText searchField;
    final CountrySelectionListener countrySelectionListener;

    public CountryItemClickListener(RegistrationController controller, EditText searchField, CountrySelectionListener countrySelectionListener) {
        this.controller = controller;
        this.searchField = searchField;
        this.countrySelectionListener = countrySelectionListener;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Going through getItem applies the favourites and separator offset; the id argument is
        // always 0 for this adapter.
        final CountriesXmlParser.Country country = (CountriesXmlParser.Country) parent.getAdapter().getItem(position);
        // Null favourites entries give null here and are ignored.
        if (country != null) {
            ViewUtils.hideSoftKeyboard(searchField);
            // If a CountrySearchWatcher is attached to this field, clearing the text fires it and
            // restores the unfiltered list.
            searchField.setText(null);
            countrySelectionListener.onCountrySelected(country);
        }
    }
}
