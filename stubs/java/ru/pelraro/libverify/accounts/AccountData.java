package ru.pelraro.libverify.accounts;

/**
 * Stand-in for the phone-verification SDK's account record (the maker's own SDK, served by no
 * registry; the name as the app's AccountInfo uses it). Nothing reads a member of it.
 */
public interface AccountData {
}
