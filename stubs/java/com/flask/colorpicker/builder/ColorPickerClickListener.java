/*
 * Stand-in for the ColorPicker library (not served): the positive-button callback with the picked colour.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
