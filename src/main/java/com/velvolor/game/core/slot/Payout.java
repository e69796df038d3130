/*
 * Holds one payout entry: a byte-to-byte count map, stored as passed, plus a prize type and a
 * rate.
 */
package com.velvolor.game.core.slot;

import java.util.Map;

public class Payout {

    public Map<Byte, Byte> countByType;
    public float rate;
    public byte prizeType;

    public Payout(Map<Byte, Byte> cbt, byte pt, float r) {
        countByType = cbt;
        prizeType = pt;
        rate = r;
    }
}
