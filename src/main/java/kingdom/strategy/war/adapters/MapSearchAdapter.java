/*
 * Shows map search results in searchrow rows, with the result's name on the first line and its
 * type on the second, reusing recycled rows when one is offered.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.MapSearchDto;

public class MapSearchAdapter extends BaseAdapter {
	private List<MapSearchDto.SearchResult> recs;
	private Context context;
	@SuppressWarnings("unused")
	private MapSearchDto dto;
	
	private WkTextView tv1;
	private WkTextView tv2;
	
	public MapSearchAdapter(Context context, int textViewResourceId, List<MapSearchDto.SearchResult> recs, MapSearchDto dto) {
        super(context, textViewResourceId, recs);
	
        this.context= context;
        this.recs= recs;
        this.dto= dto;
    }
	
	@Override
    public int getCount() {
		// A null result list is reported as zero rows, so the list stays empty instead of failing.
		if(recs == null) return 0;
        return recs.size();
    }
	
	@Override
    public MapSearchDto.SearchResult getItem(int i) {
        return this.recs.get(i);
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MapSearchDto.SearchResult rec = getItem(position);
        
        View row = convertView;
        // A new row is inflated only when no recycled row is offered; otherwise only the two texts
        // are replaced.
        if(row == null){
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.searchrow, parent, false);
        }

        tv1= (WkTextView)row.findViewById(R.id.textView1);
        tv2= (WkTextView)row.findViewById(R.id.textView2);
        
        tv1.setText(rec.name);
        tv2.setText(rec.type);
        return row;
    }
}
