/*
 * Holds one banner's text, image, actions and time windows, with checks against a given time; two
 * banners are equal when their codes match.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Map;

public class SideBanner {

    public String code, image, title, content, directLink;
    public long startTime, endTime, startEventTime, endEventTime;
    public Texture texture;
    public Actor actor;
    public Map<String, String> actions;

    public SideBanner(String code, String image, String title, String content, long startTime, long endTime, long startEventTime, long endEventTime, Map<String, String> actions, String directLink) {
        this.code = code;
        this.image = image;
        this.title = title;
        this.content = content;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startEventTime = startEventTime;
        this.endEventTime = endEventTime;
        this.actions = actions;
        this.directLink = directLink;
    }

    /**
     * Strictly after endTime, so at exactly endTime the banner is not expired.
     */
    public boolean isExpired(long currentTime){
        return currentTime > endTime;
    }

    /**
     * With isExpired, any time from startTime to endTime inclusive counts as neither upcoming nor
     * expired.
     */
    public boolean isUpcoming(long currentTime){
        return currentTime < startTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SideBanner that = (SideBanner) o;

        return code.equals(that.code);
    }

    @Override
    public int hashCode() {
        // A constant keeps banners with the same code hashing alike, since equals compares only
        // code; every banner falls in the same hash bucket.
        return 7;
    }
}
