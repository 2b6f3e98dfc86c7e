/*
 * Runs as a pre-draw listener on a FallingView. It waits until the view has a non-zero size, then
 * adds count particles that share the template's config and unregisters itself.
 */
package ixvalor.anim;

import android.view.ViewTreeObserver;

import com.jalbero.clean.view.FallingView;

/**
 * Fills the FallingView with count copies of the particle, spread over it, once it has a size.
 */
public class FallingSpawner implements ViewTreeObserver.OnPreDrawListener {
    public final FallingView view;
    public final int count;
    public final Particle particle;

    public FallingSpawner(FallingView view, int count, Particle particle) {
        this.view = view;
        this.count = count;
        this.particle = particle;
    }

    @Override
    public boolean onPreDraw() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width > 0 && height > 0) {
            // Unregistering before adding means the particles are added only once. While the size
            // is still zero, the listener stays registered and tries again at the next pre-draw.
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            for (int i = 0; i < count; i++) {
                Particle p = new Particle(particle.config);
                // Passing anywhere=true spreads the starting heights over the whole view; later
                // resets inside draw start just above the top.
                p.reset(width, height, true);
                view.particles.add(p);
            }
        }
        // Returning true lets the current draw go ahead.
        return true;
    }
}
