/*
 * Holds the shared state of phone registration: country code, phone number, hint, region and mode.
 * The getters fall back to the country detector while a value is unset. The two broadcasters tell
 * views about a picked country and about code or number changes. showCountryList swaps the
 * progress and content visibility and gives the list its adapter.
 */
package ru.pelraro.woof.controller.registration2;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import life.o.ContainerHost;
import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.woof.controller.registration.CountryDetector;

public class RegistrationController {
    public CountriesXmlParser countriesParser;
    public ContainerHost activity;
    public CountryDetector countryDetector;
    /**
     * Only getPhoneNumber honours this flag; getCountryCode still falls back to the detector.
     */
    public boolean skipDetection = false;
    public String countryCode;
    public String phoneNumber;
    public String hint;
    /** The region of the number being typed, for its formatting and check. */
    public String region;
    /** Set when a phone is added to an existing account rather than registered. */
    public boolean addPhoneMode = false;
    public AlertDialog dialog;
    org.androidannotations.api.d<CountriesAdapter> adapterProvider;

    /**
     * Every "+" is removed, not just a leading one: "+44" becomes "44" and "+1+2" becomes "12".
     * null and "" are stored as they are.
     */
    public final void setCountryCode(final String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            this.countryCode = countryCode.replace("+", "");
        } else {
            this.countryCode = countryCode;
        }
    }

    public final String getCountryCode() {
        // Only null counts as unset: after setCountryCode("") the empty string is returned and the
        // detector is not asked.
        if (this.countryCode == null) {
            return countryDetector.getCountryCode();
        }
        return countryCode;
    }

    public final String getPhoneNumber() {
        // With skipDetection set, a null number is returned as null instead of being detected.
        if (phoneNumber == null && !skipDetection) {
            return countryDetector.getPhoneNumber();
        } else {
            return phoneNumber;
        }
    }

    public interface CountryPickListener {
        void onCountryPicked();
        void onPickerCancelled();
    }
    /** Tells the phone view that the country code or the number changed outside it. */
    public interface RegistrationListener {
        void onCountryCodeChanged();
        void onPhoneChanged();
    }
    public final Broadcaster<RegistrationListener> listeners = new ListenerList<RegistrationListener>(RegistrationListener.class);

    /**
     * CountrySelectionHandler fires onCountryPicked through this broadcaster's proxy before it
     * fires onCountryCodeChanged on listeners.
     */
    public final Broadcaster<CountryPickListener> countrySelectedEvent = new ListenerList<CountryPickListener>(CountryPickListener.class);


    void showCountryList(final View progress, final View fcontainer, final ListView listView) {
        progress.setVisibility(View.VISIBLE);
        fcontainer.setVisibility(View.GONE);

        // Setting the adapter is what lets CountrySearchWatcher filter. This touches views, so it
        // must run on the UI thread, which MainThreadPhoneNumberDelegate ensures.
        listView.setAdapter(adapterProvider.get());
    }
}
