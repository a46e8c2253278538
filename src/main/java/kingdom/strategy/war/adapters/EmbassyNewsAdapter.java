/*
 * Binds embassy news actions to list rows, each showing a text, a relative time and an icon.
 * getView fills a new or recycled row. The text color and icon depend on action_type, and "1"
 * gives red text and a flag icon. When an action carries links, each link name in the escaped text
 * is wrapped in an anchor with a custom scheme that opens either a kingdom or a map position.
 * getImage turns a photo name into a drawable id.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.EmbassyNewsDto;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class EmbassyNewsAdapter extends BaseAdapter {

    private List<EmbassyNewsDto.Action> recs;
    private TextView detail;
    private WkTextView time;
    private ImageView image;
    private BaseActivity baseActivity;

    public EmbassyNewsAdapter(BaseActivity baseActivity, int row, List<EmbassyNewsDto.Action> recs) {
        super(baseActivity, row, recs);
        this.baseActivity = baseActivity;
        this.recs = recs;
    }

    /**
     * Returns the id of the drawable named after photo, or after "flag_red" when action_type is
     * "1". Dashes become underscores and the name is lowercased, so "Tower-A" looks up
     * "drawable/tower_a". getIdentifier yields 0 when no drawable has that name.
     */
    private int getImage(String photo, String action_type) {
        String fin = photo;
        if (action_type.equals("1"))
            fin = "flag_red";
        return baseActivity.getResources().getIdentifier("drawable/" + fin.replaceAll("-", "_").toLowerCase(), null, baseActivity.getPackageName());

    }

    @Override
    public int getCount() {
        // A null list is reported as empty rather than failing.
        if (recs == null)
            return 0;
        return recs.size();
    }

    @Override
    public EmbassyNewsDto.Action getItem(int position) {
        return recs.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EmbassyNewsDto.Action record = getItem(position);

        View v = convertView;
        // The font and the link handling are set only on a fresh row, since a recycled row keeps
        // them. The custom font is skipped on small screens.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.embassy_news_row, parent, false);
            detail = (TextView) v.findViewById(R.id.textView1);
            if (!ScreenUtil.isScreenSmall(baseActivity))
                detail.setTypeface(Typeface.createFromAsset(baseActivity.getAssets(), "fonts/ccyoublockhead.ttf"));
            detail.setMovementMethod(LinkMovementMethod.getInstance());
        }


        // These are looked up on every call because the fields are shared by all rows and may
        // still point at the last row bound.
        detail = (TextView) v.findViewById(R.id.textView1);
        time = (WkTextView) v.findViewById(R.id.textView2);
        image = (ImageView) v.findViewById(R.id.imageView1);

        if (record.action_type.equals("1"))
            detail.setTextColor(baseActivity.getResources().getColor(R.color.red_2));
        else
            detail.setTextColor(baseActivity.getResources().getColor(R.color.default_text_color));

        if (record.links != null && record.links.size() > 0) {
            // The plain text is HTML-escaped before anchors are inserted, so Html.fromHtml parses
            // only the inserted markup. Link names are escaped the same way so they still match
            // their place in the escaped text.
            String tmp = TextUtils.htmlEncode(String.valueOf(record.info_without_links));
            for (int i = 0; i < record.links.size(); i++) {
                String toReplace = null;
                String name = TextUtils.htmlEncode(String.valueOf(record.links.get(i).name));
                // Links of type "u" point to a kingdom by name. Any other type becomes a green map
                // link built from x and y, with the ampersand written as &amp; because the string
                // is parsed as HTML.
                if (record.links.get(i).type.equals("u"))
                    toReplace = "<a href=\"wk_viewkingdomcallbacksheme://wk_viewkingdomcallbackactivity?kingdomName=" + name + "\">" + name + "</a>";
                else {
                    toReplace = "<font color='#006400'><a href=\"wk_mapcallbacksheme://wk_mapcallbackactivity?x=" + TextUtils.htmlEncode(String.valueOf(record.links.get(i).x)) + "&amp;y=" + TextUtils.htmlEncode(String.valueOf(record.links.get(i).y)) + "\">"+ name + "</a></font>";
                }
                // String.replace swaps every occurrence of the name, not only the first.
                tmp = tmp.replace(name, toReplace);
            }
            detail.setText(Html.fromHtml(tmp));
        } else {
            detail.setText(record.info_without_links);
        }

        // The age runs from the record date to the last time stored by PreferenceUtil, not to the
        // device clock.
        time.setText(TextConvertUtil.getSinceDateFromNow(baseActivity, PreferenceUtil.getLastTime(baseActivity), record.date));
        image.setBackgroundResource(getImage(record.photo, record.action_type));
        return v;
    }

}
