/*
 * Models a screen as a node in a tree of places linked by parent, found by walking up through the
 * Lobby, Zone, Room and table ancestors. Each place owns a scene2d Group built through Artist,
 * along with handlers and a lazily made chat box. open posts doOpen to the render thread; doOpen
 * drops the visible place's handlers, rebuilds this UI and switches to it. close usually asks the
 * server to enter the parent first, and doClose then rebuilds the parent and plays the opposite
 * transition. Entry requests write a path, key and mode, store the reply's currency and entrance
 * rate, then run the callback. Debug commands are split on "||" and dispatched by their first
 * argument.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.Artist;
import com.velvolor.game.DataReloadable;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.Room;
import com.velvolor.game.core.Zone;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.IChatBox;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must supply layoutUI and getChatChannel; createChildPlace returns null unless
 * overridden.
 */
abstract public class Place {
    private final String id;
    private final Place parent;
    /**
     * Replayed whenever processDebugCommand receives a message that splits into no commands.
     */
    private List<String> lastDebugCommands;

    /**
     * Raw per-UI storage, emptied by destroyUI.
     */
    public final Map data = new HashMap();
    public Group ui;
    public Button chatButton, exitButton;
    public String transition;
    public IChatBox chatBox;
    public Image bgImage;
    /**
     * Incremented while the chat box is not shown; nothing in this class resets it.
     */
    public int chatUnreadCount = 0;

    public Place(String id, Place parent) {
        this.id = id;
        this.parent = parent;
    }

    public void showChatBox() throws Exception {
        // The chat box is built once, for the channel from getChatChannel, and reused on later
        // calls.
        if(chatBox == null) {
            chatBox = Artist.createPlaceChatBox(this, getChatChannel());
        }

        chatBox.show();
    }

    public void createUI() throws Exception {
        Artist.createPlaceUI(this);
    }

    public void setExitButton(Button b) {
        // Both exitButton and ui must be non-null here.
        exitButton.remove();
        exitButton = b;
        ui.addActor(exitButton);
    }

    public void updateChatUnreadCount() {
        if(chatButton == null) {
            return;
        }

        // The chat button must contain a VisLabel named "chatUnreadCount"; the label is hidden at
        // zero.
        VisLabel chatUnreadInfo = (VisLabel) chatButton.findActor("chatUnreadCount");
        chatUnreadInfo.setText(String.valueOf(chatUnreadCount));
        chatUnreadInfo.setVisible(chatUnreadCount > 0);
        // Blinks the button three times, each fade to 0.25 and back taking 0.6 s, 1.8 s in all.
        chatButton.addAction(Actions.repeat(3, Actions.sequence(Actions.alpha(0.25f, 0.3f), Actions.alpha(1f, 0.3f))));
    }

    public void destroyUI() {
        Artist.destroyPlaceBgImage(this);
        if(ui != null) {
            this.ui.remove();
            this.ui = null;
        }

        this.exitButton = null;
        this.chatButton = null;
        // Clearing data keeps values from this UI out of the next createUI; the chat box and
        // background image fields are left as they are.
        this.data.clear();
    }

    public void resizeUI(boolean adjustZoom) throws Exception {
        if(ui == null) {
            return;
        }

        // The UI group is made the size of the client area and centred on it.
        ui.setSize(GU.clientWidth(), GU.clientHeight());
        ui.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

        if(adjustZoom) {
            if(bgImage == null) {
                bgImage = Artist.createPlaceBgImage(this);
            }

            // Inserting at index 0 draws the background behind every other actor; the image is
            // created once and reused.
            ui.addActorAt(0, bgImage);
        }

        // Layout runs in three steps: the shared Artist layout, then the subclass layout, then
        // Artist's finishing pass.
        Artist.layoutPlace(this);
        layoutUI(adjustZoom);
        Artist.finishLayoutPlace(this);
    }

    protected abstract void layoutUI(boolean adjustZoom) throws Exception;

    public void createHandlers() throws Exception {
        Artist.createPlaceHandlers(this);
    }

    public void destroyHandlers() {
        Artist.destroyPlaceHandlers(this);
    }

    public void reactivate() {

    }

    public void inactivate() {

    }

    protected void doOpen(final String transition, final Callback callback, boolean skipTransition) throws Exception {
        // Without VisUI loaded this returns at once, and the callback is never called.
        if(!VisUI.isLoaded()) {
            return;
        }

        if(skipTransition) {
            // The skip path builds no UI and installs no handlers; it only switches place and runs
            // the callback at once.
            GU.silentChangePlace(this);
            this.transition = transition;

            if(callback != null) {
                callback.call();
            }
        } else {
            final Place tempCurrentPlace = GU.currentVisiblePlace;

            if(tempCurrentPlace != null) {
                // The visible place's handlers go first so it stops reacting while this UI is
                // rebuilt from scratch.
                tempCurrentPlace.destroyHandlers();
            }

            if(ui != null) {
                destroyUI();
            }

            createUI();
            resizeUI(true);
            createHandlers();
            this.transition = transition;

            GU.changePlace(this, transition, callback);
        }
    }

    public void open(final String effect, final Callback callback, final boolean skipTransition) {
        // The work is deferred to the render thread, so open returns before the place opens, and
        // exceptions reach GU.handleException instead of the caller.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    doOpen(effect, callback, skipTransition);
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
        });
    }

    public void close(final Callback callback, boolean skipTransition) throws Exception {
        String placeId = getId();

        // The server round trip is skipped for places with no id, for silent closes and for
        // offline places; otherwise doClose runs only after the server answers ENTER_PARENT_PLACE.
        if(placeId == null || placeId.isEmpty() || skipTransition || isOfflinePlace()) {
            doClose(callback, skipTransition);
        } else {
            requestEnterParent(new Callback() {
                @Override
                public void call() throws Exception {
                    doClose(callback, skipTransition);
                }
            });
        }
    }

    public void doClose(final Callback callback, boolean skipTransition) throws Exception {
        Place parent = getParent();

        if (parent == null) {
            // A place with no parent is the root, so closing it exits the application.
            Gdx.app.exit();
            return;
        }

        if(skipTransition) {
            GU.silentChangePlace(parent);

            if(callback != null) {
                callback.call();
            }

            return;
        }

        // This place's handlers go now, but its UI is destroyed only in closeCallback, after the
        // transition away has finished.
        destroyHandlers();
        Callback closeCallback = new Callback() {
            @Override
            public void call() throws Exception {
                destroyUI();

                if(callback != null) {
                    callback.call();
                }
            }
        };

        if (!parent.hasUI()) {
            // A parent without UI is closed in turn, carrying closeCallback along, so the walk
            // goes up to the first ancestor that has UI.
            parent.close(closeCallback, false);
        } else {
            // If rebuilding the parent fails, the exception is reported and its handlers and
            // transition still go ahead.
            try {
                parent.destroyUI();
                parent.createUI();
                parent.resizeUI(true);
            } catch (Exception e) {
                GU.handleException(e);
            }

            parent.createHandlers();
            // The parent is shown with the reverse of the transition this place was opened with.
            String oppositeTransition = GU.getOppositeTransition(transition);
            GU.changePlace(parent, oppositeTransition, closeCallback);
        }
    }

    public Place createChildPlace(String placeId) {
        return null;
    }

    public boolean hasUI() {
        return true;
    }

    public abstract byte getChatChannel();

    protected String getArg(List<String> args, int i, String defaultValue) {
        // Example: args ["showRibbonMessage"] with i 1 yields defaultValue; a null list does too.
        return (args != null && i < args.size()) ? args.get(i) : defaultValue;
    }

    public void showBroadcastMessage(long sid, String sender, String message, int type, int eventId, String extra) throws Exception {
        // Three cases: with the chat box hidden the unread count rises, with a non-negative type
        // not matching the shown channel the message is dropped, and otherwise the line is added
        // to the box.
        if(chatBox == null || !chatBox.hasParent()) {
            chatUnreadCount++;
            updateChatUnreadCount();
        } else if(type >= 0 && chatBox.getCurrentChannelType() != type) {
            // message belongs to another channel than the one shown
            return;
        } else {
            chatBox.addLine(sid, sender, message, false, true);
        }

        // The chat button blinks on both paths that do not return.
        if (chatButton != null) {
            chatButton.addAction(Actions.repeat(3, Actions.sequence(Actions.alpha(0.25f, 0.3f), Actions.alpha(1f, 0.3f))));
        }
    }

    public String getMusicName() {
        return "bg_music";
    }

    public void handleBalanceChange(byte currency, long change, long newAmount, long newSafeAmount, long newLoanAmount) {

    }

    public void showRibbonMessage(String message) {
        VisLabel label = new VisLabel(message, VisUI.getSkin().get("ribbon", Label.LabelStyle.class));
        label.setAlignment(Align.center);
        // The label gets 128 units of extra width and 24 of extra height around its text.
        label.setSize(label.getWidth() + 128, label.getHeight() + 24);
        label.setOrigin(Align.center);
        // The label starts with its left edge at minus half its width, slides to the centre in 0.5
        // s, stays 3 s, slides to x = clientWidth in 0.5 s and removes itself, 4 s in all; ui must
        // be non-null.
        label.setPosition(-label.getWidth()/2, GU.clientHH());
        label.addAction(Actions.sequence(
                Actions.moveTo(GU.clientHW() - label.getWidth()/2, GU.clientHH(), 0.5f),
                Actions.delay(3),
                Actions.moveTo(GU.clientWidth(), GU.clientHH(), 0.5f),
                Actions.removeActor()
        ));

        ui.addActor(label);
    }

    public void reload() {
        try {
            // Iterating a copy of the values lets dialogs register or unregister during reloadData
            // without breaking the loop.
            for(NakedDialog dialog : new ArrayList<NakedDialog>(NakedDialog.instanceByClass.values())) {
                if(dialog instanceof DataReloadable) {
                    ((DataReloadable) dialog).reloadData();
                }
            }
        } catch (Exception e) {
            // A failed dialog reload is reported and does not stop the server step below.
            GU.handleException(e);
        }

        if(GU.getWebSocketClient() == null) {
            return;
        }

        GU.send(new OutboundMessage("GET_LAST_PATH"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                String path = message.readAscii();
                String param = message.readString();
                String subPath = path;

                // Example: "Lobby.slots.room1" becomes "slots.room1" and splits into two parts,
                // giving type "room"; three or more parts give "table".
                if(subPath.indexOf("Lobby") == 0) {
                    subPath = subPath.substring("Lobby".length());
                }

                if(subPath.indexOf(".") == 0) {
                    subPath = subPath.substring(1);
                }

                String[] arr = StringUtil.toStringArray(subPath, ".");

                // A path of fewer than two parts, such as "Lobby.slots", only rebuilds the current
                // place's UI and puts it at the back of the stage root.
                if(arr.length < 2) {
                    Place tempCurrentPlace = GU.currentPlace;

                    if(tempCurrentPlace.ui != null) {
                        tempCurrentPlace.destroyUI();
                    }

                    tempCurrentPlace.createUI();
                    tempCurrentPlace.resizeUI(true);
                    tempCurrentPlace.createHandlers();
                    Group newUi = tempCurrentPlace.getUI();

                    if(newUi == null) {
                        return;
                    }

                    GU.getStage().getRoot().addActorAt(0, newUi);
                    return;
                }

                Lobby lobby = GU.currentPlace == null ? null : GU.currentPlace.findLobby();
                String type = arr.length == 2 ? "room" : "table";

                if (lobby != null) {
                    // The full, unstripped path is what gets passed to navigate.
                    lobby.navigate(type, path, param, GU.getCPlayer().getCurrentMode());
                }
            }
        }, true, true);

    }

    public void showMenu() {
        Artist.showPlaceMenu(this);
    }

    public void showSetting() {
        Artist.showPlaceSetting(this);
    }

    public String getCurrentGameId() {
        // Gives an empty string when no Zone is found at or above this place.
        Zone tempZone = findZone();
        return tempZone == null ? "" : tempZone.getId();
    }

    public Lobby findLobby() {
        // The walk starts at this place itself, so a Lobby returns itself, and the nearest match
        // wins.
        Place tempPlace = this;

        while(tempPlace != null) {
            if (tempPlace instanceof Lobby) {
                return (Lobby) tempPlace;
            }

            tempPlace = tempPlace.getParent();
        }

        return null;
    }

    public Zone findZone() {
        // Same upward walk as findLobby, looking for a Zone.
        Place tempPlace = this;

        while(tempPlace != null) {
            if(tempPlace instanceof Zone) {
                return (Zone) tempPlace;
            }

            tempPlace = tempPlace.getParent();
        }

        return null;
    }

    public Room findRoom() {
        // Same upward walk, looking for a Room.
        Place tempPlace = this;

        while(tempPlace != null) {
            if(tempPlace instanceof Room) {
                return (Room) tempPlace;
            }

            tempPlace = tempPlace.getParent();
        }

        return null;
    }

    public AbstractGameTable findTable() {
        // Same upward walk, looking for an AbstractGameTable.
        Place tempPlace = this;

        while(tempPlace != null) {
            if(tempPlace instanceof AbstractGameTable) {
                return (AbstractGameTable) tempPlace;
            }

            tempPlace = tempPlace.getParent();
        }

        return null;
    }

    public String getLogPath() {
        return getPathAsString(0);
    }

    public List<Place> getPath(int ignoreHeads) {
        // Example: for root Lobby, then zone, then room, the list is root-first, and ignoreHeads 1
        // returns [zone, room]; an ignoreHeads at or above the depth returns an empty list.
        LinkedList<Place> list = new LinkedList<Place>();
        Place tempPlace = this;

        while(tempPlace != null) {
            list.addFirst(tempPlace);
            tempPlace = tempPlace.getParent();
        }

        LinkedList<Place> path = new LinkedList<Place>();

        for(int i = ignoreHeads; i < list.size(); i++) {
            path.add(list.get(i));
        }

        return path;
    }

    public String getPathAsString(int ignoreHeads) {
        List<Place> list = getPath(ignoreHeads);
        StringBuilder sb = new StringBuilder();

        // Joins ids with dots, e.g. "Lobby.slots.room1"; an empty path gives "".
        for(int i = 0; i < list.size(); i++) {
            if(i > 0) {
                sb.append('.');
            }

            sb.append(list.get(i).getId());
        }

        return sb.toString();
    }

    public void enterChild(final String id, String key, final byte type, final Callback callback, final boolean silent) throws Exception {
        // A silent entry skips the server request and opens the child without a transition;
        // otherwise the child opens with "left" only after the server accepts.
        if(silent) {
            createChildPlace(id).open("left", callback, silent);
        } else {
            requestEnterChild(id, key, type, new Callback() {
                @Override
                public void call() {
                    createChildPlace(id).open("left", callback, silent);
                }
            });
        }
    }

    public void gotoPlace(String path, String key, byte type, final Callback callback) throws Exception {
        String currentPath = getPathAsString(0);

        // The dot is added only for a non-empty current path, so the full path never starts with
        // ".".
        if(!currentPath.isEmpty()) {
            currentPath += ".";
        }

        requestEnterPlace(currentPath + path, key, type, new Callback() {
            @Override
            public void call() throws Exception {
                // The server receives the full path, but local navigation uses the relative path.
                silentGotoPlace(path, callback);
            }
        });
    }

    public void silentGotoPlace(String path, final Callback callback) throws Exception {
        // If the current place is a descendant, each place from it up to, but not including, this
        // one is closed silently, innermost first; if this is not an ancestor, nothing happens and
        // the callback never runs.
        if(GU.currentPlace != this) {
            LinkedList<Place> list = new LinkedList<>();
            Place tempPlace = GU.currentPlace;

            while (tempPlace != null && tempPlace != this) {
                list.add(tempPlace);
                tempPlace = tempPlace.getParent();
            }

            if (tempPlace != this) {
                return;
            }

            for (Place place : list) {
                place.close(null, true);
            }
        }

        // Example: "room1.table3" enters room1 silently, then repeats from it with "table3", which
        // opens as a child with the "left" transition.
        int index = path.indexOf(".");

        if(index >= 0) {
            final String head = path.substring(0, index);
            final String tail = path.substring(index + 1);

            GU.currentPlace.enterChild(head, "", (byte) 1, new Callback() {
                @Override
                public void call() throws Exception {
                    GU.currentPlace.silentGotoPlace(tail, callback);
                }
            }, true);
        } else {
            GU.currentPlace.createChildPlace(path).open("left", callback, false);
        }
    }

    public void requestEnterPlace(String path, String key, byte type, Callback callback) throws Exception {
        requestEnter("ENTER_PATH_PLACE", path, key, type, callback);
    }

    public void requestEnterChild(String childName, String key, byte type, Callback callback) throws Exception {
        requestEnter("ENTER_CHILD_PLACE", childName, key, type, callback);
    }

    public void requestEnterSibling(String siblingName, String key, byte type, Callback callback) throws Exception {
        requestEnter("ENTER_SIBLING_PLACE", siblingName, key, type, callback);
    }

    public void requestEnterParent(Callback callback) throws Exception {
        OutboundMessage outbound = new OutboundMessage("ENTER_PARENT_PLACE");
        // The parent request carries an empty string where other requests carry a path and key,
        // and it uses type 0.
        outbound.writeString("");

        requestEnter((byte) 0, outbound, callback);
    }

    private void requestEnter(String serviceName, String path, String key, byte type, Callback callback) throws Exception {
        OutboundMessage outbound = new OutboundMessage(serviceName);
        outbound.writeAscii(path);
        outbound.writeString(key);

        requestEnter(type, outbound, callback);
    }

    public void requestEnter(byte type, OutboundMessage outbound, final Callback callback) throws Exception {
        // The mode byte written is read back after setCurrentMode(GU.MODE_VIEW), and the requested
        // type is kept only as the target mode.
        GU.getCPlayer().setCurrentMode(GU.MODE_VIEW);
        GU.getCPlayer().setTargetMode(type);
        outbound.writeByte(GU.getCPlayer().getCurrentMode());
        GU.send(outbound, new ResponseProcessor() {
            public void process(InboundMessage message) throws Exception {
                GU.getCPlayer().setCurrency(message.readByte());
                // The entrance rate arrives in tenths, so 15 is stored as 1.5; the callback runs
                // only after this reply is read.
                GU.getCPlayer().setEntranceRate(message.readShort() / 10.);

                if(callback != null) {
                    callback.call();
                }
            }
        }, false, true);
    }

    public void pushHeadLine(String account, String message) {
        System.out.println("HEADLINE: " + account);
    }

    public void quickPlay(String gameId, byte type, String key) throws Exception {
        OutboundMessage outbound = new OutboundMessage("QUICK_PLAY");
        outbound.writeAscii(gameId);
        outbound.writeByte(type);
        outbound.writeAscii(key);
        // The response fields must be read in the server's order: the table path, a skipped
        // string, the attribute count and pairs, then the table type and the bet amount id.
        GU.send(outbound, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage message, boolean success, String error) throws Exception {
                if(!success) {
                    // Returning false leaves a failed reply to the handler's caller.
                    return false;
                }

                String tablePath = message.readAscii();
                message.readString();
                byte attrCount = message.readByte();
                Map<String, String> attrs = new LinkedHashMap<>();

                for(int i = 0; i < attrCount; i++) {
                    attrs.put(message.readAscii(), message.readString());
                }

                GU.getCPlayer().setTableAttrs(attrs);
                GU.getCPlayer().setTableType(message.readByte());
                GU.getCPlayer().setTableBetAmtId(message.readByte());

                Zone zone = GU.currentPlace.findZone();

                if(zone != null) {
                    String zonePrefix = "Lobby." + zone.getId() + ".";

                    // table lies inside the current zone: navigate relative to it
                    if(tablePath.startsWith(zonePrefix)) {
                        zone.gotoPlace(tablePath.substring(zonePrefix.length()), "", (byte) 1, null);
                        return true;
                    }
                }

                // The current place must have a Lobby ancestor here.
                GU.currentPlace.findLobby().navigate("table", tablePath, "", (byte) 1);
                return true;
            }
        }, true, true);
    }

    protected void debug(List<String> args) throws Exception {
        // args must be non-empty, and unknown command names are ignored.
        String cmd = args.get(0);

        switch(cmd) {
            case "showRibbonMessage":
                debugShowRibbonMessage(args);
                break;

            case "displayNotification":
                debugDisplayNotification(args);
                break;
        }
    }

    public void processDebugCommand(String message) throws Exception {
        // Example: "showRibbonMessage||displayNotification" gives two commands; each is then split
        // into arguments by StringUtil.toStringVector, and empty ones are skipped.
        List<String> commands = StringUtil.toStringVector(message, "||");

        if(commands.isEmpty()) {
            commands = lastDebugCommands;
        } else {
            lastDebugCommands = commands;
        }

        if(commands == null || commands.isEmpty()) {
            return;
        }

        for(String command : commands) {
            List<String> args = StringUtil.toStringVector(command);

            if(args.isEmpty()) {
                continue;
            }

            debug(args);
        }
    }

    protected void debugShowRibbonMessage(List<String> args) {
        // With no second argument, a fixed sample text is shown.
        showRibbonMessage(getArg(args, 1, "Rồi dập dìu, mùa xuân theo én về, mùa bình thường"));
    }

    protected void debugDisplayNotification(List<String> args) {
        // The 640 duration goes to displayNotification, which does nothing unless a subclass
        // overrides it.
        displayNotification(getArg(args, 1, "Rồi dập dìu, mùa xuân theo én về, mùa bình thường"), 640);
    }

    public void displayNotification(String text, float duration) {

    }

    public String getId() {
        return id;
    }

    public Place getParent() {
        return parent;
    }

    public Group getUI() {
        return ui;
    }

    protected boolean isOfflinePlace() {
        // Returning true makes close skip the server request for the parent.
        return false;
    }
}
