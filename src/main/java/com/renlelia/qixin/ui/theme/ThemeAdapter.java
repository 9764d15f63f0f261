/*
 * Binds each theme to a RecyclerView row that shows its name and a rounded swatch filled with its
 * colour. Tapping a row stores that colour as the theme and, when a ThemeCallback is set, asks it
 * to refresh. The theme list and the context come from whoever creates the adapter.
 */
package com.renlelia.qixin.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    private static final String TAG = ThemeAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    Context context;
    /**
     * Replaced by the caller's list in the constructor, so later additions to that list are
     * counted by getItemCount.
     */
    private List<ThemeInfo> themes = new ArrayList<>();
    ThemeCallback listener;


    public ThemeAdapter(Context context, List<ThemeInfo> themes) {
        this.context = context;
        this.themes = themes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(inflater.inflate(R.layout.theme_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        String title = themes.get(position).getName();
        String value = themes.get(position).getValue();
        // Eight radii, an x and y pair for each of the four corners, round every corner by 8
        // pixels. The null inset leaves the shape solid with no inner hole.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{8, 8, 8, 8, 8, 8, 8, 8}, null, null));
        shapeDrawable.getPaint().setColor(Color.parseColor(value));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (VersionUtils.hasJellyBean()) {
            holder.themeView.setBackground(shapeDrawable);
        } else {
            holder.themeView.setBackgroundDrawable(shapeDrawable);
        }
        holder.title.setText(title);

        // A new listener on each bind captures the colour value of the theme now shown in this
        // row.
        holder.itemView.setOnClickListener(new ThemeClick(this, value));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return themes == null ? 0 : themes.size();
    }

    public void setThemeChangeListener(ThemeCallback listener) {
        this.listener = listener;
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public ImageView themeView;
        ThemeViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.theme_title);
            themeView = (ImageView) view.findViewById(R.id.theme_view);

        }
    }

    static class ThemeClick implements View.OnClickListener {
        final ThemeAdapter adapter;
        final String colorValue;

        ThemeClick(ThemeAdapter adapter, String value) {
            this.adapter = adapter;
            this.colorValue = value;
        }

        @Override
        public void onClick(View view)
        {
            PreferenceStore.saveThemeColor(adapter.context, colorValue);
            if (adapter.listener != null) {
                adapter.listener.refresh();
            }
        }
    }
}
