/*
 * Builds a SnapWidget for a Context. init_ reads the four paddings and creates the three section
 * lists, and afterInject_ must then be called to finish each section's controller, pool and
 * loader. The casts in afterInject_ rely on the section fields still holding the underscore
 * instances and the collaborators created in init_.
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;
import android.content.res.Resources;

import life.o.R;

import ru.pelraro.woof.ContentLoaders;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.util.ContactsProvider;

public final class SnapSections_ extends SnapWidget {
    private Context context_;

    private SnapSections_(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
        init_();
    }

    public static SnapSections_ create(Context context) {
        return new SnapSections_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        bottomPadding = resources_.getDimensionPixelSize(R.dimen.snap_padding_bottom);
        topPadding = resources_.getDimensionPixelSize(R.dimen.snap_padding_top);
        rightPadding = resources_.getDimensionPixelSize(R.dimen.snaps_padding_right);
        borderPadding = resources_.getDimensionPixelSize(R.dimen.snap_padding_border);
        recentSection = BuddySnapList_.create(context_);
        promoSection = PromoSnapList_.create(context_);
        selfSection = SelfSnapList_.create(context_);
    }

    /**
     * Must run after create; if any section or collaborator field has been replaced by another
     * type, a ClassCastException follows.
     */
    public final void afterInject_() {
        // Each section gets the same three calls, in the same order its init_ assigned the
        // collaborators.
        BuddySnapList_ recentSection = (BuddySnapList_) this.recentSection;
        ((SnapDaoController) recentSection.snapController).afterInject_();
        ((ContactsProvider) recentSection.listPool).afterInject_();
        ((ContentLoaders) recentSection.snapLoader).afterInject_();
        PromoSnapList_ promoSection = (PromoSnapList_) this.promoSection;
        ((ContactsProvider) promoSection.listPool).afterInject_();
        ((ContentLoaders) promoSection.snapLoader).afterInject_();
        ((SnapDaoController) promoSection.snapController).afterInject_();
        SelfSnapList_ selfSection = (SelfSnapList_) this.selfSection;
        ((SnapDaoController) selfSection.snapController).afterInject_();
        ((ContentLoaders) selfSection.snapLoader).afterInject_();
        ((ContactsProvider) selfSection.listPool).afterInject_();
    }

}
