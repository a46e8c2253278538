/*
 * Builds the rows of the city wall screen, one per unit. The layout of each row depends on two
 * things: whether the unit's type ends in "citywall", and whether dto holds an ongoing order and
 * for which type. Each row's buttons call back into the hosting CityWallActivity, which sends
 * produce, upgrade, instant-finish and cancel requests with startVolleyRequest. Most widget fields
 * are shared by all getView calls and are cleared at the start of each one, so they only hold
 * views of the row being built. A fresh row gets all of its content, while a recycled row only
 * gets its timer text refreshed.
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
import kingdom.strategy.war.activities.CastleUnitDetailActivity;
import kingdom.strategy.war.activities.CityWallActivity;
import kingdom.strategy.war.activities.WkApplication;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.BarrackDto;
import kingdom.strategy.war.dtos.CityWallDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CityWallAdapter extends BaseAdapter
{
	private BaseActivity activity;
	private List<BarrackDto.Unit> recs;
	private CityWallDto dto;
	/**
	 * Level label taken from the language database, with R.string.level as the fallback; it is
	 * looked up once and reused for every row.
	 */
	private String labelLvlText;
    
    /**
     * Views of the row currently being built. A field stays null when the chosen layout has no
     * such view, and the code below checks for null to decide what to fill.
     */
    private WkTextView name;
    private WkTextView count;
    private WkTextView level;
    private WkTextView max;
    private WkTextView next_level;
    private WkTextView producing_text;
    private WkTextView producing_timer;
    private WkTextView diamonds;
    private EditText number;
    private LinearLayout add;
    private LinearLayout improve;
    private ImageView image;
    private Button complete_now;
    private Button cancel;
    
    // Constructor.
    public CityWallAdapter(BaseActivity activity, int resource, List<BarrackDto.Unit> objects, CityWallDto dto)
    {
        super(activity, resource, objects);
        
        this.activity = activity;
        this.recs     = objects;
        this.dto      = dto;
        
        this.labelLvlText = LanguageUtil.getValue(this.activity.database.db, "label.lvl", this.activity.getString(R.string.level));
    }

    @Override
    public int getCount()
    {
    	// A null list gives zero rows rather than an exception.
    	return (recs == null) ? 0 : recs.size();
    }

    @Override
    public BarrackDto.Unit getItem(int position)
    {
        return recs.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		final BarrackDto.Unit rec = getItem(position);
		
		View row = convertView;
        // Cleared so that views found for an earlier row with a different layout are not filled
        // again here. image is not cleared, but it is reassigned whenever a row is inflated.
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
		
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
    	// Content and listeners are set only on freshly inflated rows. A recycled convertView
    	// skips straight to the timer update below.
    	if(row == null)
        {
    		// Types not ending in "citywall" are producible units. The city wall row itself goes
    		// to the else branch.
    		if(!rec.type.endsWith("citywall")) // Production
    		{
		    	if(dto.ongoing != null) // Ongoing.
		    	{						
			      	// The adapter is marked busy whenever any order is ongoing, and not busy in
			      	// the branch below where nothing is ongoing.
			      	setAdapterBusy(true);
			    	
		    		// Only the unit whose type matches the ongoing order gets the progress layout.
		    		// Every other unit gets a blank row.
		    		if(dto.ongoing.type.equals(rec.type))
		    		{		    			
		    			// A null or "0" upgrade flag means the order is a production, which gets a
		    			// layout with cancel only. Any other value gets the layout that also has
		    			// complete-now and a diamond cost.
		    			if(dto.ongoing.upgrade == null || dto.ongoing.upgrade.equals("0")) // Production.
		    			{
				    		row = inflater.inflate(R.layout.market_ongoing_row, parent, false);
				    	
				    		producing_text  = (WkTextView) row.findViewById(R.id.textView4);
				    		producing_timer = (WkTextView) row.findViewById(R.id.textView5);
				    		count           = (WkTextView) row.findViewById(R.id.textView2);
				    		cancel          = (Button) row.findViewById(R.id.button1);
		    			}
		    			else // Upgrading.
		    			{
		    				row = inflater.inflate(R.layout.barrack_ongoing_row, parent, false);
				    	
				    		producing_text  = (WkTextView) row.findViewById(R.id.textView4);
				    		producing_timer = (WkTextView) row.findViewById(R.id.textView5);
				    		count           = (WkTextView) row.findViewById(R.id.textView2);
				    		diamonds        = (WkTextView) row.findViewById(R.id.textView6);
				    		complete_now    = (Button) row.findViewById(R.id.button2);
				    		cancel          = (Button) row.findViewById(R.id.button1);
				    		
				    		complete_now.setText(LanguageUtil.getValue(activity.database.db, "label.complete_now", activity.getString(R.string.complete_now)));
		    		    	cancel.setText(LanguageUtil.getValue(activity.database.db, "label.cancel", activity.getString(R.string.cancel)));
		    			}
		    		}
		    		else // Blank row.
		    		{
		    			// A blank row only fills count, plus the name, level and image that are
		    			// shared by all rows.
		    			row = inflater.inflate(R.layout.barrack_ongoing_row_blank, parent, false);
			    		count = (WkTextView) row.findViewById(R.id.textView2);
		    		}
		    	}
		    	else // Production.
		    	{
		    		setAdapterBusy(false);
		    		
		    		// With nothing ongoing, the full row has an amount field, an add button, an
		    		// improve button and the maximum production.
		    		row = inflater.inflate(R.layout.barrack_row, parent, false);
		     	
		     		max        = (WkTextView) row.findViewById(R.id.textView4);
		    		next_level = (WkTextView) row.findViewById(R.id.textView5);
		     		number     = (EditText) row.findViewById(R.id.editText1);
		    		add        = (LinearLayout) row.findViewById(R.id.button1);
		    		improve    = (LinearLayout)row.findViewById(R.id.button2);
		    		count      = (WkTextView) row.findViewById(R.id.textView2);
		    	}
    		}
    		else // Upgrade.
    		{
    			// City wall.
    			
    	    	if(dto.ongoing != null) // Ongoing.
		    	{
		    		// The city wall row shows progress only when the ongoing order is of its own
		    		// type.
		    		if(dto.ongoing.type.equals(rec.type))
		    		{
		    			row = inflater.inflate(R.layout.castle_ongoing_row, parent, false);
		    	    
		    			producing_text  = (WkTextView) row.findViewById(R.id.textView4);
		    			producing_timer = (WkTextView) row.findViewById(R.id.textView5);
		    			diamonds        = (WkTextView) row.findViewById(R.id.textView6);
		    			complete_now    = (Button) row.findViewById(R.id.button2);
		    			cancel          = (Button) row.findViewById(R.id.button1);    			    			
		    		}
		    		else // Blank row.
		    		{
		    			row = inflater.inflate(R.layout.castle_ongoing_row_blank, parent, false);
		    		}
		    	}
		    	else // No ongoing.
		    	{
		    		// The idle city wall row only offers the next level and an improve button.
		    		row = inflater.inflate(R.layout.castle_row, parent, false);
		    	
		    		next_level = (WkTextView) row.findViewById(R.id.textView5);
		    		improve    = (LinearLayout)row.findViewById(R.id.button2);
		    	}
    		}
    		
    		// These three views are used below without null checks, so every layout chosen above
    		// must contain them.
    		name  = (WkTextView) row.findViewById(R.id.textView1);
    		level = (WkTextView) row.findViewById(R.id.textView3);
    		image = (ImageView)	 row.findViewById(R.id.imageView1);
            
        	image.setImageResource(ResMapUtil.getImage(rec.type));
        	
        	name.setText("" + rec.screenname);
        	
        	// Count exists only in some layouts. When rec.count is null, the layout's own text
        	// stays in place.
        	if(count != null)
        	{
        		if(rec.count != null)
        			count.setText("x" + rec.count);
        	}
        	
        	// For example, label "Level", level 3 and maxlevel 5 give "Level : 3/5".
        	level.setText(labelLvlText + " : " + rec.level + "/" + rec.maxlevel);
        	
        	if(max != null)
        		max.setText("" + dto.max_prods.get(rec.type));
        	
        	// The next level is shown only below the maximum, so level 3 of 5 shows "Level 4".
        	if(rec.level < rec.maxlevel)
        		if(next_level!=null)
        			next_level.setText(labelLvlText + " " + (rec.level + 1));
        	
        	// producing_text is found only in ongoing layouts, so dto.ongoing is non-null here. An
        	// upgrade flag of "1" shows the upgrading text; anything else shows the producing text
        	// with the order's count.
        	if(producing_text != null)
            	// Protection if.
            	if(dto.ongoing != null && dto.ongoing.upgrade != null && dto.ongoing.upgrade.equals("1"))
            		producing_text.setText(LanguageUtil.getValue(activity.database.db, "upgrading", activity.getString(R.string.upgrading)) + "...");
            	else
            		producing_text.setText(LanguageUtil.getValue(activity.database.db, "producing", activity.getString(R.string.producing)) + "... (" + dto.ongoing.count + ")");
        	
        	if(diamonds != null)
        		diamonds.setText(dto.complete_now_cost);
        	
        	// Final copy of the amount field, so that the click listener can read it.
        	final EditText numberText = number;
        	
        	if(numberText != null)
        		if (activity.getString(R.string.screen).equals("Small"))
        			number.setPadding(8, 0, 0, 2);
        	
        	// Sends a production order for this unit type. The keyboard is hidden only when the
        	// field is not empty.
        	if(add != null)
        		add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						CityWallActivity activity = (CityWallActivity)CityWallAdapter.this.activity;
						
						String countText = numberText.getText().toString();
							
						if(!countText.equals(""))
							activity.hideKeyboard();
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
						        		
						int count = 0;
						
						try
						{
							// Both a non-numeric entry and a value below 1 end in the catch, which
							// shows a toast and sends nothing.
							count = Integer.parseInt(countText);
							
							if(count < 1)
								throw new Exception();
						}
						catch(Exception e)
						{
							activity.showCustomToast(LanguageUtil.getValue(CityWallAdapter.this.activity.database.db, "info.enter_positive_numeric_values", CityWallAdapter.this.activity.getString(R.string.enter_positive_numeric_values)));
							
							return;
						}

						nameValuePairs.add(new BasicNameValuePair("count", count + ""));
		        		nameValuePairs.add(new BasicNameValuePair("unittype", rec.type));
		        		
		        		// POSTs the parsed count and unit type. For example, an entry of "5" sends
		        		// count=5.
		        		activity.startVolleyRequest(Request.Method.POST, nameValuePairs, "building/produce/citywall", activity.otherRequestsListener, false, true, true);
					}	        			
					
        		});
        	
        	
        	if(complete_now != null)
        	{
        		complete_now.setText(LanguageUtil.getValue(activity.database.db, "label.complete_now", activity.getString(R.string.complete_now)));
        		
        		// Finishes the order at once. If dto or its ongoing order is gone by the time of
        		// the click, the activity is closed instead.
        		complete_now.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) 
					{
						// Protection if.
						if(CityWallAdapter.this.dto != null && CityWallAdapter.this.dto.ongoing != null)
						{
							CityWallAdapter.this.complete(rec.type, CityWallAdapter.this.dto.ongoing.id + "");
						}
						else
						{
							CityWallAdapter.this.activity.finish();
						}
					} 
        		});
        	}
        	
        	if(cancel != null)
			{
        		cancel.setText(LanguageUtil.getValue(activity.database.db, "label.cancel", activity.getString(R.string.cancel)));
        		
    			cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) 
					{
						CityWallAdapter.this.cancel();
					} 
	    		});
			}
        	
        	if(improve != null)
        	{
        		// At the maximum level the improve button is hidden and gets no listener.
        		if(rec.maxlevel == rec.level)
            		improve.setVisibility(View.GONE);
            	else
            	{
            		improve.setVisibility(View.VISIBLE);
            		
            		improve.setOnClickListener(new View.OnClickListener() {
            			@Override
						public void onClick(View v) 
						{
            				CityWallAdapter.this.upgrade(rec.type);
						}            			
            			
            		});
            	}
        	}
        	
        	if(this.image != null)
        	{
        		image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) 
					{
						// Protection if.
						if(CityWallAdapter.this.dto != null)
						{
							// The whole dto reaches the detail screen through static fields on
							// WkApplication. Only the unit type travels as an intent extra.
							WkApplication.dto      = CityWallAdapter.this.dto;
							WkApplication.dtoClass = CityWallAdapter.this.dto.getClass();
									
							Intent intent = new Intent(CityWallAdapter.this.activity, CastleUnitDetailActivity.class);
							intent.putExtra("TYPE", rec.type);
							
							CityWallAdapter.this.activity.startActivity(intent);
						}
						else
						{
							CityWallAdapter.this.activity.finish();
						}
					}
        			
        		});
        	}
    	}
		
    	// Runs for fresh and recycled rows alike, so the countdown is refreshed on every getView.
    	// The view is found again on the row itself because the field may belong to another row or
    	// be null. time_left is given in seconds and converted to display text.
    	if(dto.ongoing != null && dto.ongoing.type.equals(rec.type))
		{
			producing_timer = (WkTextView) row.findViewById(R.id.textView5);
    		if(producing_timer!=null)
    			producing_timer.setText(TextConvertUtil.convertSecondsToString(dto.time_left));
		}
    	
    	return row;
    }
    
    // Completes the construction of a unit.
    public void complete(String type, String id)
    {
    	// Needs dto.ongoing to be non-null, which the click handler checks. An upgrade flag of "1"
    	// finishes by unit type through instantfinish; otherwise the order is finished by its id
    	// through productionfinish. Both requests are GETs that carry confirm_box=1.
    	CityWallActivity activity = (CityWallActivity)this.activity;
    	
		if(dto.ongoing.upgrade != null && dto.ongoing.upgrade.equals("1"))
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    
			nameValuePairs.add(new BasicNameValuePair("confirm_box", "1"));
			
			activity.startVolleyRequest(Request.Method.GET, nameValuePairs, "shop/perform/instantfinish/" + type, activity.otherRequestsListener, false, true, true);
		}
		else
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    
			nameValuePairs.add(new BasicNameValuePair("confirm_box", "1"));
			
			activity.startVolleyRequest(Request.Method.GET, nameValuePairs, "shop/perform/productionfinish/" + id, activity.otherRequestsListener, false, true, true);
		}

    }
    
    // Upgrades a unit.
    public void upgrade(String type)
	{
    	// GET with no parameters, where the unit type forms the last path segment.
    	CityWallActivity activity = (CityWallActivity)this.activity;
    	
		activity.startVolleyRequest(Request.Method.GET, null, "building/upgrade/citywall/" + type, activity.otherRequestsListener, false, true, true);
	}
    
    // Cancels a unit's construction/upgrade.
    public void cancel()
	{
    	// Cancelling is a GET to the city wall view with cancel=true. It names no order or type,
    	// so it applies to whatever the server holds as ongoing.
    	CityWallActivity activity = (CityWallActivity)this.activity;
    	
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        		
		nameValuePairs.add(new BasicNameValuePair("cancel", "true"));
		        		
		activity.startVolleyRequest(Request.Method.GET, nameValuePairs, "building/view/citywall", activity.otherRequestsListener, false, true, true);
	}
}
