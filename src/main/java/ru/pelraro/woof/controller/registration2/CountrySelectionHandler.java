/*
 * Applies a picked country to the controller: it stores the code, notifies the pick listeners and
 * then the registration listeners, and closes the dialog.
 */
package ru.pelraro.woof.controller.registration2;

public final class CountrySelectionHandler implements CountrySelectionListener {
    final RegistrationController controller;

    public CountrySelectionHandler(RegistrationController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCountrySelected(final CountriesXmlParser.Country country) {
        // The code is stored directly, not through setCountryCode, so no "+" is stripped here.
        controller.countryCode = country.code;
        controller.countrySelectedEvent.getProxy().onCountryPicked();
        controller.listeners.getProxy().onCountryCodeChanged();
        // controller.dialog must already be set, or this throws NullPointerException.
        controller.dialog.dismiss();
    }
}
