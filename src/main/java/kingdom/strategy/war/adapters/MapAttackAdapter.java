/*
 * Backs a list of units to send in an attack, keeping in curs one chosen count per unit, indexed
 * like recs. Each row shows the unit's name and image, a seek bar from 0 to the unit's count, and
 * two buttons: the increase button is labeled with the chosen count and the decrease button with
 * the remainder. Clicks and user drags update curs, the seek bar and both labels, then call
 * calculateCost on the hosting activity, which must be a MapAttackActivity. getView restores each
 * row from curs, so choices survive view recycling.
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
import kingdom.strategy.war.activities.MapAttackActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.MapAttackDto;
import kingdom.strategy.war.utils.ResMapUtil;

public class MapAttackAdapter extends BaseAdapter {
	private List<MapAttackDto.Unit> recs;
	private BaseActivity context;
	private LayoutInflater inf;
	private WkTextView tv1;
	private ImageView image;
	private SeekBar bar;
	private Button decrease;
	private Button increase;
	/**
	 * One entry per unit in recs, each the number of that unit chosen, kept between 0 and the
	 * unit's count; it is public, so code outside the adapter can read the selection.
	 */
	public List<Integer> curs=  new ArrayList<Integer>();

	public MapAttackAdapter(BaseActivity context, int textViewResourceId, List<MapAttackDto.Unit> recs) {
        super(context, textViewResourceId, recs);
        this.context= context;
        this.recs= recs;
        this.inf= (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		if (curs != null) {
			curs.clear();
		} else {
			curs = new ArrayList<Integer>();
		}
		// With a null list the activity is finished and curs stays empty, which matches getCount
		// reporting 0; otherwise every unit starts with none chosen.
		if(recs == null) {
			context.finish();
			return;
		}
		for (MapAttackDto.Unit rec : recs) {
			curs.add(0);
		}
    }
	
	@Override
    public int getCount() {
		if(recs == null) return 0;
        return recs.size();
    }
	
	@Override
    public MapAttackDto.Unit getItem(int i) {
        return this.recs.get(i);
    }
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MapAttackDto.Unit rec= getItem(position);
        
        View row= convertView;
        if(row == null){
        	row= this.inf.inflate(R.layout.mapattackrow, parent, false);
        }

		// These fields are overwritten on each bind and point at the last row bound, so the
		// listeners below look their views up again from the clicked view's parents instead of
		// using them.
		tv1= (WkTextView)row.findViewById(R.id.textView1);
		image= (ImageView)row.findViewById(R.id.imageView1);
    	bar= (SeekBar)row.findViewById(R.id.seekBar1);
    	increase= (Button)row.findViewById(R.id.button2);
        decrease= (Button)row.findViewById(R.id.button1);
		
    	tv1.setText(""+ rec.screenname);
    	image.setBackgroundResource(ResMapUtil.getImage(rec.type));
        bar.setMax(rec.count);
        // For a unit with count 20 and 5 chosen, decrease shows 15 and increase shows 5.
        decrease.setText(""+ (rec.count - curs.get(position)));
        increase.setText(""+ String.valueOf(curs.get(position)));
        
        increase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons share a RelativeLayout parent, and that layout's LinearLayout
                // parent also holds the seek bar, so all three views are found relative to v;
                // position and rec are those captured at bind time.
                final Button decrease= (Button)((RelativeLayout)v.getParent()).findViewById(R.id.button1);
                final Button increase= (Button)((RelativeLayout)v.getParent()).findViewById(R.id.button2);
                final SeekBar bar= (SeekBar) ((LinearLayout)v.getParent().getParent()).findViewById(R.id.seekBar1);
                int cur= curs.get(position);
				int max= rec.count;
                // At the maximum the count stays put, and reaching it gives the increase button
                // the selected background; decrease always returns to normal because a step down
                // is now possible.
                if (cur < max){
                    cur++;
                    if (cur == max) {
                    	increase.setBackgroundResource(R.drawable.unitcountbutton_selected);
                    }
                }
                decrease.setBackgroundResource(R.drawable.unitcountbutton_normal);
                
                curs.set(position, cur);
                bar.setProgress(cur);
				((Button)v).setText(""+cur);
				decrease.setText(""+ (max - cur));
				((MapAttackActivity)context).calculateCost();
            }
        });
        
        decrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	final Button decrease= (Button)((RelativeLayout)v.getParent()).findViewById(R.id.button1);
            	final Button increase= (Button)((RelativeLayout)v.getParent()).findViewById(R.id.button2);
            	final SeekBar bar= (SeekBar) ((LinearLayout)v.getParent().getParent()).findViewById(R.id.seekBar1);
                int cur= curs.get(position);
				int max= rec.count;
                // Stops at zero, and reaching 0 gives the decrease button the selected background;
                // increase goes back to normal because a step up is now possible.
                if (cur> 0){
                    cur--;
                    if (cur == 0) {
						decrease.setBackgroundResource(R.drawable.unitcountbutton_selected);
                    }
                }
                increase.setBackgroundResource(R.drawable.unitcountbutton_normal);
                
                curs.set(position, cur);
                bar.setProgress(cur);
				((Button)v).setText(""+ (max- cur));
                increase.setText(""+cur);
				((MapAttackActivity)context).calculateCost();
            }
        });
		
        //Step size of the bar grows with the unit count
        int multiplyFactor= 1;
        // Grows a power of ten until its hundredfold reaches the count, then divides by ten once:
        // count 50 keeps 1, count 150 gives 10 then 1, and count 2500 gives 100 then 10. The step
        // is 1 up to 1000, 10 up to 10000 and 100 up to 100000.
        while (multiplyFactor * 100 < rec.count) {
        	multiplyFactor*= 10;
        }
        if (multiplyFactor != 1) multiplyFactor = multiplyFactor/10;
        
        final int innerMultiplyFactor= multiplyFactor;
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar bar) { }

            public void onStartTrackingTouch(SeekBar bar) { }

            public void onProgressChanged(SeekBar bar, int v, boolean r) {
            	// Only user drags are handled; a setProgress call from code, including the one
            	// just below and the one at the end of getView, reports fromUser as false and is
            	// ignored here.
            	if (r) {
            		final Button increase= (Button)((LinearLayout)bar.getParent()).findViewById(R.id.button2);
            		final Button decrease= (Button)((LinearLayout)bar.getParent()).findViewById(R.id.button1);
            		int newV= v;
            		// The maximum is kept exact, but any other value is cut down by integer
            		// division to a multiple of the step. With a step of 10, a drag to 537 becomes
            		// 530, while a drag to the maximum stays on it.
            		if (v == bar.getMax()) {
            			newV= bar.getMax();
            		} else {
            			newV= Math.round(v/innerMultiplyFactor)*innerMultiplyFactor;
            		}
            		bar.setProgress(newV);
            		increase.setText(""+newV);
            		decrease.setText(""+(bar.getMax() - newV));
            		
            		// Same background rules as the buttons: selected marks the end the bar has
            		// reached, and normal marks an end that can still move.
            		if (newV == 0) {
						decrease.setBackgroundResource(R.drawable.unitcountbutton_selected);
	                } else {
						decrease.setBackgroundResource(R.drawable.unitcountbutton_normal);
	                }
	                
	                if (bar.getMax() == newV) {
						increase.setBackgroundResource(R.drawable.unitcountbutton_selected);
	                } else {
						increase.setBackgroundResource(R.drawable.unitcountbutton_normal);
	                }
	                
                    curs.set(position, newV);
                    
                    //and calculate results
    				((MapAttackActivity)context).calculateCost();
            	}
            }
        });
        // Restores the stored choice on a new or recycled row; because this call comes from code,
        // the listener does not treat it as a user change.
        bar.setProgress(curs.get(position));
        
        return row;
    }
	

}
