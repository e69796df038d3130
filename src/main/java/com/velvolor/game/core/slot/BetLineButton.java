/*
 * Draws a bet line as a button holding a grid of icons, one row per panel line and one column per
 * reel, with the line's path marked by the selected icon. The button starts with the state of the
 * line's own button and takes the checked or unchecked tint. On every change it copies its state
 * back to that button and saves it through the line, which also makes the panel recount the
 * selected lines.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class BetLineButton extends VisButton {

    private final Color checkedColor;
    private final Color uncheckedColor;

    private final float pointW;
    private final float pointH;
    private final float pointPad;

    public final BetLine betLine;
    public final SlotPanel slotPanel;
    public Label idLabel;

    /**
     * Takes the point size and spacing from the panel and always shows the id label.
     */
    public BetLineButton(SlotPanel slotPanel, BetLine betLine, Button.ButtonStyle style, Label.LabelStyle labelStyle, String selectedIconKey, String unselectedIconKey, int uncheckedColor, int checkedColor) {
        this(slotPanel, betLine, style, labelStyle, selectedIconKey, unselectedIconKey, uncheckedColor, checkedColor, slotPanel.getLineSelectedW(), slotPanel.getLineSelectedH(), slotPanel.getLinePad(), true);
    }

    /**
     * Takes the same sizing from the panel, with the id label optional.
     */
    public BetLineButton(SlotPanel slotPanel, BetLine betLine, Button.ButtonStyle style, Label.LabelStyle labelStyle, String selectedIconKey, String unselectedIconKey, int uncheckedColor, int checkedColor, boolean shouldShowIDLabel) {
        this(slotPanel, betLine, style, labelStyle, selectedIconKey, unselectedIconKey, uncheckedColor, checkedColor, slotPanel.getLineSelectedW(), slotPanel.getLineSelectedH(), slotPanel.getLinePad(), shouldShowIDLabel);
    }

    public BetLineButton(SlotPanel slotPanel, BetLine betLine, Button.ButtonStyle style, Label.LabelStyle labelStyle, String selectedIconKey, String unselectedIconKey, int uncheckedColor, int checkedColor, float pointW, float pointH, float pointPad, boolean shouldShowIDLabel) {
        super(style);
        this.slotPanel = slotPanel;
        // Both colors are packed RGBA8888 ints, as the libGDX Color(int) constructor reads them.
        this.checkedColor = new Color(checkedColor);
        this.uncheckedColor = new Color(uncheckedColor);

        this.pointW = pointW;
        this.pointH = pointH;
        this.pointPad = pointPad;

        // init UI

        setChecked(betLine.button.isChecked());

        Cell<?> c;

        // The padding of 11 on every side is added again to the id label's height below.
        pad(11).defaults().space(pointPad);


        Drawable selectedIcon = slotPanel.getSkin().getDrawable(selectedIconKey);
        Drawable unselectedIcon = slotPanel.getSkin().getDrawable(unselectedIconKey);

        // one row per line, one column per reel; the line's cell gets the selected icon
        for (int i = 0; i < slotPanel.getLineCount(); ++i) {

            for (int j = 0; j < slotPanel.getReelCount(); ++j) {
                c = this.add().size(pointW, pointH);

                // lineIds needs an entry for each reel. Cell (row i, reel j) is selected when that
                // reel's entry equals i, so with three lines {1,1,1,1,1} marks the middle row. A
                // missing icon leaves the cell empty.
                if (betLine.lineIds[j] == i) {
                    if (selectedIcon != null) {
                        c.setActor(new VisImage(selectedIcon));
                    }
                } else {
                    if (unselectedIcon != null) {
                        c.setActor(new VisImage(unselectedIcon));
                    }
                }
            }

            this.row();
        }


        if (shouldShowIDLabel) {
            idLabel = new VisLabel(String.valueOf(betLine.id), labelStyle);
            idLabel.setFontScale(0.6f);
            idLabel.setAlignment(Align.center);

            Drawable d = idLabel.getStyle().background;
            if (d != null) {
                idLabel.setSize(d.getMinWidth(), d.getMinHeight());
            }

            int numl = slotPanel.getLineCount();
            // Puts the label's right edge at x 0, left of the grid, with its vertical center at
            // the top of the padded grid: three lines of height 10 and pad 2 give 3*10 + 2*2 + 11
            // = 45.
            idLabel.setPosition(0, numl * pointH + pointPad * (numl - 1) + 11, Align.right);

            this.addActor(idLabel);
        }

        // This is added after the initial setChecked, so copying the line's state during
        // construction does not trigger a save.
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                onStateChanged();
            }
        });

        this.betLine = betLine;

        setColor(isChecked() ? this.checkedColor : this.uncheckedColor);
    }

    public void onStateChanged() {
        setColor(isChecked() ? checkedColor : uncheckedColor);

        // Keeps the line's own button in step, because saveState reads that button rather than
        // this one.
        betLine.button.setChecked(isChecked());

        betLine.saveState(slotPanel);
    }

    public float getPointW() {
        return pointW;
    }

    public float getPointH() {
        return pointH;
    }

    public float getPointPad() {
        return pointPad;
    }
}
