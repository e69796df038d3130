/*
 * Shows the event board for a high-low bet dialog as a tabbed panel with win-chain and lose-chain
 * rankings and a rules page. Each chain tab holds a second tabbed panel for day, week and month.
 * That inner panel builds a HighLowTopChainPanel from the dialog's type and currency, the chain
 * direction and the period. The rules tab loads guide text keyed by the bet type into a scrolling
 * label. The outer panel is shown once the dialog has added it to its content.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.place.HighLowTopChainPanel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.TabbedPanel;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowHighLowEventCallback implements Callback {

    /**
     * Supplies the bet type and currency used for the guide key, the title key and the chain
     * panels.
     */
    private HighLowBetDialog dialog;

    public ShowHighLowEventCallback(HighLowBetDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void call() throws Exception {
                final TabbedPanel mainPanel = new TabbedPanel("HL_BET_EVENT", null, "RULE", 2, true) {
                    @Override
                    public String[] getTabNames() {
                        return new String[]{"WIN_CHAIN", "LOSE_CHAIN","RULE"};
                    }
                    @Override
                    public Actor createTabPanel(final String parentTabName) {
                        // This switch matches the names from getTabNames. WIN_CHAIN and LOSE_CHAIN
                        // share the nested period panel, and RULE falls through to default.
                        switch (parentTabName) {
                            case "WIN_CHAIN":
                            case "LOSE_CHAIN":
                                return new TabbedPanel("HL_BET_EVENT", null, "WEEK", 4, true) {
                                    @Override
                                    public String[] getTabNames() {
                                        return new String[]{"DAY", "WEEK", "MONTH"};
                                    }
                                    @Override
                                    public Actor createTabPanel(String tabName) throws Exception {
                                        // Converts the period tab to a code: DAY gives 1, WEEK
                                        // gives 2, and MONTH or any other name gives 3.
                                        final byte periodType=(byte)(tabName.equals("DAY")?1:tabName.equals("WEEK")?2:3);
                                        // The direction is 1 for WIN_CHAIN and -1 for LOSE_CHAIN.
                                        // parentTabName is declared final so this inner class can
                                        // read it, and the currency is narrowed to a byte.
                                        return new HighLowTopChainPanel(dialog.getType(), (byte) dialog.getCurrency(), (byte)(parentTabName.equals("WIN_CHAIN")?1:-1),periodType);
                                    }
                                };
                            default:
                                final VisLabel lb = new VisLabel();
                                lb.setWrap(true);
                                try {
                                    // The label is returned empty and filled in when the text
                                    // arrives; for example, type 2 loads the guide hl_bet_event_2.
                                    App.retrieveGameGuide("hl_bet_event_"+dialog.getType(), new ArgCallback<String>() {
                                        public void call(String text) {
                                            lb.setText(text);
                                        }
                                    });
                                } catch (Exception e) {
                                    // If the request fails, the table is still returned, holding
                                    // an empty label.
                                    GU.handleException(e);
                                }
                                Table ret = new Table();
                                // growX and top stretch the text across the full width and keep it
                                // anchored at the top of the tab.
                                ret.add(new ScrollPane(lb)).growX().expandY().top();
                                return ret;
                        }
                    }
                };
                GU.showDialog(new AppDialog(GU.getString("HL_BET_EVENT.TITLE."+dialog.getType()), false) {
                    @Override
                    protected void createUI(Table table) {
                        table.add(mainPanel).size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
                        // The panel is shown with a null argument only after it has been added to
                        // the dialog table.
                        mainPanel.show(null);
                    }
                });        
    }
    
}
