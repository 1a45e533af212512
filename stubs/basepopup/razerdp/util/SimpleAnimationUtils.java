package razerdp.util;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Stand-in for SimpleAnimationUtils of BasePopup (razerdp.util), which no registry serves: the
 * show and dismiss animations of popups.
 */
public class SimpleAnimationUtils {

    private static final long DURATION = 300;

    public static Animation getScaleAnimation(float fromX, float toX, float fromY, float toY,
                                              int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        return animation;
    }
}
