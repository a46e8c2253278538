/*
 * Android screen for a player's village. It loads village data with a GET to
 * "building/view/village", turns the reply into unit rows and shop rows in the dynamic area, and
 * adds a header and a dismiss-villager footer on the first load. A timer counts down shop and
 * village times each tick and asks a handler either to redraw the rows in place or to reload the
 * page once a countdown reaches zero. The first window focus may launch the tutorial, passing the
 * measured screen positions of views in those rows. The rows must stay in the dynamic area in
 * order, unit rows first and then shop rows, because refreshDynamic and setTutorialParams find
 * rows by child index.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.StoreAdapter;
import kingdom.strategy.war.adapters.VillageAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.VillageDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VillageActivity extends BaseActivity {

	public StoreAdapter storeAdapter;
	/**
	 * Raw reply from the last village load, kept so the tutorial JSON can be passed on unchanged.
	 */
	public JSONObject villageJsonObject;
	public VillageDto villageDto;
	private String tutorialParams;
	/**
	 * Guards the one-time inflation of the header and footer, so a reload does not add them twice.
	 */
	private boolean isHeaderFooterAdded = false;
	private RadioGroup radioGroup;
	private RadioButton farmer;
	private RadioButton woodcutter;
	private RadioButton goldminer;
	private Button dismiss;
	private VillageHandler handler;
	/**
	 * Message codes for VillageHandler: COUNTDOWN_TIMER redraws the rows, COUNTDOWN_ZERO reloads
	 * the page.
	 */
	private final static int COUNTDOWN_TIMER = 0;
	private final static int COUNTDOWN_ZERO = 1;

	/**
	 * Makes the village sound play at most once per activity instance, however many times the page
	 * reloads.
	 */
	private boolean soundPlayed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.village);
		addHeader(LanguageUtil.getValue(database.db, "label.village",
				getString(R.string.village)));
		areaHeader = (LinearLayout) findViewById(R.id.header);
		areaFooter = (LinearLayout) findViewById(R.id.footer);
		areaDynamic = (LinearLayout) findViewById(R.id.dynamic);
		handler = new VillageHandler(this);
		// Used by purchase; after the bonus purchase reply it reloads the whole page.
		listener2 = new VolleyResponseListener() {
			@Override
			public void onResponse(final JSONObject response) {

				super.onResponse(response);

				refreshPage();
			};
		};

		buildingViewVillageListener = new VolleyResponseListener() {
			@Override
			public void onResponse(final JSONObject response) {
				super.onResponse(response);

				// Replaces both adapters on each load, so their data always matches the latest
				// reply.
				villageJsonObject = response;
				villageDto = (VillageDto) JsonUtil.getObject(VillageDto.class,
						response.toString());
				adapter = new VillageAdapter(VillageActivity.this,
						R.layout.barrack_row, villageDto.units, villageDto);
				storeAdapter = new StoreAdapter(VillageActivity.this,
						R.layout.storerow, villageDto.shop_types, villageDto);

				// Rebuilds the area in a fixed order: unit rows take child indexes 0 to units-1,
				// and shop rows follow.
				areaDynamic.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					areaDynamic.addView(adapter.getView(i, null, areaDynamic));
				}

				for (int i = 0; i < storeAdapter.getCount(); i++) {
					areaDynamic.addView(storeAdapter.getView(i, null,
							areaDynamic));
				}

				if (!isHeaderFooterAdded) {
					LayoutInflater inflaterHeader = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vh = inflaterHeader.inflate(
							R.layout.village_headerview, null, false);

					LayoutInflater inflaterFooter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vf = inflaterFooter.inflate(
							R.layout.village_footerview, null, false);
					radioGroup = (RadioGroup) vf.findViewById(R.id.rg_dismiss);

					WkTextView tx = (WkTextView) vf
							.findViewById(R.id.textView1);
					tx.setText(LanguageUtil.getValue(database.db,
							"explanation.create_villager_space",
							getString(R.string.village_dismiss_text)));

					farmer = (RadioButton) vf.findViewById(R.id.radioButton1);
					// Farmer is checked by default, so the dismiss button always has a selected
					// radio id to map.
					farmer.setChecked(true);
					farmer.setText(LanguageUtil.getValue(database.db,
							"label.farmer", getString(R.string.farmer)));

					woodcutter = (RadioButton) vf
							.findViewById(R.id.radioButton2);
					woodcutter.setText(LanguageUtil.getValue(database.db,
							"label.woodcutter", getString(R.string.woodcutter)));

					goldminer = (RadioButton) vf
							.findViewById(R.id.radioButton3);
					goldminer.setText(LanguageUtil.getValue(database.db,
							"label.goldminer", getString(R.string.goldminer)));

					areaHeader.addView(vh);
					areaFooter.addView(vf);

					// set header texts
					WkTextView textView1 = (WkTextView) vh
							.findViewById(R.id.textView1);
					// Set only on the first load, because it sits inside the one-time block.
					textView1
							.setText(villageDto.description
									+ "\n\n"
									+ ((VillageDto) villageDto).capacity);

					dismiss = (Button) vf.findViewById(R.id.btn_dismiss);
					dismiss.setText(LanguageUtil.getValue(database.db,
							"label.dismiss", getString(R.string.dismiss)));
					dismiss.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View arg0) {
							String unittype = getUnitType(radioGroup
									.getCheckedRadioButtonId());

							// Looked up through the activity, which works because the footer
							// holding this field is already attached to areaFooter.
							EditText count = (EditText) findViewById(R.id.et_dismiss_units);
							int countInt = 0;
							List<NameValuePair> list = new ArrayList<NameValuePair>(
									2);
							// Non-numeric text and values below 1 both reach the catch. For
							// example "0" parses to 0 and throws, while "abc" throws inside
							// parseInt. Either way the message is shown and no request is sent.
							try {
								countInt = Integer.parseInt(count.getText()
										.toString());
								if (countInt < 1)
									throw new Exception();
							} catch (Exception e) {
								Toast
										.makeText(
												getBaseContext(),
												LanguageUtil
														.getValue(
																database.db,
																"info.enter_positive_numeric_values",
																getString(R.string.enter_positive_numeric_values)),
												Toast.LENGTH_LONG).show();

                                showCustomToast(LanguageUtil.getValue(database.db,
                                        "info.enter_positive_numeric_values",
                                        getString(R.string.enter_positive_numeric_values)));
								return;
							}
							list.add(new BasicNameValuePair("count", "" + countInt));
							// The unit type is lowercased with the device locale before it is
							// sent.
							list.add(new BasicNameValuePair("unittype",
									unittype.toLowerCase(getResources()
											.getConfiguration().locale)));

							// The field is cleared before the request, so the count is not sent
							// twice by accident.
							count.setText("");
							// The reply goes to otherRequestsListener, which reloads the page to
							// show the new unit counts.
							startVolleyRequest(Request.Method.POST,
									list,
									"building/retire/village",
									otherRequestsListener, false, true, true);

						}
					});

					isHeaderFooterAdded = true;
				}
                // Plays the sound only when the sounds preference is "1". The completion listener
                // releases the player after one playback.
                if (mp != null) {
                    if (!soundPlayed) {
                        mp.setLooping(false);
                        mp.setOnCompletionListener(new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                arg0.release();
                            }
                        });

                        if (!soundPlayed) {
                            if ("1".equals(PreferenceUtil.isSoundsAvailable(VillageActivity.this))) {
                                mp.start();
                                soundPlayed = true;
                            }
                        }
                    }
                }

            }

        };

		// Shared by requests that only need a fresh page afterwards, such as dismissing villagers.
		otherRequestsListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				refreshPage();

			}
		};

		// Created here, before any reply arrives, so the first load's listener finds the player.
		mp = MediaPlayer.create(this, R.raw.village_sound);
	}

	/**
	 * Builds a space-separated list of "step=left_top_width_height" entries for tutorial items of
	 * type "unit". Each target view is found by a resource id named after the item's id, inside
	 * the row whose unit type is "rwoodcutter". For example, step 2 at left 10, top 40, size
	 * 100x50 gives "2=10_40_100_50". Items whose view is not found are left out. Measured sizes
	 * are read, so this must run after layout.
	 */
	private void setTutorialParams() {
		// prepare tutorial params
		if (villageDto.tutorial != null && villageDto.tutorial.size() > 0) {
			String x = "";
			for (int i = 0; i < villageDto.tutorial.size(); i++) {
				if (villageDto.tutorial.get(i).type.equals("unit")) {
					// find the rwoodcutter row shown in the dynamic area
					ViewGroup g = null;
					View v = null;
					if (areaDynamic != null) {
						for (int j = 0; j < adapter.getCount(); j++) {
							String s = adapter.getItem(j).type;
							if (s != null && s.equals("rwoodcutter")) {
								// Child index j equals adapter position j only because unit rows
								// are added first in the dynamic area.
								g = (ViewGroup) areaDynamic.getChildAt(j);
								if (g != null) {
									v = g.findViewById(getResources()
											.getIdentifier(
													"id/"
															+ villageDto.tutorial
																	.get(i).id,
													null, getPackageName()));
								}
							}
						}
					}

					if (v != null) {

						int w = v.getMeasuredWidth();
						int h = v.getMeasuredHeight();
						int top = ScreenUtil.getRelativeTop(v, R.id.TopView);
						int left = ScreenUtil.getRelativeLeft(v, R.id.TopView);

						x += villageDto.tutorial.get(i).step + "=" + left
								+ "_" + top + "_" + w + "_" + h + " ";
					}
				}

			}
			// Drops the trailing space left by the last entry.
			x = x.trim();

			Log.d("TESTEST", "coords " + x);
			tutorialParams = x;
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// windowAdded is set on the first focus even when no data has loaded yet, so the tutorial
		// can start at most once per activity instance.
		if (!windowAdded && hasFocus) {
			windowAdded = true;
			if (villageDto != null && villageDto.tutorial != null
					&& villageDto.tutorial.size() > 0) {
				setTutorialParams();
				String json = villageJsonObject.optString("tutorial");
				Intent intent = new Intent(this, GameTutorialActivity.class);
				intent.putExtra("tutorial_json", json);
				intent.putExtra("tutorial_params", tutorialParams);
				intent.putExtra("tutorial_activity", "VillageActivity");
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the data and restarts the countdown, and onPause stops it.
		refreshPage();
		startTimer();
	}

	public void refreshPage() {

		List<NameValuePair> list = null;
		// post data
		if (GameTutorialActivity.isTutorialEnd()) {
			list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("end_tutorial", "1"));
		}
		startVolleyRequest(Request.Method.GET, list,
				"building/view/village", buildingViewVillageListener, false,
				true, true);

	}

	/**
	 * Rebinds the existing row views in place instead of rebuilding the area. Shop rows are offset
	 * by the unit count: with 3 units and 2 shop types, shop positions 0 and 1 map to children 3
	 * and 4.
	 */
	private void refreshDynamic() {
		int advanceCount = 0;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.getView(i, areaDynamic.getChildAt(i), areaDynamic);
			}
			advanceCount += adapter.getCount();

		}
		if (storeAdapter != null) {
			storeAdapter.notifyDataSetChanged();
			for (int i = advanceCount; i < storeAdapter.getCount()
					+ advanceCount; i++) {
				storeAdapter.getView(i - advanceCount, areaDynamic.getChildAt(i),
						areaDynamic);
			}
			advanceCount += storeAdapter.getCount();
		}

	}

	/**
	 * Combines both countdowns into one action. A village result of 0 always reloads the page.
	 * Otherwise a shop result of 0 reloads, and a 1 from either countdown redraws the rows. When
	 * both return -1, nothing is sent.
	 */
	@Override
	protected void timerClick() {
		// 0 is for noseconds
		int storeAdapterTime = -1;
		int retVal = -1;
		if (storeAdapter != null) {
			retVal = storeAdapter.decreaseTimes();
			if (retVal == 1)
				storeAdapterTime = 1;
			if (retVal == 0)
				storeAdapterTime = 0;
		}

		int villageDtoTimeLeft = decreaseTimeLefts();

		// The village result can only raise the action to a redraw when the shop adapter gave no
		// answer.
		if (storeAdapterTime == -1 && villageDtoTimeLeft == 1)
			storeAdapterTime = 1;

		if (villageDtoTimeLeft == 0)
			storeAdapterTime = 0;

		if (storeAdapterTime == 0)
			handler.sendEmptyMessage(COUNTDOWN_ZERO);
		else if (storeAdapterTime == 1)
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
	}

	/**
	 * Returns -1 when there is no data or no time value, and 0 when time is up. Otherwise it takes
	 * one off and returns 1. For example, time_left 1 becomes 0 and returns 1, and the next tick
	 * returns 0.
	 */
	public int decreaseTimeLefts() {

		if (villageDto == null || villageDto.time_left == null) {
			return -1;
		} else if (villageDto.time_left > 0) {
			@SuppressWarnings("unused")
			int x = villageDto.time_left--;
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	protected void onPause() {
		// The timer is stopped before the base pause, so no ticks fire while the screen is in the
		// background.
		stopTimer();
		super.onPause();
	}

	/**
	 * Picks the unit-type prefix from the first letter of user_civ: "g", "e", or "r" for anything
	 * else. It then appends the job chosen by the radio button, and returns null for any other id.
	 */
	private String getUnitType(int id) {
		String unittype = null;
		if ((((VillageDto) villageDto).user_civ.startsWith("g"))) {
			switch (id) {
			case R.id.radioButton1:
				unittype = "gfarmer";
				break;
			case R.id.radioButton2:
				unittype = "gwoodcutter";
				break;
			case R.id.radioButton3:
				unittype = "ggoldminer";
				break;
			}
		} else if ((((VillageDto) villageDto).user_civ.toString()
				.startsWith("e"))) {
			switch (id) {
			case R.id.radioButton1:
				unittype = "efarmer";
				break;
			case R.id.radioButton2:
				unittype = "ewoodcutter";
				break;
			case R.id.radioButton3:
				unittype = "egoldminer";
				break;
			}
		} else {
			switch (id) {
			case R.id.radioButton1:
				unittype = "rfarmer";
				break;
			case R.id.radioButton2:
				unittype = "rwoodcutter";
				break;
			case R.id.radioButton3:
				unittype = "rgoldminer";
				break;
			}
		}
		return unittype;
	}

	/**
	 * Buys a production bonus with a GET carrying confirm_box=1. listener2 then reloads the page.
	 */
	public void purchase(String id) {
		List<NameValuePair> list = new ArrayList<NameValuePair>(1);
		list.add(new BasicNameValuePair("confirm_box", "1"));

		startVolleyRequest(Request.Method.GET, list,
				"shop/perform/productionbonus/" + id, listener2);

	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onResponseOK(Object resp, WkService task) {
	}

	/**
	 * Routes timer messages back to the activity, which is passed in as an argument rather than
	 * held strongly.
	 */
	private static class VillageHandler extends
			WeakReferenceHandler<VillageActivity> {
		public VillageHandler(VillageActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(VillageActivity activity, Message msg) {
			switch (msg.what) {
			case COUNTDOWN_TIMER:
				activity.refreshDynamic();
				// time remains, update UI
				break;
			case COUNTDOWN_ZERO:
				activity.refreshPage();
				break;
			}
		}
	}

	/**
	 * Handles every page load, including the first load and any reload from the timer or a
	 * listener.
	 */
	public BaseActivity.VolleyResponseListener buildingViewVillageListener;
	public VolleyResponseListener otherRequestsListener;
	private VolleyResponseListener listener2;
	private MediaPlayer mp;
	/**
	 * Set on the first window focus so the tutorial check runs only once.
	 */
	private boolean windowAdded = false;

}
