/*
 * Shows a floating accordion panel holding a ring of buttons, one for each mini game listed in the
 * app's visible games, around a background image, together with a countdown. createContent loads
 * the background texture, builds the countdown and places the buttons on a circle. destroyContent
 * releases the texture. updateState moves the panel and the countdown according to the open or
 * closed state, and reuses a saved position when one exists. Pressing a game button closes the
 * panel before that game's callback runs.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowHighLowBetCallback;
import com.velvolor.game.callback.ShowMarioSlotCallback;
import com.velvolor.game.callback.ShowMiniPokerCallback;
import com.velvolor.game.callback.ShowRacingSlotCallback;
import com.velvolor.game.core.DigitalCountdown;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.FloatAccordion;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

public class MiniGameContainer extends FloatAccordion {

	public DigitalCountdown countdown;
	private Texture texture;
	private List<Button> miniGameButtons;

	public MiniGameContainer() {
		super("mini_game");
		updateCountdown();
	}

	@Override
	public void destroyContent() {
		// The null check and the reset to null let destroyContent run more than once without
		// disposing the same texture twice.
		if (texture != null) {
			texture.dispose();
			texture = null;
		}
	}

	@Override
	public Group createContent() {
		// load texture
		texture = App.loadInternalTexture("bg_" + key);

		// countdown
		VisImage image = new VisImage("bg_count_down");
		VisLabel labelTime = new VisLabel("", "medium");
		labelTime.setAlignment(Align.center);
		countdown = new DigitalCountdown(0L, image, labelTime);
		countdown.setShowMinute(false);
		countdown.setPosition(62F, 48F, Align.center);
		labelTime.setPosition(labelTime.getX() - 1F, labelTime.getY() - 3F); // sua vi tri mot chut cho dep
		addActor(countdown);

		// background
		image = new VisImage(texture);
		image.setOrigin(Align.center);
		image.setPosition(0F, 0F, Align.center);

		miniGameButtons = new LinkedList<>();

		// container
		Group container = new Group();
		container.addActor(image);
		container.setScale(0F, 0F);
		container.setRotation(360F);

		// button
		List<String> visibleGames = GU.getApp().visibleGames;
		if (visibleGames.contains("hl_bet")) {
			addTaggedButton(container, "HIGHLOW", "ic_highlow", new ShowHighLowBetCallback((byte) 0));
		}
		if (visibleGames.contains("mini_poker")) {
			addTaggedButton(container, "MINI_POKER", "ic_mini_poker", new ShowMiniPokerCallback());
		}
		if (visibleGames.contains("racing_slot")) {
			addTaggedButton(container, "RACING_SLOT", "ic_racing_slot", new ShowRacingSlotCallback());
		}
		if (visibleGames.contains("mario_slot")) {
			addTaggedButton(container, "MARIO_SLOT", "ic_mario_slot", new ShowMarioSlotCallback());
		}

		// Buttons are spaced evenly on a circle whose radius is 34% of the image height, starting
		// at -45 degrees. With four buttons the step is 90, so the angles are -45, 45, 135 and
		// 225. Because x uses sine and y uses cosine, 0 degrees points straight up and the angles
		// advance clockwise. If no game is visible, the step is infinite but unused, since the
		// loop has nothing to place.
		float degree = -45F;
		float degreeFraction = 360F / miniGameButtons.size();
		float radius = image.getHeight() * 0.34F;

		for (Button miniGameButton : miniGameButtons) {
			miniGameButton.setPosition(MathUtils.sinDeg(degree) * radius, MathUtils.cosDeg(degree) * radius, Align.center);
			degree += degreeFraction;
		}

		updateCountdown();
		return container;
	}

	/**
	 * countdown exists only after createContent has run, so the call is skipped until then.
	 */
	public void restartCountdown(long time) {
		if (countdown != null) {
			countdown.restart(time);
		}
	}

	public void updateCountdown() {
		GU.send(new OutboundMessage("HL_BET.GET_REMAIN_DURATION"), new ResponseProcessor() {
			@Override
			public void process(InboundMessage message) throws Exception {
				// The remaining duration arrives as a single signed byte. The countdown restarts
				// at that value multiplied by 1000.
				byte remain = message.readByte();
				countdown.restart(remain * 1000);
			}
		}, true, false);
	}

	@Override
	public void updateState() {
		super.updateState();

		// Pending moves are cleared so that an earlier transition cannot keep running against the
		// new one.
		countdown.clearActions();
		if (state == STATE_OPEN) {
			countdown.addAction(Actions.moveTo(-80F, 160F, 0.3F));
			addAction(Actions.moveTo(GU.clientHW(), GU.clientHH() + content.getHeight() / 2F, 0.3F));
		} else if (state == STATE_CLOSE) {
			Preferences preferences = getPreferences();
			try {
				// A saved position is used only when both x and y are stored. Each value is
				// clamped into the client area, so a saved x of -20 becomes 0.
				if (preferences.contains("x") && preferences.contains("y")) {
					int x = preferences.getInteger("x");
					int y = preferences.getInteger("y");

					// clamp to stage
					x = Math.min(Math.max(x, 0), GU.clientWidth());
					y = Math.min(Math.max(y, 0), GU.clientHeight());

					countdown.addAction(Actions.moveTo(64F, 48F, 0.3F));
					addAction(Actions.moveTo(x, y, 0.3F));
				} else {
					countdown.addAction(Actions.moveTo(countdown.getX(), 48F, 0));
					applyInitPosition(0F);
				}
			} catch (Exception e) {
				countdown.addAction(Actions.moveTo(countdown.getX(), 36F, 0));
				applyInitPosition(0F);
			}
		}
	}

	public Button addTaggedButton(Group container, final String code, String icon, final Callback callback) {
		// button image
		Drawable iconDrawable = GU.getDrawable(icon);
		VisImageButton button = UI.createImageButton(iconDrawable, new Callback() {
			@Override
			public void call() throws Exception {
				// The panel is closed and repositioned before the game callback runs, so it closes
				// even if the callback throws.
				state = STATE_CLOSE;
				updateState();
				callback.call();
			}
		});

		// button name
		VisLabel labelButtonName = new VisLabel(GU.getString("ZONENAME." + code).toUpperCase(), "small");
		labelButtonName.setPosition(iconDrawable.getMinWidth() / 2F, 4F, Align.top);
		button.addActor(labelButtonName);

		// add button
		miniGameButtons.add(button);
		container.addActor(button);
		// The button is named after its icon key, which lets it be looked up by name within the
		// container.
		button.setName(icon);

		return button;
	}

	/**
	 * Each create call builds a new, independent container.
	 */
	public static FloatAccordionFactory getMiniGameFactory() {
		return new FloatAccordionFactory() {
			@Override
			public FloatAccordion create() {
				return new MiniGameContainer();
			}
		};
	}
}
