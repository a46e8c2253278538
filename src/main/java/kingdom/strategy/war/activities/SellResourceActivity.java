/*
 * Lets the player put food or wood up for sale on the market and shows the current offers. Opening
 * the screen sends a GET to market/sell, and pressing the button POSTs resource, amount and price
 * to the same path. Both replies go through marketRefreshPageListener, which rebuilds the offers
 * list from the sells array, or requests the page again when that array is absent. Labels come
 * from LanguageUtil with string resources as fallbacks, and food is selected by default.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.SellResourceAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.SellResourceDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SellResourceActivity extends BaseActivity {


	private Button sell;
	private RadioGroup radioGroup;
	private RadioButton woodbutton;
	private RadioButton foodbutton;
	private EditText price;
	private EditText amount;
	private SellResourceDto dto;

	/**
	 * The initial load and the sell POST share this listener, so whichever reply arrives last
	 * decides what the list shows.
	 */
	private VolleyResponseListener marketRefreshPageListener;
	/**
	 * Any reply to a request made with this listener triggers a fresh GET of the offers, and the
	 * reply body itself is ignored.
	 */
	public VolleyResponseListener cancelListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellresource);
		
		marketRefreshPageListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// A reply without a sells array is not drawn. A GET of market/sell is sent
				// instead, and this repeats for each reply that lacks the array.
				if(response.optJSONArray("sells") == null){
					refreshPage();
					return;
				}
                dto = (SellResourceDto) JsonUtil.getObject(SellResourceDto.class, response.toString());

                adapter = new SellResourceAdapter(SellResourceActivity.this, R.layout.sellresource_row,
                        dto.sells);
                list = (ListView) findViewById(R.id.listView1);
                list.setAdapter(adapter);
                // Clearing the divider and setting its height to 0 removes the separator lines
                // between offer rows.
                list.setDivider(null);
                list.setDividerHeight(0);
			}
		};

		cancelListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				refreshPage();
			}
		};
		
		radioGroup = (RadioGroup)findViewById(R.id.rg_sell_resource);
		foodbutton = (RadioButton)findViewById(R.id.radioButton1);
		// Food is checked up front, so getResourceType normally has a selection to map.
		foodbutton.setChecked(true);
		String foodstring = LanguageUtil.getValue(database.db, "label.food", getString(R.string.food));
		foodbutton.setText(TextConvertUtil.capitizeFirstLetter(this, foodstring));
		woodbutton = (RadioButton)findViewById(R.id.radioButton2);
		String woodstring = LanguageUtil.getValue(database.db, "label.wood", getString(R.string.wood));
		woodbutton.setText(TextConvertUtil.capitizeFirstLetter(this, woodstring));
		price = (EditText) findViewById(R.id.editText1);
		amount = (EditText) findViewById(R.id.editText2);

		addHeader(LanguageUtil.getValue(database.db, "label.sell_resource", getString(R.string.sell_resource)));

		WkTextView sltResourceTV = (WkTextView) findViewById(R.id.textView2);
		sltResourceTV.setText(LanguageUtil.getValue(database.db, "label.select_a_resource", getString(R.string.select_resource)) + ":");
		WkTextView enterUnitPriceTV = (WkTextView) findViewById(R.id.textView3);
		enterUnitPriceTV.setText(LanguageUtil.getValue(database.db, "label.enter_unit_price", getString(R.string.enter_unit_price)) + ":");
		WkTextView enterAmountTV = (WkTextView) findViewById(R.id.textView4);
		enterAmountTV.setText(LanguageUtil.getValue(database.db, "label.enter_amount_to_sell", getString(R.string.enter_amount_to_sell)) + ":");
		WkTextView totalTV = (WkTextView) findViewById(R.id.textView5);
		totalTV.setText(LanguageUtil.getValue(database.db, "label.current_offers", getString(R.string.current_offers)));
		WkTextView resourceTV = (WkTextView) findViewById(R.id.textView6);
		resourceTV.setText(LanguageUtil.getValue(database.db, "label.resource", getString(R.string.resource)));
		WkTextView amountTV = (WkTextView) findViewById(R.id.textView7);
		amountTV.setText(LanguageUtil.getValue(database.db, "label.amount", getString(R.string.amount)));
		WkTextView priceTV = (WkTextView) findViewById(R.id.textView8);
		priceTV.setText(LanguageUtil.getValue(database.db, "label.price", getString(R.string.price)));

		sell = (Button) findViewById(R.id.button1);

		String sellstring = LanguageUtil.getValue(database.db, "label.sell",
				getString(R.string.send));
		sell.setText(sellstring);

		sell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				// Values are trimmed, so input made only of spaces counts as empty and is rejected
				// in sellResource.
				String resourceType = getResourceType(radioGroup.getCheckedRadioButtonId());
				String p = price.getText().toString().trim();
				String a = amount.getText().toString().trim();
				sellResource(resourceType, p, a);
				hideKeyboard();
			}

		});

		// The offer list is loaded only after all listeners and views are set up.
		refreshPage();
	}

	public void refreshPage(){
		startVolleyRequest(Request.Method.GET, null, "market/sell", marketRefreshPageListener);
	}

	/**
	 * Fields are emptied before the check, so even rejected input is cleared: price 5 with a blank
	 * amount sends nothing and leaves both boxes empty. Values go to the server as the typed
	 * strings, with no numeric parsing here.
	 */
	private void sellResource(String resourceType, String priceStr, String amountStr) {

		price.setText("");
		amount.setText("");
		if((priceStr == null || priceStr.equals("")) || (amountStr == null || amountStr.equals("")))
			return;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

		nameValuePairs.add(new BasicNameValuePair("resource", resourceType));
		nameValuePairs.add(new BasicNameValuePair("amount", amountStr));
		nameValuePairs.add(new BasicNameValuePair("price", priceStr));

		startVolleyRequest(Request.Method.POST, nameValuePairs, "market/sell", marketRefreshPageListener);
	}

	@Override
	protected void onResponseOK(Object object, WkService wkService) {

		// startsWith also matches longer market/sell paths, and the object is cast to
		// SellResourceDto, so those replies must carry that type.
		if (wkService.url.startsWith("market/sell")) {

			dto = (SellResourceDto) object;

			adapter = new SellResourceAdapter(this, R.layout.sellresource_row,
					dto.sells);
			list = (ListView) findViewById(R.id.listView1);
			list.setAdapter(adapter);
			list.setDivider(null);
			list.setDividerHeight(0);
		}

		// A cancel reply only leads to a reload of the offers, and nothing from it is shown.
		if (wkService.url.startsWith("market/cancel")) {
			refreshPage();
		}
	}

	/**
	 * Maps the checked radio button to the server's resource name. Any other id, including -1 when
	 * nothing is checked, yields null, and sellResource still sends that as the resource value.
	 */
	private String getResourceType(int resourceId) {
		if (resourceId == R.id.radioButton1) {
			return "food";
		} else if (resourceId == R.id.radioButton2) {
			return "wood";
		}
		return null;
	}

	@Override
	protected void onResponseError() {
		
	}

	@Override
	protected void timerClick() {

	}
}
