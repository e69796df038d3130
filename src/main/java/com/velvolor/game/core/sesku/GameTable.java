/*
 * Adapts the inherited dice-bowl table to a four-dice game by supplying its board, dice layout,
 * symbol drawables, history sizes and game code. updateSlotPosition positions the banker, bowl,
 * board, player slots, chip buttons and history panel from GU.clientHW() and GU.clientHH(). Slots
 * with placement "b" are then moved next to the history panel. Each addHistRecord call puts one
 * column of face images at the front of the history strip and raises either the even or the odd
 * counter, chosen by the sum of the face values. The two counters live in a stats table that
 * createUI adds after the inherited UI is built.
 */
package com.velvolor.game.core.sesku;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.velvolor.game.GU;
import com.velvolor.game.core.klaklouk.Board;
import com.velvolor.game.core.klaklouk.KKTableSlot;
import com.velvolor.game.place.Place;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Map;

public class GameTable extends com.velvolor.game.core.klaklouk.GameTable {
  private VisTable stats = new VisTable();
  /**
   * Each counter's running value is kept only as label text; initStatsTable sets it to 0 and
   * addHistRecord parses it back before adding one.
   */
  private VisLabel evenCount = new VisLabel("", new Color(Color.BLACK));
  private VisLabel oddCount = new VisLabel("", new Color(Color.YELLOW));

  public GameTable(String tableId, boolean replaying, Place place) {
    super(tableId, replaying, place);
  }

  @Override
  protected Board createBoard() {
    return new SeskuBoard();
  }

  @Override
  protected float generateDiceDistance() {
    // Uniform radius in [20, 32) from the bowl's dice centre.
    return (float) (Math.random() * 12) + 20f;
  }

  @Override
  protected void positionDiceSymbol() {
    Skeleton skeleton = bowl.getSkeleton();
    // Spreads the dice evenly around a ring that starts at a random angle. With four dice and a
    // start of 10°, they land near 10°, 100°, 190° and 280°, each shifted by up to ±6°.
    float startAngle = (float) (Math.random() * 360);
    // Integer division: 360 / 4 gives exactly 90.
    float diceStep = 360 / getDiceCount();
    for (int i = 1; i <= getDiceCount(); ++i) {
      // Bones are named dice1 … diceN, matching the 1-based loop.
      Bone dice = skeleton.findBone("dice" + i);
      dice.setRotation(generateDiceRotation());
      final float distance = generateDiceDistance();
      final float angle = startAngle + (float)(Math.random() * 12 - 6);
      // Polar to Cartesian conversion, with the whole ring shifted 120 units down in the bone's
      // parent space.
      dice.setPosition(distance * MathUtils.cosDeg(angle), (distance * MathUtils.sinDeg(angle)) - 120);
      startAngle += diceStep;
    }
  }

  @Override
  protected String getSymbolDrawableName(byte symbol) {
    return "sesku_dice_" + symbol;
  }

  @Override
  protected void addHistoryClickCallback() {
    // Replaces click handling with a non-touchable panel, so history records cannot be clicked.
    historyPanel.setTouchable(Touchable.disabled);
  }

  @Override
  public void updateSlotPosition(boolean animate) {
    // banker position
    banker.setPosition(GU.clientHW(), GU.clientHH() + 180, Align.bottom);
    // "bowl" position
    bowl.setPosition(GU.clientHW(), banker.getY(), Align.center);
    // "board" position
    board.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

    // Placement is looked up by getSlotIndex(i), not by the loop index. A missing entry becomes ""
    // so that applySlotPosition can call equals on it.
    Map<Byte,String> slotPlacementByIndex = getSlotPlacementByIndex();
    for (byte i = 0; i < getNumberOfSlot(); ++i) {
      KKTableSlot tableSlot = getSlot(i);
      if (tableSlot == null)
        continue;

      String placement = slotPlacementByIndex.get(getSlotIndex(i));
      if (placement == null)
        placement = "";
      applySlotPosition(tableSlot, placement, animate);
      tableSlot.setPlacement(placement);
    }

    chipButtonPanel.setSize(480, 120);
    chipButtonPanel.setPosition(GU.clientHW() + 150, GU.clientHH() - 345, Align.center);

    // historyPanel
    historyPanel.padLeft(5);

    historyPanel.setSize(294, 112);
    historyPanel.setPosition(10, GU.clientHH() - 392, Align.bottomLeft);

    // stats
    stats.setPosition(historyPanel.getX() + 32f, historyPanel.getY() + historyPanel.getHeight()/2f - 12f, Align.left);

    // Optional button taken from the shared data map by key; it is positioned only if it was
    // registered.
    Actor listTablePlayersButton = (Actor) data.get("listTablePlayerButton");
    if(listTablePlayersButton != null)
      listTablePlayersButton.setPosition(GU.clientHW()-532, GU.clientHH()-180 + 40, Align.center);
  }

  @Override
  public void addHistRecord(byte[] symbol) {
    // One vertical column per round, with one image per die face, top to bottom.
    final VerticalGroup verticalGroup = new VerticalGroup().space(getHistSpacing());

    for (byte faceIndex : symbol) {
      verticalGroup.addActor(new VisImage(getSymbolDrawableName(faceIndex)) {
        @Override
        public float getPrefWidth() {
          return getHistSymbolSize();
        }

        @Override
        public float getPrefHeight() {
          return getHistSymbolSize();
        }
      });
    }

    // New records go in at index 0, so the oldest sit at the end and are removed from there. With
    // a limit of 8, at most 7 remain, leaving room for the new one.
    while (historyPanel.getChildren().size >= getMaxHistSize())
      historyPanel.removeActor(historyPanel.getChild(historyPanel.getChildren().size - 1));

    // dim older records
    for (Actor actor : historyPanel.getChildren())
      actor.setColor(new Color(-120));

    // Left padding leaves room for the stats table, which sits 32 units inside the panel's left
    // edge. It overrides the padLeft(5) from updateSlotPosition.
    historyPanel.padLeft(76);
    historyPanel.space(8.25f);
    historyPanel.addActorAt(0, verticalGroup);

    // Example: faces {1, 2, 0, 1} sum to 4, which is even, so the even counter goes up.
    int sesku = 0;
    for (byte b : symbol)
      sesku += b;
    if (sesku % 2 == 0) {
      int val = StringUtil.parseInt(evenCount.getText().toString()) + 1;
      evenCount.setText(val);
    } else {
      int val = StringUtil.parseInt(oddCount.getText().toString()) + 1;
      oddCount.setText(val);
    }
  }

  @Override
  public void applySlotPosition(KKTableSlot tableSlot, String placement, boolean animate) {
    super.applySlotPosition(tableSlot, placement, animate);

    // Slots placed at "b" are moved to 100 units right of the history panel's right edge,
    // overriding the inherited position.
    if (placement.equals("b"))
      tableSlot.setPosition(historyPanel.getX() + historyPanel.getWidth() + 100, GU.clientHH() - 310 + 18,
                            animate);
  }

  @Override
  protected float generateDiceRotation() {
    // Dice bones are never rotated in this game.
    return 0;
  }

  @Override
  protected int getDiceCount() {
    // Drives both the ring spacing and how many diceN bones positionDiceSymbol looks up.
    return 4;
  }

  @Override
  protected String getGameCode() {
    return "sesku";
  }

  @Override
  protected float getHistSpacing() {
    return 6f;
  }

  @Override
  protected float getHistSymbolSize() {
    return 18;
  }

  @Override
  protected float getMaxHistSize() {
    return 8;
  }

  @Override
  protected void layoutUI(boolean animate) throws Exception {
    super.layoutUI(animate);
    // Runs after the inherited layout so this chat button position wins.
    chatButton.setPosition(320, 75, Align.bottomLeft);
  }

  @Override
  public void createHistoryPanel() {
    // The background drawable is stretched to the group's bounds and drawn before the children, so
    // the records appear on top of it.
    historyPanel = new HorizontalGroup() {
      public Drawable bg = GU.getDrawable("bg_hist_sesku");

      @Override
      public void draw(Batch batch, float parentAlpha) {
        bg.draw(batch, getX(), getY(), getWidth(), getHeight());
        super.draw(batch, parentAlpha);
      }
    };
  }

  @Override
  public void createUI() throws Exception {
    super.createUI();
    initStatsTable();
  }

  private void initStatsTable() {
    // Two stacked rows, even above odd, 24 units apart.
    stats.defaults().space(24f);
    evenCount.setText(0);
    evenCount.setAlignment(Align.center);
    oddCount.setText(0);
    oddCount.setAlignment(Align.center);

    stats.add(evenCount).row();
    stats.add(oddCount).row();
    // Inserted directly after historyPanel in the ui's child order, so the counters draw over the
    // panel's background.
    ui.addActorAfter(historyPanel, stats);
  }
}
