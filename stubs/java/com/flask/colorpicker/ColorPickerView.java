// Stand-in for the colour picker library (com.flask.colorpicker), which no registry here serves:
// rows of colour swatches (density hues in a light, a full and a dark row, and a grey row); a tap
// picks one, marks it and tells the listener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    /** Every type is drawn as the same rows of swatches. */
    public enum WHEEL_TYPE {
        /**
         * Only FLOWER exists in this stub; the library also has CIRCLE.
         */
        FLOWER
    }

    private int selectedColor;
    private View selectedSwatch;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, int density) {
        super(context);
        setOrientation(VERTICAL);
        density = Math.max(1, density);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        float[][] shades = {{0.4f, 1f}, {1f, 1f}, {1f, 0.6f}};
        for (float[] shade : shades) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < density; i++) {
                addSwatch(row, Color.HSVToColor(new float[]{360f * i / density, shade[0], shade[1]}), size);
            }
            addView(row);
        }
        LinearLayout greys = new LinearLayout(context);
        for (int i = 0; i < density; i++) {
            int v = density > 1 ? 255 - 255 * i / (density - 1) : 0;
            addSwatch(greys, Color.rgb(v, v, v), size);
        }
        addView(greys);
        select(((LinearLayout) getChildAt(1)).getChildAt(0));
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void addSwatch(LinearLayout row, int color, int size) {
        View swatch = new View(getContext());
        swatch.setTag(color);
        swatch.setBackground(swatchDrawable(color, false));
        swatch.setOnClickListener(v -> {
            select(v);
            if (listener != null) listener.onColorSelected(selectedColor);
        });
        row.addView(swatch, new LayoutParams(size, size));
    }

    private void select(View swatch) {
        if (selectedSwatch != null)
            selectedSwatch.setBackground(swatchDrawable((Integer) selectedSwatch.getTag(), false));
        selectedSwatch = swatch;
        selectedColor = (Integer) swatch.getTag();
        swatch.setBackground(swatchDrawable(selectedColor, true));
    }

    private GradientDrawable swatchDrawable(int color, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(Math.round(getResources().getDisplayMetrics().density * (selected ? 4 : 1)),
                selected ? Color.BLACK : Color.WHITE);
        return drawable;
    }
}
