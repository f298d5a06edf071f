/*
 * Runs long-press drag reordering for an AbsListView, leaving the adapter alone until the drop.
 * The list passes each touch action to handleTouch. A down stores the touch point and the list's
 * screen offset, which startDrag needs when it is called afterwards: it copies the row into a
 * bitmap, shows that in a translucent overlay window and fades the row itself. Each move slides
 * the overlay vertically and, over another row, animates rows into new slots and updates a
 * PositionMap. Up or cancel removes the overlay and, for an OsListView, posts the start and end
 * slots as a drop.
 */
package transsion.widgetslib.widget.dragsortlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;

import transsion.widgetslib.WidgetsResources;

public class DragController {
    /**
     * Set when a row shift starts and cleared by the first of its swap animations to end;
     * checkSwap ignores moves until then.
     */
    private boolean animating;
    private AbsListView listView;
    private Context context = null;
    private Animation fadeOutAnimation = null;
    private int downX = 0;
    private int downY = 0;
    /**
     * Screen position of the list's origin, taken as raw minus local coordinates at the last down;
     * it is added to list-local points to place the overlay window.
     */
    private int rootOffsetX = 0;
    private int rootOffsetY = 0;
    private int moveX = 0;
    private int moveY = 0;
    /**
     * These three are slots, meaning indexes into the on-screen order kept by positions: where the
     * drag began, the slot reported at the drop, and where the dragged row is now.
     */
    private int startPosition = 0;
    private int dropPosition = 0;
    private int dragPosition = 0;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowParams = null;
    /**
     * Finger offset inside the grabbed row, so the overlay keeps the same point of the row under
     * the finger.
     */
    private int grabOffsetX = 0;
    private int grabOffsetY = 0;
    /**
     * Overlay y bounds in screen coordinates: from the list's top down to the top of the last
     * visible row at drag start.
     */
    private int minY = 0;
    private int maxY = 0;
    private Bitmap dragBitmap = null;
    private DragImageView dragView = null;
    private PositionMap positions = null;
    private boolean dragging = false;

    public interface DropListener {
        void onDrop(int from, int to);
    }

    public DragController(Context context, AbsListView listView) {
        this.animating = false;
        this.context = context;
        this.listView = listView;
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.context, WidgetsResources.Anim.fade_out);
    }

    /** Tracks which list position each row currently shows while dragging. */
    private class PositionMap {
        /**
         * Each index is a slot in the current order and each value the adapter position shown
         * there. The array starts as the identity and is only rotated, so it stays a permutation.
         */
        private int[] positions;

        public PositionMap(int count) {
            this.positions = new int[count];
            for (int i = 0; i < count; i++) {
                this.positions[i] = i;
            }
        }

        public int positionAt(int index) {
            if (index > -1 && index < this.positions.length) {
                return this.positions[index];
            }
            return -1;
        }

        /**
         * Rotates the range so the value at from lands at to and the others shift one step toward
         * from. For example [0,1,2,3] with move(1,3) becomes [0,2,3,1]. Both indexes must be in
         * range.
         */
        public void move(int from, int to) {
            if (from != to) {
                int[] p = this.positions;
                if (from < to) {
                    int tmp = p[from];
                    for (int i = from; i < to; i++) {
                        p[i] = p[i + 1];
                    }
                    p[to] = tmp;
                    return;
                }
                int tmp = p[from];
                for (int i = from; i > to; i--) {
                    p[i] = p[i - 1];
                }
                p[to] = tmp;
            }
        }

        public int indexOf(int position) {
            int[] p = this.positions;
            for (int i = 0; i < p.length; i++) {
                if (position == p[i]) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("[");
            for (int i : this.positions) {
                s.append(Integer.toString(i));
                s.append(",");
            }
            s.append("]");
            return s.toString();
        }
    }

    /**
     * On a touch down (drop true), cancels the previous drag's unfired drop if that drag changed
     * the order. In every case it then clears the animation on the row at dragPosition, ending the
     * fade that startDrag began.
     */
    private void restoreItem(boolean drop) {
        View dragged;
        if (drop) {
            if ((this.listView instanceof OsListView) && this.startPosition != this.dropPosition) {
                ((OsListView) this.listView).cancelDrop();
            }
        }
        if (this.positions == null || (dragged = getViewForPosition(this.dragPosition)) == null) {
            return;
        }
        dragged.clearAnimation();
    }

    private void stopDrag() {
        if (this.dragging) {
            this.dragging = false;
            restoreItem(false);
            // Fetched first so the field is set before removeView.
            getWindowManager();
            if (this.dragView != null) {
                this.windowManager.removeView(this.dragView);
                // The image is cleared before recycle so the view drops its reference to the
                // bitmap first.
                this.dragView.setImageDrawable(null);
                this.dragBitmap.recycle();
                this.dragBitmap = null;
                this.dragView = null;
            }
            // dropPosition is set only after the overlay is gone, and the drop is posted only if
            // the row ended in another slot.
            this.dropPosition = this.dragPosition;
            if ((this.listView instanceof OsListView) && this.startPosition != this.dropPosition) {
                ((OsListView) this.listView).postDrop(this.startPosition, this.dropPosition);
            }
        }
    }

    /**
     * Needs the down point and offsets that handleTouch recorded beforehand. count is the adapter
     * size used for the PositionMap; a null view or a count below 1 does nothing. On an
     * OsListView, scroll state 2 pauses stretch handling for the whole drag.
     */
    public void startDrag(int position, View view, int count) {
        if (view == null || count < 1) {
            return;
        }
        if (this.listView instanceof OsListView) {
            ((OsListView) this.listView).setScrollState(2);
        }
        this.startPosition = position;
        this.dropPosition = position;
        this.dragPosition = position;
        this.positions = new PositionMap(count);
        view.setDrawingCacheEnabled(true);
        // Copies the drawing cache before it is destroyed, so the overlay owns this bitmap until
        // stopDrag recycles it.
        this.dragBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        this.grabOffsetX = this.downX - view.getLeft();
        this.grabOffsetY = this.downY - view.getTop();
        this.minY = this.rootOffsetY;
        this.maxY = this.rootOffsetY + getLastChildView().getTop();
        this.windowParams = new WindowManager.LayoutParams();
        this.windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.windowParams.gravity = Gravity.TOP | Gravity.START;
        this.windowParams.format = PixelFormat.TRANSLUCENT;
        // not focusable, not touchable, keep screen on, layout in screen
        this.windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        this.windowParams.alpha = 0.8f;
        // Works out to the row's own left on screen: with downX 120, row left 0 and rootOffsetX
        // 40, grabOffsetX is 120 and x is 40.
        this.windowParams.x = (this.downX + this.rootOffsetX) - this.grabOffsetX;
        this.windowParams.y = clampY((this.downY + this.rootOffsetY) - this.grabOffsetY);
        this.dragView = new DragImageView(this.context);
        this.dragView.setImageBitmap(this.dragBitmap);
        getWindowManager().addView(this.dragView, this.windowParams);
        View dragged = getViewForPosition(this.dragPosition);
        dragged.startAnimation(this.fadeOutAnimation);
        this.dragging = true;
    }

    private WindowManager getWindowManager() {
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        }
        return this.windowManager;
    }

    /**
     * With minY 200 and maxY 900, 150 becomes 200 and 950 becomes 900.
     */
    private int clampY(int y) {
        if (y < this.minY) {
            return this.minY;
        }
        if (y > this.maxY) {
            return this.maxY;
        }
        return y;
    }

    /**
     * The child index is the visible span: first 5 and last 12 give child 7.
     */
    private View getLastChildView() {
        int first = this.listView.getFirstVisiblePosition();
        int last = this.listView.getLastVisiblePosition();
        return this.listView.getChildAt(last - first);
    }

    private void updateDragView() {
        if (this.dragView != null) {
            // Only y is updated, so the overlay keeps its starting column and moves vertically
            // only.
            this.windowParams.y = clampY((this.moveY + this.rootOffsetY) - this.grabOffsetY);
            this.windowManager.updateViewLayout(this.dragView, this.windowParams);
        }
    }

    private void checkSwap() {
        int dropIdx;
        if (this.animating) {
            return;
        }
        // Hit-tests the children in their shifted layout and returns the adapter position of the
        // row under the finger; indexOf then gives that row's current slot.
        int pos = this.listView.pointToPosition(this.moveX, this.moveY);
        if (pos == AdapterView.INVALID_POSITION) {
            dropIdx = -1;
        } else {
            dropIdx = this.positions.indexOf(pos);
        }
        if (-1 != dropIdx && this.dragPosition != dropIdx) {
            // moveItem must run before positions.move because it resolves views through the old
            // mapping. For example, dragging slot 2 over slot 4 animates the shift, rotates the
            // map and sets dragPosition to 4.
            moveItem(this.dragPosition, dropIdx);
            this.positions.move(this.dragPosition, dropIdx);
            this.dragPosition = dropIdx;
            this.animating = true;
        }
    }

    /**
     * Down records the touch point and the list's screen offset, move drives the drag, and up or
     * cancel ends it.
     */
    public void handleTouch(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) event.getX();
                this.downY = (int) event.getY();
                // Raw minus local gives the list's screen offset: rawY 500 at y 100 means
                // rootOffsetY 400.
                this.rootOffsetX = (int) (event.getRawX() - this.downX);
                this.rootOffsetY = (int) (event.getRawY() - this.downY);
                restoreItem(true);
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragging) {
                    stopDrag();
                    return;
                }
                return;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    this.moveX = (int) event.getX();
                    this.moveY = (int) event.getY();
                    updateDragView();
                    checkSwap();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Maps a slot to the adapter position it holds, then to a child index relative to the first
     * visible position. It returns null without a map, for a bad slot, or when that child is not
     * on screen.
     */
    private View getViewForPosition(int position) {
        int viewIndex;
        if (this.positions == null || (viewIndex = this.positions.positionAt(position)) < 0) {
            return null;
        }
        int realIndex = viewIndex - this.listView.getFirstVisiblePosition();
        return this.listView.getChildAt(realIndex);
    }

    private void copyBounds(View view, Rect rect) {
        if (view == null || rect == null) {
            return;
        }
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * On end, commits the translation as a real layout at the target's old corner, keeping the
     * view's size. It then clears the animation so the fill-after transform is not added on top of
     * the new position.
     */
    private class SwapAnimationListener implements Animation.AnimationListener {
        private View view;
        private int left;
        private int top;

        public SwapAnimationListener(View view, int left, int top) {
            this.view = view;
            this.left = left;
            this.top = top;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.view.layout(this.left, this.top, this.left + this.view.getWidth(), this.top + this.view.getHeight());
            this.view.clearAnimation();
            DragController.this.animating = false;
        }
    }

    /**
     * Slides the view in slot from onto the bounds of the view in slot to over 100 ms; tops of 300
     * and 400 give a 100 px downward move. Fill before and after hold the view there until the
     * listener lays it out for real. Both slots must resolve to visible views.
     */
    private void animateSwap(int from, int to) {
        View source = getViewForPosition(from);
        View target = getViewForPosition(to);
        Rect cur = new Rect();
        copyBounds(source, cur);
        Rect end = new Rect();
        copyBounds(target, end);
        Animation anim = new TranslateAnimation(0.0f, end.left - cur.left, 0.0f, end.top - cur.top);
        anim.setDuration(100L);
        anim.setFillEnabled(true);
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setAnimationListener(new SwapAnimationListener(source, target.getLeft(), target.getTop()));
        source.startAnimation(anim);
    }

    /**
     * Moving down from 1 to 3: rect takes slot 3's bounds, animateSwap(3,2) and (2,1) slide those
     * rows up one slot each, and the dragged row is laid out at slot 3's old bounds at once.
     * Moving up mirrors this. All bounds are read before any layout changes, since the animations
     * lay out only when they end.
     */
    protected void moveItem(int from, int to) {
        if (from != to) {
            View source = getViewForPosition(from);
            View target = getViewForPosition(to);
            Rect rect = new Rect();
            if (to < from) {
                copyBounds(target, rect);
                for (int i = to; i < from; i++) {
                    animateSwap(i, i + 1);
                }
                source.layout(rect.left, rect.top, rect.right, rect.bottom);
                return;
            }
            copyBounds(target, rect);
            for (int i = to; i > from; i--) {
                animateSwap(i, i - 1);
            }
            source.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }
}
