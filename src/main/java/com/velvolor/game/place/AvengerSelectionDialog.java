/*
 * Builds a bet-selection screen for one game code: a row of four looping animations, each labelled
 * with its bet amount, plus a separate free button. Each choice opens the slot through
 * ShowAvengerSlotCallback with its amount, and the free button uses 0. addGameButtons creates
 * horizontalGroup, so it must run before layoutUI positions it.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ShowAvengerSlotCallback;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class AvengerSelectionDialog  extends SlotGameSelectionDialog {

	private HorizontalGroup horizontalGroup;
	private VisTextButton btnFree;

	public AvengerSelectionDialog(String gameCode) {
		super(gameCode);
		
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = skin.getDrawable("btn_free");
        style.font = VisUI.getSkin().getFont("b-x-large");
        
        btnFree = new VisTextButton(GU.getString("FREE"), style);
        // Bet 0 marks free play, the same value for which addGameButton shows the "FREE" label.
        GU.addClickCallback(btnFree, new ShowAvengerSlotCallback(0));
        addActor(btnFree);
	}

	@Override
	protected void addGameButtons() {
		horizontalGroup = new HorizontalGroup();
		horizontalGroup.pad(16).space(16);
		addActor(horizontalGroup);
		
		// Each call adds one column to the row; the last two numbers centre the amount label
		// inside that column.
		addGameButton(100, 0, 230, 130, 108);
		addGameButton(1000, 280, 225, 134, 113);
		addGameButton(5000, 560, 214, 134, 124);
		addGameButton(10000, 840, 219, 134, 119);
	}

	@Override
	protected void layoutUI(boolean draw) throws Exception {
		exitButton.setPosition(20, GU.clientHeight() - 40, Align.topLeft);

		horizontalGroup.setPosition(GU.clientHW() - 580, GU.clientHH() + 30, Align.center);
		// The free button hangs 300 px below the row's y, centred horizontally on screen.
		btnFree.setPosition(GU.clientHW(), horizontalGroup.getY() - 300, Align.top);
	}

	@Override
	public String getLogPath() {
		return gameCode;
	}
	
	public void addGameButton(int betAmount, float gameX, float gameY, float
			labelX, 
			float labelY) {
		Group groupGame = new Group();
		// Asset and bet share one key, e.g. bet 1000 loads "anim/<gameCode>_1000.json".
		String name = gameCode + "_" + betAmount;
		SpineActor game = GU.createSpineActor(atlas, "anim/" + name + ".json");
		game.getAnimationState().setAnimation(0, game.getSkeleton().getData().getAnimations().get(0), true);

		String text = betAmount == 0 ? GU.getString("FREE") : StringUtil.formatMoney(betAmount);
		VisLabel label = new VisLabel(text, "b-x-large");
		GU.addClickCallback(game, new ShowAvengerSlotCallback(betAmount));
		label.setPosition(labelX, labelY, Align.center);
		game.setPosition(0, 0);
		groupGame.addActor(game);
		groupGame.addActor(label);
		
		// A plain Group reports no size of its own, so HorizontalGroup spaces the columns by this
		// fixed size.
		groupGame.setSize(268.17f, 491.18f);
		horizontalGroup.addActor(groupGame);
	}

}
