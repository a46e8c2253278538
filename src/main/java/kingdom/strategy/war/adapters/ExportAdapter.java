/*
 * Binds export places to rows of the select_army_row layout. Each row shows the place's name and,
 * on a second line, its count and distance joined by " - ", such as "12 - 3".
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.ExportDto;

public class ExportAdapter extends BaseAdapter {

    private Context context;
    private List<ExportDto.ExportPlace> recs;
    private WkTextView tv1, tv2;

    public ExportAdapter(Context context, int row, List recs) {
        super(context, row, recs);
        this.context = context;
        this.recs = recs;
    }

    @Override
    public int getCount() {
        // A null list is reported as empty, so the list shows no rows.
        if (recs == null)
            return 0;
        return recs.size();
    }

    @Override
    public ExportDto.ExportPlace getItem(int position) {
        return recs.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ExportDto.ExportPlace record = getItem(position);

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.select_army_row, parent, false);
        }

        // Both text views are fetched on every bind, for new and recycled rows alike, because the
        // fields only hold the last row bound.
        tv1 = (WkTextView) v.findViewById(R.id.textView1);
        tv2 = (WkTextView) v.findViewById(R.id.textView2);
        tv1.setText(record.name);
        tv2.setText(record.count + " - " + record.distance);

        return v;
    }

}
