/*
 * Binds each building process record to one row of a list, showing an image chosen by the record's
 * type, a title and the time left as text. A row view is inflated only when no recycled view is
 * passed in; otherwise the given view is refilled. The view fields are reassigned on every getView
 * call, so they hold only the most recently bound row.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.ProcessesDto.BuildingsProcessDto;
import kingdom.strategy.war.utils.TextConvertUtil;

public class ProcessesBuildingsAdapter extends BaseAdapter {

	private BaseActivity activity;
	public List<BuildingsProcessDto> recs;

	private ImageView process_image;
	private TextView process_title;
	private WkTextView process_timeleft;

	public ProcessesBuildingsAdapter(BaseActivity context, int resource,
			List<BuildingsProcessDto> recs) {
		super(context, resource, recs);

		this.activity = context;
		this.recs = recs;
	}

	@Override
	public int getCount() {
		return this.recs.size();
	}

	@Override
	public BuildingsProcessDto getItem(int arg0) {
		return recs.get(arg0);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		BuildingsProcessDto rec = getItem(arg0);
		View v = arg1;
		
		String timeleft_text = TextConvertUtil.convertSecondsToString(rec.time_left.intValue());

		if (v == null) {
			LayoutInflater li = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.process_row, arg2, false);
		}

		process_image = (ImageView) v.findViewById(R.id.imageView2);
		process_title = (TextView) v.findViewById(R.id.wktv_process_title);
		process_timeleft = (WkTextView) v.findViewById(R.id.wktv_process_time_left);
		
		ImageView arrow = (ImageView)v.findViewById(R.id.imageView1);
		// The shared row layout has an arrow that this list hides in every row.
		arrow.setVisibility(View.GONE);
		
		// The drawable is looked up by the record's type as its name; getIdentifier returns 0 when
		// no such drawable exists.
		int imageID = activity.getResources().getIdentifier("drawable/"+rec.type, null, activity.getPackageName());
		process_image.setImageResource(imageID);
		
		
		// Short-circuit keeps count unparsed for upgrades; otherwise count "3" gives "text (3)",
		// while "1" shows the text alone.
		if (rec.upgrade.equals("1") ||  Long.parseLong(rec.count) <= 1) {
			process_title.setText(rec.text);
		} else {
			process_title.setText(rec.text + " " + "(" + rec.count + ")");
		}
		
		process_timeleft.setText(timeleft_text);

		return v;
	}
}
