/*
 * Runs one playing-card table on top of PCTable: it builds the card sprite, loads board snapshots
 * from inbound messages, animates server MOVE messages between slot lines and the center slot, and
 * sends the selected hand cards with the board state. Replays turn text movie lines into a
 * MatchData list of MoveData records, which replayDoForward and replayDoBackward apply or reverse
 * one at a time through moveCards. The sprite field cs is set in createUI and nulled in destroyUI,
 * and card creation is skipped while it is null. lastFiredCardLines is shared between
 * createFiredCardLine and the center slot. The MOVE handler is registered in doCreateHandlers and
 * removed in destroyHandlers.
 */
package com.velvolor.game.core.playingcard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShareMatchCallback;
import com.velvolor.game.core.Competitor;
import com.velvolor.game.core.ReplayMatchData;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.IntegerHolder;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class GameTable extends PCTable<PCTableSlot> {

    /**
     * Holds the four newest fired lines in the center slot, newest at index 0. createFiredCardLine
     * shifts it on each call, removes the line pushed into index 3 and dims the lines at indexes 1
     * and 2.
     */
    private PCCardLine[] lastFiredCardLines = new PCCardLine[4];
    /**
     * Set by moveCards when a card moves within one slot into line index 3.
     */
    public PCCard lastRemovedCard;

    /**
     * One replay step built by prepareReplaying: type is a single letter ('p', 'r', 's', 'e', 'd',
     * 't', 'f' or 'c'), slot is the acting player's slot (left null for 'c'), and cards holds
     * client ids converted from human codes.
     */
    public static class MoveData {
        public char type;
        public PCTableSlot slot;
        public byte[] cards;
        public byte targetSlotId;
    }

    /**
     * Parsed replay: moves in play order, indexed by the replay turn, the result fields joined
     * with ';', and start and end times parsed from yyyyMMddHHmmss text.
     */
    public static class MatchData extends ReplayMatchData{
        public List<MoveData> moves = new LinkedList<>();
        public String result;

        public Date startTime;
        public Date endTime;

        @Override
        public int getNumberOfMove() {
            return moves.size();
        }

    }

    public GameTable(String tableName, boolean replaying, Place place) {
        super(tableName, replaying, place);
    }

    @Override
    public void createUI() throws Exception {
        cs = createPlayingCardSprite();
        super.createUI();
    }

    /**
     * Uses the app's deck atlas and the five scale getters in order from largest to smallest, so a
     * subclass changes card sizes by overriding the getters.
     */
    public PlayingCardSprite createPlayingCardSprite() {
        return new PlayingCardSprite(( (App) (GU.getApp())).deckAtlas,
                getCardLargeScale(),
                getCardNormalScale(),
                getCardSmallScale(),
                getCardTinyScale(),
                getCardExtraTinyScale()
        );
    }

    @Override
    public void destroyUI() {
        super.destroyUI();
        // With cs null, moveCards returns early and loadSlotData creates no cards.
        cs = null;
    }

    /**
     * Default scales are 1.2, 1.0, 0.7, 0.5 and 0.4 relative to the normal card size.
     */
    public float getCardLargeScale() {
        return 1.2f;
    }
    public float getCardNormalScale() {
        return 1.0f;
    }
    public float getCardSmallScale() {
        return 0.7f;
    }
    public float getCardTinyScale() {
        return 0.5f;
    }
    public float getCardExtraTinyScale() {
        return 0.4f;
    }

    @Override
    public byte[] svrIdsToIds(byte[] svrIds) {
        return CardUtil.svrIdsToIds(svrIds);
    }

    @Override
    public byte[] idsToSvrIds(byte[] ids) {
        return CardUtil.idsToSvrIds(ids);
    }

    @Override
    public PCTableSlot createTableSlot(byte id) {
        return new PCTableSlot(id, createCardSlot((byte)4));
    }

    @Override
    public byte getClosedCardId() {
        return PlayingCardSprite.CLOSED_ID;
    }

    @Override
    public byte getNumberOfSlot() {
        if (isReplaying()) {
            return 4;
        } else {
            Map<String, String> tableAttrs = GU.getCPlayer().getTableAttrs();
            String numberOfSlotStr = tableAttrs == null ? null : tableAttrs.get("maxNumberOfSlot");

            if (numberOfSlotStr != null && !numberOfSlotStr.isEmpty()) {
                return Byte.valueOf(numberOfSlotStr);
            }
            return 4;
        }
    }

    @Override
    public void loadBoardData(final InboundMessage resData, boolean own) throws Exception {
        clearCards();
        if (getSlots() != null) {
            for (PCTableSlot slot : getSlots()) {
                PCCardSlot cardSlot = slot.getCardSlot();
                cardSlot.setIcon(null, (byte)0, true);
                // Slots placed at "b" keep their first line unchanged; the others hide it while
                // playing and show it otherwise.
                if (!cardSlot.getPlacement().equals("b")) {
                    PCCardLine line = cardSlot.getLines().getFirst();
                    if (isPlaying()) {
                        applyHideState(cardSlot.getPlacement(), line);
                    } else {
                        applyShowState(cardSlot.getPlacement(), line);
                    }
                }
                // Tint goes back to opaque white and the slot attributes are cleared before new
                // data is loaded.
                slot.setColor(new Color(1, 1, 1, 1));
                slot.setAttr(null, null, null, null);
            }
        }

        final List<PCTableSlot> playerSlots = new LinkedList<>();
        PCTableSlot playerSlot;
        // A slot id with no slot gives null, which is left out of playerSlots, but its data is
        // still read into the center slot by loadSlotData so the message stays aligned.
        for (byte n = resData.readByte(); n > 0; n--) {
            playerSlot = getSlot(resData.readByte());
            if (playerSlot != null) {
                playerSlots.add(playerSlot);
            }
            loadSlotData(playerSlot, resData, own);
        }

        //MOVE card
        float delay = 0;
        if (own) {
            // Per-slot line and card cursors for determineNextCard, both starting at 0, so each
            // slot is walked from its first card in its first line.
            Map<PCTableSlot, IntegerHolder> slotsLineIndex = new HashMap<>();
            Map<PCTableSlot, IntegerHolder> slotsCardIndex = new HashMap<>();
            for (PCTableSlot aSlot : playerSlots) {
                slotsLineIndex.put(aSlot, new IntegerHolder(0));
                slotsCardIndex.put(aSlot, new IntegerHolder(0));
            }

            PCCardLine centerLine =  getCenterCardSlot().getCardLine((byte)0);
            final Vector2 sourcePos = centerLine.localToStageCoordinates(new Vector2(0, 0));
            Vector2 targetPos;
            boolean isDoneAll = false;
            PCCardLine line;
            PCCard card;
            // Each pass hands every slot its next card; the loop ends on the first pass where no
            // slot has a card left. Example: slot A with 3 cards and B with 2 are dealt A,B,A,B,A
            // at delays 0, 0.07, 0.14, 0.21 and 0.28 seconds.
            while (!isDoneAll) {
                isDoneAll = true;

                for (PCTableSlot aSlot : playerSlots) {
                    card = determineNextCard(aSlot, slotsLineIndex, slotsCardIndex);
                    if (card == null) {
                        continue;
                    }
                    //calculate destination
                    line = (PCCardLine)card.getParent();
                    // The center line's stage position is converted into the card's own line
                    // coordinates, so the card starts on the center line and animateReturn carries
                    // it to its slot. The scale ratio keeps its size equal to a center card, e.g.
                    // center scale 1.0 over line scale 0.5 gives 2.
                    targetPos = line.stageToLocalCoordinates(new Vector2(sourcePos.x, sourcePos.y));
                    card.setPosition(targetPos.x, targetPos.y, Align.center);
                    card.setScale(centerLine.getScaleX() / line.getScaleX());
                    //play animation
                    final PCCard myCard = card;
                    GU.schedule(new Runnable() {
                        @Override
                        public void run() {
                            myCard.animateReturn(PCTable.moveDuration);
                        }
                    }, delay);
                    // Each dealt card starts 0.07 seconds after the one before; the total delay is
                    // reused below to time the face-up turn.
                    delay += 0.07f;

                    isDoneAll = false;
                }
            }

            // Center cards return at once, without the deal stagger.
            for (PCCardLine aLine : getCenterCardSlot().getLines()) {
                for (PCCard aCard : aLine.getCards()) {
                    aCard.animateReturn(PCTable.moveDuration);
                }
            }
        } else {
            // Without the deal animation, card positions are applied directly.
            updateCardPosition(null, 0);
        }

        if (own) {
            // Scheduled at the total deal delay so it runs once every dealt card has started its
            // return. Every face-down card in the player slots is turned face up with its current
            // id, then each line refreshes card visibility.
            GU.schedule(new Runnable() {
                @Override
                public void run() {
                    for (PCTableSlot aSlot : playerSlots) {
                        for (PCCardLine line : aSlot.getCardSlot().getLines()) {
                            for (PCCard aCard : line.getCards()) {
                                if (!aCard.isOpen()) {
                                    aCard.changeFace(aCard.getId(), true, true);
                                }
                            }
                            line.updateCardVisibility(true);
                        }
                    }
                }
            }, delay);
        }
    }

    /**
     * Reads a count of line records, each a 1-based line index and a signed count. A negative
     * count means an array of server ids follows; a zero or positive count means that many closed
     * placeholder cards. A null playerSlot loads into the center slot.
     */
    protected void loadSlotData(PCTableSlot playerSlot, InboundMessage resData, boolean own) throws Exception {
        PCCardSlot cardSlot;
        if (playerSlot == null) {
            cardSlot = getCenterCardSlot();
        } else {
            cardSlot = playerSlot.getCardSlot();
        }

        for (byte n = resData.readByte(); n > 0; n--) {
            byte lineIndex = (byte)(resData.readByte() - 1);
            PCCardLine vLine = cardSlot.getCardLine(lineIndex);
            byte vLineCount = resData.readByte();

            if (vLineCount < 0) {
                //firedCards
                byte[] svrIds = resData.readBytes();
                byte[] ids = svrIdsToIds(svrIds);

                List<PCCard> firedCards = new LinkedList<>();

                boolean c;
                PCCard card;
                for (byte id : ids) {
                    if (cs != null) {
                        // The flag passed to createCard is true for center cards, for every card
                        // when own is false, and for closed ids; it is false only for real ids in
                        // player slots of an own load.
                        c = cardSlot == getCenterCardSlot() || !own || id == this.getClosedCardId();
                        card = cs.createCard(id, c);
                        // Open ids for the center are gathered and added together to one fired
                        // line after the loop; closed center ids and all player cards go straight
                        // into vLine.
                        if (cardSlot == getCenterCardSlot() && id != this.getClosedCardId()) {
                            //FIRE
                            firedCards.add(card);
                        } else {
                            //closed and open own cards
                            if (playerSlot != null && isCPlayerHandLine(playerSlot.getId(), lineIndex)) {
                                //own cards
                                this.applyMouseHandlerOnCard(card);
                            }
                            if (vLine != null) {
                                vLine.addCard(card, -1, false);
                            }
                        }
                    }
                }
                if (firedCards.size() > 0) {
                    // For the center slot this normally creates a new fired line sized to the
                    // gathered cards; in replays of game "0" it returns the existing line at index
                    // 1 instead.
                    PCCardLine firedLine = determineTargetCardLine(getCenterCardSlot(), (byte)1, (byte)firedCards.size());
                    if (firedLine != null) {
                        for (PCCard aCard : firedCards) {
                            firedLine.addCard(aCard, -1, false);
                        }
                        firedLine.alignElements(true);
                    }
                }
            } else {
                //closed card
                for (byte m = vLineCount; m>0; m--) {
                    if (cs != null) {
                        PCCard card = cs.createCard(getClosedCardId(), true);

                        if (playerSlot != null && isCPlayerHandLine(playerSlot.getId(), lineIndex)) {
                            //own cards
                            this.applyMouseHandlerOnCard(card);
                        }
                        if (vLine != null) {
                            vLine.addCard(card, -1, false);
                        }
                    }
                }
            }
            if (vLine != null) {
                vLine.alignElements(false, false);
            }
        }
    }

    /**
     * Returns the card at the slot's card cursor in the line at its line cursor and advances the
     * card cursor. When a line runs out, the card cursor resets to 0 and the line cursor moves on.
     * Once past the last line it returns null on every later call. Both maps must hold an entry
     * for player.
     */
    protected PCCard determineNextCard(PCTableSlot player, Map<PCTableSlot, IntegerHolder> slotsLineIndex, Map<PCTableSlot, IntegerHolder> slotsCardIndex) {
        IntegerHolder lineIndex = slotsLineIndex.get(player);
        IntegerHolder cardIndex = slotsCardIndex.get(player);
        LinkedList<PCCardLine> lines = player.getCardSlot().getLines();

        while (lineIndex.value < lines.size()) {
            List<PCCard> cards = lines.get(lineIndex.value).getCards();
            if (cardIndex.value < cards.size()) {
                return cards.get(cardIndex.value ++);
            }

            cardIndex.value = 0;
            lineIndex.value ++;
        }

        return null;
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();

        // MOVE payload: server card ids, source slot id and 1-based line, target slot id and
        // 1-based line, then the insertion index.
        GU.getWebSocketClient().registerHandler("MOVE", new RequestHandler() {
            @Override
            public void handle(String cmd, InboundMessage resData) throws Exception {
                byte[] cardIds = svrIdsToIds(resData.readBytes());

                //SRC slot
                byte fromSlotId = resData.readByte();
                byte fromLineId = (byte)(resData.readByte() - 1);

                //DST slot
                byte toSlotId = resData.readByte();
                byte toLineId = (byte)(resData.readByte() - 1);

                //Index
                byte index = resData.readByte();

                byte ownSlotId = GameTable.this.getCPlayerSlotId();

                //=== EAT sound
                if (ownSlotId == fromSlotId && toLineId == 1 && fromLineId == 3) {
                    GU.playSound("eat_lost");
                } else if (ownSlotId == toSlotId && toLineId == 1 && fromLineId == 3) {
                    GU.playSound("eat_win");
                }
                //=== PUSH/PULL card sound
                if (toSlotId >= 0 && (fromSlotId != toSlotId || fromLineId == toLineId)) {
                    //PULL card
                    GU.playSound("card_take");
                } else {
                    //PUSH card
                    GU.schedule(new Runnable() {
                        @Override
                        public void run() {
                            GU.playSound("card_drop");
                        }
                    }, 0.15f);
                }

                //execute
                GameTable.this.moveCards(cardIds, fromSlotId, fromLineId, toSlotId, toLineId, index, -1);

                //update slot
                GameTable.this.updateStateButton();
            }
        });

    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();

        AbstractWebSocketClient aWebSocketClient = GU.getWebSocketClient();
        // The client may already be gone at teardown, so unregistering is skipped when it is null.
        if (aWebSocketClient != null) {
            aWebSocketClient.unregisterHandler("MOVE");
        }
    }

    public PCCardLine determineTargetCardLine(PCCardSlot cardSlot, byte lineIndex, byte numberOfCard) {
        // The center slot gets a new fired line in live play and in replays whose game id is not
        // "0". Replays of game "0" and every player slot use the existing line at lineIndex, and
        // LinkedList.get throws IndexOutOfBoundsException if that line is absent.
        if (cardSlot == getCenterCardSlot() && (!isReplaying() || !replayGameId.equals("0"))) {
            //FIRED
            return createFiredCardLine(numberOfCard);
        } else {
            return cardSlot.getLines().get(lineIndex);
        }
    }

    public PCCardLine createFiredCardLine(byte numberOfCard) {
        PCCardLine aFiredCardLine =  new PCCardLine(cs);
        aFiredCardLine.setScale(cs.nScale);
        // Line width grows by 0.8 card widths per extra card in landscape, 0.6 in portrait, capped
        // at 480 or 360. Example: 5 cards, cs.w 100, landscape gives 4*100*0.8 = 320, under the
        // 480 cap.
        aFiredCardLine.update(false,
                Math.min(((int)((numberOfCard-1) * cs.w * (GU.landscapeMode() ? 0.8f : 0.6f))), GU.landscapeMode() ? 480 : 360),
                0,
                cs.w,
                0,
                Align.center,
                false, false, true
        );
        // Random offset of up to 44 (landscape) or 32 (portrait) on x, and up to 24 on y shifted
        // down by 28, so successive fired lines land at scattered positions.
        aFiredCardLine.setPosition(GU.landscapeMode() ? Math.round(Math.random() * 88 - 44) : Math.round(Math.random() * 64 - 32), Math.round(Math.random() * 48 - 24) - 28);

        getCenterCardSlot().addCardLine(aFiredCardLine);

        // After the shift, index 0 is the new line, 1 the previous one (tinted 0xcccccc), 2 the
        // one before (tinted 0x888888), and the line now at 3 is removed from the stage.
        lastFiredCardLines[3] = lastFiredCardLines[2];
        lastFiredCardLines[2] = lastFiredCardLines[1];
        lastFiredCardLines[1] = lastFiredCardLines[0];
        lastFiredCardLines[0] = aFiredCardLine;

        if (lastFiredCardLines[3] != null) {
            lastFiredCardLines[3].remove();
        }
        if (lastFiredCardLines[2] != null) {
            for (PCCard aCard : lastFiredCardLines[2].getCards()) {
                aCard.setColor(new Color(0x888888ff));
            }
        }
        if (lastFiredCardLines[1] != null) {
            for (PCCard aCard : lastFiredCardLines[1].getCards()) {
                aCard.setColor(new Color(0xccccccff));
            }
        }

        return aFiredCardLine;
    }

    public void moveCards(byte[] toCardIds, byte fromSlotId, byte fromLineId, byte toSlotId, byte toLineId, byte toCardIndex, float d) {
        // Shorthand that treats the source cards as valid.
        moveCards(toCardIds, true, fromSlotId, fromLineId, toSlotId, toLineId, toCardIndex, d);
    }

    /**
     * Unknown slot ids map to the center slot. For each id the card is looked up in the source
     * slot; failing that, a closed placeholder in the source line is flipped to that id; failing
     * that, a new card is created in the source line. All cards are prepared first, then added to
     * the target line at toCardIndex, which is aligned and animated.
     */
    public void moveCards(byte[] toCardIds, boolean validSrcCard, byte fromSlotId, byte fromLineId, byte toSlotId, byte toLineId, byte toCardIndex, float duration) {
        // Null or empty ids, or no sprite, leave the table unchanged.
        if (cs == null || toCardIds == null || toCardIds.length == 0) {
            return;
        }
        PCTableSlot fromSlot, toSlot;
        PCCardLine fromLine, toLine;
        PCCardSlot srcCardSlot, dstCardSlot;
        PCCard card;

        // Any negative duration selects the default move duration.
        if (duration < 0) {
            duration = PCTable.moveDuration;
        }

        fromSlot = getSlot(fromSlotId);
        toSlot = getSlot(toSlotId);
        srcCardSlot = fromSlot == null ? getCenterCardSlot() : fromSlot.getCardSlot();
        dstCardSlot = toSlot == null ? getCenterCardSlot() : toSlot.getCardSlot();
        fromLine = srcCardSlot.getCardLine(fromLineId);

        // Resolved before the loop, so a move into the center creates exactly one fired line for
        // the whole batch.
        toLine = determineTargetCardLine(dstCardSlot, toLineId, (byte) toCardIds.length);

        byte ownSlotId = getCPlayerSlotId();
        List<PCCard> movedCards = new LinkedList<>();
        for (byte id : toCardIds) {
            card = findCard(srcCardSlot, id);
            if (card == null) {
                // Hidden cards are closed placeholders, so the real id is shown by flipping one of
                // them rather than creating a duplicate.
                card = fromLine.findCard(getClosedCardId());
                if (card != null) {
                    card.changeFace(id, validSrcCard, false);
                } else {
                    card = cs.createCard(id, validSrcCard);
                    // A created card goes to the end of a center line but to the front (index 0)
                    // of a player line.
                    fromLine.addCard(card, srcCardSlot == getCenterCardSlot() ? -1 : 0, false);
                }
            } else {
                // With validSrcCard false, a found card is re-faced with the false flag, matching
                // how a created card would be built.
                if (!validSrcCard) {
                    card.changeFace(id, validSrcCard, false);
                }
            }
            changeCardState(card, PCCard.STATE_CENTER);
            card.setHighlight(false);
            movedCards.add(card);

            prepareMove(fromSlotId, fromLineId, toSlotId, toLineId, toLine, card);

            if (ownSlotId >=0 && toSlotId == ownSlotId && toLineId == 0) {
                //register handler for dropped cards if they are own cards
                applyMouseHandlerOnCard(card);
            }

            if (fromSlotId == toSlotId && toLineId == 3) {
                lastRemovedCard = card;
            }
        }

        for (PCCard aCard : movedCards) {
            toLine.doAdd(aCard, toCardIndex, true);
        }

        toLine.alignElements(false);
        //move the new card line
        toLine.animateReturn(duration);
        // The source line closes its gap in a quarter of the move time; it is skipped when the
        // source and target lines are the same.
        if (fromLine != toLine) {
            //move the source card line if it is not the same as target card line
            fromLine.animateReturn(duration / 4);
        }
    }

    public void prepareMove(byte sourceSlotId, byte sourceLineId, byte targetSlotId, byte targetLineId, PCCardLine targetLine, PCCard card) {
        //card will be moved to a area other than its parent
        removeMouseHandlerOnCard(card);

        targetLine.prepareAdd(card);
    }

    @Override
    public void fillBoardState(OutboundMessage reqData, Callback callback) throws Exception {
        PCTableSlot cPlayerSlot = this.getSlot(getCPlayerSlotId());
        if (cPlayerSlot == null) {
            return;
        }

        PCCardLine hand = cPlayerSlot.getCardSlot().getLines().getFirst();
        List<Byte> selectedIds = new LinkedList<>();
        for (PCCard aCard : hand.getCards()) {
            // selected cards, or the only card in hand
            if (aCard.getState() == PCCard.STATE_UP || hand.getCards().size() <= 1) {
                selectedIds.add(aCard.getId());
            }
        }
        if (selectedIds.size() <= 0) {
            handleStateError(GU.getString("PLAYING_CARD.NO_CARD_SELECTED"));
            return;
        }

        byte[] handIds = new byte[selectedIds.size()];
        for (int i=0; i<selectedIds.size(); i++) {
            handIds[i] = selectedIds.get(i);
        }
        byte[] svrHandIds = idsToSvrIds(handIds);

        if (this.getState() != null && this.getState().mode == 1) {
            reqData.writeByte(svrHandIds[0]);
        } else {
            reqData.write(svrHandIds);
        }

        super.fillBoardState(reqData, callback);
    }

    public void animateCollectCard(Runnable callback) {
        // Moves every player's first-line cards and the center cards to the center line origin,
        // turning them face down. The callback is attached only to the first card animated, then
        // cleared, so it runs once; if there are no cards it runs directly.
        PCCardLine center = getCenterCardSlot().getLines().getFirst();
        Vector2 target = center.localToStageCoordinates(new Vector2(0, 0));
        if (getSlots() != null) {
            for (PCTableSlot slot : getSlots()) {
                PCCardLine line = slot.getCardSlot().getLines().getFirst();
                // The stage point is copied so target stays in stage coordinates for the next
                // slot.
                Vector2 source = line.stageToLocalCoordinates(new Vector2(target));
                for (PCCard aCard : line.getCards()) {
                    aCard.targetX = source.x;
                    aCard.targetY = source.y;
                    aCard.targetR = 0;
                    aCard.changeFace(aCard.getId(), false, true);
                    aCard.animateReturn(PCTable.moveDuration, callback);
                    callback = null;
                }
            }
        }
        for (PCCard aCard : center.getCards()) {
            aCard.targetX = 0;
            aCard.targetY = 0;
            aCard.targetR = 0;
            aCard.changeFace(aCard.getId(), false, true);
            aCard.animateReturn(PCTable.moveDuration, callback);
            callback = null;
        }
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    protected void loadMatchStartedData(final InboundMessage aMessage) throws Exception {
        // With no slots the base match-start handling is not run at all.
        if (getSlots() == null) {
            return;
        }

        // Base handling waits for the collect animation; run cannot throw, so failures go to
        // GU.handleException.
        this.animateCollectCard(new Runnable() {
            @Override
            public void run() {
                try {
                    GameTable.super.loadMatchStartedData(aMessage);
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
        });
    }

    @Override
    protected void debug(List<String> arr) throws Exception {
        super.debug(arr);
        // Debug commands: animateCollectCard with no callback, or fireCards with an optional card
        // count.
        switch (arr.get(0)) {
            case "animateCollectCard":
                this.animateCollectCard(null);
                break;
            case "fireCards": debugFireCards(arr); break;
        }
    }

    protected void debugFireCards(List<String> arr) {
        // Argument 1 is the card count, default "9"; the fixed list of 14 codes is cut to that
        // count, and the fired line is sized by the count. A count above 14 keeps all 14 codes
        // while the line is sized for more.
        String cardAmountStr = this.getArg(arr, 1, "9");
        List<String> svrHumanCodes = StringUtil.toStringVector("5T,8B,9B,9R,10T,10C,JT,JR,QB,QT,QR,KB,AB,2T");
        if (svrHumanCodes.size() > Byte.valueOf(cardAmountStr)) {
            svrHumanCodes = svrHumanCodes.subList(0, Byte.valueOf(cardAmountStr));
        }
        byte[] cardIds = new byte[svrHumanCodes.size()];
        int a = 0;
        for (String aHumanCode : svrHumanCodes) {
            cardIds[a] = CardUtil.idBySvrId.get(Card.humanCodeToEncodedId(aHumanCode));
            a ++;
        }
        this.createFiredCardLine(Byte.valueOf(cardAmountStr)).setCardIds(
                cardIds,
                true,
                false
        );
    }

    @Override
    public void prepareReplaying(List<Competitor> playingCompetitors, List<String[]> movieLines) throws Exception {
        super.prepareReplaying(playingCompetitors, movieLines);

        int vCount;

        Map<Byte, Byte> slotIdByLoadCount = new HashMap<>();

        byte[] closedCardIds = new byte[23];
        for (byte a=0; a<closedCardIds.length; a++) {
            closedCardIds[a] = this.getClosedCardId();
        }

        PCCardLine centerMainLine = getCenterCardSlot().getLines().getFirst();
        centerMainLine.setCardIds(closedCardIds, false, false);

        replayData = new MatchData();

        String[] aHead;
        MatchData aMatchData = (MatchData) replayData;
        // Both counters advance once per load line, so slotIdByLoadCount maps load number to the
        // same slot id (0 to 0, 1 to 1, and so on).
        byte currentLoadCount = 0;
        byte currentSlotCount = 0;
        byte vSlotId;

        Long vPlayerId;
        for (int a=0; a<movieLines.size(); a++) {
            aHead = movieLines.get(a);
            if (aHead.length < 2) {
                continue;
            }
            switch (aHead[1]) {
                // An id line holds a slot id in field 0 and a player id in field 2; these ids are
                // used when no competitor can be matched.
                case "id":
                    aMatchData.playerIdBySlotId.put(Byte.valueOf(aHead[0]), Long.valueOf(aHead[2]));
                    break;
                case "start":
                    aMatchData.startTime = StringUtil.parseDate(aHead[2], "yyyyMMddHHmmss");
                    break;
                case "finish":
                    aMatchData.endTime = StringUtil.parseDate(aHead[2], "yyyyMMddHHmmss");
                    break;
                // Fields from index 2 on are joined with ';', e.g. ["x", "result", "a", "b"] gives
                // "a;b".
                case "result":
                    StringBuilder resultBuilder = new StringBuilder();
                    for (int i = 2; i<aHead.length; i++) {
                        if (i > 2) {
                            resultBuilder.append(";");
                        }
                        resultBuilder.append(aHead[i]);
                    }
                    aMatchData.result = resultBuilder.toString();
                    break;
                case "l":
                case "load":
                    vCount = currentLoadCount;
                    currentLoadCount ++;

                    //get competitor
                    Competitor aCompetitor = null;
                    // A competitor is matched by nickname against field 0; failing that, the
                    // competitor at the same position as the slot is used.
                    String vPlayerName = aHead[0];
                    for (Competitor anOrigin : playingCompetitors) {
                        if (vPlayerName.equals(anOrigin.nickName)) {
                            aCompetitor = anOrigin;
                            break;
                        }
                    }

                    slotIdByLoadCount.put((byte)vCount, currentSlotCount);
                    byte nextSlotCount = (byte)(currentSlotCount + 1);

                    if (aCompetitor == null) {
                        if (playingCompetitors.size() > currentSlotCount) {
                            aCompetitor = playingCompetitors.get(currentSlotCount);
                        }
                    }
                    if (aCompetitor != null) {
                        updatePlayer(currentSlotCount, aCompetitor.id, aCompetitor.fullName, aCompetitor.isMale, aCompetitor.avatar, aCompetitor.avatarId, aCompetitor.score, aCompetitor.level, aCompetitor.chipBalance, aCompetitor.starBalance,false, false);
                    } else {
                        // With no competitor, a placeholder profile uses the name from field 0 and
                        // the id from the id lines, or the slot number plus 1 when none was given.
                        byte slotId = currentSlotCount;
                        vPlayerId = aMatchData.playerIdBySlotId.get(Byte.valueOf(slotId));
                        updatePlayer(
                                slotId,
                                vPlayerId != null ? vPlayerId : (long)nextSlotCount,
                                vPlayerName, true, "", (short)0, 0, (byte)0, 0, 0, false, false);
                    }

                    PCTableSlot aTableSlot = getSlot(currentSlotCount);
                    // The point label is taken off the slot for the replay.
                    aTableSlot.getPointLabel().remove();

                    //set player cards
                    String[] handCodes = StringUtil.toStringArray(aHead[2], ",");
                    this.replaySetCards(aTableSlot.getCardSlot(), CardUtil.humanCodesToIds(handCodes));
                    currentSlotCount = nextSlotCount;
                    break;
                case "p":
                case "pass":
                    MoveData passMove = new MoveData();
                    // A one-character actor is a load number mapped to its slot; a longer actor
                    // falls back to slot 0.
                    if (aHead[0].length() == 1) {
                        passMove.slot = getSlot(slotIdByLoadCount.get(Byte.valueOf(aHead[0])));
                    } else {
                        passMove.slot = getSlot((byte)0);
                    }
                    passMove.type = 'p';
                    aMatchData.moves.add(passMove);
                    break;
                case "remove":
                case "submit":
                case "d":
                case "e":
                case "f":
                case "r":
                case "s":
                case "t":
                case "eat":
                case "drop":
                case "fire":
                case "send":
                case "take": {
                    MoveData aMoveData = new MoveData();

                    if (aHead[0].length() == 1) {
                        vSlotId = slotIdByLoadCount.get(Byte.valueOf(aHead[0]));
                        aMoveData.slot = getSlot(vSlotId);
                    } else {
                        aMoveData.slot = getSlot((byte)0);
                    }

                    // remove and r give 'r'; submit gives 's'; eat and e give 'e'; drop and d give
                    // 'd'; take and t give 't'; the rest (fire, f, send, s) give 'f', so the short
                    // form "s" is a fire, not a submit.
                    switch (aHead[1]) {
                        case "remove":
                        case "r": aMoveData.type = 'r'; break;
                        case "submit":
                            aMoveData.type = 's';
                            break;
                        case "e":
                        case "eat": aMoveData.type = 'e'; break;
                        case "d":
                        case "drop": aMoveData.type = 'd'; break;
                        case "t":
                        case "take": aMoveData.type = 't'; break;
                        default:
                            aMoveData.type = 'f';
                            break;
                    }

                    // Card codes are optional; without field 2 the move carries an empty array.
                    if (aHead.length > 2) {
                        aMoveData.cards = CardUtil.humanCodesToIds(StringUtil.toStringArray(aHead[2], ","));
                    } else {
                        aMoveData.cards = new byte[0];
                    }

                    aMatchData.moves.add(aMoveData);
                    break;
                }
                case "c":
                case "clear":
                    // A clear has no slot and no cards.
                    MoveData aMoveData = new MoveData();
                    aMoveData.type = 'c';
                    aMatchData.moves.add(aMoveData);
                    break;
            }
        }
    }

    /**
     * Replaces the slot's first line with the given ids, used for load and submit moves.
     */
    protected void replaySetCards(PCCardSlot cardSlot, byte[] cardIds) {
        cardSlot.getLines().getFirst().setCardIds(cardIds, true, true);
    }

    @Override
    protected void replayDoForward(boolean instant) {
        // Applies the move at the current turn; a move of type 'r' changes nothing here.
        MatchData aMatchData = (MatchData) replayData;
        MoveData aMoveData = aMatchData.moves.get(aMatchData.turn);

        float duration = instant ? 0 : PCTable.moveDuration;
        if (aMoveData.type == 'f') {
            if (replayGameId.equals("0")) {
                this.moveCards(aMoveData.cards, aMoveData.slot.getId(), (byte) 0, aMoveData.slot.getId(), (byte) 3, (byte)-1, duration);
            } else {
                this.moveCards(aMoveData.cards, aMoveData.slot.getId(), (byte) 0, (byte)-1, (byte) 0, (byte)-1, duration);
            }
        } else if (aMoveData.type == 't') {
            this.moveCards(aMoveData.cards, (byte)-1, (byte)0, aMoveData.slot.getId(), (byte)0, (byte)-1, duration);
        } else if (aMoveData.type == 'e') {
            MoveData aLastMove = aMatchData.moves.get(aMatchData.turn - 1);

            this.moveCards(aMoveData.cards, aLastMove.slot.getId(), (byte)3, aMoveData.slot.getId(), (byte)1, (byte)-1, duration);
        } else if (aMoveData.type == 'd') {
            // A drop without cards shows the no_band icon instead of moving anything.
            if (aMoveData.cards != null && aMoveData.cards.length != 0) {
                this.moveCards(aMoveData.cards, aMoveData.slot.getId(), (byte) 0, aMoveData.slot.getId(), (byte) 1, (byte)-1, duration);
            } else {
                //change icon to NO_BAND
                aMoveData.slot.getCardSlot().setIcon("no_band", (byte)0, false);
            }
        } else if (aMoveData.type == 'p') {
            aMoveData.slot.getCardSlot().setIcon("pass_turn", (byte)1, true);
        } else if (aMoveData.type == 'c') {
            // Every center line past index 0 is removed, the center is cleared, and pass_turn
            // icons are reset.
            while (getCenterCardSlot().getLines().size() > 1) {
                getCenterCardSlot().removeCardLine(getCenterCardSlot().getCardLine((byte)1));
            }
            getCenterCardSlot().clearCards();

            for (PCTableSlot aSlot : getSlots()) {
                PCCardSlot cardSlot = aSlot.getCardSlot();
                if (cardSlot.getIcon() != null && cardSlot.getIcon().equals("pass_turn")) {
                    cardSlot.setIcon(null, (byte)0, true);
                }
            }
        } else if (aMoveData.type == 's') {
            this.replaySetCards(aMoveData.slot.getCardSlot(), aMoveData.cards);
        }
    }

    @Override
    protected void replayDoBackward(boolean instant) throws Exception {
        MatchData aMatchData = (MatchData) replayData;
        // Reverses the move at turn + 1, one past the current turn; each branch swaps the source
        // and target used by the forward branch.
        MoveData aMoveData = aMatchData.moves.get(aMatchData.turn + 1);

        float duration = instant ? 0 : PCTable.moveDuration;
        if (aMoveData.type == 'f') {
            if (replayGameId.equals("0")) {
                this.moveCards(aMoveData.cards, aMoveData.slot.getId(), (byte) 3, aMoveData.slot.getId(), (byte) 0, (byte)-1, duration);
            } else {
                this.moveCards(aMoveData.cards, (byte)-1, (byte) 0, aMoveData.slot.getId(), (byte)0, (byte)-1, duration);
            }
        } else if (aMoveData.type == 't') {
            this.moveCards(aMoveData.cards, aMoveData.slot.getId(), (byte)0, (byte)-1, (byte)0, (byte)-1, duration);
        } else if (aMoveData.type == 'e') {
            MoveData aNextMove = aMatchData.moves.get(aMatchData.turn);
            this.moveCards(aMoveData.cards, aMoveData.slot.getId(), (byte)1, aNextMove.slot.getId(), (byte)3, (byte)-1, duration);
        } else if (aMoveData.type == 'd') {
            if (aMoveData.cards != null && aMoveData.cards.length != 0) {
                this.moveCards(aMoveData.cards, aMoveData.slot.getId(), (byte) 1, aMoveData.slot.getId(), (byte) 0, (byte)-1, duration);
            } else {
                aMoveData.slot.getCardSlot().setIcon("no_band", (byte)0, false);
            }
        } else if (aMoveData.type == 'p') {
            // Undoing a pass clears the slot icon.
            aMoveData.slot.getCardSlot().setIcon(null, (byte)0, true);
        } else if (aMoveData.type == 'c') {
            //SKIP
        } else if (aMoveData.type == 's') {
            this.replaySetCards(aMoveData.slot.getCardSlot(), aMoveData.cards);
        }
    }

    @Override
    public void replayShowEnding() {
        this.replayShowMatchInfo();
    }

    @Override
    public void replayShowMatchInfo() {
        // Shows the match title (replayMatchTitle, or zone name, bet amount and money unit when
        // empty), the result, start time, duration, move count, and share and cancel buttons.
        GU.showDialog(new AppDialog(GU.getString("MATCH_INFO"), true) {
            @Override
            protected void createUI(Table contentTable) {
                String matchTitle = replayMatchTitle;
                if (matchTitle == null || matchTitle.isEmpty()) {
                    matchTitle = GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT");
                }

                replayAddTitle(contentTable, matchTitle);
                VisTable headTable = new VisTable();
                contentTable.add(headTable).colspan(2).row();

                MatchData matchData = (MatchData) replayData;
                replayAddMatchResult(headTable, matchData.result);

                //game data, date, time, time elapsed
                replayAddMatchAttr(contentTable, "PLAYING_CARD.START_TIME", matchData.startTime == null ? "<unknown>" : StringUtil.formatDate(matchData.startTime, "HH:mm, dd/MM/yyyy"));
                if (matchData.startTime == null || matchData.endTime == null) {
                    replayAddMatchAttr(contentTable, "PLAYING_CARD.DURATION", "<unknown>");
                } else {
                    // Whole seconds by integer division, e.g. 95,400 ms shows "95s".
                    long timeElapsed = matchData.endTime.getTime() - matchData.startTime.getTime();
                    replayAddMatchAttr(contentTable, "PLAYING_CARD.DURATION", String.valueOf(timeElapsed / 1000)+"s");
                }
                //move count
                replayAddMatchAttr(contentTable, "PLAYING_CARD.MOVE_COUNT", String.valueOf(replayData.getNumberOfMove()));

                //button
                addButton("SHARE_ON_FB", 1, new ShareMatchCallback(replayTransId, replayGameId));
                addButton("CANCEL", 0, null);
            }
        });
    }

}
