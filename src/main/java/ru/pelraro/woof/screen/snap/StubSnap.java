/*
 * Placeholder item built from a fresh Snap and SnapStory; SnapListBase shares one instance of it
 * as its placeholder slot.
 */
package ru.pelraro.woof.screen.snap;

import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.dao.SnapStory;

public final class StubSnap extends SnapItem {

    public StubSnap() {
        super(new Snap(), new SnapStory());
    }
}
