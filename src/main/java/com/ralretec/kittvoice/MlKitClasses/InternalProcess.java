package com.ralretec.kittvoice.MlKitClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

public class InternalProcess {
    /**
     * Decodes the image at uri and scales it to fit within w x h, keeping its aspect ratio.
     * Gives null when the image can't be read.
     */
    public static Bitmap resizeBitMapImage1(Uri uri, Context c, int w, int h) {
        try {
            InputStream in = c.getContentResolver().openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            float s = Math.min((float) w / b.getWidth(), (float) h / b.getHeight());
            return Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * s), Math.round(b.getHeight() * s), true);
        } catch (Exception e) {
            Log.w("resize image", e.toString());
            return null;
        }
    }
}
