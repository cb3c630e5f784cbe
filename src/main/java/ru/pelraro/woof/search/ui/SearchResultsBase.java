/*
 * List adapter type for Chat items, declared without members of its own.
 */
package ru.pelraro.woof.search.ui;

import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.chatjoin.Chat;

class SearchResultsBase extends BaseListScreen<Chat> {

}
