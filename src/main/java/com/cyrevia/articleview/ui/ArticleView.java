/*
 * Displays an Article as a vertical scrolling list: every constructor attaches one adapter and a
 * linear layout manager, and the adapter shares a single ArticleState with this view. setArticle
 * hands the article to the adapter and forces a full rebind, while setLinkClickListener stores the
 * listener on that shared state.
 */
package com.cyrevia.articleview.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.cyrevia.articleview.model.Article;

public class ArticleView extends RecyclerView {

    /**
     * One instance is given to the adapter at construction, so later changes made here are seen
     * through the adapter's own reference.
     */
    private final ArticleState renderContext = new ArticleState();

    private final ArticleAdapter adapter = new ArticleAdapter(renderContext);

    public ArticleView(Context context) {
        super(context);
        setUp();
    }

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public ArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    public void setArticle(Article article) {
        adapter.article = article;
        // The whole list is treated as changed, since the new article may have any number of
        // items.
        adapter.notifyDataSetChanged();
    }

    public void setLinkClickListener(LinkClickListener listener) {
        this.renderContext.linkClickListener = listener;
    }

    private void setUp() {
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

}
