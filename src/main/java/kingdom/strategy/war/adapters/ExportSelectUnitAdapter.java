/*
 * Lets the user choose how many of each unit to send, one row per unit with a seek bar and two
 * buttons. The chosen amounts live in curs, indexed like recs. The plus button, the minus button
 * and the seek bar each update curs, the bar and both button labels, then ask the hosting
 * ExportSelectUnitActivity to recalculate the cost. The button2 label shows the chosen amount and
 * the button1 label shows what remains of the unit's count.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.ExportSelectUnitActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.ExportSelectUnitDto;
import kingdom.strategy.war.utils.ResMapUtil;

public class ExportSelectUnitAdapter extends BaseAdapter {

    private Context context;
    private List<ExportSelectUnitDto.Unit> recs;
    private WkTextView tv1;
    private SeekBar bar;
    private ImageView image;
    private Button increase;
    private Button decrease;

    /**
     * Holds one entry per unit, each starting at 0, with the amount chosen for the unit at the
     * same index. It is sized once in the constructor, so recs must keep its length for the
     * adapter's life.
     */
    public List<Integer> curs = new ArrayList<Integer>();

    public ExportSelectUnitAdapter(BaseActivity context, int row, List<ExportSelectUnitDto.Unit> recs) {
        super(context, row, recs);
        this.context = context;
        this.recs = recs;
        // With a null list curs stays empty and getCount reports zero.
        if (recs != null) {
            for (ExportSelectUnitDto.Unit rec : recs) {
                curs.add(0);
            }
        }
    }

    @Override
    public int getCount() {
        if (recs == null)
            return 0;
        return recs.size();
    }

    @Override
    public ExportSelectUnitDto.Unit getItem(int position) {
        return recs.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ExportSelectUnitDto.Unit record = getItem(position);

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.mapattackrow, parent, false);
        }

        tv1 = (WkTextView) v.findViewById(R.id.textView1);
        image = (ImageView) v.findViewById(R.id.imageView1);
        bar = (SeekBar) v.findViewById(R.id.seekBar1);
        increase = (Button) v.findViewById(R.id.button2);
        decrease = (Button) v.findViewById(R.id.button1);

        tv1.setText("" + record.screenname);
        image.setBackgroundResource(ResMapUtil.getImage(record.type));
        bar.setMax(record.count);
        // Labels are rebuilt from curs so a recycled row shows this unit's selection, not the
        // previous row's.
        decrease.setText("" + (record.count - (curs.get(position))));
        increase.setText("" + String.valueOf(curs.get(position)));

        increase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                Button but = (Button) arg0;
                // Sibling views are reached through the view tree rather than the shared fields,
                // which point at whichever row was bound last. The button must sit in a
                // RelativeLayout inside a LinearLayout that also holds the seek bar, or these
                // casts fail.
                Button bv = (Button) ((RelativeLayout) arg0.getParent()).findViewById(R.id.button1);
                SeekBar sb = (SeekBar) ((LinearLayout) arg0.getParent().getParent()).findViewById(R.id.seekBar1);

                int cur = curs.get(position);
                int max = sb.getMax();
                // A step past the bar's maximum is undone, so the amount stops at the unit's
                // count.
                cur++;
                if (cur > max)
                    cur--;

                curs.set(position, cur);
                sb.setProgress(cur);

                but.setText("" + cur);
                bv.setText("" + (max - cur));

                ((ExportSelectUnitActivity) context).calculateCost();
            }
        });

        decrease.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                Button but = (Button) arg0;
                Button bv = (Button) ((RelativeLayout) arg0.getParent()).findViewById(R.id.button2);
                SeekBar sb = (SeekBar) ((LinearLayout) arg0.getParent().getParent()).findViewById(R.id.seekBar1);

                int cur = curs.get(position);
                int max = sb.getMax();
                // A step below zero is clamped to 0. Here but is the minus button, so it gets the
                // remainder and bv gets the chosen amount.
                cur--;
                if (cur < 0)
                    cur = 0;

                curs.set(position, cur);
                sb.setProgress(cur);
                but.setText("" + (max - cur));
                bv.setText("" + cur);
                ((ExportSelectUnitActivity) context).calculateCost();
            }
        });

        // The step grows by tens while 100 steps would not cover the count, then drops back one
        // power. A count of 5000 goes 1, 10, 100, stops because 10000 is not below 5000, and ends
        // at 10. Any count up to 100 keeps a step of 1.
        int maxStep = 1;
        while (maxStep * 100 < record.count)
            maxStep *= 10;
        if (maxStep != 1)
            maxStep /= 10;

        final int stepSize = maxStep;
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, so the setProgress calls made here do not re-enter
                // this body.
                if (fromUser) {
                    Button bi = (Button) ((LinearLayout) seekBar.getParent()).findViewById(R.id.button2);
                    Button bd = (Button) ((LinearLayout) seekBar.getParent()).findViewById(R.id.button1);

                    // The top position is kept so the full count stays reachable even when it is
                    // not a multiple of the step. Other values are cut down to a multiple by
                    // integer division, so with a step of 10 a drag to 47 becomes 40.
                    if (progress == seekBar.getMax())
                        progress = seekBar.getMax();
                    else
                        progress = (Math.round(progress / stepSize)) * stepSize;

                    seekBar.setProgress(progress);
                    bi.setText("" + progress);
                    bd.setText("" + (seekBar.getMax() - progress));

                    // The minus button is highlighted when nothing is chosen and the plus button
                    // when everything is chosen.
                    if (progress == 0)
                        bd.setBackgroundResource(R.drawable.unitcountbutton_selected);
                    else
                        bd.setBackgroundResource(R.drawable.unitcountbutton_normal);
                    if (seekBar.getMax() == progress)
                        bi.setBackgroundResource(R.drawable.unitcountbutton_selected);
                    else
                        bi.setBackgroundResource(R.drawable.unitcountbutton_normal);

                    curs.set(position, progress);
                    ((ExportSelectUnitActivity) context).calculateCost();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Restores the stored amount after setMax above. This is not a user change, so the
        // listener body does not run.
        bar.setProgress(curs.get(position));

        return v;
    }
}
