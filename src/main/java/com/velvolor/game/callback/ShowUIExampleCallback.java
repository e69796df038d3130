/*
 * Opens a dialog that previews every widget style registered in the VisUI skin. call hands an
 * anonymous AppDialog to GU.showDialog, and its createUI builds one section per style class inside
 * an inner table. Each section is a header row followed by one sample widget per named style.
 * addUiExample lays the samples out three per row and passes back the running column index, which
 * each section threads from call to call. The finished table is wrapped in a fixed-size scroll
 * pane placed in the dialog content.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox.SelectBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Slider.SliderStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.LinkLabel.LinkLabelStyle;
import com.kotcrab.vis.ui.widget.Separator;
import com.kotcrab.vis.ui.widget.Separator.SeparatorStyle;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisCheckBox.VisCheckBoxStyle;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageButton.VisImageButtonStyle;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextButton.VisTextButtonStyle;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisTextField.VisTextFieldStyle;

/**
 * <pre>
 * Show all ui components that used in this game
 * </pre>
 */
@SuppressWarnings("unchecked")
public class ShowUIExampleCallback implements Callback {

    @Override
    public void call() throws Exception {
        GU.showDialog(new AppDialog("UI Example", true) {

            @Override
            protected void createUI(Table content) {
                Table table = new Table();
                // Spacing of 8 applies to every cell added to this table afterwards, both between
                // the 280-wide sample columns and between rows; 3 × 280 + 2 × 8 = 856, which fits
                // inside the 880-wide pane below.
                table.defaults().space(8);

                // <editor-fold defaultstate="collapsed" desc="SelectBox">
                ObjectMap<String, SelectBoxStyle> selectBoxStyleMap = VisUI.getSkin().getAll(SelectBoxStyle.class);
                // Skin.getAll returns null when the skin holds no resource of the requested class,
                // so the whole section, header included, is skipped rather than failing on
                // entries(); the same guard repeats for every section below.
                if (selectBoxStyleMap != null) {
                    // The column counter restarts at 0 for each section because the header row and
                    // the row() after the loop always put the first sample at the start of a fresh
                    // row.
                    int i = 0;
                    // The header gets a row to itself and spans four columns, more than the three
                    // samples per row, so with grow() it stretches across the section.
                    table.add(new VisLabel("SelectBox", "validation")).colspan(4).grow().row();
                    for (Entry<String, SelectBoxStyle> entry : selectBoxStyleMap.entries()) {
                        // The SelectBox is given no items, so only the styled box appears;
                        // addUiExample returns the column where the next sample goes.
                        i = addUiExample(table, new SelectBox<String>(entry.value), i);
                    }
                    // This ends a partly filled last row so the next header starts on a new line;
                    // for example, 5 styles go 1, 2, wrap to 0, 1, 2, leaving two samples on an
                    // open row that this call closes.
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="VisTextField">
                ObjectMap<String, VisTextFieldStyle> visTextFieldStyles = VisUI.getSkin().getAll(VisTextFieldStyle.class);

                if (visTextFieldStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("VisTextField", "validation")).colspan(4).grow().row();
                    for (Entry<String, VisTextFieldStyle> entry : visTextFieldStyles.entries()) {
                        // The style's skin name is also the field's initial text, so each sample
                        // labels itself; the text fields, check boxes and text buttons below
                        // follow the same pattern.
                        i = addUiExample(table, new VisTextField(entry.key, entry.value), i);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="TextField">
                ObjectMap<String, TextFieldStyle> textFieldStyles = VisUI.getSkin().getAll(TextFieldStyle.class);

                if (textFieldStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("TextField", "validation")).colspan(4).grow().row();
                    for (Entry<String, TextFieldStyle> entry : textFieldStyles.entries()) {
                        i = addUiExample(table, new TextField(entry.key, entry.value), i);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="CheckBox">
                ObjectMap<String, CheckBoxStyle> checkBoxStyles = VisUI.getSkin().getAll(CheckBoxStyle.class);

                if (checkBoxStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("CheckBox", "validation")).colspan(4).grow().row();
                    for (Entry<String, CheckBoxStyle> entry : checkBoxStyles.entries()) {
                        i = addUiExample(table, new CheckBox(entry.key, entry.value), i);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="VisCheckBox">
                ObjectMap<String, VisCheckBoxStyle> visCheckBoxStyles = VisUI.getSkin().getAll(VisCheckBoxStyle.class);

                if (visCheckBoxStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("VisCheckBox", "validation")).colspan(4).grow().row();
                    for (Entry<String, VisCheckBoxStyle> entry : visCheckBoxStyles.entries()) {
                        i = addUiExample(table, new VisCheckBox(entry.key, entry.value), i);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="VisTextButton">
                ObjectMap<String, VisTextButtonStyle> visTextButtonStyles = VisUI.getSkin().getAll(VisTextButtonStyle.class);

                if (visTextButtonStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("VisTextButton", "validation")).colspan(4).grow().row();
                    for (Entry<String, VisTextButtonStyle> entry : visTextButtonStyles.entries()) {
                        i = addUiExample(table, new VisTextButton(entry.key, entry.value), i);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="TextButton">
                ObjectMap<String, TextButtonStyle> textButtonStyles = VisUI.getSkin().getAll(TextButtonStyle.class);

                if (textButtonStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("TextButton", "validation")).colspan(4).grow().row();
                    for (Entry<String, TextButtonStyle> entry : textButtonStyles.entries()) {
                        i = addUiExample(table, new TextButton(entry.key, entry.value), i);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="Button">
                ObjectMap<String, ButtonStyle> buttonStyles = VisUI.getSkin().getAll(ButtonStyle.class);

                if (buttonStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("Button", "validation")).colspan(4).grow().row();
                    for (Entry<String, ButtonStyle> entry : buttonStyles.entries()) {
                        // A bare Button has no text of its own, so a label holding the style name
                        // is placed inside it to identify the sample.
                        Button button = new Button(entry.value);
                        button.add(new VisLabel(entry.key));
                        i = addUiExample(table, button, i);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="Slider">
                ObjectMap<String, SliderStyle> sliderStyles = VisUI.getSkin().getAll(SliderStyle.class);

                if (sliderStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("Slider", "validation")).colspan(4).grow().row();
                    for (Entry<String, SliderStyle> entry : sliderStyles.entries()) {
                        // Vertical slider over 0 to 100 in steps of 1.
                        VisSlider slider = new VisSlider(0, 100, 1, true, entry.value);
                        i = addUiExample(table, slider, i);
                        // addUiExample returns only the column index and not the cell, so the cell
                        // is looked up again by its actor to give the vertical slider a height of
                        // 160; the width stays at the 280 set there.
                        table.getCell(slider).height(160);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="VisImageButton">
                ObjectMap<String, VisImageButtonStyle> imageButtonStyles = VisUI.getSkin().getAll(VisImageButtonStyle.class);

                if (imageButtonStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("VisImageButton", "validation")).colspan(4).grow().row();
                    for (Entry<String, VisImageButtonStyle> entry : imageButtonStyles.entries()) {
                        // Image buttons and the separators below carry no text, so their samples
                        // are not labelled with a style name.
                        i = addUiExample(table, new VisImageButton(entry.value), i);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="Separator">
                ObjectMap<String, SeparatorStyle> separatorStyles = VisUI.getSkin().getAll(SeparatorStyle.class);

                if (separatorStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("Separator", "validation")).colspan(4).grow().row();
                    for (Entry<String, SeparatorStyle> entry : separatorStyles.entries()) {
                        i = addUiExample(table, new Separator(entry.value), i);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="LinkLabel">
                ObjectMap<String, LinkLabelStyle> linkLabelStyles = VisUI.getSkin().getAll(LinkLabelStyle.class);

                if (linkLabelStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("LinkLabel", "validation")).colspan(4).grow().row();
                    for (Entry<String, LinkLabelStyle> entry : linkLabelStyles.entries()) {
                        LinkLabel linkLabel = new LinkLabel(entry.key, entry.value);
                        // Centres the link text within the label's bounds.
                        linkLabel.setAlignment(Align.center);

                        i = addUiExample(table, linkLabel, i);
                    }
                    table.row();
                }
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="Label">
                ObjectMap<String, LabelStyle> labelStyles = VisUI.getSkin().getAll(LabelStyle.class);

                if (labelStyles != null) {
                    int i = 0;
                    table.add(new VisLabel("Label", "validation")).colspan(4).grow().row();
                    for (Entry<String, LabelStyle> entry : labelStyles.entries()) {
                        // The style name appears twice on two lines, so the sample shows how the
                        // style spaces consecutive lines.
                        Label label = new Label(entry.key + "\n" + entry.key, entry.value);
                        label.setAlignment(Align.center);
                        // Wrapping keeps long style names within the fixed cell width instead of
                        // widening the label.
                        label.setWrap(true);
                        // Marks this label for scene2d debug outline drawing, making its bounds
                        // visible against the cell.
                        label.debug();

                        i = addUiExample(table, label, i);
                    }
                    table.row();
                }
                // </editor-fold>

                VisScrollPane scrollPane = new VisScrollPane(table);
                // The viewport is fixed at 880 × 480; three 280-wide columns plus spacing fit the
                // width, and taller content scrolls.
                content.pad(8).add(scrollPane).size(880, 480);
            }
        });
    }

    /**
     * Adds one sample at a fixed width of 280 without stretching it to the cell, then advances the
     * column index and ends the row after every third sample. For example, called with 2, it adds
     * the actor, counts to 3, calls row() and returns 0. Callers must pass the returned value into
     * the next call.
     */
    private int addUiExample(Table table, Actor actor, int columnIndex) {
        table.add(actor).width(280).fill(false);

        columnIndex++;

        // The three-column wrap is what the 880-wide scroll pane is sized to hold.
        if (columnIndex >= 3) {
            columnIndex = 0;
            table.row();
        }

        return columnIndex;
    }
}
