package ru.pelraro.woof.controller.registration2;

/**
 * Receives the country picked in the list; CountryItemClickListener never passes null.
 */
public interface CountrySelectionListener {
    void onCountrySelected(final CountriesXmlParser.Country country);
}
