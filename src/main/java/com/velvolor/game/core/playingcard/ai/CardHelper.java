/*
 * Static suit and colour checks plus a one-pass summary of a hand; the checks return true for an
 * empty list. summarize sorts a copy of the hand by face value and tallies suits and red and black
 * counts. It then walks the sorted cards one group of equal evaluate values at a time, recording
 * pairs, triples, quads, the longest run of consecutive values and the longest run of consecutive
 * pair groups into a CardsSummary.
 */
package com.velvolor.game.core.playingcard.ai;

import com.velvolor.util.IntegerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CardHelper {

	public static <C extends Card> boolean isSameType(List<C> cards) {
		for (int i = 1; i < cards.size(); i++) {
			if (cards.get(i - 1).getType() != cards.get(i).getType()) {
				return false;
			}
		}

		return true;
	}

	public static <C extends Card> boolean isBlack(List<C> cards) {
		for (C card : cards) {
			char type = card.getType();

			if (type != 'B' && type != 'T') {
				return false;
			}
		}
		return true;
	}

	public static <C extends Card> boolean isRed(List<C> cards) {
		for (C card : cards) {
			char type = card.getType();

			if (type != 'R' && type != 'C') {
				return false;
			}
		}
		return true;
	}

	public static class CardsSummary<C extends Card> {
		public int maxPairSize;
		public C maxPairCard;

		/**
		 * Last card of the first group that reached maxPairSize; maxPairCard instead ends on the
		 * last group found.
		 */
		public C maxPairSizeCard;

		public int numberOfQuadPair;
		public int numberOfTriplePair;
		/**
		 * Number of consecutive groups of two or more equal values, e.g. 4,4,5,5,6,6 gives 3;
		 * never below 1.
		 */
		public int maxSequencePairSize;
		public C maxSequencePairCard;
		/**
		 * Longest run of consecutive values counted once per value, e.g. 3,4,5,7 gives 3; an empty
		 * hand still gives 1.
		 */
		public int maxSequenceSize;
		public C maxSequenceCard;

		/**
		 * A pair or triple adds its first two cards; a quad adds two lists, cards 1-2 and 3-4.
		 */
		public List<List<C>> pairs;

		public Map<Character, IntegerHolder> cardCountByType;
		public int redCount;
		public int blackCount;
		public int maxSameTypeSize;
	}

	public static <C extends Card> CardsSummary<C> summarize(List<C> cards, boolean aceBig) {
		return summarize(cards, aceBig, false);
	}

	public static <C extends Card> CardsSummary<C> summarize(List<C> cards, boolean aceBig, boolean acceptAceTwoMerge) {
		CardsSummary<C> r = new CardsSummary<C>();
		r.pairs = new LinkedList<List<C>>();
		r.maxPairCard = null;
		r.maxPairSize = 0;

		r.maxPairSizeCard = null;
		r.maxSequenceSize = 0;
		r.maxSequenceCard = null;
		r.maxSequencePairSize = 0;
		r.maxSequencePairCard = null;
		r.numberOfTriplePair = 0;
		r.numberOfQuadPair = 0;
		r.maxSameTypeSize = 0;
		r.redCount = 0;
		r.blackCount = 0;

		// Sorting a copy leaves the caller's list untouched, and Collections.sort is stable, so
		// equal values keep their input order.
		List<C> sortedList = new ArrayList<C>(cards);
		Collections.sort(sortedList);

		Map<Character, IntegerHolder> byTypes = new HashMap<>();
		for (int i = 0; i < sortedList.size(); i++) {
			char t = sortedList.get(i).getType();
			IntegerHolder ih = byTypes.get(t);

			if (ih == null) {
				ih = new IntegerHolder(1);
				byTypes.put(t, ih);
			} else {
				ih.value++;
			}
		}
		r.cardCountByType = byTypes;

		for (Map.Entry<Character, IntegerHolder> btt : byTypes.entrySet()) {
			if (r.maxSameTypeSize < btt.getValue().value) {
				r.maxSameTypeSize = btt.getValue().value;
			}

			if (btt.getKey() == 'C' || btt.getKey() == 'R') {
				r.redCount += btt.getValue().value;
			} else {
				r.blackCount += btt.getValue().value;
			}
		}

		int currentSequence = 0;
		C sequenceCard = null;
		int currentPairSequence = 0;
		C pairSequenceCard = null;
		int prevValue = 0;
		// whether the previous group of cards was a pair (or more)
		boolean previousIsPair = false;

		int i = 0;
		// The pair block moves i to the group's last card and the i++ at the bottom steps past it,
		// so a pair advances 2, a triple 3 and a quad 4.
		while (i < sortedList.size()) {
			int value = sortedList.get(i).getEvaluateValue();

			int lastIndex = i + 1;
			// The last card has no neighbour, so pair bookkeeping is skipped for it and
			// previousIsPair keeps its earlier value.
			if (lastIndex < sortedList.size()) {
				boolean pairSequenceContinued;
				if (sortedList.get(lastIndex).getEvaluateValue() == value) {
					r.maxPairCard = sortedList.get(lastIndex);
					C maxPairSizeCard = sortedList.get(lastIndex);

					List<C> pair = new LinkedList<>();
					pair.add(sortedList.get(lastIndex - 1));
					pair.add(sortedList.get(lastIndex));
					r.pairs.add(pair);

					int successivePairCount;
					int thirdIndex = lastIndex + 1;
					if (thirdIndex < sortedList.size() && sortedList.get(thirdIndex).getEvaluateValue() == value) {
						r.maxPairCard = sortedList.get(thirdIndex);
						maxPairSizeCard = sortedList.get(thirdIndex);

						lastIndex = thirdIndex + 1;
						if (lastIndex < sortedList.size() && sortedList.get(lastIndex).getEvaluateValue() == value) {
							r.maxPairCard = sortedList.get(lastIndex);
							maxPairSizeCard = sortedList.get(lastIndex);

							pair = new LinkedList<>();
							pair.add(sortedList.get(lastIndex - 1));
							pair.add(sortedList.get(lastIndex));
							r.pairs.add(pair);
							successivePairCount = 4;
						} else {
							lastIndex = thirdIndex;
							successivePairCount = 3;
						}

						if (successivePairCount >= 4) {
							r.numberOfQuadPair++;
						}
						if (successivePairCount >= 3) {
							r.numberOfTriplePair++;
						}
					} else {
						successivePairCount = 2;
					}

					// A pair group extends the pair run only if the previous group was also a pair
					// exactly one value lower; with aceBig false, a value of 15 breaks it.
					if (previousIsPair && (aceBig || value != 15) && value == prevValue + 1) {
						currentPairSequence++;
						pairSequenceCard = sortedList.get(lastIndex);
						pairSequenceContinued = true;
					} else {
						pairSequenceContinued = false;
					}

					if (r.maxPairSize < successivePairCount) {
						r.maxPairSize = successivePairCount;
						r.maxPairSizeCard = maxPairSizeCard;
					}

					i = lastIndex;
					previousIsPair = true;
				} else {
					pairSequenceContinued = false;
					previousIsPair = false;
				}

				// Any break, including a single card, closes the current pair run and keeps it if
				// it is the longest so far.
				if (!pairSequenceContinued) {
					if (r.maxSequencePairSize < currentPairSequence) {
						r.maxSequencePairSize = currentPairSequence;
						r.maxSequencePairCard = pairSequenceCard;
					}

					currentPairSequence = 0;
				}
			}

			// A 3 scans back from the end, past this group, stopping at the first face value above
			// 2; the run grows by one for a 2 and by one more if an ace was also seen.
			if (acceptAceTwoMerge && value == 3) {
				int j = sortedList.size() - 1;
				boolean besidesA = false, besides2 = false;
				for (; j > i; j--) {
					int v = sortedList.get(j).getValue();
					if (v > 2) {
						break;
					}
					if (v == 2) {
						besides2 = true;
						continue;
					}
					if (v == 1) {
						besidesA = true;
						continue;
					}
				}
				if (besides2) {
					currentSequence++;

					if (besidesA) {
						currentSequence++;
					}

					sequenceCard = sortedList.get(i);
				}
			} else if (!aceBig && value == 15 || value != prevValue + 1) {
				if (r.maxSequenceSize < currentSequence) {
					r.maxSequenceSize = currentSequence;
					r.maxSequenceCard = sequenceCard;
				}

				currentSequence = 0;
			} else {
				currentSequence++;
				sequenceCard = sortedList.get(i);
			}

			i++;
			prevValue = value;
		}

		if (r.maxSequenceSize < currentSequence) {
			r.maxSequenceSize = currentSequence;
			r.maxSequenceCard = sequenceCard;
		}

		if (r.maxSequencePairSize < currentPairSequence) {
			r.maxSequencePairSize = currentPairSequence;
			r.maxSequencePairCard = pairSequenceCard;
		}

		// The counters count links between neighbours, so adding one turns them into lengths.
		r.maxSequenceSize++;
		r.maxSequencePairSize++;

		return r;
	}


}
