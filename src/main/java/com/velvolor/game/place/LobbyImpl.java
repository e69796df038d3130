/*
 * Builds and runs the lobby screen: a scrollable grid of game-zone buttons, a menu button with an
 * unread-mail badge, config-driven center and right buttons, and a player panel for identified
 * users. createUI builds the actors and loads lobby.atlas and a Skin over it, layoutUI places them
 * against the client size, and destroyUI disposes the atlas and skin and clears the references.
 * Zones pass through addZone, which filters on the app's visible games, then updateGameList and
 * createGameZoneButton turn them into buttons. updatePotData then fills pot amounts and promotion
 * badges from two server requests, first on build and then every 30 seconds. Pot tables are found
 * by actor name and promotion labels through a map keyed by game code, so both must exist before
 * the replies arrive.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.AvengerSlotSelectionCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.MenuCallback;
import com.velvolor.game.callback.OnePieceSlotSelectionCallback;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.velvolor.game.callback.ShowAladdinSlotCallback;
import com.velvolor.game.callback.ShowHighLowBetCallback;
import com.velvolor.game.callback.ShowLadySlotCallback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.velvolor.game.callback.ShowMarioSlotCallback;
import com.velvolor.game.callback.ShowMiniPokerCallback;
import com.velvolor.game.callback.ShowOlympusSlotCallback;
import com.velvolor.game.callback.ShowVampireSlotCallback;
import com.velvolor.game.core.ZoneImpl;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.FloatAccordion;
import com.velvolor.game.ui.LobbyPlayer;
import com.velvolor.game.ui.PlaceHeader;
import com.velvolor.game.ui.SpineActor;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LobbyImpl extends Lobby {

    private PlaceHeader placeHeader;
    private Image bgFooter;
    private Button menuButton;
    private LobbyPlayer lobbyPlayer;

    /**
     * Holds the zone buttons and sits inside zoneScroll; updateGameList clears and refills it.
     */
    private Table zoneGroup;
    private VisScrollPane zoneScroll;
    /**
     * Owned by this lobby and disposed in destroyUI; the skin, the spine avatars and the spine
     * buttons all draw from it.
     */
    private TextureAtlas lobbyAtlas;
    private Skin lobbySkin;

    /**
     * Keyed by game code; only zones built with a pot get an entry. The promotion reply shows or
     * hides each label's parent group.
     */
    private Map<String, Label> promotionRateLabelByGameCode;

    /**
     * Kept in config order; layoutUI lays the center buttons out left to right and the right
     * buttons from the right edge inward.
     */
    private List<Actor> centerButtons;
    private List<Actor> rightButtons;

    public LobbyImpl(Place place) {
        super(place);
    }

    @Override
    public void createUI() throws Exception {
        // The steps below use the inherited ui, chatButton and exitButton.
        super.createUI();

        //create ui component and add to Group
        placeHeader = new PlaceHeader("*,Lobby");
        bgFooter = new VisImage("bg_footer");
        bgFooter.setTouchable(Touchable.disabled);
        menuButton = UI.createImageButton("btn_menu", new MenuCallback());
        menuButton.setName("menuButton");

        // Update mail unread number on menu button
        int unreadNumber = GU.getCPlayer().getMailUnreadCount();
        // The badge is made visible only when the count is above zero. It is read once here and is
        // not refreshed anywhere in this class.
        UI.addButtonTip(menuButton, "cplayerMailUnreadCount" , String.valueOf(unreadNumber)).setVisible(unreadNumber > 0);

        zoneGroup = new Table();
        zoneGroup.pad(16).defaults().space(16);
        zoneScroll = new VisScrollPane(zoneGroup);

        // Loaded before any zone is built, because getAvatar and createGameZoneButton look up
        // drawables and spine data in this atlas and skin.
        lobbyAtlas = new TextureAtlas("lobby.atlas");
        lobbySkin = new Skin(lobbyAtlas);
        promotionRateLabelByGameCode = new HashMap<>();

        // Inserting at index 0 puts the actor behind everything already in ui. The footer goes in
        // second at index 0, so it ends up beneath the header.
        ui.addActorAt(0, placeHeader);
        ui.addActorAt(0, bgFooter);
        ui.addActor(menuButton);
        ui.addActor(zoneScroll);

        //add the game zones; addZone skips games that are not visible
        List<GameZone> gameZoneList = new LinkedList<>();
        // Always true here, so "!containPot" passes false. Only zones passed true get a pot table
        // and a promotion badge.
        boolean containPot = true;
        addZone(gameZoneList, "hl_bet", !containPot, new ShowHighLowBetCallback(null));
        addZone(gameZoneList, "sesku", !containPot, new Callback() {
            @Override
            public void call() throws Exception {
                GU.currentPlace.quickPlay("", (byte)-1, "sesku");
            }
        });
        addZone(gameZoneList, "klaklouk", !containPot, new Callback() {
            @Override
            public void call() throws Exception {
                GU.currentPlace.quickPlay("", (byte)-1, "klaklouk");
            }
        });
        addZone(gameZoneList, "olympus_slot", containPot, new ShowOlympusSlotCallback());
        addZone(gameZoneList, "aladdin_slot", containPot, new ShowAladdinSlotCallback());
        addZone(gameZoneList, "one_piece_slot", containPot, new OnePieceSlotSelectionCallback("one_piece_slot_selection"));
        addZone(gameZoneList, "avenger_slot", containPot, new AvengerSlotSelectionCallback("avenger_slot_selection"));
        addZone(gameZoneList, "lady_slot", containPot, new ShowLadySlotCallback());
        addZone(gameZoneList, "vampire_slot", containPot, new ShowVampireSlotCallback());
        // A null callback makes addZone supply its default, which enters a child place for the
        // code.
        addZone(gameZoneList, "0", !containPot, null);
        addZone(gameZoneList, "1", !containPot, null);
        addZone(gameZoneList, "sam", !containPot, null);
        addZone(gameZoneList, "maubinh", !containPot, null);
        addZone(gameZoneList, "poker", !containPot, null);
        addZone(gameZoneList, "chuong", !containPot, null);
        addZone(gameZoneList, "lieng", !containPot, null);
        addZone(gameZoneList, "mini_poker", !containPot, new ShowMiniPokerCallback());
        addZone(gameZoneList, "mario_slot", !containPot, new ShowMarioSlotCallback());
        // The order of the addZone calls above is the order the zones appear in.
        updateGameList(gameZoneList);

        App app = (App) GU.getApp();
        DicNode conf = app.lobbyConfig;

        // Grows half as fast as the width, relative to 960: a width of 960 gives 1.0, 1920 gives
        // 0.5*(2-1)+1 = 1.5, and 480 gives 0.75.
        float scale = (float) (0.5 * ((GU.clientWidth()/ 960.0f) - 1.0f) + 1.0f);
        // Picks the "CenterButton.Anonymous" or "CenterButton.Identified" node. Without a lobby
        // config the node is null and no center buttons are made.
        DicNode centerConfig = conf == null ? null : conf.getChild("CenterButton." + (app.isLoggedInAnonymous() ? "Anonymous" : "Identified"));
        centerButtons = createButtonFromConfig(centerConfig, scale);

        DicNode rightConfig = conf == null ? null : conf.getChild("RightButton." + (!app.isLoggedInAnonymous() ? "Identified" : "Anonymous"));
        // Right buttons are never scaled.
        rightButtons = createButtonFromConfig(rightConfig, 1);

        // layoutUI repeats this test before touching lobbyPlayer, which stays null for anonymous
        // players.
        if(!app.isLoggedInAnonymous()){
            lobbyPlayer = new LobbyPlayer();
            ui.addActor(lobbyPlayer);
        }

        //lobby not used
        chatButton.remove();
        exitButton.remove();

        // Refreshes pots and promotions with animation every 30 seconds. updatePotData returns
        // early while the lobby is hidden, so no request is sent then.
        ui.addAction(Actions.forever(
            Actions.sequence(
                Actions.delay(30f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        updatePotData(true);
                    }
                })
           )
        ));
    }

    /**
     * Each child node becomes one button. The node value is the URI handed to
     * OpenCustomizedUriCallback, and "Icon" names both the spine file and the fallback drawable. A
     * spine file anim/<Icon>.json wins if present. Otherwise an image button is built from the
     * skin, and an entry whose drawable is missing is skipped without error. Every built button is
     * added to ui as well as to the returned list.
     */
    private List<Actor> createButtonFromConfig(DicNode conf, float scale) {
        List<Actor> buttons = new LinkedList<>();
        if(conf != null) {
            for (DicNode c : conf.getChildList()) {
                String onClick = c.getValue();
                String iconName = c.getString("Icon");
                String fileName = "anim/" + iconName + ".json";
                Actor button;
                //if exists spine at first
                if(Gdx.files.internal(fileName).exists()){
                    SpineActor actor = GU.createSpineActor(lobbyAtlas, fileName);
                    // Loops the skeleton's first animation on track 0.
                    actor.getAnimationState().setAnimation(0, actor.getSkeleton().getData().getAnimations().get(0), true);
                    actor.setScale(scale);
                    button = actor;
                //then create image button
                } else {
                    // A Caption key shows its translation, or the key itself when the translation
                    // is null or empty. Without a Caption the text is the translation of "MENU."
                    // plus the node name, which may be null, and then no label is added.
                    String captionKey = c.getString("Caption");
                    String caption;
                    if (captionKey != null && !captionKey.isEmpty()) {
                        String translated = GU.getString(captionKey);
                        caption = (translated != null && !translated.isEmpty()) ? translated : captionKey;
                    } else {
                        caption = GU.getString("MENU." + c.getNodeName());
                    }

                    Drawable drawable;
                    try {
                        drawable = lobbySkin.getDrawable(iconName);
                    } catch (Exception e){
                        continue;
                    }

                    VisImageButton imageButton = UI.createImageButton(drawable);
                    // The scale is applied through the drawable's minimum size, which drives the
                    // image cell's preferred size.
                    drawable.setMinWidth(drawable.getMinWidth() * scale);
                    drawable.setMinHeight(drawable.getMinHeight() * scale);
                    if(caption != null && !caption.isEmpty()){
                        // row() puts the caption under the image, and expanding the image cell
                        // gives it the height left after the 16*scale label row.
                        imageButton.row();
                        imageButton.getImageCell().expand();
                        Cell labelCell = imageButton.add(new VisLabel(caption, "medium"));
                        labelCell.height(16 * scale).padBottom(16 * scale);
                        imageButton.setSize(drawable.getMinWidth()*scale, 128*scale);
                    } else {
                        imageButton.setSize(drawable.getMinWidth()*scale, drawable.getMinHeight()*scale);
                    }
                    button = imageButton;
                }
                buttons.add(button);
                //add click callback
                GU.addClickCallback(button, new OpenCustomizedUriCallback(onClick));
                ui.addActor(button);
            }
        }
        return buttons;
    }

    @Override
    public void destroyUI() {
        // The fields are dropped so that late callbacks see null: the pot reply checks ui and the
        // promotion reply checks promotionRateLabelByGameCode.
        super.destroyUI();

        //dispose component
        placeHeader = null;
        bgFooter = null;
        menuButton = null;
        lobbyPlayer = null;
        zoneGroup = null;
        zoneScroll = null;

        if(lobbyAtlas != null) {
            lobbyAtlas.dispose();
            lobbyAtlas = null;
        }
        if(lobbySkin != null) {
            lobbySkin.dispose();
            lobbySkin = null;
        }
        promotionRateLabelByGameCode = null;

        centerButtons = null;
        rightButtons = null;
    }

    @Override
    public void layoutUI(boolean userResize) throws Exception {
        //do nothing if we have been destroyed
        if (ui == null) {
            return;
        }

        if(placeHeader != null){
            placeHeader.layoutUI();
            placeHeader.setPosition(0, GU.clientHeight(), Align.topLeft);
        }

        // Fixed at 1920 wide and centered, so on narrower screens the footer's ends fall
        // off-screen.
        bgFooter.setSize(1920, bgFooter.getHeight());
        bgFooter.setPosition(GU.clientHW(), 0, Align.bottom);

        // Leaves 196 px of height for the header and footer bands, centered in the window.
        zoneScroll.setSize(GU.clientWidth(), GU.clientHeight() - 196);
        zoneScroll.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

        float y = 64;

        menuButton.setPosition(5, y, Align.left);
        float right = GU.clientWidth() - 30;
        // Each right edge sits 8 px left of the previous button's left edge. At width 1280 with
        // 100 px buttons, the first right edge is at 1250 and the second at 1142, all centered at
        // y 72.
        for(Actor b : rightButtons){
            b.setPosition(right, 72, Align.right);
            right -= (b.getWidth() + 8);
        }
        float totalButtonWidth = 0;
        for(Actor b : centerButtons) totalButtonWidth += b.getWidth();
        // The center buttons start 15 px after the menu button.
        float left = menuButton.getX() + menuButton.getWidth() + 15;

        App app = ((App)GU.getApp());
        // For identified players the player panel sits 86 px further right, the center buttons
        // start 16 px past its right edge, and their y rises to 76.
        if(!app.isLoggedInAnonymous()){
            lobbyPlayer.setPosition(left + 86, 62, Align.left);
            left = 16 + lobbyPlayer.getX() + lobbyPlayer.getWidth();
            y = 76;
        }
        // Splits the gap between left and clientHW() plus 220 or 268 into one more share than
        // there are buttons. With clientHW 640, anonymous, left 100 and two buttons 200 wide in
        // all, space = (640+220-100-200)/3 ≈ 186.7, so the first button starts at about 286.7.
        float space = ( GU.clientHW() + (app.isLoggedInAnonymous() ? 220 : 268) - left - totalButtonWidth) / (centerButtons.size() + 1);
        left += space;
        for(Actor b : centerButtons){
            b.setPosition(left, y, Align.left);
            left += (b.getWidth() + space);
        }


        // Called on every layout, including each resize.
        FloatAccordion.show(MiniGameContainer.class, MiniGameContainer.getMiniGameFactory());
        FloatAccordion.show(JackpotContainer.class, JackpotContainer.getJackpotFactory());
    }

    /**
     * Codes missing from the app's visible games get no GameZone and so no button. The default
     * callback sends an anonymous player to login when anonymous play is off, and otherwise calls
     * enterChild with the code. The label text is the translation of "ZONENAME." plus the code.
     */
    private void addZone(List<GameZone> gameList, String code, boolean containPot, Callback callback) {
        if(!GU.getApp().visibleGames.contains(code)) return;

        if(callback == null) {
            callback = new Callback() {
                @Override
                public void call() throws Exception {
                    if (!App.allowAnonymousPlay && ((App) GU.getApp()).isLoggedInAnonymous()) {
                        new ShowLoginCallback().call();
                        return;
                    }
                    enterChild(code, "", (byte) 0, null, false);
                }
            };
        }

        String name = GU.getString("ZONENAME." + code);
        gameList.add(new GameZone(code, name, containPot, callback));
    }

    /**
     * Rebuilds the grid from the list, reusing the button cached on each GameZone so that its pot
     * table and labels survive. Buttons shorter than 494 are stacked two to a column in a nested
     * table: the first opens the column and row() puts the second beneath it. A tall button takes
     * its own column and resets the pairing, so the order short, short, tall, short gives the
     * columns [s,s], [t], [s].
     */
    private void updateGameList(List<GameZone> list){
        zoneGroup.clearChildren();

        Table row = null;
        for(GameZone gz : list){
            Table button;
            if(gz.button == null) {
                button = createGameZoneButton(gz);
                gz.button = button;
            } else {
                button = gz.button;
            }

            //small buttons are stacked two per column
            if(button.getPrefHeight() < 494f){
                if(row == null) {
                    row = new Table();
                    row.defaults().space(16);
                    zoneGroup.add(row);
                    row.add(button).row();
                } else {
                    row.add(button);
                    row = null;
                }
            } else {
                zoneGroup.add(button);
                row = null;
            }
        }

        // The first fetch does not animate, so the amounts appear at their final values straight
        // away.
        updatePotData(false);
    }

    private void updatePotData(final boolean animate){
        // Walks from ui up through every parent; any hidden ancestor skips both requests.
        if(ui == null) return;

        //only refresh while the lobby is displayed
        Group group = ui;
        while (group != null) {
            if(!group.isVisible()) return;
            group = group.getParent();
        }
        try {
            // The reply holds a byte count of services. Each service has an ASCII name, a byte
            // count of ranks, then an int id and a long amount for every rank.
            OutboundMessage om = new OutboundMessage("GET_AVAILABLE_POT");
            om.writeByte((byte) 0);
            GU.send(om, new ResponseProcessor() {
                @Override
                public void process(InboundMessage im) throws Exception {
                    byte serviceCount = im.readByte();
                    for (int c = 0; c < serviceCount; ++c) {
                        String service = im.readAscii();
                        // The name "<SERVICE upper-cased>PotTable" matches setName in
                        // createGameZoneButton. The table's user object maps pot id to label.
                        Table table = ui == null ? null : (Table) ui.findActor(service.toUpperCase() + "PotTable");
                        @SuppressWarnings("unchecked")
                        Map<Integer, AnimatedNumberLabel> potLabelById = table == null ? null : (Map<Integer, AnimatedNumberLabel>) table.getUserObject();

                        byte rankCount = im.readByte();
                        for (int rank = 0; rank < rankCount; ++rank) {
                            int id = im.readInt();
                            long amount = im.readLong();
                            // The id and amount are read before this skip so the stream stays
                            // aligned for the next service.
                            if(potLabelById == null) continue;

                            AnimatedNumberLabel l = potLabelById.get(id);
                            // The first time an id is seen, a label is styled by its rank in this
                            // reply. Rank 0 uses the "pot_table_bg@0" background with the xx-large
                            // yellow font, rank 1 uses "@1" with the silver font, and the rest use
                            // plain "pot_table_bg". Each label is added as a new row of the table,
                            // and later replies only update its value.
                            if(l == null){
                                Label.LabelStyle labelStyle = new Label.LabelStyle();
                                labelStyle.background = lobbySkin.getDrawable("pot_table_bg" + (rank < 2 ? "@" + rank : ""));
                                if (rank == 0){
                                    labelStyle.font = GU.getFont("n-b-xx-large-yellow");
                                } else if (rank == 1){
                                    labelStyle.font = GU.getFont("n-b-x-large-silver");
                                } else {
                                    labelStyle.font = GU.getFont("n-b-large-yellow");
                                }

                                l = new AnimatedNumberLabel(amount, labelStyle);
                                l.getAnimatedNumber().setFormatLongMoney(true);
                                l.setAlignment(Align.center);
                                potLabelById.put(id, l);

                                table.add(l).row();
                            } else {
                                l.setValue(amount);
                            }

                            // Without animation, the label jumps straight to the new amount.
                            if(!animate) l.finishAnimation();
                        }
                    }
                }
            }, false, false);

            // The reply holds a byte count of ASCII service and rate-text pairs. Every badge is
            // hidden first, so a game missing from the reply loses its badge, and services with no
            // label are skipped.
            GU.send(new OutboundMessage("GET_AVAILABLE_PROMOTION"), new ResponseProcessor() {
                @Override
                public void process(InboundMessage im) throws Exception {
                    if(promotionRateLabelByGameCode == null) return;
                    for(Label l : promotionRateLabelByGameCode.values()){
                        l.getParent().setVisible(false);
                    }
                    byte count = im.readByte();
                    for (int c = 0; c < count; ++c) {
                        String service = im.readAscii();
                        String rate = im.readAscii();

                        Label l = promotionRateLabelByGameCode.get(service);
                        if(l == null) continue;

                        l.getParent().setVisible(true);
                        l.setText(rate);
                    }

                    // In dev mode the two listed codes show "x3" whenever they have a label,
                    // whatever the server sent.
                    if(GU.isInDevMode()){
                        Label l = promotionRateLabelByGameCode.get("oracle_slot");
                        if(l != null) {
                            l.getParent().setVisible(true);
                            l.setText("x3");
                        }

                        l = promotionRateLabelByGameCode.get("racing_slot");
                        if (l != null) {
                            l.getParent().setVisible(true);
                            l.setText("x3");
                        }
                    }
                }
            }, false, false);
        } catch (Exception e) {
            // Only exceptions raised while building or sending the requests are caught here. The
            // response processors run later, outside this try.
            GU.handleException(e);
        }
    }

    /**
     * An avatar taller than 494 gets a tall 329x512 cell; any other avatar gets a 249x248 cell.
     * Pot zones also get a pot table and a pulsing promotion badge. Both are added with addActor
     * rather than as cells, so they overlay the avatar and take no layout space.
     */
    private Table createGameZoneButton(final GameZone gameZone) {
        String gameCode = gameZone.code;

        VisButton button = new VisButton();
        if(gameZone.callBack != null) {
            GU.addClickCallback(button, gameZone.callBack);
        }

        Actor avatar = gameZone.getAvatar();
        boolean onlyOne = avatar.getHeight() > 494f;

        Cell avatarCell = button.add(avatar);
        if(onlyOne){
            avatarCell.size(329f, 512f);
        } else {
            avatarCell.size(249f, 248f);
        }
        if(gameZone.containPot) {
            Table potTable = new VisTable();
            potTable.setSize(264, 152);
            // The name and the id-to-label map are what updatePotData uses to find and fill this
            // table.
            potTable.setName(gameCode.toUpperCase() + "PotTable");
            potTable.setUserObject(new LinkedHashMap<Integer, AnimatedNumberLabel>());
            // Centered on the button's preferred width, 78 px up on tall buttons and 40 px on
            // short ones.
            potTable.setPosition(button.getPrefWidth() / 2, onlyOne ? 78 : 40, Align.center);
            button.addActor(potTable);

            Group promoGroup = new Group();

            VisLabel promotionRateLabel = new VisLabel("", "n-b-large-yellow");
            promotionRateLabel.setAlignment(Align.center);
            promotionRateLabel.setSize(64, 64);
            // Centered on the group's origin, so the group's scale pulse grows around the label's
            // middle.
            promotionRateLabel.setPosition(0, 0, Align.center);
            promotionRateLabelByGameCode.put(gameCode, promotionRateLabel);
            promoGroup.addActor(promotionRateLabel);

            promoGroup.setPosition(40, onlyOne ? 360 : 144, Align.center);
            // Stays hidden until a promotion reply names this game. The pulse scales to 1.2 and
            // back over 0.2 s each way, forever.
            promoGroup.setVisible(false);
            promoGroup.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.2f, Interpolation.circleIn),
                Actions.scaleTo(1, 1, 0.2f, Interpolation.circleOut)
            )));
            button.addActor(promoGroup);
        }

        return button;
    }

    @Override
    public Place createChildPlace(String gameCode) {
        // Each child place opened from the lobby is a ZoneImpl for that game code, linked back to
        // this lobby.
        return new ZoneImpl(gameCode, this);
    }

    @Override
    public void pushHeadLine(String content, String game) {
        // Headlines that arrive before createUI or after destroyUI are dropped.
        if(placeHeader != null){
            placeHeader.pushHeadLine(content, game);
        }
    }

    /**
     * An inner class so that getAvatar can reach lobbyAtlas and lobbySkin, which means it must
     * only be called while they are loaded. updateGameList caches the built button in button.
     */
    class GameZone {

        public Table button;

        public final String code;
        public final String name;
        public final boolean containPot;
        public final Callback callBack;

        public GameZone(String c, String n, boolean p, Callback cb) {
            code = c;
            name = n;
            containPot = p;
            callBack = cb;
        }

        public Actor getAvatar(){
            // A spine file anim/zone_<code>.json is preferred, looping its first animation at 0.9
            // scale. Otherwise the "zone_<code>" drawable from the skin is used.
            String fileName = "anim/zone_" + code + ".json";
            Actor actor;
            if(Gdx.files.internal(fileName).exists()){
                SkeletonActor spineActor = GU.createSpineActor(lobbyAtlas, fileName);
                spineActor.getAnimationState().setAnimation(0, spineActor.getSkeleton().getData().getAnimations().get(0), true);
                spineActor.setScale(0.9f);
                actor = spineActor;
            } else {
                actor = new VisImage(lobbySkin.getDrawable("zone_" + code));
            }
            return actor;
        }
    }

}
