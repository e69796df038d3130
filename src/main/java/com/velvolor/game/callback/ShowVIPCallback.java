/*
 * Loads the VIP level table from the server and shows it in a dialog with a progress bar,
 * milestone labels, arrow buttons and two info panels. call sends the list request, and its
 * response handler decodes the VipLevel records and passes them to showDialog. Inside the dialog,
 * vipLevelId starts at the player's level and is changed by the arrows. Each change is clamped and
 * sent as a second request, whose reply refills contentTable and updates levelLabel and
 * promotionRateLabel. Those fields are assigned in createUI, so showVipContent only works after
 * createUI has built them.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ClipGroup;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.ArrayList;

/**
 * Show VIP dialog
 */
public class ShowVIPCallback implements Callback {

    /**
     * One row of the VIP level table, filled field by field in the same order the list response is
     * read.
     */
    static class VipLevel {

        public int id;
        public String name;
        public int beginPoint;
        public int endPoint;
        public long bonus;
        public int promotionRate;
    }

    /**
     * Only sends the request here; decoding the levels and building the dialog happen later, when
     * the response reaches the processor below.
     */
    @Override
    public void call() throws Exception {
        // load vip level data
        GU.send(new OutboundMessage("VIP.LIST_LEVEL"),
                new ResponseProcessor() {

                    @Override
                    public void process(InboundMessage message) throws Exception {
                        // The response starts with a one-byte record count, which presizes the
                        // list and bounds the decode loop.
                        byte levelCount = message.readByte();
                        ArrayList<VipLevel> vipLevels = new ArrayList<VipLevel>(levelCount);

                        for (int i = 0; i < levelCount; i++) {
                            VipLevel level = new VipLevel();
                            // The id is sent as a single byte and widened to int here; the other
                            // fields are ints, except bonus, which is read as a long.
                            level.id = message.readByte();
                            level.name = message.readString();
                            level.beginPoint = message.readInt();
                            level.endPoint = message.readInt();
                            level.bonus = message.readLong();
                            level.promotionRate = message.readInt();

                            vipLevels.add(level);
                        }

                        // show dialog
                        showDialog(vipLevels);
                    }
                }, true, true);
    }

    private void showDialog(final ArrayList<VipLevel> listLevels) {
        GU.showDialog(new AppDialog(GU.getString("VIP"), false) {

            // Index of the level currently displayed; it is used directly as a position in
            // listLevels, so the list order must match level ids.
            private byte vipLevelId;
            private Table contentTable;
            private Label levelLabel;
            private Label promotionRateLabel;

            @Override
            protected void createUI(Table content) {
                // setup basic node and its component
                final CPlayer cplayer = GU.getCPlayer();

                // The player's point total drives the partial fill of the bar toward the next
                // level.
                long expPoint = cplayer.getVipPoint();      // exp point
                vipLevelId = cplayer.getVipLevelId();       // vip level id

                // background bar drawable
                Drawable barDrawable = GU.getDrawable("vip_bar");
                Drawable barBackgroundDrawable = GU.getDrawable("vip_bg");
                Drawable barForegroundDrawable = GU.getDrawable("vip_fg");
                VisImage barForegroundImage = new VisImage(barForegroundDrawable);
                VisImage barImage = new VisImage(barDrawable);

                VisImage currencyImage = new VisImage("ic_currency_0");

                // width of exp bar
                float width = Math.min(vipLevelId, 10) * 92f;
                // Every full level below 10 adds a 92 px segment, and below level 10 the next
                // segment is filled in proportion to progress. This needs entries at vipLevelId
                // and vipLevelId + 1 in the list.
                if (vipLevelId < 10) {
                    VipLevel levelA = listLevels.get(vipLevelId);
                    VipLevel levelB = listLevels.get(vipLevelId + 1);

                    // Fraction of the way from this level's start to the next one's, clamped to
                    // 0..1. For example, with points 2000, begin points 1000 and 3000, and level
                    // 2, p is 0.5, so width is 2 * 92 + 46 = 230.
                    float p = MathUtils.clamp(((float) (expPoint - levelA.beginPoint) / (levelB.beginPoint - levelA.beginPoint)), 0, 1f);
                    width += p * 92f;
                }

                // create table
                Table progressTable = new VisTable().background(barBackgroundDrawable);
                progressTable.pad(2);

                // clip group
                ClipGroup clipGroup = new ClipGroup();
                // The clip group is given the computed width, while the foreground image inside it
                // is sized to the full bar. Only the left part of the image is visible, which
                // forms the filled portion.
                clipGroup.addActor(barForegroundImage);
                clipGroup.setSize(width, barForegroundDrawable.getMinHeight());
                clipGroup.setPosition(5, barDrawable.getMinHeight() / 2, Align.left);
                progressTable.addActor(clipGroup);

                // background bar
                barForegroundImage.setSize(barDrawable.getMinWidth() - 10, barForegroundDrawable.getMinHeight());
                progressTable.addActor(barImage);

                currencyImage.setSize(currencyImage.getDrawable().getMinWidth() * 0.8f, currencyImage.getDrawable().getMinHeight() * 0.8f);
                // The currency marker sits at the player's level milestone, using the same 92 px
                // step as the milestone labels.
                currencyImage.setPosition(92f * vipLevelId + 1f, barDrawable.getMinHeight() / 2, Align.center);

                // setup vip point milestone
                for (VipLevel vipLevel : listLevels) {
                    // The point label shows one less than the level's begin point, so a begin
                    // point of 1000 shows 999.
                    Label pointLabel = new VisLabel(String.valueOf(vipLevel.beginPoint - 1), "small", new Color(0xffcc00ff));
                    Label nameLabel = new VisLabel(vipLevel.name, "small", new Color(0xffcc00ff));
                    nameLabel.setFontScale(0.7f);
                    nameLabel.pack();

                    // Milestones are placed at 92 px per level id, with the point value above the
                    // bar and the level name below it.
                    pointLabel.setPosition(vipLevel.id * 92f + 1f, barDrawable.getMinHeight() + 6, Align.bottom);
                    nameLabel.setPosition(vipLevel.id * 92f + 1f, -6f, Align.top);

                    progressTable.addActor(pointLabel);
                    progressTable.addActor(nameLabel);
                }

                progressTable.addActor(currencyImage);

                // next level button
                // flip graphic
                TextureRegion nextLevelRegion = VisUI.getSkin().getRegion("hl_bet_next");
                // The region is copied before flipping, so the next arrow keeps the skin's
                // orientation and only the copy is mirrored.
                TextureRegion prevLevelRegion = new TextureRegion(nextLevelRegion);
                prevLevelRegion.flip(true, false);

                VisImage prevLevelImageView = new VisImage(prevLevelRegion);
                VisImage nextLevelImageView = new VisImage(nextLevelRegion);

                GU.addClickCallback(prevLevelImageView, new Callback() {

                    @Override
                    public void call() throws Exception {
                        showPreviousLevel();
                    }
                });

                GU.addClickCallback(nextLevelImageView, new Callback() {

                    @Override
                    public void call() throws Exception {
                        showNextLevel();
                    }
                });

                // some statistic parameter
                Table tableA = new VisTable().background("bg_dialog_content");
                tableA.pad(8).defaults().space(8);

                Table tableB = new VisTable().background("bg_dialog_content");

                // display current vip level
                levelLabel = new VisLabel("VIP" + vipLevelId, "small", new Color(0xffcc00ff));
                levelLabel.setAlignment(Align.center);

                // floral ornaments
                TextureRegion leftFlowerRegion = VisUI.getSkin().getRegion("vip_floral");
                TextureRegion rightFlowerRegion = new TextureRegion(leftFlowerRegion);
                // The right ornament keeps the skin region as is, and the left one is the mirrored
                // original after the copy has been taken.
                leftFlowerRegion.flip(true, false);

                VisImage leftFlowerImageView = new VisImage(leftFlowerRegion);
                VisImage rightFlowerImageView = new VisImage(rightFlowerRegion);

                // content
                tableA.add(leftFlowerImageView).pad(8).expandX().uniformX().right();
                tableA.add(levelLabel).width(140);
                tableA.add(rightFlowerImageView).pad(8).expandX().uniformX().left();
                tableA.row();
                // contentTable is assigned here and is cleared and refilled by showVipContent
                // whenever the shown level changes.
                tableA.add(contentTable = new Table()).colspan(3).grow();

                // some statistic
                tableB.defaults().space(8);

                // level gift
                tableB.add(new VisImage("daily_gift@6")).row();

                // recharge bonus
                VisLabel bonusLabel = new VisLabel(GU.getString("VIP.BONUS_RECHARGE"), "medium");
                promotionRateLabel = new VisLabel("0%", "n-b-medium-yellow");

                Table bonusTable = new Table();
                bonusTable.defaults().space(8);
                bonusTable.add(bonusLabel);
                bonusTable.add(promotionRateLabel);

                tableB.add(bonusTable).padBottom(4).row();

                // upgrade button
                tableB.add(UI.createTextButton(GU.getString("VIP.UPGRADE"),
                        "btn_positive", new Callback() {

                            @Override
                            public void call() throws Exception {
                                // Opens the recharge flow and then closes this dialog.
                                new ShowRechargeCallback(null).call();
                                hide();
                            }
                        })).size(175, 66).pad(4).row();

                content.padLeft(0).padRight(0).defaults().space(8);
                // Spans the four columns of the row below: the previous arrow, the two panels and
                // the next arrow.
                content.add(progressTable).pad(32, 0, 40, 0).size(barDrawable.getMinWidth() - 4, barBackgroundDrawable.getMinHeight()).colspan(4);
                content.row();
                content.add(prevLevelImageView);
                content.add(tableA).size(500, 480);
                content.add(tableB).size(420, 480);
                content.add(nextLevelImageView);

                // finally
                try {
                    // Loads the content for the player's own level. Failures go to
                    // GU.handleException instead of escaping createUI.
                    showVipContent();
                } catch (Exception ex) {
                    GU.handleException(ex);
                }
            }

            /**
             * Request and show content of the current vip level
             */
            private void showVipContent() throws Exception {
                // Clamps the index into the list range before it is sent and used, so a stored
                // level outside the list still maps to the first or last entry.
                if (vipLevelId < 0) {
                    vipLevelId = 0;
                }
                if (vipLevelId >= listLevels.size()) {
                    vipLevelId = (byte) (listLevels.size() - 1);
                }

                // get vip level parameter
                OutboundMessage request = new OutboundMessage("VIP.GET_LEVEL_DATA");
                // The server is asked for the text of the level at this index; the reply holds a
                // status byte and two newline-separated texts.
                request.writeByte(vipLevelId);

                // send request
                GU.send(request, new ResponseProcessor() {

                    @Override
                    public void process(InboundMessage response) throws Exception {
                        byte status = response.readByte();
                        String contentText = response.readString();
                        String statisticText = response.readString();

                        // The status byte is turned into a flag, where any positive value means
                        // true.
                        showVipContent(status > 0, contentText, statisticText);
                    }
                }, true, true);

            }

            private void showVipContent(boolean showBonusRecharge, String contentText, String statisticText) {
                // Runs on the response, after vipLevelId may have changed, and reads the level
                // record at that index for the promotion rate.
                VipLevel vipLevel = listLevels.get(vipLevelId);

                // convert long to sign
                long vipLevelBonus = vipLevel.bonus;
                int sign = vipLevelBonus < 0 ? -1 : vipLevelBonus == 0 ? 0 : 1;

                // clear
                contentTable.clearChildren();

                // add each line of body text
                for (String line : StringUtil.toStringVector(contentText, "\n")) {
                    // Each newline-separated line of the content text becomes its own bullet row
                    // in the table.
                    addBulletLabel(contentTable, line).growX().row();
                }

                // space
                Image line = new VisImage("white");
                line.setColor(new Color(0x34476fff));
                // The divider expands vertically and aligns to the bottom, which pushes the
                // statistic lines that follow toward the bottom of the panel.
                contentTable.add(line).pad(12).colspan(3).height(2).growX().expandY().bottom().row();

                // add each line of statistic text
                for (String ele : StringUtil.toStringVector(statisticText, "\n")) {
                    addBulletLabel(contentTable, ele).growX().row();
                }

                // padding
                contentTable.padBottom(16);

                // The heading and the rate label are refreshed last, so they match the level whose
                // content was just drawn.
                levelLabel.setText("VIP" + vipLevelId);
                // The rate int is formatted with the money formatter and gets a percent sign
                // added.
                promotionRateLabel.setText(StringUtil.formatLongMoney(vipLevel.promotionRate) + "%");
            }

            private void showPreviousLevel() throws Exception {
                // At level 0 nothing happens and no request is sent.
                if (vipLevelId > 0) {
                    vipLevelId--;
                    showVipContent();
                }
            }

            private void showNextLevel() throws Exception {
                // At the last list entry nothing happens, so the index never moves past the list.
                if (vipLevelId < listLevels.size() - 1) {
                    vipLevelId++;
                    showVipContent();
                }
            }

            // Returns the cell that holds the bullet row, so callers can add growX and row to it.
            private Cell addBulletLabel(Table table, String text) {
                // add text to content table
                Table nameTable = new Table();

                VisImage bulletImageView = new VisImage("circle64");
                bulletImageView.setColor(Color.CYAN);
                VisLabel label = new VisLabel(text, "m-medium");
                // Wrapping lets long server text break across lines within the cell width instead
                // of widening the panel.
                label.setWrap(true);

                // The bullet is 10 px square, and the negative bottom pad shifts it slightly
                // relative to the text baseline.
                nameTable.add(bulletImageView).size(10).padBottom(-2);
                nameTable.add(label).padLeft(6).grow();

                return table.add(nameTable).pad(0, 12, 0, 12);
            }

        });
    }
}
