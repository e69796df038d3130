/*
 * Builds the mini poker help dialog from two sources: the server's payout list and the game guide
 * text. call() reads each payout band and then asks App for the guide, so the dialog opens only
 * once both have arrived. showHelpDialog lays out a table with a header row (band, result, one
 * column per bet amount) and one row per payout, with cell styles alternating by row. The guide
 * text follows below the table, and the whole table sits inside a scroll pane.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.ArrayList;

public class ShowMiniPokerHelpCallback implements Callback {
    private final String gameCode = "mini_poker";
    private Drawable[] cardSymbols;
    private int[] betAmountValues;

    public ShowMiniPokerHelpCallback(Drawable[] cardSymbols, int[] betAmountValues) {
        this.cardSymbols = cardSymbols;
        this.betAmountValues = betAmountValues;
    }

    @Override
    public void call() throws Exception {
        OutboundMessage message = new OutboundMessage("SLOT_GAME.GET_PAYOUT");
        message.writeAscii(gameCode);
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                byte noTypes = message.readByte();
                final ArrayList<Payout> payouts = new ArrayList<>();
                for (byte i = 0; i < noTypes; i++) {
                    Payout payout = new Payout();
                    payout.bandDescription = message.readString();
                    payout.sampleCards = message.readBytes();
                    // The rate arrives in hundredths, so 250 becomes 2.5.
                    payout.rate = message.readInt() / 100f;

                    payouts.add(payout);
                }
                // The payouts are captured by the callback and used only after the guide text is
                // retrieved.
                App.retrieveGameGuide(gameCode, new ArgCallback<String>() {
                    @Override
                    public void call(String gameGuide) {
                        showHelpDialog(payouts, gameGuide);
                    }
                });
            }
        }, true, true);
    }

    public void showHelpDialog(final ArrayList<Payout> payouts, final String gameGuide) {
        GU.showDialog(new AppDialog(GU.getString("INSTRUCTION"), true) {
            VisTable contentTable = new VisTable();

            @Override
            protected void createUI(Table dialogTable) {
                // addHeaderCell and addDataCell write into this field, so it must be assigned
                // before they are called.
                contentTable = new VisTable();

                addHeaderCell(GU.getString("MINI_POKER.BAND"));
                addHeaderCell(GU.getString("MINI_POKER.RESULT"));
                for (int betValue : betAmountValues) {
                    // Amounts of 1000 or more are shown in whole thousands with K, using integer
                    // division: 10000 shows as 10K and 1500 as 1K.
                    addHeaderCell(betValue < 1000 ? String.valueOf(betValue) : betValue / 1000 + "K");
                }
                contentTable.row();

                for (int i = 0; i < payouts.size(); i++) {
                    Payout payout = payouts.get(i);
                    float multiply = payout.rate;

                    VisLabel label;
                    label = addDataCell(i, payout.bandDescription, Align.left);
                    // The card icon cell reuses the background of the row's label style, so it
                    // matches the other cells of its row.
                    Label.LabelStyle dataCellLabelStyle = VisUI.getSkin().get(getCellLabelStyle(i), Label.LabelStyle.class);
                    Table cardIcons = new VisTable();
                    cardIcons.defaults().space(4);
                    // The sample cards are converted from server ids to the ids that index
                    // cardSymbols.
                    byte[] ids = CardUtil.svrIdsToIds(payout.sampleCards);
                    for (byte id : ids) {
                        cardIcons.add(new VisImage(cardSymbols[id])).size(40, 48);
                    }
                    cardIcons.background(dataCellLabelStyle.background);
                    contentTable.add(cardIcons).growX().fill();

                    // A zero rate marks a jackpot band: three jackpot cells are written in place
                    // of computed amounts.
                    if (multiply == 0f) {
                        for (int j = 0; j < 3; j++) {
                            label = addDataCell(i, GU.getString("MINI_POKER.JACKPOT"), Align.center);
                            // The style is copied before its font colour changes, so the shared
                            // skin style used by the other cells stays unchanged.
                            Label.LabelStyle labelStyle = new Label.LabelStyle(label.getStyle());
                            labelStyle.fontColor = new Color(0xcac000ff);
                            label.setStyle(labelStyle);
                        }
                    } else {
                        for (int betValue : betAmountValues) {
                            // Each amount is the rate times the bet, truncated to a long; a rate
                            // of 2.5 with a bet of 1000 gives 2500.
                            addDataCell(i, StringUtil.formatMoney((long) (payout.rate * betValue)), Align.center);
                        }
                    }
                    contentTable.row();
                }

                contentTable.setWidth(1000);
                VisLabel label = new VisLabel();
                label.setWrap(true);
                label.setText(gameGuide);
                contentTable.row();
                // A colspan of 5 spans the two fixed columns plus three bet columns.
                contentTable.add(label).pad(8).colspan(5).fill();

                dialogTable.add(new ScrollPane(contentTable)).size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
            }

            protected void addHeaderCell(String text) {
                VisLabel label = new VisLabel(text.toUpperCase(), "table_row_hdr");
                label.setAlignment(Align.center);
                contentTable.add(label).growX().fill();
            }

            protected VisLabel addDataCell(int rowIndex, String text, int alignment) {
                VisLabel label = new VisLabel(text, getCellLabelStyle(rowIndex));
                label.setAlignment(alignment);
                contentTable.add(label).growX().fill();

                return label;
            }

            public String getCellLabelStyle(int rowIndex) {
                // Row 0 uses the even style, and the styles then alternate.
                return rowIndex % 2 == 0 ? "table_row_even" : "table_row_odd";
            }
        });
    }

    /**
     * One payout band as read from the server: its text, its sample card bytes and its rate as a
     * multiplier.
     */
    static class Payout {
        public String bandDescription;
        public float rate;
        public byte[] sampleCards;
    }
}
