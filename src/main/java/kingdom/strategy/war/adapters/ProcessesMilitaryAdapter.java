/*
 * Lists military processes, each row showing a title, the time left, an arrow and an icon that
 * getProcessImage picks from keywords in the photo string. getView inflates process_row only for
 * new rows, and at that point applies a custom font from the app assets to the title unless the
 * screen is small. Recycled rows therefore keep the font they already have. When the process
 * involves a foreign player, that player's name is underlined in blue inside the title and the
 * arrow is hidden. Otherwise the plain title is shown and the arrow appears.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.ProcessesDto.MilitaryProcessDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class ProcessesMilitaryAdapter extends BaseAdapter {

	private BaseActivity activity;
	public List<MilitaryProcessDto> military_recs;

	private TextView process_title;
	
	private WkImageView process_image, process_arrow;
	private WkTextView process_timeleft;
	private boolean isSmall;

	public ProcessesMilitaryAdapter(BaseActivity context, int textViewResourceId,
			List<MilitaryProcessDto> recs) {
		super(context, textViewResourceId);

		this.activity = context;
		this.military_recs = recs;
		// Read once here, so every row the adapter builds uses the same choice.
		this.isSmall = ScreenUtil.isScreenSmall(activity);
	}

	@Override
	public int getCount() {
		
		// A null list counts as empty instead of throwing.
		if (this.military_recs == null)
			return 0;

		return this.military_recs.size();
	}

	@Override
	public MilitaryProcessDto getItem(int arg0) {
		return military_recs.get(arg0);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		MilitaryProcessDto rec = getItem(arg0);
		View v = arg1;

		if (v == null) {
			LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.process_row, arg2, false);
			
			process_title = (TextView) v.findViewById(R.id.wktv_process_title);
			if(!isSmall){
				// The font file is loaded again for every newly inflated row, but never for
				// recycled ones.
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/ccyoublockhead.ttf");
				process_title.setTypeface(tf);
			}
			
		}

		// The title is looked up again because a recycled row skips the block above, and the field
		// is shared by all rows.
		process_title = (TextView) v.findViewById(R.id.wktv_process_title);
		process_timeleft = (WkTextView) v.findViewById(R.id.wktv_process_time_left);
		process_arrow = (WkImageView) v.findViewById(R.id.imageView1);
		process_image = (WkImageView) v.findViewById(R.id.imageView2);
		String timeleft_text = "";
		// Above 30 seconds the time is formatted, so 31 is formatted while 30 shows the localized
		// "less than a minute" label, with the string resource as fallback.
		if (rec.info.time_left.intValue() > 30)
			timeleft_text = TextConvertUtil.convertSecondsToString(rec.info.time_left.intValue());
		else
			timeleft_text = LanguageUtil.getValue(activity.database.db, "label.less_than_a_minute_left",activity.getString(R.string.less_than_a_minute_left));

		if (rec.info.type_foreign.intValue() == 1) {
			String textResult = "<font color=\'blue\'><u>" + rec.info.foreign_username + "</u></font>";
			// Pattern.quote makes the username match literally, and quoteReplacement stops any $
			// or \ in the markup from being read as group references. Only the first occurrence is
			// wrapped, and text without the name stays unchanged.
			String resultString = rec.info.info_nolink.replaceFirst(Pattern.quote(rec.info.foreign_username), Matcher.quoteReplacement(textResult));
			// Html.fromHtml turns the font and u tags into the blue underline.
			process_title.setText(Html.fromHtml(resultString));
			
			process_arrow.setVisibility(View.GONE);
		} else {
			process_title.setText(rec.info.info_nolink);
			// Visibility is set in both branches so a recycled row does not keep the previous
			// row's arrow state.
			process_arrow.setVisibility(View.VISIBLE);
		}

		process_image.setImageDrawable(getProcessImage(rec.info.photo));
		process_timeleft.setText(timeleft_text);

		return v;
	}

	/**
	 * Checks run in order and the first match wins, so "return_war" gets the war icon because
	 * "war" is tested before "return". When no keyword matches, null is returned and the image
	 * view is cleared. A null photo throws NullPointerException.
	 */
	public Drawable getProcessImage(String photo) {
		Drawable response = null;

		if (photo.contains("transfer"))
			response = activity.getResources().getDrawable(R.drawable.transfer_unit);
		else if (photo.contains("spying"))
			response = activity.getResources().getDrawable(R.drawable.transfer_spy);
		else if (photo.contains("army_approaching"))
			response = activity.getResources().getDrawable(R.drawable.transfer_attackby);
		else if (photo.contains("war"))
			response = activity.getResources().getDrawable(R.drawable.transfer_attack);
		else if (photo.contains("return"))
			response = activity.getResources().getDrawable(R.drawable.transfer_return);

		return response;
	}
}
