/*
 * Draws a polyline by stretching and rotating one drawable image once for each segment between
 * consecutive points. The constructors turn the input into a point list, and init stores it and
 * builds the image. prepare then works out each segment's start, length and angle and stores them
 * as Line records. draw reuses the single Image for every segment, placed relative to the actor's
 * position, and changing either pad re-runs prepare so the stored segments stay in step.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class PolishLineDrawer extends Actor {

    /**
     * One entry per segment, rebuilt by prepare; draw only reads it.
     */
    private Line[] data;
    private float thickness;
    private float padLeft, padRight;
    private Array<Vector2> path;
    private Image image;


    public PolishLineDrawer(float[] path, Drawable drawable){
        // Thickness defaults to the drawable's minimum height.
        this(path, drawable.getMinHeight(), drawable);
    }

    public PolishLineDrawer(Array<Vector2> path, Drawable drawable){
        this(path, drawable.getMinHeight(), drawable);
    }

    public PolishLineDrawer(float[] path, float thickness, Drawable drawable){
        Array<Vector2> p  = new Array<>();

        // Reads the flat array as x,y pairs, so an odd length throws on the last index.
        for(int i = 0; i < path.length; i+=2)
            p.add(new Vector2(path[i], path[i+1]));

        init(p, thickness, drawable);
    }

    public PolishLineDrawer(Array<Vector2> path, float thickness, Drawable drawable){
        init(path, thickness, drawable);
    }

    public void init(Array<Vector2> path, float thickness, Drawable drawable){
        this.path = path;
        this.thickness = thickness;
        image = new Image(drawable);
        // A left origin makes rotation pivot at the point where each segment begins.
        image.setOrigin(Align.left);
        prepare();
    }

    public void prepare(){
        // N points give N-1 segments; an empty path gives a negative array size and throws.
        data = new Line[path.size - 1];

        for(int i = 0; i < data.length; i++){
            Vector2 v1 = path.get(i);
            Vector2 v2 = path.get(i + 1);
            float w = v1.dst(v2) + padRight + padLeft;
            // atan2 returns radians, converted to degrees for setRotation and for cosDeg/sinDeg.
            float a = MathUtils.atan2(v2.y - v1.y, v2.x - v1.x) * 180f / MathUtils.PI;
            // Moves the start back along the segment by padLeft; example from (0,0) to (3,4) with
            // both pads 1: length 5 becomes w 7, angle about 53.13, start about (-0.6,-0.8).
            float x = v1.x - padLeft * MathUtils.cosDeg(a);
            float y = v1.y - padLeft * MathUtils.sinDeg(a);
            data[i] = new Line(x, y, w, a);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();

        // The actor's alpha is folded into the parent alpha; the image's own color is left alone.
        parentAlpha*=c.a;

        for(Line l : data){
            image.setSize(l.w, thickness);
            // Align.left places the left-middle point on the path, so the thickness straddles the
            // line.
            image.setPosition(getX() + l.x, getY() + l.y, Align.left);
            image.setRotation(l.a);
            image.draw(batch, parentAlpha);
        }
    }

    static class Line{
        public Line(float x, float y, float w, float a) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.a = a;
        }

        public float x, y, w, a;
    }

    public float getPadRight() {
        return padRight;
    }

    public void setPadRight(float padRight) {
        this.padRight = padRight;
        prepare();
    }

    public float getPadLeft() {
        return padLeft;
    }

    public void setPadLeft(float padLeft) {
        this.padLeft = padLeft;
        prepare();
    }
}
