/*
 * Shows a horizontally scrolling row of packages for sale and passes a click on one to the
 * subclass. After construction, a scheduled callback sends a request built from the provider and
 * getChannelCode under getDataCommandCode. The reply is parsed into PackageItem objects, and
 * createUI turns each one into a button built by addItemInfo and addPromotionInfo. Subclasses
 * supply the command code, the channel, the localized strings and what submit does with the chosen
 * item.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractPackageRechargePanel extends VisTable {
    public HorizontalGroup packageGroup;
    public ScrollPane scrollPane;

    public AbstractPackageRechargePanel() throws Exception {
        packageGroup = new HorizontalGroup().left().fill();
        scrollPane = new ScrollPane(packageGroup);
        // The request and the adding of the scroll pane run from a callback scheduled with zero
        // delay, not directly in the constructor, so the abstract getters are not called from
        // here.
        GU.schedule(new Callback() {
            @Override
            public void call() throws Exception {
                loadPackageItems(new ArgCallback<List<PackageItem>>() {
                    @Override
                    public void call(List<PackageItem> value) {
                        createUI(value);
                    }
                });
                add(scrollPane).grow();
            }
        }, 0);
    }

    /**
     * Clears the group first, so a second call replaces the buttons instead of appending. index is
     * pre-incremented, so the first item gets 1 and its icon drawable is "pack1".
     */
    protected void createUI(List<PackageItem> items) {
        packageGroup.clearChildren();
        packageGroup.pad(16).space(16);
        int index = 0;
        for (final PackageItem item : items) {
            Button button = createPackageItemButton(item, ++index);
            button.defaults().space(16);
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() throws Exception {
                    // item is the loop's final variable, so each button submits its own package.
                    submit(item);
                }
            });
            packageGroup.addActor(button);
        }
    }

    public void loadPackageItems(final ArgCallback<List<PackageItem>> callback) throws Exception {
        OutboundMessage req = new OutboundMessage(getDataCommandCode());
        // Request layout: the provider as a one-byte-length ASCII string, a zero byte, then the
        // channel code in the same form.
        req.writeAscii(GU.getProvider());
        req.writeByte((byte) 0);
        req.writeAscii(getChannelCode());

        GU.send(req, new ResponseProcessor() {
            @Override
            public void process(InboundMessage responseMessage) throws Exception {
                List<PackageItem> items = new LinkedList<PackageItem>();
                // Reply layout: a one-byte item count, then for each item an ASCII code and three
                // ints for money, base amount and promotion.
                int count = responseMessage.readByte();
                for (int i = 0; i < count; i++) {
                    PackageItem item = new PackageItem();
                    item.code = responseMessage.readAscii();
                    item.money = responseMessage.readInt();
                    item.baseAmount = responseMessage.readInt();
                    // Promotion arrives in hundredths: 25 becomes 0.25, which getRealAmount
                    // applies as a 25 percent bonus.
                    item.promotion = responseMessage.readInt() / 100f;
                    items.add(item);
                }

                callback.call(items);
            }
        }, true, true);
    }

    public Button createPackageItemButton(PackageItem item, int index) {
        VisButton button = new VisButton();

        addItemInfo(item, index, button);
        addPromotionInfo(item, button);

        return button;
    }

    protected void addItemInfo(PackageItem item, int index, VisButton button) {
        Drawable backgroundDrawable = GU.getDrawable("pack_bg");
        VisImage iconImage = new VisImage("pack" + index);
        // Positions come from the background drawable's minimum size because these actors are
        // added with addActor, outside the table's cell layout.
        iconImage.setPosition(backgroundDrawable.getMinWidth() / 2, backgroundDrawable.getMinHeight() / 2 - 10, Align.center);

        VisLabel titleLabel = new VisLabel(formatItemTitle(item), "medium");

        VisLabel baseAmountLabel = new VisLabel(" " + formatItemAmount((long) item.baseAmount) + " ", "small");
        baseAmountLabel.setColor(new Color(0x154312FF));
        Label.LabelStyle baseAmountLabelStyle = new Label.LabelStyle();
        baseAmountLabelStyle.background = GU.getDrawable("white");
        baseAmountLabelStyle.font = GU.getFont("small");
        baseAmountLabel.setStyle(baseAmountLabelStyle);
        baseAmountLabel.setHeight(2);

        VisLabel amountLabel = new VisLabel(formatItemAmount((long) item.getRealAmount()), "b-large", new Color(0xFAF102FF));

        Table table = new VisTable()
                .background(backgroundDrawable);
        table.addActor(iconImage);
        table.addActor(titleLabel);

        // Hide base amount if no promotion is available
        float realAmount = item.getRealAmount();
        // getRealAmount equals baseAmount only when promotion is 0; base 1000 with promotion 0.25
        // gives 1250, and then both labels show.
        if (realAmount != item.baseAmount) {
            table.addActor(baseAmountLabel);
        }
        table.addActor(amountLabel);

        titleLabel.setPosition(backgroundDrawable.getMinWidth() / 2, backgroundDrawable.getMinHeight() - 42, Align.center);
        baseAmountLabel.setPosition(30, backgroundDrawable.getMinHeight() - 90, Align.left);
        amountLabel.setPosition(backgroundDrawable.getMinWidth() / 2, 32, Align.center);

        Table buyButton = new VisTable().background("btn_green");
        buyButton.add(new VisLabel(getString("SUBMIT").toUpperCase(), "medium"));

        button.add(table).row();
        button.add(buyButton).width(200).padTop(16).row();
    }

    protected void addPromotionInfo(PackageItem item, VisButton button) {
        // A zero or negative promotion adds no badge. Otherwise the label sits at the group's
        // origin, and the whole group is rotated -34 degrees and centred at 196, 320 on the
        // button.
        if (item.promotion > 0) {
            VisLabel promotionLabel = new VisLabel("+" + StringUtil.format(item.promotion, "#,###.##%"), "medium");
            promotionLabel.setPosition(0, 0, Align.center);

            Group group = new Group();
            group.addActor(promotionLabel);
            group.setRotation(-34);
            group.setPosition(196, 320, Align.center);

            button.addActor(group);
        }
    }

    /**
     * Replaces the $money$ placeholder in the localized template with the money value grouped by
     * thousands.
     */
    protected String formatItemTitle(PackageItem item) {
        return getString("PACKAGE_NAME_TPL")
                .replace("$money$", StringUtil.format(item.money, "#,###"));
    }

    protected String formatItemAmount(long amount) {
        return getString("PACKAGE_AMOUNT_TPL")
                .replace("$amount$", StringUtil.format(amount, "#,###"));
    }

    public abstract String getDataCommandCode();

    public abstract String getChannelCode();

    public abstract String getString(String key);

    public abstract void submit(PackageItem item) throws Exception;

    public static class PackageItem {
        public String code;
        public float money;
        public float baseAmount;
        public float promotion;

        /**
         * Returns the base amount plus the promotion fraction of it, so base 200 with promotion
         * 0.5 gives 300.
         */
        public float getRealAmount() {
            return baseAmount + promotion * baseAmount;
        }
    }
}
