/*
 * Builds the settings screen, which mixes local preference toggles with server-driven profile
 * data. onCreate gives every label a LanguageUtil value with a string-resource fallback and wires
 * the notification, sound, music and animation checkboxes to PreferenceUtil. It also creates three
 * response listeners, then calls refreshPage, which fetches "profile/settings". The settings
 * listener parses a SettingsDto and shows either an editable username form or a read-only king
 * name; it also shows or hides diamond transfer and sets the feedback target, flag, world and
 * rules link. A saved username and a cancelled language pick both call refreshPage again, while
 * logout returns to MainActivity.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.Language;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.SettingsDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity{
	/**
	 * String flags handed to PreferenceUtil setters and compared with equals against its getters,
	 * so "1" means on and "0" means off.
	 */
	public static final String AVAILABLE="1";
	public static final String UNAVAILABLE="0";
	/**
	 * Being false, this keeps the music checkbox disabled in onCreate.
	 */
	public final boolean WK_MUSIC_AVAILABLE=false;
	/**
	 * Request code for the language selector; onActivityResult acts on resultCode only.
	 */
	public final int LANGUAGE_SELECTION=56;

	/**
	 * Form parameter name sent with the username change request.
	 */
	private static final String CHANGE_USERNAME="username";
	private Button logout;
	private Button diamondTransfer;
	private Button feedback;
	private VolleyResponseListener loginLogoutListener;
	private VolleyResponseListener profileSettingsListener;
	private VolleyResponseListener profileChangeUsername;
	/**
	 * Holds the most recent parsed settings response; the feedback click handler reads it at click
	 * time, so it reflects the latest refresh.
	 */
	private SettingsDto dto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className=getClass().getName();
		super.onCreate(savedInstanceState);
		// Portrait is forced only below API 26; newer versions keep the manifest or default
		// orientation.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.settings);
		


		// Tapping the language row opens the selector for a result, and onActivityResult then
		// closes or reloads this screen.
		LinearLayout layout = findViewById(R.id.language_layout);
		if(layout!=null)
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingsActivity.this,LanguageSelectorActivity.class);
				startActivityForResult(intent,LANGUAGE_SELECTION);

			}
		});

		logout=(Button)findViewById(R.id.button1);
		feedback=(Button)findViewById(R.id.button2);
		diamondTransfer=(Button)findViewById(R.id.button4);

		// Each view is null-checked before use, so a layout variant may omit it and the label is
		// simply skipped.
		WkTextView textView=findViewById(R.id.textView1);
		if(textView!=null)
			textView.setText(LanguageUtil.getValue(database.db, "label.settings",getString(R.string.settings)));
		textView=findViewById(R.id.textView2);
		if(textView!=null)
			textView.setText(LanguageUtil.getValue(database.db, "label.language",getString(R.string.language)));
		textView=findViewById(R.id.textView13);
		if(textView!=null)
			textView.setText(LanguageUtil.getValue(database.db, "label.diamond_transfer",getString(R.string.diamond_transfer)));
		if(diamondTransfer!=null)
			diamondTransfer.setText(LanguageUtil.getValue(database.db, "worlds",getString(R.string.worlds)));
		textView=findViewById(R.id.textView4);
		if(textView!=null)
			textView.setText(LanguageUtil.getValue(database.db, "label.feedback",getString(R.string.send_feedback)));
		if(feedback!=null)
			feedback.setText(LanguageUtil.getValue(database.db, "send feedback",getString(R.string.send_feedback)));
		textView=findViewById(R.id.textView5);
		if(textView!=null)
			textView.setText(LanguageUtil.getValue(database.db,"worlds",getString(R.string.worlds)));
		textView=findViewById(R.id.textView6);
		if(textView!=null)
			textView.setText(LanguageUtil.getValue(database.db,"label.notifications",getString(R.string.notifications)));
		CheckBox checkBox=findViewById(R.id.checkBox1);
		if(checkBox!=null) {
			// The block-head font is applied only when the screen size is not SMALL; small screens
			// keep the default typeface.
			if (ScreenUtil.getScreenSizeName(this) != ScreenUtil.SMALL)
				checkBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ccyoublockhead.ttf"));
			checkBox.setText(LanguageUtil.getValue(database.db, "label.notifications", getString(R.string.notifications)));
			// Initial state comes from the notification setting for the world returned by
			// getLastWorld. Only the checked case is set here, so "0" leaves the layout default.
			if (PreferenceUtil.isNotificationsAvailable(this, PreferenceUtil.getLastWorld(this, "test.")).equals(AVAILABLE))
				checkBox.setChecked(true);
			// The listener is attached after the initial setChecked, so restoring the saved state
			// does not write it back to preferences.
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						PreferenceUtil.setNotificationsAvailable(SettingsActivity.this, AVAILABLE);
					else
						PreferenceUtil.setNotificationsAvailable(SettingsActivity.this, UNAVAILABLE);
				}
			});
		}

		// After the base onResponse, an expired session just closes the screen. Otherwise
		// MainActivity starts with CLEAR_TOP and NEW_TASK, so the activities above it are dropped.
		this.loginLogoutListener=new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);				
				if(isSessionExpired){
					finish();
					return;
				}
				Intent intent=new Intent(SettingsActivity.this,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};
		// A successful username change calls refreshPage, so the screen re-reads canChangeUsername
		// and normally switches to the read-only name.
		this.profileChangeUsername=new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				if(isSessionExpired){
					finish();
					return;
				}
				refreshPage();
			}
		};

		this.profileSettingsListener=new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				if(isSessionExpired){
					finish();
					return;
				}
				// Parses the whole response into dto; every branch below reads from it.
				dto=(SettingsDto)JsonUtil.getObject(SettingsDto.class, response.toString());
				try {
					// A null dto or canChangeUsername throws NullPointerException here, which the
					// catch at the end turns into finish().
					if (dto.canChangeUsername.intValue() == 1) {
						WkButton button = (WkButton) findViewById(R.id.button3);
						button.setText(LanguageUtil.getValue(database.db, "label.save", getString(R.string.save)));
						button.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The edit text is read when Save is clicked, not when the form is
								// built, so the user's latest edit is sent.
								List<NameValuePair> params = new ArrayList<>();
								EditText niceHint = (EditText) findViewById(R.id.editText1);
								params.add(new BasicNameValuePair(CHANGE_USERNAME, niceHint.getText().toString()));
								startVolleyRequest(Request.Method.POST, params, "profile/change_username", profileChangeUsername);
							}
						});

						LinearLayout linearLayout = findViewById(R.id.newUserName);
						if (linearLayout != null)
							linearLayout.setVisibility(View.VISIBLE);
						WkTextView textView = findViewById(R.id.textView8);
						if (textView != null)
							textView.setText(LanguageUtil.getValue(database.db, "label.kingname", getString(R.string.kingname)));
						textView = findViewById(R.id.textView9);
						if (textView != null) {
							textView.setText(LanguageUtil.getValue(database.db, "label.change_username_only_once", getString(R.string.change_username_only_once)));
							textView.setVisibility(View.VISIBLE);
						}

						EditText editText = findViewById(R.id.editText1);
						if (editText != null)
							editText.setText(dto.username);

					} else {
						// Read-only branch: the name is shown as "label: username", and
						// logged_user_id is added on a second line only while a debugger is
						// attached.
						WkTextView textView = (WkTextView) findViewById(R.id.textView8);
						if (textView != null) {
							if (Debug.isDebuggerConnected())
								textView.setText(LanguageUtil.getValue(database.db, "label.kingname", getString(R.string.kingname)) + ": " + dto.username + "\n" + dto.logged_user_id);
							else
								textView.setText(LanguageUtil.getValue(database.db, "label.kingname", getString(R.string.kingname)) + ": " + dto.username);
						}
						LinearLayout linearLayout = (LinearLayout) findViewById(R.id.newUserName);
						if (linearLayout != null)
							linearLayout.setVisibility(View.GONE);
						textView = (WkTextView) findViewById(R.id.textView9);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
					// Null-safe check: the diamond transfer row and its button appear only when
					// the server sends exactly 1.
					if(dto.canTransferDiamonds!=null && dto.canTransferDiamonds.intValue()==1){
						findViewById(R.id.tll1).setVisibility(View.VISIBLE);
						findViewById(R.id.textView13).setVisibility(View.VISIBLE);
						findViewById(R.id.button4).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.tll1).setVisibility(View.GONE);
						findViewById(R.id.textView13).setVisibility(View.GONE);
						findViewById(R.id.button4).setVisibility(View.GONE);
					}

					// Routing is decided per click from dto: newFeedback == 1 opens
					// FeedbackActivity. Any other value opens a conversation with user id "1",
					// named "SUPPORT CREW".
					feedback.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(dto.newFeedback!=null && dto.newFeedback.intValue()==1){
								Intent intent=new Intent(SettingsActivity.this,FeedbackActivity.class);
								startActivity(intent);
							}else{
								Intent intent=new Intent(SettingsActivity.this, ComposeMessageActivity.class);
								intent.putExtra("with_user_id", "1");
								intent.putExtra("with_user_name", "SUPPORT CREW");
								startActivity(intent);
							}
						}
					});
					ImageView lang_flag=(ImageView)findViewById(R.id.imageView1);
					String lang=dto.lang;
					// An absent or empty server language falls back to LanguageUtil.getLanguage
					// for the flag, the language name and the rules link.
					if(lang==null || lang.length()==0)
						lang=LanguageUtil.getLanguage(SettingsActivity.this);
					if(lang_flag!=null)
						lang_flag.setImageResource(Language.getFlagImage(lang));
					WkTextView textView2=(WkTextView)findViewById(R.id.textView3);
					if(textView2!=null)
						textView2.setText(Language.getLanguageName(SettingsActivity.this,lang));
					textView2=(WkTextView)findViewById(R.id.textView7);
					if(textView2!=null)
						textView2.setText(dto.world);
					TextView textViewLink=(TextView)findViewById(R.id.textView11);
					if(textViewLink!=null){
						textViewLink.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/ccyoublockhead.ttf"));
						String text = LanguageUtil.getValue(database.db, "label.game_rules", getString(R.string.game_rules));
						// The first two characters become the lang query, so "en_US" gives
						// "lang=en". A language shorter than two characters throws here, the
						// generic catch swallows it, and the link stays unset.
						textViewLink.setText(Html.fromHtml("<a href=\"https://rules-host.example/home/rules?lang=" + lang.substring(0,2) + "\">"+text+"</a>"));
						textViewLink.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}catch(NullPointerException ex){
					finish();
					return;
				} catch(Exception ignored){

				}
			}
		};
		textView=(WkTextView)findViewById(R.id.textView10);
		// One combined label, built from two separately translated values joined by " & ".
		String sounds=LanguageUtil.getValue(database.db,"label.sounds",getString(R.string.sounds))+" & "+LanguageUtil.getValue(database.db, "label.music",getString(R.string.music));
		if(textView!=null)
			textView.setText(sounds);

		CheckBox checkBox1=(CheckBox)findViewById(R.id.checkBox2);
		if(checkBox1!=null){
			if(ScreenUtil.getScreenSizeName(this)!=ScreenUtil.SMALL)
				checkBox1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/ccyoublockhead.ttf"));
			checkBox1.setText(LanguageUtil.getValue(database.db,"label.sounds",getString(R.string.sounds)));

			// Unlike the notification box, both states are set explicitly before the listener is
			// attached.
			if(PreferenceUtil.isSoundsAvailable(this).equals(AVAILABLE))
				checkBox1.setChecked(true);
			else
				checkBox1.setChecked(false);
			checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Any exception from saving the sound preference is swallowed, so the checkbox
					// can differ from the stored value.
					try{
						if(isChecked)
							PreferenceUtil.setSoundsAvailable(SettingsActivity.this, AVAILABLE);
						else
							PreferenceUtil.setSoundsAvailable(SettingsActivity.this, UNAVAILABLE);
					}catch(Exception ex){}
				}
			});
		}

		CheckBox checkBox3=(CheckBox)findViewById(R.id.checkBox3);
		if(checkBox3!=null){
			if(ScreenUtil.getScreenSizeName(this)!=ScreenUtil.SMALL)
				checkBox3.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/ccyoublockhead.ttf"));
			checkBox3.setText(LanguageUtil.getValue(database.db,"label.music",getString(R.string.music)));			
			// Music stays disabled and unchecked, and no listener is set, so nothing is ever
			// stored for it.
			checkBox3.setEnabled(WK_MUSIC_AVAILABLE);
			checkBox3.setChecked(false);
		}

		textView=(WkTextView)findViewById(R.id.textView12);
		if(textView!=null){
			CheckBox checkBox4=(CheckBox)findViewById(R.id.checkBox4);
			textView.setText(LanguageUtil.getValue(database.db, "label.animations",getString(R.string.animations)));

			if(checkBox4!=null){
				if(ScreenUtil.getScreenSizeName(this)!=ScreenUtil.SMALL)
					checkBox4.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/ccyoublockhead.ttf"));
				checkBox4.setText(LanguageUtil.getValue(database.db,"label.animations",getString(R.string.animations)));
				// isAnimationsAvailable returns a boolean, unlike the string-valued sound and
				// notification getters.
				if(PreferenceUtil.isAnimationsAvailable(this))
					checkBox4.setChecked(true);
				else
					checkBox4.setChecked(false);	
				checkBox4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked)
							PreferenceUtil.setAnimationsAvailable(SettingsActivity.this, AVAILABLE);
						else
							PreferenceUtil.setAnimationsAvailable(SettingsActivity.this, UNAVAILABLE);
					}
				});
			}
			// Below API 11, animations are forced off and disabled. Because the listener is
			// already attached, setChecked(false) on a checked box stores UNAVAILABLE.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
				checkBox4.setChecked(false);
				checkBox4.setEnabled(false);
			}			
		}

		// logout is used without a null check, so the layout must contain button1.
		logout.setText(LanguageUtil.getValue(database.db, "label.logout",getString(R.string.logout)));
		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout is a parameterless GET, and its result is handled by loginLogoutListener.
				startVolleyRequest(Request.Method.GET, null, "login/logout", loginLogoutListener);
			}
		});
		if(diamondTransfer!=null)
		diamondTransfer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingsActivity.this,DiamondTransferActivity.class);
				startActivity(intent);
			}
		});

		ImageView close = findViewById(R.id.imageView2);
		if(close!=null)
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		// Initial load; the server-driven sections stay in their layout state until this response
		// arrives.
		refreshPage();
	}

	/**
	 * Single entry point for reloading server data, used by onCreate, a successful username change
	 * and a cancelled language pick.
	 */
	private void refreshPage() {				
		startVolleyRequest(Request.Method.GET, null, "profile/settings",profileSettingsListener);
	}

	/**
	 * The base callbacks are left empty because every request here passes its own listener.
	 */
	@Override
	protected void onResponseOK(Object inPullToRefresh, WkService service) {
	}

	@Override
	protected void onResponseError() {	
	}

	@Override
	protected void timerClick() {		
	}
	// Language selector: OK closes this screen, cancel reloads the settings
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result codes other than OK and CANCELED fall through with no action.
		if(resultCode==RESULT_OK)
			finish();
		else{
			if(resultCode==RESULT_CANCELED){
				refreshPage();
			}
		}
		
	}

}
