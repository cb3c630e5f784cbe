/*
 * Builds a ready ChangeLinkDialog through create(). The constructor loads the underline drawable,
 * two colors, the profile helper and the link controller. onFinishInflate inflates
 * change_name_dialog and fires the notifier. onViewChanged then assigns the six child views, wires
 * the save button and the input's text watcher, runs init(), and sets the URL prefix label.
 * Because create() calls onFinishInflate before it returns, the dialog has its views and listeners
 * as soon as the caller gets it.
 */
package ru.pelraro.woof.screen.showcase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.info.ChangeLinkArgs;
import ru.pelraro.woof.widget.PrefixEditText;

@SuppressLint("ViewConstructor")
public final class ChangeLinkDialog_ extends ChangeLinkDialog
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInjected = false;

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectSelf() {
        // The instance's own injector temporarily replaces the global notifier, so registering
        // this as a listener binds it only to this dialog; the previous notifier comes back after
        // the resources and controllers are set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener)this);
        Resources resources_ = this.getContext().getResources();
        this.underlineDrawable = resources_.getDrawable(R.drawable.edit_text_underline);
        this.ghostLightColor = resources_.getColor(R.color.ghost_light);
        this.progressTint = resources_.getColor(R.color.primary_calm);
        this.profileHelper = ru.pelraro.woof.controller.profile.ProfileHelper.getInstance(getContext());
        this.linkController = ru.pelraro.woof.controller.link.LinkControllerFactory.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private ChangeLinkDialog_(Context context, ChangeLinkArgs args) {
        super(context, args);
        injectSelf();
    }

    public static ChangeLinkDialog create(Context context, ChangeLinkArgs args) {
        ChangeLinkDialog_ instance = new ChangeLinkDialog_(context, args);
        // This call does the inflation and view wiring; skipping it would leave every view field
        // null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice if onFinishInflate is called again.
        if (!viewsInjected) {
            viewsInjected = true;
            inflate(getContext(), R.layout.change_name_dialog, this);
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dialogContent = ((View) hasViews.internalFindViewById(R.id.dialog_content));
        input = ((PrefixEditText) hasViews.internalFindViewById(R.id.input));
        status = ((TextView) hasViews.internalFindViewById(R.id.status));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.title));
        saveButton = ((Button) hasViews.internalFindViewById(R.id.save));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        {
            View view = hasViews.internalFindViewById(R.id.save);
            // The click listener is attached only if the layout has a save view; otherwise saving
            // cannot start from the button.
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChangeLinkDialog_.this.onSaveClicked();
                    }
                });
            }
        }
        {
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.input));
            if (view != null) {
                // Only afterTextChanged does anything, so onInputChanged runs once per edit, after
                // the text has already changed.
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        ChangeLinkDialog_.this.onInputChanged();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        }
        init();
        // It runs after init(), so the prefix label is the last one applied to the input.
        setUrlPrefixLabel();
    }
}
