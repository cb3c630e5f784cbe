package ru.pelraro.woof.profile.avatar;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Builds the overlay with its parts added, filling the screen it is put on.
 */
public final class AvatarTutorialCircleView_ extends AvatarTutorialCircleView {

    private AvatarTutorialCircleView_(Context context) {
        super(context);
    }

    public static AvatarTutorialCircleView build(Context context) {
        AvatarTutorialCircleView_ view = new AvatarTutorialCircleView_(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addParts();
        return view;
    }
}
