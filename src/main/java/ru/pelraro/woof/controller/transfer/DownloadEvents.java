/*
 * Declares no methods; DownloadManager uses it as its broadcaster's listener type.
 */
package ru.pelraro.woof.controller.transfer;

public interface DownloadEvents {
}
