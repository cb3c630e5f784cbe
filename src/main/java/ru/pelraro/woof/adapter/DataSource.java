/*
 * A positional list contract with observers, bulk copy, and attach and detach calls that bracket
 * its use.
 */
package ru.pelraro.woof.adapter;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;

public interface DataSource<Item> {

	Item getItem(int position);

	int getItemCount();

	Subscription subscribe(DataSourceObserver<? super Item> observer);

	void copyItemsTo(LoadResult<? super Item> dest);

	void attach();

	void detach();

}
