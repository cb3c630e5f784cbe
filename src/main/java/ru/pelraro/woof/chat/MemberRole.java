/*
 * Lists the chat membership roles with their numeric values and parses a role from a name or a
 * number, returning the caller's fallback when nothing matches.
 */
package ru.pelraro.woof.chat;

public enum MemberRole {

    not_member(0),
    member(1),
    admin(2),
    moder(3),
    readonly(4),
    ;

    public static MemberRole fromName(String text, MemberRole fallback) {
        if (null == text) {
            return fallback;
        }

        MemberRole[] array = values();
        for (MemberRole item: array) {
            // Exact, case-sensitive match on the constant name; null or an unknown name returns
            // fallback.
            if (item.name().equals(text)) {
                fallback = item;
                break;
            }
        }

        return fallback;
    }

    public static MemberRole fromValue(int val, MemberRole fallback) {
        final MemberRole[] array = values();
        // Indexes values() by position, which matches the declared values. For example, 3 gives
        // moder, while 0, negatives and 5 or more give fallback.
        if (val > 0 && val < array.length) {
            fallback = array[val];
        }

        return fallback;
    }

    final int value;

    private MemberRole(int value) {
        this.value = value;
    }

}
