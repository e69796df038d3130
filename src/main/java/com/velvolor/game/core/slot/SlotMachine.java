/*
 * Lays out a row of reels in a group and tracks how many are spinning. Each reel reports starting
 * and stopping through reelStatusChange. That updates a shared counter and calls the reelCompleted
 * and spinningChanged hooks, which subclasses can override. spin starts the reels one after
 * another with a fixed delay between them.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.ui.ClipGroup;

public class SlotMachine extends ClipGroup {
    private Reel[] reels;

    private final float hSpace;
    private final float vSpace;

    private final int numberOfSlice;

    private int spinning = 0;

    public SlotMachine(Drawable[] symbols, int numberOfReel, float scale, int numberOfSlice, float hSpace, float vSpace) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;

        this.numberOfSlice = numberOfSlice;

        reels = new Reel[numberOfReel];

        for (int i = 0; i < reels.length; ++i) {

            // Each reel gets two more than the visible slice count.
            Reel r = new Reel(symbols, numberOfSlice + 2, scale, vSpace) {
                @Override
                public void reelStatusChange(boolean spinning) {
                    super.reelStatusChange(spinning);
                    if (spinning) {
                        ++SlotMachine.this.spinning;
                    } else {
                        // This is called before the decrement, so the count still includes the
                        // reel that just stopped: the last reel to stop passes 1.
                        reelCompleted(SlotMachine.this.spinning);
                        --SlotMachine.this.spinning;
                    }
                    spinningChanged();
                }
            };

            addActor(r);
            reels[i] = r;
        }
    }

    @Override
    public void pack() {
        // The width is one hSpace per reel, and the height is one vSpace per visible slice.
        setSize(hSpace * reels.length, vSpace * numberOfSlice);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        updateReelPosition();
    }

    private void updateReelPosition() {
        float hSize = getWidth();
        // Centers the row of reels: a width of 500, hSpace 100 and 5 reels give x = (500 - 400) /
        // 2 = 50, so the reel centers fall at 50, 150, ..., 450.
        float x = (hSize - hSpace * (reels.length - 1)) / 2f;
        for (Reel r : reels) {
            r.setPosition(x, getHeight() / 2f, Align.center);
            x += hSpace;
        }
    }

    /**
     * target needs one id array per reel, and reel i starts after i * timeout.
     */
    public void spin(final int numberOfStop, final int velocity, float timeout, final byte[][] target) {
        for (int i = 0; i < reels.length; ++i) {

            final Reel r = reels[i];
            final byte[] ids = target[i];

            GU.schedule(new Runnable() {
                @Override
                public void run() {
                    r.spin(numberOfStop, velocity, ids);
                }
            }, i * timeout);
        }
    }

    public Reel[] getReels() {
        return reels;
    }

    public boolean isSpinning() {
        return spinning > 0;
    }

    protected void reelCompleted(int remainingSpinning) {

    }

    protected void spinningChanged() {

    }
}
