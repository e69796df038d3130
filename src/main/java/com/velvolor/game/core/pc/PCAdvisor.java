/*
 * Contract for suggesting and ordering card selections held as byte ids.
 */
package com.velvolor.game.core.pc;

import java.util.List;

public interface PCAdvisor {
    List<Byte> suggest(Object suggester, List<Byte> currentSelection, List<Byte> playedCards);

    List<Byte> sort(List<Byte> selects);
}
