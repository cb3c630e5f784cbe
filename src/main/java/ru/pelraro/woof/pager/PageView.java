/*
 * Base view for a pager page. It holds one bound data item and gives subclasses a hook to let go
 * of the old item before a new one replaces it.
 */
package ru.pelraro.woof.pager;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.woof.lifecycle.LifecycleContainer;

public abstract class PageView<T> extends LifecycleContainer {

    private T boundData;

    public PageView(Context context) {
        super(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getBoundData() {
        return boundData;
    }

    /**
     * Example: binding a and then b calls clearBoundData(a) before storing b; binding a again
     * still calls clearBoundData(a) first.
     */
    protected void setBoundData(T data) {
        if (boundData != null) {
            clearBoundData(boundData);
        }
        boundData = data;
    }

    /**
     * The base hook only drops the reference; PagerEngine.release also calls it directly when
     * tearing pages down.
     */
    protected void clearBoundData(T dataToClear) {
        boundData = null;
    }
}
