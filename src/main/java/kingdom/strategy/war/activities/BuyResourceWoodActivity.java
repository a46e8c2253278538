/*
 * Lists the offers to buy wood that the server returns from "market/buy/wood" in a ListView.
 * Clicking the amount, price or distance header reloads the list sorted by that key. Replies
 * arrive either through buyWoodListener or through onResponseOK. Both parse the sells list, show
 * or hide the empty-list message and install a fresh BuyResourceAdapter. A "market/send_trade"
 * reply or an adapterListener call reloads the list in the default order.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.BuyResourceAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BuyResourceDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BuyResourceWoodActivity extends BaseActivity {

	private BuyResourceAdapter adapter;
	private BuyResourceDto dto;
	private ListView listView;
	private WkTextView amount,price,distance;
	private View.OnClickListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate, so they already hold their values while
		// BaseActivity.onCreate runs.
		isTabChild = true;
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
        setContentView(R.layout.buyresourcefoodtab);
        
        
        // The three header labels also act as sort buttons. The click listener tells them apart by
        // comparing view ids.
        amount = (WkTextView)findViewById(R.id.textView2);
		price = (WkTextView)findViewById(R.id.textView3);
		distance = (WkTextView)findViewById(R.id.textView4);
		
		WkTextView textView = (WkTextView)findViewById(R.id.textView1); 
        // Each label is looked up in database.db under a key, with the bundled string resource
        // passed along with it.
        textView.setText (LanguageUtil.getValue(database.db, "label.seller", getString(R.string.seller)));
		
        amount.setText(LanguageUtil.getValue(database.db, "label.amount", getString(R.string.amount)));
		price.setText(LanguageUtil.getValue(database.db, "label.price", getString(R.string.price)));
		distance.setText(LanguageUtil.getValue(database.db, "label.distance", getString(R.string.distance)));
        
		// After any reply this listener reloads the list with no sort key.
		adapterListener = new VolleyResponseListener() {
    		@Override
    		public void onResponse(JSONObject response) {
    		    super.onResponse(response);	
    			refreshPage(null);					
    		}	    			   			
    	};
    	
    	buyWoodListener = new VolleyResponseListener() {
    		@Override
    		public void onResponse(JSONObject response) {
    		    super.onResponse(response);	
    			// A reply that parses to null, or that has no sells list, closes the activity
    			// instead of showing the list.
    			dto = (BuyResourceDto)JsonUtil.getObject(BuyResourceDto.class, response.toString());
    			
		        if (dto == null||dto.sells==null){
		        	finish();
		        	return;
		        }
				WkTextView textView = (WkTextView)findViewById(R.id.textView5); 
				// textView5 is shown only for an empty list, so an empty reply still installs an
				// empty adapter beneath the message.
				if (dto.sells.size() == 0)
				{
                   textView.setVisibility(View.VISIBLE);
                   textView.setText(LanguageUtil.getValue(database.db,"label.no_resource",getString(R.string.no_resource)));
				}
				
				else
				{
					textView.setVisibility(View.GONE);
				}
		        // Every reply builds a new adapter over dto.sells, replacing the previous one. The
		        // dto itself is also passed to it.
		        adapter = new BuyResourceAdapter(BuyResourceWoodActivity.this,R.layout.buyresourcefood_row,dto.sells,dto);
		        listView = (ListView)findViewById(R.id.listView1);
		        listView.setAdapter(adapter);
		        listView.setDivider(null);
		        listView.setDividerHeight(0);
    		}
    		
    		
    	};
    	
    	 listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
              // Any view other than the three headers gives null, which refreshPage treats as the
              // unsorted request.
              String val = null;       
               if(view.getId() == amount.getId()){
            	   val = "amount";
               }else if(view.getId() == price.getId()){
            	   val= "price";
               }else if(view.getId() == distance.getId()){
            	   val = "distance";
               }else
            	   val = null;
              
              refreshPage(val);
            }
          };
     amount.setOnClickListener(listener);
     price.setOnClickListener(listener);
     distance.setOnClickListener(listener);   	
             
    	// The first load has no sort key and runs only after all listeners are assigned.
    	refreshPage(null);
	}

	@Override
	protected void timerClick() {}

	@Override
	protected void onResponseOK(Object object, WkService service) {
		// This repeats the buyWoodListener handling for replies routed through WkService, matched
		// by URL prefix.
		if(service.url.startsWith("market/buy/wood")){
			dto = (BuyResourceDto)object;

	        if (dto == null||dto.sells==null){
	        	finish();
	        	return;
	        }
			WkTextView textView = (WkTextView)findViewById(R.id.textView5); 
			if (dto.sells.size() == 0)
			{
               textView.setVisibility(View.VISIBLE);
               textView.setText(LanguageUtil.getValue(database.db,"label.no_resource",getString(R.string.no_resource)));
			}
			
			else
			{
				textView.setVisibility(View.GONE);
			}
	        adapter = new BuyResourceAdapter(this,R.layout.buyresourcefood_row,dto.sells,dto);
	        listView = (ListView)findViewById(R.id.listView1);
	        listView.setAdapter(adapter);
	        listView.setDivider(null);
	        listView.setDividerHeight(0);
		}
		
		// A finished trade reloads the offers, so the list reflects it.
		if(service.url.startsWith("market/send_trade")){
			refreshPage(null);
		}
	}

	@Override
	protected void onResponseError() {}
	/**
	 * A null sort sends a GET with no parameters. Otherwise a single "sort" parameter is added, so
	 * clicking price requests the same URL with sort=price. Both branches reply to
	 * buyWoodListener.
	 */
	public void refreshPage(String sort){
		   String url;
		   if(sort==null){
			   url="market/buy/wood";
			   startVolleyRequest(Request.Method.GET,null,
	    				url,buyWoodListener);
		   }else{
			   List<NameValuePair> params = new ArrayList<NameValuePair>();
			   params.add(new BasicNameValuePair("sort", sort));
			   url="market/buy/wood";
			   startVolleyRequest(Request.Method.GET,params,
   				url,buyWoodListener); 
		   }
		
	}
	
	/**
	 * It is declared here but assigned in onCreate before the first refreshPage call uses it.
	 */
	private VolleyResponseListener buyWoodListener;
	public VolleyResponseListener adapterListener;

}
