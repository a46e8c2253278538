/*
 * Shows each invitation as a single row holding only its name, inflating a row view only when no
 * recycled one is passed in.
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
import kingdom.strategy.war.dtos.InvitationListDto.InvitationDto;

public class InvitationAdapter extends BaseAdapter {
    private BaseActivity activity;
    private List<InvitationDto> recs;

    public InvitationAdapter(BaseActivity activity, int textViewResourceId, List<InvitationDto> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.recs = objects;
    }

    @Override
    public int getCount() {
        // There is no null guard, so recs must be non-null before the list asks for a count.
        return recs.size();
    }

    @Override
    public InvitationDto getItem(int index) {
        return recs.get(index);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A passed-in view is reused as is; only the name text is overwritten.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.invitation_row, parent, false);
        }

        final InvitationDto currentRow = getItem(position);
        WkTextView username = (WkTextView) v.findViewById(R.id.textView1);
        username.setText(currentRow.name);
        return v;
    }

}
