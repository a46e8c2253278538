/*
 * Dims the whole view with semi-transparent black (alpha 0xAA) except for a fully clear circle at
 * a given centre and radius. isCircleClicked lets a caller test whether a touch-down landed inside
 * that hole; it always reports false when the view was created as not clickable.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

public class TransparentCircleView extends View {

    private Point circlePosition;
    private int radius;
    private boolean clickable;

    public TransparentCircleView(Context context, int posX, int posY, int radiusTemp,boolean clickable) {
        super(context);
        // Set the circle properties

        circlePosition = new Point(posX,posY);
        radius = radiusTemp;
        this.clickable = clickable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circlePosition == null) return ;

        // The dark layer is built in an offscreen bitmap so that the CLEAR circle erases only that
        // layer; the combined result is then drawn onto the view's canvas.
        Bitmap overlay = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(overlay);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(0xAA000000);
        tempCanvas.drawRect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight(), backgroundPaint);

        Paint clearPaint = new Paint();
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        tempCanvas.drawCircle(circlePosition.x, circlePosition.y, radius, clearPaint);

        canvas.drawBitmap(overlay, 0, 0, new Paint());
    }

    public boolean isCircleClicked(MotionEvent event) {

        if (!clickable) return false;

        int x = (int)event.getX();
        int y = (int)event.getY();

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Squares are computed as long so that large distances or radii do not overflow int.
            // The boundary counts as inside: with centre (100,100) and radius 50, a touch at
            // (130,140) gives 900+1600=2500 ≤ 2500, which is a hit.
            long dx = x - circlePosition.x;
            long dy = y - circlePosition.y;
            if (dx * dx + dy * dy <= (long) radius * radius) {
                return true;
            }
        }
        return false;
    }

}
