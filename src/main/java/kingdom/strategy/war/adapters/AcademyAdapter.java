/*
 * Builds the academy rows, one per Unit, pairing each unit with the UnitDetail that the AcademyDto
 * keys by unit type. A row is locked when the player's age is below the detail's age_no: it gets a
 * greyscale image, shows the required age and offers no action. The unit currently being upgraded
 * gets a timer, a diamond cost and complete and cancel buttons. Other rows show cost, upgrade time
 * and reward, plus an improve button only while nothing is ongoing and the level is below the
 * maximum. Button clicks cast the owning activity to AcademyActivity and send requests that report
 * to its otherRequestsListener.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.AcademyActivity;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.AcademyDto;
import kingdom.strategy.war.dtos.AcademyDto.Unit;
import kingdom.strategy.war.dtos.AcademyDto.UnitDetail;
import kingdom.strategy.war.utils.ImageProcessUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AcademyAdapter extends BaseAdapter {

    
    private LayoutInflater inf;
    private List<Unit> recs;
    private BaseActivity baseActivity;
    private AcademyDto dto;
    /**
     * These view fields act as per-call scratch state. After the state branch in getView, a
     * non-null field means that control belongs to the row's state, and the later null checks
     * depend on this.
     */
    private WkTextView name;
    private WkTextView level;
    private ImageView image;
    private LinearLayout improve;
    
    private LinearLayout ongoingPart, normalPart;
    private WkTextView producing_timer, diamonds;
    private Button complete, cancel;
    private WkTextView cost;
    private WkTextView upgrade_time;
    private WkTextView prize;
    private WkTextView information;
    
    public AcademyAdapter(BaseActivity activity, int resourceId, List<Unit> recs, AcademyDto dto) {
        super(activity, resourceId, recs);
        baseActivity = activity;
        this.recs = recs;
        this.dto = dto;
        inf = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty.
        return recs == null ? 0 : recs.size();
    }
    
    @Override
    public Unit getItem(int position) {
        return recs.get(position);
    }
    
    /**
     * The detail is looked up only by unit type; position does not affect the result.
     */
    public UnitDetail getDetailItem(int position, String type) {
    	return dto.unit_details.get(type);
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Unit rec = getItem(position);
        UnitDetail detailRec = getDetailItem(position, rec.type); 

        // Units that require a later age are shown locked
        boolean lockItem = false;
        // Example: with dto.age 2 and age_no 3, the unit is locked until the player reaches age 3.
        if (dto.age < detailRec.age_no) {
        	lockItem = true;
        }
        
        // The fields must be reset because they outlive each call; without this, a control found
        // for a previous row could be written again for this one.
        name = null;
        level = null;
        improve = null;
        producing_timer = null;
        diamonds = null;
        complete = null;
        cost = null;
        upgrade_time = null;
        cancel = null;
        information = null;
        prize = null;
        
        if (view == null) {
            view = inf.inflate(R.layout.academy_new_row, parent, false);
        }
        
        ongoingPart = (LinearLayout)view.findViewById(R.id.ll_ongoing_part);
        normalPart = (LinearLayout)view.findViewById(R.id.ll_normal_part);
        
        // While any upgrade is ongoing, only the matching row shows the timer part, and no row can
        // start another upgrade.
        if (dto.ongoing != null) {
        	setAdapterBusy(true);
        	
        	if (rec.type.equals(dto.ongoing.type)) {
        		if (ongoingPart != null)
        			ongoingPart.setVisibility(View.VISIBLE);
        		if (normalPart != null)
        			normalPart.setVisibility(View.GONE);
        		
            	producing_timer = (WkTextView)view.findViewById(R.id.tv_producing_time);
            	diamonds = (WkTextView)view.findViewById(R.id.tv_diamonds);
            	complete = (Button)view.findViewById(R.id.btn_complete_now);
                cancel = (Button)view.findViewById(R.id.btn_cancel);
                
                cancel.setText(LanguageUtil.getValue(baseActivity.database.db, "label.cancel", baseActivity.getString(R.string.cancel)));
            	complete.setText(LanguageUtil.getValue(baseActivity.database.db, "label.complete_now", baseActivity.getString(R.string.complete_now)));
                WkTextView upgrading = (WkTextView)view.findViewById(R.id.upgrading);
                upgrading.setText(LanguageUtil.getValue(baseActivity.database.db, "upgrading", baseActivity.getString(R.string.upgrading)) + "...");
        	}
        	else {
        		if (lockItem) {
            		if (normalPart != null)
            			normalPart.setVisibility(View.GONE);
            		if (ongoingPart != null)
            			ongoingPart.setVisibility(View.GONE);        			
        		}
        		else {
            		if (normalPart != null)
            			normalPart.setVisibility(View.VISIBLE);
            		if (ongoingPart != null)
            			ongoingPart.setVisibility(View.GONE);
            	
	        		// The improve button is hidden and its field cleared, so the later improve
	        		// block skips this row and cannot show it again.
	        		improve = (LinearLayout)view.findViewById(R.id.btn_improve);
	        		improve.setVisibility(View.GONE);
	        		improve = null;
	        		cost = (WkTextView)view.findViewById(R.id.tv_cost);
	                upgrade_time = (WkTextView)view.findViewById(R.id.tv_upg_time);
	                prize = (WkTextView)view.findViewById(R.id.tv_prize);
        		}
        		
        	}
        }
        else {
        	setAdapterBusy(false);
        	
        	if (lockItem) {
        		if (normalPart != null)
        			normalPart.setVisibility(View.GONE);
        		if (ongoingPart != null)
        			ongoingPart.setVisibility(View.GONE);        			
    		}
        	else {
        		if (normalPart != null)
        			normalPart.setVisibility(View.VISIBLE);
        		if (ongoingPart != null)
        			ongoingPart.setVisibility(View.GONE);
        	
	        	improve = (LinearLayout)view.findViewById(R.id.btn_improve);
	        	improve.setVisibility(View.VISIBLE);
	        	cost = (WkTextView)view.findViewById(R.id.tv_cost);
	        	upgrade_time = (WkTextView)view.findViewById(R.id.tv_upg_time);
	        	prize = (WkTextView)view.findViewById(R.id.tv_prize);
        	}
        }
        
        name = (WkTextView)view.findViewById(R.id.tv_name);
        level = (WkTextView)view.findViewById(R.id.tv_level);
        image = (ImageView)view.findViewById(R.id.imageView1);
        information = (WkTextView)view.findViewById(R.id.tv_information);
        
        if (lockItem) {
        	// Locked units get a decoded copy of their image converted to greyscale, while
        	// unlocked ones use the resource directly.
        	Bitmap b = BitmapFactory.decodeResource(baseActivity.getResources(), ResMapUtil.getImage(rec.type));
        	
        	image.setImageBitmap(ImageProcessUtil.toGrayscale(b));
        }
        else {
        	image.setImageResource(ResMapUtil.getImage(rec.type));
        }
        
        name.setText(rec.screenname + "");
        
        if (lockItem) {
            // Locked rows show the required age instead of a level, as "Age: <localized age name>
            // (3)", with the raw age_name as the fallback label.
            level.setText(LanguageUtil.getValue(baseActivity.database.db, "label.age", baseActivity.getString(R.string.age)) + ": " + LanguageUtil.getValue(baseActivity.database.db, detailRec.age_name, detailRec.age_name) + " (" + detailRec.age_no + ")");
        }
        else {
        	// Example: a unit at level 2 of 5 shows "Lvl:2/5", using the localized label.
        	level.setText(LanguageUtil.getValue(baseActivity.database.db, "label.lvl", baseActivity.getText(R.string.level).toString()) + ":" + rec.level + "/" + rec.maxlevel);
        }
        
        information.setText(rec.information + " (+%1)");
        
        // Only the gold entry of upgrade_cost is shown.
        if (cost != null)
        	cost.setText(detailRec.upgrade_cost.get("gold") + "");
        
        if (upgrade_time != null)
        	upgrade_time.setText(TextConvertUtil.convertSecondsToString(detailRec.upgrade_time) + "");
        
        if (prize != null)
        	prize.setText(rec.age_point_multiplier * rec.importance + "");

        if(producing_timer!=null)
        	producing_timer.setText(TextConvertUtil.convertSecondsToString(dto.time_left));
        
        if(diamonds!=null)
        	diamonds.setText(dto.complete_now_cost);
        
        if (complete != null) {
        	complete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (dto != null) {
						// The unit type and the ongoing job's id are both passed, and complete
						// picks which one to send.
						complete(rec.type, dto.ongoing.id + "");
					}
					else {
						baseActivity.finish();
					}
				}
			});
        }
        
        if (cancel != null) {
        	cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
        }
        
        if (improve != null) {
        	// At max level the button is hidden, so no upgrade request can be sent beyond the last
        	// level.
        	if (rec.maxlevel == rec.level) {
        		improve.setVisibility(View.GONE);
        	}
        	else {
        		improve.setVisibility(View.VISIBLE);
        		improve.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					upgrade(rec.type);
    				}
        		});
        	}
        }
        
        if (dto.ongoing != null && dto.ongoing.type.equals(rec.type)) {
        	producing_timer = (WkTextView)view.findViewById(R.id.tv_producing_time);
        	if(producing_timer!=null)
        		producing_timer.setText(TextConvertUtil.convertSecondsToString(dto.time_left));
        }
        
        return view;
    }
	
	/**
	 * If the ongoing job is an upgrade (upgrade equals "1"), it is finished by unit type through
	 * instantfinish; otherwise it is finished by the ongoing id through productionfinish. Both
	 * requests send confirm_box=1.
	 */
	private void complete(String type, String id) {
		final AcademyActivity activity = ((AcademyActivity) baseActivity);
		
		if (dto.ongoing.upgrade != null && dto.ongoing.upgrade.equals("1")) {
			List<NameValuePair> list = new ArrayList<NameValuePair>(2);
			list.add(new BasicNameValuePair("confirm_box", "1"));
			
			activity.startVolleyRequest(Request.Method.GET, list, "shop/perform/instantfinish/" + type, activity.otherRequestsListener, false, true, true);
		}
		else {
			List<NameValuePair> list = new ArrayList<NameValuePair>(2);
			list.add(new BasicNameValuePair("confirm_box", "1"));
			
			activity.startVolleyRequest(Request.Method.GET, list, "shop/perform/productionfinish/" + id, activity.otherRequestsListener, false, true, true);
		}
		
	}

	private void upgrade(String type) {
		final AcademyActivity activity = ((AcademyActivity) baseActivity);
		
		// A plain GET with no parameters; on reply, otherRequestsListener reloads the academy
		// page.
		activity.startVolleyRequest(Request.Method.GET, null, "building/upgrade/academy/" + type, activity.otherRequestsListener, false, true, true);
	}

	private void cancel() {
		final AcademyActivity activity = ((AcademyActivity) baseActivity);
		
		List<NameValuePair> list = new ArrayList<NameValuePair>(2);
		// Cancelling is a GET to the academy view path with cancel=true, not a separate endpoint.
		list.add(new BasicNameValuePair("cancel", "true"));
		
		activity.startVolleyRequest(Request.Method.GET, list, "building/view/academy", activity.otherRequestsListener, false, true, true);
	}
}
