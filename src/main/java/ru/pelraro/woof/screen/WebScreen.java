package ru.pelraro.woof.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import life.o.ContainerHost;
import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.profile.RequestSigner;

public class WebScreen extends Screen {

    WebView webView;

    ProgressBar progressBar;

    TextView titleView;

    RequestSigner profileProvider;

    private CompositeSubscription eventListener = new CompositeSubscription();

    final ContainerHost host;

    public WebScreen(Context context) {
        super(context, null, 0);
        // The context must implement ContainerHost, or construction fails with ClassCastException.
        this.host = (ContainerHost) context;
    }

    void configureWebView() {
        WebSettings settings = webView.getSettings();

        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);

        settings.setLoadsImagesAutomatically(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setProgressBarStatus(VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setProgressBarStatus(INVISIBLE);

                titleView.setText(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOLifeScheme = url.startsWith("olife://");
                if (isOLifeScheme) {
                    Uri uri = Uri.parse(url);
                    host.openDeepLink(uri);
                }
                return isOLifeScheme;
            }
        });
        // load page
        String pageUrl = profileProvider.sign("GET", "https://app.example/leaderboard/rating");
        webView.loadUrl(HostOverride.rewrite(pageUrl));
        // The bar is hidden right after loadUrl; onPageStarted makes it visible once loading
        // actually begins.
        setProgressBarStatus(GONE);
    }

    @Override
    public boolean handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops any subscriptions held in eventListener when the screen is detached.
        eventListener.unregister();
    }

    protected void setProgressBarStatus(int visibility) {
        progressBar.setVisibility(visibility);
    }
}
