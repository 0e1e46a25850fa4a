/*
 * Static helpers for views, number parsing and bitmaps. blurry posts a Blurry capture of one view
 * into an ImageView. parseInt and parseFloat fall back to a given default. takeScreenshot renders
 * a view into a bitmap that bitmapToFile can write out as JPEG. The only other state is the DEBUG
 * flag and the screen size fields, which stay 0 until assigned.
 */
package com.dalrito.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.wasabeef.blurry.Blurry;

public class AppHelper {
    public static final boolean DEBUG = false;

    //螢幕寬度
    public static int screenWidth = 0;
    //螢幕高度
    public static int screenHeight = 0;

    public static void blurry(final Context context, final View sourceView, final ImageView targetView) {
        // Posting to sourceView's queue defers the capture until the view has been through layout
        // and has a size; the null checks inside run at that later point, not at call time.
        sourceView.post(new Runnable() {
            @Override
            public void run() {
                if (context != null && sourceView != null && targetView != null){
                    try{
                        Blurry.with(context)
                                .radius(7)
                                .sampling(10)
                                .color(Color.parseColor("#4cffcc80"))
                                .capture(sourceView)
                                .into(targetView);
                    }catch (NullPointerException ignored){
                    }
                }
            }
        });
    }

    /**
     * Any parse failure, including null or text like "12a", returns defaultValue, so
     * parseInt("12a", 0) gives 0 and parseInt("42", 0) gives 42.
     */
    public static int parseInt(String data, int defaultValue) {
        try {
            return Integer.parseInt(data);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String data, float defaultValue) {
        try {
            return Float.parseFloat(data);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    //==================圖片=========================
    public static Bitmap takeScreenshot(View v) {
        // The view must already be measured; a width or height of 0 makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }


    public static void bitmapToFile(Bitmap bitmap, File outputFile) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole JPEG at quality 80 is built in memory before the output file is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] bitmapData = bos.toByteArray();
        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            fos.write(bitmapData);
            fos.flush();
        } finally {
            fos.close();
        }
    } //end of bitmapToFile()

}
