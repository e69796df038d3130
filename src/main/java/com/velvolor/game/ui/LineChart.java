/*
 * Plots one or more series of values as points joined by straight segments over a grid, inside a
 * scene2d Group. Each Line creates a marker image and an integer label for every value when it is
 * built, and records its own extremes. Adding a line or setting the range recomputes the shared
 * vertical range, column count and gridline spacing in calculateRange. sizeChanged then rebuilds
 * the children by positioning each point. draw paints the grid and the connecting segments with
 * the shape renderer before the child actors, so markers and labels appear on top.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.Iterator;
import java.util.LinkedList;

public class LineChart extends Group {
    protected Color activeLineColor = new Color(-1);
    protected float appliedMax;
    protected float appliedMin;
    protected Color baseLineColor = new Color(-1);
    /**
     * The longest line's value count, kept as a float. Column i sits at i * width / (colCount -
     * 1), so the first and last columns lie on the chart's two edges.
     */
    protected float colCount;
    private boolean displayLabel = true;
    protected final LinkedList<Line> lines = new LinkedList<>();
    /**
     * A fixed upper bound. When null, calculateRange takes the largest max of all added lines; min
     * below works the same way with the smallest min.
     */
    protected Float max;
    protected Float min;
    /**
     * Gridline spacing in value units. When null, calculateRange picks a rounded automatic step.
     */
    protected Float valueStep;
    /**
     * Gridline spacing as a fraction of the chart height, which draw multiplies by the height.
     */
    protected float valueStepPct;

    public static class Point {
        public VisLabel label;
        public VisImage shape;
        public float value;
    }

    public static class Line {
        private LineChart chart;
        private boolean visible = true;
        private final float[] values;
        private final Color color;
        private final Drawable shape;
        private final float pointSize;
        public final Point[] points;
        private final float max;
        private final float min;

        public Line(float[] values, Color color, Drawable shape, float pointSize) {
            this.values = values;
            this.color = color;
            this.shape = shape;
            this.pointSize = pointSize;
            this.points = new Point[values.length];
            // An empty value array leaves the line with no points and with min and max of 0.
            if (values.length > 0) {
                float maximum = -Float.MAX_VALUE;
                float minimum = Float.MAX_VALUE;
                for (int i = 0; i < values.length; i++) {
                    Point point = new Point();
                    point.value = values[i];
                    point.shape = new VisImage(shape);
                    point.shape.setSize(pointSize, pointSize);
                    // The int cast truncates toward zero, so 7.9 shows as "7" and -2.5 as "-2".
                    point.label = new VisLabel(String.valueOf((int) point.value), "tiny");
                    point.label.setSize(pointSize, pointSize);
                    point.label.setAlignment(Align.center);
                    this.points[i] = point;
                    maximum = Math.max(point.value, maximum);
                    minimum = Math.min(point.value, minimum);
                }
                this.max = maximum;
                this.min = minimum;
                return;
            }
            this.max = 0.0f;
            this.min = 0.0f;
        }

        public boolean isVisible() {
            return this.visible;
        }

        /**
         * Besides hiding the point actors, a line owned by a chart makes it relayout. The line
         * still counts in calculateRange and in colCount.
         */
        public void setVisible(boolean visible) {
            this.visible = visible;
            for (Point point : this.points) {
                point.shape.setVisible(visible);
                point.label.setVisible(visible);
            }
            LineChart lineChart = this.chart;
            if (lineChart != null) {
                lineChart.sizeChanged();
            }
        }

        public LineChart getChart() {
            return this.chart;
        }

        public void setChart(LineChart lineChart) {
            this.chart = lineChart;
        }

        public Color getColor() {
            return this.color;
        }
    }

    public void addLine(Line line) {
        this.lines.add(line);
        // The range must be recomputed before layout, because applyLine places points using
        // appliedMin, appliedMax and colCount.
        calculateRange();
        sizeChanged();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Removes every child, including any actor added from outside, then re-adds the points of
        // all lines at the current size.
        clearChildren();
        Iterator<Line> it = this.lines.iterator();
        while (it.hasNext()) {
            applyLine(it.next());
        }
    }

    private void applyLine(Line line) {
        line.setChart(this);
        float w = getWidth();
        float h = getHeight();
        // With width 300 and colCount 4 the step is 100, giving columns at 0, 100, 200 and 300. A
        // single column gives step 0, which stacks every point at x = 0.
        float wStep = this.colCount == 1.0f ? 0.0f : w / (this.colCount - 1.0f);
        for (int i = 0; i < line.points.length; i++) {
            Point point = line.points[i];
            float x = i * wStep;
            // With appliedMin 0, appliedMax 50, value 20 and height 200: pct 0.4, so y = 80.
            float y = calcPct(point.value) * h;
            // Center alignment puts the middle of the marker and label on the data position.
            point.shape.setPosition(x, y, Align.center);
            point.label.setPosition(x, y, Align.center);
            addActor(point.shape);
            if (this.displayLabel) {
                addActor(point.label);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float x = getX();
        float y = getY();
        float w = getWidth();
        float h = getHeight();
        float wStep = this.colCount == 1.0f ? 0.0f : w / (this.colCount - 1.0f);
        ShapeRenderer shape = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
        float stroke = 1.0f / GU.clientScale();
        // The grid colour's alpha is overwritten on each draw so the grid fades together with the
        // parent.
        this.baseLineColor.a = parentAlpha;
        shape.setColor(this.baseLineColor);
        float firstYStep = this.valueStepPct * h;
        // Horizontal gridlines stop half a step below the top, because the top border is drawn
        // separately below. Example: h 200 and valueStepPct 0.25 give lines at offsets 0, 50, 100
        // and 150, with endUpY at 175, and the border at 200.
        float endUpY = (y + h) - this.valueStepPct * h / 2.0f;
        for (float curY = y; curY < endUpY; curY += firstYStep) {
            shape.rectLine(x, curY, x + w, curY, stroke);
        }
        float endRightY = y + h;
        shape.rectLine(x, endRightY, x + w, endRightY, stroke);
        for (int n = 0; n < this.colCount; n++) {
            float curX = (n * wStep) + x;
            shape.rectLine(curX, y, curX, endRightY, stroke);
        }
        float wSize = 3.0f / GU.clientScale();
        Iterator<Line> it = this.lines.iterator();
        while (it.hasNext()) {
            Line line = it.next();
            // A segment needs at least two points, so single-point lines show only their markers.
            if (line.isVisible() && line.points.length > 1) {
                // The colour is copied into the shared activeLineColor, so scaling alpha by
                // parentAlpha leaves the line's own Color untouched.
                this.activeLineColor.r = line.color.r;
                this.activeLineColor.g = line.color.g;
                this.activeLineColor.b = line.color.b;
                this.activeLineColor.a = line.color.a * parentAlpha;
                shape.setColor(this.activeLineColor);
                float currentY = y + (calcPct(line.points[0].value) * h);
                for (int i = 1; i < line.points.length; i++) {
                    float y2 = y + (calcPct(line.points[i].value) * h);
                    float curX2 = x + (i * wStep);
                    // Each segment runs from the previous column at the previous value to the
                    // current column.
                    shape.rectLine(curX2 - wStep, currentY, curX2, y2, wSize);
                    currentY = y2;
                }
            }
        }
        // The shapes are finished before super.draw, so the child markers and labels are drawn
        // over the lines.
        GU.endShape(batch);
        super.draw(batch, parentAlpha);
    }

    /**
     * Passing null for either bound returns that bound to being derived from the lines.
     */
    public void setValueRange(Float min, Float max) {
        this.min = min;
        this.max = max;
        calculateRange();
        sizeChanged();
    }

    private void calculateRange() {
        Float min = this.min;
        if (min != null) {
            this.appliedMin = min;
        } else if (this.lines.isEmpty()) {
            this.appliedMin = 0.0f;
        } else {
            this.appliedMin = Float.MAX_VALUE;
            Iterator<Line> it = this.lines.iterator();
            while (it.hasNext()) {
                this.appliedMin = Math.min(this.appliedMin, it.next().min);
            }
        }
        Float max = this.max;
        if (max != null) {
            this.appliedMax = max;
        } else if (this.lines.isEmpty()) {
            this.appliedMax = 0.0f;
        } else {
            this.appliedMax = -Float.MAX_VALUE;
            Iterator<Line> it2 = this.lines.iterator();
            while (it2.hasNext()) {
                this.appliedMax = Math.max(this.appliedMax, it2.next().max);
            }
        }
        this.colCount = 0.0f;
        Iterator<Line> it3 = this.lines.iterator();
        while (it3.hasNext()) {
            // Counts the raw values array, so hidden lines and empty lines take part too.
            this.colCount = Math.max(this.colCount, it3.next().values.length);
        }
        float r = this.appliedMax - this.appliedMin;
        Float valueStep = this.valueStep;
        if (valueStep == null) {
            // Default step is a sixth of the range, rounded to one significant digit
            float step = (this.appliedMax - this.appliedMin) / 6.0f;
            float zmul = 1.0f;
            float rstep = step;
            // The two loops scale rstep into the range 1 to 10, with zmul recording the factor.
            // Rounding step * zmul and dividing back keeps one significant digit. Example: a range
            // of 0..130 gives step 21.67, which becomes rstep 2.167 with zmul 0.1; round gives 2,
            // so the step is 20 and valueStepPct is 20/130 ≈ 0.154.
            while (rstep > 0.0f && rstep < 1.0f) {
                rstep *= 10.0f;
                zmul *= 10.0f;
            }
            while (rstep > 10.0f) {
                rstep /= 10.0f;
                zmul /= 10.0f;
            }
            this.valueStepPct = (Math.round(step * zmul) / zmul) / (this.appliedMax - this.appliedMin);
            return;
        }
        // An explicit step of 25 over a range of 100 gives 0.25.
        this.valueStepPct = valueStep / r;
    }

    /**
     * Maps appliedMin to 0 and appliedMax to 1. Values outside the range give fractions below 0 or
     * above 1, and those points land outside the chart box.
     */
    private float calcPct(float x) {
        float appliedMin = this.appliedMin;
        return (x - appliedMin) / (this.appliedMax - appliedMin);
    }

    public Float getValueStep() {
        return this.valueStep;
    }

    /**
     * Takes effect only at the next calculateRange, which runs from addLine or setValueRange.
     */
    public void setValueStep(Float valueStep) {
        this.valueStep = valueStep;
    }

    public boolean isDisplayLabel() {
        return this.displayLabel;
    }

    public void setDisplayLabel(boolean displayLabel) {
        this.displayLabel = displayLabel;
        // The rebuild re-adds points with or without their labels.
        sizeChanged();
    }

    /**
     * This is the live list. Lines added through it skip calculateRange and relayout, and are not
     * given this chart as their owner.
     */
    public LinkedList<Line> getLines() {
        return this.lines;
    }
}
