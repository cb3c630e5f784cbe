/*
 * Adds view binding to FiltersProgress. Each constructor creates a notifier and registers the view
 * as its listener. onFinishInflate inflates the editor_filter_progress layout into the view once
 * and then fires the notifier. onViewChanged then looks up the progress image and powered-by views
 * and stores them in the parent's fields.
 */
package ru.pelraro.woof.editor;

import android.view.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FiltersProgress_ extends FiltersProgress implements HasViews, OnViewChangedListener {
   /**
    * Guards against inflating the layout a second time if onFinishInflate runs again.
    */
   private boolean viewInflated;
   private final OnViewChangedNotifier viewNotifier;

   public FiltersProgress_(Context context) {
      super(context);
      this.viewInflated = false;
      this.viewNotifier = new OnViewChangedNotifier();
      this.init_();
   }

   public FiltersProgress_(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.viewInflated = false;
      this.viewNotifier = new OnViewChangedNotifier();
      this.init_();
   }

   public FiltersProgress_(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.viewInflated = false;
      this.viewNotifier = new OnViewChangedNotifier();
      this.init_();
   }

   @Override
   public final void onFinishInflate() {
      // Inflation and the notification happen only the first time; the parent's onFinishInflate
      // runs every time.
      if(!this.viewInflated) {
         this.viewInflated = true;
         inflate(this.getContext(), R.layout.editor_filter_progress, this);
         // Fires onViewChanged, so imageView and poweredByView are set before the parent's
         // onFinishInflate continues.
         this.viewNotifier.notifyViewChanged(this);
      }

      super.onFinishInflate();
   }

   private void init_() {
      // Puts this view's notifier in place so the registration below goes into it, then puts the
      // previous notifier back for other objects.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
       // The unchecked cast fails only where the result is used, if the view is not of the
       // expected type.
       return (T) findViewById(id);
   }

   @Override
   public final void onViewChanged(HasViews finder) {
      // The ids must exist in editor_filter_progress; a missing id leaves the field null and
      // setStyle would then fail on it.
      this.imageView = (ImageView)finder.internalFindViewById(R.id.progress_image);
      this.poweredByView = finder.internalFindViewById(R.id.powered_by);
   }
}
