/*
 * Builds a ready-to-use RecentListController. create reads the three spacing dimensions, obtains
 * the recents controller, invite list and snap sections for the context, and copies the context
 * into the public field. afterInject_ must run after create to finish setting up those three
 * dependencies; RecentScreenFactoryCallable calls both in that order.
 */
package ru.pelraro.woof.screen.recent;

import android.content.Context;
import android.content.res.Resources;

import life.o.R;

import ru.pelraro.woof.controller.recents.RecentsController2;
import ru.pelraro.woof.screen.snap.SnapSections_;

public final class RecentScreenFactory extends RecentListController {

    private Context context_;

    private RecentScreenFactory(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    /**
     * Builds a new instance on every call, with no caching, and does not call afterInject_.
     */
    public static RecentScreenFactory getInstance(Context context) {
        return create(context);
    }

    public final static RecentScreenFactory create(Context context) {
        RecentScreenFactory instance = new RecentScreenFactory(context);
        Resources resources = instance.context_.getResources();
        // getDimensionPixelOffset truncates to an int. The two lines below use
        // getDimensionPixelSize, which rounds and keeps a nonzero dimension at least 1 pixel.
        instance.paddingDiff = resources.getDimensionPixelOffset(R.dimen.recents_padding_diff);
        instance.horizontalPadding = resources.getDimensionPixelSize(R.dimen.recents_padding_horizontal);
        instance.verticalOffset = resources.getDimensionPixelSize(R.dimen.recents_vertical_move);
        instance.controller = RecentsController2.getInstance(instance.context_);
        instance.inviteAdapter = SharingInviteList_.create(instance.context_);
        instance.snapHelper = SnapSections_.create(instance.context_);
        instance.context = instance.context_;
        return instance;
    }

    public final void afterInject_() {
        ((RecentsController2) controller).afterInject_();
        SharingInviteList_.afterInject_();
        ((SnapSections_) snapHelper).afterInject_();
    }
}
