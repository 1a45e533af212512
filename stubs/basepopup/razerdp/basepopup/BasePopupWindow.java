package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * Stand-in for BasePopupWindow of BasePopup (razerdp.basepopup), which no registry serves. A
 * subclass gives its content view; this shows it in an android.widget.PopupWindow, in the middle
 * of the screen or at a corner of an anchor view as the gravity says, moved by the offsets, with
 * the given background and animations. A tap outside or the back key dismisses it.
 */
public abstract class BasePopupWindow {

    private final Context mContext;
    private final View mContentView;
    private final PopupWindow mPopupWindow;
    private int mGravity = Gravity.CENTER;
    private int mOffsetX;
    private int mOffsetY;
    private Animation mShowAnimation;
    private Animation mDismissAnimation;

    public BasePopupWindow(Context context) {
        mContext = context;
        mContentView = onCreateContentView();
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    /** The popup's content, made once when the popup is built. */
    public abstract View onCreateContentView();

    protected View createPopupById(int layoutResId) {
        return LayoutInflater.from(mContext).inflate(layoutResId, null);
    }

    public View getContentView() {
        return mContentView;
    }

    /** Where the popup sits: on the screen without an anchor, inside the anchor's bounds with one. */
    public BasePopupWindow setPopupGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public BasePopupWindow setBackground(int color) {
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    public BasePopupWindow setShowAnimation(Animation showAnimation) {
        mShowAnimation = showAnimation;
        return this;
    }

    public BasePopupWindow setDismissAnimation(Animation dismissAnimation) {
        mDismissAnimation = dismissAnimation;
        return this;
    }

    public BasePopupWindow setOffsetX(int offsetX) {
        mOffsetX = offsetX;
        return this;
    }

    public BasePopupWindow setOffsetY(int offsetY) {
        mOffsetY = offsetY;
        return this;
    }

    /** Shows the popup on the screen of the activity it was built with. */
    public void showPopupWindow() {
        Context context = mContext;
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        View parent = ((Activity) context).getWindow().getDecorView();
        mPopupWindow.showAtLocation(parent, mGravity, mOffsetX, mOffsetY);
        startShowAnimation();
    }

    /** Shows the popup inside the anchor's bounds, at the side or corner the gravity names. */
    public void showPopupWindow(View anchor) {
        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] + place(mGravity & Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.LEFT, Gravity.RIGHT, anchor.getWidth() - width);
        int y = location[1] + place(mGravity & Gravity.VERTICAL_GRAVITY_MASK, Gravity.TOP, Gravity.BOTTOM,
                anchor.getHeight() - height);
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x + mOffsetX, y + mOffsetY);
        startShowAnimation();
    }

    /** The offset along one axis: 0 at the start side, all the room at the end side, else half. */
    private static int place(int gravity, int start, int end, int room) {
        if (gravity == start) {
            return 0;
        }
        return gravity == end ? room : room / 2;
    }

    private void startShowAnimation() {
        if (mShowAnimation != null) {
            mContentView.startAnimation(mShowAnimation);
        }
    }

    /** Dismisses the popup, after its dismiss animation when it has one. */
    public void dismiss() {
        if (!mPopupWindow.isShowing()) {
            return;
        }
        if (mDismissAnimation == null) {
            mPopupWindow.dismiss();
            return;
        }
        mDismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPopupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mContentView.startAnimation(mDismissAnimation);
    }
}
