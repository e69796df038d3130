/*
 * A betting panel: a vertical slider, flanked by hold-to-repeat up and down buttons, picks a bet
 * between a minimum and a maximum in fixed steps. The slider stores a step index, not money. Every
 * slider change refreshes the amount shown inside the OK button, and OK passes that amount to the
 * caller's callback. show() puts a full-screen background and then the panel on the stage,
 * anchored to the bottom-right corner; hide() removes both.
 */
package com.velvolor.game.core.playingcard.poker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.ui.AppResizeAware;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class PokerBetDialog extends Table implements AppResizeAware {
    protected Button closeButton;
    private Image bg;
	private Label confirmBetLabel;
	private VisSlider betSlider;
	private long betMin;
	private long betMax;
	private int betStep;

	/**
	 * Builds and packs the layout, but nothing appears until show() is called; callback may be
	 * null, in which case OK does nothing.
	 */
	public PokerBetDialog(long initValue, long min, long max, int step, final ArgCallback<Long> callback) {
        this.bg = new VisImage(GU.getDrawable("bg_right"));

		VisImageButton upButton = new VisImageButton(GU.getDrawable("ic_up"));
		VisImageButton downButton = new VisImageButton(GU.getDrawable("ic_down"));
		applyRepeatButton(upButton, new Runnable() {
            @Override
            public void run() {
                increase();
            }

        });
		applyRepeatButton(downButton, new Runnable() {
            @Override
            public void run() {
                decrease();
            }
        });

		VisTextButton confirmButton = UI.createTextButton(GU.getString("OK"), "btn_positive", new Callback() {
            @Override
            public void call() throws Exception {
                if (callback != null) callback.call(getBet());
            }
        });

		// Shows the chosen amount as a second row inside the confirm button, under its text.
		confirmBetLabel = new VisLabel("", "medium", new Color(0x191919FF));
		confirmBetLabel.setAlignment(Align.center);

		confirmButton.row();
		confirmButton.getCell(confirmButton.getLabel());
		confirmButton.add(confirmBetLabel).grow();

		this.betMin = min;
		this.betMax = max;
		this.betStep = step;
		// The range is whole step indices from 0 to ceil((max-min)/step), so the top notch always
		// reaches max. With min=10, max=95 and step=20, 85/20=4.25 rounds up to 5 notches, and
		// getBet caps 10+5*20=110 at 95. Overriding setValue keeps the label in sync for drags and
		// button presses alike.
		this.betSlider = new VisSlider(0, (float) Math.ceil((double) (max - min) / step), 1, true, "default-vertical") {
			@Override
			public boolean setValue(float value) {
				boolean result = super.setValue(value);
				update();
				return result;
			}
		};
		// Rounds the initial amount to the nearest notch: initValue=50, min=10 and step=20 give
		// index 2, which is a bet of 50.
		betSlider.setValue(Math.round((double) (initValue - min) / step));

		Table slideContainer = new VisTable().background("slider-bg-vertical");
		// The negative pads pull the arrow buttons over the ends of the slider track inside the
		// background image.
		slideContainer.add(upButton).padBottom(-145f).row();
		slideContainer.add(betSlider).pad(89f, 0, 79f, 0).height(betSlider.getStyle().knobBefore.getMinHeight()).row();
		slideContainer.add(downButton).padTop(-131f).row();
		slideContainer.setSize(slideContainer.getBackground().getMinWidth(),
				slideContainer.getBackground().getMinHeight());

        closeButton = UI.createImageButton("close", new Callback() {
			@Override
			public void call() {
				hide();
			}

        });
		Drawable allInDrawable = GU.getDrawable("poker_all_in");

		setTransform(true);
		defaults().space(16);
		add(closeButton).row();
		add(new VisImage(allInDrawable)).size(allInDrawable.getMinWidth(), allInDrawable.getMinHeight()).row();
		add(slideContainer).padTop(-48f).padBottom(-48f).row();
		add(confirmButton).width(200f).row();

        pack();
	}

	/**
	 * Fires action once on press, then keeps re-firing it while the button stays down.
	 */
	public void applyRepeatButton(final Button button, final Runnable action) {
		button.addListener(new InputListener() {

            // Press timestamp that marks the current hold; scheduled repeats stop once it changes
            // or is cleared.
            private long touchTime;
			private int actionRepeatTime;
			private float step = 0.05f;

			private void fireAction(final long thisTouchTime) {
				action.run();

				// repeat faster the longer the button is held
				float delay = (0.3f - actionRepeatTime*step);
				if (delay < 0.002f) delay = 0.002f;
				
				button.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
					@Override
					public void run() {
						// A release (touchTime set to 0) or a newer press (new timestamp) ends
						// this chain of repeats.
						if (thisTouchTime != touchTime) return;
						fireAction(thisTouchTime);
					}
				})));
				if (actionRepeatTime < 300) actionRepeatTime++;
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				final long thisTouchTime = touchTime = System.currentTimeMillis();
				actionRepeatTime = 0;
				fireAction(thisTouchTime);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				touchTime = 0;
			}
		});
	}

	public void increase() {
		betSlider.setValue(betSlider.getValue() + betSlider.getStepSize());
		update();
	}

	public void decrease() {
		betSlider.setValue(betSlider.getValue() - betSlider.getStepSize());
		update();
	}

	private void update() {
		confirmBetLabel.setText(StringUtil.formatMoney(getBet()));
	}

	/**
	 * Converts the slider's step index to money, capped at betMax so a partial last step cannot
	 * overshoot.
	 */
	private long getBet() {
		return Math.min(betMax, betMin + (long) betSlider.getValue() * betStep);
	}

	@Override
	public void resize(boolean smartMode) {
		// Keeps the panel 32 units from the right and bottom edges, and stretches the background
		// across the whole client area.
		setPosition(GU.clientWidth() - 32, 32, Align.bottomRight);
		bg.setSize(GU.clientWidth(), GU.clientHeight());
	}

	public void show() {
		pack();
		// The background is added before the panel so that it draws behind it.
		GU.getStage().addActor(bg);
		GU.getStage().addActor(this);
		resize(true);
	}

	public void hide() {
		remove();
		bg.remove();
	}
}
