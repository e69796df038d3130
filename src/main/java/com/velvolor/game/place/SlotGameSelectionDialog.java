/*
 * Selection screen for one slot game, named by gameCode. The constructor loads that game's atlas
 * and background, then builds four staggered bet buttons and a free-play button. Each button
 * starts the game through ShowOnePieceSlotCallback with its bet, where 0 means free play. The
 * atlas and background texture are disposed when the dialog leaves the stage.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowOnePieceSlotCallback;
import com.velvolor.game.ui.ExclusiveDialog;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class SlotGameSelectionDialog extends ExclusiveDialog {
	public String gameCode;
	public TextureAtlas atlas;
	public Skin skin;
	public Texture bgTexture;
	private VisTable gameTable;
	private VisImageButton btnFree;

	/**
	 * This is called from the constructor, so an override must not rely on subclass fields.
	 */
	protected String getBg(){
		return "bg_"+gameCode;
	}

	public SlotGameSelectionDialog(String gameCode) {
		this.gameCode = gameCode;
		// Every drawable and animation on this screen comes from this per-game atlas, so it must
		// load before addGameButtons runs.
		atlas = new TextureAtlas(gameCode + "/ui.atlas");
		skin = new Skin(atlas);
		bgTexture = App.loadInternalTexture(getBg(), "jpg");
		bgImage = new Image(bgTexture);
		addGameButtons();
	}

	protected void addGameButtons(){
		// Free play button
		btnFree = new VisImageButton(skin.getDrawable("btn_free"));
		btnFree.setSize(257, 81);
		GU.addClickCallback(btnFree, new ShowOnePieceSlotCallback(0));

		// Add slots to show
		gameTable = new VisTable();
		// There are four bets (100, 1000, 5000, 10000). Negative bottom and left padding on
		// alternate cells overlap and stagger them, and each bet picks its own animation file.
		gameTable.defaults().uniformX();
		gameTable.add(createGameButton(100, 219, 58)).padBottom(-600);
		gameTable.add(createGameButton(1000, 219, 75)).padLeft(-80).left();
		gameTable.add(createGameButton(5000, 219, 68)).padBottom(-600);
		gameTable.add(createGameButton(10000, 219, 54)).padLeft(-80).left();
		gameTable.setPosition(GU.clientHW()-50, GU.clientHH()+40);
		addActor(gameTable);
		btnFree.setPosition(GU.clientHW(), 60, Align.center);
		addActor(btnFree);
	}

	@Override
	protected void layoutUI(boolean first) throws Exception {
		// Only the exit button is repositioned here, pinned to the top-left corner.
		exitButton.setPosition(20, GU.clientHeight()-40, Align.topLeft);
	}

	@Override
	public String getLogPath() {
		return gameCode;
	}

	public Group createGameButton(final int betAmount, float labelX, float labelY) {
		Group group = new Group();
		
		String text;
		// A bet of 0 shows the FREE label; any other bet is shown as formatted money.
		if(betAmount == 0) text=GU.getString("FREE");
		else text= StringUtil.formatMoney(betAmount);
		
		// For a bet of 1000, this loads anim/<gameCode>_1000.json from the game atlas.
		String animationName = gameCode + "_" + betAmount;
		final SpineActor spineActor = GU.createSpineActor(atlas, "anim/" + animationName + ".json");
		// The skeleton's first animation loops on track 0.
		spineActor.getAnimationState().setAnimation(0, spineActor.getSkeleton().getData().getAnimations().get(0), true);
		final VisLabel label = new VisLabel(text, "b-xx-large", new Color(0x56210fff));

		// A click plays the click effect and then opens the slot at this button's bet.
		GU.addClickCallback(spineActor, new Callback() {
			@Override
			public void call() throws Exception {
				GU.clickEffect(spineActor);
				new ShowOnePieceSlotCallback(betAmount).call();
			}
		});
		label.setPosition(labelX, labelY, Align.center);
		spineActor.setPosition(221, 168, Align.center);
		group.addActor(spineActor);
		group.addActor(label);
		group.setOrigin(Align.center);
		float gameTableWidth = GU.clientHW()/2;
		// Group width is half of GU.clientHW(), which sets the width of each table column.
		group.setWidth(gameTableWidth);

		return group;
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// A null stage means removal. The atlas is nulled after disposal, so a later removal skips
		// it.
		if (stage == null) {
			bgTexture.dispose();
			if (atlas != null) {
				atlas.dispose();
				atlas = null;
			}
		}
	}

	@Override
	protected Button createExitButton() {
		// The exit button uses the game's own skin drawable.
		return UI.createImageButton(skin.getDrawable("btn_exit"));
	}

}
