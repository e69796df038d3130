package com.velvolor.game.core.playingcard.maubinh;

import com.velvolor.game.core.playingcard.CardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Orders hands by strength. compareTo subtracts band types, so the constants below must keep
 * rising with hand strength.
 */
public class MauBinhBand implements Comparable<MauBinhBand>
{
    /**
     * Renumbering these changes how hands rank against each other.
     */
    public final static int BAND_THUNG_PHA_SANH = 9;
    public final static int BAND_TU_QUY = 8;
    public final static int BAND_CU_LU = 7;
    public final static int BAND_THUNG = 6;
    public final static int BAND_SANH = 5;
    public final static int BAND_SAM_CO = 4;
    public final static int BAND_THU = 3;
    public final static int BAND_DOI = 2;
    public final static int BAND_MAU_THAU = 1;

    public static final Map<Integer, String> bandDescriptionMap = new HashMap<>();

    //a publicly accessible map to store the text description of each band.
    static
    {
        bandDescriptionMap.put(BAND_THUNG_PHA_SANH, "Straight flush");
        bandDescriptionMap.put(BAND_TU_QUY, "Four of a kind");
        bandDescriptionMap.put(BAND_CU_LU, "Full house");
        bandDescriptionMap.put(BAND_THUNG, "Flush");
        bandDescriptionMap.put(BAND_SANH, "Straight");
        bandDescriptionMap.put(BAND_SAM_CO, "Three of a kind");
        bandDescriptionMap.put(BAND_THU, "Two pair");
        bandDescriptionMap.put(BAND_DOI, "One pair");
        bandDescriptionMap.put(BAND_MAU_THAU, "High card");
    }

    public int type;
    public MauBinhCard bestCard;
    public MauBinhCard nextBestCard;
    //used to hold the orphan cards, i.e. the cards outside the pairs/groups that make up the band
    public List<MauBinhCard> orphanCards;
    public List<MauBinhCard> sourceCards;//i.e. the original list of cards to be evaluated

    public MauBinhBand(int type, MauBinhCard bestCard, MauBinhCard nextBestCard, List<MauBinhCard> orphanCards, List<MauBinhCard> sourceCards) {
        super();
        this.type = type;
        this.bestCard = bestCard;
        this.nextBestCard = nextBestCard;
        this.orphanCards = orphanCards;
        this.sourceCards = sourceCards;
    }

    /**
     * This method compares two MauBinhBand objects by hand strength: first by band type, then by the best card,
     * the next best card (for straight flush, straight, full house and two pair) and finally by the orphan
     * cards (or the source cards when there are no orphan cards), from the highest card down.
     * <br/>
     * Returned values interpretation: if this is smaller than b, then return a negative number. If they're equal,
     * return 0. and if this is bigger, then return a number bigger than 0.
     */
    @Override
    public int compareTo(final MauBinhBand b){
        int res = this.type - b.type;

        if (res == 0){
            // When the types are equal, a band with no best card (an empty hand) loses to one that
            // has a best card. Two such bands tie with no further checks.
            if (this.bestCard == null || b.bestCard == null){
                if (this.bestCard == null && b.bestCard != null){
                    return -1;
                } else if (this.bestCard != null && b.bestCard == null){
                    return 1;
                } else {
                    return 0;
                }
            } else {
                res = this.bestCard.getEvaluateValue() - b.bestCard.getEvaluateValue();
            }
        }

        if (res != 0)
            return res;//done!

        // Only these types use a second card that can decide the result. A flush also stores one,
        // but the source-card pass below settles flushes.
        if (this.type == BAND_THUNG_PHA_SANH || this.type == BAND_SANH || this.type == BAND_CU_LU || this.type == BAND_THU){
            res = this.nextBestCard.getEvaluateValue() - b.nextBestCard.getEvaluateValue();
            if (res != 0)
                return res;//done!
        }

        //going here means the two best cards are both equal. We now deal with the orphan cards if present.
        if (this.orphanCards != null){
            // The orphan lists are sorted ascending, so indexing from the end walks from the
            // highest card down.
            int bandCount = Math.min(this.orphanCards.size(), b.orphanCards.size());

            //now compare from the highest card down
            for (int i = 1; i <= bandCount; i++){
                res = this.orphanCards.get(this.orphanCards.size() - i).getEvaluateValue() - b.orphanCards.get(b.orphanCards.size() - i).getEvaluateValue();
                if (res != 0){
                    return res;//done
                }
            }

            // When every compared card ties, the band with more orphan cards ranks higher.
            res = this.orphanCards.size() - b.orphanCards.size();
            if (res != 0){
                return res;//done
            }
        } else {
            int bandCount = Math.min(this.sourceCards.size(), b.sourceCards.size());

            //no orphan cards present. Dealing with source cards then!!
            for (int i = 1; i <= bandCount; i++){
                res = this.sourceCards.get(this.sourceCards.size() - i).getEvaluateValue() - b.sourceCards.get(b.sourceCards.size() - i).getEvaluateValue();
                if (res != 0){
                    return res;//done
                }
            }

            // Same rule as for orphans: the longer source list wins a full tie.
            res = this.sourceCards.size() - b.sourceCards.size();
        }

        return res;
    }

    /**
     * This prints a human-readable form of this band, e.g. "Straight flush 7".
     * <br/>
     * Note: a full house or two pair also prints the next best card, e.g. "Full house J &amp; Q",
     * where the first card is the bestCard and the second one is the nextBestCard.
     *
     * @return see method doc.
     */
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(bandDescriptionMap.get(this.type));
        buffer.append(' ');

        if (this.bestCard != null)
            buffer.append(this.bestCard.getFormattedValue());

        // Straights are named by their top card alone.
        if (this.type == BAND_THUNG_PHA_SANH || this.type == BAND_SANH)
            return buffer.toString();

        if (this.type == BAND_CU_LU || this.type == BAND_THU)
        {
            buffer.append(" & ");
            buffer.append(this.nextBestCard.getFormattedValue());
        }

        return buffer.toString();
    }

    /**
     * This method analyzes a list of cards and determines the best band, the
     * best card of the band and all other orphan cards.
     *
     * @param cards the card list to determine best band and best card.
     * @return a Band object that contains the values as described above.
     */
    public static MauBinhBand getBand(final List<MauBinhCard> cards)
    {
        // Sorting a copy leaves the caller's list untouched. Later steps treat the last cards as
        // the highest, and removePairs needs equal values to sit next to each other.
        List<MauBinhCard> _cards = new ArrayList<>(cards);
        Collections.sort(_cards);//ensure the sort order is correct

        // An empty hand gives a high-card band with a null best card, which compareTo ranks below
        // any other high-card band.
        if (_cards.isEmpty())
            return new MauBinhBand(BAND_MAU_THAU, null, null, _cards, _cards);//treat like a situation that a hand has not been determined yet

        if (_cards.size() == 1)
            return new MauBinhBand(BAND_MAU_THAU, _cards.get(0), null, _cards, _cards);//treat like a situation that a hand has not been determined yet

        boolean isSameType = CardUtil.isSameType(_cards);
        CardUtil.CardsSummary<MauBinhCard> summary = CardUtil.summarize(_cards, true);

        // Checks run from the strongest band down and the first match wins. For example, a
        // same-suit run returns here before the flush or straight tests.
        if (isSameType && isStraight(_cards))
            return new MauBinhBand(BAND_THUNG_PHA_SANH, _cards.get(_cards.size() - 1), _cards.get(_cards.size() - 2), null, _cards);

        //four of a kind
        if (summary.maxPairSize >= 4)
            return new MauBinhBand(BAND_TU_QUY, summary.maxPairSizeCard, null, removePairs(_cards), _cards);

        //full house: a triple plus a pair
        if (summary.maxPairSize == 3 && summary.pairs.size() == 2)
        {
            // The triple supplies the best card. The second card comes from whichever group has a
            // different value, so the pair breaks ties between equal triples.
            MauBinhCard nextBestCard;

            //the next best card comes from the group that is not the triple
            if (summary.maxPairSizeCard.getEvaluateValue() != summary.pairs.get(1).get(0).getEvaluateValue())
                nextBestCard = summary.pairs.get(1).get(1);
            else
                nextBestCard = summary.pairs.get(0).get(1);

            return new MauBinhBand(BAND_CU_LU, summary.maxPairSizeCard, nextBestCard, null, _cards); //no orphan cards for a full house
        }

        // A flush needs exactly five cards, so a three-card hand never reaches this band.
        if (isSameType && _cards.size() == 5)
            return new MauBinhBand(BAND_THUNG, _cards.get(_cards.size() - 1), _cards.get(_cards.size() - 2), null, _cards);

        if (isStraight(_cards))
            return new MauBinhBand(BAND_SANH, _cards.get(_cards.size() - 1), _cards.get(_cards.size() - 2), null, _cards);

        // Reached only when no pair sits beside the triple, because a triple plus a pair already
        // returned above.
        if (summary.maxPairSize == 3)
            return new MauBinhBand(BAND_SAM_CO, summary.maxPairSizeCard, null, removePairs(_cards), _cards);

        if (summary.maxPairSize == 2 && summary.pairs.size() == 2)
        {
            // The second card comes from the lower of the two pairs. For example, pairs of 4 and 9
            // give a 4.
            MauBinhCard nextBestCard = summary.pairs.get(0).get(0).getEvaluateValue() > summary.pairs.get(1).get(0).getEvaluateValue() ? summary.pairs.get(1).get(1) : summary.pairs.get(0).get(1);
            return new MauBinhBand(BAND_THU, summary.maxPairCard, nextBestCard, removePairs(_cards), _cards);
        }

        if (summary.maxPairSize == 2 && summary.pairs.size() == 1)
            return new MauBinhBand(BAND_DOI, summary.maxPairCard, null, removePairs(_cards), _cards);

        //default to BAND_MAU_THAU
        return new MauBinhBand(BAND_MAU_THAU, _cards.get(_cards.size() - 1), null, _cards, _cards);
    }

    /**
     * Drops every card that shares its value with a neighbour and keeps the singletons in order.
     * The input must be sorted by value. For example, values 3,3,3,7,9 give 7,9.
     */
    private static List<MauBinhCard> removePairs(List<MauBinhCard> cards)
    {
        List<MauBinhCard> list = new ArrayList<>(cards);
        for (int i = 0; i < list.size() - 1;)
        {
            int value = list.get(i).getValue();
            // i is not advanced after a removal, so the card that slid into i is checked against
            // its new neighbour.
            if (value == list.get(i + 1).getValue())
            {
                //this is a pair
                int j = i + 1;
                do
                {
                    // Removing at j shifts the next card into j, so the whole run of equal values
                    // goes before the first card is removed.
                    list.remove(j);
                } while (j < list.size() && list.get(j).getValue() == value);

                list.remove(i);
            }
            else
                i++;
        }

        return list;
    }

    /**
     * Checks whether the cards have five distinct values in a consecutive run (an ace counts as 14).
     * A-2-3-4-5 is accepted as well.
     */
    public static boolean isStraight(List<MauBinhCard> cards)
    {
        TreeSet<Integer> set = new TreeSet<>();

        for (MauBinhCard card : cards)
        {
            set.add(card.getEvaluateValue());
        }

        // Five distinct values are required, so duplicates and hands of any other size are never
        // straights.
        if (set.size() != 5)
            return false;

        Integer cur = set.first();

        // Only the first three gaps are checked here; the last gap is left to the return so an ace
        // can close a low run. With five values, higher() never returns null.
        for (int i = 0; i < set.size() - 2; i++)
        {
            Integer nxt = set.higher(cur);
            // Comparing against an int unboxes, so this is a numeric test.
            if (nxt != cur + 1)
                return false;
            cur = nxt;
        }

        // For example, with {2,3,4,5,14} the loop stops at 5, the next value is 14, and the
        // low-ace case accepts it.
        Integer nxt = set.higher(cur);
        //check for a-2-3-4-5
        return nxt == cur + 1 || (set.first() == 2 && nxt == 14);
    }
}
