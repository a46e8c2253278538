/*
 * Binds a list of news actions to rows showing a text, a relative time and an image, and turns
 * names mentioned in the text into tappable links. getView builds HTML for actions that carry
 * links and uses the plain text for those that do not. It resolves the image by name through the
 * activity's resources. The detail, time and image fields are reassigned on every bind, so they
 * only point at the views of the row bound last.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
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
import kingdom.strategy.war.dtos.UserNewsDto;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class UserNewsAdapter extends BaseAdapter
{
	private BaseActivity baseActivity;
	private List<UserNewsDto.Action> recs;
	private WkTextView time;
	private TextView detail;
	private ImageView image;
	
	public UserNewsAdapter(BaseActivity activity, int textViewResourceId, List<UserNewsDto.Action> recs){
			 super(activity,textViewResourceId,recs);
			 baseActivity=activity;
			 this.recs=recs;
	}
	
	/**
	 * Maps a photo name to a drawable id: "Red-Castle" becomes "drawable/red_castle" in the app
	 * package, and getIdentifier returns 0 when no such drawable exists.
	 */
	private int getImage(String photoName) { 
	    return baseActivity.getResources().getIdentifier("drawable/" +photoName.replaceAll("-", "_").toLowerCase(), null, baseActivity.getPackageName()); 
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		if(recs==null)
			return 0;
		else
			return recs.size();
	}
	
	@Override
	public UserNewsDto.Action getItem(int position) {
		return recs.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserNewsDto.Action p = getItem(position);
		if (convertView == null) {
	           LayoutInflater inflater = (LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           convertView = inflater.inflate(R.layout.embassy_news_row, parent,false);
			   detail=(TextView) convertView.findViewById(R.id.textView1);
			   // The font and the link movement method are applied only when a row is first
			   // inflated, and recycled rows keep them; the movement method is what lets the
			   // anchors respond to taps.
			   Typeface tf=Typeface.createFromAsset(baseActivity.getAssets(), "fonts/ccyoublockhead.ttf");	    	
			   detail.setTypeface(tf);
			   detail.setMovementMethod(LinkMovementMethod.getInstance());
		}
		detail=(TextView) convertView.findViewById(R.id.textView1);
		time=(WkTextView) convertView.findViewById(R.id.textView2);
		image=(ImageView) convertView.findViewById(R.id.imageView1);
		if(p.links!=null && p.links.size()>0)
		{
			// Both the text and each link name are HTML-encoded so the replace below matches: a
			// name such as A&B appears in the encoded text as A&amp;B and is swapped there.
			String info_with_links=TextUtils.htmlEncode(p.info_without_links);
			for(int i=0;i<p.links.size();i++)
			{
				String linkName=TextUtils.htmlEncode(p.links.get(i).name);
				// Type "u" links open a kingdom by its URI-encoded name; every other type opens
				// the map at the link's coordinates, e.g. x=12 and y=7 give ?x=12&y=7 inside a
				// green link.
				if(p.links.get(i).type.equals("u"))
				{
					String linkHtml= "<a href=\"wk_viewkingdomcallbacksheme://wk_viewkingdomcallbackactivity?kingdomName="+Uri.encode(p.links.get(i).name)+"\">"+linkName+"</a>";
					info_with_links=info_with_links.replace(linkName, linkHtml);
				}
				else
				{
					String linkHtml="<font color='#006400'><a href=\"wk_mapcallbacksheme://wk_mapcallbackactivity?x="+Uri.encode(String.valueOf(p.links.get(i).x))+"&y="+Uri.encode(String.valueOf(p.links.get(i).y))+"\">"+linkName+"</a></font>";
					info_with_links=info_with_links.replace(linkName, linkHtml);
				}
			}
			detail.setText(Html.fromHtml(info_with_links));
		}
		else
			detail.setText(p.info_without_links);
		time.setText(TextConvertUtil.getSinceDateFromNow(baseActivity, PreferenceUtil.getLastTime(baseActivity),p.date));
		image.setBackgroundResource(getImage(p.photo));		
		return convertView;
	}
}
