/*
 * Lobby screen for one zone, built with libGDX scene2d and VisUI widgets. Opening first loads the
 * bet amounts, then chooses a table builder from the zone id and hands over to the base open. The
 * UI shows one toggle per room. The checked room determines which bet buttons are enabled and
 * which currency quickPlay checks. Every bet button carries a player-count label that a repeating
 * action refreshes from the server every 10 seconds while the screen is visible. layoutUI
 * positions everything relative to the client width.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.Artist;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.MenuCallback;
import com.velvolor.game.callback.ShowGuideCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.callback.ShowTopScoreCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.LobbyPlayer;
import com.velvolor.game.ui.PlaceHeader;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class ZoneImpl extends Zone {
    private PlaceHeader placeHeader;
    private Image bgFooter;
    private Button menuButton;
    private Button quickPlayButton;
    private Table footerTable;
    private Table betAmtTable;
    private LobbyPlayer lobbyPlayer;
    private Image tableInfoImage;
    private Texture tableInfoTexture;
    private Label titleLabel;
    private ButtonGroup<VisTextButton> roomButtonGroup;

    public ZoneImpl(String id, Place parent) {
        super(id, parent);
        // Clears the inherited default, so open always takes the plain base path and the player
        // picks a room here instead of being sent into one.
        skipRoomSelection = false;
    }

    @Override
    protected void doOpen(final String transition, final Callback callback, final boolean silent) throws Exception {
        // betAmounts is loaded before the base open runs. This also ensures tb is assigned before
        // anything downstream uses it.
        fillBetAmt(new Callback() {
            @Override
            public void call() throws Exception {
                // Zone ids with no matching case leave tb unchanged.
                switch (getId()) {
                    case "0":
                    case "0_solo":
                        tb = new com.velvolor.game.core.playingcard.phom.TableBuilder(ZoneImpl.this);
                        break;
                    case "1":
                    case "1_solo":
                        tb = new com.velvolor.game.core.playingcard.tienlen.TableBuilder(ZoneImpl.this);
                        break;
                    case "sam":
                        tb = new com.velvolor.game.core.playingcard.sam.TableBuilder(ZoneImpl.this);
                        break;
                    case "poker":
                        tb = new com.velvolor.game.core.playingcard.poker.TableBuilder(ZoneImpl.this);
                        break;
                    case "maubinh":
                        tb = new com.velvolor.game.core.playingcard.maubinh.TableBuilder(ZoneImpl.this);
                        break;
                    case "lieng":
                        tb = new com.velvolor.game.core.playingcard.lieng.TableBuilder(ZoneImpl.this);
                        break;
                    case "klaklouk":
                        tb = new com.velvolor.game.core.klaklouk.TableBuilder(ZoneImpl.this);
                        break;
                    case "sesku":
                        tb = new com.velvolor.game.core.sesku.TableBuilder(ZoneImpl.this);
                        break;
                    case "chuong":
                        tb = new com.velvolor.game.core.playingcard.chuong.TableBuilder(ZoneImpl.this);
                        break;
                }
                ZoneImpl.super.doOpen(transition, callback, silent);
            }
        });
    }

    @Override
    public Place createChildPlace(String id) {
        return new RoomImpl(id, this);
    }

    @Override
    public void pushHeadLine(String title, String msg) {
        if (placeHeader != null) {
            placeHeader.pushHeadLine(title, msg);
        }
    }

    @Override
    public void quickPlay(final String roomId, final byte betAmtId) throws Exception {
        // The currency is that of the room currently checked in the room toggles, not necessarily
        // the room named by roomId.
        int index = roomButtonGroup.getCheckedIndex();
        final byte currency = roomCurrencies.get(index);
        CPlayer cplayer = GU.getCPlayer();
        long playerChips = currency == GU.CURRENCY_CHIP ? cplayer.getChipAvailableBalance() : cplayer.getStarAvailableBalance();
        // A negative id, as sent by the quick play button, skips the balance check. Otherwise the
        // minimum is bet times the zone entrance rate. For example, a bet of 1000 at rate 1.5
        // needs 1500.
        if (betAmtId >= 0) {
            long minChipAmount = (long) (betAmounts.get(betAmtId) * entranceRate);
            if (playerChips < minChipAmount) {
                // Shows a recharge dialog whose message template has its amount and currency
                // placeholders filled, then stops without playing.
                GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {
                    @Override
                    protected void createUI(Table root) {
                        addButton("RECHARGE", 1, new ShowRechargeCallback(null));
                        Artist.addDialogMessage(root,
                                StringUtil.replaceAll(StringUtil.replaceAll(GU.getString("OUT_OF_MONEY_ALERT"), "$amount$", StringUtil.formatMoney(minChipAmount)), "$currency$",
                                        GU.getString("MONEY_UNIT." + currency)),
                                "default");
                    }
                });
                return;
            }
        }
        super.quickPlay(roomId, betAmtId);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();

        // Each actor is built before being attached to ui.
        placeHeader = new PlaceHeader("*,Zone,Lobby." + getId());
        bgFooter = new VisImage("bg_footer");
        bgFooter.setTouchable(Touchable.disabled);
        menuButton = UI.createImageButton("btn_menu", new MenuCallback());
        menuButton.setName("menuButton");
        int unreadMailCount = GU.getCPlayer().getMailUnreadCount();
        // The tip shows the unread mail count and is hidden when that count is zero.
        UI.addButtonTip(menuButton, "cplayerMailUnreadCount", String.valueOf(unreadMailCount)).setVisible(unreadMailCount > 0);

        quickPlayButton = UI.createImageButton("btn_play", new Callback() {
            @Override
            public void call() throws Exception {
                int index = roomButtonGroup.getCheckedIndex();
                String roomId = String.valueOf(roomIds.get(index));
                quickPlay(roomId, (byte) -1);
            }
        });
        VisImageButton topScoreButton = UI.createImageButton("btn_top_score", new ShowTopScoreCallback(getId()));
        VisImageButton helpButton = UI.createImageButton("btn_help", new ShowGuideCallback(getId()));

        footerTable = new Table();
        footerTable.add(topScoreButton).expand();
        footerTable.add(helpButton).expand();

        lobbyPlayer = new LobbyPlayer();
        tableInfoTexture = App.loadInternalTexture("table_info");
        tableInfoImage = new Image(tableInfoTexture);
        titleLabel = new VisLabel(GU.getString("ZONENAME." + getId()), "xx-large");
        betAmtTable = new VisTable();

        // Both actors are inserted at index 0, so bgFooter ends up lowest and placeHeader just
        // above it, with everything added later drawn over both.
        ui.addActorAt(0, placeHeader);
        ui.addActorAt(0, bgFooter);
        ui.addActor(tableInfoImage);
        ui.addActor(titleLabel);
        ui.addActor(menuButton);
        ui.addActor(betAmtTable);
        ui.addActor(quickPlayButton);
        ui.addActor(footerTable);
        ui.addActor(lobbyPlayer);

        VisTextButton roomButtons[] = new VisTextButton[roomNames.size()];
        roomButtonGroup = new ButtonGroup<>();
        // Runs on every room click and once at the end of createUI. It saves the checked index and
        // rebuilds the bet grid for that room.
        final Callback onCheckRoom = new Callback() {
            @Override
            public void call() {
                int index = roomButtonGroup.getCheckedIndex();
                // The checked index is persisted so the next createUI can restore the same room.
                Preferences prefs = Gdx.app.getPreferences("zone");
                prefs.putInteger("roomIndex", index);
                prefs.flush();
                final String roomId = String.valueOf(roomIds.get(index));

                VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
                style.up = GU.getDrawable("btn_zone_bet_amt");
                style.font = GU.getFont("n-b-x-large-yellow");
                // Clearing drops the previous room's buttons and their player labels. New ones get
                // the same names, so updateZonePlayer still finds them.
                betAmtTable.clear();
                betAmtTable.defaults().pad(12f, 20f, 12f, 20f);
                CPlayer cplayer = GU.getCPlayer();
                // The disable check below uses the player's own entrance rate, while quickPlay
                // checks against the zone's rate from the room list reply.
                double entranceRate = cplayer.getEntranceRate();
                // Currency code 0 selects the chip balance and any other code the star balance.
                long playerChip = roomCurrencies.get(index) == 0 ? cplayer.getChipAvailableBalance() : cplayer.getStarAvailableBalance();
                // At most eight bet buttons, two per row. A new row starts at indices 2, 4 and 6,
                // so five amounts give rows of 2, 2 and 1.
                for (byte i = 0; i < 8 && i < betAmounts.size(); i++) {
                    if (i > 0 && i % 2 == 0) {
                        betAmtTable.row();
                    }
                    VisTextButton button = new VisTextButton(StringUtil.formatShortMoney(betAmounts.get(i)), style);

                    final byte betAmtId = i;
                    GU.addClickCallback(button, new Callback() {
                        @Override
                        public void call() throws Exception {
                            quickPlay(roomId, betAmtId);
                        }
                    });

                    // The button is disabled and made untouchable when the balance is below bet
                    // times rate, for example 900 against 1000 × 1.0.
                    if (playerChip < betAmounts.get(i) * entranceRate) {
                        button.setDisabled(true);
                        button.setTouchable(Touchable.disabled);
                    }

                    button.getLabelCell().padBottom(38f).padLeft(12f);
                    betAmtTable.add(button).expand();

                    AnimatedNumberLabel playerLabel = new AnimatedNumberLabel(0, "large");
                    playerLabel.setSize(128, 32);
                    playerLabel.getAnimatedNumber().setFormatLongMoney(true);
                    // The name encodes the bet index, which is how updateZonePlayer locates this
                    // label from the bet id in the server reply.
                    playerLabel.setName("PlayerLabel" + betAmtId);
                    playerLabel.setPosition(180f, 30f, Align.center);
                    button.addActor(playerLabel);
                }
            }
        };
        for (int i = 0; i < roomNames.size(); i++) {
            roomButtons[i] = new VisTextButton(roomNames.get(i).toUpperCase(), "btn_yellow");
            // The ButtonGroup keeps exactly one room toggle checked, so getCheckedIndex identifies
            // the selected room.
            roomButtonGroup.add(roomButtons[i]);
            GU.addClickCallback(roomButtons[i], onCheckRoom);
        }
        if (roomNames.size() > 0) {
            Preferences prefs = Gdx.app.getPreferences("zone");
            int index = prefs.getInteger("roomIndex", 0);
            // A saved index outside the current room list, for example after the list shrank,
            // falls back to the first room.
            if (index >= roomNames.size()) {
                index = 0;
            }
            roomButtons[index].setChecked(true);
        }
        // Builds the bet grid for the restored room, because setChecked alone does not trigger
        // onCheckRoom.
        onCheckRoom.call();

        // Refreshes the player counts every 10 seconds with animation for as long as ui runs
        // actions. The first fetch below skips the animation so labels start at their real values.
        ui.addAction(Actions.forever(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        updateZonePlayer(true);
                    }
                }),
                Actions.delay(10f))));
        updateZonePlayer(false);
    }

    @Override
    public void destroyUI() {
        super.destroyUI();
        // The texture was loaded directly in createUI, and the Image does not dispose it, so it is
        // released here to free GPU memory.
        if (tableInfoTexture != null) {
            tableInfoTexture.dispose();
            tableInfoTexture = null;
        }
        tableInfoImage = null;
        placeHeader = null;
        bgFooter = null;
        menuButton = null;
        quickPlayButton = null;
        footerTable = null;
        betAmtTable = null;
        lobbyPlayer = null;
    }

    private void updateZonePlayer(final boolean animate) {
        if (ui == null) {
            return;
        }
        // Walks up from ui and gives up if any ancestor is hidden, so no request is sent while
        // this screen is not shown.
        Group group = ui;
        while (group != null) {
            if (!group.isVisible()) {
                return;
            }
            group = group.getParent();
        }
        try {
            OutboundMessage msg = new OutboundMessage("GET_BET_AMT_PLAYER_COUNT");
            msg.writeAscii(getId());
            GU.send(msg, new ResponseProcessor() {
                @Override
                public void process(InboundMessage message) throws Exception {
                    // Reply: a count, then a bet id byte and an int player count for each entry.
                    byte count = message.readByte();
                    for (byte i = 0; i < count; i++) {
                        byte betAmtId = message.readByte();
                        // ui is checked again because the reply arrives asynchronously and
                        // destroyUI may have cleared it in the meantime.
                        AnimatedNumberLabel playerLabel = ui == null ? null : (AnimatedNumberLabel) ui.findActor("PlayerLabel" + betAmtId);
                        // The count is read whether or not a label exists, so the message stays
                        // aligned for the following entries.
                        int playerCount = message.readInt();
                        if (playerLabel != null) {
                            playerLabel.setValue(playerCount);
                            if (!animate) {
                                // Without animation the label jumps straight to the new value.
                                playerLabel.finishAnimation();
                            }
                        }
                    }
                }
            }, false, false);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    @Override
    protected void layoutUI(boolean isVisible) {
        if (ui == null) {
            return;
        }
        if (placeHeader != null) {
            placeHeader.layoutUI();
            placeHeader.setPosition(0f, GU.clientHeight(), Align.topLeft);
        }
        // The footer image keeps a fixed 1920 width centred on the screen instead of stretching to
        // the client width.
        bgFooter.setSize(1920f, bgFooter.getHeight());
        bgFooter.setPosition(GU.clientHW(), 0f, Align.bottom);
        menuButton.setPosition(5f, 54f, Align.left);
        float lobbyPlayerX = menuButton.getX() + menuButton.getWidth() + 15f;
        lobbyPlayer.setPosition(lobbyPlayerX + 86f, 52f, Align.left);
        // Extra width beyond 1200 is split into quarters. For example, at 1920 the delta is 180,
        // the bet grid moves 180 left, the table image and play button move 90 right, and the
        // footer is 301 wide.
        float delta = (GU.clientWidth() - 1200) / 4f;
        betAmtTable.setPosition(GU.clientHW() - 245 - delta, 416f, Align.center);
        tableInfoImage.setPosition(GU.clientHW() + 396 + delta / 2f, 316f, Align.center);
        // The title is centred over the table info image, so that image must be positioned first.
        titleLabel.setPosition(tableInfoImage.getX() + tableInfoImage.getWidth() / 2f,
                tableInfoImage.getImageY() + tableInfoImage.getHeight() / 2f, Align.center);
        quickPlayButton.setPosition(GU.clientHW() + 168 + delta / 2f, 482f, Align.center);
        footerTable.pack();
        footerTable.setWidth(delta / 4f + 256f);
        footerTable.setPosition(GU.clientWidth(), 26f, Align.bottomRight);
        // The inherited chat button is removed on every layout, so it stays off this screen.
        chatButton.remove();
    }

    @Override
    public void showTableDialog(String roomId, short tableId, boolean isLocked, String hostName, String title) {
    }
}
