/*
 * Draws a 3x3 dot grid and turns touches into an ordered pattern. onTouchEvent resets on
 * ACTION_DOWN, then addCellAt uses hitCell to find the dot under each point and appends it once,
 * marking it in patternDrawn; on ACTION_UP the listener gets a copy of the pattern. onDraw reads
 * pattern, patternDrawn, displayMode and inStealthMode to draw the connecting path and colour each
 * dot. Cell positions come from the view size minus padding, split into three equal columns and
 * rows.
 */
package com.transsion.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.transsion.res.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 grid for drawing an unlock pattern. A touch adds each cell it passes over once, in order,
 * and lifting the finger reports the pattern.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid. Instances are shared, so one row and column is always the same object.
     */
    public static class Cell {
        /**
         * Filled once in the static block; of only hands out these nine objects, so cells can be
         * compared by identity.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column are 0 to 2.
         */
        public static Cell of(int row, int column) {
            // Out-of-range values fail at once instead of indexing the array.
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",column=" + column + ")";
        }
    }

    public enum DisplayMode {
        /** Drawn cells in the success colour, path in the path colour. */
        Correct,
        /** Drawn cells and path in the error colour. */
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** A touch within this share of the smaller cell side from a dot's centre hits that cell. */
    private static final float HIT_RADIUS_FACTOR = 0.35f;
    /**
     * Share of the smaller cell side used as dot radius; a 100 px cell gives a 10 px dot.
     */
    private static final float DOT_RADIUS_FACTOR = 0.1f;

    /**
     * The cells in drawing order, at most nine because each cell can be added only once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * Mirrors pattern for a quick duplicate check and tells onDraw which dots to colour.
     */
    private final boolean[][] patternDrawn = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inStealthMode = false;
    private boolean tactileFeedbackEnabled = true;
    /**
     * True from the first accepted cell until the finger lifts or the pattern is reset.
     */
    private boolean patternInProgress = false;
    /**
     * Last touch point; the in-progress path ends here.
     */
    private float touchX = -1;
    private float touchY = -1;

    private final boolean squareAspect;
    private final int pathColor;
    private final int regularColor;
    private final int errorColor;
    private final int successColor;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceIds.Styleable.LockPatternView);
        // Only "square" or an absent value keeps the view square; any other value fills the space.
        final String aspect = a.getString(ResourceIds.Styleable.LockPatternView_aspect);
        // Any aspect value other than "square" leaves both sides as measured.
        squareAspect = aspect == null || "square".equals(aspect);
        // Colours from the layout attributes, with fixed fallbacks when an attribute is absent.
        pathColor = a.getColor(ResourceIds.Styleable.LockPatternView_pathColor, 0xFF2196F3);
        regularColor = a.getColor(ResourceIds.Styleable.LockPatternView_regularColor, Color.GRAY);
        errorColor = a.getColor(ResourceIds.Styleable.LockPatternView_errorColor, 0xFFF44336);
        successColor = a.getColor(ResourceIds.Styleable.LockPatternView_successColor, 0xFF2196F3);
        a.recycle();

        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * In stealth mode the path and the drawn cells are not shown, except in Wrong mode.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void enableInput() {
        // Only touches are blocked while input is off; the shown pattern stays.
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * Removes the drawn pattern, goes back to Correct mode and tells the listener.
     */
    public void clearPattern() {
        // Unlike resetPattern, this also reports the clear to the listener.
        resetPattern();
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
    }

    /**
     * Resets without notifying the listener; used at each new touch.
     */
    private void resetPattern() {
        pattern.clear();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                patternDrawn[row][column] = false;
            }
        }
        patternInProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // For example exact sizes 400 by 600 become 400 by 400.
        if (squareAspect) {
            // An unbounded side takes the other side's size.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                height = width;
            } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = height;
            } else {
                width = Math.min(width, height);
                height = width;
            }
        }
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        // For example a 330 px wide view with 15 px padding on each side gives 100 px per column.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * Returns the cell whose dot is within the hit radius of (x, y), or null.
     */
    private Cell hitCell(float x, float y) {
        // With 100 px cells the hit radius is 35 px; it is under half a cell, so hit circles never
        // overlap and at most one cell matches.
        final float hitRadius = Math.min(cellWidth(), cellHeight()) * HIT_RADIUS_FACTOR;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                // Squared distances are compared, so no square root is needed.
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    /**
     * Adds the cell under (x, y) unless it is already in the pattern.
     */
    private void addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        // A point between dots, or over a dot already drawn, adds nothing; passing back over a
        // cell never repeats it.
        if (cell == null || patternDrawn[cell.getRow()][cell.getColumn()]) {
            return;
        }
        // The start is reported on the first accepted cell, so a touch that begins between dots
        // starts when it first reaches one.
        if (!patternInProgress) {
            patternInProgress = true;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
        patternDrawn[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (onPatternListener != null) {
            // The listener gets a copy, so changing it does not affect the view's own list.
            onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Input disabled either by disableInput or by the view's enabled state; touches then pass
        // through unhandled.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch replaces whatever pattern was shown.
                resetPattern();
                addCellAt(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched points come first so fast moves still hit the cells in between.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                addCellAt(event.getX(), event.getY());
                // A tap that hit no dot reports nothing; the listener only ever sees a non-empty
                // pattern.
                if (!pattern.isEmpty()) {
                    // Cleared before the callback, so the path no longer follows the finger and a
                    // listener may reset the view.
                    patternInProgress = false;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch drops its partial pattern and reports the clear.
                if (patternInProgress) {
                    clearPattern();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final boolean wrong = displayMode == DisplayMode.Wrong;
        // Wrong mode always shows the pattern, even in stealth mode, so a failed attempt is
        // visible.
        final boolean showPattern = !inStealthMode || wrong;
        final float dotRadius = Math.min(cellWidth(), cellHeight()) * DOT_RADIUS_FACTOR;

        if (showPattern && !pattern.isEmpty()) {
            // rewind reuses the same Path each frame.
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float x = centerX(cell.getColumn());
                float y = centerY(cell.getRow());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // While drawing, the path follows the finger from the last cell.
            if (patternInProgress) {
                // Only while the finger is down; after lifting, the path ends at the last cell.
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(wrong ? errorColor : pathColor);
            // Stroke width is 0.6 of the dot radius, so a 10 px dot gives a 6 px line.
            pathPaint.setStrokeWidth(dotRadius * 0.6f);
            canvas.drawPath(path, pathPaint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int color = regularColor;
                // Dots not in the pattern, or all dots while the pattern is hidden, use
                // regularColor.
                if (showPattern && patternDrawn[row][column]) {
                    color = wrong ? errorColor : successColor;
                }
                dotPaint.setColor(color);
                canvas.drawCircle(centerX(column), centerY(row), dotRadius, dotPaint);
            }
        }
    }
}
