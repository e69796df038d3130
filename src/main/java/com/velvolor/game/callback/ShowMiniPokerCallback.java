/*
 * Requests the "mini_poker" slot data, reads a byte count followed by that many int bet amounts,
 * and opens MiniPokerDialog through NakedDialog.show with a factory that builds the dialog from
 * those amounts.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.MiniPokerDialog;
import com.velvolor.game.ui.NakedDialog;

public class ShowMiniPokerCallback extends ShowSlotGameCallback {
    @Override
    protected void showSlotGame() throws Exception {
        OutboundMessage message = new OutboundMessage("SLOT_GAME.GET_SLOT_DATA");
        message.writeAscii("mini_poker");
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                byte betAmountCount = message.readByte();
                // Declared final so the anonymous factory below can capture it.
                final int[] betAmountValues = new int[betAmountCount];
                for (byte i = 0; i < betAmountCount; i++) {
                    betAmountValues[i] = message.readInt();
                }
                NakedDialog.show(MiniPokerDialog.class, new NakedDialog.NakedDialogFactory<MiniPokerDialog>() {
                    @Override
                    public MiniPokerDialog create() {
                        return new MiniPokerDialog(betAmountValues);
                    }
                });
            }
        }, false, true);
    }
}
