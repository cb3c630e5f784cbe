/*
 * Builds a RoundChoiceDialogScreen in code. create() constructs it, which reads the background
 * color resource. It then calls onFinishInflate by hand, which inflates round_choice_dialog_screen
 * into the view once and notifies this instance. In onViewChanged the view finds the recycler view
 * and gives it a vertical linear layout and the adapter that addChoice fills.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoundChoiceDialogScreen_ extends RoundChoiceDialogScreen
  implements HasViews, OnViewChangedListener
{
  private boolean inflated = false;
  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  private RoundChoiceDialogScreen_(Context context) {
      super(context);
      // The instance's own notifier is swapped in so that the registration that follows goes to
      // it. The previous notifier is then restored, so other views being set up are not affected.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      backgroundColor = getContext().getResources().getColor(R.color.ghost_light);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public static RoundChoiceDialogScreen create(Context context) {
      RoundChoiceDialogScreen_ view = new RoundChoiceDialogScreen_(context);
      // The constructor is private and the view is not inflated from XML here, so this explicit
      // call is what triggers inflation and view lookup.
      view.onFinishInflate();
      return view;
  }

  @Override
  public final void onFinishInflate() {
      // The flag makes inflation and notification happen once, even if onFinishInflate runs again.
      if (!inflated) {
          inflated = true;
          inflate(getContext(), R.layout.round_choice_dialog_screen, this);
          viewNotifier.notifyViewChanged(this);
      }
      super.onFinishInflate();
  }

  @Override
  public <T extends android.view.View> T internalFindViewById(int id) {
      return (T) findViewById(id);
  }

  @Override
  public final void onViewChanged(HasViews hasViews) {
      recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.dialog_content));
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      recyclerView.setAdapter(adapter);
  }
}
