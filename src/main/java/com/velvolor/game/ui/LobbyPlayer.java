/*
 * Builds the lobby card for the current client player from GU.getCPlayer(). The card holds a
 * background sized to the group, an avatar button that opens the player's profile, the full name,
 * the chip balance beside a currency icon, and a recharge button. All positions are fixed values
 * in the group's local space. The avatar sits at a negative x, so it overhangs the card's left
 * edge. The names given to the avatar, name and balance actors allow lookup through
 * Group.findActor.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class LobbyPlayer extends Group {
    public LobbyPlayer() {
        Drawable background = GU.getDrawable("bg_lobby_player");
        // The card takes the background art's minimum size, so the image added next fills it
        // exactly.
        setSize(background.getMinWidth(), background.getMinHeight());
        addActor(new Image(background));
        CPlayer cp = GU.getCPlayer();
        Button avatar = UI.createImageButton(UI.createAvatarDrawable(cp.getAvatarId()), new ShowProfileCallback(cp.getId(), null));
        avatar.setName("cplayerAvatar");
        VisLabel fullName = new VisLabel(cp.getFullName(), "medium");
        fullName.setEllipsis(true);
        fullName.setName("cplayerFullName");
        Drawable currency = GU.getDrawable("ic_currency_0");
        Image imgCurrency = new VisImage(currency);
        VisLabel chipBalance = new VisLabel(StringUtil.formatMoney(cp.getChipBalance()), "n-b-large-yellow");
        chipBalance.setEllipsis(true);
        chipBalance.setName("cplayerChipBalance");
        Button btnRecharge = UI.createImageButton("btn_recharge", new ShowRechargeCallback(null));
        // Add order is draw order: the avatar and the recharge button come last, so they render
        // above the labels and background.
        addActor(fullName);
        addActor(imgCurrency);
        addActor(chipBalance);
        addActor(avatar);
        addActor(btnRecharge);
        avatar.setSize(100.0f, 100.0f);
        avatar.setPosition(-56.0f, 8.0f);
        fullName.setSize(220.0f, 32.0f);
        fullName.setPosition(68.0f, 64.0f, Align.left);
        // Icon width keeps the art's aspect ratio at height 38; for example, 50x25 art gives width
        // 76.
        imgCurrency.setSize((38.0f * currency.getMinWidth()) / currency.getMinHeight(), 38.0f);
        imgCurrency.setPosition(fullName.getX(), 28.0f, Align.left);
        // The balance fills the rest of the name's width after the icon and a 10-unit gap; an icon
        // 76 wide leaves 220 - 86 = 134.
        chipBalance.setSize(fullName.getWidth() - (imgCurrency.getWidth() + 10.0f), fullName.getHeight());
        chipBalance.setPosition(fullName.getX() + (imgCurrency.getWidth() + 10.0f), 28.0f, Align.left);
        btnRecharge.setPosition(304.0f, 46.0f, Align.center);
    }
}
