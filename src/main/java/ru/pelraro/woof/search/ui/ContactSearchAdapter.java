/*
 * Concrete contact adapter that can only be built through create(), which keeps the given Context
 * in a private field; SearchScreen_ uses it for the contacts result section.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;

public final class ContactSearchAdapter extends ContactResultAdapter {

    private Context context;

    public static ContactSearchAdapter create(Context context) {
        return new ContactSearchAdapter(context);
    }

    private ContactSearchAdapter(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }
}
