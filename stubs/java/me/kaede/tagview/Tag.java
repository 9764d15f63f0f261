// Stand-in for TagView's me.kaede.tagview.Tag: one tag's text and looks. Text size is in sp,
// radius and layoutBorderSize in dp.
package me.kaede.tagview;

import android.graphics.Color;

public class Tag {

    public int id;
    public String text;
    public int tagTextColor = Color.WHITE;
    public float tagTextSize = 14f;
    public int layoutColor = Color.parseColor("#AED374");
    public int layoutColorPress = Color.parseColor("#88363636");
    public float radius = 100f;
    public float layoutBorderSize = 0f;
    public int layoutBorderColor = Color.WHITE;

    public Tag(String text) {
        this.text = text;
    }
}
