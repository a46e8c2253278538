/*
 * Lists the sell offers of a resource market, one row per offer with the seller, the amount, the
 * price and the travel time from the player's base. Rows are created only when none is recycled,
 * and their views are rebound on every call. Tapping a seller stores that kingdom name in
 * preferences before opening the kingdom screen. Tapping accept sends the trade request, and the
 * reply goes to whichever food or wood market activity hosts the adapter.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.BaseActivity.VolleyResponseListener;
import kingdom.strategy.war.activities.BuyResourceFoodActivity;
import kingdom.strategy.war.activities.BuyResourceWoodActivity;
import kingdom.strategy.war.activities.ViewKingdomActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.BuyResourceDto;
import kingdom.strategy.war.dtos.BuyResourceDto.Sell;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BuyResourceAdapter extends BaseAdapter
{
	/**
	 * These view fields are overwritten on each getView call, so they only ever point at the most
	 * recently bound row.
	 */
	private BaseActivity						activity;
	private WkTextView							seller;
	private WkTextView							amount, price, distance;
	private Button								accept;
	/**
	 * Supplies the player's base coordinates and the grid_time factor that turns grid distance
	 * into seconds.
	 */
	private BuyResourceDto						dto;
	private VolleyResponseListener				listener;
	private List<Sell>							recs;
	
	public BuyResourceAdapter(BaseActivity activity, int rowId, List<Sell> recs, BuyResourceDto dto)
	{
		super(activity, rowId, recs);
		this.activity = activity;
		this.recs = recs;
		this.dto = dto;
	}
	
	@Override
	public int getCount()
	{
		if (recs == null)
			return 0;
		else
			return recs.size();
	}
	
	@Override
	public Sell getItem(int position)
	{
		return recs.get(position);
	}
	
	@Override
	public View getView(final int position, View row, ViewGroup parent)
	{
		// Inflate only when the list has no recycled row; the lookups and setText calls below run
		// every time so a reused row shows the current offer.
		if (row == null)
		{
			LayoutInflater sLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = sLayoutInflater.inflate(R.layout.buyresourcefood_row, parent, false);
		}
		
		final Sell sellDto = getItem(position);
		seller = (WkTextView) row.findViewById(R.id.textView5);
		seller.setText("" + sellDto.username);
		amount = (WkTextView) row.findViewById(R.id.textView6);
		amount.setText("" + (sellDto.amount));
		price = (WkTextView) row.findViewById(R.id.textView7);
		price.setText("" + (sellDto.price));
		// A listener is set on each bind and replaces the old one, so a recycled row opens the
		// kingdom of the offer now shown.
		seller.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				PreferenceUtil.setMapKingdomName(activity, sellDto.username);
				Intent intent = new Intent(activity, ViewKingdomActivity.class);
				activity.startActivity(intent);
			}
		});
		distance = (WkTextView) row.findViewById(R.id.textView8);
		
		// Coordinates are held as strings and parsed here. For example, base (10,20) and seller
		// (13,24) give deltas -3 and -4, a squared distance of 25 and a grid distance of 5.
		int deltaX = Integer.parseInt(dto.base.coordinate_x) - Integer.parseInt(sellDto.coordinate_x);
		int deltaY = Integer.parseInt(dto.base.coordinate_y) - Integer.parseInt(sellDto.coordinate_y);
		double squaredDistance = deltaX * deltaX + deltaY * deltaY;
		
		// The Euclidean distance is scaled by grid_time and truncated to whole seconds, so 5 with
		// a grid_time of 60 shows 300 seconds.
		double effectiveDistance = Math.sqrt(squaredDistance) * (dto.grid_time);
		distance.setText(TextConvertUtil.convertSecondsToString((int)effectiveDistance));
		
		// The offer id is captured now so the click sends the id of the offer that was bound, not
		// one looked up later.
		final String id = sellDto.id;
		accept = (Button) row.findViewById(R.id.button1);
		accept.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				sendTrade(id);
			}
		});
		
		return row;
	}
	
	/**
	 * Sends a GET to market/send_trade/<id> with confirm_box=1 after clearing the activity's
	 * services. If the host is neither the food nor the wood market activity, no request is sent.
	 */
	public void sendTrade(String id)
	{
		activity.clearServices();
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("confirm_box", "1"));
		if(activity instanceof BuyResourceFoodActivity)
		activity.startVolleyRequest(Request.Method.GET, params, "market/send_trade/" + id, ((BuyResourceFoodActivity)activity).adapterListener);
		else if(activity instanceof BuyResourceWoodActivity)
			activity.startVolleyRequest(Request.Method.GET, params, "market/send_trade/" + id, ((BuyResourceWoodActivity)activity).adapterListener);
	}
}
