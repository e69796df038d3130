/*
 * Shows the signed-in player's profile dialog, with a sidebar of avatar, name, chip, safe-box and
 * phone rows next to a tabbed panel. The static show method sends a PLAYER_PROFILE request for the
 * current player and decodes the reply into a PlayerProfile and a list of GameRecord. Only after
 * that reply arrives is the dialog built. The static instance field is set in the constructor and
 * cleared in remove. While it is set, show only switches tabs, and CPlayerSecurityPanel uses it to
 * reload the current tab.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.BuyAvatarCallback;
import com.velvolor.game.callback.ShowCPlayerHistoryCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.TabbedPanel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedList;

public class CPlayerProfileTabbedDialog extends AppDialog {
  public static CPlayerProfileTabbedDialog instance;
  private final PlayerProfile profile;
  private final LinkedList<GameRecord> gameStats;
  private final CPlayerProfileTabbedPanel mainPanel;

  /**
   * Anonymous logins get nothing. With no dialog open, the requested tab takes effect only once
   * the asynchronous reply arrives; with one open, the tab switches at once and no request is
   * sent.
   */
  public static void show(final String tab) throws Exception {
    App app = (App) GU.getApp();
    if (app.isLoggedInAnonymous())
      return;
    if (instance == null) {
      OutboundMessage req = new OutboundMessage("PLAYER_PROFILE");
      req.writeLong(GU.getCPlayer().getId());
      // The byte and the empty string complete the request; CPlayerSecurityPanel sends the same
      // message type with -3 in this position.
      req.writeByte((byte) -2);
      req.writeAscii("");

      // Fields must be read in exactly the order the reply carries them. Reading one out of place
      // shifts every later value, including the record count and the phone.
      GU.send(req, new ResponseProcessor() {
        public void process(InboundMessage res) throws Exception {
          PlayerProfile profile = new PlayerProfile();
          profile.created = res.readLong();
          profile.vipPoint = res.readLong();
          profile.vipLevelId = res.readAscii();
          profile.bonus = res.readLong();
          profile.beginPoint = res.readLong();
          profile.endPoint = res.readLong();
          profile.ip = res.readAscii();

          LinkedList<GameRecord> gameStats = new LinkedList<GameRecord>();
          // The count is a single signed byte, so a negative value leaves the list empty, and no
          // more than 127 records can be read.
          int size = (int) res.readByte();
          for (int i = 0; i < size; i++) {
            GameRecord stat = new GameRecord();
            stat.gameId = res.readAscii();
            stat.gameName = res.readString();
            stat.win = res.readInt();
            stat.lost = res.readInt();
            stat.draw = res.readInt();
            gameStats.add(stat);
          }
          profile.phone = res.readAscii();
          profile.lockedChipBalance = res.readLong();

          GU.showDialog(new CPlayerProfileTabbedDialog(tab, profile, gameStats));
        }
      }, true, true);
    } else {
      instance.changeTab(tab);
    }
  }

  private CPlayerProfileTabbedDialog(String tab, PlayerProfile profile, LinkedList<GameRecord> gameStats) {
    super(GU.getString("CPLAYER_PROFILE"), true);
    // Setting instance here lets later show calls and the security panel's reload callback reach
    // this dialog.
    instance = this;

    this.profile = profile;
    this.gameStats = gameStats;
    // The panel is built here but only added to the layout in createUI. Its achievement tab reads
    // gameStats, which must already be assigned.
    mainPanel = new CPlayerProfileTabbedPanel(tab);
  }

  protected void createUI(Table container) {
    Button btn = UI.createImageButton("btn_history", new ShowCPlayerHistoryCallback());
    btn.setPosition(1036.8f, 44, Align.center);
    getTitleTable().addActor(btn);

    CPlayer player = GU.getCPlayer();

    Button avatar = UI.createImageButton(UI.createAvatarDrawable(player.getAvatarId()), new BuyAvatarCallback());
    avatar.setName("cplayerAvatar");
    VisImage overlay = new VisImage("btn_edit");
    avatar.addActor(overlay);
    overlay.setPosition(140, -16, Align.bottom);

    VisLabel name = new VisLabel(player.getFullName(), "medium", Color.WHITE);
    name.setAlignment(Align.center);
    name.getStyle().background = GU.getDrawable("bg_full_name");
    name.setName("cplayerFullName");
    name.setEllipsis(true);

    Table chip = new VisTable().background("bg_lobby_player");
    Drawable ic = GU.getDrawable("ic_currency_0");
    // The icon width is scaled to keep its aspect ratio at a fixed height. For example, a 60x30
    // drawable is sized 80x40.
    chip.add(new Image(ic)).size(ic.getMinWidth() * 40.0f / ic.getMinHeight(), 40.0f).padLeft(16.0f);
    VisLabel label = new VisLabel(StringUtil.formatLongMoney(player.getChipBalance()), "n-b-large-yellow");
    label.setName("cplayerChipBalance");
    chip.add(label).expand();
    ic = GU.getDrawable("btn_recharge");
    chip.add(UI.createImageButton(ic, new ShowRechargeCallback(null))).
            size(ic.getMinWidth() * 44.0f / ic.getMinHeight(), 44.0f).padRight(22.0f).padBottom(6.0f);

    Table safe = new VisTable().background("bg_lobby_player");
    safe.add(new VisImage("ic_safe"));
    safe.add(new VisLabel(StringUtil.formatLongMoney(profile.lockedChipBalance), "n-b-large-yellow")).
            padRight(80.0f).expand();

    Table phone = new VisTable().background("bg_lobby_player");
    phone.add(new VisImage("ic_phone")).padLeft(4.0f);
    // The label uses the small style when phone is null or empty, and the medium style otherwise.
    phone.add(new VisLabel(StringUtil.nvlEx(profile.phone, GU.getString("UNVERIFIED")),
            (profile.phone == null || profile.phone.isEmpty()) ? "small" : "medium")).padRight(32.0f).expand();

    Table sidebar = new Table();
    sidebar.defaults().space(16.0f);
    sidebar.add(avatar).size(104.0f).padTop(4.0f).padBottom(12.0f).row();
    sidebar.add(name).size(302.0f, 56.0f).padLeft(-4.0f).padRight(-6.0f).row();
    sidebar.add(chip).size(276.0f, 66.0f).left().row();
    sidebar.add(safe).size(276.0f, 66.0f).left().row();
    sidebar.add(phone).size(276.0f, 66.0f).left().row();
    container.add(sidebar).padTop(24.0f).padLeft(-14.0f).top();
    container.add(mainPanel).size(840.0f, 520.0f);
    mainPanel.show(null);
  }

  private void changeTab(String name) {
    mainPanel.changeTab(name);
  }

  public void reloadTab() {
    mainPanel.reloadTab();
  }

  @Override
  public boolean remove() {
    // Clearing instance makes the next show fetch fresh data and build a new dialog instead of
    // switching tabs on this closed one.
    instance = null;
    return super.remove();
  }

  private static String getString(String key) {
    return GU.getString("CPLAYER_PROFILE." + key);
  }

  // ================
  // INNER CLASSES
  // ================

  public static class GameRecord {
    public String gameId;
    public String gameName;
    public int win;
    public int lost;
    public int draw;
  }

  public static class PlayerProfile {
    public long created;
    public long vipPoint;
    public String vipLevelId;
    public long bonus;
    public Long beginPoint;
    public Long endPoint;
    public String ip;
    public String phone;
    public long lockedChipBalance;
  }

  class CPlayerProfileTabbedPanel extends TabbedPanel {
    private CPlayerProfileTabbedPanel(String tabName) {
      super("CPLAYER_PROFILE", tabName, "ACHIEVEMENT", 2, false);
    }

    /**
     * Only names found both in this fixed list and in the app's visibleProfileTabs become tabs.
     */
    public String[] getTabNames() {
      return StringUtil.intersect(new String[]{"ACHIEVEMENT", "SECURITY", "SAFE_BOX"},
              GU.getApp().visibleProfileTabs);
    }

    /**
     * Any name other than SECURITY or SAFE_BOX, including ACHIEVEMENT, yields the scrollable
     * achievement panel built from the gameStats fetched with the dialog.
     */
    public Actor createTabPanel(String tabName) throws Exception {
      switch (tabName) {
        case "SECURITY":
          return new CPlayerSecurityPanel();
        case "SAFE_BOX":
          return new CPlayerSafeBoxPanel();
      }
      return new ScrollPane(new CPlayerAchievementPanel(gameStats));
    }

    /**
     * Rebuilds the current tab's container and loads its content again. The security panel calls
     * this through the dialog after a phone activation or change.
     */
    public void reloadTab() {
      buildTabContainer(getCurrentTabName());
      loadContent();
    }
  }
}
