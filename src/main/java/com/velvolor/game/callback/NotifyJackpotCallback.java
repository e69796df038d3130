/*
 * Announces a jackpot win by building a message from a localized template chosen by type. The
 * template's player, game name and win amount placeholders are filled in, with the bet appended to
 * the game name when it is positive. Type 0 adds a self-removing popup to the stage: a looping
 * spine animation, the message label and three fireworks, and clicking the popup opens the zone's
 * URI. Every other type is pushed to the current place's headline, and it is dropped when there is
 * no current place.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.velvolor.game.GU;
import com.velvolor.game.ui.ParticleEffectActor;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Cập nhật thông tin jackpot mới được
 */
public class NotifyJackpotCallback implements Callback {
	/**
	 * The game code selects both the "ZONENAME." name key and the "ZONEURL." link key.
	 */
	private final String gameCode;
	private final byte currency;
	private final int betAmount;
	private final String playerName;
	private final long winAmount;
	private final byte type;

	public NotifyJackpotCallback(String gameCode, byte currency, int betAmount, String playerName, long winAmount, byte type) {
		this.gameCode = gameCode;
		this.currency = currency;
		this.betAmount = betAmount;
		this.playerName = playerName;
		this.winAmount = winAmount;
		this.type = type;
	}

	private void showFirework(Group container) {
		ParticleEffectActor fw = new ParticleEffectActor("effects/firework.p", GU.getAtlas());
		ParticleEmitter emitter = fw.getEffect().getEmitters().get(0);
		// Setting min and max to the same value fixes each firework at 40 particles.
		emitter.setMaxParticleCount(40);
		emitter.setMinParticleCount(40);
		// The random tint gives each of the three fireworks its own colors.
		emitter.getTint().setColors( new float[]{
				(float)Math.random(), (float)Math.random(), (float)Math.random(), 
				(float)Math.random(), (float)Math.random(), (float)Math.random(),});
		container.addActor(fw);
	}

	public void call() throws Exception {
		String gameName = GU.getString("ZONENAME."+gameCode);
		if( betAmount > 0 ) {
			// Only a positive bet is appended: for example, bet 100 turns the name into the name
			// followed by " 100".
			gameName += " " + betAmount;
		}
		// The cast makes the key numeric, so type 2 reads "NOTIFY_JACKPOT.2".
		String content = GU.getString("NOTIFY_JACKPOT."+(int)type);
		content = StringUtil.replaceAll(content, "$player$", playerName);
		content = StringUtil.replaceAll(content, "$gameName$", gameName);
		content = StringUtil.replaceAll(content, "$winAmount$", 
				StringUtil.formatLongMoney(winAmount));
		
		// This URI may be empty; the click callback then does nothing.
		String url = GU.getString("ZONEURL." + gameCode);
		if( 0==type ) {
			// loại 0 thì hiện spine kèm pháo hoa, các loại khác đưa lên dòng tin chạy
			VisLabel label = new VisLabel(content, "m-small");
			label.setFontScale(0.8f);
			// The label is placed relative to the group origin, left-aligned and just below the
			// spine animation centred at (0,0).
			label.setPosition(-8, -38, Align.left);

			Group  group = new Group();
			// Each notification loads its own atlas, which the action sequence disposes.
			final TextureAtlas atlas = new TextureAtlas("anim/jackpot_notify.atlas");
			SpineActor notify = GU.createSpineActor(atlas, "anim/jackpot_notify.json", 10);
			AnimationState as = notify.getAnimationState();
			Array<Animation> list = notify.getSkeleton().getData().getAnimations();
			// The first animation in the skeleton data loops on track 0.
			as.setAnimation(0, list.get(0), true);
			notify.setPosition(0, 0, Align.center);
			group.addActor(notify);
			
			// hiện dần, giữ 5 giây, mờ dần rồi giải phóng atlas và gỡ khỏi stage
			group.addAction(Actions.sequence(
					Actions.alpha(0), Actions.alpha(1, 0.5f), Actions.delay(5), Actions.alpha(0, 0.5f),
					Actions.run(new Runnable(){public void run() {
						// Disposal runs only after the fade-out, about 6 seconds after the group
						// is added (0.5 + 5 + 0.5), so the textures stay valid while the popup is
						// visible.
						atlas.dispose();
					}}),
					Actions.removeActor()));
			group.addActor(label);
			// The whole popup is centred at (128,128) in stage coordinates.
			group.setPosition(128, 128, Align.center);
			
			for( int i=0; i<3; i++ ) showFirework(group);
			GU.addClickCallback(group, new OpenCustomizedUriCallback(url));
			GU.getStage().addActor(group);
		} else {
			if( GU.currentPlace==null ) return;
			// Non-zero types go to the scrolling headline with the same URI.
			GU.currentPlace.pushHeadLine(content, url);
    	}
	}

}
