/*
 * Shows the alliance screen in one of three layouts: an intro with pending invitations for a
 * player with no alliance, the player's own alliance with management links, or another alliance
 * with join, invitation and report actions. refreshPage picks the layout from the alliance id
 * passed in the intent and the id stored in preferences, swaps it into main_layout and requests
 * the matching server path. Each response listener built in onCreate then fills the inflated
 * views. Listeners that change membership update the stored id and either call refreshPage again
 * or finish with a result. The parsed alliance is kept in a static field that the static
 * owned-cities helpers read.
 */
package kingdom.strategy.war.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.InvitationAdapter;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.AllianceDto;
import kingdom.strategy.war.dtos.BaseDto;
import kingdom.strategy.war.dtos.InvitationListDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AllianceActivity extends BaseActivity {
	/**
	 * Intent extra keys. A non-null viewing id sends refreshPage to the own-alliance or foreign
	 * layout; an invitation id switches the foreign layout from join/cancel buttons to
	 * accept/reject buttons.
	 */
	public static final String VIEWING_ALLIANCE_ID = "viewing_alliance_id";
	public static final String FOREIGN_ALLIANCE_INVITATION = "foreign_alliance_invitation";
	public static final String INVITATION_FROM_OUTSIDE = "invitation_from_outside";

	/**
	 * user_alliance_id mirrors the id stored in preferences and is reloaded in onResume,
	 * onActivityResult and each view response. viewing_alliance_id and foreign_invitation_id come
	 * only from the launching intent and stay null when those extras are absent.
	 */
	private String user_alliance_id, viewing_alliance_id, foreign_invitation_id;
	/**
	 * Holds which of the three layout codes is currently inflated. Starting at 0 matches none of
	 * them, so the first refreshPage always inflates a layout.
	 */
	private int last_layout = 0;
	private final int ALLIANCE_INTRO = 1, ALLIANCE_VIEW = 2, ALLIANCE_FOREIGN_VIEW = 3;
	private LinearLayout main_layout;
	private LayoutInflater inflater;
	/**
	 * Static so that addOwnedCities and lookForOwnedPlace can read it; it holds the last alliance
	 * parsed by allianceViewAllianceListener, which must run before those helpers.
	 */
	public static AllianceDto allianceDto = null;
	private Button edit_description;
	private InvitationListDto invitationListDto;
	private WkTextView forum, members, requests,suggestedMembers, description,newbies, invitations,challange_world;
	private ListView invitationsListView;
	private InvitationAdapter invitationAdapter;
	/**
	 * Set once the owned-cities rows are added, so later refreshes that reuse the same inflated
	 * layout do not append the rows a second time.
	 */
	private boolean is_owned_places_added = false;
	private boolean is_invitation_from_outside=false;

	private DialogInterface.OnClickListener dialogClickListenerQuit = null;

	private VolleyResponseListener
	allianceQuitAllianceListener,
	allianceIntroListener,
	allianceEvaluateInvitationListener,
	allianceSendRequestListener,
	allianceCancelRequestListener,
	allianceViewAllianceListener,
	reportAllianceWallListener;

	private Button quit_alliance;
	/**
	 * Request codes for the create-alliance screen and for a nested AllianceActivity opened from
	 * an invitation row.
	 */
	public static final int ACTIVITY_RESULT_FOR_CREATE_NEW_ALLIANCE = 52,
			ACTIVITY_RESULT_FOR_RESPOND_ALLIANCE_INVITATION = 53;
			
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the field is already set during the base class's
        // onCreate.
        className = this.getClass().getName();
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.alliance_main);
    	
    	addHeader("");
    
    	main_layout = (LinearLayout)findViewById(R.id.alliance_main_layout);
    	
    	inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
     	
     	// May be null or empty when the player has no alliance; refreshPage treats both as "not a
     	// member".
     	user_alliance_id = PreferenceUtil.getAllianceId(this);
     	
    	Intent invitation_intent = getIntent();
    	viewing_alliance_id =  invitation_intent.getStringExtra(AllianceActivity.VIEWING_ALLIANCE_ID);
    	foreign_invitation_id = invitation_intent.getStringExtra(AllianceActivity.FOREIGN_ALLIANCE_INVITATION);
    	is_invitation_from_outside=invitation_intent.getBooleanExtra(INVITATION_FROM_OUTSIDE, false);
    	
    	// Positive button sends the quit request with confirm_box=1; negative does nothing beyond
    	// closing the dialog.
    	dialogClickListenerQuit = new DialogInterface.OnClickListener() {
     	    @Override
     	    public void onClick(DialogInterface dialog, int which) {
     	        switch (which) {
     	        case DialogInterface.BUTTON_POSITIVE:
     	        	List<NameValuePair> urlParams = new ArrayList<NameValuePair>();				
       				urlParams.add(new BasicNameValuePair("confirm_box","1"));				
       				startVolleyRequest(Request.Method.GET, urlParams, "alliance/quit_alliance/"+user_alliance_id , allianceQuitAllianceListener);
     	            break;

     	        case DialogInterface.BUTTON_NEGATIVE:
     	            break;
     	        }
     	    }
     	};
     	
    	// Fills the intro layout: explanation and titles, a create button that opens
    	// CreateNewAllianceActivity for a result, and the list of pending invitations.
    	allianceIntroListener = new VolleyResponseListener(){
    		 @Override
    	     public void onResponse(JSONObject json){
    			 super.onResponse(json);
    			 addHeader(LanguageUtil.getValue(database.db,"label.alliance",getString(R.string.alliance)));
    			 invitationListDto = JsonUtil.getObject(InvitationListDto.class,json.toString());
    			 invitationsListView = (ListView) main_layout.findViewById(R.id.lv_invitations);
    			 final WkTextView no_invitations_text=(WkTextView)main_layout.findViewById(R.id.textView2);
    			 ((WkTextView)main_layout.findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db,"explanation.join_an_alliance",getString(R.string.join_an_alliance_explanation)));
    			 ((WkTextView)main_layout.findViewById(R.id.textView3)).setText(LanguageUtil.getValue(database.db,"label.alliance_invitations",getString(R.string.alliance_invitations)));
    			 Button create_new_alliance_button = (Button) main_layout.findViewById(R.id.button1);
    			 create_new_alliance_button.setText(LanguageUtil.getValue(database.db,"label.create_new_alliance",getString(R.string.create_alliance)));
    			 
    			 create_new_alliance_button.setOnClickListener(new View.OnClickListener() {
 					
 					@Override
 					public void onClick(View v) {
 						Intent create_new_alliance_intent = new Intent(AllianceActivity.this,CreateNewAllianceActivity.class);
 			        	startActivityForResult(create_new_alliance_intent, ACTIVITY_RESULT_FOR_CREATE_NEW_ALLIANCE);
 					}
 				});
    			 
    			 // Null and empty lists both show the "no invitations" text in place of the list.
    			 if(invitationListDto.invitations==null|| invitationListDto.invitations.size()==0)
    			 {
    				 no_invitations_text.setText(LanguageUtil.getValue(database.db, "label.there_are_no_invitations", getString(R.string.no_invitations)));
    				 invitationsListView.setVisibility(View.GONE);
    				 no_invitations_text.setVisibility(View.VISIBLE);
    			 }
    			 else
    			 {
    				 no_invitations_text.setVisibility(View.GONE);
    				 invitationsListView.setVisibility(View.VISIBLE);
    				 final List<InvitationListDto.InvitationDto> invitationList=invitationListDto.invitations;
        			 invitationAdapter=new InvitationAdapter(AllianceActivity.this, R.layout.invitation_row, invitationList);
        			 invitationsListView.setAdapter(invitationAdapter);
        			 invitationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 						 @Override
 						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 							
 							// Opens a new AllianceActivity for the tapped invitation. Both ids are
 							// turned into strings with ""+ because onCreate reads them back with
 							// getStringExtra. Because the player has no alliance here, the new
 							// screen takes the foreign layout with accept/reject buttons.
 							Intent alliance_intent = new Intent(AllianceActivity.this,AllianceActivity.class);
 				        	alliance_intent.putExtra(AllianceActivity.VIEWING_ALLIANCE_ID,""+invitationList.get(position).alliance_id);
 				        	alliance_intent.putExtra(AllianceActivity.FOREIGN_ALLIANCE_INVITATION,""+invitationList.get(position).id);
 				        	alliance_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 				        	startActivityForResult(alliance_intent, ACTIVITY_RESULT_FOR_RESPOND_ALLIANCE_INVITATION);
 						}
 						});
 				}
    			 
    			
    			 
    		 }
    	};
    	// After a successful quit, clears the alliance id in memory and in preferences. It then
    	// refreshes, so with no viewing id the intro layout is shown.
    	allianceQuitAllianceListener = new VolleyResponseListener(){
    		@Override
    	     public void onResponse(JSONObject json){
   				super.onResponse(json);
				user_alliance_id = null;	
				PreferenceUtil.setAllianceId(AllianceActivity.this, null);
				refreshPage();
	       	 }
        };
        
        // Handles both accept and reject responses. Whether the request was an accept is read back
        // from the request URL, and success comes from the success field of the parsed BaseDto.
        allianceEvaluateInvitationListener = new VolleyResponseListener(){
    		@Override
    	     public void onResponse(JSONObject json){
   				super.onResponse(json);
   				BaseDto baseDto = JsonUtil.getObject(BaseDto.class,json.toString());
   				
   				// a request URL ending in "1" means the invitation was accepted
   				boolean accepted = false, succeded = false;
   				if(getUrl().endsWith("1"))
   					accepted = true;
   				// A missing success field throws inside equals and is caught here, so the result
   				// counts as not succeeded.
   				try {
   					if(baseDto.success.equals("1"))
   						succeded = true;
				} catch (Exception e) {
					
				}
   				
   				// An accepted and successful invitation stores the new alliance id. A screen
   				// opened from the in-app intro list returns RESULT_OK to its caller. A screen
   				// launched with INVITATION_FROM_OUTSIDE replaces itself with a fresh
   				// AllianceActivity that has no extras, so that one shows the player's own
   				// alliance.
   				if(accepted == true){
   					if(succeded == true){
   						PreferenceUtil.setAllianceId(AllianceActivity.this,viewing_alliance_id);
   						user_alliance_id = viewing_alliance_id;
   						if(!is_invitation_from_outside){
   							setResult(RESULT_OK);
   	   						finish();
   						}
   						else{
   							Intent intent2 = new Intent(AllianceActivity.this,AllianceActivity.class);  			   				
   			   				startActivity(intent2);
   			   				finish();
   						}
   							
   						
   					}
   					else {
   							// Accept failed: the id is cleared and the page reloads; since
   							// viewing_alliance_id is set, the foreign layout is shown again.
   							user_alliance_id = null;	
   							refreshPage();
   						}
   					}
   				else if(foreign_invitation_id != null){
   					user_alliance_id = null;	
   					setResult(RESULT_OK);
    				finish();
   				}
	       	 }
        };
        
        // Join-request and cancel-request responses only reload the page, so the button swap
        // follows the server's request_already_sent value.
        allianceSendRequestListener = new VolleyResponseListener(){
    		@Override
    	     public void onResponse(JSONObject json){
   				super.onResponse(json);
   				refreshPage();
	       	 }
        };
        
        allianceCancelRequestListener = new VolleyResponseListener(){
    		@Override
    	     public void onResponse(JSONObject json){
   				super.onResponse(json);
   				refreshPage();
	       	 }
        };
        
        // Fills the own-alliance or foreign layout from the view_alliance response. Fields shared
        // by both layouts are looked up with null checks because not every id exists in both
        // layouts.
        allianceViewAllianceListener = new VolleyResponseListener(){
    		@Override
    	     public void onResponse(JSONObject json){
   				super.onResponse(json);
   				
   				// Re-read from preferences because a quit or accept may have changed the stored id
   				// since this request was sent.
   				user_alliance_id = PreferenceUtil.getAllianceId(AllianceActivity.this);
   				
        	    allianceDto =  JsonUtil.getObject(AllianceDto.class, json.toString());
        	   
        	    // A response without an alliance closes the screen before any view is touched.
        	    if(allianceDto  == null || allianceDto.alliance == null){
        	    	finish();
        	    	return;
        	    }
        	    
        	    addHeader(allianceDto != null && allianceDto.alliance != null ? allianceDto.alliance.name: "");
        	    
        	    if(main_layout == null){
        	    	setResult(RESULT_CANCELED);
    				finish();
    				return;
        	    }
        	    
        	    
        	    // Builds the localized score label followed by a colon, then capitalizes its first
        	    // letter.
        	    String stringScore =LanguageUtil.getValue(database.db,"label.score",getString(R.string.scores))+":" ;
				stringScore=TextConvertUtil.capitizeFirstLetter(AllianceActivity.this, stringScore);
    			WkTextView scoreLabel = (WkTextView)main_layout.findViewById(R.id.textView2);
    			if(scoreLabel != null)
    				scoreLabel.setText(stringScore);
    			
    			
    			
    			WkTextView scoreValue = (WkTextView)main_layout.findViewById(R.id.textView3);
    			if(scoreValue != null)
    				scoreValue.setText(""+TextConvertUtil.getThreeDecimalNumber(allianceDto.alliance.score));
    			WkTextView rankValue = (WkTextView)main_layout.findViewById(R.id.textView4);
    			if(rankValue != null)
    				rankValue.setText(""+allianceDto.alliance_rank);
    			WkTextView membersLabel = (WkTextView)main_layout.findViewById(R.id.textView5);
    			if(membersLabel != null)
    				membersLabel.setText(LanguageUtil.getValue(database.db,"label.members",getString(R.string.members))+":");
    			members = ((WkTextView)main_layout.findViewById(R.id.textView6));
    			// Shown as count/limit, for example 12 members with a limit of 20 gives "12/20".
    			members.setText(allianceDto.member_count+"/"+allianceDto.alliance_limit);
    			
    			
    			RelativeLayout members_layout= (RelativeLayout) main_layout.findViewById(R.id.ll_members);
    			
    			
    			members_layout.setOnClickListener(new View.OnClickListener() {
				
    				@Override
    				public void onClick(View v) {
    					
    					Intent intent2 = new Intent(AllianceActivity.this,ViewAllianceMembersActivity.class);
    					// On the own-alliance screen opened without a viewing id, the members list
    					// is loaded for the player's own alliance id.
    					if (viewing_alliance_id == null)
    						intent2.putExtra(AllianceActivity.VIEWING_ALLIANCE_ID, user_alliance_id);
    					else intent2.putExtra(AllianceActivity.VIEWING_ALLIANCE_ID, viewing_alliance_id);
    					startActivity(intent2); 			   				
    			
    				}
    			});
    			
    			
    			description=(WkTextView) main_layout.findViewById(R.id.wktv_alli_description);
    			((WkTextView)main_layout.findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db,"label.about",getString(R.string.about))+":");
    		   
    		    // The server can send the literal text "null" or an empty string; both are shown
    		    // as "...".
    		    if ((allianceDto.alliance.description != null) && (!allianceDto.alliance.description.equals("null")) && (!allianceDto.alliance.description.equals("")))
    		    	description.setText( allianceDto.alliance.description);
    		   else 
    		    	description.setText("...");
	    		   
    			// Any alliance_member value other than 1 is treated as a foreign alliance and gets
    			// the action buttons; 1 gets the management section.
    			if(allianceDto.alliance_member != 1){
    				Button issue_button_2 = (Button) main_layout.findViewById(R.id.button2);
    				Button issue_button_3 = (Button) main_layout.findViewById(R.id.button3);
    				Button join_request = (Button) main_layout.findViewById(R.id.button1);
    				Button cancel_request = (Button) main_layout.findViewById(R.id.button4);
    				
    				WkImageView report_button = (WkImageView) main_layout.findViewById(R.id.imageButton1);
    				// The report icon is shown only when can_report is exactly 1. Clicking it
    				// hides the icon before the confirmation dialog opens, so it cannot be tapped
    				// again on this layout.
    				if(allianceDto.can_report != null && allianceDto.can_report == 1 && report_button != null){
    					report_button.setVisibility(View.VISIBLE);
    					report_button.setOnClickListener(new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							v.setVisibility(View.GONE);
    							reportWall();
    						}
    					});
    				}else{
    					report_button.setVisibility(View.GONE);
    				}
    				
        			
    				// With an invitation id, the join button is hidden and accept/reject buttons
    				// send evaluate_invitation with a trailing /1 or /0. That suffix is what
    				// allianceEvaluateInvitationListener checks.
    				if(foreign_invitation_id != null){
    					join_request.setVisibility(View.GONE);
    					issue_button_3.setVisibility(View.VISIBLE);
    					issue_button_2.setVisibility(View.VISIBLE);
    					
    					issue_button_2.setText(LanguageUtil.getValue(database.db,"label.reject",getString(R.string.reject)));
    					issue_button_3.setText(LanguageUtil.getValue(database.db,"label.accept",getString(R.string.accept)));
    					issue_button_3.setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								startVolleyRequest(Request.Method.GET, null, "alliance/evaluate_invitation/"+foreign_invitation_id+"/1", allianceEvaluateInvitationListener);
							}
						});
    					
    					issue_button_2.setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startVolleyRequest(Request.Method.GET, null, "alliance/evaluate_invitation/"+foreign_invitation_id+"/0", allianceEvaluateInvitationListener);
							}
						});
    				}else{
    					issue_button_2.setVisibility(View.GONE);
    					issue_button_3.setVisibility(View.GONE);
    					// With no invitation, a request_already_sent of 0 shows the join button;
    					// any other value shows the cancel button. Each response reloads the page
    					// so the buttons swap.
    					if(allianceDto.request_already_sent == 0){
    						join_request.setVisibility(View.VISIBLE);
    						cancel_request.setVisibility(View.GONE);
    						
    						join_request.setText(LanguageUtil.getValue(database.db,"label.send_join_request",getString(R.string.send_join_request)));
    						join_request.setOnClickListener(new android.view.View.OnClickListener() {
    							
    							@Override
    							public void onClick(View v) {
    								startVolleyRequest(Request.Method.GET, null, "alliance/send_request/"+viewing_alliance_id, allianceSendRequestListener);
    							}
    						});
    					}else{
    						join_request.setVisibility(View.GONE);
    						cancel_request.setVisibility(View.VISIBLE);
    						cancel_request.setText(LanguageUtil.getValue(database.db,"label.cancel_request",getString(R.string.cancel_request)));
    						cancel_request.setOnClickListener(new android.view.View.OnClickListener() {
    							
    							@Override
    							public void onClick(View v) {
    								startVolleyRequest(Request.Method.GET, null, "alliance/cancel_request/"+viewing_alliance_id, allianceCancelRequestListener);
    							}
    						});
    					}
    				}

    				String title = LanguageUtil.getValue(database.db,"cities owned",getString(R.string.owned_places));
    				WkTextView ownedPlacesTitle = ((WkTextView)main_layout.findViewById(R.id.textView7));
       			    if(ownedPlacesTitle!=null)
       			    	ownedPlacesTitle.setText(title);
       			   
    				// Runs only on the first response for this activity, because refreshPage keeps
    				// the same inflated layout and would otherwise stack duplicate rows.
    				if(is_owned_places_added == false){
    					LinearLayout ownedPlacesLayout = (LinearLayout) main_layout.findViewById(R.id.ownedCitiesLayout);
    					addOwnedCities(AllianceActivity.this, ownedPlacesLayout);
    					is_owned_places_added = true;
    				}
    				
    				
    			}
    			else{
    				// Any NullPointerException while wiring the member section, for example a
    				// missing count or view, closes the screen instead of showing a partly filled
    				// layout.
    				try{
			    		
    					edit_description=(Button) main_layout.findViewById(R.id.wkb_edit_description);
    					forum=(WkTextView) main_layout.findViewById(R.id.wktv_forum);
    					// The unread count is wrapped in parentheses, for example 3 gives "Forum
    					// (3)"; it stays blank if forum is null.
    					String forum_unreads = "";
    					if (allianceDto != null && forum != null){
    						forum_unreads = "(" +allianceDto.forum_unreads + ")";
    					}
    					forum.setText(LanguageUtil.getValue(database.db,"label.forum",getString(R.string.forum))+" " + forum_unreads);
    		    		RelativeLayout FOlayout = (RelativeLayout) findViewById(R.id.forum_layout);
    		    		FOlayout.setOnClickListener(new View.OnClickListener() {
    		    			@Override
    		    			public void onClick(View v) {
    		    				Intent forum_intent = new Intent(AllianceActivity.this,ForumActivity.class);
    		    				startActivity(forum_intent);
    		    			}
    		    		});
    		    		
    		    		requests=(WkTextView) main_layout.findViewById(R.id.wktv_requests);
    		    		requests.setText(LanguageUtil.getValue(database.db,"label.requests",getString(R.string.requests))+" ("+allianceDto.requests_count.toString()+")");
    		    	
		    		    		
    		    		RelativeLayout REQUESTSlayout = (RelativeLayout) findViewById(R.id.request_layout);
    		    		REQUESTSlayout.setOnClickListener(new View.OnClickListener() {
    						
    						@Override
    						public void onClick(View v) {
    							Intent messages_intent = new Intent(AllianceActivity.this,ViewAllianceRequestsActivity.class);
    				   			startActivity(messages_intent);
    						}
    					});
    		    		
    		    		invitations=(WkTextView) main_layout.findViewById(R.id.wktv_alli_invitations);
    		    		invitations.setText(LanguageUtil.getValue(database.db,"label.invitations",getString(R.string.invitations))+" ("+allianceDto.invitations_count.toString()+")");
    		    	
		    		    		
    		    		RelativeLayout INVITATIONSlayout = (RelativeLayout) findViewById(R.id.invitations_layout);
    		    		INVITATIONSlayout.setOnClickListener(new View.OnClickListener() {
    						
    						@Override
    						public void onClick(View v) {
    							Intent messages_intent = new Intent(AllianceActivity.this,ViewAllianceInvitationsActivity.class);
    				   			startActivity(messages_intent);
    						}
    					});

    					suggestedMembers=(WkTextView) main_layout.findViewById(R.id.wktv_suggestedMembers);
    					String suggested_member_count = "";
    					// The suggested count is shown only when it is positive, unlike requests,
    					// invitations and newbies, whose counts are always shown.
    					if (allianceDto.suggested_member_count != null && allianceDto.suggested_member_count > 0)
    						suggested_member_count = " (" +allianceDto.suggested_member_count + ")";
    					suggestedMembers.setText(LanguageUtil.getValue(database.db,"label.suggested_members",getString(R.string.suggested_members))+suggested_member_count);
    					
    						
    					RelativeLayout SUGGESTEDMEMBERSlayout = (RelativeLayout) findViewById(R.id.suggestedMembers_layout);
    					SUGGESTEDMEMBERSlayout.setOnClickListener(new View.OnClickListener() {

    						@Override
    						public void onClick(View v) {
    							Intent messages_intent = new Intent(AllianceActivity.this,ViewAllianceSuggestedMembersActivity.class);
    							startActivity(messages_intent);
    						}
    					});
    					
    					newbies=(WkTextView) main_layout.findViewById(R.id.wktv_newbieMembers);
			    		newbies.setText(LanguageUtil.getValue(database.db,"label.newbies",getString(R.string.newbies))+" ("+allianceDto.newbie_member_count+")");
			    	
    					RelativeLayout NEWBIESlayout = (RelativeLayout) findViewById(R.id.newbies_layout);
    					NEWBIESlayout.setOnClickListener(new View.OnClickListener() {
						
    						@Override
    						public void onClick(View v) {
    							Intent messages_intent = new Intent(AllianceActivity.this,ViewNewbiesActivity.class);
    							startActivity(messages_intent);
    						}
					});
    				challange_world =(WkTextView) main_layout.findViewById(R.id.wktv_alli_challange_world);
    					
				    		challange_world.setText(LanguageUtil.getValue(database.db,"challenge the world",getString(R.string.challenge_the_world)));
				    	
    					RelativeLayout CHALLENGE_THE_WORLDlayout = (RelativeLayout) findViewById(R.id.challenge_the_world_layout);
    					CHALLENGE_THE_WORLDlayout.setOnClickListener(new View.OnClickListener() {
						
    						@Override
    						public void onClick(View v) {
    							Intent messages_intent = new Intent(AllianceActivity.this,ChallengeWorldActivity.class);
    							startActivity(messages_intent);
    						}
					});
    					
					    // Non-leaders (null or 0) get an invisible edit button that still keeps
					    // its space in the layout; its text and click listener are still set.
					    if(allianceDto.alliance_leader == null || allianceDto.alliance_leader == 0)
					    {
					    	edit_description.setVisibility(View.INVISIBLE);
					    }
					    
					    edit_description.setText(LanguageUtil.getValue(database.db,"label.edit",getString(R.string.edit)));
						edit_description.setOnClickListener(new android.view.View.OnClickListener() {
							
							
							@Override
							public void onClick(View v) {
								Intent intent2 = new Intent(AllianceActivity.this,AllianceDescriptionEditActivity.class);
								// Passes the current description to the editor. The page reloads
								// through onResume when the player returns, so any edit shows up
								// then.
								intent2.putExtra("old_description", allianceDto.alliance.description);
								startActivity(intent2);
							}
								
						});
						
						quit_alliance =(Button) main_layout.findViewById(R.id.wkb_quit_alliance);
						quit_alliance.setText(LanguageUtil.getValue(database.db,"label.quit_alliance",getString(R.string.quit_alliance)));
						quit_alliance.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							   // Confirmation dialog for quitting; dialogClickListenerQuit handles
							   // both buttons and sends the quit request only on the positive one.
							   AlertDialog.Builder builder = new AlertDialog.Builder(AllianceActivity.this);
					    	    builder.setMessage(LanguageUtil.getValue(database.db,"info.are_you_sure",getString(R.string.are_you_sure)))
					    	    .setPositiveButton(LanguageUtil.getValue(database.db,"label.ok",getString(R.string.yes)),dialogClickListenerQuit)
					    	    .setNegativeButton(LanguageUtil.getValue(database.db,"label.cancel",getString(R.string.no)),dialogClickListenerQuit)
					    	    .setTitle(LanguageUtil.getValue(database.db,"label.quit_alliance",getString(R.string.quit_alliance))).show();
							
								
							}
								
						});
    				}catch(NullPointerException ex){
						finish();
						return ;
					}
    			}
    			}
    	};
    	
    	// The report response needs no screen update beyond what the base listener does.
    	reportAllianceWallListener = new VolleyResponseListener(){
    		@Override
    	     public void onResponse(JSONObject json){
    			 super.onResponse(json);
    		}
    	};
    	
    	dialogClickListenerReport = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	        	// Without a viewing alliance id there is no alliance to report, so the
    	        	// positive button does nothing.
    	        	if(viewing_alliance_id == null || viewing_alliance_id.length() <= 0) return;
    	        	startVolleyRequest(Request.Method.GET, null, "complaints/report_message/"+viewing_alliance_id+"/1", reportAllianceWallListener);
    	            break;

    	        case DialogInterface.BUTTON_NEGATIVE:
    	            break;
    	        }
    	    }
    	};
    }
    
    
    private DialogInterface.OnClickListener dialogClickListenerReport;
	/**
	 * Shows the yes/cancel confirmation for reporting the alliance; the actual request is sent by
	 * dialogClickListenerReport.
	 */
	public void reportWall(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(LanguageUtil.getValue(database.db,"info.are_you_sure",getString(R.string.are_you_sure)))
	    .setPositiveButton(LanguageUtil.getValue(database.db, "label.yes", getString(R.string.yes)),dialogClickListenerReport)
	    .setNegativeButton(LanguageUtil.getValue(database.db, "label.cancel", getString(R.string.no)), dialogClickListenerReport)
	    .setTitle(TextConvertUtil.capitizeFirstLetter(AllianceActivity.this, LanguageUtil.getValue(database.db,"label.report",getString(R.string.report)))).show();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	user_alliance_id = PreferenceUtil.getAllianceId(this);    
    	refreshPage();
    }
    
    /**
     * Chooses the layout and request. With no viewing id: no membership gives the intro plus
     * alliance/intro, and membership gives the own view of user_alliance_id. With a viewing id
     * equal to the player's own id, it gives the own view. Any other viewing id gives the foreign
     * view of that id. The layout is inflated only when it differs from last_layout, but the
     * request is always sent again.
     */
    public void refreshPage(){
    	if(viewing_alliance_id==null)
    	{
    		if(user_alliance_id==null||user_alliance_id.equals("")||user_alliance_id.isEmpty())
    		{
    			if(last_layout != ALLIANCE_INTRO){
        			last_layout = ALLIANCE_INTRO;
        			main_layout.removeAllViews();
        			View view = inflater.inflate(R.layout.alliance_intro, main_layout, false);
        	  	 	main_layout.addView(view);
        		}
        		
        		startVolleyRequest(Request.Method.GET, null, "alliance/intro/", allianceIntroListener);
    		}
    		else
    		{
    			if(last_layout != ALLIANCE_VIEW){
       				last_layout = ALLIANCE_VIEW;
       				main_layout.removeAllViews();
       				View view = inflater.inflate(R.layout.alliance_view, main_layout, false);
       	  	 		main_layout.addView(view);
       			}
       			startVolleyRequest(Request.Method.GET, null, "alliance/view_alliance/"+user_alliance_id, allianceViewAllianceListener);	
    		}
    		
    	}
    	else
    	{
    		// For example, a player in alliance "7" opening viewing id "7" sees the management
    		// layout, while viewing id "9" gets the foreign layout.
    		if(user_alliance_id!=null && user_alliance_id.equals(viewing_alliance_id))
    		{
    			if(last_layout != ALLIANCE_VIEW){
       				last_layout = ALLIANCE_VIEW;
       				main_layout.removeAllViews();
       				View view = inflater.inflate(R.layout.alliance_view, main_layout, false);
       	  	 		main_layout.addView(view);
       			}
       			startVolleyRequest(Request.Method.GET, null, "alliance/view_alliance/"+user_alliance_id, allianceViewAllianceListener);	
    		}
    		else
    		{
    			if(last_layout != ALLIANCE_FOREIGN_VIEW){
       				last_layout = ALLIANCE_FOREIGN_VIEW;
       				main_layout.removeAllViews();
       				View view = inflater.inflate(R.layout.alliance_foreign_view, main_layout, false);
       	  	 		main_layout.addView(view);
       			}
       			startVolleyRequest(Request.Method.GET, null, "alliance/view_alliance/"+viewing_alliance_id, allianceViewAllianceListener);	
    		}
    	}
    }    
    
    
    
    /**
     * Only refreshes the stored id. The following onResume calls refreshPage, which then picks the
     * layout for a newly created, joined or left alliance.
     */
    @Override
    protected void onActivityResult (int requestCode, int result, Intent data)
    { 
    	user_alliance_id = PreferenceUtil.getAllianceId(this); 
    }
    
    /**
     * For each trade road in allianceDto, adds a colored road title and a line listing that road's
     * places. Places the alliance owns are drawn bold and blue, larger on screens that are not
     * small, and the others small and italic. Requires allianceDto to be loaded first.
     */
    public static void addOwnedCities(final BaseActivity baseActivity, LinearLayout ownedCitiesLayout){
		
		
		boolean is_small_screen = ScreenUtil.getScreenSizeName(baseActivity) == ScreenUtil.SMALL;
		
		// count starts at the number of roads and drops after each road, so a divider follows
		// every road but the last; for example 3 roads give 2 dividers.
		int iterations = allianceDto.traderoad_cities.size(), count=iterations;
		
		

		
		for (Map.Entry<String, List<String>> entry : allianceDto.traderoad_cities.entrySet())
		{
		
		    TextView ownedPlacesText = new TextView(baseActivity);
		    
		    ViewGroup.LayoutParams ownedPlacesTextsp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    ownedPlacesText.setLayoutParams(ownedPlacesTextsp);
		   
		    ownedPlacesText.setTextAppearance(baseActivity, R.style.OpenContentTextStyle);
		    if(is_small_screen)
		    	ownedPlacesText.setTypeface(Typeface.createFromAsset(baseActivity.getAssets(),"fonts/roboto_bold.ttf"));
		    else
		    	ownedPlacesText.setTypeface(Typeface.createFromAsset(baseActivity.getAssets(),"fonts/ccyoublockhead.ttf"));
		    ownedPlacesText.setText("- "+TextConvertUtil.capitizeFirstLetter(baseActivity, entry.getKey()));
		    // The title color is looked up from the road name through findRoadColor.
		    ownedPlacesText.setTextColor(findRoadColor(baseActivity, entry.getKey()));
		    
		    ViewGroup.LayoutParams ownedPlacesLLsp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    LinearLayout alli_owned_places_ll = new LinearLayout(baseActivity);
		    alli_owned_places_ll.setLayoutParams(ownedPlacesLLsp);
		    alli_owned_places_ll.setOrientation(1);
		
		
		    TextView ownedPlaces = new TextView(baseActivity);
		    ViewGroup.LayoutParams ownedPlacestlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		    ownedPlaces.setLayoutParams(ownedPlacestlp);
		    ownedPlaces.setGravity(Gravity.CENTER_VERTICAL);
		    
		    ownedPlaces.setTextAppearance(baseActivity, R.style.ContentTextStyle);
		    ownedPlaces.setTextColor(baseActivity.getResources().getColor(R.color.gray_4));
		    if(is_small_screen)
		    	ownedPlaces.setTypeface(Typeface.createFromAsset(baseActivity.getAssets(),"fonts/roboto_bold.ttf"));
		    else
		    	ownedPlaces.setTypeface(Typeface.createFromAsset(baseActivity.getAssets(),"fonts/ccyoublockhead.ttf"));
		    
		    StringBuilder sb = new StringBuilder();
		   
		    List<String> places_arr = entry.getValue(); 
			for(int i = 0; i < places_arr.size() ; i++){
				
				// Each entry ends with a comma and two spaces, three characters in all, which are
				// cut off after the loop so no separator trails the last place.
				if(lookForOwnedPlace(places_arr.get(i),entry.getKey()) == true){
					if(is_small_screen)
						 sb.append("<medium><b><font color='#1E90FF'>"+places_arr.get(i)+"</font></b></medium>,  ");
					else
						 sb.append("<large><b><font color='#1E90FF'>"+places_arr.get(i)+"</font></b></large>,  ");
				}
				else
					 sb.append("<small><i>"+places_arr.get(i)+"</i></small>,  ");
			}
			
			 
			// For example, places A and B give "...A...,  ...B...,  ", and cutting the last 3
			// characters leaves "...A...,  ...B...".
			ownedPlaces.setText(Html.fromHtml(sb.substring(0,sb.length()-3)));
			alli_owned_places_ll.addView(ownedPlaces);
			ownedCitiesLayout.addView(ownedPlacesText);
			ownedCitiesLayout.addView(alli_owned_places_ll);
			count--;
			if(count > 0){
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
				lineParams.setMargins(0,10,0,10);
				View line = new View(baseActivity);
				line.setLayoutParams(lineParams);
				line.setBackgroundColor(baseActivity.getResources().getColor(R.color.gray_divider));
				ownedCitiesLayout.addView(line);
			}
			
		
		}
		
		// When the alliance owns no cities at all, a red notice is added below the road lists,
		// sized with the WkTextView width and margin fields.
		if(allianceDto.owned_cities.size() == 0){
			
			WkTextView tv = new WkTextView(baseActivity);
			
			ViewGroup.LayoutParams wkTextViewsp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(wkTextViewsp);
			tv.setTextAppearance(baseActivity, R.style.SmallContentTextStyle);
			tv.setTypeface(Typeface.createFromAsset(baseActivity.getAssets(),"fonts/ccyoublockhead.ttf"));
			tv.setTextColor(baseActivity.getResources().getColor(R.color.red_2));
			tv.wkMarginTop = "2w";
			tv.setText(LanguageUtil.getValue(baseActivity.database.db,"this alliance does not own any cities", baseActivity.getString(R.string.this_alliance_does_not_own_any_cities)));
			tv.wkPaddingBottom = "1w";
			tv.wkWidth = "90w";
			tv.wkHeight = "4w";
			tv.wkMarginLeft = "5w";
			
			
			ownedCitiesLayout.addView(tv);
			
		}

	}
    
    /**
     * Looks up the owned places for this road and compares each one with equals. A road missing
     * from owned_cities counts as not owned.
     */
    private static boolean lookForOwnedPlace(String place,String road){
    	List<String> owned_places = allianceDto.owned_cities.get(road);
    	if(owned_places == null) return false;
    	for(int i = 0; i < owned_places.size(); i++)
    		if(owned_places.get(i).equals(place))
    			return true;
		return false;
    }
    
    /**
     * Spaces in the road name become underscores, for example "silk road" becomes "silk_road",
     * which maps to gray_1. Any other name is looked up as a color resource of the same name in
     * this package.
     */
    private static int findRoadColor(final Context context,String road_type){
		road_type = road_type.replace(" ", "_");
		if(road_type.equals("silk_road")) return context.getResources().getColor(R.color.gray_1);
		int colorId = context.getResources().getIdentifier(road_type, "color", context.getPackageName());	
		return context.getResources().getColor( colorId );
	}
    
	/**
	 * These base-class callbacks are left empty; this screen handles its results in the
	 * VolleyResponseListener callbacks set up in onCreate.
	 */
	@Override
	protected void onResponseOK(Object response, WkService service) {}
	
	@Override
	protected void onResponseError() {}
	
	@Override
	protected void timerClick() {}	
    
}
