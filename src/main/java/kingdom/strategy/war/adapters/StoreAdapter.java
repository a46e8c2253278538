/*
 * Shows shop bonuses, each row with an image, a name, the shared cost and duration, and either an
 * Activate button or an Extend button with a countdown. The constructor builds remainings
 * alongside recs, holding the seconds left for each bonus from the village data, or -1 when the
 * bonus is not running. Each call to decreaseTimes lowers every running countdown by one, and
 * getView reads the value at the same index to choose the timer text and which button to show.
 * Both buttons call purchase with the bonus type on the hosting StoreActivity or VillageActivity.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.StoreActivity;
import kingdom.strategy.war.activities.VillageActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.VillageDto;
import kingdom.strategy.war.dtos.VillageDto.ShopType;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class StoreAdapter extends BaseAdapter {
	private BaseActivity baseActivity;
	private VillageDto dto;
	private List<ShopType> recs;
	/**
	 * Built only in the constructor, with index i belonging to recs.get(i). A value of -1 means no
	 * countdown.
	 */
	private List<Integer> remainings;

	private ImageView image;
	private WkTextView tv1, tv2, timer;
	private Button button_activate, button_extend;

	public StoreAdapter(BaseActivity context, int resource,
			List<ShopType> recs, VillageDto dto) {
		super(context, resource, recs);
		this.baseActivity = context;
		this.recs = recs;
		this.dto = dto;
		this.remainings = new ArrayList<Integer>();
		
		if(this.recs != null){
			for(int i = 0; i < this.recs.size(); i++){
				int remaining = -1;
				try{
					// The value is the store_bonuses entry for the bonus type, so "90" gives 90.
					// Any failure, such as a missing key, a null map or a non-numeric value,
					// leaves -1.
					remaining = Integer.parseInt(this.dto.store_bonuses.get(this.recs.get(i).type));
				}catch(Exception e){}
				
				this.remainings.add(remaining);
			}
		}
	}

	@Override
	public int getCount() {
		
		if (this.recs == null){
			return 0;
		}

		return this.recs.size();
	}
	
	// Returns 0 as soon as a bonus runs out, 1 if there are entries, -1 if there are none.
	public int decreaseTimes(){
		// Entries at -1 are skipped. A running entry going from 1 to 0 still counts as running,
		// while one going from 0 to -1 ends and returns at once, so entries after it are not
		// lowered on that call.
		for(int i =0; i< this.remainings.size(); i++){
			int remaining = this.remainings.get(i);
			if(remaining > -1){
				remaining--;
				this.remainings.set(i, remaining);
				if(remaining == -1){
					return 0;
				}
			}
		}
		
		// A non-empty list returns 1 even when no countdown is running.
		if(this.remainings.size() > 0)
			return 1;
		
		return -1;
	}

	@Override
	public ShopType getItem(int arg0) {
		return recs.get(arg0);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View v = arg1;

		if (v == null) {
			LayoutInflater li = (LayoutInflater) this.baseActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.storerow, arg2, false);

		}

		final ShopType rec = getItem(arg0);
		image = (ImageView) v.findViewById(R.id.imageView1);
		tv1 = (WkTextView) v.findViewById(R.id.textView1);
		tv2 = (WkTextView) v.findViewById(R.id.textView2);
		timer = (WkTextView) v.findViewById(R.id.textView3);
		button_activate = (Button) v.findViewById(R.id.button1);
		button_extend = (Button) v.findViewById(R.id.button2);

		tv1.setText(rec.text);
		tv2.setText(this.dto.store_cost + "\n" + this.dto.store_duration);
		
		int photoID = baseActivity.getResources().getIdentifier("drawable/shop_"+rec.image, null, baseActivity.getPackageName());
		image.setImageResource(photoID);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any host other than StoreActivity is cast to VillageActivity, and the cast
				// throws ClassCastException if the host is neither.
				if (baseActivity instanceof StoreActivity) ((StoreActivity) baseActivity).purchase(rec.type); else ((VillageActivity) baseActivity).purchase(rec.type);
			}
		};

		button_activate.setOnClickListener(clickListener);
		button_extend.setOnClickListener(clickListener);
		
		// Read by position. A value of 0 still counts as running, so its row shows Extend.
		int remainder = this.remainings.get(arg0);
		// Each branch sets both buttons' visibility so a recycled row does not keep the previous
		// bonus's button.
		if(remainder > -1){
			timer.setText(TextConvertUtil.convertSecondsToString(remainder));
			button_extend.setText(LanguageUtil.getValue(baseActivity.database.db,"extend",baseActivity.getString(R.string.extend)));
			
			button_extend.setVisibility(View.VISIBLE);
			button_activate.setVisibility(View.GONE);
		}
		else{
			timer.setText(" ");
			button_activate.setText(LanguageUtil.getValue(baseActivity.database.db,"activate",baseActivity.getString(R.string.activate)));
			button_activate.setVisibility(View.VISIBLE);
			button_extend.setVisibility(View.GONE);
		}
		
		return v;
	}
}
