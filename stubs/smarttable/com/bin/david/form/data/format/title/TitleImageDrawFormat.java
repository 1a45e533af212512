package com.bin.david.form.data.format.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bin.david.form.data.column.Column;

/**
 * Stand-in for SmartTable's TitleImageDrawFormat (library not served): a column title with the
 * image that getResourceID gives (none for 0), on the side that direction names, drawPadding away
 * from the text. getResourceID may change the direction.
 */
public abstract class TitleImageDrawFormat {

    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    private final int imageWidth;
    private final int imageHeight;
    private final int drawPadding;
    private int direction;

    public TitleImageDrawFormat(int imageWidth, int imageHeight, int direction, int drawPadding) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.direction = direction;
        this.drawPadding = drawPadding;
    }

    protected abstract Context getContext();

    protected abstract int getResourceID(Column column);

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** Width and height of title and image together. */
    public int[] measure(Column column, Paint paint) {
        int textWidth = (int) paint.measureText(column.getColumnName());
        int textHeight = (int) (paint.descent() - paint.ascent());
        if (getResourceID(column) == 0) {
            return new int[]{textWidth, textHeight};
        }
        if (direction == LEFT || direction == RIGHT) {
            return new int[]{textWidth + drawPadding + imageWidth, Math.max(textHeight, imageHeight)};
        }
        return new int[]{Math.max(textWidth, imageWidth), textHeight + drawPadding + imageHeight};
    }

    /** Draws title and image centred in rect; the paint holds the title's style. */
    public void draw(Canvas canvas, Column column, Rect rect, Paint paint) {
        int[] size = measure(column, paint);
        int resId = getResourceID(column);
        int left = rect.centerX() - size[0] / 2;
        int top = rect.centerY() - size[1] / 2;
        Rect text = new Rect(left, top, left + size[0], top + size[1]);
        Rect image = null;
        if (resId != 0) {
            if (direction == LEFT) {
                image = new Rect(left, rect.centerY() - imageHeight / 2, left + imageWidth, 0);
                text.left += imageWidth + drawPadding;
            } else if (direction == RIGHT) {
                image = new Rect(text.right - imageWidth, rect.centerY() - imageHeight / 2, text.right, 0);
                text.right -= imageWidth + drawPadding;
            } else if (direction == TOP) {
                image = new Rect(rect.centerX() - imageWidth / 2, top, rect.centerX() + imageWidth / 2, 0);
                text.top += imageHeight + drawPadding;
            } else {
                image = new Rect(rect.centerX() - imageWidth / 2, text.bottom - imageHeight, rect.centerX() + imageWidth / 2, 0);
                text.bottom -= imageHeight + drawPadding;
            }
            image.bottom = image.top + imageHeight;
            Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
            drawable.setBounds(image);
            drawable.draw(canvas);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(column.getColumnName(), text.centerX(), text.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
