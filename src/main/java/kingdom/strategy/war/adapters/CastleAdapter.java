/*
 * Builds the rows of the castle building: one per unit type, plus the castle itself, whose type
 * ends in "castle". For each row it picks a layout from several facts: whether the row is the
 * castle, whether a job is ongoing, whether that job is this row's type, whether the job is an
 * upgrade, and whether the player's age is too low for the unit. It then fills in text and images,
 * greying out locked units, and attaches click handlers. These handlers send produce, upgrade,
 * complete and cancel requests through the CastleActivity's otherRequestsListener, or open a
 * detail screen. All of this binding happens only when a new row is inflated. A recycled row only
 * gets its countdown timer refreshed.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.CastleActivity;
import kingdom.strategy.war.activities.CastleUnitDetailActivity;
import kingdom.strategy.war.activities.UnitDetailActivity;
import kingdom.strategy.war.activities.WkApplication;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.BarrackDto;
import kingdom.strategy.war.dtos.BarrackDto.Unit;
import kingdom.strategy.war.dtos.BarrackDto.UnitDetail;
import kingdom.strategy.war.utils.ImageProcessUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The class to be used as an adapter for the castle building, as in
 * producing units and upgrading the castle. Dto contains the units and
 * information about them, as well as the unit already being produced
 * 
 * 
 */

public class CastleAdapter extends BaseAdapter
{
	
	/**
	 * These view fields are shared across getView calls and hold only the current row's views,
	 * which is why getView resets them before inflating.
	 */
	private BaseActivity				baseActivity;
	
	private WkTextView					name;
	private WkTextView					count;
	private ImageView					image;
	private WkTextView					max;
	private WkTextView					next_level;
	private WkTextView					level;
	private EditText					number;
	private LinearLayout				add;
	private LinearLayout				improve;
	private WkTextView					producing_text;
	private WkTextView					producing_timer;
	private WkTextView					diamonds;
	private Button						complete_now;
	private Button						cancel;
	/**
	 * Holds the unit details keyed by type, the player's age, any ongoing job with its time left,
	 * per-type production limits and the cost of completing instantly.
	 */
	private BarrackDto					dto;
	private List<Unit>					recs;
	
	public CastleAdapter(BaseActivity activity, int rowId, List<Unit> recs, BarrackDto dto)
	{
		super(activity, rowId, recs);
		this.baseActivity = activity;
		this.recs = recs;
		this.dto = dto;
	}
	
	// ----METHODS----//
	
	/**
	 * @see BaseAdapter#getCount()
	 */
	@Override
	public int getCount()
	{
		if (recs == null)
			return 0;
		else
			return recs.size();
	}
	
	/**
	 * @see BaseAdapter#getItem(int)
	 */
	@Override
	public BarrackDto.Unit getItem(int position)
	{
		return recs.get(position);
	}
	
	@Override
	public View getView(final int position, View row, ViewGroup parent)
	{
		Unit rec = getItem(position);
		UnitDetail detail;
		boolean isLocked;
		// A unit is locked while the player's age is below the age the unit needs. For example,
		// age 2 against age_no 3 locks it, and age 3 unlocks it.
		if (dto.age < dto.unit_details.get(rec.type).age_no)
		{
			isLocked = true;
		}
		else
		{
			isLocked = false;
		}
		detail = dto.unit_details.get(rec.type);
		
		// Clearing every shared field first means the null checks below only see views that this
		// row's layout actually contains, not ones left over from the previous row.
		name = null;
		count = null;
		level = null;
		max = null;
		next_level = null;
		number = null;
		add = null;
		improve = null;
		producing_text = null;
		producing_timer = null;
		diamonds = null;
		complete_now = null;
		cancel = null;
		
		LayoutInflater sLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layout choice and all binding sit inside this block. A recycled row keeps whatever
		// layout and listeners it was first built with.
		if (row == null)
		{
			if (!rec.type.endsWith("castle"))
			{
				if (dto.ongoing != null)
				{
					// Marks the adapter busy for non-castle rows whenever any job is running, and
					// not busy when none is.
					setAdapterBusy(true);
					if (dto.ongoing.type.equals(rec.type))
					{
						// A non-zero upgrade flag gets the layout with the complete-now button and
						// diamond cost. A plain production gets the market-style row, which offers
						// only cancel.
						if (dto.ongoing.upgrade != null && !dto.ongoing.upgrade.equals("0"))
						{
							row = sLayoutInflater.inflate(R.layout.barrack_ongoing_row, parent, false);
							producing_text = (WkTextView) row.findViewById(R.id.textView4);
							producing_timer = (WkTextView) row.findViewById(R.id.textView5);
							count = (WkTextView) row.findViewById(R.id.textView2);
							diamonds = (WkTextView) row.findViewById(R.id.textView6);
							complete_now = (Button) row.findViewById(R.id.button2);
							cancel = (Button) row.findViewById(R.id.button1);
							complete_now.setText(LanguageUtil.getValue(baseActivity.database.db, "label.complete_now",
									baseActivity.getString(R.string.complete_now)));
							cancel.setText(LanguageUtil.getValue(baseActivity.database.db, "label.cancel", baseActivity.getString(R.string.cancel)));
						}
						else
						{
							row = sLayoutInflater.inflate(R.layout.market_ongoing_row, parent, false);
							producing_text = (WkTextView) row.findViewById(R.id.textView4);
							producing_timer = (WkTextView) row.findViewById(R.id.textView5);
							count = (WkTextView) row.findViewById(R.id.textView2);
							cancel = (Button) row.findViewById(R.id.button1);
						}
					}
					else if (isLocked)
					{
						// A locked unit gets the passive row, with the info icon drawn in
						// grayscale.
						row = sLayoutInflater.inflate(R.layout.barrack_passive_row, parent, false);
						count = (WkTextView) row.findViewById(R.id.textView2);
						ImageView image = (ImageView) row.findViewById(R.id.imageView2);
						
						image.setImageBitmap(ImageProcessUtil.toGrayscale(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.info)));
					}
					else
					{
						row = sLayoutInflater.inflate(R.layout.barrack_ongoing_row_blank, parent, false);
						count = (WkTextView) row.findViewById(R.id.textView2);
					}
				}
				else
				{
					setAdapterBusy(false);
					if (isLocked)
					{
						row = sLayoutInflater.inflate(R.layout.barrack_passive_row, parent, false);
						count = (WkTextView) row.findViewById(R.id.textView2);
						ImageView image = (ImageView) row.findViewById(R.id.imageView2);
						
						image.setImageBitmap(ImageProcessUtil.toGrayscale(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.info)));
					}
					else
					{
						row = sLayoutInflater.inflate(R.layout.barrack_row, parent, false);
						max = (WkTextView) row.findViewById(R.id.textView4);
						next_level = (WkTextView) row.findViewById(R.id.textView5);
						number = (EditText) row.findViewById(R.id.editText1);
						add = (LinearLayout) row.findViewById(R.id.button1);
						improve = (LinearLayout) row.findViewById(R.id.button2);
						count = (WkTextView) row.findViewById(R.id.textView2);
					}
				}
			}
			else
			{
				// The castle row never calls setAdapterBusy. While a job for some other type is
				// running, it gets the blank layout and no buttons.
				if (dto.ongoing != null)
				{
					if (dto.ongoing.type.equals(rec.type))
					{
						row = sLayoutInflater.inflate(R.layout.castle_ongoing_row, parent, false);
						producing_text = (WkTextView) row.findViewById(R.id.textView4);
						producing_timer = (WkTextView) row.findViewById(R.id.textView5);
						diamonds = (WkTextView) row.findViewById(R.id.textView6);
						complete_now = (Button) row.findViewById(R.id.button2);
						cancel = (Button) row.findViewById(R.id.button1);
					}
					else
					{
						row = sLayoutInflater.inflate(R.layout.castle_ongoing_row_blank, parent, false);
					}
				}
				else
				{
					row = sLayoutInflater.inflate(R.layout.castle_row, parent, false);
					next_level = (WkTextView) row.findViewById(R.id.textView5);
					improve = (LinearLayout) row.findViewById(R.id.button2);
				}
			}
			// These three views are read from every layout, so every layout is expected to provide
			// them.
			name = (WkTextView) row.findViewById(R.id.textView1);
			level = (WkTextView) row.findViewById(R.id.textView3);
			image = (ImageView) row.findViewById(R.id.imageView1);
			
			if (isLocked)
			{
				// Locked units show their own picture converted to grayscale, while unlocked ones
				// use the resource directly.
				Bitmap bmp = BitmapFactory.decodeResource(baseActivity.getResources(), ResMapUtil.getImage(rec.type));
				image.setImageBitmap(ImageProcessUtil.toGrayscale(bmp));
			}
			else
			{
				image.setImageResource(ResMapUtil.getImage(rec.type));
			}
			
			name.setText("" + rec.screenname);
			if (isLocked)
			{
				// A locked row shows the age it needs, such as the localized age label, then the
				// localized age name, then the age number in brackets, for example "(3)".
				if (count != null)
					count.setText(LanguageUtil.getValue(baseActivity.database.db, "label.age", baseActivity.getString(R.string.age))
							+ ": "
							+ LanguageUtil.getValue(baseActivity.database.db, detail.age_name, detail.age_name) + " (" + detail.age_no + ")");
			}
			else
			{
				if (count != null && rec.count != null)
				{
					count.setText("x" + rec.count);
				}
				if (level != null)
				{
					// Shows current and maximum level, for example level 2 of 5 shows as "2/5"
					// after the label.
					level.setText(LanguageUtil.getValue(baseActivity.database.db, "label.lvl", baseActivity.getString(R.string.level)) + " : "
							+ rec.level + "/" + rec.maxlevel);
				}
			}
			
			if (max != null)
			{
				max.setText("" + dto.max_prods.get(rec.type));
			}
			// The next level is shown only while below the maximum, so level 2 of 5 shows level 3.
			if (rec.level < rec.maxlevel)
			{
				if (next_level != null)
					next_level.setText(LanguageUtil.getValue(baseActivity.database.db, "label.lvl", baseActivity.getString(R.string.level)) + " "
							+ (rec.level + 1));
			}
			if (diamonds != null)
				diamonds.setText(dto.complete_now_cost);
			
			// producing_text is only found in the ongoing layouts, so dto.ongoing is non-null
			// whenever this block runs. An upgrade flag of "1" shows "upgrading...", and anything
			// else shows "producing..." with the job's unit count.
			if (producing_text != null)
			{
				if (dto.ongoing != null && dto.ongoing.upgrade != null && dto.ongoing.upgrade.equals("1"))
				{
					producing_text.setText(LanguageUtil
							.getValue(baseActivity.database.db, "upgrading", baseActivity.getString(R.string.upgrading)) + "...");
				}
				else
				{
					producing_text.setText(LanguageUtil.getValue(baseActivity.database.db, "producing", baseActivity.getString(R.string.producing))
							+ "... (" + dto.ongoing.count + ")");
				}
				
			}
			// keep this row's input field; the shared field is reset on every getView call
			final EditText numberText = number;
			if (numberText != null)
				if (baseActivity.getString(R.string.screen).equals("Small"))
					number.setPadding(8, 0, 0, 2);
			if (add != null)
			{
				add.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CastleActivity activity = (CastleActivity) baseActivity;
						
						String numberString = numberText.getText().toString();
						// The keyboard is hidden only when something was typed. An empty field
						// falls through to the parse below and shows the toast instead.
						if (!numberString.equals(""))
							activity.hideKeyboard();
						
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						int number;
						try
						{
							// Any parse failure or a value below 1 is treated alike: "5" is sent
							// as count=5, while "0", "-2" or "abc" show the toast and send
							// nothing.
							number = Integer.parseInt(numberString);
							if (number < 1)
								throw new Exception();
						}
						catch (Exception e)
						{
							activity.showCustomToast(LanguageUtil.getValue(baseActivity.database.db, "info.enter_positive_numeric_values",
									baseActivity.getString(R.string.enter_positive_numeric_values)));
							return;
						}
						
						params.add(new BasicNameValuePair("count", "" + number));
						params.add(new BasicNameValuePair("unittype", rec.type));
						// The request is a POST to building/produce/castle carrying the count and
						// the row's unit type.
						activity.startVolleyRequest(Request.Method.POST, params, "building/produce/castle",
								activity.otherRequestsListener, false, true, true);
						
					}
				});
			}
			
			if (complete_now != null)
			{
				complete_now.setText(LanguageUtil.getValue(baseActivity.database.db, "label.complete_now",
						baseActivity.getString(R.string.complete_now)));
				complete_now.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The ongoing job's id is read at click time. If the data is gone, the
						// activity is closed instead.
						if (dto != null && dto.ongoing != null)
						{
							complete(rec.type, "" + dto.ongoing.id);
						}
						else
							baseActivity.finish();
						
					}
					
				});
			}
			
			if (cancel != null)
			{
				cancel.setText(LanguageUtil.getValue(baseActivity.database.db, "label.cancel", baseActivity.getString(R.string.cancel)));
				cancel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						cancel();
					}
					
				});
			}
			
			if (improve != null)
			{
				// The upgrade button is hidden once the level equals the maximum.
				if (rec.maxlevel == rec.level)
				{
					improve.setVisibility(View.GONE);
				}
				else
				{
					improve.setVisibility(View.VISIBLE);
					improve.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							upgrade(rec.type);
						}
					});
				}
			}
			
			if (image != null)
			{
				image.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (dto != null)
						{
							// The data is passed to the detail screen through static fields on the
							// application class, and only the type travels in the intent.
							WkApplication.dto = dto;
							WkApplication.dtoClass = dto.getClass();
							// Only "rcastle" opens the castle detail screen; every other type
							// opens the unit detail screen.
							if (rec.type.equals("rcastle"))
							{
								Intent intent = new Intent(baseActivity, CastleUnitDetailActivity.class);
								intent.putExtra("TYPE", rec.type);
								baseActivity.startActivity(intent);
							}
							else
							{
								Intent intent = new Intent(baseActivity, UnitDetailActivity.class);
								intent.putExtra("TYPE", rec.type);
								baseActivity.startActivity(intent);
							}
							
						}
						else
							baseActivity.finish();
						
					}
				});
			}
		}
		
		// This runs for every call, including recycled rows, so the ongoing type's row gets its
		// countdown refreshed from time_left seconds on each bind.
		if (dto.ongoing != null)
			if (dto.ongoing.type.equals(rec.type))
			{
				producing_timer = (WkTextView) row.findViewById(R.id.textView5);
				if (producing_timer != null)
				{
					producing_timer.setText(TextConvertUtil.convertSecondsToString(dto.time_left.intValue()));
				}
			}
		return row;
		
	}
	
	// ----NETWORK REQUESTS----//
	
	/**
	 * Initiates a request to finish the ongoing process instantly, given the
	 * unittype, and the the ongoing process
	 * 
	 * @param unittype
	 * @param ongoingId
	 */
	public void complete(String unittype, String ongoingId)
	{
		// Reads dto.ongoing directly, so an ongoing job must exist; the complete-now click handler
		// checks this before calling.
		final CastleActivity activity = (CastleActivity) baseActivity;
		// An upgrade flag of "1" finishes the upgrade through instantfinish, keyed by unit type.
		// Otherwise the production is finished through productionfinish, keyed by the ongoing
		// job's id.
		if (dto.ongoing.upgrade != null && dto.ongoing.upgrade.equals("1"))
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("confirm_box", "1"));
			activity.startVolleyRequest(Request.Method.GET, params, "shop/perform/instantfinish/" + unittype, activity.otherRequestsListener, false,
					true, true);
		}
		else
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("confirm_box", "1"));
			activity.startVolleyRequest(Request.Method.GET, params, "shop/perform/productionfinish/" + ongoingId, activity.otherRequestsListener, false,
					true, true);
		}
		
	}
	
	/**
	 * Initiates a request to upgrade the given unittype
	 * 
	 * @param unittype
	 */
	public void upgrade(String unittype)
	{
		CastleActivity activity = (CastleActivity) baseActivity;
		// The upgrade is a GET with no parameters, and the unit type is appended to the path.
		activity.startVolleyRequest(Request.Method.GET, null, "building/upgrade/castle/" + unittype, activity.otherRequestsListener, false, true, true);
	}
	
	public void cancel()
	{
		CastleActivity activity = (CastleActivity) baseActivity;
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("cancel", "true"));
		// Cancelling is a GET to the castle's view path with cancel=true.
		activity.startVolleyRequest(Request.Method.GET, params, "building/view/castle", activity.otherRequestsListener, false, true, true);
	}
}
