/*
 * Animates a view's scaleY about a fixed pivot and advances only when the owner calls step each
 * frame. State 0 is idle, 1 eases from a start scale back to 1, and 2 eases from 1 to a target and
 * then switches itself to 1. A collapse therefore plays as a 500 ms out-and-back bounce.
 */
package transsion.widgetslib.widget.dragsortlistview;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class ScaleAnimator {
    private float duration;
    private float fromScale;
    private float pivotY;
    private long startTime;
    private float toScale;
    private View view = null;
    private int state = 0;
    private Interpolator interpolator = new DecelerateInterpolator();

    public void expand(View view, float fromScale, float pivotY) {
        this.view = view;
        setScaleRange(fromScale, 1.0f);
        setPivot(pivotY);
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.state = 1;
        this.duration = 250.0f;
    }

    public void collapse(View view, float toScale, float pivotY) {
        this.view = view;
        setScaleRange(1.0f, toScale);
        setPivot(pivotY);
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.state = 2;
        this.duration = 250.0f;
    }

    /**
     * Leaves the view at whatever scale the last step set.
     */
    public void cancel() {
        this.state = 0;
    }

    public boolean isFinished() {
        return this.state == 0;
    }

    public boolean step() {
        long t = AnimationUtils.currentAnimationTimeMillis();
        // With the decelerate curve, 125 ms into an expand from 1.08 gives progress 0.5, eased to
        // 0.75, so the scale is 1.02.
        float progress = (t - this.startTime) / this.duration;
        float clampedProgress = Math.min(progress, 1.0f);
        float scale = this.fromScale + (this.interpolator.getInterpolation(clampedProgress) * (this.toScale - this.fromScale));
        switch (this.state) {
            case 1:
                this.view.setPivotY(this.pivotY);
                this.view.setScaleY(scale);
                // The last frame uses progress clamped to 1, so it sets the end scale exactly
                // before going idle.
                if (t - this.startTime > this.duration) {
                    this.state = 0;
                    break;
                }
                break;
            case 2:
                this.view.setPivotY(this.pivotY);
                this.view.setScaleY(scale);
                // after collapsing, spring back to full scale
                if (t - this.startTime > this.duration) {
                    this.state = 1;
                    // The return starts from the collapse target itself, since progress was
                    // clamped.
                    this.fromScale = scale;
                    this.toScale = 1.0f;
                    this.startTime = AnimationUtils.currentAnimationTimeMillis();
                    this.duration = 250.0f;
                    break;
                }
                break;
        }
        return this.state != 0;
    }

    private void setScaleRange(float from, float to) {
        this.fromScale = from;
        this.toScale = to;
    }

    private void setPivot(float pivot) {
        this.pivotY = pivot;
    }
}
