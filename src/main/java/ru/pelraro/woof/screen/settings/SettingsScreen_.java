/*
 * Builds a ready SettingsScreen in three steps. The constructor injects the profile store, build
 * inflates the layout, and the inflate pass binds the view fields, wires the click handlers and
 * then calls init. This order matters because init writes to titleView and versionView, which stay
 * null until onViewChanged has run. Construct only through create or build, since the private
 * constructor alone leaves the screen uninflated.
 */
package ru.pelraro.woof.screen.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;

public final class SettingsScreen_ extends SettingsScreen implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static SettingsScreen create(Context context) {
        return build(context);
    }

    public static SettingsScreen build(Context context) {
        SettingsScreen_ instance = new SettingsScreen_(context);
        // The screen is created in code rather than from XML, so onFinishInflate is called by hand
        // here to inflate it at once.
        instance.onFinishInflate();
        return instance;
    }

    private SettingsScreen_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice if the framework also calls
        // onFinishInflate later.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.settings_screen, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's own notifier is swapped in only while the screen registers itself, and
        // the previous one is then restored. The registration therefore lands on this screen's
        // notifier and not on one shared with other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileController = SingletonProfileStore.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout yields null, and the click listeners below are attached
        // only to views that were found.
        contactItem = (TextView) hasViews.internalFindViewById(R.id.contact_item);
        versionView = (TextView) hasViews.internalFindViewById(R.id.version);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        blockedItem = (TextView) hasViews.internalFindViewById(R.id.blocked_item);
        View backItem = hasViews.internalFindViewById(R.id.back);
        if (backItem != null) {
            backItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backClick();
                }

            });
        }
        if (blockedItem != null) {
            blockedItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    blockedClick();
                }
            });
        }
        if (contactItem != null) {
            contactItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contactClick();
                }
            });
        }
        // This runs last so that init sees every bound view.
        afterViews();
    }

    private void afterViews() {
        init();
    }

}
