/*
 * Renders the rows of the Armageddon alliance list. Each row is numbered from its list position
 * and shows the alliance name, the city count, and the age points formatted to three decimals by
 * TextConvertUtil. Labels are read from the language table in the database, with string resources
 * as the fallback.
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
import kingdom.strategy.war.dtos.ArmageddonDto.Alliance;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class ArmageddonAdapter extends BaseAdapter {

    private List<Alliance> recs;
    private BaseActivity activity;
    
    public ArmageddonAdapter(BaseActivity activity, int resourceId, List<Alliance> recs) {
        super(activity, resourceId, recs);
        this.activity = activity;
        this.recs = recs;
    }
    
    @Override
    public int getCount() {
        // Unlike AcademyAdapter, there is no null guard here, so recs must be non-null.
        return recs.size();
    }
    
    @Override
    public Alliance getItem(int position) {
        return recs.get(position);
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row is reused and only refilled; a new row is inflated only when none is
        // given.
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.armageddon_row, parent,
                    false);
        }
        
        final Alliance rec = getItem(position);
        
        WkTextView textView1 = (WkTextView)view.findViewById(R.id.textView1);
        // The rank comes from the position, so position 0 shows "1. " before the name, and the
        // list order sets the ranking.
        textView1.setText((position + 1) + ". " + rec.allianceName);
        WkTextView textView2 = (WkTextView)view.findViewById(R.id.textView2);
        textView2.setText(LanguageUtil.getValue(activity.database.db, "label.city", activity.getString(R.string.city)) + ": " + rec.cityCount);
        WkTextView textView3 = (WkTextView)view.findViewById(R.id.textView3);
        // Age points are passed through getThreeDecimalNumber so they show with three decimals.
        textView3.setText(LanguageUtil.getValue(activity.database.db, "label.age_point", activity.getString(R.string.age_point)) + ": " +TextConvertUtil.getThreeDecimalNumber(rec.agePoint));
        
        return view;
    }
}
