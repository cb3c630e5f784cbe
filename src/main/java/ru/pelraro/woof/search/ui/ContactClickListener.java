/*
 * Receives the UiContact whose add button was tapped in a result row.
 */
package ru.pelraro.woof.search.ui;

import ru.pelraro.woof.dao.UiContact;

abstract interface ContactClickListener
{
  public abstract void onContactClick(UiContact paramUiContact);
}
