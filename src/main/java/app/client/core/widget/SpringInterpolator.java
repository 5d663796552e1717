/*
 * Maps time to a decaying sine wave around 1 that starts at 0 and overshoots before settling.
 */
package app.client.core.widget;

import android.view.animation.Interpolator;

/**
 * 弹簧插值器：越过终点后回弹，factor 越小弹得越快
 */
public final class SpringInterpolator implements Interpolator {

    private final float factor;

    public SpringInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        // With factor 0.4, t=0 gives 0, t=0.1 first reaches 1, t=0.2 peaks at 1.25, and t=1 ends
        // near 1.001.
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
