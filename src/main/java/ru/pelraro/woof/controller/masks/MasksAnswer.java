/*
 * Gson shape of the masks list: base URL, masks and engine archive.
 */
package ru.pelraro.woof.controller.masks;

import java.util.List;

import ru.pelraro.woof.util.Gsonable;

public class MasksAnswer implements Gsonable {
    String base_url;
    List<Mask> masks;
    Model model;
}
