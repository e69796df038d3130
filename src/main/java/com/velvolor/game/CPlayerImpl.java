/*
 * Implements the CPlayer update hooks by pushing the player's names, avatar, balances and
 * unread-mail count into every actor on the current stage whose name matches a fixed key. Each
 * hook gets the stage root through GU, collects the actors named by that key with GU.findActors
 * and sets each one according to its widget type. Name and balance hooks share the two public
 * helpers at the end. When there is no stage or no root, every update returns without doing
 * anything.
 */
package com.velvolor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.velvolor.game.ui.AnimatedNumberButton;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.LinkedList;
import java.util.List;

public class CPlayerImpl extends CPlayer {

    @Override
    protected void updateNickName() {
        updateNameLabel("cplayerNickName", getNickName());
    }

    @Override
    protected void updateFullName() {
        updateNameLabel("cplayerFullName", getFullName());
    }

    @Override
    protected void updateAvatar() {
        // A missing stage or root ends the call, so an update made before the UI exists has no
        // effect.
        Stage stage = GU.getStage();
        Group root = stage == null ? null : stage.getRoot();
        if (root == null) {
            return;
        }
        // All collected actors are updated, so one key can drive several widgets at once.
        List<Actor> actors = new LinkedList<Actor>();
        GU.findActors(root, "cplayerAvatar", actors);
        for (Actor a : actors) {
            // Only Image and VisImageButton actors get the avatar; other actor types with this
            // name are left unchanged.
            if(a instanceof Image) {
                UI.changeAvatarImage((Image) a, getAvatarId());
            }else if(a instanceof VisImageButton) {
                UI.changeAvatarImageButton((VisImageButton) a, getAvatarId());
            }
        }
    }

    @Override
    protected void updateChipBalance() {
        updateBalanceLabel("cplayerChipBalance", getChipBalance());
    }

    @Override
    protected void updateStarBalance() {
        updateBalanceLabel("cplayerStarBalance", getStarBalance());
    }

    @Override
    protected void updateChipHoldBalance() {
        updateBalanceLabel("cplayerChipHoldBalance", getChipHoldBalance());
    }

    @Override
    protected void updateStarHoldBalance() {
        updateBalanceLabel("cplayerStarHoldBalance", getStarHoldBalance());
    }

    @Override
    protected void updateMailUnreadCount() {
        Stage stage = GU.getStage();
        Group root = stage == null ? null : stage.getRoot();
        if (root == null) {
            return;
        }
        List<Actor> actors = new LinkedList<Actor>();
        GU.findActors(root, "cplayerMailUnreadCount", actors);
        for (Actor a : actors) {
            if (a instanceof Label) {
                Label label = (Label) a;
                label.setText(String.valueOf(getMailUnreadCount()));
                // The label is hidden at zero: a count of 3 shows "3" and is visible, while 0 sets
                // the text "0" but hides the label.
                label.setVisible(getMailUnreadCount() > 0);
            }
        }
    }

    /**
     * Sets the text of every TextButton or Label named name to text; actors of other types are
     * skipped.
     */
    public void updateNameLabel(String name, String text) {
        Stage stage = GU.getStage();
        Group root = stage == null ? null : stage.getRoot();
        if (root == null) {
            return;
        }
        List<Actor> actors = new LinkedList<Actor>();
        GU.findActors(root, name, actors);
        for (Actor a : actors) {
            // A TextButton is checked first and gets its text set directly; only Labels fall
            // through to the next branch.
            if (a instanceof TextButton) {
                ((TextButton) a).setText(text);
            } else if (a instanceof Label) {
                ((Label) a).setText(text);
            }
        }
    }

    /**
     * Shows balance on every actor named name, either as an animated number or as formatted money
     * text depending on the widget type.
     */
    public void updateBalanceLabel(String name, long balance) {
        Stage stage = GU.getStage();
        Group root = stage == null ? null : stage.getRoot();
        if (root == null) {
            return;
        }
        List<Actor> actors = new LinkedList<Actor>();
        GU.findActors(root, name, actors);
        for (Actor a : actors) {
            // This check is separate from the chain below, so an animated label also goes through
            // the following type checks.
            if (a instanceof AnimatedNumberLabel) {
                ((AnimatedNumberLabel) a).setValue(balance);
            }
            // Plain buttons and labels get the StringUtil.formatMoney text of balance instead of
            // an animated value.
            if (a instanceof AnimatedNumberButton) {
                ((AnimatedNumberButton) a).setValue(balance);
            } else if (a instanceof TextButton) {
                ((TextButton) a).setText(StringUtil.formatMoney(balance));
            } else if (a instanceof Label) {
                ((Label) a).setText(StringUtil.formatMoney(balance));
            }
        }
    }
}
