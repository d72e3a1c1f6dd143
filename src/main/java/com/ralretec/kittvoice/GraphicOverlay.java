/*
 * A custom view that keeps a list of Graphic objects and draws them in onDraw in the order they
 * were added. Each Graphic registers itself from its constructor and maps coordinates through the
 * overlay's scale factors. add and clear both request a redraw.
 */
package com.ralretec.kittvoice;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A view that draws every Graphic added to it. A Graphic joins its overlay when it is built.
 */
public class GraphicOverlay extends View {
    ArrayList<Graphic> graphics = new ArrayList<>();
    /**
     * Both scale factors start at 1.0, which makes translateX and translateY return coordinates
     * unchanged.
     */
    float widthScaleFactor = 1.0f;
    float heightScaleFactor = 1.0f;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class Graphic {
        GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
            // Because it registers itself here, building a Graphic is enough to get it drawn. No
            // method removes a single Graphic; only clear empties the list.
            overlay.add(this);
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            return x * overlay.widthScaleFactor;
        }

        public float translateY(float y) {
            return y * overlay.heightScaleFactor;
        }

        /**
         * postInvalidate can be called from a non-UI thread; it schedules a redraw of the whole
         * overlay.
         */
        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public void add(Graphic graphic) {
        graphics.add(graphic);
        postInvalidate();
    }

    public void clear() {
        graphics.clear();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Graphic g : graphics) g.draw(canvas);
    }
}
