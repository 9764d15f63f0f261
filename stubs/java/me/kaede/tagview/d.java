// Stand-in for TagView's me.kaede.tagview.Tag (obfuscated d): one tag's text and looks.
// Fields as the app sets them: c text colour, d text size (sp), e background colour,
// f pressed background colour, j corner radius (dp), l border width (dp), m border colour.
package me.kaede.tagview;

import android.graphics.Color;

public class d {

    public int a;
    public String b;
    public int c = Color.WHITE;
    public float d = 14f;
    public int e = Color.parseColor("#AED374");
    public int f = Color.parseColor("#88363636");
    public float j = 100f;
    public float l = 0f;
    public int m = Color.WHITE;

    public d(String text) {
        this.b = text;
    }
}
