/*
 * Lists selectable languages from a fixed array, each row showing a flag image and the language
 * name. It extends ArrayAdapter directly and reads from recs, so the count is fixed at the array's
 * length.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.Language;

public class LanguageAdapter extends ArrayAdapter<Language> {

    private BaseActivity activity;
    private Language[] recs;

    public LanguageAdapter(BaseActivity activity, int textViewResourceId, Language[] objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.recs = objects;
    }

    @Override
    public int getCount() {
        // The count comes straight from the array, so a null array is not handled the way the
        // list-based adapters handle a null list.
        return recs.length;
    }

    @Override
    public Language getItem(int index) {
        return recs[index];
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.language_row, parent, false);
        }

        final Language currentRow = getItem(position);
        ImageView flagImageView = (ImageView) v.findViewById(R.id.imageView1);
        // flagImageId must be a drawable resource id, because it is passed to setImageResource.
        flagImageView.setImageResource(currentRow.flagImageId);
        WkTextView languageName = (WkTextView) v.findViewById(R.id.textView1);
        languageName.setText(currentRow.language_name);
        return v;
    }

}
