/*
 * Lists food offers from the market inside the buy-resource tab and lets the user re-sort them by
 * tapping the amount, price or distance header. Every load goes through refreshPage, which sends a
 * GET to market/buy/food with an optional sort parameter. buyFoodListener turns the reply into a
 * BuyResourceDto, shows a warning when there are no offers, and sets a fresh BuyResourceAdapter on
 * the list. onResponseOK handles the same result path and reloads after a market/send_trade/ call.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class BuyResourceFoodActivity extends BaseActivity {
	private WkTextView amount, price, distance;
	/**
	 * Public so other code can issue requests with it; any reply reloads the list without a sort.
	 */
	public BaseActivity.VolleyResponseListener adapterListener;
	private View.OnClickListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isTabChild = true;
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyresourcefoodtab);
		amount = (WkTextView) findViewById(R.id.textView2);
		price = (WkTextView) findViewById(R.id.textView3);
		distance = (WkTextView) findViewById(R.id.textView4);
		WkTextView seller = (WkTextView) findViewById(R.id.textView1);

		seller.setText(LanguageUtil.getValue(database.db, "label.seller", getString(R.string.seller)));
		amount.setText(LanguageUtil.getValue(database.db, "label.amount", getString(R.string.amount)));
		price.setText(LanguageUtil.getValue(database.db, "label.price", getString(R.string.price)));
		distance.setText(LanguageUtil.getValue(database.db, "label.distance", getString(R.string.distance)));
		adapterListener = new BaseActivity.VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				refreshPage(null);
			}
		};
		buyFoodListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto = (BuyResourceDto) JsonUtil.getObject(BuyResourceDto.class, response.toString());
				// A reply that does not parse closes this tab's activity.
				if (dto == null) {
					finish();
					return;
				}
				WkTextView warning = (WkTextView) findViewById(R.id.textView5);
				// The warning shows only for an empty, non-null sells list; a null list hides it
				// and is passed to the adapter as is.
				if (dto.sells != null && dto.sells.size() == 0) {
					warning.setVisibility(View.VISIBLE);
					warning.setText(LanguageUtil.getValue(database.db, "label.no_resource", getString(R.string.no_resource)));
				}
				else {
					warning.setVisibility(View.GONE);
				}
				// adapter and list are inherited fields, replaced on every reload, so the previous
				// adapter is dropped.
				adapter = new BuyResourceAdapter(BuyResourceFoodActivity.this, R.layout.buyresourcefood_row, dto.sells, dto);
				list = (ListView) findViewById(R.id.listView1);
				list.setAdapter(adapter);

				list.setDivider(null);
				list.setDividerHeight(3);


			}
		};

		listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other view leaves sort null, which reloads unsorted; tapping price, for
				// example, requests sort=price.
				String sort = null;
				if (v.getId() == amount.getId()) {
					sort = "amount";
				}
				else if (v.getId() == price.getId()) {
					sort = "price";
				}
				else if (v.getId() == distance.getId()) {
					sort = "distance";
				}
				refreshPage(sort);
			}
		};
		amount.setOnClickListener(listener);
		price.setOnClickListener(listener);
		distance.setOnClickListener(listener);
		// The first load runs only after buyFoodListener is assigned above, since refreshPage
		// passes that field.
		refreshPage(null);
	}

	/**
	 * A null sort sends no parameters; otherwise a single sort pair is added, e.g. sort=amount.
	 */
	public void refreshPage(String sort) {
		if (sort == null) {
			startVolleyRequest(Request.Method.GET, null, "market/buy/food", buyFoodListener);
		}
		else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sort", sort));
			startVolleyRequest(Request.Method.GET, params, "market/buy/food", buyFoodListener);
		}
	}

	private BuyResourceDto dto;
	private BaseActivity.VolleyResponseListener buyFoodListener;

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseError() {

	}

	@Override
	protected void onResponseOK(Object result, WkService service) {
		// Dispatches by the service url prefix: a market/buy/food result is rendered the same way
		// buyFoodListener does it, and a finished market/send_trade/ call triggers an unsorted
		// reload.
		if (service.url.startsWith("market/buy/food")) {
			dto = (BuyResourceDto) result;
			// A null result closes this tab's activity.
			if (dto == null) {
				finish();
				return;
			}
			WkTextView warning = (WkTextView) findViewById(R.id.textView5);
			if (dto.sells != null && dto.sells.size() == 0) {
				warning.setVisibility(View.VISIBLE);
				warning.setText(LanguageUtil.getValue(database.db, "label.no_resource", getString(R.string.no_resource)));
			}
			else {
				warning.setVisibility(View.GONE);
			}
			adapter = new BuyResourceAdapter(BuyResourceFoodActivity.this, R.layout.buyresourcefood_row, dto.sells, dto);
			list = (ListView) findViewById(R.id.listView1);
			list.setAdapter(adapter);
			list.setDivider(null);
			list.setDividerHeight(0);
		}
		if (service.url.startsWith("market/send_trade/")) {
			refreshPage(null);
		}
	}
}
