/*
 * Lists trade processes, each row showing the process text, the formatted time left and the same
 * trade-route icon. The row's arrow is always hidden. As in the military list, a new row gets the
 * custom title font from the app assets unless the screen is small, and recycled rows keep the
 * font they already have. The time is always formatted from seconds, with no "less than a minute"
 * label for short times.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.ProcessesDto.TradeProcessDto;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class ProcessesTradeAdapter extends BaseAdapter {

	private BaseActivity activity;
	public List<TradeProcessDto> recs;

	private TextView process_title;
	private WkImageView process_image;
	private WkTextView process_timeleft;
	private boolean isSmall;

	public ProcessesTradeAdapter(BaseActivity context, int resource,
			List<TradeProcessDto> recs) {
		super(context, resource, recs);

		this.activity = context;
		this.recs = recs;
		this.isSmall = ScreenUtil.isScreenSmall(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		if(this.recs == null){
			return 0;
		}
		return this.recs.size();
	}

	@Override
	public TradeProcessDto getItem(int arg0) {
		return recs.get(arg0);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		TradeProcessDto rec = getItem(arg0);
		View v = arg1;
		
		// Computed before inflation, so a null time_left throws before any view work is done.
		String timeleft_text = TextConvertUtil.convertSecondsToString(rec.info.time_left.intValue());

		if (v == null) {
			LayoutInflater li = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.process_row, arg2, false);
			
			process_title = (TextView) v.findViewById(R.id.wktv_process_title);
			if(!isSmall){
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/ccyoublockhead.ttf");
				process_title.setTypeface(tf);
			}
		}
		
		// Looked up again because a recycled row skips the block above, and the field is shared by
		// all rows.
		process_title = (TextView) v.findViewById(R.id.wktv_process_title);
		process_timeleft = (WkTextView) v.findViewById(R.id.wktv_process_time_left);
		process_image = (WkImageView) v.findViewById(R.id.imageView2);
		
		ImageView arrow = (ImageView) v.findViewById(R.id.imageView1);
		arrow.setVisibility(View.GONE);
		
		process_title.setText(rec.info.info_nolink);
		process_timeleft.setText(timeleft_text);
		
		// Every row gets the same icon, whatever the trade's details are.
		Drawable trade_route = activity.getResources().getDrawable(R.drawable.transfer_trade);
		process_image.setImageDrawable(trade_route);

		return v;
	}
}
