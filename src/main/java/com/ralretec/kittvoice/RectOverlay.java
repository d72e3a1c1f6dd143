package com.ralretec.kittvoice;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws one red outline, 4 pixels wide, around rect on a GraphicOverlay. The left and right edges
 * are passed through translateX, the top and bottom through translateY, before drawing.
 */
public class RectOverlay extends GraphicOverlay.Graphic
{
    Paint rectPaint;
    Rect rect;
    GraphicOverlay graphicOverlay;
    int Rect_color= Color.RED;
    float Stroke_Width=4.0f;
    public RectOverlay(GraphicOverlay overlay, Rect rect)
    {
        super(overlay);
        rectPaint=new Paint();
        rectPaint.setColor(Rect_color);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(Stroke_Width);

        graphicOverlay=overlay;
        this.rect=rect;
        // A redraw is requested as soon as the box is built, so it appears without a further call.
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas)
    {
        RectF rectF=new RectF(rect);
        rectF.left=translateX(rectF.left);
        rectF.right=translateX(rectF.right);
        rectF.top=translateY(rectF.top);
        rectF.bottom=translateY(rectF.bottom);
        canvas.drawRect(rectF,rectPaint);

    }
}
