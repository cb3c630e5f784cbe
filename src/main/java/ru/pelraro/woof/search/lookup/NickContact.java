/*
 * A single account found by nick, serving as both a UiContact and a SearchResult of type typeNick.
 * It holds sn (also returned as the key), the display name, and the nick that was searched.
 * presence is set by the nick callbacks to CONTACT or STRANGER.
 */
package ru.pelraro.woof.search.lookup;

import ru.pelraro.woof.dao.UiContact;

public final class NickContact extends UiContact implements SearchResult {

    public static final class PresenceState {
        public static final int CONTACT = 2;
        public static final int OTHER = 3;
        public static final int STRANGER = 1;
        private static final int[] VALUES = {STRANGER, CONTACT, OTHER};

        public static int[] values() {
            // A clone is returned so callers cannot change the shared VALUES array.
            return VALUES.clone();
        }

        protected PresenceState() {
        }
    }

    private final String name;
    public final String nick;
    /**
     * Not final: it is set after construction, and until then it stays 0, which matches none of
     * the PresenceState constants.
     */
    public int presence;
    public final String sn;

    public NickContact(String sn, String name, String nick) {
        this.sn = sn;
        this.name = name;
        this.nick = nick;
    }

    @Override
    public final String getKey() {
        return this.sn;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getSortKey() {
        // Always empty, so every NickContact has the same sort key.
        return "";
    }

    @Override
    public final int getType() {
        return ResultType.typeNick;
    }
}
