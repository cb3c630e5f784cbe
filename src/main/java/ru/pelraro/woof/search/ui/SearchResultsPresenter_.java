/*
 * Concrete SearchResultsController. Its create supplies the ContactsControllerImpl instance for
 * the given context as controllerBus, and its refreshItem moves every row refresh onto the main
 * thread.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.a_2;

import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.search.lookup.SearchResult;

public final class SearchResultsPresenter_
  extends SearchResultsController
{
  /**
   * The handler is bound to the main looper, so it can be created on any thread and still posts to
   * the main thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private Context context_;
  
  private SearchResultsPresenter_(Context paramContext)
  {
    a_2.Az();
    context_ = paramContext;
  }
  
  public static SearchResultsPresenter_ create(Context paramContext)
  {
    SearchResultsPresenter_ localSearchResultsPresenter_ = new SearchResultsPresenter_(paramContext);
    // controllerBus is set right after construction, before onAttached subscribes through it.
    localSearchResultsPresenter_.controllerBus = ContactsControllerImpl.getInstance(localSearchResultsPresenter_.context_);
    return localSearchResultsPresenter_;
  }
  
  /**
   * The cast holds because create always sets controllerBus to a ContactsControllerImpl.
   */
  public final void afterInject_()
  {
    ((ContactsControllerImpl)controllerBus).afterInject_();
  }
  
  @Override
  public final void refreshItem(final SearchResult paramSearchResult)
  {
    // Whatever thread calls this, the observer notification from the parent runs later on the main
    // thread.
    mainHandler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        SearchResultsPresenter_.super.refreshItem(paramSearchResult);
      }
    });
  }
}
