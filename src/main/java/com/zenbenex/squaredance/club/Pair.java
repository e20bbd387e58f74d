/*
 * Read-only pair of two strings, reached through getFirst and getSecond.
 */
package com.zenbenex.squaredance.club;

public interface Pair {
    String getFirst();

    String getSecond();

}
