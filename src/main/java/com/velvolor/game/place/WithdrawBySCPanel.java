/*
 * Builds a scratch-card withdrawal form. The constructor sends a WITHDRAW_BY_SC request with
 * sub-code 3, and the reply supplies the card types (each maps a denomination value to a maximum
 * quantity) and one shared denomination list with exchange rates. Picking a card type refills the
 * denomination box, which refills the quantity box, and each change recomputes the cost label as
 * quantity times rate. The layout is built only after that reply, and is put off while phone
 * verification is required and missing. Continue sends sub-code 1 with the selection, may run SMS
 * verification on the returned transaction id, then sends sub-code 2 with the code.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velvolor.game.App;
import com.velvolor.game.Artist;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.PhoneVerifier;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ListScratchCardCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.SelectBoxItem;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WithdrawBySCPanel extends VisTable {

    /**
     * Cell that holds mainInputTable, assigned at the end of layoutUI; showMainInputForm puts the
     * form back into it, so it is null until layout has run.
     */
    private Cell contentCell;
    private VisSelectBox<SelectBoxItem> cardTypeInput = new VisSelectBox<>();
    private VisSelectBox<SelectBoxItem> denominationInput = new VisSelectBox<>();
    private VisSelectBox<SelectBoxItem> quantityInput = new VisSelectBox<>();

    /**
     * Placeholder only: layoutUI replaces it with the label in the cost row, so
     * updateExpectedAmount calls made before layout write to this unattached label.
     */
    private VisLabel costLabel = new VisLabel("0", new Color(0xFFCC01FF));
    private VisTable mainInputTable = new VisTable();
    /**
     * Every denomination the server lists, in reply order; cardTypeChanged filters it per card
     * type and layoutUI shows it whole as the price table. It is null until the catalogue reply
     * arrives.
     */
    private List<Denomination> denominations;

    public WithdrawBySCPanel() throws Exception {
        OutboundMessage m = new OutboundMessage("WITHDRAW_BY_SC");
        // Sub-code 3 requests the catalogue; the handler below must read the reply fields in
        // exactly this order: card types with their denomination maps, then the denomination list.
        m.writeByte((byte) 3);

        GU.send(m, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                List<CardType> cardTypes = new LinkedList<>();
                // Counts are signed bytes, so a count above 127 reads as negative and the loop
                // reads nothing.
                byte count = response.readByte();
                for (int i = 0; i < count; i++) {
                    CardType cardType = new CardType();
                    cardType.code = response.readAscii();
                    cardType.name = response.readString();

                    byte dCount = response.readByte();
                    for (int j = 0; j < dCount; j++) {
                        // Java evaluates the arguments left to right, so the first int is the key
                        // (denomination value) and the second the maximum quantity; a repeated key
                        // overwrites the earlier entry.
                        cardType.denominations.put(response.readInt(), response.readInt());
                    }
                    cardTypes.add(cardType);
                }

                denominations = new LinkedList<>();
                byte dCount = response.readByte();
                for (int i = 0; i < dCount; i++) {
                    Denomination denomination = new Denomination();
                    denomination.value = response.readInt();
                    denomination.name = response.readAscii();
                    // The rate arrives scaled by 1000, so 12500 becomes 12.5.
                    denomination.exchangeRate = response.readInt() / 1000d;
                    denominations.add(denomination);
                }

                Array<SelectBoxItem> cardTypeItems = new Array<>();
                for (CardType cardType : cardTypes) {
                    cardTypeItems.add(new SelectBoxItem(cardType.name.toUpperCase(), cardType));
                }
                cardTypeInput.setItems(cardTypeItems);

                // then trigger cardTypeChanged
                cardTypeChanged();
                // Both are called directly because no listeners are attached yet, and
                // cardTypeChanged must come first since denominationChanged reads the denomination
                // box it fills.
                denominationChanged();

                cardTypeInput.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        cardTypeChanged();
                    }
                });

                denominationInput.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        denominationChanged();
                    }
                });

                // Added after the cascading listeners, so on a card type or denomination change
                // the dependent boxes are refilled before the cost is recomputed.
                ChangeListener updateExpectedAmountChangeListener = new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        updateExpectedAmount();
                    }
                };

                cardTypeInput.addListener(updateExpectedAmountChangeListener);
                denominationInput.addListener(updateExpectedAmountChangeListener);
                quantityInput.addListener(updateExpectedAmountChangeListener);

                // The panel stays empty until this point, that is, until the catalogue reply has
                // been processed.
                layoutUI();
            }
        }, true, true);

    }

    /**
     * Keeps denominations from the shared list whose value is a key in the selected card type's
     * map, in shared-list order. With no selection or no card value the box is emptied.
     */
    public void cardTypeChanged() {
        Array<SelectBoxItem> denominationItems = new Array<>();
        SelectBoxItem cardTypeInputSelected = cardTypeInput.getSelected();
        if (cardTypeInputSelected != null) {
            CardType cardType = (CardType) cardTypeInputSelected.getValue();
            if (cardType != null) {
                for (Denomination denomination : denominations) {
                    if (cardType.denominations.containsKey(denomination.value)) {
                        denominationItems.add(new SelectBoxItem(denomination.name, denomination));
                    }
                }
            }
        }

        denominationInput.setItems(denominationItems);
    }

    /**
     * Offers quantities 1 up to the selected card type's limit for the selected denomination, then
     * refreshes the cost; a denomination the card type lacks gives an empty quantity box.
     */
    public void denominationChanged() {
        Array<SelectBoxItem> quantityItems = new Array<>();
        SelectBoxItem cardTypeInputSelected = cardTypeInput.getSelected();
        SelectBoxItem denominationInputSelected = denominationInput.getSelected();

        if (cardTypeInputSelected != null && denominationInputSelected != null) {
            Denomination denomination = (Denomination) denominationInputSelected.getValue();
            CardType cardType = (CardType) cardTypeInputSelected.getValue();
            if (cardType != null) {
                Integer maxQuantity = cardType.denominations.get(denomination.value);
                if (maxQuantity != null) {
                    // Capped at five: a limit of 8 gives items 1 to 5, while 0 or a negative limit
                    // gives none.
                    if (maxQuantity > 5) {
                        maxQuantity = 5;
                    }

                    for (short i = 1; i <= maxQuantity; i++) {
                        // The value is boxed as a Short because i is a short; initTransaction and
                        // updateExpectedAmount cast it back to Short, so changing this type would
                        // break both casts.
                        quantityItems.add(new SelectBoxItem(String.valueOf(i), i));
                    }
                }
            }
        }
        quantityInput.setItems(quantityItems);

        updateExpectedAmount();
    }

    public void layoutUI() {
        CPlayer me = GU.getCPlayer();
        // An unverified player gets the verification prompt instead of the form; its callback
        // re-enters layoutUI, which checks again.
        if (App.phoneVerificationRequired && !me.isVerified()) {
            UI.addPhoneVerificationRequiredMessage("SC_WITHDRAW", this, new Callback() {
                @Override
                public void call() throws Exception {
                    layoutUI();
                }
            });
            return;
        }

        String guide = GU.getString("GUIDE.SC_WITHDRAW");
        // The guide label is shown only when the localized text exists and is non-empty.
        if (guide != null && !guide.isEmpty()) {
            VisLabel l = new VisLabel(guide);
            l.setWrap(true);
            add(l).fillX().row();
        }

        mainInputTable.defaults().space(32);

        Table left = new VisTable();
        left.defaults().space(16);
        mainInputTable.add(left).width(420);
        {
            Table balance = new VisTable();
            left.add(balance).growX().fill().row();
            {
                balance.background("black");

                VisLabel balanceText = new VisLabel(getString("AVAILABLE"), "m-medium");
                balanceText.setAlignment(Align.left);
                balanceText.setColor(new Color(0x999999FF));
                balance.add(balanceText).expandX().fill().padLeft(20);

                // The balance is read once here and is not refreshed after a withdrawal.
                VisLabel coin = new VisLabel(StringUtil.formatMoney(me.getChipBalance()), "m-large");
                coin.setAlignment(Align.right);
                coin.setColor(new Color(0xFCCC00FF));
                balance.add(coin).expandX().fill().padRight(20);
                balance.row();
            }

            left.add(cardTypeInput).growX().fill().row();
            left.add(denominationInput).growX().fill().row();
            left.add(quantityInput).growX().fill().row();

            Table cost = new VisTable();
            left.add(cost).growX().fill().row();
            {
                cost.background("black");

                VisLabel costText = new VisLabel(getString("COST"), "m-medium");
                costText.setAlignment(Align.left);
                costText.setColor(new Color(0x999999FF));
                cost.add(costText).expandX().fill().padLeft(20);

                // Starts with the balance text, but the updateExpectedAmount call below overwrites
                // it at once.
                costLabel = new VisLabel(StringUtil.formatMoney(me.getChipBalance()), "m-large");
                costLabel.setAlignment(Align.right);
                costLabel.setColor(new Color(0xFCCC00FF));
                // getActor returns the label just added, so costLabel now points at the label
                // inside the cost row instead of the placeholder.
                costLabel = cost.add(costLabel).expandX().fill().padRight(20).getActor();
                cost.row();
            }
        }

        updateExpectedAmount();

        Table right = new Table().top();
        mainInputTable.add(right).width(420).top();
        {
            addHeaderCell(right, getString("DENOMINATION"));
            addHeaderCell(right, getString("PRICE"));
            right.row();
            int i = 0;
            // Rows alternate even and odd styles by index, and the price column uses the yellow
            // variant of the same parity.
            for (Denomination denomination : denominations) {
                boolean even = i % 2 == 0;
                String rowStyle = even ? "table_row_even" : "table_row_odd";
                String priceStyle = even ? "table_row_even_yellow" : "table_row_odd_yellow";

                addDataCell(right, denomination.name, rowStyle);
                // The cast drops the fraction, so a rate of 12.5 is shown as 12.
                addDataCell(right, StringUtil.formatMoney((long) denomination.exchangeRate), priceStyle);

                right.row();
                i++;
            }
        }

        mainInputTable.row();
        {
            Button b = UI.createTextButton(getString("CONTINUE"), "btn_yellow", new Callback() {
                @Override
                public void call() throws Exception {
                    initTransaction();
                }
            });
            mainInputTable.add(b).size(200, 58);

            // Opens the player's scratch cards through ListScratchCardCallback, passing null and
            // 20.
            b = UI.createTextButton(getString("MY_CARD"), Artist.getActionButtonStyle(), new ListScratchCardCallback(null, (byte) 20));
            mainInputTable.add(b).height(58);
        }

        // Recorded so showMainInputForm can later restore this table in the same cell.
        contentCell = add(mainInputTable);
    }

    private void showMainInputForm() {
        // Needs layoutUI to have completed; before that contentCell is null.
        contentCell.setActor(mainInputTable);
    }

    /**
     * Sends nothing unless all three boxes have a selection, then registers the transaction and
     * continues with or without SMS verification.
     */
    private void initTransaction() throws Exception {
        SelectBoxItem cardTypeSelected = cardTypeInput.getSelected();
        SelectBoxItem denominationSelected = denominationInput.getSelected();
        SelectBoxItem quantitySelected = quantityInput.getSelected();

        if (cardTypeSelected == null || denominationSelected == null || quantitySelected == null) {
            return;
        }

        OutboundMessage m = new OutboundMessage("WITHDRAW_BY_SC");
        // Sub-code 1 carries the card code, denomination value and quantity, written in that
        // order.
        m.writeByte((byte) 1);

        final CardType cardType = (CardType) cardTypeSelected.getValue();
        final Denomination denomination = (Denomination) denominationSelected.getValue();
        final short quantity = (Short) quantitySelected.getValue();

        m.writeAscii(cardType.code);
        m.writeInt(denomination.value);
        m.writeShort(quantity);

        GU.send(m, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage response, boolean success, String errorMessage) {
                if (success) {

                    try {
                        String txId = response.readAscii();
                        byte verificationStatus = response.readByte();

                        // Only status 1 asks for SMS verification; any other value goes straight
                        // to callWithdraw with an empty code.
                        boolean smsVerificationRequired = verificationStatus == 1;
                        if (smsVerificationRequired) {
                            PhoneVerifier phoneVerifier = GU.getApp().getPhoneVerifier();
                            // The labels are localized, and LinkedHashMap keeps them in this
                            // insertion order for the verifier.
                            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>() {{
                                put(getString("CARD_TYPE"), cardType.code);
                                put(getString("DENOMINATION"), String.valueOf(denomination.value));
                                put(getString("QUANTITY"), String.valueOf(quantity));
                            }};
                            phoneVerifier.verify(getString("TITLE"), params, txId, new ArgCallback<String>() {
                                @Override
                                public void call(String verificationCode) throws Exception {
                                    // A null or empty code ends the flow without sending the
                                    // withdrawal.
                                    if (verificationCode != null && !verificationCode.isEmpty()) {
                                        callWithdraw(verificationCode);
                                    }
                                }
                            });
                        } else {
                            callWithdraw("");
                        }
                    } catch (Exception e) {
                        GU.alert(e.getMessage(), GU.ALERT_GENERAL);
                        e.printStackTrace();
                    }
                }

                // On failure nothing is done here; the success flag is simply handed back.
                return success;
            }
        }, true, true);
    }

    /**
     * Sub-code 2 sends only the verification code, with no card details or transaction id.
     */
    public void callWithdraw(String verificationCode) throws Exception {
        OutboundMessage m = new OutboundMessage("WITHDRAW_BY_SC");
        m.writeByte((byte) 2);
        m.writeLongAscii(verificationCode);
        GU.send(m, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage response, boolean success, String errorMessage) throws Exception {
                if (success) {
                    updateExpectedAmount();
                }

                // The main form is put back whatever the outcome.
                showMainInputForm();

                return success;
            }
        }, false, true);
    }

    /**
     * Sets the cost to quantity times rate, truncated: 3 cards at 12.5 give 37.5, shown as 37.
     * Without both selections, or if reading the selection throws, the label becomes empty.
     */
    public void updateExpectedAmount() {
        String val = "";

        try {
            SelectBoxItem denominationSelected = denominationInput.getSelected();
            SelectBoxItem quantitySelected = quantityInput.getSelected();

            if (denominationSelected != null && quantitySelected != null) {
                final Denomination denomination = (Denomination) denominationSelected.getValue();
                final short quantity = (Short) quantitySelected.getValue();
                long expectedAmount = (long) (quantity * denomination.exchangeRate);
                val = StringUtil.formatMoney(expectedAmount);
            }
        } catch (Exception e) {
            // ignore
        }

        costLabel.setText(val);
    }

    //<editor-fold desc="Helper methods">
    protected Cell addHeaderCell(Table t, String text) {
        // Header cells reuse the odd-row style with a fixed tint and centered text.
        VisLabel label = new VisLabel(text, "table_row_odd");
        label.setAlignment(Align.center);
        label.setColor(new Color(0x8DF8FEFF));

        return t.add(label).growX().fill();
    }

    protected Cell addDataCell(Table t, String text, String style) {
        VisLabel label = new VisLabel(text, style);
        label.setAlignment(Align.center);
        return t.add(label).growX().fill();
    }

    private String getString(String key) {
        // All keys are looked up under the WITHDRAW_BY_SC prefix, so "COST" becomes
        // "WITHDRAW_BY_SC.COST".
        return GU.getString("WITHDRAW_BY_SC" + "." + key);
    }

    //</editor-fold>

    //<editor-fold desc="Inner classes">
    private static class Denomination {
        public String name;
        public int value;
        /**
         * Chips per card, already divided by 1000 when read.
         */
        public double exchangeRate;
    }

    private static class CardType {
        public String code;
        public String name;
        /**
         * TreeMap keeps the keys sorted, but display order comes from the shared denomination
         * list, not from this map.
         */
        public Map<Integer, Integer> denominations = new TreeMap<>();
    }
    //</editor-fold>
}
