package com.dravonex.app.wms;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Word-wraps a text into a box with the given paint: prepare() measures, draw() paints.
 */
public class TextRect {
    private final Paint paint;
    private final List<String> lines = new ArrayList<String>();
    private float lineHeight;

    public TextRect(Paint paint) {
        this.paint = paint;
    }

    /**
     * Breaks text into lines no wider than maxWidth, as many as fit in maxHeight, and returns
     * the height of the block in pixels.
     */
    public int prepare(String text, int maxWidth, int maxHeight) {
        lines.clear();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this is the full line height. Example: ascent -20, descent 5
        // gives 25.
        lineHeight = fm.descent - fm.ascent;
        if (lineHeight <= 0) {
            lineHeight = paint.getTextSize();
        }
        // At least one line even when maxHeight is smaller than one line.
        int maxLines = Math.max(1, (int) (maxHeight / lineHeight));

        String line = "";
        // Blank text yields no lines and a height of 0.
        for (String word : text.trim().split("\\s+")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (paint.measureText(candidate) <= maxWidth) {
                line = candidate;
                continue;
            }
            if (line.length() > 0) {
                lines.add(line);
            }
            // A word wider than the box is cut into pieces that fit.
            while (word.length() > 0 && paint.measureText(word) > maxWidth) {
                // breakText may return 0 when not one character fits; taking at least one ends the
                // loop.
                int n = Math.max(1, paint.breakText(word, true, maxWidth, null));
                lines.add(word.substring(0, n));
                word = word.substring(n);
            }
            // The rest of a cut word starts the next line.
            line = word;
        }
        if (line.length() > 0) {
            lines.add(line);
        }
        // Lines beyond the box are dropped from the end without any mark.
        while (lines.size() > maxLines) {
            lines.remove(lines.size() - 1);
        }
        return (int) Math.ceil(lines.size() * lineHeight);
    }

    /** Draws the prepared lines with the block's top-left corner at (left, top). */
    public void draw(Canvas canvas, int left, int top) {
        // Baseline of the first line: top minus the negative ascent.
        float baseline = top - paint.getFontMetrics().ascent;
        for (String line : lines) {
            canvas.drawText(line, left, baseline, paint);
            baseline += lineHeight;
        }
    }
}
