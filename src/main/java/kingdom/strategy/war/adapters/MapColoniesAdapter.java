/*
 * Binds colony city records to searchrow rows, showing a 1-based number with the name on the first
 * line and the owner and distance on the second. The owner and distance labels come from
 * LanguageUtil lookups by key, with the app string resource also given. A new row is inflated only
 * when no recycled view is offered.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.MapCityDto;
import kingdom.strategy.war.utils.LanguageUtil;

public class MapColoniesAdapter extends BaseAdapter {
	private List<MapCityDto.City> recs;
	private BaseActivity baseActivity;
	
	private WkTextView tv1;
	private WkTextView tv2;
	
	public MapColoniesAdapter(BaseActivity baseActivity, int textViewResourceId, List<MapCityDto.City> recs) {
        super(baseActivity, textViewResourceId, recs);
	
        this.baseActivity= baseActivity;
        this.recs= recs;
    }
	
	@Override
    public int getCount() {
		// A null list shows as an empty list instead of failing.
		if(recs == null) return 0;
        return recs.size();
    }
	
	@Override
    public MapCityDto.City getItem(int i) {
        return this.recs.get(i);
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MapCityDto.City rec = getItem(position);
        View row = convertView;
        
        if(row == null){
            LayoutInflater inflater = (LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.searchrow, parent, false);
        }

        tv1= (WkTextView)row.findViewById(R.id.textView1);
        tv2= (WkTextView)row.findViewById(R.id.textView2);
        
        String owner= LanguageUtil.getValue(baseActivity.database.db, "label.owner", baseActivity.getString(R.string.owner));
        String distance= LanguageUtil.getValue(baseActivity.database.db, "label.distance", baseActivity.getString(R.string.distance));
        
        // Position 0 is shown as "1. " before the name, position 1 as "2. ", and so on.
        tv1.setText((position+1)+". "+rec.name);
        tv2.setText(owner+": "+rec.owner_name+" - "+distance+": "+rec.distance);
        return row;
    }
}
