// Stand-in for the colour picker library (com.flask.colorpicker), which no registry here serves:
// told of each colour picked in a ColorPickerView.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
