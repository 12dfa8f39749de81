/*
 * A GridLayout that works out its column count from its measured width and a minimum column width
 * read from XML. When no width attribute is set, or the width is zero, it falls back to the XML
 * columnCount.
 */
package com.velsarex.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridLayout;

public class AutoGridLayout extends GridLayout {

    /**
     * Minumum size that should be forced on each column.  This should be
     * in pixels (i.e. no dp!)
     */
    private int columnWidth;
    /**
     * Comes from android:columnCount and defaults to 10 when absent. It is used only when
     * columnWidth is unset or the measured width is zero.
     */
    private int defaultColumnCount;

    public AutoGridLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public AutoGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AutoGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.AutoGridLayout, 0, defStyle);

        try {
            columnWidth = a.getDimensionPixelSize(
                    R.styleable.AutoGridLayout_columnWidth, 0);
            // The platform columnCount attribute is read through a second styled-attribute array,
            // because it is not part of this view's own styleable.
            int[] attrsArray = { android.R.attr.columnCount };
            final TypedArray a2 = getContext().obtainStyledAttributes(
                    attrs, attrsArray, 0, defStyle);
            defaultColumnCount = a2.getInt(0, 10);
            a2.recycle();
        } finally {
            a.recycle();
        }

        // The grid starts with one column until the first measure replaces it.
        setColumnCount(1);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            if (columnWidth > 0 && width > 0) {
                // Padding is removed before dividing. For example, width 1000 with 20 px of
                // padding on each side and columnWidth 300 gives 960 / 300 = 3 columns. Any width
                // below one column still yields 1.
                int spanCount = Math.max(1, (width - getPaddingRight() - getPaddingLeft() )
                        / columnWidth);

                setColumnCount(spanCount);
            } else {
                setColumnCount(defaultColumnCount);
            }
        } catch(Exception ex) {
            // Errors are printed and swallowed, so the previous column count stays in effect.
            ex.printStackTrace();
        }
    }
}
