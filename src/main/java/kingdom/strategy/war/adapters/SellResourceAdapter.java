/*
 * Lists open sale offers, each row showing a resource name, an amount, a price and a cancel
 * button. The resource name is looked up as "label." plus the resource in the activity's language
 * database, falls back to the raw name, and gets a capital first letter. Pressing cancel sends a
 * GET request to market/cancel/ plus the offer id, with confirm_box=1. SellResourceActivity's
 * cancelListener handles the reply, so the adapter has to be hosted by that activity.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.SellResourceActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.SellResourceDto.Sell;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SellResourceAdapter extends BaseAdapter {
	private List<Sell> recs;

	private BaseActivity activity;

	private WkTextView resource, amount, price;
	private ImageView cancel;

	public SellResourceAdapter(BaseActivity context, int resource,
			List<Sell> recs) {
		super(context, resource, recs);

		this.activity = context;
		this.recs = recs;
	}

	@Override
	public int getCount() {
		if(this.recs == null){
			return 0;
		}
		return this.recs.size();
	}

	@Override
	public Sell getItem(int arg0) {
		return recs.get(arg0);
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		View v = arg1;

		if (v == null) {
			LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.sellresource_row, arg2, false);
		}

		Sell sr = this.getItem(position);
		// Captured as final for the listener, so each press cancels the offer the row showed when
		// it was last bound.
		final String id = sr.id;

		resource = (WkTextView) v.findViewById(R.id.textView5);
		resource.setText(TextConvertUtil.capitizeFirstLetter(activity,LanguageUtil.getValue(activity.database.db, "label." + sr.resource, sr.resource)));
		amount = (WkTextView) v.findViewById(R.id.textView6);
		amount.setText(sr.amount + "");
		price = (WkTextView) v.findViewById(R.id.textView7);
		price.setText(sr.price + "");
		cancel = (ImageView) v.findViewById(R.id.imageView1);

		// A new listener is set on every bind, so a recycled row never acts on the offer it showed
		// earlier.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (id != null) {
					cancelSell(id);
				} else {
					// An offer with no id closes the activity instead of sending a request.
					activity.finish();
				}
			}
		});

		return v;
	}

	public void cancelSell(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("confirm_box", "1"));
		// The cast throws ClassCastException if the adapter is hosted by any other BaseActivity.
		activity.startVolleyRequest(Request.Method.GET, params, "market/cancel/" + id, ((SellResourceActivity)activity).cancelListener);
	}
}
