package ru.pelraro.woof.controller.registration2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The country picker of the phone-entry screen lists the countries of R.xml.countries, read
 * by the parser that the picker uses (PhoneNumber_ -> readXml).
 */
@RunWith(RobolectricTestRunner.class)
public class CountriesXmlParserTest {

    @Test
    public void pickerListIsSortedByNameWithFavouritesInDocumentOrder() throws Exception {
        CachedCountriesXmlParser parser = CachedCountriesXmlParser.getInstance(RuntimeEnvironment.getApplication());
        parser.afterInject_();
        CountDownLatch loaded = new CountDownLatch(1);
        parser.readXml(loaded::countDown);
        assertTrue(loaded.await(20, TimeUnit.SECONDS));

        assertTrue(parser.isLoaded());
        for (int i = 1; i < parser.countries.size(); i++) {
            assertTrue(parser.countries.get(i - 1).name.compareTo(parser.countries.get(i).name) <= 0);
        }
        assertEquals(java.util.Arrays.asList("Russia", "Ukraine", "Belarus", "Kazakhstan", "United States"),
                parser.favourites.stream().map(country -> country.name).collect(java.util.stream.Collectors.toList()));
        assertEquals("7", parser.favourites.get(0).code);
    }
}
