/*
 * A Runnable that holds a controller and three views and calls the controller's showCountryList
 * with them when run. Since readXml takes a plain Runnable, this can serve as its callback. A
 * MainThreadPhoneNumberDelegate controller moves the call onto the main thread.
 */
package ru.pelraro.woof.controller.registration2;

import android.view.View;
import android.widget.ListView;

public final class ShowCountryListRunnable implements Runnable {
    final RegistrationController controller;
    final View progress;
    final View fcontainer;
    final ListView listView;

    public ShowCountryListRunnable(RegistrationController controller, View progress, View fcontainer, ListView listView) {
        this.controller = controller;
        this.progress = progress;
        this.fcontainer = fcontainer;
        this.listView = listView;
    }

    @Override
    public final void run() {
        controller.showCountryList(progress, fcontainer, listView);
    }
}
