/*
 * Loads the countries XML resource into a list sorted by name, three lookup maps and a favourites
 * list. readXml walks the parser events: a countries tag creates fresh containers, country tags
 * before a favourites tag define countries, and those after it refer to already defined countries
 * by name. Any exception is reported and swallowed, and the callback runs either way. isLoaded
 * only tests whether the list exists.
 */
package ru.pelraro.woof.controller.registration2;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import life.o.R;
import ru.pelraro.util.ErrorReporter;

public class CountriesXmlParser {
    public static class XmlParsingException extends Exception {
        public XmlParsingException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static final class Country {
        final String code;
        final String iso;
        final String name;
        public Country(String code, String iso, String name) {
            // A null or empty code is stored as "-1".
            this.code = TextUtils.isEmpty(code) ? "-1" : code;
            this.iso = iso;
            this.name = name;
        }
    }

    Context context;

    /**
     * This stays null until a countries tag has been read, and isLoaded depends on that.
     */
    List<Country> countries = null;
    private Map<String, Country> countriesByName = null;
    private Map<String, Country> countriesByIso = null;
    private Map<String, Country> countriesByCode = null;
    LinkedList<Country> favourites = null;
    Country unknownCountry;

    private List<Country> pendingCountries = null;

    /**
     * Casts its raw arguments to Country and orders them with String.compareTo, which is
     * case-sensitive.
     */
    public static final class CountryNameComparator implements Comparator {
        @Override
        public final int compare(Object lhs, Object rhs) {
            Country countryLeft = (Country)lhs;
            Country countryRight = (Country)rhs;
            return countryLeft.name.compareTo(countryRight.name);
        }
    }


    public final boolean isLoaded() {return countries != null;}

    public void readXml(final Runnable runnable) {
        // Clearing the name map makes the favourites check below fail if this pass has not yet
        // seen a countries tag.
        countriesByName = null;
        XmlResourceParser xml = null;
        try {
            xml = context.getResources().getXml(R.xml.countries);
            boolean inFavourites = false;
            while (XmlResourceParser.END_DOCUMENT != xml.getEventType()) {
                if (XmlResourceParser.START_TAG == xml.getEventType()) {
                    // A countries tag replaces all the containers, so a second read starts over
                    // instead of appending.
                    if ("countries".equals(xml.getName())) {
                        countries = new ArrayList<Country>();
                        countriesByName = new TreeMap<String, Country>();
                        countriesByIso = new TreeMap<String, Country>();
                        countriesByCode = new TreeMap<String, Country>();
                        favourites = new LinkedList<Country>();
                    } else if ("country".equals(xml.getName())) {
                        final String name = xml.getAttributeValue(null, "name");
                        // One nameless country aborts the rest of the parse through the catch
                        // block.
                        if (TextUtils.isEmpty(name)) {
                            throw new XmlParsingException("Empty ccountry name occured");
                        }

                        if (inFavourites) {
                            if (countriesByName == null) {
                                throw new XmlParsingException("Favorites occured before all countries");
                            }
                            // This adds the Country object already built for that name. A name
                            // that was never defined adds null, which getView skips.
                            favourites.add(countriesByName.get(name));
                        } else {
                            final Country country = new Country(xml.getAttributeValue(null, "code"), xml.getAttributeValue(null, "iso"), name);
                            countries.add(country);
                            // On a duplicate name, iso or code, the later country replaces the
                            // earlier one in that map, but both stay in the list. A TreeMap with
                            // natural ordering throws NullPointerException on a null key, so a
                            // missing iso attribute ends the parse.
                            countriesByName.put(name, country);
                            countriesByIso.put(country.iso, country);
                            countriesByCode.put(country.code, country);
                        }
                    } else if ("favourites".equals(xml.getName())) {
                        // The favourites flag stays on for the rest of the document; closing tags
                        // are never checked.
                        inFavourites = true;
                    }
                }
                xml.next();
            }
            // Only the full list is sorted; favourites keep their document order.
            Collections.sort(countries, new CountryNameComparator());
        } catch (Exception e) {
            // On a failure, whatever was parsed up to that point is kept, so countries can be
            // non-null but partly filled and unsorted.
            ErrorReporter.report(e);
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
        // This runs after success and after failure alike, so the callback cannot tell from this
        // call how the parse went.
        runnable.run();
    }
}
