/*
 * Plays a quick shrink-and-return scale animation on a view. scaleX and scaleY both go from 1 to
 * the ratio and back to 1 over the given duration, accelerating. pulse uses ratio 0.6 over 200 ms.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class AnimationUtils {
    public static void pulse(View v) {
        AnimationUtils.animateScale(v, .6f, 200);
    }

    public static void animateScale(View target, float scaleRatio, int duration) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, scaleRatio, 1.0f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, scaleRatio, 1.0f);

        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(target, p1, p2);
        pulse.setDuration(duration);
        pulse.setInterpolator(new AccelerateInterpolator());
        pulse.start();
    }
}
