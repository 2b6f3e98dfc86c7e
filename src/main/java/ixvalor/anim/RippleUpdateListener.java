/*
 * Copies the animator's current value into the ripple's radius and redraws, so the circle grows
 * with the animation.
 */
package ixvalor.anim;

import android.animation.ValueAnimator;

import com.jalbero.clean.view.RippleView;

/**
 * Grows the ripple's circle to the animated radius.
 */
public class RippleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RippleView ripple;

    public RippleUpdateListener(RippleView ripple) {
        this.ripple = ripple;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float-valued animator, such as one from ofFloat; an integer animator
        // would throw ClassCastException.
        ripple.radius = (float) animation.getAnimatedValue();
        ripple.invalidate();
    }
}
