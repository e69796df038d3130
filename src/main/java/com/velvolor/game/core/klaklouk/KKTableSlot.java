/*
 * Table seat that stores a placement string and, when a player is seated, scales itself about its
 * center: full size for placement "b", 0.9 otherwise.
 */
package com.velvolor.game.core.klaklouk;

import com.badlogic.gdx.utils.Align;
import com.velvolor.game.core.TableSlotBase;
import com.velvolor.game.ui.Player;

public class KKTableSlot extends TableSlotBase {
    private String placement;

    public KKTableSlot(byte id) {
        super(id);
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public Player setPlayer(Player player) throws Exception {
        // Placement must be set before seating a player, since it is read here; passing null skips
        // rescaling.
        if (player != null) {
            setOrigin(Align.center);
            setScale(getPlacement().equals("b") ? 1f : 0.9f);
        }
        return super.setPlayer(player);
    }
}
