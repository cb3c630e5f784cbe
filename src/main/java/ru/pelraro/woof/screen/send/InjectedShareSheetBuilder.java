/*
 * Builds a ShareDialogFactory whose icon loader comes from the given context: createInjected
 * stores a CachedAppIconLoader in itemHandler, and afterInject_ then completes that loader's
 * setup. afterInject_ casts itemHandler back to CachedAppIconLoader, so it must follow
 * createInjected and run before createSheet binds rows that load icons.
 */
package ru.pelraro.woof.screen.send;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import ru.pelraro.woof.widget.bottomsheet.BottomSheet;

public final class InjectedShareSheetBuilder extends ShareDialogFactory {

    private Context context_;

    private InjectedShareSheetBuilder(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static InjectedShareSheetBuilder createInjected(Context context) {
        InjectedShareSheetBuilder injectedShareSheetBuilder = new InjectedShareSheetBuilder(context);
        InjectedShareSheetBuilder injectedShareSheetBuilder2 = injectedShareSheetBuilder;
        injectedShareSheetBuilder2.itemHandler = CachedAppIconLoader.buildInstance(injectedShareSheetBuilder2.context_);
        return injectedShareSheetBuilder;
    }

    public final void afterInject_() {
        ((CachedAppIconLoader) itemHandler).afterInject_();
    }

    @Override
    public final BottomSheet createSheet(Activity activity, List<SharingItem> list, ShareSheetListener shareSheetListener) {
        org.androidannotations.api.a_2.Az();
        return super.createSheet(activity, list, shareSheetListener);
    }
}
