/*
 * Shows the challenge-the-world screen for an alliance. It localizes its texts and reads the
 * challenge gold and war text from the static AllianceActivity.allianceDto. The button opens a
 * yes/no dialog. Yes sends a GET to "alliance/challenge" through startVolleyRequest, and that
 * request's listener closes the screen once a response arrives. The cities owned by the alliance
 * are appended below through AllianceActivity.addOwnedCities. Both listeners are assigned in
 * onCreate before the button can be pressed.
 */
package kingdom.strategy.war.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * ChallengeWorldActivity şuan bir BaseActivity
 * altında konumlanıyor, building'in bir türevi değil.
 *
 */
public class ChallengeWorldActivity extends BaseActivity {

	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}

	@Override
	protected void timerClick() {
		
	}

	@Override
	protected void onResponseOK(Object _o, WkService s) {
		if(s.url.startsWith("alliance/challenge")) {
			s.params.size();
		}
	}

	@Override
	protected void onResponseError() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.challangeworld);
		
		// The base onResponse runs first, then the activity finishes, so a completed challenge
		// leaves this screen.
		challangeWorldListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				ChallengeWorldActivity.this.finish();
			}
			
		};
		
		// Shared by both dialog buttons and dispatched on the button constant in which. The
		// negative case sends nothing.
		dialogClickListenerQuit = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
					// Both flags are sent as "1" with the request; the response goes to
					// challangeWorldListener, read from the field at click time.
					List<NameValuePair> myDatas = new ArrayList<NameValuePair>();
					myDatas.add(new BasicNameValuePair("confirm_box", "1"));
					myDatas.add(new BasicNameValuePair("now", "1"));
					startVolleyRequest(Request.Method.GET, myDatas, "alliance/challenge", challangeWorldListener);
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }
		};
		
		addHeader(LanguageUtil.getValue(database.db, "challenge the world", getString(R.string.challenge_the_world)));

		((WkTextView) findViewById(R.id.textView2)).setText(LanguageUtil.getValue(
				database.db, "conquer a trade road to challenge the world", getString(R.string.conquer_a_trade_road)));
		((Button) findViewById(R.id.button3)).setText(LanguageUtil.getValue(database.db, "challenge the world",
				getString(R.string.challenge_the_world)));
		
		// Gold is formatted by getThreeDecimalNumber only when the static DTO exists and the value
		// is non-empty. Otherwise the view keeps its layout text.
		if(AllianceActivity.allianceDto!=null && AllianceActivity.allianceDto.challengeGold!=null
				&& !AllianceActivity.allianceDto.challengeGold.equals("")) {
			((WkTextView) findViewById(R.id.textView5)).setText(
					TextConvertUtil.getThreeDecimalNumber(AllianceActivity.allianceDto.challengeGold));
		}
		
		// The war text view is made visible only when there is war text to show.
		if(AllianceActivity.allianceDto!=null && AllianceActivity.allianceDto.challengeWar!=null
				&& !AllianceActivity.allianceDto.challengeWar.equals("")) {
			WkTextView tv = (WkTextView) findViewById(R.id.textView6);
			tv.setText(AllianceActivity.allianceDto.challengeWar);
			tv.setVisibility(View.VISIBLE);
		}
		
		((WkTextView) findViewById(R.id.textView3)).setText(LanguageUtil.getValue(
				database.db, "click challenge the world button to start the countdown", "")
				+ ". " + LanguageUtil.getValue(database.db, "you need to protect your trade road for 72 hours", "")
				+ ". " + LanguageUtil.getValue(database.db, "if you can keep your trade road for 72 hours after challenging the world, you win, game ends and server closes", ""));
		((WkTextView) findViewById(R.id.textView4)).setText(LanguageUtil.getValue(
				database.db, "only alliance leaders can challenge the world", getString(R.string.only_alliance_leaders_can_challenge_world)));

		((Button) findViewById(R.id.button3)).setOnClickListener (new Button.OnClickListener(){
			// A new dialog is built on every click, and its title and button texts are looked up
			// again each time.
			public void onClick(View v){
				AlertDialog.Builder dialog = new AlertDialog.Builder(ChallengeWorldActivity.this)
		        .setMessage(LanguageUtil.getValue(database.db, "info.are_you_sure", getText(R.string.are_you_sure).toString()))
		        .setPositiveButton(LanguageUtil.getValue(database.db, "label.yes", getString(R.string.yes)),
		        		dialogClickListenerQuit)
		        .setNegativeButton(LanguageUtil.getValue(database.db, "label.no", getString(R.string.no)),
		        		dialogClickListenerQuit)
		        .setTitle(LanguageUtil.getValue(database.db, "challenge the world", getText(R.string.challenge_the_world).toString()));
				dialog.show();
			}
        });
		

		// The null check lets a layout without textView7 still load.
		WkTextView tv = ((WkTextView) findViewById(R.id.textView7));
		if (tv != null) {
			tv.setText(LanguageUtil.getValue(database.db, "cities owned by your alliance", getString(R.string.owned_places)));
		}
		
		// The flag keeps owned-city rows from being added twice to the same layout within one
		// instance.
		if(!isOwnedCitiesLayoutAdded) {
			LinearLayout ss = (LinearLayout) findViewById(R.id.ownedCitiesLayout);
			AllianceActivity.addOwnedCities(ChallengeWorldActivity.this, ss);
			isOwnedCitiesLayoutAdded = true;
		}
	}
	
	
	/**
	 * Assigned in onCreate before the button listener that uses it is attached.
	 */
	private DialogInterface.OnClickListener dialogClickListenerQuit = null;
	private boolean isOwnedCitiesLayoutAdded = false;
	private VolleyResponseListener challangeWorldListener;
}
