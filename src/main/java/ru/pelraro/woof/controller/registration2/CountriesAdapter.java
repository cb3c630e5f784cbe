/*
 * Feeds the country picker list. Unfiltered, it shows the favourites, one disabled separator row,
 * and then visibleCountries. While a search is active it shows only the matches. CountryFilter
 * computes matches against allCountries, and publishResults replaces visibleCountries, sets
 * filtering and notifies the list. The lists start empty and are filled by
 * CachedCountriesAdapter.afterInject_.
 */
package ru.pelraro.woof.controller.registration2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import life.o.R;
import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.registration2.CountriesXmlParser.Country;

public class CountriesAdapter extends BaseAdapter implements Filterable {

    private final boolean ready;

    public CountriesAdapter() {ready = true;}

    /**
     * Package-private so that CachedCountriesAdapter.create can inject it, together with profile.
     */
    CountriesXmlParser countriesParser;

    ProfileStore profile;

    // Three lists, separated by line:
    // 1 - favourites
    // 2 - separator line
    // 3 - all countries

    final List<Country> favourites = new ArrayList<Country>();

    /**
     * allCountries is the fixed source every search runs against. visibleCountries holds the rows
     * actually shown and is replaced on each publish.
     */
    final List<Country> allCountries = new ArrayList<Country>();
    final List<Country> visibleCountries = new ArrayList<Country>();


    private final Filter filter = new CountryFilter();

    /**
     * Set only in publishResults; it is true while the last published constraint is non-empty, and
     * it decides whether the favourites and separator rows exist.
     */
    private boolean filtering = false;

    @Override
    public int getCount() {
        // E.g. 3 favourites and 200 visible countries give 204 rows unfiltered (including the
        // separator) and 200 while filtering.
        return visibleCountries.size() + (filtering ? 0 : favourites.size() + 1);
    }

    @Override
    public Object getItem(final int i) {
        // Unfiltered, positions 0..favourites.size()-1 are favourites, and positions after the
        // separator are shifted down by that size plus one.
        return filtering ? visibleCountries.get(i) : (i < favourites.size() ? favourites.get(i) : visibleCountries.get(i - favourites.size() - 1));
    }

    @Override
    public long getItemId(final int i) {
        // Every row has id 0, so click handlers must work from the position, as
        // CountryItemClickListener does.
        return 0;
    }

    @Override
    public boolean isEnabled(final int position) {
        // The separator sits at position favourites.size(). With 3 favourites, row 3 is disabled;
        // while filtering every row is enabled.
        return filtering || (position != favourites.size());
    }

    @Override
    public int getViewTypeCount() {
        // Country rows are type 0 and the separator is type 1, so the ListView only hands back a
        // recycled view of the matching type.
        return 2;
    }

    /**
     * @return See {@link android.widget.Adapter#getItemViewType(int)}.
     */
    @Override
    public int getItemViewType(final int position) {
        return !filtering && (position == favourites.size()) ? 1 : 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = null;
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (getItemViewType(position)) {
            case 0:
                // convertView is reused only for country rows. The separator at the other branch
                // is inflated fresh each time.
                row = convertView != null ? convertView : layoutInflater.inflate(R.layout.select_country_item, parent, false);
                final CountriesXmlParser.Country country = (CountriesXmlParser.Country) getItem(position);
                // A favourites entry can be null when the XML names a favourite that was never
                // defined; such a row keeps the recycled or empty text.
                if (country != null) {
                    ((TextView) row.findViewById(R.id.name)).setText(country.name);
                    ((TextView) row.findViewById(R.id.code)).setText("+" + country.code);
                }
                break;
            case 1:
                row = layoutInflater.inflate(R.layout.select_country_separator, parent, false);
                break;
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private final class CountryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence filterString) {
            final FilterResults results = new FilterResults();

            String key = filterString.toString();

            // A leading "+" is dropped only when a phone code follows it
            if (key.startsWith("+")) {
                final String digits = key.substring(1);
                // Examples: "+44" becomes "44"; "+ab" is kept whole; "+" alone leaves an empty
                // digit string, so key becomes "" and the full list is returned.
                if (TextUtils.isDigitsOnly(digits)) {
                    key = digits;
                }
            }

            if (TextUtils.isEmpty(key)) {
                // The list itself is returned, not a copy; publishResults copies it into
                // visibleCountries, so the two lists stay separate.
                results.values = allCountries;
                results.count = allCountries.size();
            } else {
                // Names are matched case-insensitively by prefix, in the locale from UrlEncoder,
                // and codes by prefix. "ge" matches names starting "Ge"; "4" matches codes such as
                // 44 and 49.
                key = key.toLowerCase(UrlEncoder.getLocale());
                final List<Country> filteredCountries = new ArrayList<Country>();
                for (final Country country : allCountries) {
                    if (country.name.toLowerCase(UrlEncoder.getLocale()).startsWith(key) || country.code.startsWith(key)) {
                        filteredCountries.add(country);
                    }
                }
                results.values = filteredCountries;
                results.count = filteredCountries.size();
            }

            return results;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // filtering follows the raw constraint, not the reduced key. Typing "+" therefore
            // shows every country but hides the favourites and separator.
            filtering = !TextUtils.isEmpty(constraint);
            visibleCountries.clear();
            // The cast holds because both branches produce an ArrayList.
            visibleCountries.addAll((ArrayList<Country>) results.values);
            notifyDataSetChanged();
        }
    }
}
