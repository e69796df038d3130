/*
 * Stores a type and count pair as bytes, with equality and hashing on both values.
 */
package com.velvolor.game.core.slot;

public class Statistics {
    public byte type, count;
    
    public Statistics(int type, int count) {
        // Casting keeps only the low eight bits, so 200 is stored as -56.
        this.type = (byte) type;
        this.count = (byte) count;
    }

    public boolean equals(Object obj) {
        return obj instanceof Statistics
                ? ((Statistics) obj).count == count
                && ((Statistics) obj).type == type : false;
    }

    public int hashCode() {
        int hash = 7;
        hash = 43 * hash + type;
        hash = 43 * hash + count;
        return hash;
    }    
}
