/*
 * Each row is built from one BarrackDto.Unit and the shared BarrackDto. The unit's detail gives
 * the age that unlocks it. dto.ongoing decides whether the row is the running job, a blank row
 * beside another unit's job, or a row with produce and upgrade controls. Every button only sends a
 * request through WorkshopActivity.startVolleyRequest with its otherRequestsListener, and the
 * adapter never edits the dto. Layout and listeners are set once, when a row is inflated, while
 * the countdown text is rewritten on every getView call.
 */
package kingdom.strategy.war.adapters;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.UnitDetailActivity;
import kingdom.strategy.war.activities.WkApplication;
import kingdom.strategy.war.activities.WorkshopActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.BarrackDto;
import kingdom.strategy.war.utils.ImageProcessUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// The siege workshop's units, in the rows of the barracks: producing, upgrading, the ongoing
// production with its timer, and the units that a later age unlocks.
public class WorkshopAdapter extends BaseAdapter {

	/**
	 * The activity supplies the strings database, the keyboard and toast helpers, and the request
	 * method that every button uses.
	 */
	private WorkshopActivity activity;
	/**
	 * The units shown, one row each; may be null, which getCount treats as an empty list.
	 */
	private List<BarrackDto.Unit> recs;
	/**
	 * State shared by all rows: the player's age, each unit's detail, the ongoing job, its time
	 * left and the complete-now cost.
	 */
	private BarrackDto dto;

	public WorkshopAdapter(WorkshopActivity activity, int resource, List<BarrackDto.Unit> recs, BarrackDto dto) {
		super(activity, resource, recs);
		this.activity = activity;
		this.recs = recs;
		this.dto = dto;
	}

	@Override
	public int getCount() {
		return recs == null ? 0 : recs.size();
	}

	@Override
	public BarrackDto.Unit getItem(int position) {
		return recs.get(position);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		final BarrackDto.Unit rec = getItem(position);
		// Every unit type needs an entry in unit_details, since its age_no is read without a
		// check.
		final BarrackDto.UnitDetail detail = dto.unit_details.get(rec.type);
		// A unit is locked when the player's age is below the unit's: at age 2, a unit with age_no
		// 3 is locked and one with age_no 2 is not.
		boolean isUnitLocked = dto.age < detail.age_no;
		// Only the row whose type matches the running job shows that job; the other rows see
		// dto.ongoing as a busy workshop.
		boolean isOngoing = dto.ongoing != null && dto.ongoing.type.equals(rec.type);

		// A layout is chosen and wired only for a new row; a row handed back for reuse keeps its
		// layout, texts and listeners, and only its timer below is refreshed.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			setAdapterBusy(dto.ongoing != null);
			// The order matters: the running job's row comes first, then a locked unit, then the
			// blank row shown while another unit is busy; only an idle workshop gets the full
			// control row.
			if (isOngoing) {
				row = inflater.inflate(R.layout.barrack_ongoing_row, parent, false);
			} else if (isUnitLocked) {
				row = inflater.inflate(R.layout.barrack_passive_row, parent, false);
				((ImageView) row.findViewById(R.id.imageView2)).setImageBitmap(ImageProcessUtil.toGrayscale(BitmapFactory.decodeResource(activity.getResources(), R.drawable.info)));
			} else if (dto.ongoing != null) {
				row = inflater.inflate(R.layout.barrack_ongoing_row_blank, parent, false);
			} else {
				row = inflater.inflate(R.layout.barrack_row, parent, false);
			}

			ImageView image = (ImageView) row.findViewById(R.id.imageView1);
			if (isUnitLocked) {
				// Locked units show a grey copy of their picture, made again at each inflate.
				image.setImageBitmap(ImageProcessUtil.toGrayscale(BitmapFactory.decodeResource(activity.getResources(), ResMapUtil.getImage(rec.type))));
			} else {
				image.setImageResource(ResMapUtil.getImage(rec.type));
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen reads the dto from these static fields, so they are set
					// before it starts.
					WkApplication.dto = dto;
					WkApplication.dtoClass = dto.getClass();
					Intent intent = new Intent(activity, UnitDetailActivity.class);
					intent.putExtra("TYPE", rec.type);
					activity.startActivity(intent);
				}
			});
			((WkTextView) row.findViewById(R.id.textView1)).setText(rec.screenname + "");

			WkTextView count = (WkTextView) row.findViewById(R.id.textView2);
			WkTextView level = (WkTextView) row.findViewById(R.id.textView3);
			// A locked row shows the age it needs instead of count and level, e.g. "Age: <age
			// name> (3)", in the chosen language.
			if (isUnitLocked) {
				count.setText(LanguageUtil.getValue(activity.database.db, "label.age", activity.getString(R.string.age)) + ": " + LanguageUtil.getValue(activity.database.db, detail.age_name, detail.age_name) + " (" + detail.age_no + ")");
			} else {
				if (rec.count != null) {
					count.setText("x" + rec.count);
				}
				// Not every row layout has textView3, hence the null check.
				if (level != null) {
					level.setText(LanguageUtil.getValue(activity.database.db, "label.lvl", activity.getString(R.string.level)) + " : " + rec.level + "/" + rec.maxlevel);
				}
			}

			if (isOngoing) {
				WkTextView producing = (WkTextView) row.findViewById(R.id.textView4);
				// An upgrade value of "1" marks the job as an upgrade, which shows no count;
				// otherwise it is production of dto.ongoing.count units.
				if (dto.ongoing.upgrade != null && dto.ongoing.upgrade.equals("1")) {
					producing.setText(LanguageUtil.getValue(activity.database.db, "upgrading", activity.getString(R.string.upgrading)) + "...");
				} else {
					producing.setText(LanguageUtil.getValue(activity.database.db, "producing", activity.getString(R.string.producing)) + "...(" + dto.ongoing.count + ")");
				}
				((WkTextView) row.findViewById(R.id.textView6)).setText(dto.complete_now_cost);
				Button completeNow = (Button) row.findViewById(R.id.button2);
				completeNow.setText(LanguageUtil.getValue(activity.database.db, "label.complete_now", activity.getString(R.string.complete_now)));
				completeNow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						complete(rec.type);
					}
				});
				Button cancel = (Button) row.findViewById(R.id.button1);
				cancel.setText(LanguageUtil.getValue(activity.database.db, "label.cancel", activity.getString(R.string.cancel)));
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("cancel", "true"));
						// Cancelling reloads the workshop view with cancel=true.
						activity.startVolleyRequest(Request.Method.GET, params, "building/view/siegeworkshop", activity.otherRequestsListener);
					}
				});
			} else if (!isUnitLocked && dto.ongoing == null) {
				((WkTextView) row.findViewById(R.id.textView4)).setText(dto.max_prods.get(rec.type) + "");
				// The next-level label appears only below the maximum: level 3 of 5 shows level 4.
				if (rec.level < rec.maxlevel) {
					((WkTextView) row.findViewById(R.id.textView5)).setText(LanguageUtil.getValue(activity.database.db, "label.lvl", activity.getString(R.string.level)) + " " + (rec.level + 1));
				}
				final EditText number = (EditText) row.findViewById(R.id.editText1);
				// On small screens the number field gets a narrower padding.
				if (activity.getString(R.string.screen).equals("Small")) {
					number.setPadding(8, 0, 0, 2);
				}
				row.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The field is read at click time, so the amount typed at that moment is
						// produced.
						produce(rec.type, number.getText().toString());
					}
				});
				View upgrade = row.findViewById(R.id.button2);
				// At the maximum level the upgrade button is hidden and gets no listener.
				if (rec.maxlevel.equals(rec.level)) {
					upgrade.setVisibility(View.GONE);
				} else {
					upgrade.setVisibility(View.VISIBLE);
					upgrade.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.startVolleyRequest(Request.Method.GET, null, "building/upgrade/siegeworkshop/" + rec.type, activity.otherRequestsListener);
						}
					});
				}
			}
		}

		// This runs for new and reused rows alike, so the countdown shows dto.time_left each time
		// the list redraws; the null check covers a layout without textView5.
		if (isOngoing) {
			WkTextView timer = (WkTextView) row.findViewById(R.id.textView5);
			if (timer != null) {
				timer.setText(TextConvertUtil.convertSecondsToString(dto.time_left));
			}
		}
		return row;
	}

	/**
	 * The typed amount is checked before sending: empty or non-numeric text counts as 0, and
	 * anything below 1 shows a toast and sends nothing. For example, "abc" gives 0 and a toast,
	 * while "5" posts count=5 with the unit type.
	 */
	private void produce(String unitType, String count) {
		// The keyboard is hidden only if something was typed.
		if (!count.equals("")) {
			activity.hideKeyboard();
		}
		int value;
		try {
			value = Integer.parseInt(count);
		} catch (NumberFormatException e) {
			value = 0;
		}
		if (value < 1) {
			activity.showCustomToast(LanguageUtil.getValue(activity.database.db, "info.enter_positive_numeric_values", activity.getString(R.string.enter_positive_numeric_values)));
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("count", value + ""));
		params.add(new BasicNameValuePair("unittype", unitType));
		activity.startVolleyRequest(Request.Method.POST, params, "building/produce/siegeworkshop", activity.otherRequestsListener);
	}

	/**
	 * Finishes the running job at once: an upgrade by unit type, a production by the job's id,
	 * both confirmed with confirm_box=1. It reads dto.ongoing without a check; only the ongoing
	 * row wires this.
	 */
	private void complete(String unitType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("confirm_box", "1"));
		if (dto.ongoing.upgrade != null && dto.ongoing.upgrade.equals("1")) {
			activity.startVolleyRequest(Request.Method.GET, params, "shop/perform/instantfinish/" + unitType, activity.otherRequestsListener);
		} else {
			activity.startVolleyRequest(Request.Method.GET, params, "shop/perform/productionfinish/" + dto.ongoing.id, activity.otherRequestsListener);
		}
	}
}
