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
	protected List<TienLenCard> suggest(ArrayList<TienLenCard> cardChoices
			, ArrayList<TienLenCard> cards, ArrayList<TienLenCard> lastSelectedCards) {
		if (cards.size() < 2 && cardChoices.isEmpty()) return null;
		
		Collections.sort(cardChoices);
		Collections.reverse(cardChoices);
		Collections.sort(cards);
		Collections.reverse(cards);
		
		ArrayList<TienLenCard> allCards = new ArrayList<>(cards.size() + lastSelectedCards.size());
		allCards.addAll(cards);
		allCards.addAll(lastSelectedCards);
		Collections.sort(allCards);
		
		Map<Byte, List<TienLenCard>> sameValueCardMap = new HashMap<>();
		List<TienLenCard> sameVC = null;
		byte val = -1;
		for (TienLenCard card : allCards) {
			int v = card.getEvaluateValue();
			if (sameVC == null || val != v) {
				val = (byte) v;
				sameVC = new LinkedList<>();
				sameValueCardMap.put(val, sameVC);
			}
			sameVC.add(card);
		}
		
		if (cardChoices.isEmpty()) {
			List<TienLenCard> suggested = searchLongestBand(cards, sameValueCardMap);
			return suggested;
		}
		
		TienLenCard firstSelectedCard = cardChoices.get(0);
		int fireType = TlmnAdvisor.Util.determineFireType(cardChoices, false, false);
		List<TienLenCard> suggested;
		
		switch (fireType) {
			case 1: {
				List<TienLenCard> fired = cards.isEmpty() ? searchPair(1, firstSelectedCard, cards, sameValueCardMap) : null;
				// a single 2 may be answered with four of a kind
				suggested = fired == null && firstSelectedCard.getValue() == 2 ? searchPair(4, null, cards, sameValueCardMap) : fired;
				break;
			}
			case 2:
				suggested = searchPair(2, firstSelectedCard, cards, sameValueCardMap);
				break;
			case 3:
				suggested = searchPair(3, firstSelectedCard, cards, sameValueCardMap);
				break;
			case 4:
				suggested = searchSequence(1, cardChoices.size(), firstSelectedCard, cards, sameValueCardMap);
				break;
			case 6:
				suggested = searchPair(4, firstSelectedCard, cards, sameValueCardMap);
				break;
			default:
				suggested = null;
				break;
		}
		return suggested;
	}
	
	@Override
	protected boolean validateResult(List<TienLenCard> suggested, TienLenCard firstOldCard, int fireType
			, ArrayList<TienLenCard> allCards) {
		if (suggested.size() < fireType) return false;
		else if (!suggested.containsAll(allCards)) return false;
		
		if (firstOldCard == null) {
			suggested.removeAll(allCards);
			return true;
		}
		else {
			boolean hasMax = false;
			for (TienLenCard nv : suggested) {
				if (firstOldCard.getEvaluateValue() < nv.getEvaluateValue()) {
					hasMax = true;
					break;
				}
			}
			if (!hasMax) return false;
			suggested.removeAll(allCards);
			return true;
		}
	}
}
