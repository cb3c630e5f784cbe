/*
 * Creates one page view; the pager engine calls it three times per configuration.
 */
package ru.pelraro.woof.pager;

import android.content.Context;

public interface PageFactory<T> {
    PageView<T> createPage(Context context);
}
