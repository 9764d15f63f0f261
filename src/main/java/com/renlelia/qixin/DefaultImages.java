/*
 * Draws placeholder bitmaps in code instead of loading resources: solid circles, optionally with a
 * centred white label, and solid squares. Each public getter passes a cache key, a side in dp and
 * a colour to circle or rect. Those return the cached bitmap when it exists and is not recycled;
 * otherwise they convert dp to pixels through px, draw, and store the result. Callers receive the
 * shared cached object, so anything drawn into it shows for every caller. A recycled bitmap is
 * simply drawn again on the next request.
 */
package com.renlelia.qixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's built-in placeholder images (avatars, status badges, image placeholders). Each is
 * drawn once in code and cached for the process.
 */
public final class DefaultImages {

    /** 头像类图片边长(dp) */
    private static final int AVATAR_DP = 48;
    /** 状态角标边长(dp) */
    private static final int BADGE_DP = 14;
    /** 图片占位边长(dp) */
    private static final int IMAGE_DP = 120;

    /**
     * Keyed by name only, not by size or density, so the density seen on the first call fixes the
     * pixel size. Each getter needs its own key, or it would get another getter's image. Accessed
     * only inside the synchronized circle and rect.
     */
    private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    private DefaultImages() {
    }

    /**
     * Example: 48 dp at density 2.0 gives 96 px; 14 dp at 0.75 gives 10.5, rounded to 11. Math.max
     * keeps at least 1 px, because createBitmap rejects a zero side.
     */
    private static int px(Context context, int dp) {
        return Math.max(1, Math.round(dp * context.getResources().getDisplayMetrics().density));
    }

    /** A filled circle of one colour with an optional short label. */
    private static synchronized Bitmap circle(Context context, String key, int sizeDp, int color, String label) {
        Bitmap bitmap = cache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        int size = px(context, sizeDp);
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Radius size/2 centred in the square makes the circle touch all four edges.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Every status badge passes null, so it gets no text.
        if (label != null && label.length() > 0) {
            drawLabel(canvas, size, label);
        }
        cache.put(key, bitmap);
        return bitmap;
    }

    /** A filled rectangle of one colour. */
    private static synchronized Bitmap rect(Context context, String key, int sizeDp, int color) {
        Bitmap bitmap = cache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        int size = px(context, sizeDp);
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // eraseColor sets every pixel including alpha, which is how the mask stays half
        // transparent.
        bitmap.eraseColor(color);
        cache.put(key, bitmap);
        return bitmap;
    }

    /**
     * The text size is size/2.2 for one character and size/2.8 for longer labels. On a 96 px
     * avatar, one character gets about 43.6 px.
     */
    static void drawLabel(Canvas canvas, int size, String label) {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        // With CENTER alignment the x passed to drawText is the middle of the text, so size/2
        // centres it across the bitmap.
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(size / (label.length() > 1 ? 2.8f : 2.2f));
        Paint.FontMetrics fm = text.getFontMetrics();
        // ascent is negative, so this shifts the baseline down until the text's vertical middle
        // sits at size/2. Example: size 96, ascent -40, descent 10 gives y = 48 + 15 = 63.
        float y = size / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(label, size / 2f, y, text);
    }

    // ---- avatars ----

    public static Bitmap getAvatarBitmap(Context context) {
        return circle(context, "avatar", AVATAR_DP, Color.rgb(0x9E, 0x9E, 0x9E), null);
    }

    public static Bitmap getRoomBitmap(Context context) {
        return circle(context, "room", AVATAR_DP, Color.rgb(0x42, 0x85, 0xF4), "群");
    }

    public static Bitmap getAdminBitmap(Context context) {
        return circle(context, "admin", AVATAR_DP, Color.rgb(0x2E, 0x7D, 0x32), "企");
    }

    public static Bitmap getNoticeBitmap(Context context) {
        return circle(context, "notice", AVATAR_DP, Color.rgb(0xF5, 0x7C, 0x00), "通");
    }

    public static Bitmap getAnnounceBitmap(Context context) {
        return circle(context, "announce", AVATAR_DP, Color.rgb(0xE6, 0x4A, 0x19), "公");
    }

    public static Bitmap getDefaultAppBitmap(Context context) {
        return circle(context, "app", AVATAR_DP, Color.rgb(0x00, 0x89, 0x7B), "应");
    }

    /**
     * A new BitmapDrawable is built on every call, using the context's resources for its density,
     * but it wraps the one shared cached bitmap.
     */
    public static Drawable getConfDrawable(Context context) {
        return new BitmapDrawable(context.getResources(),
                circle(context, "conf", AVATAR_DP, Color.rgb(0x6A, 0x1B, 0x9A), "会"));
    }

    // ---- status badges ----

    public static Bitmap getNormalBitmap(Context context) {
        return circle(context, "normal", BADGE_DP, Color.rgb(0x43, 0xA0, 0x47), null);
    }

    public static Bitmap getOfflineStatusBitmap(Context context) {
        return circle(context, "offline", BADGE_DP, Color.rgb(0xBD, 0xBD, 0xBD), null);
    }

    public static Bitmap getPhoneStatusBitmap(Context context) {
        return circle(context, "phone", BADGE_DP, Color.rgb(0x1E, 0x88, 0xE5), null);
    }

    public static Bitmap getPcStatusBitmap(Context context) {
        return circle(context, "pc", BADGE_DP, Color.rgb(0x3F, 0x51, 0xB5), null);
    }

    public static Bitmap getDialingBitmap(Context context) {
        return circle(context, "dialing", BADGE_DP, Color.rgb(0xFF, 0xB3, 0x00), null);
    }

    public static Bitmap getHangUpBitmap(Context context) {
        return circle(context, "hangup", BADGE_DP, Color.rgb(0xE5, 0x39, 0x35), null);
    }

    public static Bitmap getProhibitBitmap(Context context) {
        return circle(context, "prohibit", BADGE_DP, Color.rgb(0x42, 0x42, 0x42), null);
    }

    // ---- image placeholders ----

    public static Bitmap getDefaultImageBitmap(Context context) {
        return rect(context, "image", IMAGE_DP, Color.rgb(0xE0, 0xE0, 0xE0));
    }

    /** Half-transparent cover laid over an image while it is sent or received. */
    public static Bitmap getImageMaskBitmap(Context context) {
        // Alpha 0x80 is 128 of 255, about half opacity over black.
        return rect(context, "mask", IMAGE_DP, Color.argb(0x80, 0, 0, 0));
    }
}
