/*
 * Shows a background, a logo and a nine-patch loading bar, with the bar's foreground revealed by
 * widening a clipping group. Callers report real progress through updateLoadingProgress, and each
 * act frame re-applies the last reported value. Between reports, the elapsed time divided by six
 * seconds is added, so the bar keeps creeping forward. dispose frees all four textures, after
 * which updates do nothing.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.App;
import com.velvolor.game.ui.ClipGroup;
import com.kotcrab.vis.ui.widget.VisImage;

public class LoadingScreen extends Group implements Disposable {

	private static final float EXPECTED_DURATION = 6000f;

	private Texture loadingBarBgTexture;
	private Texture loadingBarFgTexture;
	private Texture logoTexture;
	private Texture loadingBgTexture;

	private VisImage loadingBarBg;
	private ClipGroup loadingBarFgClipGroup;

	private float loadingBarWidth;

	private long currentProgressUpdateTime;
	private float currentProgress;

	public LoadingScreen() {
		loadingBarWidth = 796;

		loadingBgTexture = App.loadInternalTexture("bg", "jpg");
		logoTexture = App.loadInternalTexture("logo");
		loadingBarBgTexture = App.loadInternalTexture("loading_bar_bg.9");
		loadingBarFgTexture = App.loadInternalTexture("loading_bar_fg.9");

		// Only 16-pixel left and right margins are fixed, so the bar stretches horizontally to its
		// 796-pixel width without distorting its ends.
		NinePatch loadingBarBgNinePatch = new NinePatch(this.loadingBarBgTexture, 16, 16, 0, 0);
		NinePatch loadingBarFgNinePatch = new NinePatch(this.loadingBarFgTexture, 16, 16, 0, 0);

		VisImage logoImg = new VisImage(this.logoTexture);
		VisImage loadingBgImg = new VisImage(this.loadingBgTexture);
		this.loadingBarBg = new VisImage(loadingBarBgNinePatch);
		VisImage loadingBarFg = new VisImage(loadingBarFgNinePatch);
		this.loadingBarFgClipGroup = new ClipGroup();
		this.loadingBarFgClipGroup.addActor(loadingBarFg);

		loadingBarBg.setWidth(loadingBarWidth);
		loadingBarFg.setWidth(loadingBarWidth);

		logoImg.setPosition(0, 40, Align.center);
		loadingBgImg.setPosition(0, 0, Align.center);
		loadingBarBg.setPosition(0, -222, Align.center);

		// Starting at zero width hides the foreground until the first progress update sizes it.
		loadingBarFgClipGroup.setSize(0, loadingBarFgTexture.getHeight());
		loadingBarFgClipGroup.setPosition(this.loadingBarBg.getX(), this.loadingBarBg.getY());

		addActor(loadingBgImg);
		addActor(logoImg);
		addActor(loadingBarBg);
		addActor(loadingBarFgClipGroup);

		updateLoadingProgress(0);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		updateLoadingProgress(currentProgress);
	}

	public void updateLoadingProgress(float currentProgress) {
		// dispose nulls this texture, so this check stops updates on a disposed screen.
		if (loadingBarBgTexture == null) return;
		final long currentTime = System.currentTimeMillis();

		// The timer restarts only when the value changes or on the first call; act passes the
		// stored value back, so the start time is kept across frames.
		if (currentProgress != this.currentProgress || currentProgressUpdateTime == 0) {
			this.currentProgress = currentProgress;
			currentProgressUpdateTime = currentTime;
		}

		final float duration = currentTime - currentProgressUpdateTime;
		// For example, 0.5 reported 3000 ms ago gives 0.5 + 3000/6000 = 1.0.
		final float progress = currentProgress + (duration / EXPECTED_DURATION);

		// Clamped at 1, the width runs from 1 to 795 pixels (p * 794 + 1), staying one pixel
		// inside the 796-pixel background.
		loadingBarFgClipGroup.setWidth(Math.min(progress, 1) * (loadingBarWidth - 2) + 1);
	}

	public void dispose() {
		if (loadingBarBgTexture != null) {
			loadingBarBgTexture.dispose();
			loadingBarBgTexture = null;
		}
		if (loadingBarFgTexture != null) {
			loadingBarFgTexture.dispose();
			loadingBarFgTexture = null;
		}
		if (logoTexture != null) {
			logoTexture.dispose();
			logoTexture = null;
		}
		if (loadingBgTexture != null) {
			loadingBgTexture.dispose();
			loadingBgTexture = null;
		}
	}

}
