/*
 * Manages a stack of TabbedPanel objects inside one dialog. showPanel pushes a panel and has it
 * fill the dialog's title-row cell and content cell, and hideCurrentPanel pops the top one and
 * shows the one below it again. The back button sits on the title table only while more than one
 * panel is stacked, and clicking it pops the stack. Both stack operations lock on the panels list.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.UI;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.LinkedList;

public abstract class TabbedDialog extends AppDialog {

    public Cell contentCell, tabContainerCell;
    public final LinkedList<TabbedPanel> panels = new LinkedList<TabbedPanel>();
    public VisImageButton backButton;

    public TabbedDialog() {
        super("", true);
        backButton = new VisImageButton("back-window");
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                hideCurrentPanel();
            }
        });
        // Cancelling the touch-down stops it from reaching the back button's ancestors, so a press
        // on the button does not also act on the title area behind it.
        backButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.cancel();
                return true;
            }
        });
        // The button is added with addActor rather than into a cell, so no layout sizes it; it
        // takes the natural size of its up drawable instead.
        backButton.setSize(backButton.getStyle().up.getMinWidth(), backButton.getStyle().up.getMinHeight());
        backButton.setPosition(12, 42, Align.left);
        // The title label's cell becomes the slot where each shown panel puts its tab strip.
        tabContainerCell = getTitleTable().getCell(getTitleLabel());
    }

    @Override
    protected void createUI(Table contentTable) {
        // Content has a fixed size; every shown panel swaps its actor into this one cell.
        contentCell = contentTable.add().size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
    }

    public void showPanel(TabbedPanel panel) {
        synchronized (panels) {
            panels.add(panel);
            panel.show(this);
            if (panels.size() > 1 && isShowBackButton()) {
                getTitleTable().addActor(backButton);
            } else {
                backButton.remove();
            }
        }
    }

    /**
     * Returns early when one or no panel is left, so the root panel can never be popped. In that
     * case the back button is not touched.
     */
    public void hideCurrentPanel() {
        synchronized (panels) {
            if (panels.size() <= 1) {
                return;
            }

            panels.removeLast();
            panels.getLast().show(this);
            if (panels.size() > 1) {
                getTitleTable().addActor(backButton);
            } else {
                backButton.remove();
            }
        }
    }

    /**
     * Subclasses return false to keep showPanel from adding the back button.
     */
    protected boolean isShowBackButton() {
        return true;
    }
}
