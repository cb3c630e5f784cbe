/*
 * Empties the country search field when the clear control is clicked. With a CountrySearchWatcher
 * on that field, the empty text restores the unfiltered list and the search icon.
 */
package ru.pelraro.woof.controller.registration2;

import android.view.View;
import android.widget.EditText;

public final class CountrySearchClearListener implements View.OnClickListener {
    final RegistrationController controller;
    final EditText searchField;

    public CountrySearchClearListener(RegistrationController controller, EditText searchField) {
        this.controller = controller;
        this.searchField = searchField;
    }

    @Override
    public final void onClick(final View v) {
        searchField.setText("");
    }
}
