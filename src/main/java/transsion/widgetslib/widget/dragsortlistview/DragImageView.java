/*
 * Draws the floating row image for DragController. ImageView paints the bitmap first, then onDraw
 * overlays a rounded rectangle sized to the canvas clip, using one Paint that every constructor
 * prepares through init.
 */
package transsion.widgetslib.widget.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for the floating drag copy. After drawing the bitmap, it paints a rounded rectangle
 * over the whole clip area in SRC_OUT mode, with an opaque black shadow offset 5 px right and
 * down.
 */
public class DragImageView extends ImageView {
    private Paint paint;
    private RectF rect;
    private PorterDuffXfermode xfermode;

    public DragImageView(Context context) {
        super(context);
        this.paint = null;
        this.xfermode = null;
        init();
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = null;
        this.xfermode = null;
        init();
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = null;
        this.xfermode = null;
        init();
    }

    /**
     * Paint, shadow and transfer mode are built once here, so drawing a frame creates no new
     * Paint.
     */
    private void init() {
        this.paint = new Paint();
        this.paint.setColor(-1579033);
        this.paint.setAntiAlias(true);
        this.paint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        this.paint.setXfermode(this.xfermode);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateBounds(canvas);
        // The radius is 10 px on both axes, and the rectangle is drawn after super so it lies over
        // the bitmap.
        canvas.drawRoundRect(this.rect, 10.0f, 10.0f, this.paint);
    }

    /**
     * Allocates a new RectF from the current clip bounds on each draw.
     */
    private Rect updateBounds(Canvas canvas) {
        Rect bounds = canvas.getClipBounds();
        this.rect = new RectF(bounds);
        return bounds;
    }
}
