/*
 * Builds lookup tables between three card encodings and summarizes a hand for combination checks.
 * A static initializer fills four maps once per class load from the four type letters and ranks 1
 * to 13, plus a sentinel for a face-down card. The array converters look each element up in one of
 * those maps. The colour and same-type checks compare the uppercase type letter of each card.
 * summarize sorts a copy of the hand, counts cards per type and colour, then walks runs of equal
 * evaluate values to find groups, consecutive groups and straights.
 */
package com.velvolor.game.core.playingcard;

import com.velvolor.util.IntegerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CardUtil {

    /**
     * Keyed by the index type*13+rank-1 and holding the mirrored index (3-type)*13+rank-1; for
     * example 0 maps to 39.
     */
    public static Map<Byte, Byte> idBySvrId = new LinkedHashMap<>();
    /**
     * Keyed by an uppercase code such as "AB" or "10R" and holding the mirrored index, the same
     * value humanCodeById is keyed by, so the two maps are inverses.
     */
    public static Map<String, Byte> idByHumanCode = new LinkedHashMap<>();
    /**
     * Inverse of idBySvrId: mirrored index back to type*13+rank-1, for example 39 back to 0.
     */
    public static Map<Byte, Byte> svrIdById = new LinkedHashMap<>();
    public static Map<Byte, String> humanCodeById = new LinkedHashMap<>();
    /**
     * Array position is the type part of each index: 'b' is 0 and 'c' is 3, so 'b' cards get
     * mirrored indexes 39 to 51.
     */
    public static char[] cardTypes = {'b', 't', 'r', 'c'};

    /**
     * Each element must be a key of the map, including the -1 sentinel; a missing byte yields
     * null, and unboxing it throws NullPointerException; the same holds for the three converters
     * below.
     */
    public static byte[] svrIdsToIds(byte[] svrIds) {
        byte[] ids = new byte[svrIds.length];
        for (int i = 0; i < svrIds.length; i++) {
            ids[i] = idBySvrId.get(svrIds[i]);
        }
        return ids;
    }

    public static byte[] idsToSvrIds(byte[] ids) {
        byte[] svrIds = new byte[ids.length];
        for (int i = 0; i < ids.length; i++) {
            svrIds[i] = svrIdById.get(ids[i]);
        }
        return svrIds;
    }

    public static byte[] humanCodesToIds(String[] cards) {
        byte[] byteCards = new byte[cards.length];
        for (int i = 0; i < cards.length; i++) {
            byteCards[i] = idByHumanCode.get(cards[i]);
        }
        return byteCards;
    }

    public static String[] idsToHumanCodes(byte[] byteCards) {
        String[] cards = new String[byteCards.length];
        for (int i = 0; i < byteCards.length; i++) {
            cards[i] = humanCodeById.get(byteCards[i]);
        }
        return cards;
    }

    static {
        for (int i = 0; i < cardTypes.length; i++) {
            char cardType = cardTypes[i];
            int typeAdds = i * 13;
            for (int value = 1; value < 14; value++) {
                byte id = (byte) (typeAdds + value - 1);
                int j = 3;
                // With j fixed at 3 the type order is reversed: for i=0 and rank 1 the index is 0
                // but the mirrored index is 39; for i=3 and rank 13 they are 51 and 12.
                byte svrId = (byte) ((j - i) * 13 + value - 1);
                String humanCode = mapFormattedValue(value) + cardType;
                // Uppercasing gives codes like "QT" and matches the 'B', 'T', 'R', 'C' letters
                // tested by the colour checks.
                humanCode = humanCode.toUpperCase();
                idBySvrId.put(id, svrId);
                svrIdById.put(svrId, id);
                idByHumanCode.put(humanCode, svrId);
                humanCodeById.put(svrId, humanCode);
            }
        }
        // Sentinel entries: -1 pairs with CLOSED_ID (52) and with the code "BACK", outside the 0
        // to 51 range filled above.
        idBySvrId.put((byte) -1, PlayingCardSprite.CLOSED_ID);
        CardUtil.svrIdById.put(PlayingCardSprite.CLOSED_ID, (byte) -1);
        CardUtil.humanCodeById.put((byte) -1, "BACK");
        CardUtil.idByHumanCode.put("BACK", (byte) -1);
    }

    private static String mapFormattedValue(int value) {
        switch (value) {
            case 1:
                return "A";
            case 11:
                return "J";
            case 12:
                return "Q";
            case 13:
                return "K";
            default:
                return String.valueOf(value);
        }
    }

    /**
     * Compares each card only with its neighbour, so an empty or one-card list returns true.
     */
    public static <C extends Card> boolean isSameType(List<C> cards) {
        for (int i = 1; i < cards.size(); i++) {
            if (cards.get(i - 1).getType() != cards.get(i).getType()) { return false; }
        }
        return true;
    }

    /**
     * Only 'B' and 'T' count as black; an empty list returns true here and in isRed alike.
     */
    public static <C extends Card> boolean isBlack(List<C> cards) {
        for (C card : cards) {
            char type = card.getType();
            if (type != 'B' && type != 'T') { return false; }
        }
        return true;
    }

    public static <C extends Card> boolean isRed(List<C> cards) {
        for (C card : cards) {
            char type = card.getType();
            if (type != 'R' && type != 'C') { return false; }
        }
        return true;
    }

    public static <C extends Card> CardsSummary<C> summarize(List<C> cards, boolean acceptEndStart) {
        return summarize(cards, acceptEndStart, false);
    }

    /**
     * maxSequenceSize and maxSequencePairSize get one added at the end, so each is at least 1 even
     * for an empty hand. Evaluate value 15 can extend a run only when acceptEndStart is set.
     */
    public static <C extends Card> CardsSummary<C> summarize(List<C> cards, boolean acceptEndStart, boolean acceptAceTwoMerge) {
        CardsSummary<C> summary = new CardsSummary<>();
        summary.pairs = new LinkedList<>();
        summary.maxPairCard = null;
        summary.maxPairSize = 0;
        summary.maxPairSizeCard = null;
        summary.maxSequenceSize = 0;
        summary.maxSequenceCard = null;
        summary.maxSequencePairSize = 0;
        summary.maxSequencePairCard = null;
        summary.numberOfTriplePair = 0;
        summary.numberOfQuadPair = 0;
        summary.maxSameTypeSize = 0;
        summary.redCount = 0;
        summary.blackCount = 0;
        // Sorting a copy leaves the caller's list untouched; the run detection below only sees
        // equal evaluate values that the sort leaves adjacent.
        cards = new ArrayList<>(cards);
        Collections.sort(cards);
        Map<Character, IntegerHolder> cardCountByType = new HashMap<>();
        for (int i = 0; i < cards.size(); i++) {
            char type = cards.get(i).getType();
            IntegerHolder count = cardCountByType.get(type);
            if (count == null) {
                count = new IntegerHolder(1);
                cardCountByType.put(type, count);
            } else {
                count.value++;
            }
        }
        summary.cardCountByType = cardCountByType;
        for (Map.Entry<Character, IntegerHolder> entry : cardCountByType.entrySet()) {
            if (summary.maxSameTypeSize < entry.getValue().value) {
                summary.maxSameTypeSize = entry.getValue().value;
            }
            // 'C' and 'R' count as red and every other type letter as black.
            if (entry.getKey() == 'C' || entry.getKey() == 'R') {
                summary.redCount += entry.getValue().value;
            } else {
                summary.blackCount += entry.getValue().value;
            }
        }
        C maxSequenceCard = null;
        C maxPairSequenceCard = null;
        int sequencePairSize = 0;
        int seqSize = 0;
        // Starting at 0 means a first card with evaluate value 1 already counts as one sequence
        // step.
        int previousEvaluateValue = 0;
        // true while the previous card group was a pair
        boolean previousIsPair = false;
        // Each pass consumes one group of up to four cards with the same evaluate value, so i may
        // advance by up to three inside the body.
        for (int i = 0; i < cards.size(); i++) {
            int evaluateValue = cards.get(i).getEvaluateValue();
            boolean sequencePairContinued;
            if (i + 1 < cards.size() && cards.get(i + 1).getEvaluateValue() == evaluateValue) {
                summary.maxPairCard = cards.get(i + 1);
                int n = 2;
                C maxPairCardGotten = cards.get(i + 1);
                List<C> pair = new LinkedList<>();
                pair.add(cards.get(i));
                pair.add(cards.get(i + 1));
                // A triple's list keeps only its first two cards; a quad's list gets all four and
                // is added to pairs a second time.
                summary.pairs.add(pair);
                i = i + 1;
                if (i + 1 < cards.size() && cards.get(i + 1).getEvaluateValue() == evaluateValue) {
                    n = 3;
                    summary.maxPairCard = cards.get(i + 1);
                    maxPairCardGotten = cards.get(i + 1);
                    i = i + 1;
                    if (i + 1 < cards.size() && cards.get(i + 1).getEvaluateValue() == evaluateValue) {
                        n = 4;
                        summary.maxPairCard = cards.get(i + 1);
                        maxPairCardGotten = cards.get(i + 1);
                        i = i + 1;
                        pair.add(cards.get(i - 1));
                        pair.add(cards.get(i));
                        summary.pairs.add(pair);
                    }

                }
                if (n >= 4) {
                    summary.numberOfQuadPair++;
                }
                if (n >= 3) {
                    summary.numberOfTriplePair++;
                }
                // A group extends a pair sequence only when the previous group was also a pair and
                // its value is one higher; for example 5,5,6,6 gives one step, reported as size 2.
                if (previousIsPair && (acceptEndStart || evaluateValue != 15) && evaluateValue == previousEvaluateValue + 1) {
                    sequencePairSize++;
                    sequencePairContinued = true;
                    maxPairSequenceCard = cards.get(i);
                } else {
                    sequencePairContinued = false;
                }
                // Only a strictly larger group replaces the record, so maxPairSizeCard is the top
                // card of the first largest group, while maxPairCard follows the last group seen.
                if (summary.maxPairSize < n) {
                    summary.maxPairSize = n;
                    summary.maxPairSizeCard = maxPairCardGotten;
                }
                previousIsPair = true;
            } else {
                sequencePairContinued = false;
                previousIsPair = false;
            }
            if (!sequencePairContinued) {
                if (summary.maxSequencePairSize < sequencePairSize) {
                    summary.maxSequencePairSize = sequencePairSize;
                    summary.maxSequencePairCard = maxPairSequenceCard;
                }
                sequencePairSize = 0;
            }
            // With merging on, a card of evaluate value 3 scans back from the end of the sorted
            // list over ranks 1 and 2; finding a 2 adds one step, plus one more for an ace, so a
            // lone A, 2, 3 yields size 3.
            if (acceptAceTwoMerge && evaluateValue == 3) {
                int j = cards.size() - 1;
                boolean hasAce = false;
                boolean hasTwo = false;
                while (j > i) {
                    int value = cards.get(j).getValue();
                    if (value > 2) {
                        break;
                    } else if (value == 2) {
                        hasTwo = true;
                    } else if (value == 1) {
                        hasAce = true;
                    }
                    j--;
                }
                if (hasTwo) {
                    seqSize++;
                    if (hasAce) {
                        seqSize++;
                    }
                    maxSequenceCard = cards.get(i);
                }
            } else if ((acceptEndStart || evaluateValue != 15) && evaluateValue == previousEvaluateValue + 1) {
                seqSize++;
                maxSequenceCard = cards.get(i);
            } else {
                if (summary.maxSequenceSize < seqSize) {
                    summary.maxSequenceSize = seqSize;
                    summary.maxSequenceCard = maxSequenceCard;
                }
                seqSize = 0;
            }
            previousEvaluateValue = evaluateValue;
        }
        // Runs still open when the loop ends are recorded here.
        if (summary.maxSequenceSize < seqSize) {
            summary.maxSequenceSize = seqSize;
            summary.maxSequenceCard = maxSequenceCard;
        }
        if (summary.maxSequencePairSize < sequencePairSize) {
            summary.maxSequencePairSize = sequencePairSize;
            summary.maxSequencePairCard = maxPairSequenceCard;
        }
        // Turns step counts into value counts: three consecutive values make two steps and a size
        // of 3.
        summary.maxSequenceSize++;
        summary.maxSequencePairSize++;
        return summary;
    }

    /**
     * Result holder filled by summarize; the sizes count distinct values, and the card fields hold
     * the top card of the recorded group or run.
     */
    public static class CardsSummary<C extends Card> {

        public C maxPairCard;
        public int numberOfTriplePair;
        public int numberOfQuadPair;
        public int maxPairSize;
        public C maxPairSizeCard;
        public int maxSequenceSize;
        public C maxSequenceCard;
        public int maxSequencePairSize;
        public C maxSequencePairCard;
        public int maxSameTypeSize;
        public Map<Character, IntegerHolder> cardCountByType;
        public int redCount;
        public int blackCount;
        public List<List<C>> pairs;

    }
}
