/*
 * Lists the cities the alliance owns, grouped under each key of owned_cities, and reuses the trade
 * roads layout. onCreate takes the AllianceDto held statically by AllianceActivity, so that field
 * must be set before this screen opens. For each map entry it inflates a row, puts the capitalized
 * key on top and appends one text view per city name. No request is made; onPostResume calls
 * hidePd.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.AllianceDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class ViewOwnedCitiesActivity extends BaseActivity {
	
	private LayoutInflater inflater;
	
	private LinearLayout tradeRoadLayout;
	
	private AllianceDto dto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className=getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewtraderoads);
		
		inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// This is a reference to the shared static object, not a copy; owned_cities must be
		// non-null or the iteration below throws.
		dto=AllianceActivity.allianceDto;
		
		tradeRoadLayout=(LinearLayout)findViewById(R.id.ll_traderoads);
		addHeader(LanguageUtil.getValue(database.db,"cities owned",getString(R.string.cities_owned)));
		
		Iterator<Map.Entry<String,List<String>>> iter=dto.owned_cities.entrySet().iterator();
		
		// Rows follow the map's iteration order, and an empty map adds no rows.
		while(iter.hasNext()){
			Map.Entry<String,List<String>> entry=iter.next();
			
			// Inflated against tradeRoadLayout for its layout params but not attached; it is added
			// only after its city views are filled in.
			View v=inflater.inflate(R.layout.viewtraderoads_row, tradeRoadLayout, false);
			
			WkTextView kingTextView=(WkTextView)v.findViewById(R.id.textView1);
			kingTextView.setText(TextConvertUtil.capitizeFirstLetter(ViewOwnedCitiesActivity.this, entry.getKey()));
			
			Iterator<String> it=entry.getValue().iterator();
			
			while(it.hasNext()){
				String cityName=it.next();
				
				WkTextView city=new WkTextView(this);
				city.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				int sizeName=ScreenUtil.getScreenSizeName(ViewOwnedCitiesActivity.this);
				// Non-small screens get the smaller text style plus the custom font, while small
				// screens keep the regular content style with no custom font.
				if (sizeName!=ScreenUtil.SMALL){
					//normal,large,xlarge
					city.setTextAppearance(this, R.style.SmallContentTextStyle);
					city.textView.setCustomFont(this, "ccyoublockhead.ttf");
				}
				else{
					//small
					city.setTextAppearance(this, R.style.ContentTextStyle);
				}
				// The row's root view must be a ViewGroup, because each city view is appended to
				// it directly after this.
				city.setText(cityName);
				((ViewGroup)v).addView(city);
			}
			
			tradeRoadLayout.addView(v);
		}
	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object obj, WkService state) {
	}

	@Override
	protected void onResponseError() {
	}
	
	@Override
	public void onPostResume() {
		super.onPostResume();
		
		// Runs hidePd after every resume; this screen makes no request of its own.
		hidePd();
	}

}
