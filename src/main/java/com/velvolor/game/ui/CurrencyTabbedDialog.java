/*
 * An abstract dialog that shows a chip/star tab panel when it builds its UI, opening on the
 * currency given to the constructor. The panel's tab content comes from the subclass's
 * createTabPanel(int), which the dialog hands over through an anonymous CurrencyTabbedPanel.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public abstract class CurrencyTabbedDialog extends TabbedDialog {

    private final String dialogName;
    private final int activeCurrency;

    /**
     *
     * @param name
     * @param currency
     */
    public CurrencyTabbedDialog(String name, int currency) {
        this.dialogName = name;
        this.activeCurrency = currency;
    }

    /**
     *
     * @param contentTable
     */
    @Override
    protected void createUI(Table contentTable) {
        super.createUI(contentTable);

        showPanel(new CurrencyTabbedPanel(this.dialogName, this.activeCurrency) {
            @Override
            public Actor createTabPanel(int c) {
                // Forwards the currency of the tab being built to the dialog's own abstract
                // method.
                return CurrencyTabbedDialog.this.createTabPanel(c);
            }
        });
    }

    /**
     *
     * @param currency
     * @return
     */
    public abstract Actor createTabPanel(int currency);

}
