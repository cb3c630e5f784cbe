/*
 * Shows a link message by choosing one of five sub-pages from the link's metadata and delegating
 * to it. bindMessage sets the state field from the content type or the error status, and
 * currentPage() maps that state to imagePage, gifPage, articlePage, videoPage or textPage.
 * Binding, unbinding and the progress target all go through currentPage(). When the link has no
 * metadata and no error, loader fetches it and the callback calls refresh(). attachView attaches
 * every sub-page to the same view, so it must run before any bind.
 */
package ru.pelraro.woof.chat.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.memechat.MemeChatFormatter;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media.MediaPresenter;
import ru.pelraro.woof.media.PlaybackFinishListener;
import ru.pelraro.woof.util.BrowserLauncher;

public class LinkPage extends BasePage {
    /**
     * LOADING has no case in currentPage(), so it falls to the default imagePage.
     */
    private static final class SnippetKind {
        public static final int LOADING = 1;
        public static final int GIF = 2;
        public static final int ARTICLE = 3;
        public static final int ARTICLE_GIF = 4;
        public static final int ERROR = 5;
    }

    ImageLoader loader;

    /**
     * The five sub-page fields are assigned from outside the class; attachView and
     * setOnPlaybackFinishListener use all of them without null checks.
     */
    ImagePage imagePage;

    ImageHolder gifPage;

    RoundedImageHolder articlePage;

    GifHolder videoPage;

    TextHolder textPage;

    @Override
    final void bindMessage(ChatMessage message) {
        ChatPhotoMessage link = (ChatPhotoMessage) message;

        snippetView.setVisibility(View.VISIBLE);
        readButton.setVisibility(View.GONE);

        if (link.hasMetaInfo()) {
            // Any pending metadata request is dropped here, so a late result cannot trigger
            // another refresh once metadata is present.
            loader.unbind(loadListener);
            // The state stays LOADING, which shows imagePage, when the content type is null or
            // contains neither "article" nor "gif".
            state = SnippetKind.LOADING;

            String type = link.getContentType();
            if (type != null) {
                // Matching is by substring, so any type containing "article" counts as an article.
                final boolean isArticle = type.contains("article");
                if (isArticle) {
                    snippetTitle.setVisibility(View.VISIBLE);
                    snippetTitle.setText(link.getTitle());
                    snippetUrl.setVisibility(View.VISIBLE);
                    snippetUrl.setText(MemeChatFormatter.format(link));
                    readButton.setVisibility(View.VISIBLE);
                    state = SnippetKind.ARTICLE;
                }

                final boolean isImage = type.contains("gif");
                if (isImage) {
                    // Both checks can match: "article" sets ARTICLE first, then "gif" upgrades it
                    // to ARTICLE_GIF (videoPage). A type with only "gif" gives GIF (gifPage).
                    boolean isLargeImage = (state == SnippetKind.ARTICLE);
                    state = isLargeImage ? SnippetKind.ARTICLE_GIF : SnippetKind.GIF;
                }
            }

            // The sub-page is looked up only after state is final, so the matching page receives
            // the message.
            MessageHolder page = currentPage();
            page.bindMessage(link);
        } else {
            // An error needs a response to exist; a null status counts as an error, because
            // TextUtils.equals(null, "OK") is false.
            boolean isErrorStatus = link.urlSnipResponse != null &&
                    !TextUtils.equals(link.urlSnipResponse.status, "OK");
            if (isErrorStatus) {
                state = SnippetKind.ERROR;
                readButton.setVisibility(View.VISIBLE);

                MessageHolder page = currentPage();
                page.bindMessage(link);
            } else {
                // No sub-page is bound and state is left unchanged; nothing shows until the
                // callback's refresh().
                loader.bind(link, loadListener);
            }
        }
    }

    /**
     * Only onResult acts, by calling refresh(); a failed load is ignored, so the page stays
     * unbound.
     */
    private final ImageLoader.ImageCallback<ImageLoader.BitmapImageRequest> loadListener = new ImageLoader.ImageCallback() {

        @Override
        public void onFailure() {
        }

        @Override
        public ImageQuality getLoadType() {
            // Metadata requests ask for MAX_THUMBNAIL quality.
            return ImageQuality.MAX_THUMBNAIL;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(ImageLoader.ImageRequest request, ImageQuality quality) {
            refresh();
        }
    };

    private View snippetView;
    private View snippetImage;
    private TextView snippetTitle;
    private TextView snippetUrl;
    private TextView readButton;

    /**
     * Starting at ERROR means currentPage() returns textPage before the first bind.
     */
    private int state = SnippetKind.ERROR;

    @Override
    public final void attachView(MessagePageView view) {
        super.attachView(view);

        // imagePage is attached as a full page and forced to FIT_CENTER; the other four only get
        // bindView.
        imagePage.attachView(view);
        imagePage.setContentScaleType(ImageScaleType.FIT_CENTER);
        gifPage.bindView(view);
        articlePage.bindView(view);
        videoPage.bindView(view);
        textPage.bindView(view);

        snippetView = view.findViewById(R.id.snippet);
        snippetImage = snippetView.findViewById(R.id.snip_image);
        snippetTitle = (TextView) snippetView.findViewById(R.id.snippet_title);
        snippetUrl = (TextView) snippetView.findViewById(R.id.snippet_url);
        readButton = (TextView) snippetView.findViewById(R.id.read_button);

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // message is the currently bound message, so a click with nothing bound does
                // nothing.
                ChatPhotoMessage link = (ChatPhotoMessage)message;
                if (link != null) {
                    BrowserLauncher.openUrl(pageView.getContext(), link.media.url);
                }
            }
        });

        // The title and URL become visible only for article types in bindMessage; the snippet
        // image is never made visible in the code shown here.
        snippetImage.setVisibility(View.GONE);
        snippetTitle.setVisibility(View.GONE);
        snippetUrl.setVisibility(View.GONE);
    }

    @Override
    public final void unbind() {
        // The current sub-page is chosen from state as it stands, so state must still name the
        // page that was bound.
        currentPage().unbind();

        snippetImage.setVisibility(View.GONE);
        snippetView.setVisibility(View.GONE);
        snippetTitle.setVisibility(View.GONE);
        snippetUrl.setVisibility(View.GONE);
        readButton.setVisibility(View.GONE);

        // This cancels any pending metadata load, so its result cannot refresh an unbound page.
        loader.unbind(loadListener);
    }

    @Override
    final MediaPresenter getProgressTarget() {
        // Progress follows whichever sub-page the current state selects.
        return currentPage().getPresenter();
    }

    @Override
    public final void setOnPlaybackFinishListener(PlaybackFinishListener listener) {
        // All five sub-pages get the listener, so whichever is active can report the end of
        // playback.
        super.setOnPlaybackFinishListener(listener);
        imagePage.setOnPlaybackFinishListener(listener);
        gifPage.setOnPlaybackFinishListener(listener);
        articlePage.setOnPlaybackFinishListener(listener);
        videoPage.setOnPlaybackFinishListener(listener);
        textPage.setOnPlaybackFinishListener(listener);
    }

    /**
     * GIF, ARTICLE, ARTICLE_GIF and ERROR each map to one holder; LOADING and any other value fall
     * to imagePage.
     */
    private MessageHolder currentPage() {
        MessageHolder page;
        switch (state) {
            case SnippetKind.GIF:
                page = gifPage;
                break;

            case SnippetKind.ARTICLE:
                page = articlePage;
                break;

            case SnippetKind.ARTICLE_GIF:
                page = videoPage;
                break;

            case SnippetKind.ERROR:
                page = textPage;
                break;

            default:
                page = imagePage;
        }
        return page;
    }
}
