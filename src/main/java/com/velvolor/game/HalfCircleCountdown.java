package com.velvolor.game;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.velvolor.game.core.AbstractCountdown;
import com.velvolor.game.ui.ClipGroup;

/**
 * A countdown widget made of a background image and a foreground image
 * shown through a clip group whose width follows the elapsed time.
 */
public class HalfCircleCountdown extends AbstractCountdown {
    private final Image bg;
    private final Image fg;
    private final ClipGroup fgClipGroup = new ClipGroup();
    private boolean finished = false;

    public HalfCircleCountdown(long durationMs, Drawable bg, Drawable fg) {
        super(durationMs);
        this.bg = new Image(bg);
        this.fg = new Image(fg);
        fgClipGroup.addActor(this.fg);
        addActor(this.bg);
        addActor(fgClipGroup);
    }

    public HalfCircleCountdown(long durationMs) {
        this(durationMs, GU.getDrawable("circle_countdown_bg"), GU.getDrawable("circle_countdown_fg"));
    }

    /**
     * Only the clip height follows the size here. Its width is set on each update from elapsed
     * time.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        bg.setSize(getWidth(), getHeight());
        fg.setSize(getWidth(), getHeight());
        fgClipGroup.setHeight(getHeight());
    }

    /**
     * Once finished, updates stop, so onFinished fires only once.
     */
    @Override
    public void act(float delta) {
        if(finished) {
            return;
        }
        update(getPassed());
    }

    /**
     * p is clamped to 1, and a zero duration counts as done at once without dividing. For example,
     * duration 2000 and passed 500 on a width of 200 give p 0.25 and a clip width of 51.
     */
    protected void update(long passed) {
        // Clip width grows with elapsed time until it covers the full width
        float p = (passed >= duration ? 1 : (float) passed / duration);
        if(p == 1) {
            finished = true;
            onFinished();
        }
        float w = p * getWidth();
        fgClipGroup.setWidth(w + 1);
    }

    public Image getBg() {
        return bg;
    }

    public Image getFg() {
        return fg;
    }

    /**
     * Override hook, called from update on the first frame when elapsed time reaches the duration.
     */
    public void onFinished() {

    }
}
