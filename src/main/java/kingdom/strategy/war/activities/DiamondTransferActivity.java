/*
 * Lets a player move diamonds from old worlds. onCreate requests the list of old worlds. The reply
 * builds a header with three info labels, shows a notice when the list is empty and fills the list
 * through DiamondTransferAdapter, or closes the screen when the reply cannot be parsed. transfer
 * asks for confirmation, greys out the pressed button and posts the chosen world name;
 * transferringWorldName carries that name from the call to the dialog handler.
 */
package kingdom.strategy.war.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.DiamondTransferAdapter;
import kingdom.strategy.war.customViews.WkListView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BaseDto;
import kingdom.strategy.war.dtos.DiamondTransferDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DiamondTransferActivity extends BaseActivity {

	private DiamondTransferAdapter adapter;

	private VolleyResponseListener listOldDiamondsListener, transferOldDiamondsListener;
	private DiamondTransferDto dto;
	private WkTextView noOldAccountText;
	/**
	 * Set by transfer and read when the user confirms; a later transfer call made before
	 * confirming replaces it.
	 */
	private String transferringWorldName;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diamondtransfer);
		
		addHeader(LanguageUtil.getValue(database.db,	"label.diamond_transfer", getString(R.string.diamond_transfer)));

		listOldDiamondsListener = new VolleyResponseListener() {
    	    @Override
    	    public void onResponse(JSONObject response) {
    	        super.onResponse(response);
  		    	dto	= (DiamondTransferDto)JsonUtil.getObject(DiamondTransferDto.class, response.toString());
  		    	
  		    	// A null DTO means the reply could not be parsed, and the screen closes.
  		    	if(dto != null) {
  		  		   noOldAccountText = (WkTextView)findViewById(R.id.textView1);
  		  		   
  		  		   LayoutInflater mInflater = (LayoutInflater) DiamondTransferActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 
  		  		   // Inflated without a parent, so the layout params of its root are not applied.
  		  		   View listHeader = mInflater.inflate(R.layout.diamondtransfer_header, null, false);

  		  		   WkTextView info1	= (WkTextView)listHeader.findViewById(R.id.textView1);
  		  		   info1.setText("- " + LanguageUtil.getValue(database.db,	"label.diamond_transfer_desc1", getString(R.string.diamond_transfer_desc1)));
  		  		   
  		  		   WkTextView info2	= (WkTextView)listHeader.findViewById(R.id.textView2);
  		  		   info2.setText("- " + LanguageUtil.getValue(database.db,	"label.diamond_transfer_desc2", getString(R.string.diamond_transfer_desc2)));
  		  		   
  		  		   WkTextView info3	= (WkTextView)listHeader.findViewById(R.id.textView3);
  		  		   info3.setText(LanguageUtil.getValue(database.db, "worlds", getString(R.string.worlds)) + ":");
  		  		   
  		  		   list = (WkListView) findViewById(R.id.listView1);
  		  		   // The header is added before setAdapter, which ListView on older Android
  		  		   // versions requires; it also shifts row positions by one.
  		  		   list.addHeaderView(listHeader);
  		  		   list.setDivider(null);
  		  		   list.setDividerHeight(5);
  		  		 
  		  		   // A null or empty list shows the notice, and the adapter is still built with
  		  		   // that same list.
  		  		   if (dto.old_worlds == null || dto.old_worlds.size() == 0) {
  		  			 noOldAccountText.setText("No old worlds");
  		  			 noOldAccountText.setVisibility(View.VISIBLE);
  		  		   } else {
  		  			noOldAccountText.setVisibility(View.GONE);
  		  		   }

  		  		   adapter = new DiamondTransferAdapter(DiamondTransferActivity.this, R.layout.diamondtransfer_row, dto.old_worlds);
  		  		   list.setAdapter(adapter);
  		    		
  		    	}else {
  		    		finish();
  		    	}
    	    }
    	};
		
    	transferOldDiamondsListener = new VolleyResponseListener() {
    	    @Override
    	    public void onResponse(JSONObject response) {
    	        super.onResponse(response);
    	        
    	        BaseDto resultDto	= (BaseDto)JsonUtil.getObject(BaseDto.class, response.toString());
    	        
    	        if(resultDto != null && resultDto.success != null && resultDto.success.equals("1")) {
					String transferringWorldKey = transferringWorldName + "_" + PreferenceUtil.getUserId(DiamondTransferActivity.this);
    	        }
    	    }
    	};

		// This is the only call to refreshPage, so the header is added once.
		refreshPage();
	}
	
	private void refreshPage() {
		startVolleyRequest(Request.Method.GET, null, "profile/list_old_diamonds", listOldDiamondsListener);	
	}
	

		/**
		 * Stores the world name, then asks for confirmation; only the positive button sends a
		 * request.
		 */
		public void transfer(final String worldName, final int userId, final View clickedView) {
			
			transferringWorldName = worldName;
			
			new AlertDialog.Builder(DiamondTransferActivity.this)
		    .setMessage(LanguageUtil.getValue(database.db, "info.are_you_sure", getString(R.string.are_you_sure)))
		    .setPositiveButton(LanguageUtil.getValue(database.db, "label.yes", getString(R.string.yes)), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	// The button is greyed before the request goes out and stays that way whatever
		        	// the reply. The cast requires clickedView to be a Button.
		        	clickedView.setBackgroundResource(R.drawable.button_inactive_normal);
		        	((Button) clickedView).setTextColor(getResources().getColor(R.color.inactive_button));
					String oldWorld = getTransferringWorldName();
					// Nothing is posted for a null or empty name, though the button is already
					// greyed.
					if (oldWorld != null && oldWorld.length() > 0) {
						List<NameValuePair> paramsNameValue = new ArrayList<NameValuePair>();
						paramsNameValue.add(new BasicNameValuePair("old_world", oldWorld));

						// The reply goes to transferOldDiamondsListener; the world list is not
						// reloaded.
						startVolleyRequest(Request.Method.POST, paramsNameValue, "profile/transfer_old_diamonds", transferOldDiamondsListener);    
					}
		        }
		     })
		    .setNegativeButton(LanguageUtil.getValue(database.db, "label.cancel", getString(R.string.no)), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
		    .setTitle(LanguageUtil.getValue(database.db,	"label.diamond_transfer", getString(R.string.diamond_transfer)))
			.show();  
		}
		

		private String getTransferringWorldName() {
			return transferringWorldName;
		}
	
	@Override
	protected void onResume() {
		super.onResume();	
	}

	@Override
	protected void onResponseOK(Object response, WkService sentToService) {
	
	}

	@Override
	protected void onResponseError() {
	
	}

	@Override
	protected void timerClick() {
		
	}
}
