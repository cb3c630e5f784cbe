/*
 * Cursor-style data source for a three-page pager. The engine reads the previous, current and next
 * items, and moves the cursor with advance and retreat. It learns of data changes through a
 * package-private listener.
 */
package ru.pelraro.woof.pager;

import ru.pelraro.ui.thread.ReleaseUtils;

public abstract class PageDataSource<T> {
    /**
     * PagerEngine calls retreat and previousItem only after hasPrevious returned true, advance and
     * nextItem only after hasNext, and currentItem only after hasCurrent.
     */
    public abstract boolean hasPrevious();
    public abstract void retreat();
    public abstract T previousItem();

    public abstract boolean hasCurrent();
    public abstract T currentItem();

    public abstract boolean hasNext();
    public abstract void advance();
    public abstract T nextItem();

    public void onAttach() {
    }
    public void onDetach() {
    }

    /**
     * Set by PagerEngine.setConfig and cleared by PagerEngine.release.
     */
    DataSetListener dataSetListener;

    public final void notifyDataSetChanged() {
        ReleaseUtils.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The listener is read when the runnable runs, so a source released in the
                // meantime notifies nobody.
                if (PageDataSource.this.dataSetListener != null) {
                    PageDataSource.this.dataSetListener.onDataSetChanged();
                }
            }
        });
    }

    interface DataSetListener {
        void onDataSetChanged();
    }

}
