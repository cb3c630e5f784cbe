/*
 * Builds a SendPresenter whose collaborators come from one context: createInjected fills
 * selectionState, threadPool and recentsController, and afterInject_ then finishes each of them.
 * That includes the profile and story controllers held by the SnapAdapterImpl. afterInject_ casts
 * each field back to its concrete type, so it must run after createInjected and only on objects
 * made by it.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;

import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.RecentsController2;
import ru.pelraro.woof.controller.snap.SnapDaoController;

public final class InjectedShareTargetsPanel extends SendPresenter {

    private Context context_;

    private InjectedShareTargetsPanel(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static InjectedShareTargetsPanel createInjected(Context context) {
        InjectedShareTargetsPanel injectedShareTargetsPanel = new InjectedShareTargetsPanel(context);
        InjectedShareTargetsPanel injectedShareTargetsPanel3 = injectedShareTargetsPanel;
        injectedShareTargetsPanel3.selectionState = SnapAdapterImpl.createInstance(injectedShareTargetsPanel3.context_);
        injectedShareTargetsPanel3.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(injectedShareTargetsPanel3.context_);
        injectedShareTargetsPanel3.recentsController = RecentsController2.getInstance(injectedShareTargetsPanel3.context_);
        return injectedShareTargetsPanel;
    }

    public final void afterInject_() {
        // The cast holds because createInjected stored a SnapAdapterImpl in selectionState.
        SnapAdapterImpl snapAdapterImpl = (SnapAdapterImpl) selectionState;
        ((SingletonProfileStore) snapAdapterImpl.profileController).afterInject_();
        snapAdapterImpl.storyController.afterInject_();
        ((ThreadPool_) threadPool).afterInject_();
        ((RecentsController2) recentsController).afterInject_();
    }
}
