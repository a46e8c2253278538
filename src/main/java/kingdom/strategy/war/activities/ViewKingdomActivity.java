/*
 * Shows the profile screen for one kingdom. It works out which kingdom to show, POSTs to
 * kingdom/view_kingdom/<name> and fills a list header, buttons, badge rows and a list of owned
 * places from the parsed reply. Follow, unfollow, invite and cancel-invite requests all report to
 * followListener, which clears the invite flag and fetches the view again, so the screen redraws
 * from the new server state. Coming back from the news screen with RESULT_OK also fetches again.
 * onCreate must inflate and attach the header before the first request, because the response
 * listener writes into it.
 */
package kingdom.strategy.war.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ViewKingdomAdapter;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkLinearLayout;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ViewKingdomDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ViewKingdomActivity extends BaseActivity{
    /**
     * Used as both the URI query-parameter name and the intent extra key when looking up which
     * kingdom to show.
     */
    public static final String KINGDOM_NAME = "kingdomName";
    private String kingdomName;
    private VolleyResponseListener kingdomViewKingdomListener;
    /**
     * Shared by the follow/unfollow and invite/cancel actions; every reply to either triggers a
     * fresh view request.
     */
    private VolleyResponseListener followListener;
    private ListView list;
    private View header;
    /**
     * Latest parsed reply; null until the first response arrives, which is why the click handlers
     * check it and finish when it is missing.
     */
    private ViewKingdomDto dto;
    private ViewKingdomAdapter adapter;
    /**
     * 0/1 flag. Responses only ever raise it to 1, so it is reset to 0 before each fetch.
     */
    private int isInvitable = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate, so the runtime class name is already set while the base
    	// onCreate runs.
    	this.className = this.getClass().getName(); 
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewkingdom);
        
        // Lookup order: URI query parameter first, then the stored preference, then the intent
        // extra. A non-null preference means the extra is never read.
        if(getIntent() != null && getIntent().getData()!= null)
        	kingdomName = getIntent().getData().getQueryParameter(KINGDOM_NAME);
        
        if(kingdomName == null)
        	kingdomName = PreferenceUtil.getKingdomName(this);
        
        if(kingdomName == null)
        	kingdomName = getIntent().getExtras().getString(KINGDOM_NAME);
        
        // Only the displayed title is upper-cased (default locale); kingdomName itself is kept
        // unchanged for request paths.
        addHeader(kingdomName.toUpperCase(Locale.getDefault()));
        
        WkTextView title = ((WkTextView)findViewById(R.id.headerText));
        // A long press on the title copies the decoded kingdom name to the clipboard and shows a
        // localized "copied" toast.
        title.setOnLongClickListener(new View.OnLongClickListener() {
			
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View arg0) {
				// API 11 and above use the ClipData-based clipboard; older devices fall back to
				// the text-only android.text.ClipboardManager.
				if(android.os.Build.VERSION.SDK_INT >= 11) {
					android.content.ClipboardManager clipboard =
						(android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					android.content.ClipData clip =
							android.content.ClipData.newPlainText("label",
									TextConvertUtil.decodeUtf8(kingdomName));
					clipboard.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
							getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(TextConvertUtil.decodeUtf8(kingdomName));
				}
				Toast.makeText(ViewKingdomActivity.this,
						LanguageUtil.getValue(database.db, "label.copied",
								getString(R.string.copied)), Toast.LENGTH_SHORT).show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
        
        kingdomViewKingdomListener = new VolleyResponseListener() {
        	
    		@Override
    		public void onResponse(JSONObject response) {
    			super.onResponse(response);
    			// Replaces dto on every response, so all views below always reflect the latest
    			// reply.
    			dto = (ViewKingdomDto) JsonUtil.getObject(ViewKingdomDto.class, response.toString());
    			
    			try {
    				// Both dto and kingdom_data are required; otherwise the activity finishes.
    				if(dto != null && dto.kingdom_data != null) {
    					((WkTextView)header.findViewById(R.id.textView2)).setText(dto.age_name);
    					
    					ImageView ageImage = ((ImageView)header.findViewById(R.id.imageView2));
    					if(ageImage != null && dto != null && dto.kingdom_data != null)
							ageImage.setImageResource(getResources().getIdentifier("drawable/age" + dto.kingdom_data.age + "_brown", null, getPackageName()));
    					
    					WkTextView alliance = ((WkTextView)header.findViewById(R.id.textView4));
    					// A missing or empty alliance name becomes "-", which then also acts as
    					// the "no alliance" marker for clickability and for the invite check
    					// below.
    					final String allianceName = (dto.alliance != null && dto.alliance.name != null &&
    							!dto.alliance.name.equals("")) ? dto.alliance.name : "-";
    					LinearLayout alliance_ll=(LinearLayout) header.findViewById(R.id.ll_alliance);
    					alliance.setText(allianceName);
    					
    					if(allianceName.equals("-")){
    						alliance_ll.setClickable(false);
    					} else {
    						alliance_ll.setOnClickListener(new View.OnClickListener(){
    							public void onClick(View arg0) {
    		    					if(dto != null){
    		    						Intent intent = new Intent(ViewKingdomActivity.this,	AllianceActivity.class);
    		    						// The alliance id is passed as a String extra.
    		    						intent.putExtra("viewing_alliance_id", ""+dto.alliance.id);
    		    						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		    						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		    						startActivity(intent);
    		    					} else {
    		    						finish();
    		    					}
    		    					
    								}
    								});
    					}
    					((WkTextView)header.findViewById(R.id.textView6)).setText(""+dto.kingdom_rank);
    					((WkTextView)header.findViewById(R.id.textView13)).setText(TextConvertUtil.getThreeDecimalNumber(dto.kingdom_data.age_point));
    					WkTextView win = ((WkTextView)header.findViewById(R.id.textView8));
    					// win and loss arrive as strings and are parsed to get the total, e.g. win
    					// "12", loss "8" gives "12 / 20" once formatted.
    					int wins = Integer.parseInt(dto.kingdom_data.win);
    					int losses = Integer.parseInt(dto.kingdom_data.loss);
    					int total = wins + losses;
    					win.setText(TextConvertUtil.getThreeDecimalNumber("" + dto.kingdom_data.win) + " / " +TextConvertUtil.getThreeDecimalNumber("" + total));
    					((WkTextView)header.findViewById(R.id.textView10)).setText(TextConvertUtil.getThreeDecimalNumber(""+dto.kill_count));
    					((WkTextView)findViewById(R.id.textView12)).setText(LanguageUtil.getValue(database.db, "label.owned_places", getString(R.string.owned_places))+" ("+dto.places_count+")");
    					
    					final Button embassy = ((Button)findViewById(R.id.button1));
    					final Button news = ((Button)findViewById(R.id.button3));
    					
    					final Button pm = ((Button)findViewById(R.id.button2));
    					pm.setText(LanguageUtil.getValue(database.db, "label.send_pm", getString(R.string.send_pm)));
    					pm.setOnClickListener(new View.OnClickListener() {
    						
    						@Override
    						public void onClick(View arg0) {
    							if(dto != null){
    								Intent intent = new Intent(ViewKingdomActivity.this,	ComposeMessageActivity.class);
    								intent.putExtra("with_user_id", dto.kingdom_id+"");
    								intent.putExtra("with_user_name", dto.kingdom_name);
    								startActivity(intent);
    							} else {
    								finish();
    							}
    						}
    					});
    					
    		
    					// The invite option applies only when the visitor is a leader (the string
    					// "true"). The target must then either have no alliance ("-") or belong to
    					// an alliance whose name differs from the visitor leader's. For example, a
    					// leader of "Red" viewing a member of "Blue" sees it, but not when viewing
    					// a member of "Red".
    					if(dto.visitor_leader != null && dto.visitor_leader.equals("true")) {
    						if(allianceName.equals("-"))
    							isInvitable = 1;
    						else if(dto.visitor_leader_alliance != null && dto.visitor_leader_alliance.name != null
    								&& !dto.visitor_leader_alliance.name.equals(allianceName))
    							isInvitable = 1;
    					}
    					
    					if(isInvitable == 1) {
    						findViewById(R.id.invitation_text).setVisibility(View.VISIBLE);
    						findViewById(R.id.invitation_layout).setVisibility(View.VISIBLE);
    						findViewById(R.id.invitation_layout).setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									invite();
								}
							});
    						
    						WkTextView text = (WkTextView)findViewById(R.id.invitation_text2);
    						// invited is treated as set when it is either "true" or "1"; the same
    						// test decides the request path in invite().
    						if(dto.invited.equals("true") || dto.invited.equals("1")) {
    							text.setText(LanguageUtil.getValue(database.db,
    									"label.cancel_alliance_invitation",
    									getString(R.string.invitation_text_cancel)));
    						} else {
    							String value = LanguageUtil.getValue(database.db, "label.invite_someone_to_your_alliance", getString(R.string.invitation_text_invite));
        						// Substitution runs only when the localized text has a %s
        						// placeholder.
        						if(value.contains("%s"))
        							value = TextConvertUtil.replaceWithParam(value, dto.kingdom.username);
        						text.setText(value);
    						}
    					} else {
    						findViewById(R.id.invitation_text).setVisibility(View.GONE);
    						findViewById(R.id.invitation_layout).setVisibility(View.GONE);
    					}
    		
    					// owner other than 1 means another player's kingdom. That shows PM plus
    					// either News (already followed) or the embassy/follow button. For your
    					// own kingdom all three are hidden.
    					if(dto.owner.intValue()!=1) {
    						pm.setVisibility(View.VISIBLE);
    						if(dto.followed.intValue()==1) {
    							news.setText(LanguageUtil.getValue(database.db, "label.embassy_news", getString(R.string.embassy_news)));
    							news.setVisibility(View.VISIBLE);
    							embassy.setVisibility(View.GONE);
    						}
    						else {
    							embassy.setText(LanguageUtil.getValue(database.db, "build embassy", getString(R.string.build_embassy)));
    							embassy.setVisibility(View.VISIBLE);
    							news.setVisibility(View.GONE);
    						}
    					}
    					else {
    		    			embassy.setVisibility(View.GONE);
    		    			news.setVisibility(View.GONE);
    		    			pm.setVisibility(View.GONE);
    					}
    					// Small screens get the 64px badge images; others get the 300px versions.
    					boolean isLowDensity = ScreenUtil.isScreenSmall(ViewKingdomActivity.this);
    					
    					if(dto.badges != null) {
    						RelativeLayout parentBadgeLayout = (RelativeLayout) header.findViewById(R.id.
    								badgesLayout);
    						WkLinearLayout parentLayout = (WkLinearLayout) header.findViewById(R.id.badges_part);
    						// Clearing first keeps badge rows from piling up when the view is
    						// fetched again after a follow or invite action.
    						parentLayout.removeAllViews();
    						LayoutInflater inflater  = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    						
    						// The badge section is only ever made visible here, never hidden, once
    						// any badge group has entries.
    						if(dto.badges.conqueror != null && dto.badges.conqueror.size() >0) {
    							parentBadgeLayout.setVisibility(View.VISIBLE);
    							for(int j=0; j<dto.badges.conqueror.size(); j++) {
    								View layout = inflater.inflate(R.layout.kingdominfo_badge_row, null, false);

    								if(isLowDensity)
    									((WkImageView)layout.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_crown_gold64);
    								else
    									((WkImageView)layout.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_crown_gold300);

    								((WkTextView)layout.findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db, "label.conqueror", getString(R.string.conqueror)));

    								// Each conqueror entry is a world number substituted into the
    								// localized "world" text.
    								String num = dto.badges.conqueror.get(j);
    								String txt = LanguageUtil.getValue(database.db, "world_somecount", getString(R.string.world));
    								txt = TextConvertUtil.replaceWithParam(txt, num);
    								
    								((WkTextView)layout.findViewById(R.id.textView2)).setText(txt);
    								parentLayout.addView(layout);
    							}
    						}
    						if(dto.badges.conquerorAssistant != null && dto.badges.conquerorAssistant.size()>0) {
    							parentBadgeLayout.setVisibility(View.VISIBLE);
    							for(int j=0; j<dto.badges.conquerorAssistant.size(); j++) {
    								View layout = inflater.inflate(R.layout.kingdominfo_badge_row, null, false);

    								if(isLowDensity)
    									((WkImageView)layout.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_crown_green64);
    								else
    									((WkImageView)layout.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_crown_green300);

    								((WkTextView)layout.findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db, "label.conqueror_assistant", getString(R.string.conqueror_assistant)));

    								String num = dto.badges.conquerorAssistant.get(j);
    								String txt = LanguageUtil.getValue(database.db, "world_somecount", getString(R.string.world));
    								txt = TextConvertUtil.replaceWithParam(txt, num);
    								
    								((WkTextView)layout.findViewById(R.id.textView2)).setText(txt);
    								parentLayout.addView(layout);
    							}
    						}
    						// marshall is a single value, so at most one row is added, showing the
    						// formatted kill count.
    						if(dto.badges.marshall != null && !dto.badges.marshall.isEmpty()) {
    							parentBadgeLayout.setVisibility(View.VISIBLE);
    							View layout = inflater.inflate(R.layout.kingdominfo_badge_row, null, false);

    							if(isLowDensity)
    								((WkImageView)layout.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_star_red64);
    							else
    								((WkImageView)layout.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_star_red300);
    							
    							String marshall = LanguageUtil.getValue(database.db, "label.marshall", getString(R.string.marshall));
    							String info = LanguageUtil.getValue(database.db, "label.marshall_info", getString(R.string.marshall_info));
    							((WkTextView)layout.findViewById(R.id.textView1)).setText(marshall + ": " + info);

    							String count = TextConvertUtil.getThreeDecimalNumber(dto.badges.marshall);
    							// The marshall variable is reused to hold the kill-count label.
    							marshall = LanguageUtil.getValue(database.db, "label.kill_count", getString(R.string.kill_count));
    							
    							((WkTextView)layout.findViewById(R.id.textView2)).setText(marshall + ": " + count);
    							parentLayout.addView(layout);
    						}
    						// Former marshal titles add one silver-star row per world entry.
    						if(dto.badges.oldMarshalls != null && dto.badges.oldMarshalls.size() > 0) {
    							parentBadgeLayout.setVisibility(View.VISIBLE);
    							for(int j=0; j<dto.badges.oldMarshalls.size(); j++) {
    								View layout = inflater.inflate(R.layout.kingdominfo_badge_row, null, false);

    								if(isLowDensity)
    									((WkImageView)layout.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_star_silver64);
    								else
    									((WkImageView)layout.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_star_silver300);

    								String marshall = LanguageUtil.getValue(database.db, "label.marshall", getString(R.string.marshall));
    								String info = LanguageUtil.getValue(database.db, "label.marshall_info", getString(R.string.marshall_info));
    								((WkTextView)layout.findViewById(R.id.textView1)).setText(marshall + ": " + info);

    								String num = dto.badges.oldMarshalls.get(j);
    								String txt = LanguageUtil.getValue(database.db, "world_somecount", getString(R.string.world));
    								txt = TextConvertUtil.replaceWithParam(txt, num);
    								
    								((WkTextView)layout.findViewById(R.id.textView2)).setText(txt);
    								parentLayout.addView(layout);
    							}
    						}
    					}
    	        		// A new adapter is built on each response from dto.places, with the whole
    	        		// dto passed along.
    	        		adapter = new ViewKingdomAdapter(ViewKingdomActivity.this, R.layout.viewkingdomrow, dto.places, dto);
    	        		list.setAdapter(adapter);

    			        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	
    						public void onItemClick(AdapterView<?> parent, View view,
    								int position, long id) {
    							// position 0 is the list header
    							if (position!=0){
	    		    				// Subtracting 1 maps the list position back to the adapter
	    		    				// index, because the header takes position 0.
	    		    				ViewKingdomDto.Place item=adapter.getItem(position-1);
	    		    				// The coordinate key is "x_y", e.g. x 10 and y 25 give
	    		    				// "10_25". It is stored in WkApplication.map_coord and sent as
	    		    				// an extra, and MapActivity2.startAnotherPlace is set before
	    		    				// launching the map.
	    		    				String coord=item.coordinate_x+"_"+item.coordinate_y;
	    							WkApplication.map_coord = coord;
	    							
	    			    			Intent intent = new Intent(ViewKingdomActivity.this, MapActivity2.class);
	    			    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			    			intent.putExtra("coordinate", coord);
	    			    			MapActivity2.startAnotherPlace=true;
	    			    			startActivity(intent);
    							}
    						}
    			        });
    					// Saves the reply's date_time as the last time in preferences.
    					PreferenceUtil.setLastTime(ViewKingdomActivity.this, dto.date_time);
    					news.setOnClickListener(new View.OnClickListener() {
    						
    						public void onClick(View v) {
    							// The kingdom id and name are saved in preferences before
    							// UserNewsActivity opens with request code 50, which
    							// onActivityResult watches for.
    							PreferenceUtil.setEmbassyUserId(ViewKingdomActivity.this, dto.kingdom_id+"");
    							PreferenceUtil.setMapKingdomName(ViewKingdomActivity.this, dto.kingdom_name+"");
								Intent intent = new Intent(ViewKingdomActivity.this, UserNewsActivity.class);
								startActivityForResult(intent, 50);
    						}
    					});
    				} else {
    					finish();
    				}
    			} catch (NullPointerException e) {
    					finish();
    			}
    		}
        };
        
        followListener = new VolleyResponseListener() {
        	
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// Cleared because the next response can only set it to 1, never back to 0.
				isInvitable = 0;
				// Fetches the kingdom view again so buttons and invite text match the server after
				// the action.
				startVolleyRequest(Request.Method.POST, null, "kingdom/view_kingdom/"+kingdomName, kingdomViewKingdomListener);
			}
        	
        };

    	list=(ListView)findViewById(R.id.listView1);
    	
    	// Turns off list dividers entirely.
    	list.setDivider(null);
    	list.setDividerHeight(0);
    	LayoutInflater inflater  = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflated against the list for layout params but not attached, then added as the header;
    	// it must exist before the first response writes into it.
    	header = inflater.inflate(R.layout.viewkingdom_header, list, false);
    	list.addHeaderView(header);
    	
    	
    	String key="label.kingdom_info";
    	((WkTextView)findViewById(R.id.textView11)).setText(LanguageUtil.getValue(database.db, key, getString(R.string.kingdom_info)));
    	
    	// add ':' to label
    	((WkTextView)findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db, "label.age", getString(R.string.age)) + ":");
		((WkTextView)findViewById(R.id.textView3)).setText(LanguageUtil.getValue(database.db, "label.alliance", getString(R.string.alliance)) + ":");
		((WkTextView)findViewById(R.id.textView5)).setText(TextConvertUtil.capitizeFirstLetter(this, LanguageUtil.getValue(database.db, "label.rank", getString(R.string.age_point)) + ":"));
		((WkTextView)findViewById(R.id.textView7)).setText((LanguageUtil.getValue(database.db, "label.victory", getString(R.string.victory)) + "/" + LanguageUtil.getValue(database.db, "label.total", getString(R.string.total)) + ":"));
		((WkTextView)findViewById(R.id.textView9)).setText(LanguageUtil.getValue(database.db, "label.kill_count", getString(R.string.kill_count)) + ":");
		((WkTextView)findViewById(R.id.invitation_text)).setText(LanguageUtil.getValue(database.db, "label.invitation", getString(R.string.invitation)));
		
		// button1 is the embassy/follow button. Its click handler is attached once here, while its
		// text and visibility are set on each response.
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				embassy();
			}
		});
		
		// Resets the invite flag, then starts the first fetch.
		isInvitable = 0;
		refreshPage();
	}
    
    /**
     * Left empty: this screen gets its results through the Volley listeners set up in onCreate.
     */
    @Override
	protected void onResponseOK(Object data, WkService service) {
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void timerClick() {	
	}
	
    private void refreshPage() {
        // A null or empty name closes the screen instead of sending a request.
        if(kingdomName!=null && !kingdomName.isEmpty())
        	startVolleyRequest(Request.Method.POST, null, "kingdom/view_kingdom/"+kingdomName, kingdomViewKingdomListener);
        else
        	finish();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 50 matches the news-button launch; a successful return fetches the view
    	// again.
    	if(requestCode == 50  && resultCode == Activity.RESULT_OK) {
    		refreshPage();
    	}
    }

    private void embassy() {
    	// Without a loaded reply there is nothing to follow, so the screen closes.
    	if(dto == null) {
    		finish();
    		return;
    	}
    	
    	String uid = ""+dto.kingdom.id;
    	List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
    	int followed = 0;
    	String postFix;
    	// followed is an object read here into an int. If that throws (for example when it is
    	// null), followed stays 0 and the follow path is taken.
    	try {
    		followed = dto.followed;
    	} catch(Exception e) {}
    	// followed == 1 sends remove_from_follow with confirm_box=1; anything else sends
    	// add_to_follow with c=1. Both are GET requests with the uid in the path.
    	if (followed==1){
    		postFix = "follow/remove_from_follow/"+uid;
    		nameValuePairs.add(new BasicNameValuePair("confirm_box", "1"));
    	}
    	else {
    		postFix = "follow/add_to_follow/"+uid;
			nameValuePairs.add(new BasicNameValuePair("c", "1"));
    	}
    	
    	startVolleyRequest(Request.Method.GET, nameValuePairs, postFix, followListener);
    }
    
    private void invite() {
    	// The same "true"/"1" test as in the response decides between cancelling by invitation_id
    	// and inviting by kingdom id. This is only reached from the invitation layout, whose click
    	// is attached after dto is set.
    	String url;
    	if(dto.invited.equals("true") || dto.invited.equals("1"))
    		url = "alliance/cancel_invitation/" + dto.invitation_id;
    	else
    		url = "alliance/invite_someone/" + dto.kingdom.id;
    	
    	// Reuses followListener, so the view is fetched again and the invite text switches state.
    	startVolleyRequest(Request.Method.GET, null, url, followListener);
    }
}
