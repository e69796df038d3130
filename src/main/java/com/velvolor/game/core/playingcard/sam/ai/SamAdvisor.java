/*
 * Suggests cards to play against the last fired cards, on top of the Tien Len advisor. suggest
 * sorts both hands in descending order and groups hand and candidate cards by evaluate value. It
 * then looks for the longest band when leading, or picks a search by the type of the fired
 * combination. validateResult accepts a candidate set only if it is long enough, contains every
 * required card and, when there is a card to beat, outranks it. On success it strips the required
 * cards from the list it was given.
 */
package com.velvolor.game.core.playingcard.sam.ai;

import com.velvolor.game.core.playingcard.tienlen.ai.TienLenCard;
import com.velvolor.game.core.playingcard.tienlen.ai.TlmnAdvisor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SamAdvisor extends TlmnAdvisor {
	@Override
	protected List<TienLenCard> suggest(ArrayList<TienLenCard> previousFiredCards
			, ArrayList<TienLenCard> handCards, ArrayList<TienLenCard> candidateCards) {
		// With nothing to beat and fewer than two cards in hand there is no suggestion; for
		// example, leading with one card left returns null.
		if (handCards.size() < 2 && previousFiredCards.isEmpty()) return null;
		
		// Sorting and then reversing gives descending order, so index 0 of the fired cards is the
		// biggest one, used below as the card to beat.
		Collections.sort(previousFiredCards);
		Collections.reverse(previousFiredCards);
		Collections.sort(handCards);
		Collections.reverse(handCards);
		
		ArrayList<TienLenCard> allCards = new ArrayList<>(handCards.size() + candidateCards.size());
		allCards.addAll(handCards);
		allCards.addAll(candidateCards);
		Collections.sort(allCards);
		
		Map<Byte, List<TienLenCard>> sameValueCardMap = new HashMap<>();
		List<TienLenCard> sameVC = null;
		byte val = -1;
		for (TienLenCard card : allCards) {
			int v = card.getEvaluateValue();
			// A new group starts whenever the evaluate value changes, which relies on the sort
			// keeping equal values adjacent; a later run of the same value would replace the
			// earlier list in the map. For example, values 3,3,5 give {3:[a,b], 5:[c]}.
			if (sameVC == null || val != v) {
				val = (byte) v;
				sameVC = new LinkedList<>();
				sameValueCardMap.put(val, sameVC);
			}
			sameVC.add(card);
		}
		
		if (previousFiredCards.isEmpty()) {
			return searchLongestBand(handCards, sameValueCardMap);
		}
		
		TienLenCard prevFiredBiggestCard = previousFiredCards.get(0);
		int fireType = TlmnAdvisor.Util.determineFireType(previousFiredCards, false, false);
		List<TienLenCard> suggested;
		
		switch (fireType) {
			case TlmnAdvisor.Util.FIRE_SINGLE_CARD: {
				List<TienLenCard> fired = handCards.isEmpty() ? searchPair(1, prevFiredBiggestCard, handCards, sameValueCardMap) : null;
				// a single 2 may be answered with four of a kind
				suggested = fired == null && prevFiredBiggestCard.getValue() == 2 ? searchPair(4, null, handCards, sameValueCardMap) : fired;
				break;
			}
			case TlmnAdvisor.Util.FIRE_DOUBLE_PAIR:
				suggested = searchPair(2, prevFiredBiggestCard, handCards, sameValueCardMap);
				break;
			case TlmnAdvisor.Util.FIRE_TRIPLE_PAIR:
				suggested = searchPair(3, prevFiredBiggestCard, handCards, sameValueCardMap);
				break;
			case TlmnAdvisor.Util.FIRE_SEQUENCE:
				// A sequence answer is searched with the same length as the fired sequence.
				suggested = searchSequence(1, previousFiredCards.size(), prevFiredBiggestCard, handCards, sameValueCardMap);
				break;
			case TlmnAdvisor.Util.FIRE_QUAD_PAIR:
				suggested = searchPair(4, prevFiredBiggestCard, handCards, sameValueCardMap);
				break;
			default:
				suggested = null;
				break;
		}
		return suggested;
	}
	
	@Override
	protected boolean validateResult(List<TienLenCard> suggested, TienLenCard previousFiredBiggestCard, int numOfUniqueValue
			, ArrayList<TienLenCard> mustHave) {
		if (suggested.size() < numOfUniqueValue) return false;
		else if (!suggested.containsAll(mustHave)) return false;
		
		if (previousFiredBiggestCard == null) {
			// The required cards are removed from the caller's list in place, and only when the
			// result is accepted.
			suggested.removeAll(mustHave);
			return true;
		}
		else {
			boolean hasMax = false;
			for (TienLenCard nv : suggested) {
				// One card above the fired card's evaluate value is enough; the other cards need
				// not beat it.
				if (previousFiredBiggestCard.getEvaluateValue() < nv.getEvaluateValue()) {
					hasMax = true;
					break;
				}
			}
			if (!hasMax) return false;
			suggested.removeAll(mustHave);
			return true;
		}
	}
}
