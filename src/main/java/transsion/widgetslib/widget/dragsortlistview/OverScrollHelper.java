/*
 * Stretches a list vertically through View scaleY when it is pulled past its top or bottom, then
 * animates it back. OsListView feeds touch actions to handleTouch and scroll counts to the
 * setters. A move at an edge calls stretch, which picks the pivot edge and the scale. An up or
 * cancel with the list still scaled starts a ScaleAnimator return to 1, and springBack starts a
 * collapse-then-return bounce after a fling stops at an edge. The animator advances only when the
 * list draws and calls animate.
 */
package transsion.widgetslib.widget.dragsortlistview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class OverScrollHelper {
    private AbsListView listView;
    private ScaleAnimator animator = null;
    /**
     * Shared by stretch and by the release and bounce paths, so the return animation scales about
     * the same edge as the stretch.
     */
    private float pivotY = 0.0f;
    private float scaleY = 1.0f;
    /**
     * Size of the last released pull, set on up or cancel and read by springBack.
     */
    private float releaseScale = 0.0f;
    /**
     * Updated only on moves that do not stretch, so while stretching the delta is measured from
     * where the stretch began and the scale follows the whole pull.
     */
    private float lastY = 0.0f;
    private int firstVisibleItem = 0;
    private int visibleCount = 0;
    /**
     * 0 doubles as "unset", for moves or ups that arrive without a recorded down.
     */
    private float touchDownY = 0.0f;
    private int downPosition = 0;
    private float deltaY = 0.0f;

    public OverScrollHelper(AbsListView listView) {
        this.listView = listView;
        this.animator = new ScaleAnimator();
    }

    public void setFirstVisibleItem(int firstVisibleItem) {
        this.firstVisibleItem = firstVisibleItem;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    /**
     * Runs when a fling stops at an edge. If both edge tests pass, the bottom pivot wins; if
     * neither passes, nothing happens. For example, a releaseScale of 1.06 is capped to 1.04
     * before the bounce.
     */
    public void springBack() {
        float scale = 0.0f;
        if (isAtTop()) {
            this.pivotY = 0.0f;
            scale = this.releaseScale;
        }
        if (isAtBottom()) {
            this.pivotY = this.listView.getMeasuredHeight();
            scale = this.releaseScale;
        }
        if (scale > 1.0f) {
            float toScale = scale;
            if (toScale > 1.04f) {
                toScale = 1.04f;
            }
            this.animator.collapse(this.listView, toScale, this.pivotY);
            this.scaleY = 1.0f;
            this.listView.invalidate();
        }
    }

    public boolean isAtTop() {
        View firstChild;
        // At the top when the first adapter row is shown and its top has not moved above the
        // list's top padding.
        if (this.listView.getFirstVisiblePosition() == 0 && (firstChild = this.listView.getChildAt(0)) != null && firstChild.getTop() >= this.listView.getPaddingTop()) {
            return true;
        }
        return false;
    }

    public boolean isAtBottom() {
        View lastChild;
        int first = this.listView.getFirstVisiblePosition();
        int last = this.listView.getLastVisiblePosition();
        int count = this.listView.getCount();
        // Either the last adapter row is visible or the counts from the last scroll callback reach
        // the end, and the last child's bottom plus bottom padding must fit in the height. Height
        // 1000, padding 20 and bottom 980 pass.
        if ((last == count - 1 || this.firstVisibleItem + this.visibleCount == count) && (lastChild = this.listView.getChildAt(last - first)) != null && this.listView.getHeight() >= lastChild.getBottom() + this.listView.getPaddingBottom()) {
            return true;
        }
        return false;
    }

    /**
     * Clears the recorded gesture only; the view's scale and the animator are left as they are.
     */
    public void reset() {
        this.scaleY = 1.0f;
        this.touchDownY = 0.0f;
        this.deltaY = 0.0f;
        this.lastY = 0.0f;
    }

    public boolean handleTouch(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running return, leaving the list at its current scale.
                if (!this.animator.isFinished()) {
                    this.animator.cancel();
                }
                this.touchDownY = event.getY();
                this.downPosition = this.listView.pointToPosition((int) event.getX(), (int) this.touchDownY);
                this.scaleY = 1.0f;
                this.deltaY = 0.0f;
                this.lastY = this.touchDownY;
                if (this.listView instanceof OsListView) {
                    ((OsListView) this.listView).setScrollState(1);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With the list unscaled, the pull length becomes releaseScale for a later
                // springBack. The formula is symmetric: a deltaY of +100 or -100 over a 1000 px
                // height both give 1.02. Pulls of 5 px or less keep the previous value.
                if (this.listView.getScaleY() == 1.0f) {
                    if (this.touchDownY == 0.0f) {
                        this.touchDownY = event.getY();
                    }
                    this.deltaY = event.getY() - this.touchDownY;
                    if (this.listView.getChildCount() > 0 && Math.abs(this.deltaY) > 5.0f) {
                        if (this.deltaY > 0.0f) {
                            this.releaseScale = ((this.deltaY * 0.2f) / this.listView.getMeasuredHeight()) + 1.0f;
                        } else {
                            this.releaseScale = 1.0f - ((this.deltaY * 0.2f) / this.listView.getMeasuredHeight());
                        }
                    }
                }
                // Still scaled on release, so the list animates back to 1 about the stretch pivot
                // and the gesture is cleared.
                if (this.listView.getScaleY() != 1.0f) {
                    this.animator.expand(this.listView, this.listView.getScaleY(), this.pivotY);
                    this.scaleY = 1.0f;
                    this.touchDownY = 0.0f;
                    this.deltaY = 0.0f;
                    this.lastY = 0.0f;
                    this.listView.invalidate();
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchDownY == 0.0f) {
                    this.touchDownY = event.getY();
                    this.scaleY = 1.0f;
                }
                this.deltaY = event.getY() - this.touchDownY;
                if (this.listView.getChildCount() > 0) {
                    // Once a stretch applies, pressed states and pending clicks or long presses
                    // are cancelled, so the pull is not taken as a tap on the row under the
                    // finger.
                    if (Math.abs(this.deltaY) > 5.0f && stretch(event.getY() - this.lastY)) {
                        this.listView.setPressed(false);
                        View v = this.listView.getChildAt(this.downPosition - this.listView.getFirstVisiblePosition());
                        if (v != null) {
                            v.setPressed(false);
                        }
                        this.listView.onCancelPendingInputEvents();
                        break;
                    }
                    this.lastY = event.getY();
                    break;
                }
                break;
        }
        // Tells OsListView to skip normal touch handling while the scale is off 1 by more than
        // 0.01; 1.005 counts as unscaled.
        return Math.abs(1.0f - this.listView.getScaleY()) > 0.01f;
    }

    /**
     * At the top, a downward delta scales about the top edge: 300 px over 1000 px gives 1.03,
     * capped at 1.12 from 1200 px on, while an upward delta would drop below 1 and returns false.
     * At the bottom the sign flips and the pivot is the bottom edge. The last branch is taken only
     * when both edge tests pass and delta is positive.
     */
    private boolean stretch(float delta) {
        if (!isAtTop() || !isAtBottom() || delta <= 0.0f) {
            if (isAtTop()) {
                this.pivotY = 0.0f;
                this.listView.setPivotY(this.pivotY);
                this.scaleY = (0.1f * delta) / this.listView.getMeasuredHeight();
                this.scaleY += 1.0f;
                if (this.scaleY < 1.0f) {
                    this.scaleY = 1.0f;
                    return false;
                }
                if (this.scaleY > 1.12f) {
                    this.scaleY = 1.12f;
                }
                this.listView.setScaleY(this.scaleY);
                return true;
            }
            if (isAtBottom()) {
                this.pivotY = this.listView.getMeasuredHeight();
                this.listView.setPivotY(this.pivotY);
                this.scaleY = 1.0f - ((0.1f * delta) / this.listView.getMeasuredHeight());
                if (this.scaleY < 1.0f) {
                    this.scaleY = 1.0f;
                    return false;
                }
                if (this.scaleY > 1.12f) {
                    this.scaleY = 1.12f;
                }
                this.listView.setScaleY(this.scaleY);
                return true;
            }
        } else {
            // whole list visible: stretch from the top in both directions
            this.pivotY = 0.0f;
            this.listView.setPivotY(this.pivotY);
            this.scaleY = (0.1f * delta) / this.listView.getMeasuredHeight();
            this.scaleY += 1.0f;
            if (this.scaleY < 0.88f) {
                this.scaleY = 0.88f;
            }
            if (this.scaleY > 1.12f) {
                this.scaleY = 1.12f;
            }
            this.listView.setScaleY(this.scaleY);
            return true;
        }
        return false;
    }

    /**
     * Called from the list's onDraw; each running step invalidates for the next frame.
     */
    public void animate() {
        if (!this.animator.isFinished() && this.animator.step()) {
            this.listView.invalidate();
        }
    }
}
