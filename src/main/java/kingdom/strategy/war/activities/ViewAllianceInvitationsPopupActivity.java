/*
 * Popup for a single alliance invitation, filled from the intent extras named by the public key
 * constants. onCreate finishes at once if the invitation id, the alliance name or the alliance id
 * is missing. Otherwise it fills the texts, with the alliance name shown in blue, shows the reward
 * row only for a non-zero reward, and wires taps. Tapping the invitation text opens
 * AllianceActivity for that alliance. The close image finishes the popup, and Accept sends a GET
 * to "alliance/evaluate_invitation/<id>/1". The accept listener parses a BaseDto and, on a
 * successful accept, saves the alliance id and opens AllianceActivity; in every case it then
 * closes the popup.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BaseDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.json.JSONObject;

public class ViewAllianceInvitationsPopupActivity extends BaseActivity
{
	/**
	 * Public request code for callers that start this popup for a result.
	 */
	public static final int VIEW_ALLIANCE_INVITATION_POPUP_REQUEST_CODE = 77;
	public static final String INVITATION_ID = "invitation_id";
	public static final String ALLIANCE_NAME = "alliance_name";
	public static final String ALLIANCE_ID = "alliance_id";
	/**
	 * Reward arrives as a string; only null or the exact text "0" hide the reward row.
	 */
	public static final String REWARD = "reward";
	
	private String invitationId;	
	private String allianceName;
	private String	allianceId;
	private String reward;
	
	private VolleyResponseListener allianceEvaluateInvitationListener;
	
	@Override
	public void onPostResume()
	{
		super.onPostResume();

		hidePd();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		
		// Portrait is forced only below Android O; on O and later the orientation is not changed
		// here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.viewallianceinvitationspopup);
		
		// The starting intent has to carry extras. Invitation id, alliance name and alliance id
		// are required; reward is optional.
		Bundle extras = this.getIntent().getExtras();
		invitationId = extras.getString(INVITATION_ID);
		allianceName = extras.getString(ALLIANCE_NAME);
		allianceId = extras.getString(ALLIANCE_ID);
		reward = extras.getString(REWARD);

		if (invitationId == null || allianceName == null || allianceId == null) { this.finish(); return; }

		WkTextView tv = (WkTextView)findViewById(R.id.textView1);
		tv.setText(LanguageUtil.getValue(this.database.db, "label.invitation",this.getString(R.string.invitation)));

		tv = (WkTextView) findViewById(R.id.textView2);
		tv.setText(LanguageUtil.getValue(this.database.db, "explanation.join_an_alliance",this.getString(R.string.join_an_alliance_explanation)));

		TextView tv2 = (TextView) findViewById(R.id.textView3);
		tv2.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/roboto_bold.ttf"));

		String str = LanguageUtil.getValue(database.db, "label.you_are_invited_to_somealliance", this.getString(R.string.you_are_invited_to_some_alliance));
		// The alliance name is wrapped in a font tag before it is put into the localized sentence,
		// so Html.fromHtml below shows it in blue. For example, "Lions" becomes "<font
		// color='blue'>Lions</font>" inside the label.
		str = TextConvertUtil.replaceWithParam(str, "<font color='blue'>" + allianceName + "</font>");

		tv2.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/ccyoublockhead.ttf"));
		tv2.setText(Html.fromHtml(str));

		tv2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ViewAllianceInvitationsPopupActivity.this,AllianceActivity.class);
				// Concatenating with "" makes both extras Strings, which is the type
				// AllianceActivity receives.
				intent.putExtra("viewing_alliance_id", "" + allianceId);
				intent.putExtra("foreign_alliance_invitation", "" + invitationId);
				intent.putExtra("invitation_from_outside",true);
				// NO_HISTORY keeps the alliance page out of the back stack once the user leaves
				// it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});

		// For example, a reward of "250" makes layout1 visible with "Reward: 250", while "0"
		// leaves the layout as it is.
		if (reward != null && !reward.equals("0"))
		{
			findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			
			tv = (WkTextView)findViewById(R.id.textView4);
			tv.setText(LanguageUtil.getValue(this.database.db, "label.reward", this.getString(R.string.reward)) + ": " + reward);
		}
		
		WkImageView imgView = (WkImageView) findViewById(R.id.imageView2);
		imgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		
		allianceEvaluateInvitationListener = new VolleyResponseListener()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				super.onResponse(response);
				
				BaseDto dto = (BaseDto)JsonUtil.getObject(BaseDto.class, response.toString());
				
				// Accept requests end in "/1", so this is true for replies to the Accept button's
				// request.
				boolean isAcceptOperation = getUrl().endsWith("1");
				// The server reports success as the string "1"; any other value counts as failure.
				boolean isOperationSuccess = dto.success.equals("1");
				
				if (isAcceptOperation && isOperationSuccess)
				{						
					// The new alliance id is saved before AllianceActivity starts, and that
					// activity is opened here without extras.
					PreferenceUtil.setAllianceId(ViewAllianceInvitationsPopupActivity.this, allianceId);
					
					// Let's go to player's alliance page
					Intent intent = new Intent(ViewAllianceInvitationsPopupActivity.this, AllianceActivity.class);
					startActivity(intent);
				}
					
				// In all other cases, just close the popup
				finish();
			}
		};
		
		WkButton btn = (WkButton) findViewById(R.id.button1);
		btn.setText(LanguageUtil.getValue(this.database.db, "label.accept", this.getString(R.string.accept)));
		btn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// The trailing 1 in the path marks the evaluation as an accept, which the listener
				// checks through the URL ending.
				startVolleyRequest(Request.Method.GET, null, "alliance/evaluate_invitation/" + invitationId + "/" + 1,allianceEvaluateInvitationListener);	
			}
		});
	}

	/**
	 * Only passes through to the base class; progress hiding is done in onPostResume.
	 */
	@Override
	protected void onResume() {
	
		super.onResume();
	}
	
	@Override
	protected void onResponseOK(Object dto,	WkService service) {

	}

	@Override
	protected void onResponseError() {

	}

	@Override
	protected void timerClick() {

	}

}
