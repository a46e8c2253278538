/*
 * A styled TextView placed in a ViewGroupOverlay, where no parent lays it out, so place() measures
 * it at its natural size and lays it out by hand. Its right edge goes on the target's right edge
 * and its top on the target's top. The constructor attaches it and re-places it after each layout
 * change of the target; show sets the text, makes it visible and places it, and hide only makes it
 * gone.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// The number badge of a panel button or a tab: a count in a red disc, drawn over the top right
// corner of its target (in the overlay of the target, or of its parent) so the layout stays as it is.
public class WkBadgeView extends TextView {
    private View target;
    private ViewGroup host;

    public WkBadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable disc = new GradientDrawable();
        disc.setColor(Color.RED);
        // A 10dp radius with a 20dp minimum size makes a one-digit badge a circle and a longer one
        // a pill.
        disc.setCornerRadius(10 * density);
        setBackground(disc);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (20 * density));
        setMinHeight((int) (20 * density));
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        // Hidden until show is called.
        setVisibility(View.GONE);

        // The target must already be a ViewGroup or sit in one when the badge is made, or the
        // overlay cannot be reached.
        host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
        host.getOverlay().add(this);
        target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                place();
            }
        });
    }

    public void show(String number) {
        setText(number);
        setVisibility(View.VISIBLE);
        place();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void place() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        // When the target is its own host, coordinates are inside it, so the right edge is its
        // width and the top is 0. Otherwise the target's position in its parent is used: a target
        // spanning 100 to 180 at top 20, with a 24x20 badge, gives bounds 156,20 to 180,40.
        int right = target == host ? target.getWidth() : target.getRight();
        int top = target == host ? 0 : target.getTop();
        layout(right - getMeasuredWidth(), top, right, top + getMeasuredHeight());
    }
}
