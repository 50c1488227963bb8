/*
 * Immutable pair of two values with value-based equality, where either value may be null. The
 * first value can be read by other classes in the package, while the second is only used for
 * equality and hashing.
 */
package com.fenterex;

final class Pair<A, B> {
    final A first;
    private final B second;

    Pair(final A first, final B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Two pairs are equal only if both are exactly Pair and both values match pairwise, where null
     * matches only null.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        if (first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!first.equals(other.first)) {
            return false;
        }
        if (second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!second.equals(other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-based combination, so equal pairs hash alike. For example, two nulls
        // give 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        return result;
    }
}
