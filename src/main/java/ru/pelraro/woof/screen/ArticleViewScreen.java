/*
 * Keeps the HTML of a chat message's linked document and turns it into an article for the article
 * view. The public constructor takes the HTML from the message only if the link snippet is
 * present, valid and has a document with a layer, and passes null otherwise. The private
 * constructor stores null or empty input as an empty string and logs it. init reads articleView,
 * so that field must be bound before init runs. Parse or read failures are logged and shown as a
 * toast rather than thrown.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.cyrevia.articleview.parser.Article;
import com.cyrevia.articleview.parser.ArticleParser;
import com.cyrevia.articleview.ui.ArticleView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import life.o.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.pelraro.util.Logger;
import ru.pelraro.woof.chat.model.MessageItem;
import ru.pelraro.woof.util.UiUtils;

public class ArticleViewScreen extends Screen {

    ArticleView articleView;

    String articleHtml;

    public ArticleViewScreen(Context context, MessageItem chatClick) {
        this(context, (chatClick.urlSnip == null || !chatClick.urlSnip.isValid() || chatClick.urlSnip.doc == null || chatClick.urlSnip.doc.layer == null) ? null : chatClick.urlSnip.doc.layer.layerHtml);
    }

    private ArticleViewScreen(Context context, String layerHtml) {
        super(context);
        if (TextUtils.isEmpty(layerHtml)) {
            Logger.log("HTML for ArticleView is null or empty");
            articleHtml = "";
        } else {
            articleHtml = layerHtml;
        }
    }

    @Override
    protected final boolean isFullscreen() {
        return false;
    }

    // Parses the layer HTML and shows it in the article view
    void init() {
        try {
            ArticleParser parser = new ArticleParser();
            // Wrapping the HTML in a body element gives the pull parser a single root, so markup
            // with several top-level nodes such as <p>a</p><p>b</p> still parses, and empty HTML
            // becomes <body></body>.
            String articleHtmlWithTags = "<body>" + articleHtml + "</body>";
            BufferedReader reader = new BufferedReader(new StringReader(articleHtmlWithTags));
            parser.pullParser = Xml.newPullParser();
            parser.pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.pullParser.setInput(reader);
            Article article = parser.createArticle();
            reader.close();
            articleView.setArticle(article);
        } catch (IOException e) {
            Logger.logException(e);
            UiUtils.showToast(getContext(), R.string.article_view_parse_error);
        } catch (XmlPullParserException e) {
            Logger.logException(e);
            UiUtils.showToast(getContext(), R.string.article_view_parse_error);
        }
    }
}
