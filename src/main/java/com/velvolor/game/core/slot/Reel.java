/*
 * Animates one vertical slot reel as a scene2d group of symbol images that move down each frame
 * and wrap to the top with a new drawable. spin sets the number of wraps left, the speed and the
 * ids to land on. act moves the images and picks expected ids for the final wraps. After the last
 * wrap, the next act call shifts every image by a stored correction.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class Reel extends Group {

    private Drawable[] symbols;
    private Image[] images;

    private float startY;
    private float finishY;
    private float reelHeight;

    private byte[] expectedIds;
    private int remainingStops;
    private int velocity;

    private float deltaY = 0;

    public Reel(Drawable[] symbols, int numberOfSymbol, float scale, float vSpace) {

        this.symbols = symbols;
        this.images = new Image[numberOfSymbol];

        for (int i = 0; i < images.length; ++i) {
            int iItem = (int) (Math.random() * symbols.length);
            images[i] = new Image(symbols[iItem]);
            images[i].setOrigin(Align.center);
            images[i].setScale(scale);
            addActor(images[i]);
        }

        // With vSpace 100 and 5 symbols, integer division gives startY 200, finishY -300 and
        // reelHeight 500.
        startY = vSpace * (numberOfSymbol / 2);
        finishY = startY - vSpace * numberOfSymbol;
        reelHeight = startY - finishY;

        for (int i = 0; i < images.length; ++i) {
            images[i].setPosition(0, startY - vSpace * i, Align.center);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // When idle, the pending deltaY is applied once so the symbols rest on the start row.
        if (remainingStops <= 0) {
            if (deltaY != 0) {
                for (Image image : images) {
                    image.setY(image.getY() + deltaY);
                }
                deltaY = 0;
            }
            return;
        }

        for (Image image : images) {
            float imgTargetY = image.getY() - velocity;

            float originY = image.getOriginY();

            if (imgTargetY + originY <= finishY) {
                // reached the bottom: wrap to the top with a new symbol

                int id = -1;

                // The wraps left minus half the images are matched to index center minus i
                // (wrapped). With 5 images and 3 wraps left, vRemainingStops is 1, and i=1
                // matches, selecting expectedIds[1].
                int vRemainingStops = remainingStops - images.length / 2;

                int calcI = images.length / 2;
                for (int i = 0; i < expectedIds.length; ++i) {
                    int targetI = calcI - i;
                    if (targetI < 0) {
                        targetI += images.length;
                    }
                    if (vRemainingStops == targetI) {
                        id = expectedIds[i];
                        break;
                    }
                }

                // A random symbol is used when no expected id fits this wrap.
                if (id < 0) {
                    id = (int) (Math.random() * symbols.length);
                }

                float x = image.getX() + image.getWidth() / 2f;

                image.setDrawable(symbols[id]);
                image.setSize(symbols[id].getMinWidth(), symbols[id].getMinHeight());
                image.setX(x - image.getWidth() / 2f);
                image.setOrigin(Align.center);

                // The origin difference keeps the resized image's center on the same spacing.
                imgTargetY += reelHeight + (originY - image.getOriginY());

                if (--remainingStops == 0) {
                    // deltaY is stored for the next idle frame, not applied here.
                    deltaY = startY - imgTargetY - image.getOriginY();
                    reelStatusChange(false);
                }
            }

            image.setY(imgTargetY);
        }
    }

    public void spin(int numberOfStop, int velocity, byte[] ids) {
        expectedIds = ids;
        remainingStops = numberOfStop;
        if (remainingStops > 0) {
            this.reelStatusChange(true);
        }
        this.velocity = velocity;
    }

    /**
     * Called with true when a spin with stops starts and with false on the last wrap; it does
     * nothing here.
     */
    public void reelStatusChange(boolean spinning) {

    }
}
