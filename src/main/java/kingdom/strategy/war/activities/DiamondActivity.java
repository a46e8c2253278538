/*
 * Sells diamond packages through Google Play in-app billing or a PayPal web page, depending on
 * which methods the server enables. onCreate requests the package settings, fills a fixed five-row
 * list and starts the billing helper, whose setup leads to an inventory query that first redeems
 * any owned package still pending. A tapped row goes to PayPal, to Google Play or to a chooser
 * dialog, according to paymentMethod. For Google Play, each finished purchase is recorded locally
 * through IABUtil, posted to the game server and consumed. The server's reply clears the local
 * record on success and closes the screen, while the inventoryFinished flag keeps a new purchase
 * from starting while one is still pending.
 */
package kingdom.strategy.war.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.DiamondAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.DiamondPackagesDto;
import kingdom.strategy.war.dtos.DiamondResultDto;
import kingdom.strategy.war.utils.IABUtil;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DiamondActivity extends BaseActivity {
	
	// Debug tag, for logging
    static final String TAG = "WarKingdomsIAP";

    /**
     * Request code for the billing flow. buyPackage increments it before each launch, so the first
     * purchase uses 10002, and because it is static the count carries over to later instances of
     * this screen.
     */
    static int RC_REQUEST = 10001; // 10001, 10002, 10003 ...
    
    
    private DiamondPackagesDto diamondsDto;
    private ListView list;
    private DiamondAdapter adapter;
    private ProgressDialog purchaseDialog;
    private AlertDialog paymentDialog;
    private String userInfo;
    
    
    // Provides purchase notification while this app is running
    private IabHelper mHelper;
    private DiamondResultDto resultDto;

	/**
	 * listener parses the package settings; paymentGooglePlayListener handles the server's answer
	 * to a posted Google Play purchase.
	 */
	private VolleyResponseListener listener, paymentGooglePlayListener;
	
	private DiamondAdapter.Diamond currentPackage;
	/**
	 * Purchase gate. It is false until the inventory query finds no pending purchase and goes
	 * false again as soon as a Google Play purchase starts; only that query or a successful server
	 * reply sets it back to true.
	 */
	private boolean inventoryFinished = false;
	private WkTextView discountDescription;
	private LinearLayout discountWrapper;
	
	/**
	 * Product ids checked by the inventory query, in this order; index i is also passed as the
	 * last argument of list row i.
	 */
	public static String[] packagesNames = new String[] {"diamondpackage.a", "diamondpackage.b", "diamondpackage.c", "diamondpackage.d", "diamondpackage.e"};
	
	/**
	 * Values of paymentMethod: the item click handler routes to PayPal, to Google Play or to a
	 * chooser dialog.
	 */
	static final int PAYPAL_PAYMENT = 0;
	static final int GOOGLE_PLAY_IAP = 1;
	static final int SELECTION_METHOD = 2;
	
	private int paymentMethod = GOOGLE_PLAY_IAP;
	private boolean paymentSelection = false;
	
	final CharSequence[]	paymentItems = {"PayPal", "Google Play"};
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	className = getClass().getName();
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.diamond);
    	
    	userInfo = TAG + "-" + PreferenceUtil.getLastWorld(this, "test.") + "-" + PreferenceUtil.getUserId(this) + ":";
    	
    	listener = new VolleyResponseListener() {
    	    @Override
    	    public void onResponse(JSONObject response) {
    	        super.onResponse(response);

    	        // The parsed DTO is kept because SendPurchaseToWK later reads the logged-in user
    	        // id from it.
    	        diamondsDto = (DiamondPackagesDto)JsonUtil.getObject(DiamondPackagesDto.class, response.toString());
    	        
    	        try{
    	        	// Forces the Google Play route (1 equals GOOGLE_PLAY_IAP); the catch sets the
    	        	// same value, so the route holds even when the discount update throws.
    	        	paymentMethod	= 1;
    	        	
    	        	// The discount banner appears only for a non-empty description; otherwise the
    	        	// wrapper keeps the visibility set by the layout.
    	        	if(diamondsDto != null && diamondsDto.discount_description != null && diamondsDto.discount_description.length() != 0) {
    	        		discountDescription.setText(diamondsDto.discount_description);
    	        		discountWrapper.setVisibility(View.VISIBLE);
    	        	}
    	        }
    	        catch (NullPointerException e) {
    	        	paymentMethod	= 1;
    	        }
    	    }
    	};
    	
    	paymentGooglePlayListener = new VolleyResponseListener() {
    	    @Override
    	    public void onResponse(JSONObject response) {
    	    	Log.d(TAG, "paymentGooglePlayPaymentListener cevap dondu");
    	        resultDto = (DiamondResultDto)JsonUtil.getObject(DiamondResultDto.class, response.toString());
    	        // success is a boxed Integer, so the null check must come first to avoid an
    	        // unboxing exception.
    	        if(resultDto != null && resultDto.success != null && resultDto.success == 1) {
    	        	Log.d(TAG, "paymentGooglePlayPaymentListener basarili dondu");
    	        	// Drops the local record stored under this order id before the post was sent.
    	        	IABUtil.removeConsumedPurchaseInfo(DiamondActivity.this, resultDto.order_id);
    	        	
    	        	inventoryFinished = true;
    	        }

    	        // The screen closes after every reply, successful or not.
    	        finish();
    	    }
    	};
    	
    	// Cleared so that no purchase can start before the inventory query has finished.
    	inventoryFinished = false;
    	
    	addHeader(LanguageUtil.getValue(database.db, "buy diamond", getString(R.string.buy_diamond)));
    	
    	list = (ListView) findViewById(R.id.listView1);
    	discountDescription = (WkTextView) findViewById(R.id.textView1);
    	discountWrapper = (LinearLayout) findViewById(R.id.layout1);
  
    	// Asynchronous; the list below is built at once with fixed rows and does not wait for this
    	// reply.
    	startVolleyRequest(Request.Method.GET, null, "shop/packages", listener);

    	List<DiamondAdapter.Diamond> items = new ArrayList<DiamondAdapter.Diamond>();
    	// Five fixed rows in ascending price. The last argument ties each row to the product id at
    	// the same index of packagesNames.
    	items.add(new DiamondAdapter.Diamond("3.99", "1000", "AGJK7ZE56ZPDG", "A", packagesNames[0]));
    	items.add(new DiamondAdapter.Diamond("7.99", "2400", "JU9ZN4ZH7UMVN", "B", packagesNames[1]));
    	items.add(new DiamondAdapter.Diamond("15.99", "5000", "3WRL35XB98R6Q", "C", packagesNames[2]));
    	items.add(new DiamondAdapter.Diamond("39.99", "13000", "92M7HRCV6M8DJ", "D", packagesNames[3]));
    	items.add(new DiamondAdapter.Diamond("79.99", "30000", "XMLRHQ8V8LWBS", "E", packagesNames[4]));
    	
   	
    	adapter = new DiamondAdapter(this, R.layout.diamond_row, items);
		list.setAdapter(adapter);
		list.setDivider(null);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(paymentMethod == PAYPAL_PAYMENT) {
					doPayPalPayment(position);
				}else if(paymentMethod == GOOGLE_PLAY_IAP){
					doGooglePlayPayment(position);
				}else{
					// The chooser appears when both methods or neither is enabled. Picking one
					// also stores it in paymentMethod, so later taps skip the dialog.
					AlertDialog.Builder builder	= new AlertDialog.Builder(DiamondActivity.this);
					builder.setTitle(LanguageUtil.getValue(database.db, "choose your payment method", getString(R.string.choose_your_payment_method)));
					builder.setSingleChoiceItems(paymentItems, -1, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								paymentMethod = PAYPAL_PAYMENT;
								doPayPalPayment(position);
								break;
							case 1:
								paymentMethod = GOOGLE_PLAY_IAP;
								doGooglePlayPayment(position);
								break;
							}
							// paymentDialog is a field so that this inner listener can reach the
							// dialog built below; it is assigned before any click can happen.
							paymentDialog.dismiss();
						}
					});
					
					paymentDialog	= builder.create();
					paymentDialog.show();
				}
				
			}
		});
    	
    	
	      String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	       
	      // Create the helper, passing it our context and the public key to verify signatures with
	      Log.d(TAG, "Creating IAB helper.");
	      mHelper = new IabHelper(this, base64EncodedPublicKey);

	      // enable debug logging (for a production application, you should set this to false).
	      mHelper.enableDebugLogging(false);

	      // Start setup. This is asynchronous and the specified listener
	      // will be called once setup completes.
	      Log.d(TAG, "Starting setup.");
	      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	         public void onIabSetupFinished(IabResult result) {
	            Log.d(TAG, "Setup finished.");

	            if (!result.isSuccess()) {
	               // Oh noes, there was a problem.
	               complain("Problem setting up in-app billing: " + result);
	               // On setup failure the error is only logged and inventoryFinished stays false,
	               // so Google Play taps do nothing on this screen.
	               return;
	            }

	            // Have we been disposed of in the meantime? If so, quit.
	            if (mHelper == null) return;

	            // IAB is fully set up. Now, let's get an inventory of stuff we own.
	            Log.d(TAG, "Setup successful. Querying inventory.");
	            // The result arrives in mGotInventoryListener, which either redeems a pending
	            // purchase or opens the purchase gate.
	            mHelper.queryInventoryAsync(mGotInventoryListener);
	         }
	      });
	      
	}
    
    private void doGooglePlayPayment(int position) {
    	Log.d(TAG, "doGooglePlayPayment basliyor:" + position);
    	// Taps are ignored silently while the gate is closed, for example before the inventory
    	// query ends or while a purchase is in progress.
    	if(!inventoryFinished) {
    		return;
    	}
    	
    	// Closed before the flow launches, so a second tap cannot start a parallel purchase.
    	inventoryFinished = false;
    	
		currentPackage = adapter.getItem(position);
		Log.d(TAG, "doGooglePlayPayment paket al\u0131nacak:" + currentPackage.packageName);
		buyPackage(currentPackage.playPackageName);
    }
    
    private void doPayPalPayment(int position) {
    	try {
			DiamondAdapter.Diamond d = adapter.getItem(position);
			// Opens the PayPal page in a browser. The custom field carries the last world and the
			// user id, joined by %3A, the URL-encoded colon.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id="+ d.link +"&custom=" + PreferenceUtil.getLastWorld(DiamondActivity.this, getString(R.string.default_server_pre)) +"%3A"+ PreferenceUtil.getUserId(DiamondActivity.this))));
		} catch (ActivityNotFoundException e) {
			// Raised when no installed app can handle the view intent.
			Toast.makeText(this, "Some problems occured, please try again.", Toast.LENGTH_LONG).show();
		}
    }
    
    public void buyPackage(String pkg) {
       Log.d(TAG, "Launching purchase diamond package");
       RC_REQUEST++;
       // The result comes back through onActivityResult to mPurchaseFinishedListener; the
       // developer payload is empty.
       mHelper.launchPurchaseFlow(this, pkg, RC_REQUEST, mPurchaseFinishedListener, "");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
       if (mHelper == null) return;

       // Pass on the activity result to the helper for handling
       if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
          // not handled, so handle it ourselves (here's where you'd
          // perform any handling of activity results not related to
          // in-app
          // billing...
          super.onActivityResult(requestCode, resultCode, data);
       } else {
          Log.d(TAG, "onActivityResult handled by IABUtil.");
       }
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
       public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
          Log.d(TAG, "Query inventory finished.");

          // Have we been disposed of in the meantime? If so, quit.
          if (mHelper == null) return;

          // Is it a failure?
          if (result.isFailure()) {
             complain("Failed to query inventory: " + result);
             return;
          }

          Log.d(TAG, "Query inventory was successful.");

          // Only the first owned package in packagesNames order is handled per query. The method
          // returns right after it, which leaves the gate closed while the server call and
          // consumption run.
          Purchase packagePurchase;
          Purchase packagePurchaseSelected = null;
			// Check all the packages on this device.
          for (int i = 0; i < packagesNames.length; i++) {
             packagePurchase = inventory.getPurchase(packagesNames[i]);
             if (packagePurchase != null && verifyDeveloperPayload(packagePurchase)) {
            	 Log.d(TAG, "Consuming package " +  packagePurchase.getSku());
            	 packagePurchaseSelected = packagePurchase;
            	 // Stored locally before the post and removed only when the server confirms, so a
            	 // failed report leaves the record in place.
            	 IABUtil.addConsumedPurchaseInfo(DiamondActivity.this, packagePurchaseSelected.getOrderId(), packagePurchaseSelected.getSignature(), packagePurchaseSelected.getOriginalJson());
    			 
    			SendPurchaseToWK(packagePurchaseSelected);
    			
    			 mHelper.consumeAsync(packagePurchaseSelected, mConsumeFinishedListener);
            	 return;
             }
          }

          Log.d(TAG, "Initial inventory query finished; enabling main UI.");
          // Reached only when no package is owned; apart from a successful server reply, this is
          // the only place that opens the gate.
          inventoryFinished = true;
       }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
       public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
          Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

          // if we were disposed of in the meantime, quit.
          if (mHelper == null) return;

          if (result.isFailure()) {
             complain("Error purchasing: " + result);
             return;
          }
          if (!verifyDeveloperPayload(purchase)) {
             complain("Error purchasing. Authenticity verification failed.");
             return;
          }

          Log.d(TAG, "Purchase successful.");

          try{
        	  String wait = LanguageUtil.getValue(database.db, "label.wait", getString(R.string.please_wait));
        	  String message = LanguageUtil.getValue(database.db, "label.loading", getString(R.string.loading));
        	  // Shows an indeterminate, cancelable progress dialog. Any failure while building it
        	  // is logged and does not stop the redemption.
        	  purchaseDialog = ProgressDialog.show(DiamondActivity.this, wait, message, true, true);
          }catch (Exception e) {
			Log.e("DiamondActivity", e.getMessage(), e);
		}
        	
          // Send to WarKingdoms first, then consume the purchase
          Log.d(TAG, "Starting consumption");
          // Follows the same record, post and consume order as the inventory path, so both routes
          // share the server reply handling.
          IABUtil.addConsumedPurchaseInfo(DiamondActivity.this, purchase.getOrderId(), purchase.getSignature(), purchase.getOriginalJson());
          
			SendPurchaseToWK(purchase);
          
          // Consumption runs alongside the server post; its listener only logs the outcome.
          mHelper.consumeAsync(purchase, mConsumeFinishedListener);
       }
    };

	// Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
       public void onConsumeFinished(Purchase purchase, IabResult result) {
          Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

          // if we were disposed of in the meantime, quit.
          if (mHelper == null) return;

          if (result.isSuccess()) {
             Log.d(TAG, "Consumption successful. Provisioning.");
          }else {
             complain("Error while consuming: " + result);
          }

          Log.d(TAG, "End consumption flow.");
       }
    };
    
    boolean verifyDeveloperPayload(Purchase p) {
       // The developer payload is read but not checked; every purchase is accepted
       p.getDeveloperPayload();
       
       return true;
    }
    
    /**
     * Posts user_id, signature and the original purchase JSON to the game server, and the reply
     * goes to paymentGooglePlayListener. user_id is read from diamondsDto, so the packages
     * response must already have been parsed.
     */
    private void SendPurchaseToWK(Purchase p) {
    	Log.d(TAG, "sendPurchaseToWK calisiyor");
    	List<NameValuePair> paramsNameValue = new ArrayList<NameValuePair>();
    	paramsNameValue.add(new BasicNameValuePair("user_id", diamondsDto.logged_user_id));
    	paramsNameValue.add(new BasicNameValuePair("signature", p.getSignature()));
    	paramsNameValue.add(new BasicNameValuePair("data", p.getOriginalJson()));
    	// The progress dialog, if any, is dismissed before posting.
    	if(purchaseDialog != null) {
    		purchaseDialog.dismiss();
    	}
		
		startVolleyRequest(Request.Method.POST, paramsNameValue, "payment/googleplay_payment.php", paymentGooglePlayListener);
		
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
       super.onDestroy();

       // very important:
       Log.d(TAG, "Destroying helper.");
       if (mHelper != null) {
          mHelper.dispose();
          // Set to null so that billing callbacks still pending see the disposal and return early.
          mHelper = null;
       }
    }
		
	@Override
	protected void onResponseError() {		
	}
	
	@Override
	protected void onResponseOK(Object resp, WkService sentToService) {
		if(sentToService.url.equals("shop/packages") && (sentToService.params == null || sentToService.params.size()<1)) {
			diamondsDto = (DiamondPackagesDto) resp;
			// Exactly one enabled flag selects that method. Both enabled, for example
			// googlePlayPayments 1 and paypalPayments 1, or both 0, gives SELECTION_METHOD.
			if(diamondsDto.googlePlayPayments == 1 && diamondsDto.paypalPayments == 0) {
				paymentMethod	= GOOGLE_PLAY_IAP;
			}else if(diamondsDto.paypalPayments == 1 && diamondsDto.googlePlayPayments == 0) {
				paymentMethod	= PAYPAL_PAYMENT;
			}else{
				paymentMethod	= SELECTION_METHOD;
			}
			
			if(diamondsDto != null && diamondsDto.discount_description != null && diamondsDto.discount_description.length() != 0) {
        		discountDescription.setText(diamondsDto.discount_description);
        		discountWrapper.setVisibility(View.VISIBLE);
        	}
		}
				
		// Success here clears purchase info through PreferenceUtil instead of IABUtil; either way
		// the screen then closes.
		if(sentToService.url.equals("payment/googleplay_payment.php")) {
			resultDto	= (DiamondResultDto) resp;
			if(resultDto != null && resultDto.success != null && resultDto.success == 1) {
				PreferenceUtil.deletePurchaseInfo(DiamondActivity.this);
			}

			finish();
		 }	
	}
	
	@Override
	 protected void timerClick() {
		
	}

	   /**
	    * Only logs; no message is shown to the user.
	    */
	   void complain(String message) {
	      Log.e(TAG, "**** WK IAP Error: " + message);
	   }

	   void alert(String message) {
	      Log.d(TAG, "Showing alert dialog: " + message);
	   }
}
