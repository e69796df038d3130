/*
 * Lets the user step through a fixed list of captioned values with a minus button and a plus
 * button on either side of a caption shown above the current value's caption. The selected item is
 * the only selection state. Its index is found by searching the list each time, and the value
 * label is rewritten whenever the selection changes. Button clicks wrap around the ends of the
 * list and then fire a ChangeEvent, while setting the selection from code fires nothing.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.List;

public class ListSlider<T> extends VisTable {
    private SelectBoxItem<T> item;
    private Label captionLabel;
    private Table infoTable;
    private List<SelectBoxItem<T>> items;
    private Button minusButton;
    private Button plusButton;
    private Label valueLabel;

    /**
     * The list is stored as given, so later changes to it change what the buttons step through.
     * def selects the first item whose value equals it. A null or unmatched def leaves nothing
     * selected and the value label empty.
     */
    public ListSlider(Button minusButton, Button plusButton, Label captionLabel, Label valueLabel, List<SelectBoxItem<T>> items, T def) {
        this.infoTable = new Table();
        this.minusButton = minusButton;
        this.plusButton = plusButton;
        this.captionLabel = captionLabel;
        this.valueLabel = valueLabel;
        this.items = items;
        add(minusButton);
        this.infoTable.add(captionLabel).bottom().expand().row();
        this.infoTable.add(valueLabel).top().expand().row();
        add(this.infoTable).grow();
        add(plusButton);
        setSelectedValue(def);
        GU.addClickCallback(minusButton, new Callback() {
            @Override
            public void call() {
                // With nothing selected the index is -1, so minus gives -2 and wraps to the last
                // item, as it also does from index 0. On an empty list the wrap gives -1, which
                // clears the selection.
                int n = ListSlider.this.getSelectedIndex() - 1;
                if (n < 0) {
                    n = items.size() - 1;
                }
                ListSlider.this.setSelectedIndex(n);
                ListSlider.this.fire(new ChangeListener.ChangeEvent());
            }
        });
        GU.addClickCallback(plusButton, new Callback() {
            @Override
            public void call() {
                // With nothing selected, -1 plus 1 selects the first item. On an empty list, 0 is
                // already out of range, so setSelectedIndex clears the selection.
                int n = ListSlider.this.getSelectedIndex() + 1;
                if (n >= items.size()) {
                    n = 0;
                }
                ListSlider.this.setSelectedIndex(n);
                ListSlider.this.fire(new ChangeListener.ChangeEvent());
            }
        });
    }

    public SelectBoxItem<T> getSelectedItem() {
        return this.item;
    }

    public T getSelectedValue() {
        SelectBoxItem<T> item = getSelectedItem();
        return item == null ? null : item.getValue();
    }

    public int getSelectedIndex() {
        // Found with indexOf, so if the list holds equal items, the first one's index is returned.
        return this.item == null ? -1 : this.items.indexOf(this.item);
    }

    public void setSelectedIndex(int n) {
        // Out-of-range indices, including -1, clear the selection and empty the value label
        // instead of throwing.
        setSelectedItem((n < 0 || n >= this.items.size()) ? null : this.items.get(n));
    }

    private void setSelectedValue(T value) {
        if (value != null) {
            for (SelectBoxItem<T> item : this.items) {
                if (item.getValue().equals(value)) {
                    setSelectedItem(item);
                    return;
                }
            }
        }
        setSelectedItem(null);
    }

    private void setSelectedItem(SelectBoxItem<T> item) {
        this.item = item;
        this.valueLabel.setText(item == null ? "" : item.getCaption());
    }

    /**
     * Only the two buttons are disabled; setSelectedIndex still changes the selection from code.
     */
    public void setEnabled(boolean en) {
        this.plusButton.setDisabled(!en);
        this.minusButton.setDisabled(!en);
    }

    public Button getMinusButton() {
        return this.minusButton;
    }

    public Button getPlusButton() {
        return this.plusButton;
    }

    public Label getCaptionLabel() {
        return this.captionLabel;
    }

    public Label getValueLabel() {
        return this.valueLabel;
    }

    public List<SelectBoxItem<T>> getItems() {
        return this.items;
    }

    public Table getInfoTable() {
        return this.infoTable;
    }
}
