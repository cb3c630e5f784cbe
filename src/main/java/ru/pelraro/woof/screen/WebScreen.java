package ru.pelraro.woof.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.pelraro.event.listener.ListenerGroup;
import ru.pelraro.woof.ScreenHost;
import ru.pelraro.woof.controller.profile.ProfileApi;

public class WebScreen extends Screen {

    WebView webView;

    ProgressBar progressBar;

    TextView titleView;

    ProfileApi profileProvider;

    private ListenerGroup eventListener = new ListenerGroup();

    final ScreenHost host;

    public WebScreen(Context context) {
        // The context must implement ScreenHost, or this cast throws.
        super(context, null, 0);
        this.host = (ScreenHost) context;
    }

    void configureWebView() {
        WebSettings settings = webView.getSettings();

        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        // JavaScript is enabled, so the loaded page can run scripts inside this screen.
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

                // Pages without a title give a null title, which TextView shows as empty text.
                titleView.setText(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOLifeScheme = url.startsWith("olife://");
                if (isOLifeScheme) {
                    Uri uri = Uri.parse(url);
                    host.openDeepLink(uri.getHost());
                }
                return isOLifeScheme;
            }
        });
        // load page
        String pageUrl = profileProvider.buildUrl("GET", "https://app.example/leaderboard/rating");
        webView.loadUrl(pageUrl);
        // The bar starts hidden; onPageStarted then makes it visible for the duration of the load.
        setProgressBarStatus(GONE);
    }

    @Override
    public boolean handleBack() {
        // Back first walks the WebView's own history and leaves the screen only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This unregisters every listener in the group when the screen detaches.
        eventListener.unregister();
    }

    protected void setProgressBarStatus(int visibility) {
        progressBar.setVisibility(visibility);
    }
}
