/*
 * Creates a new send target view on each call through SendTargetView_.create, handing every view
 * the same SendTargetParams, which receives its checkbox changes.
 */
package ru.pelraro.woof.screen.send;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

public final class TargetViewFactory implements ViewFactory {
    final SendPresenter outer;
    final BaseSendTargetView.SendTargetParams params;

    public TargetViewFactory(SendPresenter outer, BaseSendTargetView.SendTargetParams params) {
        this.outer = outer;
        this.params = params;
    }

    @Override
    public final View createView(ViewGroup container) {
        return SendTargetView_.create(container.getContext(), params);
    }
}
