/*
 * Builds a WebScreen. The constructor injects the request signer and finishes its setup. create
 * inflates the web layout once through onFinishInflate, and the notifier callback binds the
 * progress bar, WebView and title, wires the back button, then calls configureWebView. This order
 * matters because configureWebView signs the URL with profileProvider and uses all three views.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.profile.SingletonProfileRequestSigner;

public final class WebScreen_ extends WebScreen implements HasViews,
        OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private WebScreen_(Context context) {
        super(context);
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The signer must be set here, before onViewChanged runs configureWebView, which calls
        // sign on it.
        this.profileProvider = SingletonProfileRequestSigner.getInstance(getContext());
        ((SingletonProfileRequestSigner) this.profileProvider).afterInject_();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static WebScreen create(Context context) {
        WebScreen_ instance = new WebScreen_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            inflate(getContext(), R.layout.webview_screen, this);
            // Views are bound and configureWebView runs during this notify, so the page starts
            // loading as part of create.
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.mail_progress);
        this.webView = (WebView) hasViews.internalFindViewById(R.id.mail_web_view);
        this.titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        View backView = hasViews.internalFindViewById(R.id.back);
        if (backView != null) {
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The back button removes this screen from the host outright, unlike a back
                    // press, which first walks the WebView history.
                    WebScreen_.this.host.removeLifecycleContainer(WebScreen_.this);
                }
            });
        }
        configureWebView();
    }
}
