/*
 * Builds a chat panel that slides in from the right edge. Above the base class's message list and
 * text field it adds a quick-send area with two tabs, emoticons and preset quotes. Clicking an
 * emoticon or a quote sends a CHAT.SEND message made of an empty string, the current channel type,
 * a content-type byte, and the emoticon code or quote index as text. The selected tab is stored in
 * the "table" preferences and restored in createUI, with emoticons as the default. A full-screen
 * background, when present, closes the panel on click and fades in and out with it.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;

public class TableChatBox extends ChatBox {

    /**
     * The tab ids are also used as button names as text, and updateTabPanel parses them back.
     */
    private static final int QUOTE_TAB = 1, EMOTICON_TAB = 2, MESSAGE_TAB = 3;
    private Table quoteTable, emoticonTable;
    private ButtonGroup<Button> tabGroup;
    private ScrollPane tabScrollPane;
    private int currentTab;

    public TableChatBox(byte channelType) throws Exception {
        super(channelType);
    }

    /**
     * Puts the table for the checked tab into the shared scroll pane.
     */
    private void updateTabPanel() {
        currentTab = Integer.valueOf(tabGroup.getChecked().getName());

        if (currentTab == MESSAGE_TAB) {
            tabScrollPane.setActor(contentTable);
        } else if (currentTab == QUOTE_TAB) {
            tabScrollPane.setActor(quoteTable);
        } else if (currentTab == EMOTICON_TAB) {
            tabScrollPane.setActor(emoticonTable);
        }
    }

    @Override
    public void createUI() {
        super.createUI();
        emoticonTable = new VisTable().top();
        emoticonTable.defaults().space(16);
        // Sixteen emoticons, four per row: a row ends after i = 3, 7, 11 and 15. The text
        // formatted with the pattern "000" is both the drawable suffix and the code that is sent.
        for (int i = 0; i < 16; i++) {
            final String emo = StringUtil.format(i, "000");
            Drawable img = UI.getEffectDrawable("emoticon" + emo);
            emoticonTable.add(UI.createImageButton(img, new Callback() {
                @Override
                public void call() throws Exception {
                    OutboundMessage msg = new OutboundMessage("CHAT.SEND");
                    msg.writeString("");
                    msg.writeByte(currentChannelType);
                    // content type: emoticon
                    msg.writeByte(IChatBox.TYPE_EMOTICON);
                    msg.writeAscii(emo);
                    GU.send(msg, null, true, false);
                    onMessageSent();
                    // Sending an emoticon also closes the panel; sending a quote leaves it open.
                    hide();
                }
            })).size(76, 76).expandX();
            if ((i + 1) % 4 == 0) {
                emoticonTable.row();
            }
        }

        quoteTable = new VisTable().top();
        quoteTable.defaults().space(16).uniform();
        final LinkedList<String> quotes = App.quotes;
        // Quotes go two per row with uniform cells. A quote is sent by its index in App.quotes as
        // text, so the third quote sends "2".
        for (int i = 0; i < quotes.size(); i++) {
            final int quoteId = i;
            VisTextButton quoteButton = UI.createTextButton(quotes.get(i), "btn_quote", new Callback() {

                @Override
                public void call() throws Exception {
                    OutboundMessage msg = new OutboundMessage("CHAT.SEND");
                    msg.writeString("");
                    msg.writeByte(currentChannelType);
                    // content type: quote
                    msg.writeByte(IChatBox.TYPE_QUOTE);
                    msg.writeAscii(String.valueOf(quoteId));
                    GU.send(msg, null, true, false);
                    onMessageSent();
                }
            });
            quoteTable.add(quoteButton).height(quoteButton.getStyle().up.getMinHeight()).growX();
            if ((i + 1) % 2 == 0) {
                quoteTable.row();
            }
        }

        // Shared by both tabs: it swaps the pane content and then saves the tab id.
        Callback onTabChanged = new Callback() {
            @Override
            public void call() {
                updateTabPanel();
                Preferences pref = Gdx.app.getPreferences("table");
                pref.putInteger("chatTab", currentTab);
                pref.flush();
            }
        };

        Button quoteTab = createTabButton("ic_chat", GU.getString("CHAT.QUOTE"), onTabChanged);
        Button emoticonTab = createTabButton("ic_emoticon", GU.getString("CHAT.EMOTICON"), onTabChanged);
        tabGroup = new ButtonGroup<Button>();
        tabGroup.add(quoteTab);
        tabGroup.add(emoticonTab);
        quoteTab.setName(String.valueOf(QUOTE_TAB));
        emoticonTab.setName(String.valueOf(EMOTICON_TAB));

        // An empty placeholder actor fills the pane until updateTabPanel sets the real table.
        tabScrollPane = new VisScrollPane(new Actor());
        // Replaces the base layout with these rows: the tabs and the close button, a line, the
        // 360-px tab pane, a line, the message list and the text field. colspan 3 spans the three
        // header cells.
        this.clearChildren();
        this.pad(16).defaults().space(16);
        add(quoteTab).expandX().left();
        add(emoticonTab).expandX().left();
        add(UI.createImageButton("close", new Callback() {
            @Override
            public void call() throws Exception {
                hide();
            }
        })).expandX().right().pad(-4, 0, -4, 0).row();
        add(new VisImage("horz_line")).height(3).growX().colspan(3).row();
        add(tabScrollPane).growX().height(360).colspan(3).row();
        add(new VisImage("horz_line")).height(3).growX().colspan(3).row();
        add(scrollPane).grow().colspan(3).row();
        add(textField).colspan(3).growX();

        Preferences pref = Gdx.app.getPreferences("table");
        // Without a stored value the emoticon tab is chosen; any stored value other than the
        // emoticon id selects the quote tab.
        int chatTab = pref.contains("chatTab") ? pref.getInteger("chatTab") : EMOTICON_TAB;
        if (chatTab == EMOTICON_TAB) {
            emoticonTab.setChecked(true);
        } else {
            quoteTab.setChecked(true);
        }
        // Called directly so the pane is filled without waiting for a tab click.
        updateTabPanel();
    }

    @Override
    protected void createBackground() {
        bg = new VisImage(GU.getDrawable("bg_right"));
        GU.addClickCallback(bg, new Callback() {
            @Override
            public void call() throws Exception {
                hide();
            }
        });
    }

    private Button createTabButton(String imageName, String title, Callback callback) {
        Drawable image = GU.getDrawable(imageName);
        VisImageTextButton.VisImageTextButtonStyle style = new VisImageTextButton.VisImageTextButtonStyle();
        style.font = GU.getFont("small");
        style.fontColor = new Color(0x888888CC);
        // The unchecked image is tinted with the font colour, a translucent grey, while the
        // checked image keeps its own colours. The image cell is then sized to the image.
        style.imageUp = GU.tint(image, style.fontColor);
        style.imageChecked = image;
        VisImageTextButton button = new VisImageTextButton(title, style);
        button.getImageCell().padRight(8).size(style.imageUp.getMinWidth(), style.imageUp.getMinHeight());

        GU.addClickCallback(button, callback);
        return button;
    }

    @Override
    public void resize(boolean resumeUpdate) {
        // The panel is 520 px wide and full height, laid out before being placed flush with the
        // right edge, so x = clientWidth - 520.
        setSize(520, GU.clientHeight());
        layout();
        setPosition(GU.clientWidth() - getWidth(), 0);

        if (bg != null) {
            bg.setSize(GU.clientWidth(), GU.clientHeight());
            bg.setPosition(0, 0);
        }
    }

    @Override
    public void show() {
        resize(true);
        if (bg != null) {
            // The background is added before the panel so the panel draws above it.
            GU.getStage().addActor(bg);
        }
        GU.getStage().addActor(this);

        // The panel starts just past the right edge and slides in over half a second while the
        // background fades from transparent.
        addAction(Actions.sequence(Actions.moveTo(GU.clientWidth(), 0),
                Actions.moveTo(GU.clientWidth() - getWidth(), 0, 0.5f, Interpolation.sineIn)));

        if (bg != null) {
            bg.addAction(Actions.sequence(Actions.alpha(0),
                    Actions.alpha(1, 0.5f, Interpolation.sineIn)));
        }
    }

    @Override
    public void hide() {
        // Reverses show and then removes both actors from the stage.
        addAction(Actions.sequence(Actions.moveTo(GU.clientWidth() - getWidth(), 0),
                Actions.moveTo(GU.clientWidth(), 0, 0.5f, Interpolation.sineIn),
                Actions.removeActor()));
        if (bg != null) {
            bg.addAction(Actions.sequence(Actions.alpha(1),
                    Actions.alpha(0, 0.5f, Interpolation.sineIn),
                    Actions.removeActor()));
        }
    }
}
