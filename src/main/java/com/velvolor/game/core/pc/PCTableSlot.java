/*
 * Positions a table seat's point label from its screen placement. setPlacement stores the code,
 * passes it to the card slot and then recomputes the label position.
 */
package com.velvolor.game.core.pc;

import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.TableSlotBase;
import com.velvolor.game.ui.PlayerImpl;

public class PCTableSlot extends TableSlotBase {

    private PCCardSlot cardSlot;

    private String placement;

    public PCTableSlot(byte slotId, PCCardSlot cardSlot) {
        super(slotId);
        this.cardSlot = cardSlot;
        addActor(cardSlot);
    }

    public PCCardSlot getCardSlot() {
        return cardSlot;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
        cardSlot.setPlacement(placement);
        updatePointLabelPosition();
    }

    /**
     * Placement must already be set, since equals is called on it. A top seat in landscape moves
     * right by the half-width plus 28, a bottom seat in portrait moves left by the same, and any
     * other case lifts the label by the avatar half-size plus 8 plus half its height.
     */
    public void updatePointLabelPosition() {
        float x = 0;
        float y = 0;
        if (getPlacement().equals("t") && GU.landscapeMode()) {
            x = PlayerImpl.expectedHW + 28;
        } else if (getPlacement().equals("b") && !GU.landscapeMode()) {
            x = -(PlayerImpl.expectedHW + 28);
        } else {
            y = PlayerImpl.avatarHSize + 8 + getPointLabel().getHeight() / 2;
        }
        getPointLabel().setPosition(x, y, Align.center);
    }

}
