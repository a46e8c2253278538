/*
 * Renders one row per world on the conquerors leaderboard, holding a localized world label with
 * the alliance name, the leader, and up to three assistant names each paired with a badge. The
 * layout inflater is fetched once in the constructor and reused for every row. An assistant slot
 * is shown only when its name is longer than three characters. All three slots are hidden when
 * world.assistants is null. Each slot's visibility is set on every call, so recycled rows never
 * keep assistants from a previous world.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.LeaderboardConquerorsDto.World;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class LeaderboardConquerorsAdapter extends BaseAdapter {
    private BaseActivity context;
    private List<World> recs;
    private WkTextView worldName, leaderName;
    private WkTextView assistant1Name, assistant2Name, assistant3Name;
    private WkImageView assistant1Badge, assistant2Badge, assistant3Badge;
    /**
     * Fetched once here instead of on every getView call.
     */
    private LayoutInflater inf;

    public LeaderboardConquerorsAdapter(BaseActivity context, int textViewResourceId, List<World> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        recs = objects;
        inf = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never reached.
        if (recs == null)
            return 0;

        return recs.size();
    }

    @Override
    public World getItem(int index) {
        return recs.get(index);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The item is read before inflation; the order does not matter because neither step
        // depends on the other.
        World world = getItem(position);
        if (v == null) {
            v = inf.inflate(R.layout.leaderboardconquerors_row2, parent, false);
        }

        worldName = (WkTextView) v.findViewById(R.id.textView1);
        leaderName = (WkTextView) v.findViewById(R.id.textView3);
        assistant1Name = (WkTextView) v.findViewById(R.id.textView4);
        assistant2Name = (WkTextView) v.findViewById(R.id.textView5);
        assistant3Name = (WkTextView) v.findViewById(R.id.textView6);

        assistant1Badge = (WkImageView) v.findViewById(R.id.imageView1);
        assistant2Badge = (WkImageView) v.findViewById(R.id.imageView2);
        assistant3Badge = (WkImageView) v.findViewById(R.id.imageView3);

        // The world label template is looked up under "world_somecount" with the string resource
        // as default, then filled with world.world by replaceWithParam and followed by " - " and
        // the alliance name.
        String worldname = LanguageUtil.getValue(context.database.db, "world_somecount", context.getString(R.string.world));
        worldname = TextConvertUtil.replaceWithParam(worldname, world.world);
        worldName.setText(worldname + " - " + world.allianceName);
        leaderName.setText(world.leader);
        // When assistants is present, each slot is checked on its own, so the assistant name
        // fields must be non-null here because length() is called on them.
        if (world.assistants != null) {
            // The threshold is strictly greater than 3, so a three-character name such as "abc" is
            // hidden along with its badge.
            if (world.assistant1Name.length() > 3) {
                assistant1Name.setText(world.assistant1Name);
                assistant1Name.setVisibility(View.VISIBLE);
                assistant1Badge.setVisibility(View.VISIBLE);
            } else {
                assistant1Name.setVisibility(View.GONE);
                assistant1Badge.setVisibility(View.GONE);
            }
            if (world.assistant2Name.length() > 3) {
                assistant2Name.setText(world.assistant2Name);
                assistant2Name.setVisibility(View.VISIBLE);
                assistant2Badge.setVisibility(View.VISIBLE);
            } else {
                assistant2Name.setVisibility(View.GONE);
                assistant2Badge.setVisibility(View.GONE);
            }
            if (world.assistant3Name.length() > 3) {
                assistant3Name.setText(world.assistant3Name);
                assistant3Name.setVisibility(View.VISIBLE);
                assistant3Badge.setVisibility(View.VISIBLE);
            } else {
                assistant3Name.setVisibility(View.GONE);
                assistant3Badge.setVisibility(View.GONE);
            }
        } else {
            // With no assistant data, all three name and badge pairs are hidden.
            assistant1Name.setVisibility(View.GONE);
            assistant1Badge.setVisibility(View.GONE);
            assistant2Name.setVisibility(View.GONE);
            assistant2Badge.setVisibility(View.GONE);
            assistant3Name.setVisibility(View.GONE);
            assistant3Badge.setVisibility(View.GONE);
        }
        return v;
    }
}
