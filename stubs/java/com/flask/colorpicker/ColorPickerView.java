/*
 * Stand-in for the ColorPicker library (com.github.QuadFlask:colorpicker, not served): a view that
 * shows a palette of hues (columns, one per density step) in light to dark shades (rows) and
 * selects the colour that is touched. Only the members the app calls.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private static final float[] SHADES = {1f, 0.75f, 0.5f, 0.25f};
    private final Paint paint = new Paint();
    private int density = 10;
    private int selectedColor = Color.RED;

    public ColorPickerView(Context context) {
        super(context);
        setMinimumHeight((int) (160 * context.getResources().getDisplayMetrics().density));
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** The colour of the cell at column/row of the palette. */
    public int colorAt(int column, int row) {
        return Color.HSVToColor(new float[]{360f * column / density, 1f, SHADES[row]});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) density, h = getHeight() / (float) SHADES.length;
        for (int c = 0; c < density; c++) {
            for (int r = 0; r < SHADES.length; r++) {
                paint.setColor(colorAt(c, r));
                canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawRect(0, getHeight() - h / 4, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() > 0 && getHeight() > 0) {
            int c = Math.min(density - 1, Math.max(0, (int) (event.getX() * density / getWidth())));
            int r = Math.min(SHADES.length - 1, Math.max(0, (int) (event.getY() * SHADES.length / getHeight())));
            selectedColor = colorAt(c, r);
            invalidate();
        }
        return true;
    }
}
