/*
 * Advises which cards to play in a card game where 2 ranks highest, and reorders hands. The public
 * suggest turns byte card ids into TienLenCard objects through CardUtil's maps, runs the protected
 * suggest, and maps the chosen cards back to ids. The protected suggest groups the pre-selected
 * and candidate cards by evaluate value into a map, classifies the previous play with
 * Util.determineFireType, and tries searchPair and searchSequence in a fixed fallback order. Both
 * searches pass a full draft to validateResult, which strips the pre-selected cards, so only the
 * cards to add come back. The public sort cycles through three orderings on successive calls, kept
 * in sortStrategy.
 */
package com.velvolor.game.core.playingcard.tienlen.ai;

import com.velvolor.game.core.pc.PCAdvisor;
import com.velvolor.game.core.playingcard.CardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Instances keep sortStrategy between calls, so callers sharing one advisor also share its place
 * in the sort cycle.
 */
public class TlmnAdvisor implements PCAdvisor{
	protected static final int SORT_ASC = 0;
	protected static final int SORT_PAIR = 1;
	protected static final int SORT_SEQUENCE = 2;
	/**
	 * Only lowers the shortest pair sequence that searchLongestBand tries, from 3 pairs to 2.
	 */
	protected boolean minorSequencePairSupported = false;
	/**
	 * Index of the last ordering used by sort; it starts at SORT_ASC, so the first sort call uses
	 * SORT_PAIR.
	 */
	protected int sortStrategy = SORT_ASC;

	/**
	* {@inheritDoc}
	*/
	public List<Byte> suggest(Object previousInput, List<Byte> duplicatedHandCards, List<Byte> duplicatedCandidateCards) {
		// Without pre-selected or candidate ids there is nothing to search; a null previous play
		// is treated as an empty one, which means a free lead.
		if (duplicatedHandCards==null || duplicatedCandidateCards==null || duplicatedCandidateCards.isEmpty()) {
			return null;
		}
		// previousInput is expected to be a List of card ids or null; any other object fails here
		// with ClassCastException.
		@SuppressWarnings("unchecked")
		List<Byte> previousFiredCardIds = (List<Byte>) previousInput;
		
		// make a copy in case any modification occurs
		ArrayList<TienLenCard> previousFiredCards = new ArrayList<TienLenCard>(
			previousFiredCardIds==null ? 0 : previousFiredCardIds.size());
		ArrayList<TienLenCard> handCards = new ArrayList<TienLenCard>(duplicatedHandCards.size());
		ArrayList<TienLenCard> candidateCards = new ArrayList<TienLenCard>(duplicatedCandidateCards.size());
		TienLenCard tlc;
		if (previousFiredCardIds!=null) {
			for (Byte b: previousFiredCardIds) {
				// Ids become server-encoded bytes through CardUtil.svrIdById before a card can be
				// built; idBySvrId maps them back on the way out.
				tlc = TienLenCard.create(CardUtil.svrIdById.get(b));
				previousFiredCards.add(tlc);
			}
		}
		for (Byte b: duplicatedHandCards) {
			tlc = TienLenCard.create(CardUtil.svrIdById.get(b));
			handCards.add(tlc);
		}
		for (Byte b: duplicatedCandidateCards) {
			tlc = TienLenCard.create(CardUtil.svrIdById.get(b));
			candidateCards.add(tlc);
		}
		
		// The returned list holds only the cards to add to the pre-selected ones, because
		// validateResult removes those.
		List<TienLenCard> suggested = this.suggest(previousFiredCards, handCards, candidateCards);
		if (suggested==null) {
			return null;
		}
		List<Byte> result = new ArrayList<Byte>(suggested.size());
		for (TienLenCard card: suggested) {
			result.add(CardUtil.idBySvrId.get(card.getEncoded()));
		}
		return result;
	}
	
	/**
	 * The ordering advances before sorting, so three calls with the same ids give pair-first, then
	 * sequence-first, then ascending.
	 */
	public List<Byte> sort(List<Byte> cardIds) {
		sortStrategy ++;
		if (sortStrategy > SORT_SEQUENCE) {
			sortStrategy = SORT_ASC;
		}
		List<TienLenCard> cards = new LinkedList<TienLenCard>();
		for (Byte b: cardIds) {
			cards.add(TienLenCard.create(CardUtil.svrIdById.get(b)));
		}
		switch (sortStrategy) {
		case SORT_ASC:
			cards = sortAsc(cards);
			break;
		case SORT_PAIR:
			cards = sortPairSequence(cards);
			break;
		case SORT_SEQUENCE:
			cards = sortSequencePair(cards);
			break;
		}
		List<Byte> result = new LinkedList<Byte>();
		for (TienLenCard c: cards) {
			result.add(CardUtil.idBySvrId.get(c.getEncoded()));
		}
		return result;
	}
	
	/**
	 * Sorts in place by compare value (evaluate value times 4 plus suit index), so 3s come first
	 * and 2s last.
	 */
	protected List<TienLenCard> sortAsc(List<TienLenCard> cards) {
		Collections.sort(cards);
		return cards;
	}

	/**
	 * Example with evaluate values 3,4,5,5,6,9,9: sortSequence takes the run 3,4,5,6, the pair
	 * step then takes 9,9, and 5 is left over, giving 3,4,5,6,9,9,5.
	 */
	protected List<TienLenCard> sortSequencePair(List<TienLenCard> cards) {
		List<TienLenCard> sequence = new LinkedList<TienLenCard>();
		List<TienLenCard> others = new LinkedList<TienLenCard>();
		sortSequence(cards, sequence, others);
// sort pair after
		List<TienLenCard> result = new LinkedList<TienLenCard>();
		result.addAll(sequence);
		List<TienLenCard> pair = new LinkedList<TienLenCard>();
		List<TienLenCard> rest = new LinkedList<TienLenCard>();
		sortPair(others, pair, rest);
		result.addAll(pair);
		result.addAll(rest);
		
		return result;
	}
	
	/**
	 * Mirror of sortSequencePair. With 3,4,5,5,6 the pair 5,5 comes first; 3,4 is then too short
	 * to be a run, so the result is 5,5,3,4,6.
	 */
	protected List<TienLenCard> sortPairSequence(List<TienLenCard> cards) {
		List<TienLenCard> pair = new LinkedList<TienLenCard>();
		List<TienLenCard> others = new LinkedList<TienLenCard>();
		sortPair(cards, pair, others);
		// sort sequence after
		List<TienLenCard> result = new LinkedList<TienLenCard>();
		result.addAll(pair);
		List<TienLenCard> sequence = new LinkedList<TienLenCard>();
		List<TienLenCard> rest = new LinkedList<TienLenCard>();
		sortSequence(others, sequence, rest);
		result.addAll(sequence);
		result.addAll(rest);
		
		return result;
	}
	
	/**
	* @param src
	* @param sequence The param will be added with sequences of at least 3 cards
	* @param others The param will be added with the remaining cards
	*/
	protected void sortSequence(List<TienLenCard> src, List<TienLenCard> sequence, List<TienLenCard> others) {
		// Sorting makes each pass meet values in ascending order; it also reorders the caller's
		// list.
		Collections.sort(src);
		List<TienLenCard> sub;
		int lastValue;
		List<TienLenCard> temp = src;
		// Each pass starts a run at the first remaining card and extends it with cards exactly one
		// value higher. Everything else, duplicates included, goes to the next pass. Each pass
		// removes at least its first card, so the loop ends.
		while (!temp.isEmpty()) {
			sub = new LinkedList<TienLenCard>();
			// src is reused as the list for the next pass; the caller's list is not emptied.
			src = new LinkedList<TienLenCard>();
			lastValue = -1;
			for (TienLenCard card: temp) {
				if (sub.isEmpty()) {
					sub.add(card);
					lastValue = card.getEvaluateValue();
					lastValue ++;
				} else {
					// A 2 never joins a run, so an ace cannot be followed by a 2.
					if (card.getValue()==2
						|| card.getEvaluateValue()!=lastValue) {
						src.add(card);
					} else {
						sub.add(card);
						lastValue = card.getEvaluateValue();
						lastValue ++;
					}
				}
			}
			// Runs of one or two cards go to others. Example 3,3,4,5,7: the first pass gives
			// 3,4,5, and 3 and 7 end up as singles.
			if (sub.size() > 2) {
				sequence.addAll(sub);
			} else {
				others.addAll(sub);
			}
			temp = src;
		}
	}
	
	/**
	* @param src
	* @param pair The param will be added with groups of at least 2 same-value cards
	* @param others The param will be added with the remaining cards
	*/
	protected void sortPair(List<TienLenCard> src, List<TienLenCard> pair, List<TienLenCard> others) {
		// Each pass collects every card sharing the first remaining card's value, so a group holds
		// 2 to 4 cards; singles go to others.
		Collections.sort(src);
		List<TienLenCard> sub;
		List<TienLenCard> temp = src;
		while (!temp.isEmpty()) {
			sub = new LinkedList<TienLenCard>();
			src = new LinkedList<TienLenCard>();
			for (TienLenCard card: temp) {
				if (sub.isEmpty()) {
					sub.add(card);
				} else {
					if (card.getValue() == sub.get(0).getValue()) {
						sub.add(card);
					} else {
						src.add(card);
					}
				}
			}
			if (sub.size() > 1) {
				pair.addAll(sub);
			} else {
				others.addAll(sub);
			}
			temp = src;
		}
	}
	
	/**
	* @return List of card that are suggested to fire after, could be null if not able to suggest.
	*/
	protected List<TienLenCard> suggest(ArrayList<TienLenCard> previousFiredCards, ArrayList<TienLenCard> handCards,
		ArrayList<TienLenCard> candidateCards) {
		List<TienLenCard> suggest = null;
		// A free lead needs at least two pre-selected cards; zero or one gives null.
		if (handCards.size() < 2 && previousFiredCards.isEmpty()) { // rest one card only->fire it
			return null;
		}
		
		// Descending order puts the biggest previous card at index 0, where it is read as the card
		// to beat.
		Collections.sort(previousFiredCards);
		Collections.reverse(previousFiredCards);
// sort hand and candidate card to evaluate best sequence and pair(for later use)
		Collections.sort(handCards);
		Collections.reverse(handCards);
		ArrayList<TienLenCard> cardsInGame = new ArrayList<TienLenCard>(handCards.size()+candidateCards.size());
		cardsInGame.addAll(handCards);
		cardsInGame.addAll(candidateCards);
		// Ascending compare order keeps equal evaluate values next to each other and orders each
		// value by suit index; the pairMap lists inherit that order.
		Collections.sort(cardsInGame);
		Map<Byte,List<TienLenCard>> pairMap = new HashMap<Byte,List<TienLenCard>>();
		byte val = -1;
		List<TienLenCard> temp = null;
		// A new list starts whenever the evaluate value changes, e.g. 5,5,7 gives 5->[5,5] and
		// 7->[7].
		for (TienLenCard card: cardsInGame) {
			if (temp==null || val!=card.getEvaluateValue()) {
				val = (byte) card.getEvaluateValue();
				temp = new LinkedList<TienLenCard>();
				pairMap.put(val, temp);
			}
			temp.add(card);
		}
// decide the fire type to fire
		if (previousFiredCards.isEmpty()) { // fire the best sequence:
			return searchLongestBand(handCards,pairMap);
		} else {
			TienLenCard prevFiredBiggestCard = previousFiredCards.get(0);
			// Classified without allowing a run to start at 2 and without suit matching.
			int fireType = Util.determineFireType(previousFiredCards,false,false);
			switch (fireType) {
			// The FIRE_ constants passed to searchPair are read as card counts; FIRE_SINGLE_CARD,
			// FIRE_DOUBLE_PAIR and FIRE_TRIPLE_PAIR equal 1, 2 and 3.
			case Util.FIRE_SINGLE_CARD:
				// A single is searched only when nothing is pre-selected; otherwise suggest stays
				// null unless the card to beat is a 2.
				if (handCards.isEmpty()) { // force pair fire
					suggest = searchPair(Util.FIRE_SINGLE_CARD,prevFiredBiggestCard,handCards,pairMap);
				}
				// Against a 2 the fallbacks ignore the previous card: three consecutive pairs,
				// four of a kind, five consecutive pairs, then four consecutive pairs.
				if (suggest==null && prevFiredBiggestCard.getValue()==2) { // compensate sequence fire or quad pair to stop '2' fire
					// qua doi thong
					suggest = searchSequence(2,3,null,handCards,pairMap);
					if (suggest==null) {
						suggest = searchPair(4,null,handCards,pairMap);
					}
					if (suggest==null) {
						suggest = searchSequence(2,5,null,handCards,pairMap);
					}
					// we have to do to stop '2' fire anyway
					if (suggest==null) {
						suggest = searchSequence(2,4,null,handCards,pairMap);
					}
				}
				break;
			case Util.FIRE_DOUBLE_PAIR:
				suggest = searchPair(Util.FIRE_DOUBLE_PAIR,prevFiredBiggestCard,handCards,pairMap);
				// A pair of 2s is answered by four of a kind, then by five or four consecutive
				// pairs.
				if (suggest==null && prevFiredBiggestCard.getValue()==2) {
					suggest = searchPair(4,null,handCards,pairMap);
					if (suggest==null) {
						suggest = searchSequence(2,5,null,handCards,pairMap);
					}
					if (suggest==null) {
						suggest = searchSequence(2,4,null,handCards,pairMap);
					}
				}
				break;
			case Util.FIRE_TRIPLE_PAIR:
				suggest = searchPair(Util.FIRE_TRIPLE_PAIR,prevFiredBiggestCard,handCards,pairMap);
				break;
			case Util.FIRE_SEQUENCE:
				// Same length as the previous run, beating its biggest card.
				suggest = searchSequence(1,previousFiredCards.size(),prevFiredBiggestCard,handCards,pairMap);
				break;
			case Util.FIRE_SEQUENCE_PAIR:
				// Three consecutive pairs beating the previous top first, then combinations that
				// need no card to beat.
				suggest = searchSequence(2,3,prevFiredBiggestCard,handCards,pairMap);
				// qua doi thong
				if (suggest==null) {
					suggest = searchPair(4,null,handCards,pairMap);
				}
				if (suggest==null) {
					suggest = searchSequence(2,5,null,handCards,pairMap);
				}
				if (suggest==null) {
					suggest = searchSequence(2,4,null,handCards,pairMap);
				}
				break;
			case Util.FIRE_QUAD_PAIR:
				// qua doi thong kill
				suggest = searchPair(4,prevFiredBiggestCard,handCards,pairMap);
				if (suggest==null) {
					suggest = searchSequence(2,5,null,handCards,pairMap);
				}
				if (suggest==null) {
					suggest = searchSequence(2,4,null,handCards,pairMap);
				}
				break;
			case Util.FIRE_SUPER_SEQUENCE_PAIR:
				// First a run one pair longer with no card to beat, then the same length beating
				// the previous top; e.g. 8 previous cards try 5 pairs, then 4.
				suggest = searchSequence(2,previousFiredCards.size()/2+1,null,handCards,pairMap);
				if (suggest==null) {
					suggest = searchSequence(2,previousFiredCards.size()/2,
						prevFiredBiggestCard,handCards,pairMap);
				}
				break;
			case Util.FIRE_MINOR_SEQUENCE_PAIR:
				// Two consecutive pairs beating the previous top card.
				suggest = searchSequence(2,2,prevFiredBiggestCard,handCards,pairMap);
				break;
			default: // unknown type?
				break;
			}
		}
		return suggest;
	}
	
	/**
	* @param src
	* @param pairMap
	* @return List of card that are suggested to fire after, could be null if not able to suggest.
	*/
	protected List<TienLenCard> searchLongestBand(ArrayList<TienLenCard> src, Map<Byte,List<TienLenCard>> pairMap) {
		// Tries the strongest plays first and keeps the first hit: five consecutive pairs, four of
		// a kind, pair runs from 5 down to 3 pairs (or 2), a triple, a pair, then single runs.
		List<TienLenCard> firedCards = null;
		int len = 5;
		firedCards = searchSequence(2,len,null,src,pairMap);
		if (firedCards==null) {
			firedCards = searchPair(4,null,src,pairMap);
		}
		len = 5;
		while (firedCards==null && len>=(minorSequencePairSupported?2:3)) {
			firedCards = searchSequence(2,len,null,src,pairMap);
			len --;
		}
		if (firedCards==null) {
			firedCards = searchPair(3,null,src,pairMap);
		}
		if (firedCards==null) {
			firedCards = searchPair(2,null,src,pairMap);
		}
		// 12 is the longest possible run: evaluate values 3 through 14 (ace), since 2s are
		// excluded.
		len = 12;
		while (firedCards==null && len>=3) {
			firedCards = searchSequence(1,len,null,src,pairMap);
			len --;
		}
		
		return firedCards;
	}
	
	/**
	* @param stopFireAfter Nullable. If null, then first biggest sequence.
	* @param handCards Listed in desc order
	* @param pairMap 
	* @return List of card that are suggested to fire after, could be null if not able to suggest.
	*/
	protected List<TienLenCard> searchSequence(
		int sameRepeat,int numOfUniqueValue,TienLenCard stopFireAfter,
		ArrayList<TienLenCard> handCards,Map<Byte,List<TienLenCard>> pairMap) {
		// Target size, e.g. three consecutive pairs is 2*3 = 6 cards; if the pre-selected cards
		// already reach it, there is nothing to add.
		int sameRepeatSeqLen = sameRepeat*numOfUniqueValue;
		if (handCards.size() >= sameRepeatSeqLen) {
			return null;
		}
// pre analyze that if the highest candidate sequence could be fired:
		byte highBound = 3;
		if (stopFireAfter!=null) {
			highBound = (byte) stopFireAfter.getEvaluateValue();
		}
		List<TienLenCard> temp;
		byte lowEval,highEval;
		if (!handCards.isEmpty()) {
			lowEval = (byte) handCards.get(0).getEvaluateValue();
			// The top pre-selected card must be at least highBound minus the run length; e.g.
			// previous top 9 with 3 values needs a top of 6 or more.
			if (lowEval < highBound-numOfUniqueValue) {
				return null;
			}
			// Start values keep the top card inside the run: from top-n+1 (not below 3) up to top,
			// capped at 15-n so the run ends at the ace (14) at the latest. With top 7 and n 3,
			// starts are 5 to 7.
			lowEval = (byte) Math.max(lowEval-numOfUniqueValue+1,3);
			highEval = (byte) Math.min(handCards.get(0).getEvaluateValue(), 14 - numOfUniqueValue+1);
			for (TienLenCard crd: handCards) {
				// Each pre-selected card must fit the span of possible windows, values 5 to 9 in
				// that example; a 4 returns null.
				if (crd.getEvaluateValue() < lowEval || crd.getEvaluateValue() >= highEval+numOfUniqueValue) {
					return null; // handcards still contains other sequence other than the candidate one
				}
			}
		} else {
			// Nothing pre-selected: every start from 3 to 15-n is tried, lowest first.
			lowEval = 3;
			highEval = (byte) (14 - numOfUniqueValue+1);
		}
		
		for (byte v=lowEval; v<=highEval; v++) {
			boolean stop = false;
			// This start is skipped if any value in its window has fewer than sameRepeat cards in
			// play.
			for (int i=0; i<numOfUniqueValue; i++) {
				temp = pairMap.get((byte)(v+i));
				if (temp==null || temp.size()<sameRepeat) {
					stop = true;
					break;
				}
			}
			if (stop) {
				continue;
			}
			
			List<TienLenCard> result = new ArrayList<TienLenCard>(sameRepeatSeqLen);
			result.addAll(handCards);
			// some cards are found in hand
			int remainder = handCards.size();
			for (int i=0; i<numOfUniqueValue; i++) {
				int repeat = sameRepeat;
				for (TienLenCard crd: pairMap.get((byte)(v+i))) {
					if (result.contains(crd)) {
						remainder --;
						repeat --;
					}
					if (repeat <= 0) {
						break;
					}
				}
			}
			
			if (remainder > 0) {
				continue;
			}
			
			for (int i=0; i<numOfUniqueValue; i++) {
				byte evalV = (byte) (v+i);
				List<TienLenCard> matchCandidts = pairMap.get(evalV);
// query the number of eval-v-card available in hand so far:
				int remainingRequiredCount = sameRepeat;
				for (TienLenCard crd: handCards) {
					if (crd.getEvaluateValue()==evalV) {
						remainingRequiredCount --;
					}
				}
// push the remaining required cards into result
				for (TienLenCard crd: matchCandidts) {
					if (remainingRequiredCount <= 0) {
						break;
					}
					if (!result.contains(crd)) {
						result.add(crd);
						remainingRequiredCount --;
					}
					if (result.size()>=sameRepeatSeqLen) {
						if (remainingRequiredCount <= 0
							&& validateResult(result,stopFireAfter,numOfUniqueValue,handCards)) { // all set
							return result;
						}
						// reset
						result.remove(result.size()-1);
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	* @param desc
	* @param previousFiredBiggestCard Nullable. If null, then first biggest sequence.
	* @param numOfUniqueValue
	* @param mustHave
	* @return True if all pass.
	*/
	protected boolean validateResult(List<TienLenCard> desc, TienLenCard previousFiredBiggestCard, int numOfUniqueValue, ArrayList<TienLenCard> mustHave) {
		// On success this removes mustHave from the caller's list, leaving only the cards to add.
		// It fails when the draft is shorter than numOfUniqueValue or lacks a pre-selected card.
		if (desc.size() < numOfUniqueValue) {
			return false;
		}
		if (!desc.containsAll(mustHave)) {
			return false;
		}
		if (previousFiredBiggestCard==null) { // first fire, ok
			desc.removeAll(mustHave);
			return true;
		}
		// at least one card must beat the previously fired biggest card
		boolean passBiggest = false;
		// One card with a higher compare value is enough. Compare value is evaluate value times 4
		// plus suit index, so an equal value wins with a higher suit.
		for (TienLenCard crd: desc) {
			if (previousFiredBiggestCard.getCompareValue() < crd.getCompareValue()) {
				passBiggest = true;
				break;
			}
		}
		if (!passBiggest) {
			return false;
		}
		desc.removeAll(mustHave);
		return true;
	}
	
	/**
	* @param pairCount The number of cards to be contained in the result and is the same evaluate value
	* @param previousFiredBiggestCard Nullable.
	* @param handCards
	* @param pairMap
	* @return List of card that are suggested to fire after, could be null if not able to suggest.
	*/
	protected List<TienLenCard> searchPair(int pairCount, TienLenCard previousFiredBiggestCard, ArrayList<TienLenCard> handCards,
		Map<Byte,List<TienLenCard>> pairMap) {
		// The search starts at the evaluate value of the card to beat, so the same value can still
		// win on suit, or at 3 when there is nothing to beat.
		byte val = (byte) (previousFiredBiggestCard==null?3:previousFiredBiggestCard.getEvaluateValue());
		List<TienLenCard> temp;
		byte lowEval,highEval;
		// With pre-selected cards, only their value is searched. This requires that value to be at
		// least the start, fewer cards than pairCount, and all cards sharing one value.
		if (!handCards.isEmpty()) {
			lowEval = (byte) handCards.get(0).getEvaluateValue();
			if (lowEval < val) {
				return null;
			}
			if (handCards.size() >= pairCount) {
				return null;
			}
			if (handCards.size()>1 && !Util.isSameValue(handCards)) {
				return null;
			}
			val = lowEval;
			highEval = lowEval;
		} else {
			// Nothing pre-selected: every value from the start up to 15 (the 2s) is scanned,
			// lowest first.
			highEval = 15;
		}
		for (byte v=val; v<=highEval; v++) {
// query if there is any pair
			temp = pairMap.get(v);
			if (temp==null || temp.size()<pairCount) {
				continue;
			}
			List<TienLenCard> result = new ArrayList<TienLenCard>(pairCount);
			result.addAll(handCards);
			// Cards are tried in ascending suit order. When a full group fails validation, its
			// last card is dropped and the next one tried, so against a single the search moves up
			// to a higher suit of the same value.
			for (TienLenCard crd: temp) {
				// make sure it's not yet in hand
				if (!result.contains(crd)) {
					result.add(crd);
					if (result.size()>=pairCount) { // complete
						if (validateResult(result,previousFiredBiggestCard,pairCount,handCards)) { // all set
							return result;
						} else { // reset
							result.remove(result.size()-1);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Static helpers that classify a play; they read cards in descending order, as the advisor
	 * sorts them.
	 */
	public static class Util {
		public static final int FIRE_UNKNOWN			= 0;
		/**
		 * FIRE_UNKNOWN and FIRE_EMPTY share 0, so the two cannot be told apart.
		 */
		public static final int FIRE_EMPTY			= 0;
		public static final int FIRE_SINGLE_CARD		= 1;
		public static final int FIRE_DOUBLE_PAIR		= 2;
		public static final int FIRE_TRIPLE_PAIR		= 3;
		public static final int FIRE_SEQUENCE			= 4;
		public static final int FIRE_SEQUENCE_PAIR		= 5;
		public static final int FIRE_QUAD_PAIR		= 6;
		public static final int FIRE_SUPER_SEQUENCE_PAIR	= 7; // > 3_sequence_pair
		public static final int FIRE_MINOR_SEQUENCE_PAIR= 8;
		
		public static final Map<String,Integer> fireTypeDescriptionMap;
		/**
		 * Only the three multi-pair kinds have an icon name; get returns null for any other type.
		 */
		public static final Map<Integer,String> fireTypeIconMap;
		
		static {
			fireTypeDescriptionMap = new HashMap<String,Integer>();
			fireTypeDescriptionMap.put("EMPTY",FIRE_EMPTY);
			fireTypeDescriptionMap.put("UNKNOWN",FIRE_UNKNOWN);
			fireTypeDescriptionMap.put("SINGLE_CARD",FIRE_SINGLE_CARD);
			fireTypeDescriptionMap.put("DOUBLE_PAIR",FIRE_DOUBLE_PAIR);
			fireTypeDescriptionMap.put("TRIPLE_PAIR",FIRE_TRIPLE_PAIR);
			fireTypeDescriptionMap.put("QUAD_PAIR",FIRE_QUAD_PAIR);
			fireTypeDescriptionMap.put("SEQUENCE",FIRE_SEQUENCE);
			fireTypeDescriptionMap.put("SEQUENCE_PAIR",FIRE_SEQUENCE_PAIR);
			fireTypeDescriptionMap.put("SUPER_SEQUENCE_PAIR",FIRE_SUPER_SEQUENCE_PAIR); // > 3_sequence_pair
			fireTypeDescriptionMap.put("MINOR_SEQUENCE_PAIR",FIRE_MINOR_SEQUENCE_PAIR);
			
			fireTypeIconMap = new HashMap<Integer,String>();
			fireTypeIconMap.put(FIRE_QUAD_PAIR, "quad_pair");
			fireTypeIconMap.put(FIRE_SEQUENCE_PAIR, "3_sequence_pair");
			fireTypeIconMap.put(FIRE_SUPER_SEQUENCE_PAIR, "4_sequence_pair"); // > 3_sequence_pair
		}
		
		/**
		 * Checks one card, then equal values, then single runs, then pair runs; anything else is
		 * FIRE_EMPTY. Four or more equal cards count as FIRE_QUAD_PAIR.
		 */
		public static int determineFireType(List<TienLenCard> desc, boolean canStartFromNumber2, boolean enforceSameType) {
			if (desc.size()==1) {
				return FIRE_SINGLE_CARD;
			}
			if (Util.isSameValue(desc)) {
				switch (desc.size()) {
				case 2:
					// Without suit matching, or for 2s, any two equal cards form a pair; otherwise
					// the suits must be T with B or C with R, in either order.
					if (!enforceSameType || desc.get(0).getValue()==2) {
						return FIRE_DOUBLE_PAIR;
					}
					if (desc.get(0).getType()=='T' && desc.get(1).getType()=='B') {
						return FIRE_DOUBLE_PAIR;
					}
					if (desc.get(0).getType()=='B' && desc.get(1).getType()=='T') {
						return FIRE_DOUBLE_PAIR;
					}
					if (desc.get(0).getType()=='C' && desc.get(1).getType()=='R') {
						return FIRE_DOUBLE_PAIR;
					}
					if (desc.get(0).getType()=='R' && desc.get(1).getType()=='C') {
						return FIRE_DOUBLE_PAIR;
					}
					return FIRE_EMPTY; // both cards of the pair must have the same colour
				case 3:
					return FIRE_TRIPLE_PAIR;
				default:
					return FIRE_QUAD_PAIR;
				}
			} else if (Util.isSequence(desc,canStartFromNumber2,enforceSameType)) {
				return FIRE_SEQUENCE;
			} else if (Util.isSequencePair(desc,canStartFromNumber2,enforceSameType)) {
				switch (desc.size()) {
				case 4:
					return FIRE_MINOR_SEQUENCE_PAIR;
				case 6:
					return FIRE_SEQUENCE_PAIR;
				default: // >= 8
					return FIRE_SUPER_SEQUENCE_PAIR;
				}
			}
			
			return FIRE_EMPTY;
		}
		
		/**
		* @param desc
		* @param canStartFromNumber2 Sequence start type, [2..A] or [3...2]
		* @param enforceSameType
		*/
		public static boolean isSequence(List<TienLenCard> desc, boolean canStartFromNumber2, boolean enforceSameType) {
			// In a descending list a 2 (evaluate value 15) can only be first, so checking index 0
			// rules it out.
			if (!canStartFromNumber2 && desc.get(0).getValue()==2) {
				return false;
			}
			int len = desc.size();
			if (len < 3) {
				return false;
			}
			// Each next card must be exactly one value lower, e.g. K(13), Q(12), J(11); an equal
			// card breaks the run.
			for (int i=0; i<len-1; i++) {
				if (desc.get(i).getEvaluateValue()-1 != desc.get(i+1).getEvaluateValue()) {
					return false;
				}
				if (enforceSameType && desc.get(i).getType()!=desc.get(i+1).getType()) {
					return false;
				}
			}
			return true;
		}
		public static boolean isSameValue(List<TienLenCard> desc) {
			int len = desc.size();
			// Values are compared by evaluate value, so suits are ignored; fewer than two cards
			// never form a group.
			if (len < 2) {
				return false;
			}
			for (int i=0; i<len-1; i++) {
				if (desc.get(i).getEvaluateValue() != desc.get(i+1).getEvaluateValue()) {
					return false;
				}
			}
			return true;
		}
		/**
		* @param desc
		* @param canStartFromNumber2 Sequence start type, [2..A] or [3...2]
		* @param enforceSameType
		*/
		public static boolean isSequencePair(List<TienLenCard> desc, boolean canStartFromNumber2, boolean enforceSameType) {
			if (!canStartFromNumber2 && desc.get(0).getValue()==2) {
				return false;
			}
			int len = desc.size();
			// Needs an even count of at least 6, i.e. three or more pairs, e.g. 9,9,8,8,7,7.
			if (len%2 != 0) {
				return false;
			}
			int repeatCount = len/2;
			if (repeatCount < 3) {
				return false;
			}
			int v;
			TienLenCard c0,c1,c2,c3;
			// Goes pair by pair: both cards of a pair must be equal, and each pair is one value
			// above the next. With enforceSameType, suits must also match position by position.
			for (int i=0; i<repeatCount-1; i++) {
				c0 = desc.get(i*2);
				c1 = desc.get(i*2+1);
				c2 = desc.get((i+1)*2);
				c3 = desc.get((i+1)*2+1);
				if (c0.getEvaluateValue() != c1.getEvaluateValue()) {
					return false;
				}
				if (c2.getEvaluateValue() != c3.getEvaluateValue()) {
					return false;
				}
				v = c0.getEvaluateValue()-1;
				if (v != c2.getEvaluateValue()) {
					return false;
				}
				if (enforceSameType) {
					if (c0.getType()!=c2.getType()) {
						return false;
					}
					if (c1.getType()!=c3.getType()) {
						return false;
					}
				}
			}
			return true;
		}
	}
}
