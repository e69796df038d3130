/*
 * Handles sign-out behind a confirmation dialog. call shows an AppDialog with the confirmation
 * text and two buttons, and only the CONFIRM button's callback does any work. It clears the stored
 * login fields in the "login" preferences and logs out of any Facebook or Google authenticator the
 * App holds. Then it logs in anonymously.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class SignOutCallback implements Callback {

    @Override
    public void call() {
        // confirm
        GU.showDialog(new AppDialog(GU.getString("EXIT_HEADER"), true) {

            @Override
            protected void createUI(Table content) {
                // show the warning
                content.add(new VisLabel(GU.getString("EXIT_CONFIRMATION")));

                addButton("CONFIRM", 1, new Callback() {

                    @Override
                    public void call() throws Exception {
                        // clear preference
                        Preferences loginPref = Gdx.app.getPreferences("login");

                        loginPref.remove("type");
                        loginPref.remove("nickName");
                        loginPref.remove("password");

                        loginPref.putBoolean("rememberMe", false);
                        // flush writes the removals and the rememberMe flag to storage; without it
                        // the changes are not persisted.
                        loginPref.flush();

                        // logout
                        App app = (App) GU.getApp();

                        // Either authenticator may be null, so each one is checked before calling
                        // logout.
                        if (app.getFacebookAuthenticator() != null) {
                            app.getFacebookAuthenticator().logout();
                        }
                        if (app.getGoogleAuthenticator() != null) {
                            app.getGoogleAuthenticator().logout();
                        }

                        // Anonymous login runs only after both logouts, so the new session starts
                        // with no social account attached.
                        app.loginAnonymous();
                    }
                });

                addButton("CANCEL", 0, null);
            }
        });
    }
}
