/*
 * Lists casualties from a war report. Each row shows the image ResMapUtil maps the unit type to, a
 * display name derived from the type, and the losses as dead over total. getView inflates a row
 * only when no recycled view is passed in and then rewrites all three views.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.LogsMilitaryNewWarReportDto;
import kingdom.strategy.war.utils.ResMapUtil;

public class LogsMilitaryWarReportCasualtyDetailsAdapter extends BaseAdapter {
	private Context context;
	private List<LogsMilitaryNewWarReportDto.Casualty> recs;

	public LogsMilitaryWarReportCasualtyDetailsAdapter(Context context,
			int rowResId, List<LogsMilitaryNewWarReportDto.Casualty> recs) {
		super(context, rowResId, recs);
		this.context = context;
		this.recs = recs;
	}

	@Override
	public int getCount() {
		// There is no null check, so the list given to the constructor must not be null.
		return this.recs.size();
	}

	@Override
	public LogsMilitaryNewWarReportDto.Casualty getItem(int position) {
		return this.recs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(
					R.layout.logsmilitarywarreportcasualtydetails_row, parent,
					false);
		}
		LogsMilitaryNewWarReportDto.Casualty rec = this.getItem(position);
		ImageView image = (ImageView) convertView
				.findViewById(R.id.imageView1);
		image.setImageResource(ResMapUtil.getImage(rec.type));

		WkTextView text = (WkTextView) convertView
				.findViewById(R.id.textView1);
		// The name drops the type's first character and capitalizes the second, e.g. "_archer"
		// becomes "Archer". The type needs at least two characters.
		text.setText(rec.type.substring(1, 2).toUpperCase()
				+ rec.type.substring(2));

		text = (WkTextView) convertView.findViewById(R.id.textView2);
		// Dead over total, so 3 dead out of 10 shows "3/10".
		text.setText(rec.dead + "/" + rec.total);
		return convertView;
	}
}
