/*
 * Creates a new story target view on each call through SendStoryTargetView_.create, handing every
 * view the same SendTargetParams, which receives its checkbox changes.
 */
package ru.pelraro.woof.screen.send;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

public final class StoryTargetViewFactory implements ViewFactory {
    final SendPresenter outer;
    final BaseSendTargetView.SendTargetParams params;

    public StoryTargetViewFactory(SendPresenter outer, BaseSendTargetView.SendTargetParams params) {
        this.outer = outer;
        this.params = params;
    }

    @Override
    public final View createView(ViewGroup container) {
        return SendStoryTargetView_.create(container.getContext(), params);
    }
}
