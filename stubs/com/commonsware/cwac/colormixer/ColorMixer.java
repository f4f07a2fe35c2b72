/*
 * Small replacement for the colour mixer widget: a swatch over one slider each for red, green and
 * blue.
 */
package com.commonsware.cwac.colormixer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorMixer extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChange(int argb);
    }

    private final View swatch;
    private final SeekBar red, green, blue;

    public ColorMixer(Context context, int color) {
        super(context);
        setOrientation(VERTICAL);
        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));
        red = slider(context, Color.red(color));
        green = slider(context, Color.green(color));
        blue = slider(context, Color.blue(color));
        swatch.setBackgroundColor(getColor());
    }

    private SeekBar slider(Context context, int value) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(this);
        addView(bar);
        return bar;
    }

    public int getColor() {
        return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
    }

    /**
     * Moving a slider only repaints the swatch in this stub: nothing can register an
     * OnColorChangedListener, and none is called, unlike the library's mixer, which reports each
     * change to its listener.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        swatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
