/*
 * Lists the units in a military process, each row showing the unit's icon, its screen name with a
 * capital first letter, and its count. The icon is first looked up as the drawable named after the
 * unit type. When no such drawable exists, ResMapUtil's mapping is used instead.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.BarrackDto.Unit;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class ProcessesMilitaryDetailAdapter extends BaseAdapter {

	private BaseActivity activity;
	private List<Unit> recs;

	public ProcessesMilitaryDetailAdapter(BaseActivity context, int resource, List<Unit> recs) {
		super(context, resource, recs);

		this.activity = context;
		this.recs = recs;
	}

	@Override
	public int getCount() {
		return this.recs.size();
	}

	@Override
	public Unit getItem(int arg0) {
		return recs.get(arg0);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View v = arg1;

		if (v == null) {
			LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.logs_militaryspyreport_row, arg2, false);
		}

		Unit rec = getItem(arg0);
		
		int identifier = activity.getResources().getIdentifier("drawable/"+rec.type, null, activity.getPackageName());

		// getIdentifier returns 0 when nothing matches, and that is the only case where the
		// fallback mapping is used.
		if (identifier == 0) {
			identifier = ResMapUtil.getImage(rec.type);
		}
		((ImageView) v.findViewById(R.id.imageView1)).setImageResource(identifier);
		((WkTextView) v.findViewById(R.id.textView1)).setText(TextConvertUtil.capitizeFirstLetter(activity,rec.screenname));
		((WkTextView) v.findViewById(R.id.textView2)).setText("x" + rec.count);

		return v;
	}
}
