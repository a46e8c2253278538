/*
 * Runs the launch screen. On create it requests the active server list, and the reply fills in the
 * world label and buttons. When no words are stored, the reply also starts a background language
 * load, and when the installed version is older than the server's it sends the player to the store
 * and closes. Entering a world posts account, device, sensor and battery fields to the connect
 * endpoint. The connect listener then opens the panel on success code "1", or on code "2" stores a
 * session id and posts again. mainDto, selectedServer and defaultServer are set by the server-list
 * reply and read by the buttons, enterWorld and onActivityResult, which all finish the activity
 * while mainDto is still null.
 */
package kingdom.strategy.war.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.db.WkDatabase;
import kingdom.strategy.war.ds.AccountCheckResult;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MainDto;
import kingdom.strategy.war.dtos.ServerDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.services.AutoStartService;
import kingdom.strategy.war.utils.AccountUtil;
import kingdom.strategy.war.utils.AppRater;
import kingdom.strategy.war.utils.BatteryUtil;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.MCrypt;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.SensorUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements SensorEventListener {
	public static final String EXTRA_MESSAGE = "message";
	public static final String NOTIFICATION_WORLD = "notification_world";
	/**
	 * Result codes that LanguageServiceTask returns and places in Message.what. MainHandler
	 * switches on them: RUNNABLE_OK only closes the dialog, and RUNNABLE_ERROR also hands arg1 to
	 * onResponseErrorInner.
	 */
	private static final int RUNNABLE_OK = 0;
	private static final int RUNNABLE_ERROR = 1;

	String SENDER_ID = "YOUR_SENDER_ID";

	private AtomicInteger msgId = new AtomicInteger();
	private String regid = null;
	public Bitmap pan_back;

	private MainDto mainDto;
	private ServerDto defaultServer;
	private ServerDto selectedServer;
	/**
	 * Set only in enterWorld. The code-"2" retry in androidConnectListener reads it too, which
	 * works because that request is first started from enterWorld.
	 */
	private String mail = null;
	private MainHandler langGuiHandler;
	private ProgressDialog langPd;
	/**
	 * Read from the launching intent when the server list arrives. When it is non-null, the
	 * selection screen is skipped and that world is entered at once.
	 */
	private String notificationWorld;
	private VolleyResponseListener homeGetActiveServersListener;
	private VolleyResponseListener androidConnectListener;

	private AccountCheckResult accountResult;
	private SharedPreferences prefs;

	private float mAccel;
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	private float[] mGravity;
	/**
	 * Next free slot in sensorData. It climbs from 0 to 10, and onSensorChanged then stops
	 * listening.
	 */
	private int sensorIndex = 0;
	/**
	 * Ten slots: slot 0 is always 0, and slots 1 to 9 hold the change in acceleration magnitude
	 * between consecutive accelerometer events.
	 */
	private float[] sensorData;
	private Sensor accelerometer;
	private SensorManager sensorMan;

	/**
	 * Receives the language task's result code through langGuiHandler on the main thread, and
	 * closes the loading dialog before acting on the code.
	 */
	private static class MainHandler extends WeakReferenceHandler<MainActivity> {
		public MainHandler(MainActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(MainActivity activity, Message msg) {
			// Any exception from dismiss is swallowed so the result code below is still handled.
			try {
				if (activity.langPd != null) {
					activity.langPd.dismiss();
				}
			} catch (Exception e) {
				;
			}

			switch (msg.what) {
			case RUNNABLE_OK:
				break;
			case RUNNABLE_ERROR:
				activity.onResponseErrorInner(msg.arg1);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PreferenceUtil.getMail(this);
		// Assigned before super.onCreate so that className is already set while BaseActivity's
		// onCreate runs.
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PreferenceUtil.setTaskNotifierShown(MainActivity.this, false);

		// Handles android_connect replies, in this order. An emulator flag finishes the activity
		// before anything else is read. A non-empty new_mail replaces the stored account address.
		// Success "1" opens PanelActivity with request code 50's sibling 51. Success "2" stores
		// old_session_id as the device id and posts again with a shorter field set: pushToken,
		// android_ref, phoneid, mail and version.
		androidConnectListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				MainDto dto = (MainDto) JsonUtil.getObject(MainDto.class,
						response.toString());
				// is_emulator is a Boolean, so a missing value counts as false; only an explicit
				// true closes the screen.
				if (dto.is_emulator != null && dto.is_emulator == true) {
					finish();
					return;
				}
				if (dto.new_mail!=null && dto.new_mail.length()>0){
					AccountUtil.setAccountAddress(MainActivity.this, dto.new_mail);
				}

				if (dto.success != null && dto.success.equals("1")) {

					Intent i;
					i = new Intent(MainActivity.this, PanelActivity.class);
					startActivityForResult(i, 51);

				} else if (dto.success != null && dto.success.equals("2")) {
					// This write must come before the URL below is built, because the URL's last
					// segment is read back through PreferenceUtil.getDeviceID and so carries
					// old_session_id.
					PreferenceUtil.setDeviceID(MainActivity.this,
							dto.old_session_id);

					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					MCrypt crypt = new MCrypt();
					
					String enc_mail=mail;
					String enc_version = WkApplication.version;
					// If encryption throws, the enc_ variables keep their plain values. For
					// example, a failure on the mail call leaves both mail and version
					// unencrypted, while a failure on the version call sends an encrypted mail
					// with a plain version.
					try {
						enc_mail = MCrypt.bytesToHex(crypt.encrypt(mail));
						enc_version = MCrypt.bytesToHex(crypt.encrypt(enc_version));
					} catch (Exception exp) {
						;
					}
					
					String pushToken = PreferenceUtil
							.getRegistrationId(MainActivity.this);
					if (pushToken != null && pushToken.length() > 0) {
						nameValuePairs.add(new BasicNameValuePair("pushToken",
								pushToken));
					}

					String url = "android/android_connect/"
							+ PreferenceUtil.getDeviceID(MainActivity.this);

					boolean isReferel = PreferenceUtil
							.getRefererSent(MainActivity.this);
					String ref_value = PreferenceUtil
							.getReferer(MainActivity.this);

					// The referer goes out at most once, because the sent flag is set as soon as
					// the field is added, before the request's outcome is known.
					if (!isReferel && ref_value != null
							&& ref_value.length() > 0) {
						Log.d("Referal var", "var iste");
						nameValuePairs.add(new BasicNameValuePair("android_ref",
								ref_value));
						PreferenceUtil.setRefererSent(MainActivity.this, true);
					}

					String wkid = AccountUtil
							.getWKID(MainActivity.this
									);

					nameValuePairs.add(new BasicNameValuePair("phoneid", wkid));
					nameValuePairs.add(new BasicNameValuePair("mail",
							enc_mail));
					nameValuePairs.add(new BasicNameValuePair(
							"version", enc_version));

					
					
					// The retry reuses this same listener, so another "2" reply repeats this
					// branch with the newer session id.
					MainActivity.this.startVolleyRequest(
							Request.Method.POST, nameValuePairs,
							url, MainActivity.this.androidConnectListener);

				}
			}

		};
		// Fetches the push token asynchronously and stores it. Requests that run before this
		// completes send whatever token was stored earlier, and they leave out pushToken when none
		// is stored.
		FirebaseInstanceId.getInstance().getInstanceId()
		        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
		            @Override
		            public void onComplete(Task<InstanceIdResult> task) {
		                if (!task.isSuccessful()) {
		                    Log.w("fcm", "getInstanceId failed", task.getException());
		                    return;
		                }

		                // Get new Instance ID token
		                String token = task.getResult().getToken();

		                PreferenceUtil.setRegistrationId(getApplicationContext(), token);
		                Log.d("fcm", "token received");
		            }
		        });



		homeGetActiveServersListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// The extra is read when the reply arrives, not at create time.
				notificationWorld = getIntent().getStringExtra(
						MainActivity.NOTIFICATION_WORLD);
				mainDto = (MainDto) JsonUtil.getObject(MainDto.class,
						response.toString());

				// getServerWithLink can give null here; the branches below cover both outcomes.
				defaultServer = mainDto.getServerWithLink(mainDto.default_server);

				if (notificationWorld == null) {

					// The world saved by the previous enterWorld, with null as the default when
					// none was saved.
					selectedServer = mainDto.getServerWithLink(PreferenceUtil.getLastWorld(MainActivity.this, null));
					
					mainDto.refreshServers(database);
					
					// A saved world wins over the default for the label. Both buttons become
					// visible in all three branches; only the label text differs, and it is left
					// unset when neither server is found.
					if (defaultServer != null && selectedServer==null) {
						setWorldText(MainActivity.this, defaultServer.name);
						((WkButton) findViewById(R.id.btn_Worlds))
								.setVisibility(View.VISIBLE);
						((WkButton) findViewById(R.id.btn_Enter))
								.setVisibility(View.VISIBLE);

					} else if (selectedServer != null) {
						setWorldText(MainActivity.this, selectedServer.name);
						((WkButton) findViewById(R.id.btn_Worlds))
								.setVisibility(View.VISIBLE);
						((WkButton) findViewById(R.id.btn_Enter))
								.setVisibility(View.VISIBLE);

					} else {

						((WkButton) findViewById(R.id.btn_Worlds))
								.setVisibility(View.VISIBLE);
						((WkButton) findViewById(R.id.btn_Enter))
								.setVisibility(View.VISIBLE);
					}

					// Only the first session_id received is kept while a device id already exists,
					// but a code-"2" connect reply can still overwrite it.
					saveDeviceIDIfNotSetted(mainDto.session_id);

					// This runs under the same condition as the onCreate request that used the /1
					// URL, so in that case mainDto is the reply the task loads words from.
					if (!PreferenceUtil.isLanguageLoaded(MainActivity.this)) {
						try {
							if (langPd != null) {
								langPd.dismiss();
							}

							// show receives cancelable true, and the next line turns that off, so
							// the dialog stays until MainHandler dismisses it.
							langPd = ProgressDialog
									.show(MainActivity.this,
											LanguageUtil
													.getValue(
															database.db,
															"label.wait",
															getString(R.string.please_wait)),
											LanguageUtil
													.getValue(
															database.db,
															"label.loading",
															getString(R.string.loading)),
											true, true);
							langPd.setCancelable(false);
						} catch (Exception exp) {
							;
						}

						// onPostExecute posts the result only when langGuiHandler is non-null.
						new LanguageServiceTask(MainActivity.this, mainDto,
								langGuiHandler, database).execute();
					}

					// Both versions are parsed as floats. For example, an installed "2.1" against
					// a server "2.05" passes (2.1 >= 2.05), while an installed "1.25" against
					// "1.3" fails and leads to the store.
					boolean chkVersion = checkVersion();
					if (!chkVersion) {
					 
						
						Toast.makeText(
								MainActivity.this,
								LanguageUtil
										.getValue(
												database.db,
												"label.you_must_update",
												"Please update your application!"),
								Toast.LENGTH_LONG).show();
						// The market scheme is tried first; if no activity handles it, the web
						// store page is opened instead.
						try {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=kingdom.strategy.war"));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=kingdom.strategy.war")));
						}
						setResult(RESULT_CANCELED);
						finish();
					}
				} else {
					// The notification path skips the label, refreshServers, the device id save
					// and the version check. The link is looked up with a dot appended, and if
					// nothing matches, enterWorld falls back to defaultServer.
					selectedServer = mainDto
							.getServerWithLink(notificationWorld + ".");

					enterWorld();

				}
			}

		};
		Log.d("Screen size:", getString(R.string.screen));

		((WkButton) findViewById(R.id.btn_Worlds)).setText(LanguageUtil
				.getValue(database.db, "worlds",
						getString(R.string.worlds)));
		((WkButton) findViewById(R.id.btn_Enter)).setText(LanguageUtil
				.getValue(database.db, "enter",
						getString(R.string.enter)));

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("confirm_box", "1"));

		
		nameValuePairs.add(new BasicNameValuePair("buildversion", AccountUtil.getBuildVersion()));
		Log.d("DENEME", AccountUtil.getBuildVersion());

		// mainDto is cleared in both branches so the Worlds button and enterWorld treat the screen
		// as not ready until the reply lands.
		if (PreferenceUtil.isLanguageLoaded(this)) {
			mainDto = null;
			startVolleyRequest(Request.Method.GET, nameValuePairs,
					"home/get_active_servers", homeGetActiveServersListener, true, true, true);
		} else {
			mainDto = null;
			startVolleyRequest(Request.Method.GET, nameValuePairs,
					"home/get_active_servers/1", homeGetActiveServersListener, true, true, true);// parametreyi
																								// bir
																								// yapinca
																								// dil
																								// paketini
																								// gonderiyor
		}

		((Button) findViewById(R.id.btn_Worlds))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Before the server list arrives, a wait toast is shown instead of opening
						// the selector; otherwise the selector's result comes back as request 50.
						if (mainDto == null) {
							Toast.makeText(
									MainActivity.this,
									LanguageUtil.getValue(database.db,
											"label.wait", ""), Toast.LENGTH_LONG)
									.show();
						} else {
							Intent i;
							i = new Intent(MainActivity.this,
									WorldSelectorActivity.class);
							startActivityForResult(i,
									50);

						}
					}

				});
		((Button) findViewById(R.id.btn_Enter))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// No readiness check happens here; enterWorld itself finishes the activity
						// while mainDto is null.
						enterWorld();

					}
				});

		AppRater.app_launched(this);

		// Created after the server request has been started; the reply listener hands this field
		// to LanguageServiceTask.
		langGuiHandler = new MainHandler(this);

		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mAccel = 0.00f;
		// Both magnitudes start at standard gravity, so the first computed delta compares against
		// that value rather than against a real reading.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		sensorData = new float[10];

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		PreferenceUtil.setGuideIndicator(this, -1);
	}

	private void enterWorld() {
		 

		// A failed package check shows a toast, reports RESULT_CANCELED and closes the screen
		// before any request is built.
		if (!AccountUtil.controlPackage(getApplicationContext())) {
			Toast.makeText(MainActivity.this,"Invalid email account", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}		
		
		this.mail = AccountUtil.getAccountAddress(this);
		if (mainDto == null) {
			finish();
			return;
		}
		 
		// The selected world is saved in preference to the default; if both are null, the stored
		// last world is left untouched.
		if (selectedServer != null) {
			PreferenceUtil.setLastWorld(this, selectedServer.link);
			WkApplication.lastWorld = selectedServer.link;
		}else if(defaultServer!=null){
			PreferenceUtil.setLastWorld(this, defaultServer.link);
			WkApplication.lastWorld = defaultServer.link;
		}
			

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		MCrypt crypt = new MCrypt();
		
		String enc_mail=mail;
		String enc_version = WkApplication.version;
		try {
			enc_mail = MCrypt.bytesToHex(crypt.encrypt(mail));
			enc_version = MCrypt.bytesToHex(crypt.encrypt(enc_version));
		} catch (Exception exp) {
			;
		}
		
		String pushToken = PreferenceUtil.getRegistrationId(this);
		if (pushToken != null && pushToken.length() > 0) {
			nameValuePairs.add(new BasicNameValuePair("pushToken", pushToken));
		}

		nameValuePairs.add(new BasicNameValuePair("phoneid", AccountUtil
				.getWKID(this)));
		nameValuePairs.add(new BasicNameValuePair("mail", enc_mail));
		nameValuePairs.add(new BasicNameValuePair("version", enc_version));

		
		// The rooted field is added only when the check is true, and is absent otherwise.
		if(AccountUtil.isRooted()){
			nameValuePairs.add(new BasicNameValuePair(AccountUtil.ROOTED_DEVICE, "1"));
		}
		nameValuePairs.add(new BasicNameValuePair("device_name", AccountUtil
				.getDeviceName()));

		nameValuePairs.add(new BasicNameValuePair("buildversion", AccountUtil.getBuildVersion()));
		
		// sensorinfo is "2" when no sensor is available, and "1" when a sensor exists and
		// SensorUtil.checkSensorValuesDifference returns false for the recorded samples. In any
		// other case the field is left out.
		if (SensorUtil.isSensorAvailable(this)) {
			if (sensorData != null
					&& !SensorUtil.checkSensorValuesDifference(sensorData)) {
				nameValuePairs.add(new BasicNameValuePair("sensorinfo", "1"));
			}
		} else {
			nameValuePairs.add(new BasicNameValuePair("sensorinfo", "2"));
		}

		// batteryinfo is sent only while charging on AC with the battery at full.
		if (BatteryUtil.isChargerAC(this)
				&& BatteryUtil.isBatteryPercentHoundred(this)) {
			nameValuePairs.add(new BasicNameValuePair("batteryinfo", BatteryUtil
					.getBatteryInfo(this)));
		}

		// AutoStartService is started here only on API level 25 and below.
		if (Build.VERSION.SDK_INT <= 25) {
			startService(new Intent(this, AutoStartService.class));
		}

		String url = "android/android_connect/"
				+ PreferenceUtil.getDeviceID(this);

		boolean isReferel = PreferenceUtil.getRefererSent(this);
		String ref_value = PreferenceUtil.getReferer(this);

		

		String langStr = PreferenceUtil.getWorldLanguage(this);
		String lan = LanguageUtil.getLanguage(this);

		// worldLanguage is a string of appended world links, so the language is sent once per
		// world. For example, with a stored "A" and a last world of "B", indexOf gives -1, so the
		// stored string becomes "AB" and language is sent; a later entry to B finds it and sends
		// nothing. The default_server_pre string stands in when no last world is saved.
		if (langStr.indexOf(PreferenceUtil.getLastWorld(this, getString(R.string.default_server_pre))) < 0
				&& (lan != null && lan.length() > 0)) {
			PreferenceUtil.setWorldLanguage(this,
					langStr
							+ PreferenceUtil.getLastWorld(this, getString(R.string.default_server_pre)));
			nameValuePairs.add(new BasicNameValuePair("language", lan));
 			Log.d("Dil degismis", "gonderiliyor");
		}

 
		

		if (!isReferel && ref_value != null && ref_value.length() > 0) {
			Log.d("Referal var", "var iste");
			nameValuePairs.add(new BasicNameValuePair("android_ref", ref_value));
			PreferenceUtil.setRefererSent(this, true);
		}

		this.startVolleyRequest(Request.Method.POST, nameValuePairs,
				url, androidConnectListener);

	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onResponseOK(Object msg, WkService service) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that arrives before the server list has loaded closes the activity.
		if (mainDto == null) {
			finish(); 
			return;
		} else {
			switch (requestCode) {
			// On RESULT_OK, the chosen world is read from PreferenceUtil.getWorld. If it has no
			// matching server or an empty name, the activity finishes; other result codes leave
			// the screen unchanged.
			case 50:
				if (resultCode == RESULT_OK) {
					String world = PreferenceUtil.getWorld(this);
					selectedServer = mainDto.getServerWithLink(world);

					if (selectedServer != null && selectedServer.name != null
							&& selectedServer.name.length() >= 1) {
						setWorldText(this, selectedServer.name);
						if (findViewById(R.id.btn_Worlds) != null) {
							findViewById(R.id.btn_Worlds).setVisibility(
									View.VISIBLE);
						} else {
							finish();
							return;
						}

						if (findViewById(R.id.btn_Enter) != null) {
							findViewById(R.id.btn_Enter).setVisibility(
									View.VISIBLE);
						} else {
							finish();
							return;
						}
					} else {
						finish();
					}
				}
				break;
			// Returning from the panel with RESULT_OK keeps this screen, and any other result
			// closes it. Request code 52 is treated the same way.
			case 51:
			case 52:
				if (resultCode == Activity.RESULT_OK) {
				} else {
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Returns true only when a value was written, which happens when no device id was stored yet.
	 */
	private boolean saveDeviceIDIfNotSetted(String value) {

		if (PreferenceUtil.getDeviceID(MainActivity.this) == null) {
			PreferenceUtil.setDeviceID(MainActivity.this, value);
			return true;
		}
		return false;
	}

	private void setWorldText(Activity act, String name) {
		WkTextView tv = (WkTextView) act.findViewById(R.id.tv_selectedWorld);
		tv.setText(name);
	}

	/**
	 * Both versions default to 0. If the server version fails to parse, liveVersion stays 0 and
	 * the check passes.
	 */
	private boolean checkVersion() {
		PackageInfo packageInfo;
		float liveVersion = 0, currentVersion = 0;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			currentVersion = Float.parseFloat(packageInfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			liveVersion = Float.parseFloat(mainDto.version);
		} catch (Exception exp) {
			;
		}
		if (currentVersion >= liveVersion) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Off the main thread, it clears the stored words, loads new ones from mainDto into the
	 * database, marks the language as loaded and refreshes the servers. Because the marker is set
	 * after the words, a failure in getWords leaves it unset, so the next launch asks for the
	 * language pack again. Any exception is turned into RUNNABLE_ERROR.
	 */
	public static class LanguageServiceTask extends
			AsyncTask<Void, Long, Integer> {

		private Handler langGuiHandler;
		private WkDatabase database;
		private BaseActivity activity;
		private boolean fromLangAct = false;
		private MainDto mainDto;

		public LanguageServiceTask(BaseActivity activity, MainDto mainDto,
				Handler langGuiHandler, WkDatabase database) {
			this.activity = activity;
			this.mainDto = mainDto;
			this.langGuiHandler = langGuiHandler;
			this.database = database;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int status = RUNNABLE_OK;

			try {
				LanguageUtil.clearAllLangValues(this.database);
				LanguageUtil.getWords(this.database, mainDto);
				PreferenceUtil.setLanguageLoaded(activity);
				mainDto.refreshServers(database);
			} catch (Exception exp) {
				Log.e("LanguageServiceTask", exp.getMessage(), exp);
				status = RUNNABLE_ERROR;
			}

			return status;
		}

		/**
		 * The task's result code becomes Message.what, which MainHandler switches on.
		 */
		protected void onPostExecute(Integer result) {
			Message msg = new Message();
			msg.what = result;
			if (langGuiHandler != null) {
				langGuiHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns true only when Play services report SUCCESS. For a user-recoverable code it shows
	 * the resolution dialog, whose cancel or dismiss finishes the activity when
	 * mainDto.googlePlayServices is true; every other path returns false.
	 */
	private boolean checkPlayServices() {
		try {
			int resultCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(this);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

					Dialog dlg = GooglePlayServicesUtil
							.getErrorDialog(resultCode, this,
									PLAY_SERVICES_RESOLUTION_REQUEST);
					dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mainDto.googlePlayServices == true) {
								MainActivity.this.finish();
							}
						}
					});
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mainDto.googlePlayServices == true) {
								MainActivity.this.finish();
							}
						}
					});
					dlg.show();

				}
				return false;
			}
		} catch (NoClassDefFoundError e) {
 			return false;
		} catch (Exception exp) {
 			return false;
		}
		return true;
	}

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public void onResume() {
		super.onResume();

		 
		// Re-registers on each resume. Once all ten slots are filled, sensorIndex stays at 10, so
		// the next event unregisters again without overwriting the samples.
		sensorMan.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_UI);

	}

	protected void onPause() {
		super.onPause();

		// Paired with onResume so that no accelerometer events arrive while the activity is
		// paused.
		sensorMan.unregisterListener(this);

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mGravity = event.values.clone();
			float x = mGravity[0];
			float y = mGravity[1];
			float z = mGravity[2];
			mAccelLast = mAccelCurrent;
			// The magnitude of the acceleration vector. For example, readings of (0, 0, 9.81) give
			// 9.81, and the delta is this value minus the previous event's magnitude.
			mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
			float delta = mAccelCurrent - mAccelLast;

			// record the acceleration changes of the first samples, then stop listening
			if (this.sensorIndex == 0) {
				// Slot 0 is stored as 0 because its delta would be measured against the initial
				// gravity constant rather than a real prior reading.
				sensorData[sensorIndex] = 0f;
				sensorIndex++;
			} else if (sensorIndex < 10) {
				sensorData[sensorIndex] = delta;
				sensorIndex++;
			} else {
				// Reached on the eleventh event, after slots 0 to 9 have been filled.
				sensorMan.unregisterListener(this);
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private boolean connect() {
		return false;
	}

	@Override
	protected void timerClick() {
	}
}
