/*
 * ListView that joins long-press drag reordering through DragController with a stretch-style
 * over-scroll through OverScrollHelper. Down, up, move and cancel events go to both helpers before
 * normal ListView handling, and scrollState keeps the two from acting at once. A finished drag
 * returns through postDrop, which delays the DropListener call by 100 ms; a new touch down before
 * then cancels it through cancelDrop. The view registers itself as its own scroll listener and
 * forwards each callback to the caller's listener.
 */
package transsion.widgetslib.widget.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class OsListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
    OverScrollHelper overScroll;
    private DragController dragController;
    private DragController.DropListener dropListener;
    private DelayedDrop mDelayedDrop;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Mode restored when stretching is turned off; its initial 0 is OVER_SCROLL_ALWAYS.
     */
    private int savedOverScrollMode = 0;
    /**
     * Library state shared with the helpers, not the platform scroll state: 0 idle, 1 a touch
     * tracked by the over-scroll helper, 2 a drag in progress, during which stretching is skipped.
     */
    private int scrollState = 0;
    private boolean dragEnabled = true;
    private boolean springEnabled = true;
    /**
     * Platform scroll state from the previous callback, kept to spot a fling that settles to idle.
     */
    private int lastScrollState = 0;
    private Handler handler = new Handler();

    public OsListView(Context context) {
        super(context);
        init(context);
    }

    public OsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.dragController = new DragController(context, this);
        this.overScroll = new OverScrollHelper(this);
        super.setOnScrollListener(this);
    }

    /**
     * Going from 1 to 2 means a drag began during a stretch-tracked touch, so the helper's
     * recorded touch point and deltas are cleared.
     */
    public void setScrollState(int scrollState) {
        if (this.scrollState == 1 && scrollState == 2) {
            this.overScroll.reset();
        }
        this.scrollState = scrollState;
    }

    /**
     * Enabling remembers the current over-scroll mode and turns the platform glow off, since the
     * helper draws its own stretch. Either way the view registers
     * itself with super, because its own setOnScrollListener only stores the caller's listener.
     */
    public void setSpringEnable(boolean enable) {
        this.springEnabled = enable;
        if (enable) {
            this.savedOverScrollMode = getOverScrollMode();
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            setOverScrollMode(this.savedOverScrollMode);
        }
        super.setOnScrollListener(this);
    }

    public void setSortDropListener(DragController.DropListener listener) {
        this.dropListener = listener;
    }

    /**
     * DragController calls this on the next touch down, so a drop still inside its 100 ms delay is
     * discarded.
     */
    public void cancelDrop() {
        this.handler.removeCallbacks(this.mDelayedDrop);
    }

    /**
     * One DelayedDrop is reused and updated with the latest slots; without a drop listener nothing
     * is posted.
     */
    public void postDrop(int from, int to) {
        if (this.dropListener != null) {
            if (this.mDelayedDrop == null) {
                this.mDelayedDrop = new DelayedDrop(from, to);
            } else {
                this.mDelayedDrop.update(from, to);
            }
            this.handler.postDelayed(this.mDelayedDrop, 100L);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.dragEnabled && this.dragController != null) {
            this.dragController.startDrag(position, view, getAdapter().getCount());
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Masks off the pointer index. Any action other than down, up, move and cancel skips drag
        // and stretch handling.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragEnabled) {
                    if (this.dragController != null) {
                        this.dragController.handleTouch(action, event);
                    }
                }
                if (this.springEnabled && this.overScroll != null) {
                    // Below 2 means no drag is running.
                    if (this.scrollState < 2) {
                        result = this.overScroll.handleTouch(action, event);
                    }
                }
                // When the helper reports the list as scaled, super is skipped, so the list does
                // not scroll while stretched.
                return result || super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Only stores the caller's listener; the view stays registered with super and forwards
        // each callback.
        this.scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The bounce runs only when a fling settles to idle and no drag is running.
        if (scrollState == SCROLL_STATE_IDLE && this.lastScrollState == SCROLL_STATE_FLING && this.springEnabled && this.overScroll != null) {
            if (this.scrollState < 2) {
                this.overScroll.springBack();
            }
        }
        this.lastScrollState = scrollState;
        if (this.scrollListener != null) {
            this.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.springEnabled && this.overScroll != null) {
            // The helper needs these counts for its bottom-edge test.
            this.overScroll.setFirstVisibleItem(firstVisibleItem);
            this.overScroll.setVisibleCount(visibleItemCount);
        }
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.overScroll != null && this.springEnabled) {
            // Each frame advances the scale animator, which invalidates again while it runs, so
            // the animation is driven by draw passes.
            this.overScroll.animate();
        }
    }

    /** Reports a finished drag to the drop listener after a short delay. */
    private class DelayedDrop implements Runnable {
        int from;
        int to;

        public DelayedDrop(int from, int to) {
            this.from = from;
            this.to = to;
        }

        public void update(int from, int to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public void run() {
            // Reports the drop, then sets state 0 so stretching resumes.
            OsListView.this.dropListener.onDrop(this.from, this.to);
            OsListView.this.setScrollState(0);
        }
    }
}
