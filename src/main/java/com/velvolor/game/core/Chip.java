/*
 * Chip is an image actor for one chip denomination, backed by a static sprite table that init must
 * fill from a texture atlas before any Chip is built. divide splits an amount into chip counts
 * greedily from the largest value down; BetSlot uses this split to choose which chips to show.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Chip extends VisImage {
    /**
     * Indexed like chipValues; chipIndexes maps a value back to that index.
     */
    public static Sprite[] chipSprite;

    public static int chipW;
    public static int chipH;

    public static Map<Integer, Integer> chipIndexes;
    public static int[] chipValues;

    public int denomination;

    public static void init(TextureAtlas atlas) {
        chipValues = new int[] {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000};
        chipIndexes = new HashMap<>();
        chipSprite = new Sprite[chipValues.length];

        for (int i = 0; i < chipValues.length; ++i) {
            // Expects an atlas region named chip_ followed by the value for each denomination.
            chipSprite[i] = atlas.createSprite("chip_" + chipValues[i]);
            chipIndexes.put(chipValues[i], i);
        }

        // Chip size is taken from the smallest-value sprite, so all chips are treated as that
        // size.
        chipW = (int) chipSprite[0].getWidth();
        chipH = (int) chipSprite[0].getHeight();
    }

    public Chip(int denomination) {
        // denomination must be one of chipValues; any other value gives a null index, which throws
        // when unboxed.
        super(chipSprite[chipIndexes.get(denomination)]);
        this.denomination = denomination;
        this.setOrigin(Align.center);
    }

    /**
     * Greedy split from the largest value down, skipping values above maxDenomination; a cap of 0
     * or 1 means no cap. Since 1 is a value, any positive amount is covered fully; for example,
     * (70, 35) gives three 20s and one 10. Zero gives an empty map.
     */
    public static Map<Integer, Integer> divide(long betAmount, int maxDenomination) {
        Map<Integer, Integer> result = new LinkedHashMap<Integer, Integer>();

        for (int i = chipValues.length - 1; i >= 0; --i) {
            int cBet = chipValues[i];
            if (maxDenomination > 1 && cBet > maxDenomination) continue;
            // Clamped so that a huge amount over a small chip still fits in an int.
            int count = (int) Math.min(betAmount / cBet, Integer.MAX_VALUE);

            if (count > 0) {
                result.put(cBet, count);
            }

            betAmount -= (long) count * cBet;
            if (betAmount <= 0) break;
        }
        return result;
    }

    @Override
    public String toString() {
        return "chip" + denomination;
    }
}
