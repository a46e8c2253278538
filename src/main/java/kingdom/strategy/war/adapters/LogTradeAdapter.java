/*
 * Binds trade log entries to rows inflated from the military spy log layout. Each row shows the
 * entry text, the trade partner with unit price, the date and an image chosen by name. getView
 * inflates a row only when none is recycled, then overwrites each shown view from the report at
 * that position. Labels come from LanguageUtil.getValue with a key and the bundled string
 * resource.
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
import kingdom.strategy.war.dtos.LogTradeDto;
import kingdom.strategy.war.utils.LanguageUtil;

public class LogTradeAdapter extends BaseAdapter {
	private BaseActivity baseActivity;
	private List<LogTradeDto.Report> recs;
	private WkTextView message;
	private WkTextView info;
	private WkTextView time;
	private ImageView image;

	public LogTradeAdapter(BaseActivity baseActivity, int rowResId,
			List<LogTradeDto.Report> recs) {
		super(baseActivity, rowResId, recs);
		this.baseActivity = baseActivity;
		this.recs = recs;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested.
		if (this.recs == null) {
			return 0;
		}
		return this.recs.size();
	}

	@Override
	public LogTradeDto.Report getItem(int position) {
		return this.recs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) this.baseActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.log_military_spy_row, parent,
					false);
		}
		LogTradeDto.Report rep = this.getItem(position);

		message = (WkTextView) convertView.findViewById(R.id.textView1);
		message.setText(rep.info);

		// Read entries use the default text color and unread ones black. The read flag is compared
		// as the string "1".
		if (rep.read.equals("1")) {
			message.setTextColor(baseActivity.getResources().getColor(
					R.color.default_text_color));
		} else {
			message.setTextColor(baseActivity.getResources().getColor(
					R.color.black));
		}

		info = (WkTextView) convertView.findViewById(R.id.textView2);
		// When isSelling is 1 the partner is labelled "to"; any other value labels it "from". The
		// rest of the line, three spaces and the unit price, is the same in both branches.
		if(rep.isSelling==1){
			info.setText(LanguageUtil.getValue(baseActivity.database.db,
				"label.to",
				baseActivity.getString(R.string.to))
				+ ": "
				+ rep.tradedWith
				+ "   "
				+ LanguageUtil.getValue(baseActivity.database.db,
						"label.unit_price",
						baseActivity.getString(R.string.unit_price))
				+ ": " + rep.unitPrice);
		}else{
			info.setText(LanguageUtil.getValue(baseActivity.database.db,
					"label.from",
					baseActivity.getString(R.string.from))
					+ ": "
					+ rep.tradedWith
					+ "   "
					+ LanguageUtil.getValue(baseActivity.database.db,
							"label.unit_price",
							baseActivity.getString(R.string.unit_price))
					+ ": " + rep.unitPrice);
			
		}
		time = (WkTextView) convertView.findViewById(R.id.textView17);
		time.setText(rep.date);

		image = (ImageView) convertView.findViewById(R.id.imageView1);

		// The drawable is looked up at run time by the name in rep.photo; getIdentifier returns 0
		// when no drawable has that name.
		image.setImageResource(baseActivity.getResources().getIdentifier(
				"drawable/" + rep.photo, null,
				baseActivity.getPackageName()));

		return convertView;
	}
}
