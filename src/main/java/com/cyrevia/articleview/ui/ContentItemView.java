/*
 * Base for the article item views: a ViewGroup that holds one child, pads it horizontally by the
 * style's item padding and sizes itself to fit that child. Subclasses add their single child in
 * the constructor and fill it in bindItem, and renderContext must be assigned before bindItem for
 * subclasses that render spans.
 */
package com.cyrevia.articleview.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevia.articleview.ArticleStyle;
import com.cyrevia.articleview.model.ContentItem;

abstract class ContentItemView<TItem extends ContentItem> extends ViewGroup {

    final int itemPadding;
    /**
     * Assigned by the code that creates the view, not by the constructor.
     */
    protected ArticleState renderContext;

    ContentItemView(Context context) {
        super(context);
        ArticleStyle style = ArticleStyle.from(context);
        itemPadding = style.itemPadding;
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(itemPadding, 0, itemPadding, 0);
    }

    abstract void bindItem(TItem item);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first child is measured and laid out, so a subclass must add one before the
        // first measure pass or getChildAt returns null.
        View child = getChildAt(0);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        // Width left for the child, clamped at zero; e.g. a 400 px spec with 16 px padding on each
        // side leaves 368 px.
        int width = Math.max(MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding, 0);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        // Height is unconstrained, so the child reports its full content height and this view
        // grows to fit it.
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, heightSpec);
        int measuredWidth = child.getMeasuredWidth() + horizontalPadding;
        int measuredHeight = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        // The child always spans the full inner width, whatever width it measured.
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        child.layout(x, y, x + width, y + child.getMeasuredHeight());
    }

}
