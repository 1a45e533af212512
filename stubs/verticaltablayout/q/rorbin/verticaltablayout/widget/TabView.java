/*
 * Renders one tab as a centred TextView that carries the title, with the icon as a compound
 * drawable. setChecked swaps the text colour and icon and then redraws, and onDraw paints the
 * indicator only while checked. Nothing visible is drawn until setIndicator has run, because the
 * bar width and paint colour start at zero. An icon resource of 0 shows no drawable.
 */
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the TabView of VerticalTabLayout (q.rorbin.verticaltablayout), which no registry
 * serves: one tab, its title with the icon beside it on its background colour. When selected it
 * shows the selected icon and title colour over the indicator: a bar at its left or right edge, or
 * its whole area for Gravity.FILL.
 */
public class TabView extends FrameLayout {

    private final TextView mTitleView;
    private final ITabView.TabIcon mIcon;
    private final ITabView.TabTitle mTitle;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mIndicatorRect = new RectF();
    private int mIndicatorWidth;
    private float mIndicatorCorners;
    private int mIndicatorGravity;
    private boolean mChecked;

    public TabView(Context context, ITabView.TabIcon icon, ITabView.TabTitle title, int background) {
        super(context);
        mIcon = icon;
        mTitle = title;
        setBackgroundColor(background);
        setWillNotDraw(false);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        if (title != null) {
            mTitleView.setText(title.content);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, title.textSize);
        }
        if (icon != null) {
            mTitleView.setCompoundDrawablePadding(icon.margin);
        }
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setChecked(false);
    }

    /** The indicator drawn while selected; gravity is Gravity.LEFT, RIGHT or FILL. */
    public void setIndicator(int color, int width, float corners, int gravity) {
        mIndicatorPaint.setColor(color);
        mIndicatorWidth = width;
        mIndicatorCorners = corners;
        mIndicatorGravity = gravity;
        invalidate();
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        if (mTitle != null) {
            mTitleView.setTextColor(checked ? mTitle.selectedColor : mTitle.normalColor);
        }
        if (mIcon != null) {
            int res = checked ? mIcon.selectedIcon : mIcon.normalIcon;
            Drawable drawable = res == 0 ? null : ContextCompat.getDrawable(getContext(), res);
            if (drawable != null) {
                drawable.setBounds(0, 0, mIcon.width > 0 ? mIcon.width : drawable.getIntrinsicWidth(),
                        mIcon.height > 0 ? mIcon.height : drawable.getIntrinsicHeight());
            }
            int side = Gravity.getAbsoluteGravity(mIcon.gravity, getLayoutDirection());
            mTitleView.setCompoundDrawables(
                    (side & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? drawable : null,
                    (side & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? drawable : null,
                    (side & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? drawable : null,
                    (side & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? drawable : null);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mChecked) {
            return;
        }
        if (mIndicatorGravity == Gravity.FILL) {
            mIndicatorRect.set(0, 0, getWidth(), getHeight());
        } else if (mIndicatorGravity == Gravity.RIGHT) {
            mIndicatorRect.set(getWidth() - mIndicatorWidth, 0, getWidth(), getHeight());
        } else {
            mIndicatorRect.set(0, 0, mIndicatorWidth, getHeight());
        }
        canvas.drawRoundRect(mIndicatorRect, mIndicatorCorners, mIndicatorCorners, mIndicatorPaint);
    }
}
