/*
 * Immutable phone number with a type, comparable and usable as a map key. Ordering compares
 * numbers ignoring case, then types by declaration order; equals and hashCode use both fields and
 * allow null in either.
 */
package ru.pelraro.jproto.wim.dto;

public final class Phone implements Comparable {
        public final String number;
        public final PhoneType type;

        @Override
        public final int compareTo(Object o) {
            Phone phone = (Phone) o;
            // Tie on number falls back to PhoneType order, so home sorts before work.
            int i = number.compareToIgnoreCase(phone.number);
            return i != 0 ? i : type.compareTo(phone.type);
        }

        public Phone(String number, PhoneType type) {
            this.number = number;
            this.type = type;
        }

        @Override
        public final String toString() {
            return "Phone{number='" + number + "', type=" + type + '}';
        }

        @Override
        public final boolean equals(Object o) {
            // The same reference is equal; otherwise the argument must be a Phone with equal
            // number (both null counts as equal) and the same type.
            if (this != o) {
                if (!(o instanceof Phone)) {
                    return false;
                } else {
                    Phone phone = (Phone) o;
                    if (number != null ? !number.equals(phone.number) : phone.number != null) {
                        return false;
                    } else if (type != phone.type) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public final int hashCode() {
            int i;
            if (number != null) {
                i = number.hashCode();
            } else {
                i = 0;
            }
            int i1;
            if (type != null) {
                i1 = type.hashCode();
            } else {
                i1 = 0;
            }
            // Standard 31-based combination with null fields counted as 0; number null and type
            // null gives 0.
            return i * 31 + i1;
        }
    }
