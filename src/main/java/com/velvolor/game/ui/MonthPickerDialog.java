/*
 * Shows a MonthField preset to the given date in a dialog and hands the field's date to the
 * supplied callback when OK is pressed.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.MonthField;

import java.util.Date;

public class MonthPickerDialog extends AppDialog {
    private ArgCallback<Date> argCallback;
    private MonthField editMonthField = new MonthField();

    public MonthPickerDialog(String title, Date date, ArgCallback<Date> argCallback) {
        super(title, true);
        this.editMonthField.setDate(date);
        this.argCallback = argCallback;
    }

    @Override
    protected void createUI(Table table) {
        table.add(this.editMonthField);
        addButton("OK", 1, new Callback() {
            @Override
            public void call() throws Exception {
                // The date is read when OK is clicked, so edits made in the field up to that
                // moment are passed on.
                MonthPickerDialog.this.argCallback.call(MonthPickerDialog.this.editMonthField.getDate());
            }
        });
    }
}
