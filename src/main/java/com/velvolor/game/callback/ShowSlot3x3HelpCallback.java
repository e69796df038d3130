/*
 * Builds a help dialog for 3x3 slots on a given background. It shows a grid with one small table
 * per payout, each holding that payout's symbol images padded to three slots plus either a
 * multiplier or a jackpot label. Any help text is added in a wrapped row underneath.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.Payout;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.List;
import java.util.Map;

public class ShowSlot3x3HelpCallback extends ShowSlotHelpCallback {
    private Drawable background;

    public ShowSlot3x3HelpCallback(SlotPanel slotPanel, Drawable background) {
        super(slotPanel);
        this.background = background;
    }

    @Override
    public AppDialog createHelpDialog(String content) {
        return new AppDialog(GU.getString("SLOT.INSTRUCTION"), true) {
            private VisTable contentTable = new VisTable();

            @Override
            protected void createUI(Table table) {
                setBackground(new VisImage(ShowSlot3x3HelpCallback.this.background).getDrawable());
                // Reassigns the field so each createUI run starts with an empty grid.
                contentTable = new VisTable();
                contentTable.row();
                contentTable.defaults().space(10).padTop(8);
                int index = 0;
                List<Payout> payouts = slotPanel.getPayouts();
                Drawable[] symbols = slotPanel.symbols;
                for (Payout payout : payouts) {
                    float rate = payout.rate;
                    Table table2 = new VisTable();
                    table2.defaults().space(6);
                    int countIcon = 0;
                    // Each entry maps a symbol type to how many of it the payout needs, e.g. type
                    // 2 with count 3 draws symbols[2] three times.
                    for (Map.Entry<Byte, Byte> entry : payout.countByType.entrySet()) {
                        for (byte i = 0; i < entry.getValue(); i++) {
                            table2.add(new VisImage(symbols[entry.getKey()])).size(48, 48);
                            countIcon++;
                        }
                    }
                    // Pads with empty 48 px cells so every payout shows at least three slots; a
                    // payout that already has three or more icons gets none.
                    while (countIcon < 3) {
                        table2.add().size(48, 48);
                        countIcon++;
                    }
                    // A zero rate marks the jackpot line: it spans three columns and ends its row
                    // at once.
                    if (rate == 0) {
                        contentTable.add(table2).uniformX().colspan(3).expandX();
                        // The label is added inside table2, beside the icons, not as its own grid
                        // cell.
                        VisLabel lbTotal = addDataCell(table2, " = " + GU.getString("SLOT.JACKPOT").toUpperCase(), Align.left);
                        // Gives this label its own copy of the style, so later style changes on it
                        // leave the shared style alone.
                        lbTotal.setStyle(new Label.LabelStyle(lbTotal.getStyle()));
                        contentTable.row();
                    } else {
                        contentTable.add(table2).uniformX().growX().fill();
                        addDataCell(table2, " = X" + StringUtil.format(rate, "#.#"), Align.left);
                    }
                    // index is tested before it increments, so breaks come after the 4th, 7th,
                    // 10th payout and so on: the first row holds four cells and later rows three,
                    // jackpot rows aside.
                    if (index > 0 && index % 3 == 0) {
                        contentTable.row();
                    }
                    index++;
                }
                // Null or empty help text adds no label row.
                if (content != null && !content.isEmpty()) {
                    VisLabel label = new VisLabel();
                    label.setWrap(true);
                    label.setText(content);
                    contentTable.row();
                    contentTable.add(label).pad(8).colspan(3).fill();
                }

                // Fixes the grid at 920 px wide inside the dialog.
                table.add(contentTable).width(920);
            }

            // Adds a 96 px wide label with the given alignment to the table and returns it so the
            // caller can restyle it.
            protected VisLabel addDataCell(Table table, String value, int align) {
                VisLabel label = new VisLabel(value, "medium");
                label.setAlignment(align);
                table.add(label).width(96);
                return label;
            }
        };
    }
}
