package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.BlockedUsersDto;

/**
 * Blocked Users Adapter class which extends Base Adapter.
 */
public class BlockedUsersAdapter extends BaseAdapter{
	
	/**The Context variable */
	private Context context;
	
	/**The recs */
	private List<BlockedUsersDto.User> recs;
	
	/**
	 * The Constructor
	 */
	public BlockedUsersAdapter(Context context, int textViewResourceId, List<BlockedUsersDto.User> recs) {
		// The list is also kept locally because getCount and getItem read it directly, so it must
		// not be null.
		super(context, textViewResourceId, recs);
		this.context = context;
		this.recs = recs;
	}
	
	@Override
	public int getCount() {
		return recs.size();
	}

	@Override
	public BlockedUsersDto.User getItem(int position) {
		return recs.get(position);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = view;
		
		//Inflate the ListView Item Xml to RowWiseView		
		if(row == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.blockedusers_row, parent, false);
		}
		
		// Only the username is bound, so a recycled row is fully overwritten.
		BlockedUsersDto.User item = getItem(position);
		
		//Get the TextView And Set The UserName
		WkTextView username = (WkTextView) row.findViewById(R.id.textView1);
		username.setText(item.username);
		
		return row;
	}
}
