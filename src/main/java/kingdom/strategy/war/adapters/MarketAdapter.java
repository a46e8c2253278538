/*
 * Binds the market's unit list, choosing each row's layout from whether dto holds an ongoing job
 * and whether that job is for this row's unit. With no job, each row offers a count field, a
 * produce button and an upgrade button. The unit with the job gets a producing or upgrading row
 * with cancel and possibly complete-now, and other units get a blank row. Buttons send Volley
 * requests through the hosting MarketActivity using otherRequestsListener, and tapping the image
 * opens MarketUnitDetailActivity. Layout and listeners are set up only when a new row is inflated,
 * while every bind refreshes the countdown.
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

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.MarketActivity;
import kingdom.strategy.war.activities.MarketUnitDetailActivity;
import kingdom.strategy.war.activities.WkApplication;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.MarketDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MarketAdapter extends BaseAdapter {
	private List<MarketDto.Unit> recs;
	private BaseActivity baseActivity;
	private MarketDto dto;
	
	private WkTextView name;
	private WkTextView count;
	private WkTextView level;
	private WkTextView max;
	private WkTextView next_level;
	private EditText number;
	private LinearLayout add;
	private LinearLayout improve;
	private WkTextView producing_text;
	private WkTextView producing_timer;
	private Button cancel;
	private WkTextView diamonds;
	private Button complete_now;
	private ImageView image;
	
	public MarketAdapter(BaseActivity baseActivity, int textViewResourceId, List<MarketDto.Unit> recs, MarketDto dto) {
        super(baseActivity, textViewResourceId, recs);

        this.baseActivity= baseActivity;
        this.recs= recs;
        this.dto= dto;
    }
	
	@Override
    public int getCount() {
		if(recs == null) return 0;
        return recs.size();
    }
	
	@Override
    public MarketDto.Unit getItem(int i) {
        return this.recs.get(i);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	final MarketDto.Unit rec= getItem(position);
        View row= convertView;
    	// Clearing the shared view fields first means the later null checks see only views from
    	// the layout chosen on this bind; on a recycled row they all stay null, and only the timer
    	// is updated.
    	name= null;
    	count= null;
    	level= null;
    	max= null;
    	next_level= null;
    	number= null;
    	add= null;
    	improve= null;
    	producing_text= null;
    	producing_timer= null;
    	cancel= null;
    	diamonds= null;
    	complete_now= null;
		
    	LayoutInflater inflater = (LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Everything in this block runs only for a freshly inflated row, so a recycled row keeps
    	// its earlier texts and listeners.
    	if (convertView == null) {
           	if (dto.ongoing != null) {
               	setAdapterBusy(true);
               	// An upgrade flag other than null or "0" picks the layout with complete-now and
               	// its diamond cost; a production job gets the plainer row with only cancel.
               	if (dto.ongoing.type.equals(rec.type)) {
               		if (dto.ongoing.upgrade != null && ! dto.ongoing.upgrade.equals("0")) {
               			row = inflater.inflate(R.layout.barrack_ongoing_row, parent, false);
               			producing_text= (WkTextView)row.findViewById(R.id.textView4);
               			producing_timer= (WkTextView)row.findViewById(R.id.textView5);
               			count= (WkTextView)row.findViewById(R.id.textView2);
               			diamonds= (WkTextView)row.findViewById(R.id.textView6);
               			complete_now= (Button)row.findViewById(R.id.button2);
               			cancel= (Button)row.findViewById(R.id.button1);
               			
               			complete_now.setText(LanguageUtil.getValue(baseActivity.database.db, "label.complete_now", baseActivity.getString(R.string.complete_now)));
               			cancel.setText(LanguageUtil.getValue(baseActivity.database.db, "label.cancel", baseActivity.getString(R.string.cancel)));
               		} else {
               			row = inflater.inflate(R.layout.market_ongoing_row, parent, false);
               			producing_text= (WkTextView)row.findViewById(R.id.textView4);
               			producing_timer= (WkTextView)row.findViewById(R.id.textView5);
               			count= (WkTextView)row.findViewById(R.id.textView2);
               			cancel= (Button)row.findViewById(R.id.button1);
               		}
               	} else {
               		// While a job runs, units other than its type get a blank row that shows just
               		// the count.
               		row = inflater.inflate(R.layout.barrack_ongoing_row_blank, parent, false);
               		count= (WkTextView)row.findViewById(R.id.textView2);
               	}
           	} else {
           		setAdapterBusy(false);
           		row = inflater.inflate(R.layout.barrack_row, parent, false);
           		max= (WkTextView)row.findViewById(R.id.textView4);
           		next_level= (WkTextView)row.findViewById(R.id.textView5);
           		number= (EditText)row.findViewById(R.id.editText1);
           		add= (LinearLayout)row.findViewById(R.id.button1);
           		improve= (LinearLayout)row.findViewById(R.id.button2);
           		count= (WkTextView)row.findViewById(R.id.textView2);
           	}
           	name= (WkTextView)row.findViewById(R.id.textView1);
           	level= (WkTextView)row.findViewById(R.id.textView3);
       		image= (ImageView)row.findViewById(R.id.imageView1);
           	image.setImageResource(ResMapUtil.getImage(rec.type));
           	name.setText(""+rec.screenname);
           	// The count is shown as "x" followed by the number, for example x12, and is skipped
           	// when the record has none.
           	if (count != null && rec.count != null) {
               	count.setText("x"+rec.count);
           	}
           	level.setText(LanguageUtil.getValue(baseActivity.database.db, "label.lvl", baseActivity.getString(R.string.level))+" : "+rec.level+"/"+rec.maxlevel);
           	if (max != null) max.setText(""+ dto.max_prods.get(rec.type));
           	// The next level label, for example the level text followed by 4 for a level 3 unit,
           	// is set only below the maximum level.
           	if (rec.level < rec.maxlevel && next_level != null) next_level.setText(""+
           		LanguageUtil.getValue(baseActivity.database.db, "label.lvl", baseActivity.getString(R.string.level))+" "+(rec.level+1));
           	if (producing_text != null) {
           		// producing_text exists only on ongoing rows, so dto.ongoing is set whenever this
           		// runs. Only an upgrade value of "1" shows upgrading; any other value shows
           		// producing with the job's count.
           		if (dto.ongoing != null && dto.ongoing.upgrade != null && dto.ongoing.upgrade.equals("1")) {
           			producing_text.setText(LanguageUtil.getValue(baseActivity.database.db, "upgrading", baseActivity.getString(R.string.upgrading))+"...");
               	} else {
               		producing_text.setText(LanguageUtil.getValue(baseActivity.database.db, "producing", baseActivity.getString(R.string.producing))+"... ("+dto.ongoing.count+")");
               	}
           	}
           			
    		// A final copy of the field lets the click listener read the entered value.
    		final EditText countText= number;
           	if (countText != null && baseActivity.getString(R.string.screen).equals("Small")) {
           		number.setPadding(8, 0, 0, 2);
           	}
           	
           	if (add != null) {
           		add.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					MarketActivity mActivity= (MarketActivity)baseActivity;
    					String value = countText.getText().toString();
    					// The keyboard is hidden only for non-empty input; empty text then fails
    					// parsing below and shows the toast.
    					if(!value.equals("")) {
    						mActivity.hideKeyboard();
    					}
    					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    					int count;
    					// A non-numeric entry and a count below 1 both take the catch path: "abc"
    					// or "0" shows the toast and sends nothing, while "12" goes on.
    					try {
    						count= Integer.parseInt(value);
    						if (count < 1) throw new Exception();
    					} catch (Exception e) {
    						mActivity.showCustomToast(LanguageUtil.getValue(baseActivity.database.db, "info.enter_positive_numeric_values", baseActivity.getString(R.string.enter_positive_numeric_values)));
    						return;
    					}

    					nameValuePairs.add(new BasicNameValuePair("count", ""+ count));
    					nameValuePairs.add(new BasicNameValuePair("unittype", rec.type));
    					// Sends a POST to building/produce/market with the count and the row's
    					// unit type.
    					mActivity.startVolleyRequest(Request.Method.POST, nameValuePairs, "building/produce/market", mActivity.otherRequestsListener, false, true, true);
    				} 
    			});
           	}
        
           	if (cancel != null) {
           		// The cancel label is set here for both ongoing layouts that have the button.
           		cancel.setText(LanguageUtil.getValue(baseActivity.database.db, "label.cancel", baseActivity.getString(R.string.cancel)));
           		cancel.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					cancel();
    				} 
    			});
           	}
           	
           	if (diamonds != null) diamonds.setText(dto.complete_now_cost);
           	if (complete_now != null) complete_now.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// Complete-now uses the id of the ongoing job; if dto holds no job, the
    					// activity is finished instead.
    					if (dto != null && dto.ongoing != null) {
    						complete(rec.type, ""+dto.ongoing.id);
    					} else {
    						baseActivity.finish();
    					}
    				}
                   	});
        
           	if (improve != null) {
	           	// The upgrade button is hidden once the unit is at its maximum level, so no
	           	// upgrade request can be sent from that row.
	           	if (rec.maxlevel == rec.level) {
	           		improve.setVisibility(View.GONE);
	           	} else {
	           		improve.setVisibility(View.VISIBLE);
	           		improve.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					upgrade(rec.type);
	    				} 
	    			});
	           	}
           	}
           	if (image != null) {
           		image.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// dto is handed to the detail screen through static WkApplication fields,
    					// not the intent; the intent carries only the unit type as the TYPE extra.
    					if (dto != null) {
    	        			WkApplication.dto= dto;
    	        			WkApplication.dtoClass= dto.getClass();
    	    				Intent intent= new Intent(baseActivity, MarketUnitDetailActivity.class);
    	    				intent.putExtra("TYPE", rec.type);
    	    				baseActivity.startActivity(intent);
    	    			} else {
    	    				baseActivity.finish();
    	    			}
    				}
                });
           	}
    	}
    	
        // The timer view is looked up again here so that a recycled row for the unit with the
        // ongoing job, whose fields were cleared above, still gets its countdown refreshed.
        if (dto.ongoing != null && dto.ongoing.type.equals(rec.type)) {
			producing_timer= (WkTextView)row.findViewById(R.id.textView5);
        }
        
        if (producing_timer != null) {
        	// Every timer shows the same dto.time_left, a count of seconds formatted by
        	// TextConvertUtil.
        	int timeLeft= dto.time_left;
        	producing_timer.setText(TextConvertUtil.convertSecondsToString(timeLeft));
        }
       return row;
	}
	
	/**
	 * Asks the shop for an instant finish of the given type, with confirm_box=1 as a GET
	 * parameter.
	 */
	private void complete(String type, String id) {
		MarketActivity mActivity= (MarketActivity)baseActivity;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("confirm_box", "1"));
		mActivity.startVolleyRequest(Request.Method.GET, nameValuePairs, "shop/perform/instantfinish/"+type, mActivity.otherRequestsListener, false, true, true);
	}
	
	/**
	 * A GET request to upgrade the given unit type at the market, sent with no parameters.
	 */
	private void upgrade(String type) {
		MarketActivity mActivity= (MarketActivity)baseActivity;
		mActivity.startVolleyRequest(Request.Method.GET, null, "building/upgrade/market/"+type, mActivity.otherRequestsListener, false, true, true);
	}
	
	/**
	 * Cancels the running job by sending cancel=true to the market view path.
	 */
	private void cancel() {
		MarketActivity mActivity= (MarketActivity)baseActivity;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("cancel", "true"));
		mActivity.startVolleyRequest(Request.Method.GET, nameValuePairs, "building/view/market", mActivity.otherRequestsListener, false, true, true);
	}
}
