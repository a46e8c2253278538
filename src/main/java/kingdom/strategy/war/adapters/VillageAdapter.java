/*
 * Turns a list of village units and one shared village DTO into list rows, choosing each row's
 * layout from whether something is in progress and whether it is this row's unit. getView inflates
 * and binds a row only when no recycled view is passed in, but refreshes the countdown text on
 * every call. Each position is reported as its own view type, so any recycled view handed back was
 * built for that same position. Row buttons send produce, upgrade, instant-finish and cancel
 * requests through the owning VillageActivity's startVolleyRequest, and all of them share its
 * otherRequestsListener.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.content.Intent;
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
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.VillageActivity;
import kingdom.strategy.war.activities.VillageUnitDetailActivity;
import kingdom.strategy.war.activities.WkApplication;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.BarrackDto;
import kingdom.strategy.war.dtos.VillageDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VillageAdapter extends BaseAdapter{
	/**
	 * The widget fields are shared by all rows and are rebound on each getView call, so they hold
	 * only the row most recently built.
	 */
	private WkTextView name;
	private WkTextView count;
	private WkTextView level;
	private WkTextView next_level;
	private WkTextView max;
	private WkTextView producing_text;
	private WkTextView producing_timer;
	private WkTextView diamonds;
	private Button complete_now;	
	private EditText number;
	private LinearLayout add;
	private LinearLayout improve;
	private Button cancel;
	private ImageView image;
	private List<BarrackDto.Unit> recs ;
	private VillageDto dto;
	private LayoutInflater mInflater;
	private ArrayList<String> myItems=new ArrayList<String>();
	private BaseActivity baseActivity;

	public VillageAdapter(BaseActivity baseActivity, int textViewResourceId, List<BarrackDto.Unit> myRecs, VillageDto dto) {

		super(baseActivity, textViewResourceId, myRecs);
		this.baseActivity=baseActivity;
		this.recs = myRecs;
		this.dto=dto;
		mInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null list leaves myItems empty, and getCount then reports zero rows.
		if(recs!=null)
			for(int i=0;i<recs.size();i++)
				myItems.add("");
	}

	@Override
	public int getCount() {
		if(recs == null)
			return 0;
		else
			return this.recs.size();
	}

	@Override
	public BarrackDto.Unit getItem(int position) {	
		return recs.get(position);
	}

	@Override
	public int getItemViewType(int position) {

		// Returning the position means a recycled view can only come back to the position that
		// created it, which is why binding happens only when convertView is null.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 500;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final BarrackDto.Unit rec = getItem(position);

		// Clearing the shared fields first keeps widgets from an earlier row from leaking into
		// this one; the later null checks then tell which widgets the chosen layout actually has.
		name=null;
		count=null;
		level=null;
		max=null;
		next_level=null;
		number=null;
		add=null;
		improve=null;
		producing_text=null;
		producing_timer=null;
		cancel=null;
		diamonds=null;
		complete_now=null;

		//each row in list view is inflated differently depending on the state of the activity(requested item is already under production or not)
		if (convertView == null) { 
			// With something ongoing, the matching unit gets an upgrade row (upgrade set and not
			// "0") or a production row, and every other unit gets a blank row. With nothing
			// ongoing, every unit gets the input row with add and improve buttons.
			if(dto.ongoing!=null){

				setAdapterBusy(true);
				if(dto.ongoing.type.equals(rec.type)){
					// A null or "0" upgrade value falls through to the production layout, which
					// has a cancel button but no instant-finish button.
					if(dto.ongoing.upgrade != null && !dto.ongoing.upgrade.equals("0")){
						convertView = mInflater.inflate(R.layout.barrack_ongoing_row, parent, false);
						producing_text = (WkTextView)convertView.findViewById(R.id.textView4);								
						producing_timer = (WkTextView)convertView.findViewById(R.id.textView5);

						count = (WkTextView)convertView.findViewById(R.id.textView2);

						diamonds = (WkTextView)convertView.findViewById(R.id.textView6);
						complete_now = (Button)convertView.findViewById(R.id.button2);
						cancel = (Button)convertView.findViewById(R.id.button1);

						complete_now.setText(LanguageUtil.getValue(baseActivity.database.db, "label.complete_now", baseActivity.getString(R.string.complete_now)));
						cancel.setText(LanguageUtil.getValue(baseActivity.database.db, "label.cancel", baseActivity.getString(R.string.cancel)));
					}else{
						convertView = mInflater.inflate(R.layout.market_ongoing_row, parent, false);
						producing_text = (WkTextView)convertView.findViewById(R.id.textView4);								
						producing_timer = (WkTextView)convertView.findViewById(R.id.textView5);
						count = (WkTextView)convertView.findViewById(R.id.textView2);

						cancel = (Button)convertView.findViewById(R.id.button1);

					}
				}else{
					convertView = mInflater.inflate(R.layout.barrack_ongoing_row_blank, parent, false);
					count = (WkTextView)convertView.findViewById(R.id.textView2);
				}
			}else{

				setAdapterBusy(false);
				convertView = mInflater.inflate(R.layout.barrack_row, parent, false);
				max = (WkTextView)convertView.findViewById(R.id.textView4);								
				next_level = (WkTextView)convertView.findViewById(R.id.textView5);

				number = (EditText)convertView.findViewById(R.id.editText1);
				add = (LinearLayout)convertView.findViewById(R.id.button1);

				improve = (LinearLayout)convertView.findViewById(R.id.button2);
				count = (WkTextView)convertView.findViewById(R.id.textView2);
			}
			name = (WkTextView)convertView.findViewById(R.id.textView1);
			level=(WkTextView)convertView.findViewById(R.id.textView3);

			image  = (ImageView)convertView.findViewById(R.id.imageView1);
			image.setImageResource(ResMapUtil.getImage(rec.type));

			name.setText(""+rec.screenname);
			if(count!=null)
				if(rec.count!=null)
					count.setText("x"+rec.count);

			// The label comes from the language table with the string resource as fallback; level
			// 3 of 10 shows "<label> : 3/10".
			level.setText(LanguageUtil.getValue(baseActivity.database.db, "label.lvl", baseActivity.getString(R.string.level))+" : "+rec.level+"/"+rec.maxlevel);

			if(max!=null)
				max.setText(""+dto.max_prods.get(rec.type));

			// The next-level text appears only below the cap, e.g. level 3 shows "<label> 4"; at
			// the cap the field keeps its layout default.
			if(rec.level<rec.maxlevel){
				if(next_level!=null)
					next_level.setText(LanguageUtil.getValue(baseActivity.database.db, "label.lvl",baseActivity.getString(R.string.level))+" "+(rec.level+1));
			}
			if(diamonds!=null)
				diamonds.setText(dto.complete_now_cost);

			if(producing_text!=null){
				// producing_text exists only in the ongoing layouts, so dto.ongoing is non-null
				// here. An upgrade value of "1" shows upgrading, and any other value shows
				// producing with the ongoing count.
				if(dto.ongoing!=null && dto.ongoing.upgrade!=null && dto.ongoing.upgrade.equals("1")){
					producing_text.setText(LanguageUtil.getValue(baseActivity.database.db, "upgrading", baseActivity.getString(R.string.upgrading)));			
				}else{
					producing_text.setText(LanguageUtil.getValue(baseActivity.database.db, "producing", baseActivity.getString(R.string.producing))+" ("+dto.ongoing.count+")");
				}
			}
			// keep this row's input field; the field is reset for every row
			final EditText countText = number;
			// The padding tweak applies only when the screen resource string reads "Small".
			if(countText!=null){
				if(baseActivity.getString(R.string.screen).equals("Small"))
					number.setPadding(8, 0, 0, 2);

			}

			if(add!=null){
				add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						VillageActivity activity = (VillageActivity)baseActivity;
						
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						
						// The keyboard is hidden only when something was typed. Empty, non-numeric
						// or values below 1 show a toast and send nothing, e.g. "0" is rejected
						// and "5" sends count=5.
						String count_str=countText.getText().toString();
						int count = 0;
						if(!count_str.equals("")) baseActivity.hideKeyboard();

						try{
							count = Integer.parseInt(count_str);
							if(count<1) throw new Exception();
						}catch(Exception e){
							activity.showCustomToast(LanguageUtil.getValue(baseActivity.database.db, "info.enter_positive_numeric_values",baseActivity.getString(R.string.enter_positive_numeric_values)));
							return;
						}
						
						params.add(new BasicNameValuePair("count", "" + count));
						params.add(new BasicNameValuePair("unittype", rec.type));

						// Casting baseActivity to VillageActivity requires this adapter to be used
						// only inside that activity, or the click throws.
						activity.startVolleyRequest(Request.Method.POST, params, "building/produce/village", activity.otherRequestsListener, false, true, true);
					}
				});
				
			}
			
			if(cancel!=null){
				// The cancel button's text is set again here because the production-row layout
				// never received a label in the branch above.
				cancel.setText(LanguageUtil.getValue(baseActivity.database.db, "label.cancel",baseActivity.getString(R.string.cancel)));
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						cancel();
					}
				});
				
			}
			if(improve!=null){
				// At the level cap the improve button is hidden, so an upgrade request can only be
				// sent below the cap.
				if(rec.maxlevel==rec.level){
					improve.setVisibility(View.GONE);
				}else{
					improve.setVisibility(View.VISIBLE);
					improve.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							upgrade(rec.type);

						}
					});

				}

			}

			if(complete_now!=null)
				complete_now.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Without ongoing data there is nothing to finish, so the activity closes
						// instead.
						if(dto!=null && dto.ongoing!=null)
							complete(rec.type, ""+dto.ongoing.id);
						else
							baseActivity.finish();
					}
				});
			
			if(image!=null){
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if(dto!=null){
							// The DTO and its class are handed to the detail screen through static
							// application fields; only the unit type travels as an Intent extra.
							WkApplication.dto=dto;
							WkApplication.dtoClass = dto.getClass();
							Intent i = new Intent(baseActivity, VillageUnitDetailActivity.class);
							i.putExtra("TYPE", rec.type);
							baseActivity.startActivity(i);
						}
						else{
							baseActivity.finish();
						}
					}				
				});
				
			}

		}

		// This runs for recycled rows too, so the countdown for the ongoing unit is redrawn from
		// dto.time_left seconds whenever the list is re-rendered.
		if(dto.ongoing!=null && dto.ongoing.type.equals(rec.type)){
			producing_timer = (WkTextView)convertView.findViewById(R.id.textView5);
			if(producing_timer!=null)
				producing_timer.setText(TextConvertUtil.convertSecondsToString(dto.time_left));
		}

		return convertView;
	}	

	/**
	 * Completes the production immediately (cost shown in button which is clicked by user)
	 */
	private void complete(String unitType, String ongoingId){
		// Only the unit type and confirm_box=1 are sent; the target is picked by the unit type in
		// the path.
		VillageActivity activity = (VillageActivity)baseActivity;

		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("confirm_box", "1"));
		
		activity.startVolleyRequest(Request.Method.GET, params, "shop/perform/instantfinish/" + unitType, activity.otherRequestsListener, false, true, true);
	}

	/**
	 * Requests an upgrade of the unit
	 */ 
	private void upgrade(String unitType){
		VillageActivity activity = (VillageActivity)baseActivity;

		// The upgrade is a GET with no parameters; the unit type in the path selects what is
		// upgraded.
		activity.startVolleyRequest(Request.Method.GET, null, "building/upgrade/village/" + unitType, activity.otherRequestsListener, false, true, true);
	}

	/**
	 * Cancels the production (if requested item is already under production)
	 */
	private void cancel(){
		VillageActivity activity = (VillageActivity)baseActivity;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		// The cancel request names no unit, and the DTO tracks only one ongoing item, so it
		// targets the village's single current job.
		params.add(new BasicNameValuePair("cancel", "true"));

		activity.startVolleyRequest(Request.Method.GET, params, "building/view/village", activity.otherRequestsListener, false, true, true);
	}
}
