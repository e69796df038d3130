/*
 * Builds six bet-slot buttons keyed by byte id 0–5: two text buttons (even, odd) and four image
 * buttons. Each button gets a bet-amount label, a payout-rate label and a chip-holding KKBetSlot,
 * and all of them are registered in the inherited maps. The constructor arranges them in two rows
 * that both span x = -455 to 455. A click forwards the slot id to betSlotClickedCallback.
 * highlightBetSlot adds a pulsing frame to the given buttons, replacing any previously tracked
 * highlight for that id.
 */
package com.velvolor.game.core.sesku;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.klaklouk.Board;
import com.velvolor.game.core.klaklouk.KKBetSlot;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.Map;

public class SeskuBoard extends Board {
  private static final byte SLOT_EVEN = 0;
  private static final byte SLOT_ODD = 1;
  private static final byte SLOT_ONE_WHITE = 2;
  private static final byte SLOT_ONE_RED = 3;
  private static final byte SLOT_ALL_WHITE = 4;
  private static final byte SLOT_ALL_RED = 5;

  public SeskuBoard() {
    // All six buttons and their bet slots must exist first, because formatBetSlotButton reads each
    // button's user object and its label from the map.
    for (byte i = 0; i < 6; ++i)
      betSlotButtonById.put(i, createBetSlotButton(i));

    final float buttonSize = 303.84003f;
    final float seskuButtonSize = 211f;
    Button button = betSlotButtonById.get(SLOT_EVEN);
    // Top row: even spans -455 to -151.16 and odd spans 151.16 to 455, so the pair is symmetric
    // about 0.
    button.setPosition(-455, 47);
    formatBetSlotButton(SLOT_EVEN, button, buttonSize, 198);

    button = betSlotButtonById.get(SLOT_ODD);
    button.setPosition(151.15999f, 47);
    formatBetSlotButton(SLOT_ODD, button, buttonSize, 198);

    int index = 0;
    for (byte slotId : new byte[]{SLOT_ALL_RED, SLOT_ALL_WHITE, SLOT_ONE_WHITE, SLOT_ONE_RED}) {
      button = betSlotButtonById.get(slotId);
      // Bottom row has a step of 211 + 22 = 233, giving x = -455, -222, 11 and 244. The last
      // button ends at 455, matching the top row. Left to right: all red, all white, one white,
      // one red.
      button.setPosition(-455 + (seskuButtonSize * index) + (22 * index), -173);
      formatBetSlotButton(slotId, button, seskuButtonSize, 198);
      ++index;
    }

    for (Actor actor : betSlotHighlightById.values())
      actor.setPosition(105.5f, 99, Align.center);
    for (Actor actor : betSlotFactorById.values())
      actor.setPosition(187, 99, Align.right);
  }

  private Button createBetSlotButton(final byte betSlotId) {
    // Shows the localized bet prompt while the amount is zero and the formatted amount otherwise.
    AnimatedNumberLabel cPlayerBetAmountLabel = new AnimatedNumberLabel(0, createCPlayerBetAmountLabelStyle()) {
      @Override
      public String formatValue(long value) {
        if (value == 0)
          return GU.getString("SESKU.BET");
        else
          return super.formatValue(value);
      }
    };
    cPlayerBetAmountLabel.getAnimatedNumber().setActDuration(200);
    cPlayerBetAmountLabel.setTouchable(Touchable.disabled);
    cPlayerBetAmountLabel.setAlignment(Align.center);
    cPlayerBetAmountLabel.setSize(176, 36);
    betSlotCPlayerAmountLabelById.put(betSlotId, cPlayerBetAmountLabel);

    Label payoutRateLabel = new VisLabel("",  "b-medium-yellow");
    betSlotPayoutRateLabelById.put(betSlotId, payoutRateLabel);
    payoutRateLabel.setTouchable(Touchable.disabled);
    payoutRateLabel.setAlignment(Align.center);

    final Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
    // Only the hover state is styled; up and down have no background.
    buttonStyle.over = GU.tint("white", new Color(-188));
    Button button = new VisButton(buttonStyle);
    button.pad(8, 12, 8, 12);
    // Together with the check below, each first row gets exactly two cells. For odd, one-white and
    // one-red the empty expanding cell comes first, pushing the content right. For the others it
    // comes after, pushing the content left.
    if (!(betSlotId == SLOT_EVEN || betSlotId == SLOT_ALL_RED || betSlotId == SLOT_ALL_WHITE))
      button.add().expandX().left();
    if (betSlotId == SLOT_EVEN)
      button.add(new VisLabel(GU.getString("SESKU.EVEN"), "b-x-large-yellow"));
    else if (betSlotId == SLOT_ODD)
      button.add(new VisLabel(GU.getString("SESKU.ODD"), "b-x-large-yellow"));
    else {
      button.add(new VisImage("sesku@" + betSlotId));
    }
    if (betSlotId == SLOT_EVEN || betSlotId == SLOT_ALL_RED || betSlotId == SLOT_ALL_WHITE)
      button.add().expandX().right();
    button.row();
    // Spans both first-row cells; the negative top padding pulls the payout label up over the
    // first row.
    button.add(payoutRateLabel).colspan(2).grow().padTop(-32).row();

    GU.addClickCallback(button, new Callback() {
      @Override
      public void call() throws Exception {
        if (betSlotClickedCallback != null)
          betSlotClickedCallback.call(betSlotId);
      }
    });
    // Index 0 puts the button beneath the bet slots, which are appended later, so chips draw above
    // the buttons.
    addActorAt(0, button);

    KKBetSlot betSlot = new KKBetSlot() {
      @Override
      protected void updateChipLabelPosition() {
        float px = 80;
        // Chip label x offsets: 80 for even (the default), -80 for odd, -40 for the one-colour
        // slots and 40 for the all-colour slots, always at y = 76.
        switch (betSlotId) {
          case SLOT_ODD:
            px = -80;
            break;
          case SLOT_ONE_RED:
          case SLOT_ONE_WHITE:
            px = -40;
            break;
          case SLOT_ALL_RED:
          case SLOT_ALL_WHITE:
            px = 40;
            break;
        }
        chipLabel.setPosition(px, 76, Align.center);
      }
    };
    // Not touchable, so clicks on the chips fall through to the button underneath.
    betSlot.setTouchable(Touchable.disabled);

    // Links the button to its bet slot; formatBetSlotButton reads it back.
    button.setUserObject(betSlot);
    addActor(betSlot);
    // Even and odd (ids 0 and 1) are the wide buttons and get a chip width of 96; the narrower
    // slots get 72.
    betSlot.chipRW = betSlotId <= SLOT_ODD ? 96 : 72;
    betSlot.chipRH = 40;

    // Positioned in the button's own coordinates, and positioned again once formatBetSlotButton
    // has set the final size.
    button.addActor(cPlayerBetAmountLabel);
    positionCPlayerAmountLabel(button, cPlayerBetAmountLabel);

    return button;
  }

  private void formatBetSlotButton(byte slotId, Button button, float width, float height) {
    button.setSize(width, height);
    BetSlot betSlot = (BetSlot) button.getUserObject();
    // The bet slot is a sibling of the button on the board, so its centre comes from the button's
    // board position. The button must therefore be positioned and sized before this runs.
    betSlot.setPosition(button.getX() + button.getWidth() / 2f, button.getY() + button.getHeight() / 2f, Align.center);
    positionCPlayerAmountLabel(button, betSlotCPlayerAmountLabelById.get(slotId));
  }

  private void positionCPlayerAmountLabel(Button button, AnimatedNumberLabel cPlayerAmountLabel) {
    if (cPlayerAmountLabel != null)
      cPlayerAmountLabel.setPosition(button.getWidth() / 2, button.getHeight() / 2 - 72, Align.center);
  }

  @Override
  public void highlightBetSlot(Map<Byte, Byte> factorByBetSlotId) {
    for (Map.Entry<Byte,Byte> entry : factorByBetSlotId.entrySet()) {
      byte betSlotId = entry.getKey();
      byte factor = entry.getValue();
      Button button = betSlotButtonById.get(betSlotId);
      // Ids without a button on this board are skipped.
      if (button == null)
        continue;

      VisImage image = new VisImage("btn_sesku_highlight");
      image.setOrigin(Align.center);
      // Pulses without end: fades to 0.5 alpha over 0.25 s, then back to full over 0.5 s.
      image.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.25f), Actions.alpha(1.0f, 0.5f))));
      // Adds 28 to each dimension and centres the frame on the button, leaving a 14-unit margin on
      // every side.
      image.setSize(button.getWidth()+28, button.getHeight()+28);
      image.setPosition(button.getWidth() / 2f, button.getHeight() / 2f, Align.center);

      button.addActor(image);

      // Removes the previously tracked highlight for this id, so the map always holds the newest
      // frame.
      Actor highlight = betSlotHighlightById.get(betSlotId);
      if (highlight != null)
        highlight.remove();

      betSlotHighlightById.put(betSlotId, image);
    }
  }
}
