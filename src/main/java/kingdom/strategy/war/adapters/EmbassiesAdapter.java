/*
 * Lists followed embassies numbered from 1, each with a star that marks it as a favourite. Tapping
 * the star updates the icon and the item's flag, then stores or removes the favourite through
 * PreferenceUtil under the current world prefix. After that the list is re-sorted and redrawn.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.EmbassyNewsDto;
import kingdom.strategy.war.utils.PreferenceUtil;

public class EmbassiesAdapter extends BaseAdapter
{
	private Context context;
	private List<EmbassyNewsDto.Following> recs;         // all embassies
	/**
	 * World prefix for favourite storage, read once in the constructor, so later changes of world
	 * are not picked up by this adapter.
	 */
	private String worldPre;
    
	// elements
	private WkTextView embassy;
	private WkImageView star;
	
	// Constructor.
	public EmbassiesAdapter(Context context, int resource, List<EmbassyNewsDto.Following> objects)
	{
		super(context, resource, objects);
		this.context = context;
		this.recs    = objects;
		
		this.worldPre = PreferenceUtil.getLastWorld(this.context, "test.");
	}

	@Override
	public int getCount() 
	{
		return (recs == null) ? 0 : recs.size();
	}

	@Override
	public EmbassyNewsDto.Following getItem(int position) 
	{
		return recs.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final EmbassyNewsDto.Following rec = getItem(position);
		
		View row = convertView;
		
		if(row == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.embassies_row, parent, false);
		}
		
		embassy = (WkTextView) row.findViewById(R.id.textView1);
		// Numbering comes from the row position, so position 0 shows "1. " before the name and
		// follows whatever order the sort produced.
		embassy.setText((position + 1) + ". " + rec.username);
		
		// Star icon.
		star = (WkImageView) row.findViewById(R.id.imageView1);
		
		// The star reflects the item's flag each time the row is bound, so recycled rows show the
		// right state.
		if(rec.star) // Full Star.
		{
			star.setImageResource(R.drawable.star);
		}
		else // Empty Star.
		{
			star.setImageResource(R.drawable.star_empty);
		}
		
		// Star icon click.
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// The icon changes first for immediate feedback. The flag is then flipped and
				// persisted before the list is re-sorted.
				if(rec.star) // Full Star (Remove from favorite).
				{
					((ImageView)v).setImageResource(R.drawable.star_empty);
					rec.star = false;

					PreferenceUtil.removeFavoriteEmbassy(context, worldPre, rec.user_id);

					EmbassiesAdapter.this.refreshList(position, false);
				}
				else // Empty Star (Add to favorite).
				{
					((ImageView)v).setImageResource(R.drawable.star);
					rec.star = true; 
					
					PreferenceUtil.addFavoriteEmbassy(context, worldPre, rec.user_id);

					EmbassiesAdapter.this.refreshList(position, true);
				}
			}
		});
		
		return row;
	}
	
	// Refresh list.
	public void refreshList(int position, boolean favorite)
	{
		// Uses the natural ordering of Following, so a change in favourite status can move rows.
		// The position and favorite arguments are not used.
		Collections.sort(this.recs);
		
		notifyDataSetChanged();
	}
}
