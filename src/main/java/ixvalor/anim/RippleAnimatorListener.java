package ixvalor.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.jalbero.clean.view.RippleView;

/**
 * When the ripple has spread, marks it idle and hands over to the ripple's listener.
 */
public class RippleAnimatorListener extends AnimatorListenerAdapter {
    public final RippleView ripple;

    public RippleAnimatorListener(RippleView ripple) {
        this.ripple = ripple;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ripple.animating = false;
        if (ripple.listener != null) {
            ripple.listener.onAnimationEnd(animation);
        }
    }
}
