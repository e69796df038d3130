/*
 * Saves or clears the remembered login in the "login" preferences, then starts a login with the
 * given nickname and password. With rememberMe set, both values are stored encrypted through
 * GU.getCrypto(). Without it, both keys are removed and the flag is stored as false.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.velvolor.game.GU;

public class PasswordLoginCallback implements Callback {

    private final String userName;
    private final String password;
    private final boolean rememberMe;


    public PasswordLoginCallback(String userName, String password, boolean rememberMe) {
        this.userName=userName;
        this.password=password;
        this.rememberMe=rememberMe;
    }

    @Override
    public void call() throws Exception {
        Preferences preferences = Gdx.app.getPreferences("login");
        if (rememberMe) {
            preferences.putString("nickName", GU.getCrypto().encrypt(userName));
            preferences.putString("password", GU.getCrypto().encrypt(password));
            preferences.putBoolean("rememberMe", true);
        } else {
            preferences.remove("nickName");
            preferences.remove("password");
            preferences.putBoolean("rememberMe", false);
        }
        // Flushing before the login call means the preference changes are written even if
        // loginByNickName throws.
        preferences.flush();
        GU.getApp().loginByNickName(userName, password, null);
    }
    
}
