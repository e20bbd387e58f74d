/*
 * Stores the two strings given to the constructor and returns each, unchanged, from its matching
 * getter.
 */
package com.zenbenex.squaredance.club;

public class SimplePair implements Pair{

    String first;
    @Override
    public String getFirst() {
        return first;
    }
    String second;
    @Override
    public String getSecond() {
        return second;
    }

    public SimplePair(String first, String second){
        this.first = first;
        this.second = second;
    }
}
