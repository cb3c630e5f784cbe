/*
 * Builds a ShowcaseBlocks with its collaborators in two steps. First, createInstance reads the
 * bottom padding and creates the chats adapter, the snap sections and the recents controller.
 * Second, afterInject_ calls afterInject_ on each of these objects and on their dependencies.
 * create runs both steps, either directly or inside a Callable passed to f.e, depending on the
 * check it makes first.
 */
package ru.pelraro.woof.screen.showcase;

import android.content.Context;

import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.f;

import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.recents.ContactRecentsFilterWithContext;
import ru.pelraro.woof.controller.recents.MainThreadRecentsSorter;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.SingletonContactsRecentsController;
import ru.pelraro.woof.controller.recents.UnmutedContactFilterInjected;
import ru.pelraro.woof.screen.snap.SnapSections_;
import ru.pelraro.woof.util.ContactsProvider;

public final class InjectedShowcaseController extends ShowcaseBlocks {

    private Context injectedContext;

    public static InjectedShowcaseController create(Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            InjectedShowcaseController instance_ = createInstance(context);
            instance_.afterInject_();
            return instance_;
        }
        return f.e(new Callable<InjectedShowcaseController>() {
            @Override
            public InjectedShowcaseController call() throws Exception {
                InjectedShowcaseController instance_ = createInstance(context);
                instance_.afterInject_();
                return instance_;
            }
        });
    }

    public static InjectedShowcaseController createInstance(Context context) {
        InjectedShowcaseController injectedShowcaseController = new InjectedShowcaseController(context);
        // The dimension is read in pixels, so BottomPaddingDecoration can add bottomPadding
        // without further scaling.
        injectedShowcaseController.bottomPadding = injectedShowcaseController.injectedContext.getResources().getDimensionPixelSize(R.dimen.showcase_bottom_padding);
        injectedShowcaseController.chatsAdapter = new InjectedShowcaseAdapter(injectedShowcaseController.injectedContext);
        injectedShowcaseController.snapController = SnapSections_.create(injectedShowcaseController.injectedContext);
        injectedShowcaseController.recentsAdapter = SingletonContactsRecentsController.getInstance(injectedShowcaseController.injectedContext);
        injectedShowcaseController.context = injectedShowcaseController.injectedContext;
        return injectedShowcaseController;
    }

    private InjectedShowcaseController(Context context) {
        org.androidannotations.api.a_2.Az();
        // Only the context is stored here, and every other field is set by createInstance.
        injectedContext = context;
    }

    public void afterInject_() {
        // These casts rely on createInstance having stored these exact concrete types. An instance
        // built any other way throws ClassCastException here.
        InjectedShowcaseAdapter injectedShowcaseAdapter = (InjectedShowcaseAdapter) this.chatsAdapter;
        ((ContactsProvider) injectedShowcaseAdapter.listPool).afterInject_();
        ((AppStorage) injectedShowcaseAdapter.chatRepository).afterInject_();
        ((SnapSections_) this.snapController).afterInject_();
        SingletonContactsRecentsController r = (SingletonContactsRecentsController) recentsAdapter;
        // The flag makes the recents controller's dependencies finish setup once per controller
        // object. The first caller clears it, and any later afterInject_ on the same controller
        // skips this block.
        if (r.waitingForAfterInject_) {
            r.waitingForAfterInject_ = false;
            ((RecentsDao) r.recentsStore).afterInject_();
            ((MainThreadRecentsSorter) r.sorter).afterInject_();
            ((UnmutedContactFilterInjected) r.filter).afterInject_();
            ((ContactsProvider) r.recentsList).afterInject_();
            ((ContactsComponent)
                    ((ContactRecentsFilterWithContext) r.contactFilter)
                            .contacts).afterInject_();
        }
    }

}
