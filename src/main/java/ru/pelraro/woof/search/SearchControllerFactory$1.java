/*
 * A Callable that builds a SearchControllerFactory and runs its afterInject_, so the caller
 * receives an instance whose tasks are already in searchers.
 */
package ru.pelraro.woof.search;

import android.content.Context;

import java.util.concurrent.Callable;

public final class SearchControllerFactory$1 implements Callable<SearchControllerFactory> {

  final Context context;

  public SearchControllerFactory$1(Context context) {
    this.context = context;
  }

  @Override
  public SearchControllerFactory call() {
    SearchControllerFactory tempInstance_ = SearchControllerFactory.createInstance(context);
    tempInstance_.afterInject_();
    return tempInstance_;
  }
}
