/*
 * Radial picker for six throwable items, laid out in a circle around the dialog's origin. Showing
 * it scales it in and hides any picker already open, so only one stays on screen. Picking an item
 * hides the dialog and passes that item's byte id, from 1 to 6, to the callback.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;

/**
 * Dialog ném đồ.
 */
public class ThrowItemDialog extends NakedDialog {
	private final ArgCallback<Byte> callback;

	public ThrowItemDialog(ArgCallback<Byte> callback) {
		this.callback = callback;
	}

	@Override
	public void hide() {
		// Hiding animates the scale down to 0 over 0.25 s and then removes the actor.
		addAction(Actions.sequence(Actions.scaleTo(0, 0, .25f), Actions.removeActor()));
	}

	@Override
	public void inactivate() {
		hide();
	}
	
	@Override
	public void show(Stage stage) throws Exception {
		// The previous instance is read before this one is registered, then hidden.
		ThrowItemDialog instance = getInstance(ThrowItemDialog.class);
		setInstance(ThrowItemDialog.class, this);
		if(instance != null) instance.hide();

		// The dialog starts at scale 0 and grows to full size over 0.25 s.
		setScale(0);
		addAction(Actions.scaleTo(1, 1, .25f));
		super.show(stage);
	}

	@Override
	protected void layoutUI(boolean first) throws Exception {
		final byte[] itemIds = new byte[] {1, 2, 3, 4, 5, 6};
		
		TextureAtlas atlas = ((App) GU.getApp()).effectAtlas;
		Skin skin = new Skin(atlas);

		Image bgImage = new Image(skin.getDrawable("throw_item_bg"));
		// The background is centered on the origin, and the items are placed around that same
		// point.
		bgImage.setPosition(0, 0, Align.center);
		addActor(bgImage);

		// With six items the step is 60°. Using sin for x and cos for y puts angle 0 at the top
		// (0, radius), and the items go on clockwise.
		float angleStep = 360f / itemIds.length;
		float angle = 0;
		float radius = bgImage.getHeight() * 0.38f;
		for (final byte itemId : itemIds) {
			String itemKey = "throw_item_" + StringUtil.format(itemId, "00");
			Drawable drawable = skin.getDrawable(itemKey);
			VisImageButton ib = UI.createImageButton(drawable, new Callback() {
				@Override
				public void call() throws Exception {
					// The picker hides before the chosen id is passed to the callback.
					hide();
					callback.call(itemId);
				}

			});
			// Each icon fits a 64×64 box with its aspect ratio kept; a 100×50 drawable becomes
			// 64×32.
			if(drawable.getMinHeight() > drawable.getMinWidth())
				ib.setSize(64 * drawable.getMinWidth()/drawable.getMinHeight(), 64);
			else
				ib.setSize(64, 64 * drawable.getMinHeight()/drawable.getMinWidth());
			ib.setPosition(radius * MathUtils.sinDeg(angle), radius * MathUtils.cosDeg(angle), Align.center);
			addActor(ib);

			angle += angleStep;
		}
	}
	
	@Override
	public Image createStageBg() {
		// Returning null gives this dialog no stage background.
		return null;
	}
}
