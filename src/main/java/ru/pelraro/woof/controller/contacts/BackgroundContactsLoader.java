/*
 * Loads phone contacts through the inherited ContactsLoader logic, and adds calls into
 * annotations-runtime helpers tagged "SHORT_TASK" around loading and clearing. buildInstance makes
 * each instance and copies the given context into the inherited context field that loadContacts
 * reads. getInstance either builds directly or passes a building Callable to another helper,
 * depending on a check.
 */
package ru.pelraro.woof.controller.contacts;

import android.content.Context;

import java.util.Collection;
import java.util.concurrent.Callable;

import ru.pelraro.woof.search.lookup.ContactEntry;

public final class BackgroundContactsLoader extends ContactsLoader {

    private Context context_;

    private BackgroundContactsLoader(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static BackgroundContactsLoader getInstance(final Context context) {
        return (org.androidannotations.api.a_2.Ay()) ? buildInstance(context) : org.androidannotations.api.f.e(new Callable<BackgroundContactsLoader>() {
            @Override
            public final BackgroundContactsLoader call() {
                return BackgroundContactsLoader.buildInstance(context);
            }
        });
    }

    public static BackgroundContactsLoader buildInstance(Context context) {
        BackgroundContactsLoader loader = new BackgroundContactsLoader(context);
        // The superclass reads context, not context_, so without this copy loadContacts would use
        // a null context.
        loader.context = loader.context_;
        return loader;
    }

    @Override
    public final void loadContacts(Collection<ContactEntry> output) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("SHORT_TASK");
        super.loadContacts(output);
    }

    @Override
    public final void clear() {
        // When the check holds, the cache is cleared at once. Otherwise the same super.clear is
        // wrapped in a Callable tagged "SHORT_TASK" and handed off, so a caller may still see the
        // old entries right after clear returns.
        if (org.androidannotations.api.a_2.ai("", "SHORT_TASK")) {
            super.clear();
        } else
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public final Void call() {
                    BackgroundContactsLoader.super.clear();
                    return null;
                }
            }, "", 0, "", "SHORT_TASK", true));
    }
}
