/*
 * Callback the contact list fires when the user asks to grant contacts access.
 */
package ru.pelraro.woof.profile.contactlist;

interface AllowAccessListener {
    void onAllowAccess();
}
