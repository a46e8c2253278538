/*
 * A list adapter over ServerDto entries; each row is inflated from the given layout and labelled
 * with the world's name.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.ServerDto;

// The worlds of WorldSelectorActivity, a row each with the world's name.
public class WorldSelectorAdapter extends BaseAdapter {

    private Context context;
    private int resource;
    private List<ServerDto> recs;

    public WorldSelectorAdapter(Context context, int resource, List<ServerDto> recs) {
        super(context, resource, recs);
        this.context = context;
        this.resource = resource;
        this.recs = recs;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return recs == null ? 0 : recs.size();
    }

    @Override
    public ServerDto getItem(int position) {
        return recs.get(position);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row is reused as it is and only its name is set again, so the layout must
        // contain textView1.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        ServerDto rec = getItem(position);
        ((WkTextView) v.findViewById(R.id.textView1)).setText(rec.name);
        return v;
    }
}
