/*
 * Lists the places of a kingdom and fills each row's single text view with the place name. A row
 * is inflated from viewkingdomrow only when no recycled view is passed in, and a null list shows
 * as empty.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.ViewKingdomDto;

public class ViewKingdomAdapter extends ArrayAdapter<ViewKingdomDto.Place>{
	private Context context;
	private List<ViewKingdomDto.Place> recs;
	private ViewKingdomDto dto;
	private WkTextView place;
	/**
	 * The dto is stored together with the place list, but getView reads only the places.
	 */
	public ViewKingdomAdapter(Context context, int layoutResourceId,List<ViewKingdomDto.Place> recs,ViewKingdomDto dto) {
		super(context,layoutResourceId,recs);
		this.context = context;
		this.recs = recs;
		this.dto = dto;
	}
	
	@Override
	public int getCount() {
		if(recs==null)
			return 0;
		else
			return recs.size();
	}
	
	@Override
	public ViewKingdomDto.Place getItem(int position) {
		return recs.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewKingdomDto.Place p=getItem(position);
		if (convertView == null) {
	           LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           convertView = inflater.inflate(R.layout.viewkingdomrow, parent, false);
		}
	    // Looked up on every bind because a recycled view may come from any earlier position.
	    place=(WkTextView) convertView.findViewById(R.id.textView1);
		place.setText(p.name);
		return convertView;
	}
}
