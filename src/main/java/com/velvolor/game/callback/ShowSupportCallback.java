/*
 * Opens a support dialog with one image button per child of the lobby config's Support node, and
 * each button opens that child's value as a link. Captions come from the child's Caption,
 * localized when a translation exists, or from a SUPPORT.<nodeName> string. Nothing is listed when
 * the config or the node is absent.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowSupportCallback implements Callback {

    @Override
    public void call() throws Exception {
        GU.showDialog(new AppDialog(GU.getString("SUPPORT"), true) {
            @Override
            protected void createUI(Table contentTable) {
                contentTable.defaults().pad(32);

                DicNode confNode = ((App) GU.getApp()).lobbyConfig;
                DicNode supportNode = confNode == null ? null : confNode.getChild("Support");
                if (supportNode != null) {
                    for (DicNode node : supportNode.getChildList()) {
                        String link = node.getValue();
                        String icon = node.getString("Icon");
                        String title = node.getString("Caption");
                        // Without a Caption, the lookup key is built from the node name. Otherwise
                        // the Caption is used as a key, and it is kept as literal text when it has
                        // no translation.
                        if (title == null || title.isEmpty()) {
                            title = GU.getString("SUPPORT." + node.getNodeName());
                        } else {
                            String text = GU.getString(title);
                            if (text != null && !text.isEmpty())
                                title = text;
                        }
                        Drawable drawable;
                        // Entries whose icon cannot be loaded are skipped entirely.
                        try {
                            drawable = GU.getDrawable(icon);
                        } catch (Exception e) {
                            continue;
                        }
                        VisImageButton button = UI.createImageButton(drawable, new OpenCustomizedUriCallback(link));
                        // Icon-only buttons take the drawable's natural size. Captioned buttons
                        // add a 24-high label row below the expanding image and get a fixed height
                        // of 64 * 3 = 192.
                        if (title == null || title.isEmpty()) {
                            contentTable.add(button).size(drawable.getMinWidth(), drawable.getMinHeight());
                        } else {
                            button.row();
                            button.getImageCell().expand();
                            button.add(new VisLabel(title, "large")).height(24);
                            contentTable.add(button).size(drawable.getMinWidth(), 64 * 3);
                        }
                    }
                }
            }
        });
    }
}
