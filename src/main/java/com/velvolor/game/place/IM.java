/*
 * A mailbox dialog with a scrollable list of conversation slots on the left and, on the right, the
 * messages of the slot that is currently selected. The list fetches slots from the server in pages
 * of 15 through PM.LIST: the first page when the dialog is built, and more each time the list is
 * scrolled to the bottom. messageReceived moves an existing slot to the top of the list or creates
 * a new one there. The slot list and the dialog share slotById and the list's button group, and
 * each change of selection reaches the chat panel through the slot-change callback. setStage sends
 * PM.SUBS and sets the static instance when the dialog is added to a stage, and sends PM.UNSUBS
 * and clears it when the dialog is removed.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.PlayerData;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class IM extends AppDialog {
    /**
     * Points at this dialog only between the two setStage calls, and is null whenever no dialog is
     * on a stage.
     */
    public static IM instance = null;
    /**
     * Fully transparent background for the up state and 30% black for the checked state, so only
     * the selected slot widget is shaded.
     */
    private static Drawable slotUp = GU.tint("white", new Color(0, 0, 0, 0));
    private static Drawable slotChecked = GU.tint("white", new Color(0, 0, 0, 0.3f));
    /**
     * Keyed by pmId in insertion order. Its size minus the number of temporary widgets gives the
     * offset that loadMoreSlot sends to the server.
     */
    private final Map<Long, IMSlot> slotById = new LinkedHashMap<>();
    public final IMChatPanel chatPanel = new IMChatPanel();
    /**
     * Runs after clicks, page loads and removals. The chat panel is rebuilt only when the selected
     * slot differs from currentSlot, so clicking the slot that is already open does not clear and
     * reload its messages.
     */
    public final IMSlotList slotList = new IMSlotList(new Callback() {
        @Override
        public void call() throws Exception {
            if (currentSlot != slotList.getSelectedSlot()) {
                chatPanel.changeSlot();
                currentSlot = slotList.getSelectedSlot();
            }
        }
    });
    /**
     * Deletes the checked slots, or the selected slot when none are checked, after the user
     * confirms.
     */
    private Button delButton = UI.createImageTextButton("ic_trash", GU.getString("MAILBOX.DELETE"), new Callback() {
        @Override
        public void call() {
            // Declared final so the confirm callback can use it. deleteSlot consumes this list
            // with removeFirst.
            final LinkedList<Long> selectedIds = slotList.getSelectedSlotIds();
            if (selectedIds.isEmpty()) {
                return;
            }
            GU.confirm(GU.getString("MAILBOX.RECENT_MESSAGE_DELETE_CONFIRM"), "YES", "NO", new Callback() {
                @Override
                public void call() throws Exception {
                    deleteSlot(selectedIds);
                }
            });
        }
    });
    /**
     * Sets every slot widget's checkbox to the state of this box.
     */
    private Button checkAllButton = UI.createCheckBox(GU.getString("MAILBOX.CHECK_ALL"), new Callback() {
        @Override
        public void call() {
            slotList.checkAll(checkAllButton.isChecked());
        }
    });
    /**
     * The slot the chat panel last switched to. It is compared against the new selection in the
     * slotList callback.
     */
    private IMSlot currentSlot = null;
    public final ScrollPane slotListScroll;

    /**
     * Private constructor, so instances come only from show.
     */
    private IM() {
        super(GU.getString("MAILBOX"), true);
        ScrollPane.ScrollPaneStyle slotListScrollBarStyle = new ScrollPane.ScrollPaneStyle();
        slotListScrollBarStyle.background = GU.tint("box", new Color(0, 0, 0, 0.3f));
        slotListScrollBarStyle.hScrollKnob = GU.getDrawable("scrollbar");
        slotListScrollBarStyle.vScrollKnob = GU.getDrawable("scrollbar");
        slotListScroll = new VisScrollPane(slotList, slotListScrollBarStyle);
        // Reacts to every event the pane receives. When the vertical scroll percent is exactly 1,
        // the list is at the bottom and the next page is requested. Repeated calls after the last
        // page do nothing, because loadMoreSlot returns early once fullyLoaded is set.
        slotListScroll.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (slotListScroll.getScrollPercentY() == 1) {
                    try {
                        slotList.loadMoreSlot();
                    } catch (Exception e) {
                        GU.handleException(e);
                    }
                }
                // Returning false leaves the event unhandled, so normal scrolling still takes
                // place.
                return false;
            }
        });
    }

    @Override
    protected void createUI(Table table) {
        // Lays out a button row across both columns, then the 480x520 slot list next to the
        // 600-wide chat panel.
        Table btnTable = new Table().padLeft(16);
        btnTable.defaults().space(32);
        btnTable.add(checkAllButton);
        btnTable.add(delButton);
        table.add(btnTable).colspan(2).left().row();
        table.add(slotListScroll).size(480, 520);
        table.add(chatPanel).width(600).growY().row();
        // Sends the first PM.LIST only if no page has loaded yet. A failure is printed so the rest
        // of the dialog still builds.
        try {
            slotList.activate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        chatPanel.layoutUI();
    }

    /**
     * Builds a new dialog on every call. When a player is given, it opens that player's
     * conversation, creating a slot for it if needed.
     */
    public static void show(PlayerData pd) throws Exception {
        IM im = new IM();
        GU.showDialog(im);
        if (pd != null) {
            im.changeSlot(pd);
        }
    }

    /**
     * The player id is used as the pmId here, and the widget name is the pmId as a string, so the
     * lookup and the new slot share the same key. A missing slot is created with empty content,
     * the current time and the read flag set, and placed at the top.
     */
    private void changeSlot(PlayerData pd) throws Exception {
        IMSlotWidget btn = this.slotList.findActor(String.valueOf(pd.getPlayerId()));
        if (btn == null) {
            IMSlot slot = new IMSlot(this, pd.getPlayerId(), pd.getFullName(), true);
            slot.setContent("");
            slot.setLastTime(new Date());
            slot.setRead(true);
            slotList.updateSlot(slot, true).updateUI();
        }
        chatPanel.changeSlot();
    }

    /**
     * Deletes one id per call and recurses from the response handler. Requests are therefore sent
     * strictly one after another: for ids [7, 9], 9 is sent only after the reply for 7, and the
     * third call finds the list empty and returns. Each reply removes the slot from both the map
     * and the list.
     */
    private void deleteSlot(final LinkedList<Long> pmIds) throws Exception {
        if (pmIds.isEmpty()) {
            return;
        }
        final long pmId = pmIds.removeFirst();
        OutboundMessage deleteRequest = new OutboundMessage("PM.DELETE");
        deleteRequest.writeByte((byte) 3);
        deleteRequest.writeLong(pmId);
        GU.send(deleteRequest, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                slotById.remove(pmId);
                slotList.removeSlot(pmId);
                deleteSlot(pmIds);
            }
        }, false, true);
    }

    /**
     * super.setStage runs first. A null stage means the dialog was removed. Both messages are sent
     * without a response processor.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            GU.send(new OutboundMessage("PM.UNSUBS"), null, false, false);
            instance = null;
        } else {
            GU.send(new OutboundMessage("PM.SUBS"), null, false, false);
            instance = this;
        }
    }

    /**
     * Stores the message text trimmed but passes the raw text to the slot. An existing slot moves
     * to the top, marked read only when it is the selected one. A new sender gets a new slot at
     * the top, marked unread.
     */
    public void messageReceived(long pmId, String senderName, String content) throws Exception {
        final IMMessage message = new IMMessage(pmId, senderName, content.trim(), new Date());
        final IMSlot slot = slotList.getSlot(pmId);
        final IM im = this;
        ArgCallback slotChangeCallback = new ArgCallback<IMSlot>() {
            @Override
            public void call(IMSlot s) {
                // updateSlot sets the read flag before it calls this callback. slot.isRead() is
                // therefore true only for an existing slot that is currently selected, and false
                // for a new sender because slot is null.
                s.addMessage(message, false, slot != null && slot.isRead());
                im.slotList.scrollToSelectedWidget();
            }
        };
        if (slot == null) {
            this.slotList.updateSlot(message.getTime(), pmId, senderName, content, false, true, true,
                    slotChangeCallback);
        } else {
            slotList.updateSlot(slot, message.getTime(), content, slotList.getSelectedSlot() == slot, true, true,
                    slotChangeCallback);
        }
    }

    /**
     * Fills the localized template's $SENDER$ and $SEND_TIME$ placeholders. The time is formatted
     * as hour:minute followed by day/month/year.
     */
    public String getMailInfo(String name, Date time) {
        return StringUtil.replaceAll(
                StringUtil.replaceAll(
                        GU.getString("MAILBOX.TITLE_WIDGET"), "$SENDER$", name),
                "$SEND_TIME$", StringUtil.formatDate(time, "HH:mm dd/MM/yyyy"));
    }

    /**
     * Takes the text before the first newline, or the whole text when there is none. For
     * "Hi\nBody" the header is "Hi".
     */
    public String getHeader(String content) {
        int i = content.indexOf('\n');
        content = StringUtil.stripUserContent(i >= 0 ? content.substring(0, i) : content);
        return content;
    }

    /**
     * Takes the text after the first newline. For "Hi\nBody" the result is "Body". Text without a
     * newline is returned whole, so a one-line message shows the same text as header and body.
     */
    public String getContent(String content) {
        int i = content.indexOf('\n');
        if (i >= 0) {
            content = content.substring(i + 1);
        }
        return StringUtil.stripUserContent(content);
    }

    /**
     * A selectable row for one slot. Its actor name is the pmId string, which is how findActor
     * locates it. The row holds a checkbox, then a block with the status marker and title above
     * the sender and time line.
     */
    public class IMSlotWidget extends VisButton {
        private final IMSlot slot;
        private Label titleLabel, statusLabel, infoLabel;
        private VisCheckBox checkBox;

        public IMSlotWidget(final IMSlot slot) {
            super(new ButtonStyle(slotUp, null, slotChecked));
            this.slot = slot;
            setName(String.valueOf(slot.getPmId()));
            titleLabel = new VisLabel("", "medium", new Color(0x8dfaffff));
            statusLabel = new VisLabel("", "medium", new Color(0xff0000ff));
            infoLabel = new VisLabel("", "small");
            Table left = new Table();
            left.add(statusLabel).height(28);
            left.add(titleLabel).size(320, 28).expandX().left().row();
            left.add(infoLabel).size(400, 24).expandX().left().colspan(2);
            ButtonStyle style = new ButtonStyle();
            style.checked = GU.tint("white", new Color(0x43a6ac4d));
            checkBox = new VisCheckBox("");
            add(checkBox).pad(16).padRight(8);
            add(left).growX();
        }

        /**
         * Refreshes the title and the info line from the slot. The "new" marker is written only
         * when the slot is unread.
         */
        public void updateUI() {
            String content = slot.getContent();
            String header = getHeader(content);
            titleLabel.setText(header);
            if (!slot.isRead()) {
                statusLabel.setText(GU.getString("NEW_IM") + " ");
            }
            infoLabel.setText(getMailInfo(slot.getFullName(), slot.getLastTime()));
        }

        public IMSlot getSlot() {
            return slot;
        }

        public VisCheckBox getCheckBox() {
            return checkBox;
        }
    }

    /**
     * Each slot widget is immediately followed by an underline image, which is kept as the
     * widget's user object so it can be removed along with the widget. The button group holds the
     * single selection.
     */
    public class IMSlotList extends VerticalGroup {
        /**
         * Set when a page returns fewer than 15 slots. After that, loadMoreSlot sends nothing.
         */
        private boolean fullyLoaded;
        /**
         * Set by the first page response, so activate requests the first page only once.
         */
        private boolean loaded;
        private ButtonGroup<Button> buttonGroup = new ButtonGroup<>();
        private final Callback slotChangedCallback;

        public IMSlotList(Callback slotChangedCallback) {
            grow();
            this.slotChangedCallback = slotChangedCallback;
        }

        public void activate() throws Exception {
            if (!loaded) {
                loadMoreSlot();
            }
        }

        public void loadMoreSlot() throws Exception {
            if (fullyLoaded) {
                return;
            }
            // Temporary slots exist only on the client, so they are left out of the server offset.
            // Example: 20 mapped slots with 2 temporary ones give an offset of 18. The cast to
            // byte keeps only values up to 127.
            final byte loadedCount = (byte) (slotById.size() - getTemporarySlotCount());
            OutboundMessage listCall = new OutboundMessage("PM.LIST");
            listCall.writeByte((byte) 2);
            listCall.writeByte(loadedCount);
            // 15 is the page size. It is also the threshold checked against the reply count below.
            listCall.writeByte((byte) 15);

            GU.send(listCall, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    // The reply is a count followed by that many slot records. A count of 15 means
                    // more pages may follow, while a count of 9 marks the list as fully loaded.
                    byte count = response.readByte();
                    if (count < 15) {
                        fullyLoaded = true;
                    }
                    loaded = true;
                    loadSlot(response, count, false);
                    slotChangedCallback.call();
                }
            }, true, true);
        }

        /**
         * Reads one record per call and continues from the slot callback until remain reaches 0. A
         * negative count also stops at once.
         */
        private void loadSlot(final InboundMessage res, final byte remain, final boolean loadFirst) throws Exception {
            if (remain <= 0) {
                // end loop
                return;
            }
            // Java evaluates arguments left to right, so the fields are read in this fixed order:
            // time, pmId, sender, content, then a read flag where 1 means read. This order must
            // match the server's record layout.
            this.updateSlot(new Date(res.readLong()), res.readLong(), res.readString(), res.readString(),
                    res.readByte() == 1, true, loadFirst, new ArgCallback<IMSlot>() {
                        @Override
                        public void call(IMSlot param) throws Exception {
                            loadSlot(res, (byte) (remain - 1), loadFirst);
                        }
                    });
        }

        /**
         * Reuses the slot already mapped for pmId, or creates one with the given sender name.
         */
        public void updateSlot(Date time, long pmId, String sender, String content, boolean read, boolean persisted, boolean atHead, ArgCallback<IMSlot> callback) throws Exception {
            IMSlot slot = slotById.get(pmId);
            if (slot != null) {
                updateSlot(slot, time, content, read, persisted, atHead, callback);
            } else {
                updateSlot(new IMSlot(IM.this, pmId, sender, true), time, content, read, persisted, atHead, callback);
            }
        }

        /**
         * Setting persisted clears the temporary flag, so the slot counts toward the next page
         * offset. The callback runs only after the widget has been placed and refreshed.
         */
        public void updateSlot(IMSlot slot, Date time, String content, boolean read, boolean persisted, boolean atHead, ArgCallback<IMSlot> callback) throws Exception {
            slot.setContent(content);
            slot.setLastTime(time);
            slot.setRead(read);
            if (persisted) {
                slot.setTemporary(false);
            }
            updateSlot(slot, atHead).updateUI();
            if (callback != null) {
                callback.call(slot);
            }
        }

        /**
         * An existing widget is detached and reinserted, which moves it. A new widget is
         * registered for clicks and added to the button group. With atHead, the two addActorAt(0)
         * calls insert the underline first and then the widget, so the widget ends up above its
         * underline.
         */
        public IMSlotWidget updateSlot(IMSlot slot, boolean atHead) {
            IMSlotWidget w = findActor(String.valueOf(slot.getPmId()));
            if (w != null) {
                w.remove();
            } else {
                w = new IMSlotWidget(slot);
                GU.addClickCallback(w, slotChangedCallback);
                buttonGroup.add(w);
            }
            VisImage underline = new VisImage("white");
            underline.setColor(new Color(0x30466fff));
            w.setUserObject(underline);
            if (atHead) {
                addActorAt(0, underline);
                addActorAt(0, w);
            } else {
                addActor(w);
                addActor(underline);
            }
            // Records the slot in the map so later lookups by pmId find it.
            slotById.put(slot.getPmId(), slot);
            return w;
        }

        /**
         * Does nothing when no widget has this id. Otherwise it removes the underline, the widget
         * and its button-group entry, then runs the callback so the chat panel follows the new
         * selection.
         */
        public void removeSlot(long pmId) throws Exception {
            IMSlotWidget w = findActor(String.valueOf(pmId));
            if (w != null) {
                ((Actor) w.getUserObject()).remove();
                w.remove();
                buttonGroup.remove(w);
                slotChangedCallback.call();
            }
        }

        /**
         * Counts only slot widgets; the underline images are skipped by the instanceof check.
         */
        public int getTemporarySlotCount() {
            int count = 0;
            for (Actor child : this.getChildren()) {
                if (child instanceof IMSlotWidget) {
                    IMSlotWidget slotWidget = (IMSlotWidget) child;
                    if (slotWidget.getSlot().isTemporary()) {
                        count++;
                    }
                }
            }
            return count;
        }

        public IMSlotWidget getSelectedWidget() {
            // The cast holds because only slot widgets are ever added to the group.
            return (IMSlotWidget) buttonGroup.getChecked();
        }

        public IMSlot getSelectedSlot() {
            IMSlotWidget widget = getSelectedWidget();
            if (widget == null) {
                return null;
            } else {
                return widget.getSlot();
            }
        }

        public void checkAll(boolean check) {
            Array<Actor> children = this.getChildren();
            if (children.isEmpty()) {
                return;
            }
            for (Actor w : children) {
                if (w instanceof IMSlotWidget) {
                    ((IMSlotWidget) w).getCheckBox().setChecked(check);
                }
            }
        }

        /**
         * Returns checked ids in display order, falling back to the selected slot. The list is
         * empty only when nothing is checked and nothing is selected.
         */
        public LinkedList<Long> getSelectedSlotIds() {
            LinkedList<Long> pmIds = new LinkedList<>();
            for (Actor w : this.getChildren()) {
                if (w instanceof IMSlotWidget) {
                    IMSlotWidget slotWidget = (IMSlotWidget) w;
                    if (slotWidget.getCheckBox().isChecked()) {
                        pmIds.add(slotWidget.getSlot().getPmId());
                    }
                }
            }
            if (pmIds.isEmpty()) {
                IMSlot slot = this.getSelectedSlot();
                if (slot != null) {
                    pmIds.add(slot.getPmId());
                }
            }
            return pmIds;
        }

        /**
         * Finds the slot by widget name, and returns null when no widget exists for the id.
         */
        public IMSlot getSlot(long pmId) {
            IMSlotWidget w = this.findActor(String.valueOf(pmId));
            if (w != null) {
                return w.getSlot();
            } else {
                return null;
            }
        }

        public void scrollToSelectedWidget() {
            // Deferred with postRunnable so the widget's position is read on a later frame rather
            // than right after it was reordered.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    IMSlotWidget widget = getSelectedWidget();
                    if (widget != null) {
                        slotListScroll.scrollTo(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
                    }
                }
            });
        }

    }

    /**
     * Shows the messages of one slot as stacked blocks inside a padded scroll pane.
     */
    public class IMChatPanel extends VisTable {
        private final VerticalGroup list = new VerticalGroup();
        private final VisScrollPane scrollPane;

        public IMChatPanel() {
            ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
            scrollPaneStyle.background = GU.tint("box", new Color(0, 0, 0, 0.3f));
            // Gives 12 pixels of padding on every side between the background edge and the
            // messages.
            scrollPaneStyle.background.setBottomHeight(12);
            scrollPaneStyle.background.setTopHeight(12);
            scrollPaneStyle.background.setLeftWidth(12);
            scrollPaneStyle.background.setRightWidth(12);
            scrollPaneStyle.hScrollKnob = GU.getDrawable("scrollbar");
            scrollPaneStyle.vScrollKnob = GU.getDrawable("scrollbar");
            scrollPane = new VisScrollPane(list, scrollPaneStyle);
            list.grow();
            list.pad(0, 4, 0, 4);
        }

        /**
         * Always clears the shown messages first. With a selected slot, it activates the slot,
         * loads its messages, marks it read and refreshes its widget so the "new" marker logic
         * sees the read flag. With no selection, the panel stays empty.
         */
        public void changeSlot() throws Exception {
            list.clearChildren();
            IMSlotWidget widget = slotList.getSelectedWidget();
            IMSlot slot;
            if (widget == null) {
                slot = null;
            } else {
                slot = widget.getSlot();
            }
            if (slot != null) {
                slot.activate();
                slot.loadMessage();
                slot.setRead(true);
                widget.updateUI();
            }
            slotList.scrollToSelectedWidget();
        }

        /**
         * Builds a block with a centered title from the header, the sender and time line, a
         * 3-pixel separator and the wrapped body. atHead puts the block at the top; otherwise it
         * is appended at the bottom.
         */
        public void addMessage(IMMessage message, boolean atHead) {
            Label title = new VisLabel(getHeader(message.getContent()), "large", new Color(0x8dfaffff));
            title.setWrap(true);
            title.setAlignment(Align.center);
            Label content = new VisLabel(getContent(message.getContent()), "medium");
            content.setWrap(true);
            Label info = new VisLabel(getMailInfo(message.getSenderName(), message.getTime()), "small");
            info.setAlignment(Align.center);
            VisImage underline = new VisImage("white");
            underline.setColor(new Color(0x30466fff));
            Table v = new Table();
            v.add(title).growX().row();
            v.add(info).row();
            v.add(underline).height(3).padTop(8).padBottom(8).growX().row();
            v.add(content).growX();
            if (atHead) {
                list.addActorAt(0, v);
            } else {
                list.addActor(v);
            }
        }

        /**
         * Replaces any children with the scroll pane filling the panel. It is called from
         * createUI.
         */
        public void layoutUI() {
            this.clearChildren();
            this.add(scrollPane).grow().row();
        }

    }
}
