/*
 * Lists the worlds that diamonds can be transferred to, each with a numbered label and a transfer
 * button. The button hands the world name and row position to DiamondTransferActivity.transfer. A
 * flag kept on each World object lets only the first click per world start a transfer.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.DiamondTransferActivity;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.DiamondTransferDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class DiamondTransferAdapter extends ArrayAdapter<DiamondTransferDto.World>
{
	private BaseActivity activity;
	private List<DiamondTransferDto.World> recs;
	
	private WkTextView worldNameTV;
	private WkButton transfer;
	
	// Constructor.
	public DiamondTransferAdapter(BaseActivity activity, int resource, List<DiamondTransferDto.World> objects) 
	{
		super(activity, resource, objects);
		this.activity = activity;
		this.recs     = objects;
	}

	@Override
	public int getCount() 
	{
		// Unlike the other adapters, a null list is not guarded here, so recs must be set.
		return recs.size();
	}

	@Override
	public DiamondTransferDto.World getItem(int position) 
	{
		return recs.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every position reports the same id of 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.diamondtransfer_row, parent, false);
		} 
		
		final DiamondTransferDto.World world = getItem(position);
		
		worldNameTV = (WkTextView) convertView.findViewById(R.id.textView1);
		// Label template from the language database under "world_somecount", with the world number
		// substituted by replaceWithParam.
		String text = LanguageUtil.getValue(activity.database.db, "world_somecount", activity.getString(R.string.world));	
		worldNameTV.setText(TextConvertUtil.replaceWithParam(text, world.no));
		
		transfer = (WkButton) convertView.findViewById(R.id.button1);
		transfer.setText(LanguageUtil.getValue(activity.database.db, "label.transfer", activity.getString(R.string.transfer)));
		// The listener is reattached on every bind because a recycled row may still hold the
		// previous world's listener.
		transfer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// A world without a name closes the activity. Otherwise only the first click
				// transfers, and since the flag lives on the World object, later clicks stay
				// ignored even after the row is rebuilt.
				if(world.name != null)
				{
					if(!world.alreadyClicked)
						((DiamondTransferActivity)activity).transfer(world.name, position, v);
					
					world.alreadyClicked = true;
				}
				else
					activity.finish();
			}
		});
		
		return convertView;
	}

}
