/*
 * List adapter type for UiContact items, adding no members to BaseListScreen.
 */
package ru.pelraro.woof.search.ui;

import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.dao.UiContact;

class ContactResultAdapter extends BaseListScreen<UiContact> {
}
