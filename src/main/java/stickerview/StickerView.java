/*
 * Draws one bitmap through a single Matrix that maps its pixels onto the view, so moving, scaling
 * and rotating are all edits to that matrix. The bitmap is centred once the view has a size, and
 * touches are hit-tested by mapping them back through the inverse. A touch on the bitmap drags and
 * raises the sticker. In edit mode, set from outside, the bottom-right handle scales and rotates
 * about the centre and the top-left one asks the listener to delete. The mode and last touch point
 * carry the gesture from one event to the next.
 */
package stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker that fills its parent and draws one bitmap, first centred. In edit mode it draws a
 * border round the bitmap, a delete handle on its top-left corner and a resize/rotate handle on its
 * bottom-right corner. Touches outside the bitmap and handles are left to the views below.
 */
public class StickerView extends View {

    /**
     * Callbacks to the sticker's owner: onDelete from the delete handle, onSelect when a sticker
     * not in edit mode is touched on its bitmap, and onBringToFront after every touch on the
     * bitmap.
     */
    public interface OperationListener {
        void onDelete();

        void onBringToFront(StickerView sticker);

        void onSelect(StickerView sticker);
    }

    /**
     * The gesture a down event started; it lasts until an event that is neither down nor move.
     */
    private static final int NONE = 0, MOVE = 1, RESIZE = 2;
    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp, the radius of both handles; the border is a sixth of it, 2 dp.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * Set once the bitmap is centred, so later size changes keep the user's placement; a new
     * bitmap clears it.
     */
    private boolean placed;
    private int mode = NONE;
    private float lastX, lastY;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(handleRadius / 6);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        place();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** Centres the bitmap once the view has a size, shrunk to fit where it is larger. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The scale never exceeds 1, so a small bitmap keeps its size. Example: a 400 x 600 view
        // and an 800 x 400 bitmap give min(1, 0.5, 1.5) = 0.5, and the 400 x 200 result is moved
        // by (0, 200).
        float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
        invalidate();
    }

    /** The bitmap's corners on the view: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // This corner order matches the closing loop in onDraw and the handle indexes: 0-1 is
        // top-left, 4-5 is bottom-right.
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    private float[] centre() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    private boolean onHandle(float hx, float hy, float x, float y) {
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch into bitmap pixels tests the true rotated and scaled shape rather than
        // a bounding box.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo joins the last corner back to the first, closing the border.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
            }
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], handleRadius, handlePaint);
            handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(p[4], p[5], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                if (inEdit && onHandle(p[0], p[1], x, y)) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (inEdit && onHandle(p[4], p[5], x, y)) {
                    mode = RESIZE;
                } else if (onBitmap(x, y)) {
                    // Only a sticker not yet in edit mode asks to be selected; the selected one
                    // just moves.
                    if (!inEdit && operationListener != null) {
                        operationListener.onSelect(this);
                    }
                    bringToFront();
                    if (operationListener != null) {
                        operationListener.onBringToFront(this);
                    }
                    mode = MOVE;
                } else {
                    // Returning false on the down event leaves the whole gesture to the views
                    // beneath.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == RESIZE) {
                    // Scales by the change of the handle's distance from the centre and rotates by
                    // the change of its angle round the centre.
                    float[] c = centre();
                    double before = Math.hypot(lastX - c[0], lastY - c[1]);
                    double after = Math.hypot(x - c[0], y - c[1]);
                    // A zero distance gives no ratio or angle, so that move only updates the last
                    // point. Example: a handle going from 50 px to 100 px from the centre along
                    // the same ray scales by 2 and turns 0 degrees.
                    if (before > 0 && after > 0) {
                        float scale = (float) (after / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]));
                        matrix.postScale(scale, scale, c[0], c[1]);
                        matrix.postRotate(degrees, c[0], c[1]);
                    }
                }
                invalidate();
                break;
            default:
                // Up, cancel and every other action end the gesture.
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
