/*
 * A SnapPager whose data source is a SnapDaoController built from a Context, and whose setPages
 * always does its work on the main thread. Construction takes two steps, init_ in the constructor
 * and then afterInject_ from create, the first branch running them directly and the second through
 * the Callable passed to f.e. Page lists that arrive on another thread are posted to a main-looper
 * handler. As a result, the changes setPages makes to the page list and the current index happen
 * only on the main thread.
 */
package ru.pelraro.woof.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.screen.snap.SnapItem;

public final class MainThreadSnapPager
    extends SnapPager
{

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread created
     * this pager.
     */
    private Handler mainHandler_ = new Handler(Looper.getMainLooper());

    private Context context_;

    private MainThreadSnapPager(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
        init_();
    }

    public static MainThreadSnapPager create(Context context) {
        MainThreadSnapPager instance_;
        if (org.androidannotations.api.a_2.Ay()) {
            instance_ = MainThreadSnapPager.newInstance(context);
            instance_.afterInject_();
        } else {
            instance_ = org.androidannotations.api.f.e(new Callable<MainThreadSnapPager>() {

                @Override
                public MainThreadSnapPager call() {
                    MainThreadSnapPager instance_ = MainThreadSnapPager.newInstance(context);
                    instance_.afterInject_();
                    return instance_;
                }

            }
            );
        }
        return instance_;
    }

    public static MainThreadSnapPager newInstance(Context context) {
        return new MainThreadSnapPager(context);
    }

    private void init_() {
        dataSource = SnapDaoController.createInstance(context_);
    }

    public final void afterInject_() {
        ((SnapDaoController) dataSource).afterInject_();
    }

    @Override
    public final void setPages(final List<SnapItem> snaps) {
        // On the main thread the pages are replaced at once. On any other thread the work is
        // posted instead, so the pages have not yet changed when this method returns.
        if (Thread.currentThread()!= Looper.getMainLooper().getThread()) {
            mainHandler_.post(new Runnable() {

                @Override
                public final void run() {
                    // Calls the superclass method directly, so the thread check is not repeated
                    // when the posted runnable runs.
                    MainThreadSnapPager.super.setPages(snaps);
                }

            }
            );
        } else {
            super.setPages(snaps);
        }
    }

}
