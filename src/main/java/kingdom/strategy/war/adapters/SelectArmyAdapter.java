/*
 * Lists places to choose an army from, each row showing a name and a "count - distance" line.
 * Unlike the other adapters here, it needs only a Context, since it inflates select_army_row
 * itself when no recycled view is given. The views are looked up and bound again on every call.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.SelectArmyDto.Place;

public class SelectArmyAdapter extends BaseAdapter {

	private Context context;
	private List<Place> recs;
	private WkTextView tv1;
	private WkTextView tv2;

	public SelectArmyAdapter(Context context, int resource,
			List<Place> recs) {
		super(context, resource, recs);
		this.context = context;
		this.recs = recs;
	}

	@Override
	public int getCount() {

		// A null list counts as empty instead of throwing.
		if (this.recs == null)
			return 0;

		return this.recs.size();
	}

	@Override
	public Place getItem(int arg0) {
		return recs.get(arg0);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		Place rec = getItem(arg0);
		View v = arg1;

		if (v == null) {
			LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.select_army_row, arg2, false);
		}

		tv1 = (WkTextView) v.findViewById(R.id.textView1);
		tv2 = (WkTextView) v.findViewById(R.id.textView2);

		tv1.setText(rec.name);
		// A count of 40 and a distance of 7 show as "40 - 7".
		tv2.setText(rec.count + " - " + rec.distance);

		return v;
	}

}
