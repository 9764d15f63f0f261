package com.renlelia.qixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * Default avatars: the initials of the name on a circle whose colour follows the jid (or the name),
 * so one person always gets the same colour. Without a name the plain default avatar is used.
 */
public final class AvatarUtils {

    private static final int AVATAR_DP = 48;

    private static final int[] COLORS = {
            Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0xF4, 0x51, 0x1E),
            Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0x00, 0x89, 0x7B), Color.rgb(0xFB, 0x8C, 0x00),
            Color.rgb(0x39, 0x49, 0xAB), Color.rgb(0xD8, 0x1B, 0x60), Color.rgb(0x6D, 0x4C, 0x41)
    };

    private AvatarUtils() {
    }

    /**
     * Up to two characters: for a Chinese name its last two characters ("张小明" gives "小明"), for
     * other names the first letters of the first two words ("alice smith" gives "AS").
     */
    public static String getInitials(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.length() == 0) {
            return "";
        }
        char first = trimmed.charAt(0);
        if (Character.UnicodeScript.of(first) == Character.UnicodeScript.HAN) {
            return trimmed.length() <= 2 ? trimmed : trimmed.substring(trimmed.length() - 2);
        }
        String[] words = trimmed.split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length && sb.length() < 2; i++) {
            if (words[i].length() > 0) {
                sb.append(Character.toUpperCase(words[i].charAt(0)));
            }
        }
        return sb.toString();
    }

    public static int colorFor(String key) {
        if (key == null) {
            return COLORS[0];
        }
        return COLORS[(key.hashCode() & 0x7fffffff) % COLORS.length];
    }

    /**
     * @param useDefault true gives the plain default avatar (tinted by id when one is given),
     *                   false draws the initials of name
     */
    public static Bitmap createAvatarBitmap(Context context, boolean useDefault, String id, String name) {
        String initials = useDefault ? "" : getInitials(name);
        if (TextUtils.isEmpty(initials) && TextUtils.isEmpty(id)) {
            return DefaultImages.getAvatarBitmap(context);
        }
        int size = Math.round(AVATAR_DP * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorFor(TextUtils.isEmpty(id) ? name : id));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (!TextUtils.isEmpty(initials)) {
            DefaultImages.drawLabel(canvas, size, initials);
        }
        return bitmap;
    }

    public static Drawable createAvatarDrawable(Context context, boolean useDefault, String id, String name) {
        return new BitmapDrawable(context.getResources(), createAvatarBitmap(context, useDefault, id, name));
    }

    public static Bitmap getAvatarBitmap(Context context, String jid, String name) {
        if (TextUtils.isEmpty(name)) {
            return DefaultImages.getAvatarBitmap(context);
        }
        return createAvatarBitmap(context, false, jid, name);
    }

    public static Drawable getAvatarDrawable(Context context, String jid, String name) {
        return new BitmapDrawable(context.getResources(), getAvatarBitmap(context, jid, name));
    }

    public static Drawable getAvatarDrawable(Context context, String name) {
        return getAvatarDrawable(context, null, name);
    }

    /** Like getAvatarDrawable; without a name the user part of the jid is shown. */
    public static Drawable getAvatarDrawableForJid(Context context, String jid, String name) {
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(jid)) {
            int at = jid.indexOf('@');
            name = at > 0 ? jid.substring(0, at) : jid;
        }
        return getAvatarDrawable(context, jid, name);
    }

    public static Drawable getDefaultAvatar(Context context, String jid, String name) {
        return getAvatarDrawable(context, jid, name);
    }
}
