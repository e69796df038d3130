/*
 * Extends the shared playing-card table with a pot bet, side bets between seats and a single owner
 * seat. createUI builds the pot bet slot and the action buttons, layoutUI places them, and
 * enterState and ownerSlotIdChanged add or remove them according to the state code and which seat
 * owns the table. Bets go out through sendBet and sendSideBet as "BET" messages, while the
 * handlers registered in doCreateHandlers move chips, deal cards and reveal lines when the server
 * sends HIT, SPREAD, SHOW_PLAYER_CARD and DIVIDE_CHIP. The rate field is read once in the
 * constructor and is the unit for the bet buttons, the side bets and the bet dialog's bounds.
 * getSlotIndex and applySlotPosition map server seat ids onto eight screen placements, with the
 * local player at the bottom and the owner at the top.
 */
package com.velvolor.game.core.playingcard.chuong;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.Chip;
import com.velvolor.game.core.State;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.Player;
import com.velvolor.game.ui.PlayerImpl;
import com.velvolor.util.IntegerHolder;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Every card slot here is a ChuongCardSlot, and the casts throughout the class depend on that.
 */
public class GameTable extends com.velvolor.game.core.playingcard.GameTable {
    /**
     * Center chip pile for main bets addressed to a negative seat id, as resolved by getBetSlot.
     */
    private BetSlot potBetSlot;
    private Button potBetButton, seizeButton, unseizeButton, acceptAllSideBetButton, sideBetAllButton, sideBetAllButtonX2;
    /**
     * Base bet unit, used as the pot button's stake, the single side-bet stake (twice it for the
     * X2 buttons) and the dialog's lower bound.
     */
    public int rate;
    private ChuongBetDialog betDialog;
    /**
     * Remembered default for the bet dialog, clamped to the range rate..maxBet before every
     * dialog.
     */
    private long lastBetAmount;

    public GameTable(String code, boolean replaying, Place place) {
        super(code, replaying, place);
        // The zone's bet amount list is indexed by the player's table bet amount id and truncated
        // to int, and both fields start equal so the first dialog opens at the minimum.
        lastBetAmount = rate = findZone().betAmounts.get(GU.getCPlayer().getTableBetAmtId()).intValue();
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();

        // Khởi tạo giao diện ở đây
        potBetSlot = new BetSlot();
        // Only the pot slot joins the ui here; the buttons stay detached until enterState or
        // ownerSlotIdChanged adds them.
        ui.addActor(potBetSlot);
        // The label is the short-formatted rate, and the button sends a main bet of exactly rate
        // to slot id -1, the pot.
        potBetButton = UI.createTextButton(StringUtil.formatShortMoney(rate), "btn_brown", new Callback() {
            @Override
            public void call() throws Exception {
                // The button removes itself only after the server reports success, so a failed bet
                // leaves it available to press again.
                sendBet((byte) -1, rate, new Callback() {
                    @Override
                    public void call() {
                        potBetButton.remove();
                    }
                });
            }
        });
        // Sends a bare GRAB request; this button and the next one share the same centered spot,
        // and the owner logic only ever adds one of them.
        seizeButton = UI.createTextButton(GU.getString("CHUONG.SIEZE"), "btn_glass_blue", new Callback() {
            @Override
            public void call() {
                GU.send(new OutboundMessage("GRAB"), new DefaultResponseHandler(), true, true);
            }
        });
        unseizeButton = UI.createTextButton(GU.getString("CHUONG.UNSIEZE"), "btn_glass_blue", new Callback() {
            @Override
            public void call() {
                GU.send(new OutboundMessage("REMOVE"), new DefaultResponseHandler(), true, true);
            }
        });
        // Acts as a toggle: switching it on clicks every side-bet button still on screen that has
        // a running action, which is the pulse the HIT handler adds to a pending request;
        // switching it off does nothing.
        acceptAllSideBetButton = UI.createTextButton(GU.getString("CHUONG.ACCEPT_ALL_SIDE_BET"), "btn_tab_small", new Callback() {
            @Override
            public void call() {
                if (!acceptAllSideBetButton.isChecked())
                    return;
                List<PCTableSlot> slots = getSlots();
                if (slots == null)
                    return;
                for (PCTableSlot slot : slots) {
                    ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
                    // An attached button with an empty action list has no pending request, so it
                    // is left alone.
                    if (cardSlot.sideBetButton.getParent() != null && !cardSlot.sideBetButton.getActions().isEmpty())
                        GU.performClick(cardSlot.sideBetButton);
                    if (cardSlot.sideBetButtonX2.getParent() != null && !cardSlot.sideBetButtonX2.getActions().isEmpty())
                        GU.performClick(cardSlot.sideBetButtonX2);
                }
            }
        });

        // These labels show the raw number, not the short format of the pot button; with rate 1000
        // they read the text then 1000, and the text then 2000.
        String sideBetAllText = GU.getString("CHUONG.SIDE_BET_ALL");
        sideBetAllButton = UI.createTextButton(sideBetAllText + '\n' + rate, "btn_glass_blue", new Callback() {
            @Override
            public void call() throws Exception {
                // Gathers every seat whose single side-bet button is attached, hides both of that
                // seat's buttons, and sends the whole list in one side-bet message.
                List<Byte> list = new LinkedList<>();
                for (PCTableSlot slot : slots) {
                    ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
                    if (cardSlot.sideBetButton.getParent() != null) {
                        list.add(slot.getId());
                        cardSlot.removeSideBetButtons();
                    }
                }
                // Nothing is sent when no seat had its button showing.
                if (!list.isEmpty())
                    sendSideBet(list, rate, null);
            }
        });
        // Same as the single button, but it checks the X2 buttons and sends twice the rate.
        sideBetAllButtonX2 = UI.createTextButton(sideBetAllText + '\n' + (rate * 2), "btn_glass_blue", new Callback() {
            @Override
            public void call() throws Exception {
                List<PCTableSlot> slots = getSlots();
                if (slots == null)
                    return;
                List<Byte> list = new LinkedList<>();
                for (PCTableSlot slot : slots) {
                    ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
                    if (cardSlot.sideBetButtonX2.getParent() != null) {
                        list.add(slot.getId());
                        cardSlot.removeSideBetButtons();
                    }
                }
                if (!list.isEmpty())
                    sendSideBet(list, rate * 2, null);
            }
        });

        // All five buttons share one fixed size; the pot button keeps the size its text gives it.
        seizeButton.setSize(150, 58);
        unseizeButton.setSize(150, 58);
        acceptAllSideBetButton.setSize(150, 58);
        sideBetAllButton.setSize(150, 58);
        sideBetAllButtonX2.setSize(150, 58);
    }

    @Override
    public void layoutUI(boolean playAnimation) throws Exception {
        super.layoutUI(playAnimation);

        // Vị trí của các thành phần
        potBetSlot.setPosition(GU.clientHW(), GU.clientHH());

        // The pot button sits 80 px right of the pot chips, while the grab and release buttons sit
        // right on the table center.
        potBetButton.setPosition(GU.clientHW() + 80, GU.clientHH(), Align.center);
        seizeButton.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        unseizeButton.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

        // Bottom row at y 64, 176 px apart: accept-all left of center, the single side bet right
        // of it, the double side bet further right.
        acceptAllSideBetButton.setPosition(GU.clientHW() - 176, 64, Align.center);
        sideBetAllButton.setPosition(GU.clientHW() + 176, 64, Align.center);
        sideBetAllButtonX2.setPosition(GU.clientHW() + 352, 64, Align.center);
    }

    /* -------------------------------------------------------------- */
    @Override
    public PCCardSlot createCardSlot(byte initialLines) {
        // Every card slot is a ChuongCardSlot, the type the casts elsewhere rely on.
        return new ChuongCardSlot(this, cs, initialLines, false, isReplaying());
    }

    @Override
    public PCTableSlot createTableSlot(final byte id) {
        // Each seat starts with two card lines and places its bet chips relative to the first of
        // them rather than the base position.
        return new PCTableSlot(id, createCardSlot((byte) 2)) {
            @Override
            public void updatePointLabelPosition() {
                super.updatePointLabelPosition();
                // Every placement but "b" puts the chips below the first line by sHH plus 44; the
                // bottom seat puts them the same distance above, and an unknown placement adds no
                // offset.
                float deltaY;
                switch (getPlacement()) {
                case "t":
                case "tl":
                case "tr":
                case "r":
                case "br":
                case "l":
                case "bl":
                    deltaY = -(GameTable.this.cs.sHH + 44);
                    break;
                case "b":
                    deltaY = GameTable.this.cs.sHH + 44;
                    break;
                default:
                    deltaY = 0;
                }
                // getFirst needs at least one line, which the two initial lines above supply.
                PCCardLine pcCardLine = getCardSlot().getLines().getFirst();
                setBetPosition(pcCardLine.getX(), pcCardLine.getY() + deltaY);
            }
        };
    }

    /**
     * Opens the main bet dialog for a seat, capped both by the table's maxBet multiple and by half
     * of the player's balance.
     */
    private void requestBetInput(final byte toSlotId) {
        PCTableSlot seat = getSlotByPlayerId(GU.getCPlayer().getId());
        Player player = seat == null ? null : seat.getPlayer();

        // maxBet is a multiple of rate, not an amount; it defaults to 10 when the table attributes
        // lack it.
        String maxBetStr = GU.getCPlayer().getTableAttrs().get("maxBet");
        int maxBetRate = maxBetStr == null ? 10 : StringUtil.parseInt(maxBetStr);
        // For example, balance 9000 and rate 1000 give 9000 * 0.5 / 1000 = 4.5, truncated to 4, so
        // with the default of 10 the cap is 4 and maxBet is 4000.
        if (player != null)
            maxBetRate = Math.min(maxBetRate, (int) (player.getCurrentCurrencyBalance() * 0.5f / rate));
        // Zero or less, such as a balance of 1500 at rate 1000, shows an alert and opens no
        // dialog.
        if (maxBetRate <= 0) {
            GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
            return;
        }

        int maxBet = maxBetRate * rate;
        if (lastBetAmount < rate)
            lastBetAmount = rate;
        if (lastBetAmount > maxBet)
            lastBetAmount = maxBet;
        showBetDialog(maxBet, new ArgCallback<Long>() {
            @Override
            public void call(Long amount) throws Exception {
                // The chosen amount is remembered even if the send fails; the dialog closes only
                // on a successful response.
                lastBetAmount = amount;
                sendBet(toSlotId, amount, new Callback() {
                    @Override
                    public void call() {
                        hideBetDialog();
                    }
                });
            }
        });
    }

    /**
     * Main bet layout: type byte 0, target seat id (negative for the pot), then the long amount.
     * The callback runs only on success, and the handler returns the success flag.
     */
    public void sendBet(byte slotId, long amount, Callback callback) throws Exception {
        OutboundMessage msg = new OutboundMessage("BET");
        msg.writeByte((byte) 0);
        msg.writeByte(slotId);
        msg.writeLong(amount);
        GU.send(msg, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage rspMsg, boolean success, String rspData) throws Exception {
                if (success && callback != null)
                    callback.call();
                return success;
            }
        }, false, true);
    }

    /**
     * Side-bet layout: type byte 1, the long amount shared by every target, a count byte, then one
     * byte per target seat; with eight seats the count fits in a byte.
     */
    public void sendSideBet(List<Byte> list, long amount, Callback callback) throws Exception {
        OutboundMessage msg = new OutboundMessage("BET");
        msg.writeByte((byte) 1);
        msg.writeLong(amount);
        msg.writeByte((byte) list.size());
        for (Byte b : list)
            msg.writeByte(b);
        GU.send(msg, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage rspMsg, boolean success, String rspData) throws Exception {
                if (success && callback != null)
                    callback.call();
                return success;
            }
        }, false, true);
    }

    /**
     * Any open dialog is closed first so at most one exists, and nothing opens once the ui is
     * gone.
     */
    private void showBetDialog(long maxBetAmount, ArgCallback<Long> callback) {
        hideBetDialog();
        if (ui == null)
            return;
        if (lastBetAmount < rate)
            lastBetAmount = rate;
        if (lastBetAmount > maxBetAmount)
            lastBetAmount = maxBetAmount;
        // The stored default is clamped again here because this method can be reached with a new
        // maxBetAmount.
        betDialog = new ChuongBetDialog(lastBetAmount, rate, maxBetAmount, rate, callback);
        betDialog.show();
    }

    /**
     * Safe to call repeatedly; the field is cleared so a later call does nothing.
     */
    public void hideBetDialog() {
        if (betDialog != null) {
            betDialog.hide();
            betDialog = null;
        }
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();
        AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
        // HIT carries a bet type, sender seat, target seat and amount; a zero amount or an unknown
        // sender ignores the message.
        webSocketClient.registerHandler("HIT", new RequestHandler() {
            @Override
            public void handle(String code, InboundMessage msg) throws Exception {
                byte betType = msg.readByte();
                byte fromPlayerSlotId = msg.readByte();
                byte toPlayerSlotId = msg.readByte();
                long amount = msg.readLong();
                PCTableSlot fromSlot = getSlot(fromPlayerSlotId);
                if (amount == 0 || fromSlot == null)
                    return;
                // The sender seat's origin in stage coordinates is where the chip animation
                // starts.
                Vector2 sourcePosition = fromSlot.localToStageCoordinates(new Vector2(0, 0));
                switch (betType) {
                // Main bet: the amount is added to the target's bet slot, which is the pot for a
                // negative id, with chips flying for 0.3 s.
                case 0: {
                    BetSlot toSlot = getBetSlot(betType, toPlayerSlotId);
                    if (toSlot == null)
                        return;
                    toSlot.setBetAmount(toSlot.betAmount + amount, sourcePosition, 0.3f, 0);
                }
                    break;
                // Side-bet request aimed at the local player. An amount equal to rate picks the
                // single button and any other amount picks X2; with accept-all on, that button is
                // clicked at once.
                case 1:
                    if (toPlayerSlotId == getCPlayerSlotId()) {
                        ChuongCardSlot cardSlot = (ChuongCardSlot) fromSlot.getCardSlot();
                        if (acceptAllSideBetButton.isChecked()) {
                            Button button = amount == rate ? cardSlot.sideBetButton : cardSlot.sideBetButtonX2;
                            GU.performClick(button);
                        } else {
                            // Actions are cleared first so a repeated request does not stack a
                            // second endless pulse on the same button.
                            cardSlot.sideBetButton.clearActions();
                            cardSlot.sideBetButtonX2.clearActions();
                            cardSlot.addActor(cardSlot.sideBetButton);
                            cardSlot.addActor(cardSlot.sideBetButtonX2);
                            // Scales to 1.5 over 0.3 s and back over 0.3 s forever; this running
                            // action is what the accept-all toggle looks for.
                            RepeatAction action = Actions.forever(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.3f), Actions.scaleTo(1, 1, 0.3f)));

                            Button button = amount == rate ? cardSlot.sideBetButton : cardSlot.sideBetButtonX2;
                            button.addAction(action);
                        }
                    }
                    break;
                // The side bet with the local player is settled: both buttons stop pulsing and
                // leave the seat.
                case 2:
                    if (toPlayerSlotId == getCPlayerSlotId()) {
                        ChuongCardSlot cardSlot = (ChuongCardSlot) fromSlot.getCardSlot();
                        cardSlot.sideBetButton.clearActions();
                        cardSlot.sideBetButtonX2.clearActions();
                        cardSlot.sideBetButton.remove();
                        cardSlot.sideBetButtonX2.remove();

                        // The local seat id came from getCPlayerSlotId, so getSlot here resolves
                        // the local player's own seat.
                        Vector2 destination = getSlot(toPlayerSlotId).localToStageCoordinates(new Vector2(0, 0));
                        // First the pile shows the amount flying in from the local seat, then it
                        // is set to twice the amount with chips from the other seat, so it ends
                        // holding both stakes.
                        cardSlot.sideBetSlot.setBetAmount(amount, destination, 0.3f, 0);
                        cardSlot.sideBetSlot.setBetAmount(amount * 2, sourcePosition, 0.3f, 0);
                    }
                    break;
                }
            }
        });

        webSocketClient.registerHandler("SPREAD", new RequestHandler() {
            @Override
            public void handle(String code, InboundMessage msg) throws Exception {
                byte numberOfCard = msg.readByte();
                int slotCount = msg.readByte();
                final List<PCTableSlot> slots = new LinkedList<>();
                for (int i = 0; i < slotCount; i++) {
                    byte slotId = msg.readByte();
                    PCTableSlot slot = getSlot(slotId);
                    if (slot == null)
                        continue;
                    slots.add(slot);
                    PCCardLine defaultLine = slot.getCardSlot().getCardLine((byte) 0);
                    for (int j = 0; j < numberOfCard; j++) {
                        PCCard card = cs.createCard(getClosedCardId(), true);
                        if (defaultLine != null)
                            defaultLine.addCard(card, -1, false);
                    }
                }

                // Fresh zeroed counters per seat for determineNextCard; a null result skips that
                // seat, and the loop ends after a pass where every seat returns null.
                Map<PCTableSlot, IntegerHolder> currentSlotMap = new HashMap<>();
                Map<PCTableSlot, IntegerHolder> maxSlotMap = new HashMap<>();
                for (PCTableSlot slot : slots) {
                    currentSlotMap.put(slot, new IntegerHolder(0));
                    maxSlotMap.put(slot, new IntegerHolder(0));
                }
                // Each dealt card starts 0.07 s after the previous one; three seats with two cards
                // each give six cards, the last starting at 0.35 s and the final reveal at 0.42 s.
                float delay = 0;
                PCCardLine centerCardLine = getCenterCardSlot().getCardLine((byte) 0);
                final Vector2 vector = centerCardLine.localToStageCoordinates(new Vector2(0, 0));
                for (; ; ) {
                    boolean done = true;
                    for (PCTableSlot slot : slots) {
                        PCCard card = determineNextCard(slot, currentSlotMap, maxSlotMap);
                        if (card == null)
                            continue;
                        done = false;
                        PCCardLine defaultLine = (PCCardLine) card.getParent();
                        // The card jumps to the center line's stage position and takes the center
                        // line's scale, measured against its own line's, then animateReturn flies
                        // it back.
                        Vector2 localPosition = defaultLine.stageToLocalCoordinates(new Vector2(vector.x, vector.y));
                        card.setPosition(localPosition.x, localPosition.y, Align.center);
                        card.setScale(centerCardLine.getScaleX() / defaultLine.getScaleX());
                        GU.schedule(new Runnable() {
                            @Override
                            public void run() {
                                card.animateReturn(PCTable.moveDuration);
                            }
                        }, delay);
                        delay += 0.07f;
                    }
                    if (done)
                        break;
                }

                // Cards already in the center slot are also sent back to their resting place.
                for (PCCardLine cardLine : getCenterCardSlot().getLines())
                    for (PCCard card : cardLine.getCards())
                        card.animateReturn(PCTable.moveDuration);
                // Scheduled at the total delay: any card on the dealt seats that is not open gets
                // changeFace with its own id, and every line refreshes its visibility.
                GU.schedule(new Runnable() {
                    @Override
                    public void run() {
                        for (PCTableSlot slot : slots) {
                            PCCardSlot cardSlot = slot.getCardSlot();
                            for (PCCardLine cardLine : cardSlot.getLines()) {
                                for (PCCard card : cardLine.getCards())
                                    if (!card.isOpen()) {
                                        card.changeFace(card.getId(), true, true);
                                    }
                                cardLine.updateCardVisibility(true);
                            }
                        }
                    }
                }, delay);
            }
        });

        webSocketClient.registerHandler("SHOW_PLAYER_CARD", new RequestHandler() {
            @Override
            public void handle(String code, InboundMessage msg) throws Exception {
                // The sound plays before the seat checks, so it plays even when the seat is
                // unknown.
                GU.playSound("card_open");
                byte playerSlotId = msg.readByte();
                // Server card ids pass through svrIdsToIds before use, and all fields are read
                // before any early return, so the message is fully consumed.
                byte[] ids = svrIdsToIds(msg.readBytes());
                String caption = msg.readString();
                boolean open = msg.readByte() == 1;
                PCTableSlot slot = getSlot(playerSlotId);
                if (slot == null)
                    return;
                PCCardSlot cardSlot = slot.getCardSlot();
                if (cardSlot == null)
                    return;
                PCCardLine defaultLine = cardSlot.getLines().getFirst();
                // Open expands the line, and only other seats get the new ids, so the local
                // player's line keeps its current cards; closed collapses it and sets ids for any
                // seat.
                if (open) {
                    applyShowState(slot.getPlacement(), defaultLine);
                    if (playerSlotId != getCPlayerSlotId())
                        defaultLine.setCardIds(ids, true, true);
                } else {
                    applyHideState(slot.getPlacement(), defaultLine);
                    defaultLine.setCardIds(ids, true, true);
                }
                // Only the local player's line, while not open, gets the drag listener; every
                // other case removes it.
                if (!open && playerSlotId == getCPlayerSlotId()) {
                    for (PCCard card : defaultLine.getCards())
                        applyMouseHandlerOnCard(card);
                } else {
                    for (PCCard card : defaultLine.getCards())
                        removeMouseHandlerOnCard(card);
                }

                // A null or empty caption leaves any existing title; otherwise a centered label of
                // fixed preferred width 172 becomes the title at y 0.
                if (caption != null && !caption.isEmpty()) {
                    VisLabel label = new VisLabel(caption, "card_line_title") {
                        @Override
                        public float getPrefWidth() {
                            return 172.0f;
                        }
                    };
                    label.setAlignment(Align.center);
                    defaultLine.setTitleY(0);
                    defaultLine.setTitle(label);
                }

                // Re-places the OPEN button, whose state may change after a reveal.
                updateStateButton();
            }
        });

        // DIVIDE_CHIP gives a bet type and a count of transfers, each moving an amount from one
        // bet slot to another.
        webSocketClient.registerHandler("DIVIDE_CHIP", new RequestHandler() {
            @Override
            public void handle(String code, InboundMessage msg) throws Exception {
                byte betType = msg.readByte();
                byte count = msg.readByte();
                for (int i = 0; i < count; i++) {
                    byte fromSlotId = msg.readByte();
                    byte toSlotId = msg.readByte();
                    long amount = msg.readLong();
                    BetSlot fromBetSlot = getBetSlot(betType, fromSlotId);
                    BetSlot toBetSlot = getBetSlot(betType, toSlotId);
                    // A missing target drops the transfer; a missing source still credits the
                    // target, with no chip flight.
                    if (toBetSlot == null)
                        continue;

                    Vector2 sourceVector = null;
                    // No flight vector when the source is the target itself, so a transfer from a
                    // slot to itself only changes its total.
                    if (fromBetSlot != null && fromBetSlot != toBetSlot) {
                        sourceVector = fromBetSlot.localToStageCoordinates(new Vector2(0, 0));
                    }
                    LinkedList<Chip> lastChips = null;
                    if (fromBetSlot != null) {
                        // The source drops at once, for example a 3000 pot giving 1000 becomes
                        // 2000, and its last chips are passed on to fly into the target.
                        fromBetSlot.setBetAmount(fromBetSlot.betAmount - amount, sourceVector, 0, 0);
                        lastChips = fromBetSlot.lastChips;
                    }
                    toBetSlot.setBetAmount(toBetSlot.betAmount + amount, lastChips, sourceVector, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY, null);
                }
            }
        });
    }

    /**
     * Lets the player drag their own closed cards, only while the state code is "prepare" and the
     * card is not already flying.
     */
    @Override
    public void applyMouseHandlerOnCard(final PCCard card) {
        card.addListener(new InputListener() {
            // card center and touch point, both in the parent's coordinates
            private Vector2 cp;
            private Vector2 mp = new Vector2();

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false refuses the touch, so touchDragged never runs for it and cp is
                // always set when dragging.
                if (card.flying)
                    return false;
                State state = getState();
                if (state != null && state.code.equals("prepare")) {
                    mp.x = x;
                    mp.y = y;
                    mp = card.localToParentCoordinates(mp);
                    // The center is taken in the same parent coordinates as the touch point, so
                    // their difference is the grab offset.
                    cp = new Vector2(card.getX() + card.getWidth() / 2, card.getY() + card.getHeight() / 2);
                    return true;
                }
                return false;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // The state is checked again because it can leave "prepare" mid-drag, after which
                // the card stops following.
                State state = getState();
                if (state != null && state.code.equals("prepare")) {
                    Vector2 position = card.localToParentCoordinates(new Vector2(x, y));
                    // keep the dragged card inside a fixed area around its line
                    float newX = Math.min(Math.max(position.x - mp.x + cp.x, -240), 240);
                    float newY = Math.min(Math.max(position.y - mp.y + cp.y, -64), 192);
                    card.setPosition(newX, newY, Align.center);
                }
            }
        });
    }

    @Override
    public void applyShowState(String placement, PCCardLine line) {
        // Every placement expands the line the same way.
        line.expand();
    }

    @Override
    public void applyHideState(String placement, PCCardLine line) {
        // Every placement collapses the line the same way.
        line.collapse();
    }

    // betType 0 is the main bet (negative slot id means the pot), otherwise the side bet
    private BetSlot getBetSlot(byte betType, byte slotId) {
        // A negative id with any bet type other than 0 yields null, so the side bet has no pot,
        // and an unknown seat also yields null.
        if (slotId < 0)
            return betType == 0 ? potBetSlot : null;
        PCTableSlot slot = getSlot(slotId);
        if (slot == null)
            return null;
        return betType == 0 ? slot.betSlot : ((ChuongCardSlot) slot.getCardSlot()).sideBetSlot;
    }

    @Override
    public void destroyHandlers() {
        // Only HIT, SPREAD and DIVIDE_CHIP are unregistered here, and only when a client still
        // exists.
        super.destroyHandlers();
        AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
        if (webSocketClient != null) {
            webSocketClient.unregisterHandler("HIT");
            webSocketClient.unregisterHandler("SPREAD");
            webSocketClient.unregisterHandler("DIVIDE_CHIP");
        }
    }

    /* -------------------------------------------------------------- */
    @Override
    protected String[] getVisibleCommandCodes() {
        // OPEN is the only command shown on this table.
        return new String[] { "OPEN" };
    }

    @Override
    public void updateStateButton() {
        // The OPEN button is centered horizontally, 8 px below the bottom seat's y, at 144 by 58;
        // it is left alone when there is no ui or bottom seat.
        super.updateStateButton();

        if (ui == null)
            return;

        PCTableSlot slot = getSlotByPlacement("b");
        if (slot == null)
            return;

        float y = slot.getY();
        positionStateButton("OPEN", GU.clientHW(), y - 8, 144, 58);
    }

    @Override
    public void enterState(State state) {
        // The grab and release buttons only appear for a null state or "viewTable"; any other
        // state removes them.
        super.enterState(state);

        Group ui = this.ui;
        if (ui == null)
            return;

        if (state != null && !state.code.equals("viewTable")) {
            seizeButton.remove();
            unseizeButton.remove();

            // Any state but "bet" closes the dialog and removes every bet button, including each
            // seat's side-bet buttons, then stops.
            if (!state.code.equals("bet")) {
                hideBetDialog();

                potBetButton.remove();
                acceptAllSideBetButton.remove();
                sideBetAllButton.remove();
                sideBetAllButtonX2.remove();

                if (getSlots() != null) {
                    for (PCTableSlot slot : getSlots()) {
                        ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
                        cardSlot.sideBetButton.remove();
                        cardSlot.sideBetButtonX2.remove();
                    }
                }

                return;
            }

            // In "bet" the four table bet buttons are shown to everyone, including the owner.
            ui.addActor(potBetButton);
            ui.addActor(acceptAllSideBetButton);
            ui.addActor(sideBetAllButton);
            ui.addActor(sideBetAllButtonX2);

            // With no owner, or when the local player owns the table, there is no dialog and no
            // side-bet buttons.
            if (getOwnerSlotId() < 0 || getCPlayerSlotId() == getOwnerSlotId()) {
                return;
            }

            // Opens the main bet dialog aimed at the local player's own seat.
            requestBetInput(getCPlayerSlotId());

            if (getSlots() != null) {
                for (PCTableSlot slot : getSlots()) {
                    if (slot.getPlayer() == null)
                        continue;
                    // Side-bet buttons appear, not pulsing, on each occupied seat other than the
                    // owner's and the local player's.
                    if (slot.getId() != getOwnerSlotId() && slot.getId() != getCPlayerSlotId()) {
                        ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
                        cardSlot.sideBetButton.clearActions();
                        cardSlot.sideBetButtonX2.clearActions();
                        cardSlot.addActor(cardSlot.sideBetButton);
                        cardSlot.addActor(cardSlot.sideBetButtonX2);
                    }
                }
            }
        } else {
            // Grab is offered when no seat owns the table, release only to the owner, and nothing
            // to other players.
            if (getOwnerSlotId() < 0) {
                ui.addActor(seizeButton);
            } else if (getOwnerSlotId() == getCPlayerSlotId()) {
                ui.addActor(unseizeButton);
            }
        }
    }

    @Override
    public void loadBoardData(InboundMessage msg, boolean cardDealingAnimation) throws Exception {

        // Bet piles are zeroed and line titles cleared before reloading; the pot reset also sits
        // inside this check.
        if (getSlots() != null) {
            for (PCTableSlot slot : getSlots()) {
                slot.betSlot.setBetAmount(0, null, 0.3f, 0);

                ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
                PCCardLine defaultLine = cardSlot.getCardLine((byte) 0);
                if (defaultLine != null)
                    defaultLine.setTitle(null);

                cardSlot.sideBetSlot.setBetAmount(0, null, 0, 0);
            }
            potBetSlot.setBetAmount(0, null, 0.3f, 0);
        }

        // The message is read in order, so this must follow super, which reads the shared part
        // first.
        super.loadBoardData(msg, cardDealingAnimation);

        byte cPlayerSlotId = getCPlayerSlotId();
        // The pot section is a count followed by seat and amount pairs; entries of 1000 and 2000
        // make a pot of 3000.
        byte betCount = msg.readByte();
        long totalPot = 0;
        for (byte i = 0; i < betCount; i++) {
            byte slotId = msg.readByte();
            long amount = msg.readLong();
            totalPot += amount;
            if (slotId == cPlayerSlotId)
                cPlayerSlotId += amount;
        }

        potBetSlot.setBetAmount(totalPot, null, 0, 0);
    }

    @Override
    protected void loadSlotData(PCTableSlot slot, InboundMessage msg, boolean cardDealingAnimation) throws Exception {
        // Reads this seat's part after the base data: a main bet list whose amounts are summed
        // into the seat's pile, and a second list of the same layout that is read and dropped.
        super.loadSlotData(slot, msg, cardDealingAnimation);
        byte betCount = msg.readByte();
        long money = 0;
        // The seat id bytes are skipped; only the amounts count.
        for (byte i = 0; i < betCount; i++) {
            msg.readByte();
            money += msg.readLong();
        }

        // A null slot still has its bytes read, keeping the message aligned for the next seat.
        if (slot != null) {
            slot.betSlot.setBetAmount(money, null, 0, 0);
        }

        // These values are read only to move past them.
        betCount = msg.readByte();
        for (byte i = 0; i < betCount; i++) {
            msg.readByte();
            msg.readLong();
        }
    }

    @Override
    public void setTurn(byte serverSlotId, long duration, long roundPeriod) {
        // Every occupied seat's countdown stops first, so a zero or negative duration just clears
        // all timers.
        if (getSlots() != null) {
            for (PCTableSlot slot : getSlots()) {
                if (slot.getPlayer() != null)
                    slot.stopCountdown();
            }
        }

        if (duration > 0) {
            PCTableSlot slot = getSlot(serverSlotId);
            // An unknown or empty server seat starts the timer on every occupied seat not held by
            // the owner at once.
            if (slot == null || slot.getPlayer() == null) {
                if (getSlots() != null) {
                    for (PCTableSlot temp : getSlots()) {
                        if (temp.getPlayer() != null && !temp.getPlayer().isOwner()) {
                            temp.setTurnDuration(duration);
                            if (roundPeriod > 0)
                                temp.setMatchDuration(roundPeriod);
                        }
                    }
                }
                return;
            }
            slot.setTurnDuration(duration);
            // The match period is applied only when positive, and only to the seat that holds the
            // turn.
            if (roundPeriod > 0)
                slot.setMatchDuration(roundPeriod);
        }
    }

    @Override
    public boolean shouldShowPlayerStatusOnGameOver() {
        return false;
    }

    @Override
    public byte getNumberOfSlot() {
        // Matches the eight placements below and the wrap-around in getSlotIndex.
        return 8;
    }

    @Override
    public Map<Byte, String> getSlotPlacementByIndex() {
        // Index 0 at the bottom is the local player's, and index 7 at the top is where
        // getSlotIndex puts the owner; LinkedHashMap keeps this order.
        Map<Byte, String> map = new LinkedHashMap<>();
        map.put((byte) 0, "b");
        map.put((byte) 1, "br");
        map.put((byte) 2, "r");
        map.put((byte) 3, "tr");
        map.put((byte) 4, "tl");
        map.put((byte) 5, "l");
        map.put((byte) 6, "bl");
        map.put((byte) 7, "t");
        return map;
    }

    @Override
    public void ownerSlotIdChanged(boolean display) {
        super.ownerSlotIdChanged(display);

        if (display) {
            // The message key depends on whether a seat now owns the table, and it is shown 88 px
            // lower than displayMessage places it.
            Group dm = displayMessage(GU.getString("CHUONG." + (getOwnerSlotId() < 0 ? "NO_OWNER" : "OWNER_CHANGED")), "large", 5);
            dm.setY(dm.getY() - 88);
        }

        Group ui = this.ui;
        if (ui == null)
            return;

        // Both are removed and one re-added whatever the current state, the same choice enterState
        // makes outside betting.
        seizeButton.remove();
        unseizeButton.remove();

        if (getOwnerSlotId() < 0) {
            ui.addActor(seizeButton);
        } else if (getOwnerSlotId() == getCPlayerSlotId()) {
            ui.addActor(unseizeButton);
        }
    }

    @Override
    protected byte getSlotIndex(byte serverSlotId) {
        // With local seat 2 and owner 5, the local seat maps to index 0 and the owner to 7.
        if (cPlayerSlotId >= 0) {
            if (cPlayerSlotId == serverSlotId) {
                return 0;
            }

            if (ownerSlotId >= 0 && cPlayerSlotId != ownerSlotId && serverSlotId == ownerSlotId) {
                return (byte) (getNumberOfSlot() - 1);
            }

            // Seats are counted clockwise from the local seat, wrapping by eight: server 0 gives
            // -2 + 8 = 6.
            byte offset = (byte) (serverSlotId - cPlayerSlotId);
            if (offset < 0)
                offset += getNumberOfSlot();

            // Seats on the far side of the owner drop one index to fill the owner's gap. With
            // local 2 and owner 5, servers 3, 4, 6, 7, 0, 1 become 1, 2, 3, 4, 5, 6.
            if (ownerSlotId >= 0 && cPlayerSlotId != ownerSlotId) {
                boolean shift;
                if (ownerSlotId > cPlayerSlotId) {
                    shift = serverSlotId < cPlayerSlotId || serverSlotId > ownerSlotId;
                } else {
                    // With local 5 and owner 2, only seats between them shift: server 3 gives 6
                    // then 5, and server 4 gives 7 then 6.
                    shift = serverSlotId < cPlayerSlotId && serverSlotId > ownerSlotId;
                }
                if (shift)
                    offset--;
            }

            return offset;
        } else if (ownerSlotId >= 0) {
            if (serverSlotId == ownerSlotId) {
                return (byte) (getNumberOfSlot() - 1);
            }

            // Without a local seat the owner still takes the top, and the seat after it takes the
            // bottom; with owner 2, server 3 gives 0.
            byte offset = (byte) (serverSlotId - ownerSlotId - 1);
            if (offset < 0)
                offset += getNumberOfSlot();
            return offset;
        } else {
            // With neither a local seat nor an owner, the server id is used unchanged.
            return serverSlotId;
        }
    }

    @Override
    public void applySlotPosition(final PCTableSlot slot, final String placement, boolean animate) {
        // Integer division spreads the width beyond 1200 px; at 1800 px the gap is 200, putting
        // right-side seats at center plus 800, minus expectedHW, minus 8.
        int gap = (GU.clientWidth() - 1200) / 3;
        float x, y;
        switch (placement) {
        case "t":
            x = GU.clientHW();
            y = GU.clientHeight() - PlayerImpl.expectedHH + 32;
            break;
        case "b":
            x = GU.clientHW();
            y = PlayerImpl.expectedHH + 16;
            break;
        case "r":
        case "br":
        case "tr":
            x = GU.clientHW() + 600 + gap - PlayerImpl.expectedHW - 8;
            y = GU.clientHH() - 8;
            break;
        // Every remaining placement, including "l", "bl" and "tl", mirrors the right-side x on the
        // left.
        default:
            x = GU.clientHW() - (600 + gap - PlayerImpl.expectedHW - 8);
            y = GU.clientHH() - 8;
            break;
        }

        // Corner seats keep their side's x but move y near the bottom or the top.
        switch (placement) {
        case "bl":
        case "br":
            y = PlayerImpl.avatarHSize + 96 - 16;
            break;
        case "tl":
        case "tr":
            y = GU.clientHeight() - (PlayerImpl.avatarHSize + 96) - 16;
            break;
        }

        slot.setPosition(x, y, animate);
    }
}
