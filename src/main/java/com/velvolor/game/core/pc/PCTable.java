/*
 * Abstract card table that keeps lines of card actors for every player slot plus one center slot,
 * and keeps them in step with server messages. Handlers registered in doCreateHandlers read each
 * message's fields in a fixed order, map server card ids through svrIdsToIds, update card lines,
 * icons or attributes, then refresh the state buttons. The current player's hand is the first line
 * of their slot; touch listeners reorder or toggle cards there, and each toggle re-runs the
 * advisor suggestion, which setTurn also resets. createUI builds the center slot that layoutUI,
 * updateSlotPosition and updateCardPosition use, so it must run first; destroyHandlers unregisters
 * the same five commands.
 */
package com.velvolor.game.core.pc;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.playingcard.Card;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.Place;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class PCTable<S extends PCTableSlot> extends AbstractGameTable<S> {
  public static float moveDuration = .3F;
  protected Texture bgTexture;
  protected PCCardSprite<PCCard> cs;
  /**
   * Set by focusCard and dropped by clearFocusedCards; focusCard does not unflag earlier cards, so
   * several cards can be flagged focused while this field holds only the last one.
   */
  protected PCCard focusedCard;
  protected PCCardSlot centerCardSlot;
  /**
   * Reset to false on every turn, and set to true only when presentSuggestion lifts cards while
   * the player already has a selection.
   */
  protected boolean suggested = false;

  public PCTable(final String tableCodeName, final boolean replaying, final Place place) {
    super(tableCodeName, replaying, place);
  }

  public abstract PCCardSlot createCardSlot(byte initialLines);
  public abstract void applySlotPosition(S tableSlot, String placement, boolean animated);
  /**
   * Identity mapping by default; every card list read from the server goes through svrIdsToIds
   * before it reaches a card line, so a subclass with different numbering only overrides these
   * two.
   */
  public byte[] idsToSvrIds(final byte[] cardIds) { return cardIds; }
  public byte[] svrIdsToIds(final byte[] svrIds) { return svrIds; }

  /**
   * Filler id for face-down cards: SET_CARDS fills a line with this value when the server sends a
   * count instead of ids.
   */
  public byte getClosedCardId() {
    return -1;
  }

  /**
   * Each card gets its own listener, which keeps state between press and release. A press lifts
   * the card; dragging past the card's left or right edge moves it to the index of the card under
   * the pointer; release restores the pre-press state and, only if nothing moved, calls clickCard.
   * So a tap toggles from the original state: a centered card is lifted during the press, restored
   * to center on release, then clickCard turns it up.
   */
  public void applyMouseHandlerOnCard(final PCCard card) {
    card.addListener(new InputListener() {
      private byte beginState;
      private PCCardLine line;
      private boolean moved;

      @Override
      public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
        moved = false;
        // Saved so that lifting the card on press is only temporary and touchUp can undo it.
        beginState = card.getState();
        changeCardState(card, PCCard.STATE_UP);
        // Requires the card's direct parent to be a PCCardLine, or the cast throws.
        line = (PCCardLine)card.getParent();
        return true;
      }

      @Override
      public void touchDragged(final InputEvent event, final float x, final float y, final int pointer) {
        // change card order
        final Vector2 localPos = card.localToParentCoordinates(new Vector2(x, y));
        // Reordering starts only once the pointer leaves the card's own width, so small movements
        // inside the card never swap cards.
        if (x <= 0 || x >= card.getWidth()) {
          final PCCard next = line.getCardAtPosition(localPos.x);
          if (next != null && next != card) {
            moved = true;
            line.changeCardIndex(card, line.getCardIndex(next));
          }
        }
      }

      @Override
      public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
        // The state is restored before clickCard reads it, so the toggle works from the state the
        // card had before it was pressed.
        changeCardState(card, beginState);
        if (!moved) {
          clickCard(card);
        }
      }

    });
  }
  
  public void changeCardState(PCCard card, byte newState) {
    card.setState(newState);
  }

  public void removeMouseHandlerOnCard(final PCCard card) {
    card.clearListeners();
  }

  /**
   * Toggles a card between up and center: a card in any other state becomes up. Afterwards the
   * state buttons and the suggestion are refreshed, the suggestion without indication.
   */
  public void clickCard(final PCCard card) {
    if (card == null) {
      return;
    }
    // Read before any clearing, so in mode 1 the toggle still uses this card's previous state even
    // though every card's state is reset first.
    final byte state = card.getState();
    if (getState() != null && getState().mode == 1) {
      clearCardState();
    }
    changeCardState(card, (state == PCCard.STATE_UP) ? PCCard.STATE_CENTER : PCCard.STATE_UP);
    updateStateButton();
    updateSuggestion(false);
  }
  
  /**
   * Empties every slot and the center slot; a null slot list or center slot is skipped.
   */
  public void clearCards() {
    if (getSlots() != null) {
      for (final S tableSlot : getSlots()) {
        tableSlot.getCardSlot().clearCards();
      }
    }
    if (centerCardSlot != null) {
      centerCardSlot.clearCards();
    }
  }

  public void clearCardState() {
    if (getSlots() != null) {
      for (final S tableSlot : getSlots()) {
        tableSlot.getCardSlot().clearCardState();
      }
    }
    if (centerCardSlot != null) {
      centerCardSlot.clearCardState();
    }
    updateStateButton();
  }

  /**
   * Unflags focused cards in every slot and the center slot, then forgets the tracked card.
   */
  public void clearFocusedCards() {
    for (final S tableSlot : getSlots()) {
      tableSlot.getCardSlot().clearFocusedCards();
    }
    if (centerCardSlot != null) {
      centerCardSlot.clearFocusedCards();
    }
    focusedCard = null;
  }

  public void focusCard(final PCCard card) {
    if (card == null) {
      return;
    }
    card.setFocused(true);
    focusedCard = card;
  }

  /**
   * Looks for a card id in a fixed order: first cards whose state is above zero, then focused
   * cards, then the slot's own lookup. The order matters when ids repeat: among several face-down
   * cards sharing the closed id, a raised one is returned before the others.
   */
  public PCCard findCard(final PCCardSlot cardSlot, final byte cardId) {
    for (final PCCardLine line : cardSlot.getLines()) {
      for (final PCCard card : line.getCards()) {
        if (card.getState() > 0 && card.getId() == cardId) {
          return card;
        }
      }
    }

    // then the focused cards
    for (final PCCardLine line : cardSlot.getLines()) {
      for (final PCCard card : line.getCards()) {
        if (card.isFocused() && card.getId() == cardId) {
          return card;
        }
      }
    }
    return cardSlot.findCard(cardId);
  }
  
  /**
   * Animates every card in every slot and in the center slot back to its place in its line, except
   * those in cardsToIgnore. indexOf is a linear scan, so the cost grows with the ignore list times
   * the number of cards.
   */
  public void updateCardPosition(final List<PCCard> cardsToIgnore, final float duration) {
    final ArrayList<S> slots = getSlots();
    if (slots == null) {
      return;
    }
    for (final S tableSlot : slots) {
      PCCardSlot cardSlot = tableSlot.getCardSlot();
      for (final PCCardLine line : cardSlot.getLines()) {
        for (final PCCard card : line.getCards()) {
          // skip the ignored cards
          if (cardsToIgnore != null && cardsToIgnore.indexOf(card) >= 0) {
            continue;
          }
          // return the card to the line
          card.animateReturn(duration);
        }
      }
    }
    
    for (final PCCardLine line : centerCardSlot.getLines()) {
      for (final PCCard card : line.getCards()) {
        // skip the ignored cards
        if (cardsToIgnore != null && cardsToIgnore.indexOf(card) >= 0) {
          continue;
        }
        // return the card to the line
        card.animateReturn(duration);
      }
    }
  }
  /**
   * The center slot starts with one line; CLEAR_CARDS later trims it back to one.
   */
  public PCCardSlot createCenterCardSlot() {
    return createCardSlot((byte) 1);
  }

  public boolean isCPlayerHandLine(final byte tableSlotIndex, final byte lineIndex) {
    return lineIndex == 0 && getCPlayerSlotId() >= 0 && getCPlayerSlotId() == tableSlotIndex;
  }
  
  protected Texture createBgTexture() { return App.loadInternalTexture("bg_pc", "jpg"); }

  /**
   * super.createUI runs first so that ui exists before the center slot is inserted at child index
   * 1, which puts it above the first child and below those added later.
   */
  @Override
  public void createUI() throws Exception {
    super.createUI();
    bgTexture = createBgTexture();
    bgImage = new VisImage(bgTexture);
    centerCardSlot = createCenterCardSlot();
    centerCardSlot.setPlacement("c");
    ui.addActorAt(1, centerCardSlot);
  }

  /**
   * The texture holds a GPU resource that is not freed by dropping the reference; nulling it
   * prevents a second destroyUI from disposing it twice.
   */
  @Override
  public void destroyUI() {
    super.destroyUI();
    if (bgTexture != null) {
      bgTexture.dispose();
      bgTexture = null;
    }
  }

  @Override
  public void layoutUI(final boolean firstTime) throws Exception {
    super.layoutUI(firstTime);
    if (centerCardSlot != null) {
      centerCardSlot.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
    }
  }

  /**
   * Maps the relative slot index from getSlotIndex to a placement code: 0 to "b", 1 to "r", 2 to
   * "t", 3 to "l". A new ordered map is built on each call, and any index above 3 has no
   * placement.
   */
  public Map<Byte, String> getSlotPlacementByIndex() {
    final Map<Byte, String> map = new LinkedHashMap<Byte, String>();
    map.put((byte)0, "b");
    map.put((byte)1, "r");
    map.put((byte)2, "t");
    map.put((byte)3, "l");
    return map;
  }

  // index of the slot relative to the anchor slot
  protected byte getSlotIndex(final byte slotId) {
    byte anchorSlotId = getAnchorSlotId();
    anchorSlotId = (byte)(slotId - (anchorSlotId < 0 ? 0 : anchorSlotId));
    if (anchorSlotId < 0) {
      anchorSlotId += getNumberOfSlot();
    }
    return anchorSlotId;
  }

  /**
   * Linear search returning the first slot whose relative index maps to the given placement, or
   * null; placement must not be null, since equals is called on it.
   */
  public S getSlotByPlacement(final String placement) {
    if (slots != null) {
      final Map<Byte, String> slotPlacementByIndex = getSlotPlacementByIndex();
      for (final PCTableSlot tableSlot : slots) {
        // The map keys are Byte, so the byte from getSlotIndex autoboxes to a matching key; a
        // widened int key would never match.
        if (placement.equals(slotPlacementByIndex.get(getSlotIndex(tableSlot.getId())))) {
          return (S) tableSlot;
        }
      }
    }
    return null;
  }

  /**
   * For each slot id from 0 up, computes the placement, lets the subclass position the slot, and
   * only then records the placement. During applySlotPosition the slot still reports its previous
   * placement, so a subclass can compare the old and new placements.
   */
  @Override
  public void updateSlotPosition(final boolean animated) {
    centerCardSlot.setPlacement("c");
    final Map<Byte, String> slotPlacementByIndex = getSlotPlacementByIndex();
    for (byte i = 0; i < getNumberOfSlot(); i++) {
      final S tableSlot = getSlot(i);
      if (tableSlot != null) {
        final String placement = slotPlacementByIndex.get(getSlotIndex(i));
        applySlotPosition(tableSlot, placement, animated);
        tableSlot.setPlacement(placement);
      }
    }
  }

  /**
   * Lines at "b", "bl" or "c" keep their layout; any other placement expands the line when cards
   * are shown, and applyHideState collapses it in the same cases.
   */
  public void applyShowState(final String placement, final PCCardLine line) {
    if (placement.equals("b") || placement.equals("bl") || placement.equals("c")) {
      // keeps the line as is
    } else {
      line.expand();
    }
  }

  public void applyHideState(final String placement, final PCCardLine line) {
    if (placement.equals("b") || placement.equals("bl") || placement.equals("c")) {
      // keeps the line as is
    } else {
      line.collapse();
    }
  }

  /**
   * Each handler reads the message fields in exact wire order; reading them in another order would
   * misread every later field.
   */
  @Override
  public void doCreateHandlers() {
    super.doCreateHandlers();
    final AbstractWebSocketClient client = GU.getWebSocketClient();

    client.registerHandler("SET_PLAYER_ATTR", new RequestHandler() {
      @Override
      public void handle(final String command, final InboundMessage msg) throws Exception {
        // Wire order: slot id, attribute, value, line index; line index -2 and -1 are special
        // cases in setPlayerAttr.
        final byte slotId = msg.readByte();
        final String attr = msg.readAscii();
        final String value = msg.readAscii();
        final byte lineIndex = msg.readByte();
        setPlayerAttr(slotId, attr, value, lineIndex);
      }
    });

    client.registerHandler("SHOW_PLAYER_CARD", new RequestHandler() {

      @Override
      public void handle(final String command, final InboundMessage msg) throws Exception {
        // The sound plays before the slot checks, so it plays even when the slot or its card slot
        // is missing.
        GU.playSound("card_open");
        final byte slotId = msg.readByte();
        final byte[] cardIds = svrIdsToIds(msg.readBytes());
        final PCTableSlot tableSlot = getSlot(slotId);
        if (tableSlot == null) {
          return;
        }
        if (tableSlot.getCardSlot() == null) {
          return;
        }
        // Revealed cards always go into the slot's first line.
        final PCCardLine line = tableSlot.getCardSlot().getLines().getFirst();

        if (!tableSlot.getPlacement().equals("b")) {
          applyShowState(tableSlot.getPlacement(), line);
        }
        line.setCardIds(cardIds, true, true);
        updateStateButton();
      }
    });

    client.registerHandler("CLEAR_CARDS", new RequestHandler() {
      @Override
      public void handle(final String command, final InboundMessage msg) throws Exception {
        // An unknown slot id targets the center slot. The line number on the wire counts from 1,
        // so 2 becomes index 1; for the center slot it is ignored.
        final byte slotId = msg.readByte();
        final PCTableSlot tableSlot = getSlot(slotId);
        final PCCardSlot cardSlot = tableSlot == null ? centerCardSlot : tableSlot.getCardSlot();
        final byte numLine = msg.readByte();
        final byte lineIndex = (byte) (numLine - 1);

        // release excess lines and their cards
        if (cardSlot == centerCardSlot) {
          while(cardSlot.getLines().size() > 1) {
            cardSlot.removeCardLine(cardSlot.getCardLine((byte) 1));
          }
          cardSlot.clearCards();
        }
        else {
          cardSlot.getCardLine(lineIndex).clearCards();
        }
        updateStateButton();
      }
    });

    // Wire order: slot id, line number counting from 1, then a signed count. A negative count
    // means a list of server ids follows; a count of zero or more means that many face-down cards,
    // so 3 gives three copies of getClosedCardId(), which by default is -1.
    client.registerHandler("SET_CARDS", new RequestHandler() {

      @Override
      public void handle(final String command, final InboundMessage msg) throws Exception {
        GU.playSound("card_open");
        final byte slotId = msg.readByte();
        final PCTableSlot tableSlot = getSlot(slotId);
        final PCCardSlot cardSlot = tableSlot == null ? centerCardSlot : tableSlot.getCardSlot();
        final byte numLine = msg.readByte();
        final byte lineIndex = (byte) (numLine - 1);
        final PCCardLine cardLine = cardSlot.getCardLine(lineIndex);
        final byte cardCount = msg.readByte();
        if (cardCount < 0) {
          final byte[] svrCardIds = msg.readBytes();
          cardLine.setCardIds(svrIdsToIds(svrCardIds), false, false);
        }
        else {
          final byte[] cardIds = new byte[cardCount];
          Arrays.fill(cardIds, getClosedCardId());
          cardLine.setCardIds(cardIds, false, false);
          
        }
        // Only the current player's hand line, index 0, which is line number 1 on the wire, gets
        // touch handlers; other lines and the center slot stay inert.
        if (isCPlayerHandLine(slotId, lineIndex)) {
          for (final PCCard card : cardLine.getCards()) {
            applyMouseHandlerOnCard(card);
          }
        }
        updateStateButton();
      }
    });

    // Sets every card in the current player's hand to center, then lifts those whose id is in the
    // server list, so the selection matches the server exactly; repeated ids just lift the same
    // card again.
    client.registerHandler("SELECT_CARDS", new RequestHandler() {

      @Override
      public void handle(final String command, final InboundMessage msg) throws Exception {
        final byte[] cardIds = svrIdsToIds(msg.readBytes());
        final PCTableSlot tableSlot = getSlot(getCPlayerSlotId());
        if (tableSlot == null) {
          return;
        }
        final PCCardSlot cardSlot = tableSlot.getCardSlot();
        if (cardSlot == null) {
          return;
        }
        final PCCardLine line = cardSlot.getLines().getFirst();
        for (final PCCard card : line.getCards()) {
          changeCardState(card, PCCard.STATE_CENTER);
          for (final byte cardId : cardIds) {
            if (card.getId() == cardId) {
              changeCardState(card, PCCard.STATE_UP);
            }
          }
        }
        updateStateButton();
      }
    });
  }

  /**
   * Some attributes first trigger a side effect: a sound for "full_band", and stopping the slot
   * countdown for "done". Then lineIndex selects the target: -2 sets a slot attribute, -1 clears
   * this icon from every player slot, and any other value sets the icon on that line. When the
   * slot is unknown, the center slot gets the icon, with the last flag false.
   */
  protected void setPlayerAttr(final byte slotId, final String attr, final String value, final byte lineIndex) {
    if (attr.equals("full_band")) {
      GU.playSound("completed");
    }
    else if (attr.equals("done")) {
      final PCTableSlot tableSlot = getSlot(slotId);
      if (tableSlot != null) {
        tableSlot.stopCountdown();
      }
    }

    // With an empty or null value, a successfully shown animation replaces all further handling;
    // if none is shown, processing falls through to the lineIndex cases.
    if (value == null || value.isEmpty()) {
      // an animation for the attribute is shown instead
      if (GU.showAnimation(attr, null) != null) {
        return;
      }
    }
    if (lineIndex == -2) {
      final PCTableSlot tableSlot = getSlot(slotId);
      if (tableSlot != null) {
        tableSlot.setAttr(attr, value, null, null);
      }
      return;
    }
    if (lineIndex == -1) {
      // clear icon
      final ArrayList<S> slots = getSlots();
      if (slots != null) {
        for (final S tableSlot : slots) {
          final PCCardSlot cardSlot = tableSlot.getCardSlot();
          // Only icons equal to this attribute are cleared, other icons stay, and the center slot
          // is not checked.
          if (cardSlot.getIcon() != null && cardSlot.getIcon().equals(attr)) {
            cardSlot.setIcon(null, (byte) 0, true);
          }
        }
      }
      return;
    }
    final PCTableSlot tableSlot = getSlot(slotId);
    final PCCardSlot cardSlot = tableSlot == null ? centerCardSlot : tableSlot.getCardSlot();
    cardSlot.setIcon(attr, lineIndex, tableSlot != null);
  }

  @Override
  public void destroyHandlers() {
    super.destroyHandlers();
    final AbstractWebSocketClient client = GU.getWebSocketClient();
    if (client != null) {
      // These names must match the ones registered in doCreateHandlers.
      client.unregisterHandler("SET_PLAYER_ATTR");
      client.unregisterHandler("SHOW_PLAYER_CARD");
      client.unregisterHandler("CLEAR_CARDS");
      client.unregisterHandler("SET_CARDS");
      client.unregisterHandler("SELECT_CARDS");
    }
  }

  public PCCardSlot getCenterCardSlot() {
    return centerCardSlot;
  }

  public PCCard getFocusedCard() {
    return focusedCard;
  }

  /**
   * Each new turn resets the suggestion flag and recomputes the suggestion with indication on.
   */
  @Override
  public void setTurn(final byte slotId, final long movePeriod, final long roundPeriod) {
    super.setTurn(slotId, movePeriod, roundPeriod);
    suggested = false;
    updateSuggestion(true);
  }

  /**
   * Highlights are always cleared first; a new suggestion is computed only on the current player's
   * turn.
   */
  protected void updateSuggestion(final boolean indicate) {
    clearSuggestion(indicate);
    if (!isCPlayerTurn()) {
      // not your turn
      return;
    }
    presentSuggestion();
  }

  /**
   * Does nothing unless a subclass returns an advisor. With no selection, the suggested cards are
   * only highlighted; with a selection, they are lifted and suggested becomes true. Each suggested
   * id must exist in the hand's first line, because the found card is used without a check.
   */
  protected void presentSuggestion() {
    final PCTableSlot cPlayerSlot = getSlot(getCPlayerSlotId());
    if (cPlayerSlot == null) {
      return;
    }
    final PCAdvisor advisor = getAdvisor();
    if (advisor == null) {
      return;
    }
    final List<Byte> selectedCards = getSelectedCards();
    final List<Byte> suggestedCards = advisor.suggest(getAdvisorData(), selectedCards, getRemainCards());
    if (suggestedCards != null && !suggestedCards.isEmpty()) {
      final PCCardLine cards = cPlayerSlot.getCardSlot().getLines().getFirst();
      for (final Byte cardId : suggestedCards) {
        final PCCard card = cards.findCard(cardId);
        if (selectedCards.isEmpty()) {
          card.setHighlight(true);
        }
        else {
          changeCardState(card, PCCard.STATE_UP);
        }
      }
      if (!selectedCards.isEmpty()) {
        suggested = true;
      }
    }
  }

  /**
   * Removes highlights only; cards lifted by an earlier suggestion keep their state.
   */
  protected void clearSuggestion(final boolean indicate) {
    final PCTableSlot cPlayerSlot = getSlot(getCPlayerSlotId());
    if (cPlayerSlot == null) {
      return;
    }
    final PCCardLine cards = cPlayerSlot.getCardSlot().getLines().getFirst();
    for (final PCCard card : cards.getCards()) {
      card.setHighlight(false);
    }
  }

  /**
   * @return null: card table does not support suggestion
   */
  public PCAdvisor getAdvisor() {
    return null;
  }

  protected Object getAdvisorData() {
    return null;
  }
  
  /**
   * Returns null when there is no current player slot, but an empty list when the hand is empty;
   * ids follow line order.
   */
  protected List<Byte> getCPlayerHandCards() {
    final PCTableSlot cPlayerSlot = getSlot(getCPlayerSlotId());
    if (cPlayerSlot == null) {
      return null;
    }
    final List<Byte> result = new LinkedList<Byte>();
    final PCCardLine cards = cPlayerSlot.getCardSlot().getLines().getFirst();
    for (final PCCard card : cards.getCards()) {
      result.add(card.getId());
    }
    return result;
  }

  /**
   * Any card whose state is above zero counts as selected, in line order.
   */
  protected List<Byte> getSelectedCards() {
    final PCTableSlot cPlayerSlot = getSlot(getCPlayerSlotId());
    if (cPlayerSlot == null) {
      return null;
    }
    final List<Byte> result = new LinkedList<Byte>();
    final PCCardLine cards = cPlayerSlot.getCardSlot().getLines().getFirst();
    for (final PCCard card : cards.getCards()) {
      if (card.getState() > 0) {
        result.add(card.getId());
      }
    }
    return result;
  }

  /**
   * Collects the hand cards still in the center state, which the advisor receives as the remaining
   * cards.
   */
  protected List<Byte> getRemainCards() {
    final PCTableSlot cPlayerSlot = getSlot(getCPlayerSlotId());
    if (cPlayerSlot == null) {
      return null;
    }
    final List<Byte> result = new LinkedList<Byte>();
    final PCCardLine cards = cPlayerSlot.getCardSlot().getLines().getFirst();
    for (final PCCard card : cards.getCards()) {
      if (card.getState() == PCCard.STATE_CENTER) {
        result.add(card.getId());
      }
    }
    return result;
  }

  /**
   * Every named button gets the same size and is centered on the same point.
   */
  public void positionStateButton(final String[] commandNames, final float x, final float y, final float width, final float height) {
    for (final String commandName : commandNames) {
      positionStateButton(commandName, x, y, width, height);
    }
  }

  /**
   * x and y give the button's center, because of Align.center; a missing map or command name
   * leaves everything unchanged.
   */
  public void positionStateButton(final String commandName, final float x, final float y, final float width, final float height) {
    final Map<String, Button> stateButtonByCommandCode = getStateButtonByCommandCode();
    if (getStateButtonByCommandCode() == null) {
      return;
    }
    final Button button = stateButtonByCommandCode.get(commandName);
    if (button != null) {
      button.setSize(width, height);
      button.setPosition(x, y, Align.center);
    }
  }

  /**
   * Handles the debug commands of this table.
   */
  @Override
  protected void debug(final List<String> args) throws Exception {
    super.debug(args);
    final String command = args.get(0);
    switch (command) {
      case "setBetAmount":
        debugSetBetAmount(args);
        break;
      case "fillCards":
        debugFillCards(args);
        break;
      case "clearCards":
        clearCards();
        break;
      case "displayCallOut":
        debugDisplayCallOut(args);
        break;
      case "displaySlotAttr":
        // i.e.: displaySlotAttr quad_pair
        debugDisplaySlotAttr(args);
        break;
      case "displayEmoticon":
        // i.e.: displayEmoticon 000
        debugDisplayEmoticon(args);
        break;
      case "displayCardLineTitle":
        // i.e. displayCardLineTitle
        debugDisplayCardLineTitle(args);
        break;
      case "displayCardSlotIcon":
        // i.e. displayCardSlotIcon
        debugDisplayCardSlotIcon(args);
        break;
      case "debugShowSlotEnding":
        // i.e. debugShowSlotEnding 5000000 1
        debugShowSlotEnding(args);
        break;
    }
  }

  protected void debugDisplayCallOut(final List<String> args) {
    // The built-in text is used when no second argument is given; every slot shows the same
    // call-out.
    final String callOut = getArg(args, 1, "R\u1ed3i d\u1eadp d\u00ecu m\u00f9a xu\u00e2n theo \u00e9n v\u1ec1");
    for (final S tableSlot : getSlots()) {
      tableSlot.displayCallOut(callOut);
    }
  }

  protected void debugDisplayEmoticon(final List<String> args) {
    // Without an argument, a random integer from 0 to 29 is formatted with the "000" pattern.
    final String emoticonCode = getArg(args, 1, StringUtil.format((int) (30 * Math.random()), "000"));
    for (final S tableSlot : getSlots()) {
      tableSlot.displayEmoticon(emoticonCode);
    }
  }

  /**
   * Converts a readable card code to its encoded server id, then to a client id through the
   * CardUtil map.
   */
  protected byte humanCodeToId(final String humanCode) {
    return CardUtil.idBySvrId.get(Card.humanCodeToEncodedId(humanCode));
  }

  protected void debugFillCards(final List<String> args) {
    debugFillCards(args, "5T,8B,9B,9R,10T,10C,JT,JR,QB,QT,QR,KB,AB,2T");
  }

  /**
   * The second argument caps how many codes are used: the default 9 keeps the first nine of the
   * fourteen default codes, and a cap above fourteen keeps all of them. A non-numeric argument
   * throws from Byte.valueOf. The same ids are dealt into every line of every slot.
   */
  protected void debugFillCards(final List<String> args, final String humanCodes) {
    final String arg = getArg(args, 1, "9");
    List<String> codes = StringUtil.toStringVector(humanCodes);
    if (codes.size() > Byte.valueOf(arg)) {
      codes = codes.subList(0, Byte.valueOf(arg));
    }
    final byte[] cardIds = new byte[codes.size()];
    int i = 0;
    for (final String code : codes) {
      cardIds[i++] = humanCodeToId(code);
    }
    for (final S tableSlot : getSlots()) {
      for (final PCCardLine line : tableSlot.getCardSlot().getLines()) {
        line.setCardIds(cardIds, true, false);
      }
    }
  }

  protected void debugDisplaySlotAttr(final List<String> args) {
    final String slotAttr = getArg(args, 1, "quad_pair");
    for (final S tableSlot : getSlots()) {
      setPlayerAttr(tableSlot.getId(), slotAttr, null, (byte) 0);
    }
  }
  
  protected void debugDisplayCardSlotIcon(final List<String> args) {
    final String icon = getArg(args, 1, "full_band");
    for (final S tableSlot : getSlots()) {
      tableSlot.getCardSlot().setIcon(icon, (byte) 0, false);
    }
    getCenterCardSlot().setIcon(icon, (byte) 0, false);
  }

  protected void debugDisplayCardLineTitle(final List<String> args) {
    final String title = getArg(args, 1, "9");
    for (final S tableSlot : getSlots()) {
      for (final PCCardLine line : tableSlot.getCardSlot().getLines()) {
        line.setTitle(new VisImage("poker_band@" + title));
      }
    }
  }

  protected void debugSetBetAmount(final List<String> args) {
    // Without an argument, the amount is a random multiple of 1000 from 0 to 999000, parsed back
    // with Long.valueOf.
    final String betAmountValue = getArg(args, 1, String.valueOf(((int) (1000 * Math.random())) * 1000));
    for (final S tableSlot : getSlots()) {
      tableSlot.betSlot.setBetAmount(Long.valueOf(betAmountValue), null, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
    }
  }

  protected void debugShowSlotEnding(final List<String> args) {
    // Uses the same random amount rule as debugSetBetAmount; the grade defaults to 1.
    final long amount = Long.parseLong(getArg(args, 1, String.valueOf(((int) (1000 * Math.random())) * 1000)));
    final byte grade = Byte.parseByte(getArg(args, 2, "1"));
    for (final S tableSlot : getSlots()) {
      showSlotEnding(tableSlot, grade, amount);
    }
  }

  @Override
  protected void showSlotEnding(final PCTableSlot tableSlot, final byte grade, final long amount) {
    if (shouldShowPlayerStatusOnGameOver()) {
      tableSlot.getCardSlot().setIcon("grade" + grade, (byte) 0, true);
    }
    tableSlot.animateEarned(amount);
  }
}
