/*
 * Tien Len table view built on the generic playing-card table: it adds a sort button, a
 * reset-selection button and a central pot, and places seats, state buttons and card slots for
 * this game. The sort button asks the advisor for an ordering and reorders the current player's
 * first card line. The reset button clears raised cards, refreshes the suggestion, and becomes
 * visible only once more than one card is raised. When a match ends, losers' chips fly into the
 * pot and winners then take theirs out. The advisor is built lazily and cached in a field that
 * subclasses reuse.
 */
package com.velvolor.game.core.playingcard.tienlen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.Chip;
import com.velvolor.game.core.SlotResult;
import com.velvolor.game.core.State;
import com.velvolor.game.core.StateCommand;
import com.velvolor.game.core.pc.PCAdvisor;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.tienlen.ai.TlmnAdvisor;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;
import java.util.List;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable {
	private VisTextButton sortButton = new VisTextButton(GU.getString("SORT_CARD"), "btn_glass_blue");
	private VisTextButton resetSelectionButton;
	/**
	 * Cache for getAdvisor; it is protected so a subclass overriding getAdvisor can fill the same
	 * field with a different advisor.
	 */
	protected PCAdvisor advisor;
	/**
	 * Central pot, created in createUI, so layoutUI and matchFinished depend on createUI having
	 * run first.
	 */
	private BetSlot potBetSlot;
	
	public GameTable(String tableId, boolean replaying, Place place) {
		super(tableId, replaying, place);
		
		GU.addClickCallback(sortButton, new Callback() {
			@Override
			public void call() {
				PCTableSlot cPlayerSlot = getSlot(getCPlayerSlotId());
				if (cPlayerSlot == null) return;
				
				PCAdvisor advisor = getAdvisor();
				if (advisor == null) return;
				
				// The advisor returns card ids in the wanted order; each card is then moved to
				// index 0, 1, 2 and so on in that order.
				List<Byte> sortedHand = advisor.sort(getCPlayerHandCards());
				if (sortedHand == null || sortedHand.isEmpty()) return;
				
				PCCardLine cPlayerLine = cPlayerSlot.getCardSlot().getLines().getFirst();
				
				int i = 0;
				for (byte id : sortedHand) {
					cPlayerLine.changeCardIndex(cPlayerLine.findCard(id), i++, false);
				}
				
				// Cards were reindexed without animating, so one return animation moves them all
				// to their new places together.
				cPlayerLine.animateReturn(PCTable.moveDuration);
			}
		});
		resetSelectionButton = new VisTextButton(GU.getString("RESET_SELECTION"), "btn_yellow");
		resetSelectionButton.setVisible(false);
		GU.addClickCallback(resetSelectionButton, new Callback() {
			@Override
			public void call() {
				byte cPlayerSlotId = getCPlayerSlotId();
				PCTableSlot cPlayerSlot = getSlot(cPlayerSlotId);
				if (cPlayerSlot == null) return;
				PCCardSlot cPlayerCardSlot = cPlayerSlot.getCardSlot();
				PCCardLine cPlayerLine = cPlayerCardSlot.getLines().getFirst();
				
				cPlayerLine.clearCardState();
				
				// Clearing the raised cards first lets the refreshed suggestion start from an
				// empty selection.
				updateSuggestion(true);
				
				resetSelectionButton.setVisible(false);
			}
		});
	}
	
	@Override
	public void createUI() throws Exception {
		super.createUI();
		
		potBetSlot = new BetSlot() {
			@Override
			protected void updateBetChipLabel(long betAmount) {}
			
			@Override
			public int getMaxChipDenomination(long amount) {
				// Large chips are allowed up to half the pot; for example, a pot of 1000 allows
				// denominations of at least 500.
				return (int) Math.max(betAmount / 2, super.getMaxChipDenomination(amount)); 
			}
			
			@Override
			protected void animateBetChipFired(int denomination, boolean removeAfterAnimate, Vector2 position
					, final float duration, float delay, Runnable onFinish) {
				final Chip chip = new Chip(denomination);
				betChips.add(chip);
				
				// A random angle and a random factor in [0,1) pick a point inside the ellipse of
				// radii chipRW by chipRH around the pot centre, so chips scatter instead of
				// stacking.
				float a = MathUtils.random() * MathUtils.PI * 2;
				float k = MathUtils.random();
				final float x = chipTX + MathUtils.cos(a) * chipRW * k;
				final float y = chipTY + MathUtils.sin(a) * chipRH * k;
				// moveTo positions the chip's bottom-left corner, so half the chip size is
				// subtracted to centre it on the chosen point.
				float rX = x - chip.getWidth() / 2;
				float rY = y - chip.getHeight() / 2;
				
				// The start position arrives in stage coordinates and is converted into this
				// slot's local space.
				Vector2 cPlayerCp = stageToLocalCoordinates(new Vector2(position));
				chip.setPosition(cPlayerCp.x, cPlayerCp.y, Align.center);
				
				addActor(chip);
				/* create actions for chip */
				SequenceAction action = new SequenceAction();
				// During the delay the chip is hidden, so staggered chips do not show at their
				// start point before they move.
				if (delay > 0) {
					action.addAction(Actions.alpha(0));
					action.addAction(Actions.delay(delay));
					action.addAction(Actions.alpha(1));
				}
				// A chip that is removed afterwards starts at double size and shrinks back to
				// normal during its flight, because the run action starts a separate scale action
				// alongside the move.
				if (removeAfterAnimate) {
					action.addAction(Actions.scaleTo(2, 2));
					action.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							chip.addAction(Actions.scaleTo(1, 1, duration));
						}
					}));
				}
				action.addAction(Actions.moveTo(rX, rY, duration));
				if (onFinish != null) action.addAction(Actions.run(onFinish));
				if (removeAfterAnimate) {
					// After onFinish the chip pops to 1.25 and bounces back to normal size.
					action.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4));
					action.addAction(Actions.scaleTo(1, 1, duration, Interpolation.bounceOut));
				}
				
				chip.addAction(action);
			}
		};
		// Scatter radii of the pot ellipse used by animateBetChipFired.
		potBetSlot.chipRW = 96;
		potBetSlot.chipRH = 64;
		
		ui.addActor(potBetSlot);
	}
	
	@Override
	public void layoutUI(boolean animated) throws Exception {
		super.layoutUI(animated);
		
		potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
	}
	
	@Override
	protected void matchFinished(InboundMessage msg, final List<SlotResult> slotResults, String mg, long matchId) {
		super.matchFinished(msg, slotResults, mg, matchId);
		
		// Brought to the front so the flying chips draw above the seats.
		potBetSlot.toFront();
		
		// At half a second each loser's chips fly from the centre of the loser's seat into the
		// pot. Subtracting a negative earn value grows the pot; for example, a pot of 0 and an
		// earn of -200 gives 200.
		GU.schedule(new Callback() {
			@Override
			public void call() {
				for (SlotResult rs : slotResults) {
					long earnValue = rs.getEarnValue();
					if (earnValue < 0) {
						PCTableSlot slot = getSlot(rs.getSlotId());
						if (slot == null) continue;
						
						Vector2 cp = slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 2));
						potBetSlot.setBetAmount(potBetSlot.betAmount - rs.getEarnValue(), cp, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
					}
				}
			}
		}, .5f);
		
		// At two seconds the winners are paid from the pot, which shrinks by each positive earn
		// value. Whatever remains is then cleared to zero, so losers must be collected before this
		// runs.
		GU.schedule(new Callback() {
			@Override
			public void call() {
				for (SlotResult rs : slotResults) {
					long earnValue = rs.getEarnValue();
					if (earnValue > 0) {
						PCTableSlot slot = getSlot(rs.getSlotId());
						if (slot == null) continue;
						
						Vector2 cp = slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 2));
						potBetSlot.setBetAmount(potBetSlot.betAmount - rs.getEarnValue(), cp, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
					}
				}
				
				potBetSlot.setBetAmount(0, null, 0, 0);
			}
		}, 2);
	}
	
	@Override
	public PCCardSlot createCardSlot(byte initialLines) {
		return new TienLenCardSlot(cs, initialLines, false, isReplaying());
	}
	
	@Override
	public void applySlotPosition(PCTableSlot rs, String placement, boolean animated) {
		float x = 0, y = 0;
		// Side margin when the client is wider than 1200; for example, a width of 1500 gives 100.
		// A narrower client gives a negative value and pulls the side seats inward.
		int rrW = (GU.clientWidth() - 1200) / 3;
		
		// An unknown placement leaves the slot at (0, 0).
		switch (placement) {
			case "b":
				x = GU.clientHW() - (rrW + 600 - PlayerImpl.expectedHW - 8);
				y = PlayerImpl.expectedHH + 16;
				break;
			case "t":
				x = GU.clientHW();
				y = GU.clientHeight() - PlayerImpl.expectedHH + 32;
				break;
			case "l":
				x = GU.clientHW() - (rrW + 600 - PlayerImpl.expectedHW - 8);
				y = GU.clientHH() + 160;
				break;
			case "r":
				x = GU.clientHW() + (rrW + 600 - PlayerImpl.expectedHW - 8);
				y = GU.clientHH() + 160;
				break;
		}
		
		rs.setPosition(x, y, animated);
	}
	
	@Override
	public void updateStateButton() {
		super.updateStateButton();
		if (ui == null) return;
		
		float centerX = GU.clientHW();
		// The buttons sit just above the current player's cards, lower in landscape mode than in
		// portrait mode.
		float centerY = PlayerImpl.expectedH + cs.nH + (GU.landscapeMode() ? -92 : 88);
		float btnLeftX = centerX - 240;
		float btnRightX = centerX + 240;
		
		// FIRE_CARD and GRAB share the left position and PASS_TURN and IGNORE share the right
		// position.
		positionStateButton("FIRE_CARD", btnLeftX, centerY, 175, 66);
		positionStateButton("PASS_TURN", btnRightX, centerY, 175, 66);
		positionStateButton("GRAB", btnLeftX, centerY, 175, 66);
		positionStateButton("IGNORE", btnRightX, centerY, 175, 66);
		
		/* position sort button */
		sortButton.setSize(175, 66);
		sortButton.setPosition(btnRightX + 240, centerY, Align.center);

		State state = getState();
		
		// The sort button shows only for a seated player (slot id 0 or more) during play and not
		// in the viewTable state.
		if (getCPlayerSlotId() >= 0 && isPlaying() && state != null && !state.code.equals("viewTable")) ui.addActor(sortButton);
		else sortButton.remove();

		resetSelectionButton.setSize(175, 66);
		resetSelectionButton.setPosition(centerX, centerY, Align.center);

		// The reset button is attached only on the player's own turn; whether it is actually
		// visible is decided by changeCardState.
		if (isCPlayerTurn() && state != null && state.code.equals("turn")) ui.addActor(resetSelectionButton);
		else resetSelectionButton.remove();
	}
	
	@Override
	public void changeCardState(PCCard card, byte newState) {
		super.changeCardState(card, newState);
		
		PCTableSlot cPlayerSlot = getSlot(cPlayerSlotId);
		if (cPlayerSlot == null) return;
		
		PCCardSlot cPlayerCardSlot = cPlayerSlot.getCardSlot();
		
		byte c = 0;
		// Counts raised cards in the current player's first line; the reset button appears only
		// when two or more are raised.
		for (PCCard c1 : cPlayerCardSlot.getLines().getFirst().getCards()) if (c1.getState() == PCCard.STATE_UP) c++;
		
		resetSelectionButton.setVisible(c > 1);
	}
	
	@Override
	public void setTurn(byte slotId, long turnEndTime, long time) {
		super.setTurn(slotId, turnEndTime, time);
		
		// This repeats the check in updateStateButton because a turn change can happen without a
		// button update.
		if (isCPlayerTurn() && getState() != null && getState().code.equals("turn")) ui.addActor(resetSelectionButton);
		else resetSelectionButton.remove();
	}
	
	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[] {"FIRE_CARD", "PASS_TURN", "GRAB", "IGNORE"};
	}
	
	@Override
	public PCAdvisor getAdvisor() {
		if (advisor == null) advisor = new TlmnAdvisor();
		return advisor;
	}
	
	@Override
	protected Object getAdvisorData() {
		// With one center line or none, the advisor gets null. Otherwise it gets the ids of the
		// cards in the last center line.
		LinkedList<PCCardLine> lines = getCenterCardSlot().getLines();
		if (lines.size() <= 1) return null;
		List<Byte> advisorData = new LinkedList<>();
		for (PCCard c : lines.getLast().getCards()) advisorData.add(c.getId());
		return advisorData;
	}
	
	@Override
	protected void presentSuggestion() {
		// When a suggestion is already shown, it is not presented again.
		if (suggested) return;
		super.presentSuggestion();
	}
	
	@Override
	public void fireStateCommand(StateCommand command) throws Exception {
		super.fireStateCommand(command);
		
		// Only PASS_TURN, in any letter case, clears the player's raised cards, after the parent
		// has handled the command.
		if (command.code == null || !command.code.equalsIgnoreCase("PASS_TURN")) return;
		
		PCTableSlot cPlayerSlot = getSlot(getCPlayerSlotId());
		if (cPlayerSlot == null) return;
		
		PCCardSlot cPlayerCardSlot = cPlayerSlot.getCardSlot();
		cPlayerCardSlot.getLines().getFirst().clearCardState();
	}
}
