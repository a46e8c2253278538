/*
 * Shows each barracks unit type as a list row and sends produce, upgrade, finish-now and cancel
 * actions as requests through the hosting BarrackActivity. The row layout is chosen from the
 * shared BarrackDto. While something is queued, the queued unit gets a timer row with buttons and
 * the other unlocked units get a blank row; with an empty queue, unlocked units get the production
 * row. Units needing a later age get a greyed passive row. Layout, texts and listeners are bound
 * only when a row is first inflated; later binds refresh just the countdown.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BarrackActivity;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.UnitDetailActivity;
import kingdom.strategy.war.activities.WkApplication;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.BarrackDto;
import kingdom.strategy.war.utils.ImageProcessUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BarrackAdapter extends BaseAdapter {

	private BaseActivity baseActivity;
	private List<BarrackDto.Unit> recs;
	/**
	 * View references shared by all rows; getView nulls them before each bind, so any view the
	 * chosen layout lacks stays null and its setup below is skipped.
	 */
	private WkTextView tv_name, tv_count, tv_level, tv_producing_text, tv_producing_timer, tv_max_produce_limit, tv_next_level, tv_diamonds;
	private EditText et_number;
	private LinearLayout upgrade, btn_add;
	private Button btn_complete_now, btn_cancel;
	/**
	 * Whole barracks response: player age, per-type unit details and production limits, the
	 * ongoing queue entry, time left and the finish-now cost.
	 */
	private BarrackDto dto;
	private ImageView image;

	public BarrackAdapter(BaseActivity baseActivity, int resource,
			List<BarrackDto.Unit> recs, BarrackDto dto) {
		super(baseActivity, resource, recs);
		this.baseActivity = baseActivity;
		this.recs = recs;
		this.dto = dto;
	}

	@Override
	public int getCount() {
		if (recs == null) {
			return 0;
		} else {
			return recs.size();
		}
	}

	@Override
	public BarrackDto.Unit getItem(int position) {
		return recs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BarrackDto.Unit rec = getItem(position);
		boolean isUnitLocked = false;
		// the unit needs a later age than the player has reached
		if (dto.age < (dto.unit_details.get(rec.type).age_no)) {
			isUnitLocked = true;

		}

		final BarrackDto.UnitDetail detail = dto.unit_details.get(rec.type);

		View row = convertView;
		// Cleared so views found for an earlier row are not mistaken for views of this row's
		// layout.
		tv_name = null;
		tv_count = null;
		tv_level = null;
		tv_max_produce_limit = null;
		tv_next_level = null;
		et_number = null;
		btn_add = null;
		upgrade = null;
		tv_producing_text = null;
		tv_producing_timer = null;
		tv_diamonds = null;
		btn_complete_now = null;
		btn_cancel = null;

		LayoutInflater inflater = (LayoutInflater) baseActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Everything up to the timer refresh runs only for a fresh row; a recycled row keeps the
		// layout, texts and listeners it got when it was built.
		if(row == null){
			if (dto.ongoing != null) {// queue is not empty
				// The busy flag follows the queue: it is set when a fresh row is built while
				// something is ongoing and cleared when the queue is empty.
				setAdapterBusy(true);
				// Only the queued unit type gets the layout with timer, finish-now and cancel
				// buttons; other unlocked types get a blank row with no production controls.
				if (dto.ongoing.type.equals(rec.type)) {//ongoing item
					row = inflater.inflate(R.layout.barrack_ongoing_row, parent, false);
					tv_producing_text = (WkTextView) row.findViewById(R.id.textView4);
					tv_producing_timer = (WkTextView) row.findViewById(R.id.textView5);
					tv_count = (WkTextView) row.findViewById(R.id.textView2);
					tv_diamonds = (WkTextView) row.findViewById(R.id.textView6);
					btn_complete_now = (Button) row.findViewById(R.id.button2);
					btn_cancel = (Button) row.findViewById(R.id.button1);
					btn_complete_now.setText(LanguageUtil.getValue(baseActivity.database.db, "label.complete_now", baseActivity.getString(R.string.complete_now)));
					btn_cancel.setText(LanguageUtil.getValue(baseActivity.database.db, "label.cancel", baseActivity.getString(R.string.cancel)));
				} else {
					if (isUnitLocked) { //locked item
						row = inflater.inflate(R.layout.barrack_passive_row, parent, false);
						tv_count = (WkTextView) row.findViewById(R.id.textView2);
						ImageView iv_info = (ImageView) row.findViewById(R.id.imageView2);
						// The info icon is greyed the same way as the unit image to mark the row
						// as locked.
						Bitmap originalImage = BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.info);
						iv_info.setImageBitmap(ImageProcessUtil.toGrayscale(originalImage));
					} else {
						row = inflater.inflate(R.layout.barrack_ongoing_row_blank, parent, false);
						tv_count = (WkTextView) row.findViewById(R.id.textView2);
					}
				}
			} else {
				setAdapterBusy(false);
				if (isUnitLocked) {
					row = inflater.inflate(R.layout.barrack_passive_row, parent, false);
					tv_count = (WkTextView) row.findViewById(R.id.textView2);
					ImageView iv_info = (ImageView) row.findViewById(R.id.imageView2);
					Bitmap originalImage = BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.info);
					iv_info.setImageBitmap(ImageProcessUtil.toGrayscale(originalImage));
				} else {
					// The production row, with count input, add and upgrade buttons, production
					// limit and next-level label, is reached only when the queue is empty and the
					// unit is unlocked.
					row = inflater.inflate(R.layout.barrack_row, parent, false);
					tv_max_produce_limit = (WkTextView) row.findViewById(R.id.textView4);
					tv_next_level = (WkTextView) row.findViewById(R.id.textView5);
					et_number = (EditText) row.findViewById(R.id.editText1);
					btn_add = (LinearLayout) row.findViewById(R.id.button1);
					upgrade = (LinearLayout) row.findViewById(R.id.button2);
					tv_count = (WkTextView) row.findViewById(R.id.textView2);
				}
			}
			tv_name = (WkTextView) row.findViewById(R.id.textView1);
			
			tv_level = (WkTextView) row.findViewById(R.id.textView3);
			image = (ImageView)row.findViewById(R.id.imageView1);
			// Locked units show a greyscale copy decoded from the same image resource; unlocked
			// ones use the resource directly.
			if (isUnitLocked) {
				Bitmap originalImage = BitmapFactory.decodeResource(baseActivity.getResources(), ResMapUtil.getImage(rec.type));
				image.setImageBitmap(ImageProcessUtil.toGrayscale(originalImage));
			} else {
				image.setImageResource(ResMapUtil.getImage(rec.type));
			}
			tv_name.setText(rec.screenname + "");
			// Locked rows show the required age name followed by its number, such as (3), instead
			// of count and level. An unlocked unit at level 3 of maxlevel 5 shows 3/5 after the
			// level label.
			if (isUnitLocked) {// locked items
				if (tv_count != null) {
					tv_count.setText(LanguageUtil.getValue(baseActivity.database.db, "label.age", baseActivity.getString(R.string.age)) + ": " + LanguageUtil.getValue(baseActivity.database.db, detail.age_name, detail.age_name) + " (" + detail.age_no + ")");
				}
			} else {
				if (tv_count != null && rec.count != null) {
					tv_count.setText("x" + rec.count);
				}
				if (tv_level != null) {
					tv_level.setText(LanguageUtil.getValue(baseActivity.database.db, "label.lvl", baseActivity.getString(R.string.level)) + " : " + rec.level + "/" + rec.maxlevel);
				}
			}
			
			// Only the production row has this view; it shows the server's production maximum for
			// this type.
			if (tv_max_produce_limit != null ) {
					tv_max_produce_limit.setText(dto.max_prods.get(rec.type) + "");
			}

			// With level 3 and maxlevel 5 the label names level 4; at max level the label keeps
			// its inflated text.
			if(rec.level < rec.maxlevel){
				if (tv_next_level != null) {
					tv_next_level.setText(LanguageUtil.getValue(baseActivity.database.db, "label.lvl", baseActivity.getString(R.string.level)) + " " + (rec.level + 1));
				}
			}

			if (tv_producing_text != null) {
				// tv_producing_text is only found in the ongoing branch, so dto.ongoing is
				// non-null here. An upgrade value of "1" marks an upgrade; any other value counts
				// as production and shows the queued count.
				if (dto.ongoing != null && dto.ongoing.upgrade != null && dto.ongoing.upgrade.equals("1")) {
					tv_producing_text.setText(LanguageUtil.getValue(baseActivity.database.db, "upgrading", baseActivity.getString(R.string.upgrading)) + "...");
				} else {
					tv_producing_text.setText(LanguageUtil.getValue(baseActivity.database.db, "producing", baseActivity.getString(R.string.producing)) + "...(" + dto.ongoing.count + ")");
				}
			}
			if (tv_diamonds != null) {
				tv_diamonds.setText(dto.complete_now_cost);
			}

			// Final copy so the add listener reads this row's input even after the shared field
			// has moved on to another row; small-screen resources get tighter input padding.
			final EditText countText = et_number;
			if(countText != null && baseActivity.getString(R.string.screen) .equals("Small")){
				et_number.setPadding(8,0,0,2);
			}

			if (btn_add != null) {
				btn_add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BarrackActivity activity = (BarrackActivity) baseActivity;
						activity.clearServices();
						String count = countText.getText().toString();

						// The keyboard is hidden only when something was typed; an empty entry
						// still falls through to the parse and its error toast.
						if (!count.equals("")) {
							activity.hideKeyboard();
						}
						int value = 0;
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						// Zero, negative and non-numeric input all end in the same toast with no
						// request; for input 5 the POST carries count 5 and this unit's type.
						try {
							value = Integer.parseInt(count);
							if (value < 1) {
								throw new Exception();
							}
						} catch (Exception e) {
							activity.showCustomToast(LanguageUtil.getValue(baseActivity.database.db, "info.enter_positive_numeric_values", baseActivity.getString(R.string.enter_positive_numeric_values)));
							return;
						}
						params.add(new BasicNameValuePair("count", value + ""));
						params.add(new BasicNameValuePair("unittype", rec.type));
						activity.startVolleyRequest(Request.Method.POST, params, "building/produce/barracks", activity.otherRequestsListener);
					}
				});
			}

			if (btn_complete_now != null) {
				btn_complete_now.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Finish-now needs the queued entry's id; without a queue the activity is
						// closed instead.
						if (dto != null && dto.ongoing != null) {
							complete(rec.type, dto.ongoing.id + "");
						} else {
							baseActivity.finish();
						}
					}
				});
			}

			if (btn_cancel != null) {
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
					}
				});
			}

			if (upgrade != null) {
				// At max level the upgrade button is hidden; below it the button is shown and
				// wired to request the upgrade.
				if(rec.maxlevel == rec.level){
					upgrade.setVisibility(View.GONE);
				} else {
					upgrade.setVisibility(View.VISIBLE);
					upgrade.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							upgrade(rec.type);
						}
					});
				}
			}
			
			if(image != null){
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (dto != null) {
							// The detail screen receives the whole barracks data through static
							// fields on WkApplication, and the unit type through the TYPE extra.
							WkApplication.dto = dto;
							WkApplication.dtoClass = dto.getClass();
							Intent intent = new Intent(baseActivity, UnitDetailActivity.class);
							intent.putExtra("TYPE", rec.type);
							baseActivity.startActivity(intent);
						} else {
							baseActivity.finish();
						}
					}
				});
			}
		} 

		// Runs for fresh and recycled rows alike, so the queued unit's countdown follows
		// dto.time_left on every bind. The view is looked up again because the shared field may
		// point at another row.
		if (dto.ongoing != null) {
			if(dto.ongoing.type.equals(rec.type)){
				tv_producing_timer = (WkTextView) row.findViewById(R.id.textView5);
				if (tv_producing_timer != null) {
					tv_producing_timer.setText(TextConvertUtil.convertSecondsToString(dto.time_left));
				}
			}
		}
		return row;
	}

	/**
	 * Picks the finish-now endpoint: an upgrade is finished by unit type and a production run by
	 * its queue id. Both are GET requests with confirm_box=1.
	 */
	private void complete(String unitType, String ongoing_id){
		BarrackActivity baseActivity = (BarrackActivity)this.baseActivity;

		if (dto.ongoing.upgrade != null && dto.ongoing.upgrade.equals("1")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("confirm_box", "1"));
			baseActivity.startVolleyRequest(Request.Method.GET, params, "shop/perform/instantfinish/" + unitType, baseActivity.otherRequestsListener);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("confirm_box", "1"));
			baseActivity.startVolleyRequest(Request.Method.GET, params, "shop/perform/productionfinish/" + ongoing_id, baseActivity.otherRequestsListener);
		}
	}

	/**
	 * The upgrade request sends no parameters; the unit type is carried in the path.
	 */
	private void upgrade(String unitType){
		BarrackActivity baseActivity = (BarrackActivity)this.baseActivity;
		baseActivity.startVolleyRequest(Request.Method.GET, null, "building/upgrade/barracks/" + unitType, baseActivity.otherRequestsListener);
	}

	/**
	 * Cancellation goes through the barracks view endpoint with cancel=true rather than through a
	 * separate path.
	 */
	private void cancel(){
		BarrackActivity baseActivity = (BarrackActivity) this.baseActivity;
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("cancel", "true"));
		baseActivity.startVolleyRequest(Request.Method.GET, params, "building/view/barracks", baseActivity.otherRequestsListener);
	}
}
