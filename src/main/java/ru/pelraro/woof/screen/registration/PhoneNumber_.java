/*
 * Binds PhoneNumber to its layout. Each constructor registers this view with its own notifier, and
 * onFinishInflate inflates the phone_number layout once and fires onViewChanged. onViewChanged
 * binds the code label, notification text and phone field, then sets orientation, error color and
 * notification width. Tapping the code label builds a country picker dialog whose list, search
 * field and clear icon are driven by listeners bound to the controller. The picker opens only
 * after setPhoneNumberDelegate has supplied a controller.
 */
package ru.pelraro.woof.screen.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.registration2.CountriesXmlParser;
import ru.pelraro.woof.controller.registration2.RegistrationController;
import ru.pelraro.woof.controller.registration2.CountrySelectionHandler;
import ru.pelraro.woof.controller.registration2.CountryItemClickListener;
import ru.pelraro.woof.controller.registration2.CountrySearchWatcher;
import ru.pelraro.woof.controller.registration2.CountrySearchClearListener;
import ru.pelraro.woof.controller.registration2.ShowCountryListRunnable;
import ru.pelraro.woof.util.ViewUtils;

public final class PhoneNumber_ extends PhoneNumber
  implements HasViews, OnViewChangedListener
{
  /**
   * Stops a second inflation if onFinishInflate is called more than once.
   */
  private boolean alreadyInflated = false;
  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  public PhoneNumber_(Context context)
  {
    super(context);
    init_();
  }

  public PhoneNumber_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init_();
  }

  public PhoneNumber_(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public PhoneNumber_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  @Override
  public final void onFinishInflate()
  {
    if (!this.alreadyInflated)
    {
      this.alreadyInflated = true;
      inflate(getContext(), R.layout.phone_number, this);
      this.viewNotifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_()
  {
    // Swaps in this view's notifier just long enough to register the listener on it, then restores
    // the previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
      return (T) findViewById(id);
  }

  @Override
  public final void onViewChanged(HasViews hasViews)
  {
    this.countryCodeView = ((TextView)hasViews.internalFindViewById(R.id.country_code));
    this.notificationView = ((TextView)hasViews.internalFindViewById(R.id.notification_text));
    this.phoneInput = ((EditText)hasViews.internalFindViewById(R.id.phone_number));
    if (this.countryCodeView != null)
      this.countryCodeView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          // Without a controller the tap does nothing.
          if (PhoneNumber_.this.registrationController != null)
          {
            ViewUtils.hideSoftKeyboard(PhoneNumber_.this.phoneInput);
            RegistrationController controller = PhoneNumber_.this.registrationController;
            View dialogView = controller.activity.getLayoutInflater().inflate(R.layout.select_country, null);
            CountrySelectionHandler selectionHandler = new CountrySelectionHandler(controller);
            ListView listView = (ListView)dialogView.findViewById(R.id.list);
            listView.setDividerHeight(1);
            ImageView iconView = (ImageView)dialogView.findViewById(R.id.icon);
            View searchBox = dialogView.findViewById(R.id.search_box);
            EditText searchInput = (EditText)dialogView.findViewById(R.id.search);
            listView.setOnItemClickListener(new CountryItemClickListener(controller, searchInput, selectionHandler));
            searchInput.addTextChangedListener(new CountrySearchWatcher(controller, listView, iconView));
            iconView.setOnClickListener(new CountrySearchClearListener(controller, searchInput));
            View progressView = dialogView.findViewById(R.id.progress);
            CountriesXmlParser parser = controller.countriesParser;
            Runnable onLoaded = new ShowCountryListRunnable(controller, searchBox, progressView, listView);
            // A loaded list is shown at once; otherwise readXml loads it and runs onLoaded when
            // done.
            if (parser.isLoaded())
              onLoaded.run();
            else
              parser.readXml(onLoaded);
            // While the list is still loading, the search box is hidden and the progress view
            // shown; ShowCountryListRunnable is given both views.
            if (!controller.countriesParser.isLoaded())
            {
              searchBox.setVisibility(View.GONE);
              progressView.setVisibility(View.VISIBLE);
            }
            // The open dialog is stored in controller.dialog.
            controller.dialog = new AlertDialog.Builder(controller.activity).setView(dialogView).show();
          }
        }
      });
    setOrientation(LinearLayout.VERTICAL);
    // errorColor is set here, once the views exist, for setNotificationActive to use.
    this.errorColor = ContextCompat.getColor(getContext(), R.color.pts_canceled_color);
    // The width comes from circlePadding, read in the parent constructor. When the attribute is
    // missing it is -1, which equals LayoutParams.MATCH_PARENT, and with the context-only
    // constructor it is 0.
    this.notificationView.getLayoutParams().width = this.circlePadding;
    this.notificationView.requestLayout();
  }
}
