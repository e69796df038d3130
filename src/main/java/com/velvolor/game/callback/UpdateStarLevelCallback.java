/*
 * Plays a level-up celebration when call() runs. It schedules 24 firework bursts and builds one
 * Group centred on the stage holding a headline, the old and new star images, the level name, a
 * rotating light and buttons, each animated on a fixed timeline. The old star grows and then
 * shrinks away before the new star grows in its place. The whole group fades out at 15 seconds and
 * removes itself unless Close removed it sooner. A share button is added only when an
 * authenticator is available.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.ui.ParticleEffectActor;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class UpdateStarLevelCallback implements Callback {
	private final int oldLevel;
	private final int newLevel;
	private final String newLevelName;

	@Override
	public void call() throws Exception {
		// The first 15 bursts get random delays in [0, 15) seconds; the last 9 all fire at 15
		// seconds, the moment the group starts fading out.
		for (int i = 0; i < 24; i++)
			GU.schedule(new Runnable() {
				@Override
				public void run() {
					fire();
				}
			}, i < 15 ? 15f * (float) Math.random() : 15f);

		final Group root = new Group();
		Label headline = new VisLabel(GU.getString("LEVEL_ACHIEVED"), "large",
				new Color(1, 1, 1, 1));

		VisImage oldStarLevelImg = createLevelImage(oldLevel);
		// Both star images sit at the same point, 66 above the group's origin, so the new star
		// appears exactly where the old one vanished.
		oldStarLevelImg.setPosition(0, 66, Align.center);
		VisImage levelImg = createLevelImage(newLevel);
		levelImg.setPosition(0, 66, Align.center);

		final Label levelLabel = new VisLabel(
				this.newLevelName, "large", new Color(1, 1, 1, 1));
		levelLabel.setAlignment(Align.center);
		// Widens the label by 256 so the headline background extends well past the text on both
		// sides.
		levelLabel.setWidth(levelLabel.getWidth() + 256);
		levelLabel.getStyle().background = GU.getDrawable("bg_headline");

		headline.setPosition(0, 156, Align.center);

		root.addActor(headline);
		root.addActor(oldStarLevelImg);
		root.addActor(levelImg);
		levelLabel.setPosition(0, -34, Align.center);
		root.addActor(levelLabel);

		headline.addAction(Actions.alpha(1, 1));
		// Timeline: the old star starts hidden, grows from 1 s to 2 s and shrinks away from 2 s to
		// 3 s, then the new star grows from 3 s to 4 s and the name fades in from 4 s to 5 s.
		oldStarLevelImg.addAction(Actions.sequence(Actions.scaleTo(0, 0),
				Actions.delay(1), Actions.scaleTo(1, 1, 1),
				Actions.scaleTo(0, 0, 1)));
		levelImg.addAction(Actions.sequence(Actions.scaleTo(0, 0),
				Actions.delay(3), Actions.scaleTo(1, 1, 1)));
		levelLabel.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(4),
				Actions.alpha(1, 1)));

		// The fade starts at 15 s and lasts 1 s, after which removeActor detaches the group, so
		// Close only matters for dismissing it earlier.
		root.addAction(Actions.sequence(Actions.delay(15),
				Actions.alpha(0, 1), Actions.removeActor()));

		VisImage lightImg = new VisImage(
				((App) GU.getApp()).effectAtlas.findRegion("light"));
		lightImg.setSize(320, 320);
		lightImg.setOrigin(Align.center);
		lightImg.setPosition(0, 66, Align.center);
		lightImg.setScale(0);
		lightImg.addAction(Actions.parallel(
				Actions.sequence(Actions.delay(2), Actions.scaleTo(1, 1, 1)),
				Actions.forever(Actions.rotateBy(360, 1))));
		// Index 0 draws the light behind every other child; it scales in from 2 s to 3 s while
		// turning a full circle every second for as long as it exists.
		root.addActorAt(0, lightImg);
		// Children were placed as offsets from the group's origin, so this one position centres
		// the whole composition.
		root.setPosition(GU.clientHW(), GU.clientHH());

		// These decorative actors ignore touches so they never take input meant for the buttons.
		headline.setTouchable(Touchable.disabled);
		levelLabel.setTouchable(Touchable.disabled);
		lightImg.setTouchable(Touchable.disabled);

		if (GU.getFacebookAuthenticator() != null) {
			final VisTextButton fbButton = UI.createTextButton(
					GU.getString("SHARE_ON_FB"), "btn_glass_blue", new Callback() {
						@Override
						public void call() {
							String imageUrl = GU.getServerHttpURL()
									+ "/com/ftl/game/images/level/medal";
							GU.getFacebookAuthenticator()
									.shareLink(
											imageUrl
													+ UpdateStarLevelCallback.this.newLevel
													+ ".png",
											GU.getString("LEVEL_ACHIEVED")
													+ ": "
													+ UpdateStarLevelCallback.this.newLevelName);
						}
					});
			fbButton.setSize(128, 64);
			// With the share button present, the two buttons sit 8 px either side of the centre
			// line, share on the left and close on the right; without it the close button is
			// centred instead.
			fbButton.setPosition(-8, -96, Align.topRight);
			fbButton.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(1),
					Actions.alpha(1, 1)));
			root.addActor(fbButton);
			final VisTextButton btnClose = UI.createTextButton(
					GU.getString("CLOSE"), "btn_negative", new Callback() {
						@Override
						public void call() {
							root.remove();
						}
					});
			btnClose.setSize(128, 64);
			btnClose.setPosition(8, -96, Align.topLeft);
			btnClose.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(1),
					Actions.alpha(1, 1)));
			root.addActor(btnClose);
		} else {
			final VisTextButton btnClose = UI.createTextButton(
					GU.getString("CLOSE"), "btn_negative", new Callback() {
						@Override
						public void call() {
							root.remove();
						}
					});
			btnClose.setSize(128, 64);
			btnClose.setPosition(0, -96, Align.top);
			btnClose.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(1),
					Actions.alpha(1, 1)));
			root.addActor(btnClose);
		}

		GU.getStage().addActor(root);
	}

	/**
	 * Adds one firework with exactly 40 particles drawn with the "line" sprite and random tint
	 * colours, placed at x between clientHW()/2 and 1.5 × clientHW(), and y likewise from
	 * clientHH().
	 */
	private void fire() {
		ParticleEffectActor fire = new ParticleEffectActor(
				"effects/firework.p", GU.getAtlas());
		ParticleEmitter e = fire.getEffect().getEmitters().get(0);
		e.setMaxParticleCount(40);
		e.setMinParticleCount(40);
		Array<Sprite> sprites = new Array<Sprite>();
		sprites.add(GU.getAtlas().createSprite("line"));
		e.setSprites(sprites);
		e.getTint().setColors(
				new float[] {
						(float) Math.random(),
						(float) Math.random(),
						(float) Math.random(),
						(float) Math.random(),
						(float) Math.random(),
						(float) Math.random()});
		fire.getEffect().setPosition(
				GU.clientHW() / 2 + (float) GU.clientHW() * (float) Math.random(),
				GU.clientHH() / 2 + (float) GU.clientHH() * (float) Math.random());
		GU.getStage().addActor(fire);
	}

	/**
	 * Loads the image named star_level_ plus the level; centring the origin makes the scale
	 * actions grow and shrink it about its middle.
	 */
	private VisImage createLevelImage(int level) {
		VisImage image = new VisImage("star_level_" + level);
		image.setPosition(0f, 0f, Align.center);
		image.setOrigin(Align.center);
		return image;
	}

	public UpdateStarLevelCallback(int oldLevel, int newLevel,
			String newLevelName) {
		super();
		this.oldLevel = oldLevel;
		this.newLevel = newLevel;
		this.newLevelName = newLevelName;
	}
}
