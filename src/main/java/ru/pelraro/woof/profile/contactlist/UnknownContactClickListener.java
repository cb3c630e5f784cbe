/*
 * Click callbacks for an unknown contact row: a plain click, add and delete.
 */
package ru.pelraro.woof.profile.contactlist;

public interface UnknownContactClickListener extends ItemClickListener<UnknownContactView> {
    public void onContactAdd(UnknownContactView item);

    public void onContactDelete(UnknownContactView item);
}
