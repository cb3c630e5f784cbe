/*
 * Keeps a FilterView's list in step with its FilterList: on each change it reads the current
 * filters, builds a new adapter only when they differ from the shown items, and sets the adapter
 * on the recycler.
 */
package ru.pelraro.woof.editor;

import java.util.List;

import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterChangeListener;

public final class FilterAdapterRefresher implements FilterChangeListener {
   final FilterView filterView;

   public FilterAdapterRefresher(FilterView filterView) {
      this.filterView = filterView;
   }

   @Override
   public final void onChanged() {
      final FilterView filterView = this.filterView;
      // Uses filterRepository, recyclerView and selectionListener of the view, all of which
      // FilterView.init sets before the first call.
      List<Filter> filters = this.filterView.filterRepository.getFilters();
      // recreate the adapter only when the filter list has changed
      if(filterView.adapter == null || !filters.equals(filterView.adapter.getItems())) {
         // The new adapter starts with no selected filter, so a changed list drops the current
         // selection.
         filterView.adapter = filterView.new FilterAdapter(filterView.recyclerView, filters, filterView.selectionListener);
      }

      filterView.recyclerView.setAdapter(filterView.adapter);
   }
}
