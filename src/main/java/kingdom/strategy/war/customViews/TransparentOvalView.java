/*
 * Dims the whole view with semi-transparent black (alpha 0xAA) except for a fully clear rectangle
 * given by its edges. isRectangleClicked lets a caller test whether a touch-down landed strictly
 * inside that rectangle; it always reports false when the view was created as not clickable.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class TransparentOvalView extends View {



    private RectF rectanglePosition;
    private boolean clickable;

    public TransparentOvalView(Context context, float left,float top,float right,float bottom,boolean clickable) {
        super(context);
        // Set the rectangle properties
        rectanglePosition = new RectF(left,top,right,bottom);
        this.clickable = clickable;

    }

    @Override
    protected void onDraw(Canvas canvas) {




        // The dark layer is built in an offscreen bitmap so that the CLEAR rectangle erases only
        // that layer, and a new bitmap is allocated on every draw.
        Bitmap overlay = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(overlay);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(0xAA000000);
        tempCanvas.drawRect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight(), backgroundPaint);

        Paint clearPaint = new Paint();
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The hole is drawn with drawRect, so it is a plain rectangle with square corners.
        tempCanvas.drawRect(rectanglePosition,clearPaint);

        canvas.drawBitmap(overlay, 0, 0, new Paint());
    }

    public boolean isRectangleClicked(MotionEvent event) {

        if (!clickable) return false;

        int x = (int)event.getX();
        int y = (int)event.getY();

        if(event.getAction() == MotionEvent.ACTION_DOWN) {

            // Touch coordinates are truncated to int, and the edges themselves do not count: with
            // left 10 and right 110, a touch at x=10 misses.
            if(x > rectanglePosition.left  && x < rectanglePosition.right ) {

                if(y > rectanglePosition.top  && y < rectanglePosition.bottom) {
                    return true;
                }
            }
        }
        return false;
    }

}
