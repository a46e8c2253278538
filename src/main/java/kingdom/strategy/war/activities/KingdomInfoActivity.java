/*
 * Shows a kingdom summary screen covering the current and next age, income, population, army and
 * spy counts, storage limits per age and earned badges, all filled from one GET to
 * "kingdom/get_kingdom_info". onCreate builds two response listeners and then calls refreshPage.
 * The info listener parses the JSON into dto, keeps the raw object in jsonObject and writes every
 * view. The next-age button sends "kingdom/age_status/1", and that listener simply refreshes the
 * page. On the first window focus, if dto already holds tutorial entries, the positions of the
 * matching views are measured and passed to GameTutorialActivity.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkLinearLayout;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.KingdomInfoDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class KingdomInfoActivity extends BaseActivity {


	/**
	 * Parsed result of the latest info response; null until the first one arrives, and read later
	 * by the focus handler and setTutorialParams.
	 */
	private KingdomInfoDto dto;
	/**
	 * Both listeners are assigned in onCreate before refreshPage runs, so they are non-null when
	 * any request starts.
	 */
	private VolleyResponseListener kingdomGetKingdomInfoListener;
	private VolleyResponseListener kingdomAgeStatusListener;

	/**
	 * Raw response kept alongside dto so the "tutorial" array can be handed on as JSON text
	 * without re-serializing the parsed object.
	 */
	private JSONObject jsonObject;

	/**
	 * One-shot guard so the tutorial is considered only on the first focus gain.
	 */
	private boolean windowAdded = false;
	/**
	 * Space-separated "step=x_y_width_height" entries built by setTutorialParams; stays null when
	 * dto has no tutorial list.
	 */
	private String tutorialParams;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set while the base class's
		// onCreate runs.
		className = this.getClass().getName();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kingdominfo_2);

		// Labels throughout are looked up with LanguageUtil by key, with the bundled string
		// resource passed as the third argument.
		this.addHeader(LanguageUtil.getValue(database.db, "label.kingdom_info", getString(R.string.kingdom_info)));

		this.kingdomGetKingdomInfoListener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject jObj)	{
				super.onResponse(jObj);

				// JsonUtil maps the whole response onto KingdomInfoDto; a result of null is
				// handled just below.
				dto = (KingdomInfoDto) JsonUtil.getObject(KingdomInfoDto.class, jObj.toString());
				jsonObject = jObj;
				// center_gold_gain is split further down, so a missing value or a failed parse
				// ends the screen with RESULT_CANCELED instead of reaching that split.
				if (dto == null || dto.center_gold_gain == null) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				Button nextAgeButton = (Button) findViewById(R.id.btn_next_age_button);

				WkTextView nextAgeDescription = (WkTextView) findViewById(R.id.tv_next_age_description);


				// new_age_available is a boxed Boolean, so it is null-checked before unboxing;
				// null counts as not available.
				if (dto.new_age_available != null && dto.new_age_available) {
					nextAgeDescription.setVisibility(View.GONE);
					nextAgeButton.setVisibility(View.VISIBLE);
					nextAgeButton.setText(dto.move_to_next_age_text);
					nextAgeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// GET with no parameters; kingdomAgeStatusListener reloads the page
							// once the server answers.
							startVolleyRequest(Request.Method.GET, null, "kingdom/age_status/1", kingdomAgeStatusListener);
						}
					});
				} else {
					nextAgeButton.setVisibility(View.GONE);
					nextAgeDescription.setVisibility(View.VISIBLE);
					// Both a real null and the literal text "null" mean there is no next age, so
					// the last-age label is shown instead of the requirement text.
					if (dto.age_name_next != null && dto.age_name_next.equals("null") == false) {
						nextAgeDescription.setText(dto.requirement_to_next_age_text + "");
					} else {
						nextAgeDescription.setText(LanguageUtil.getValue(database.db, "label.last_age", getString(R.string.last_age)));
					}
				}

				String age = LanguageUtil.getValue(database.db, "label.age", getString(R.string.age));
				String food = TextConvertUtil.capitizeFirstLetter(KingdomInfoActivity.this,LanguageUtil.getValue(database.db, "label.food", getString(R.string.food)));
				String wood = TextConvertUtil.capitizeFirstLetter(KingdomInfoActivity.this,LanguageUtil.getValue(database.db, "label.wood", getString(R.string.wood)));
				String gold = TextConvertUtil.capitizeFirstLetter(KingdomInfoActivity.this,LanguageUtil.getValue(database.db, "label.gold", getString(R.string.gold)));

				ImageView ageImage = (ImageView) findViewById(R.id.im_age_image);
				// The drawable is found by name, e.g. current_age_no 3 gives "drawable/age3";
				// getIdentifier returns 0 when no such resource exists.
				ageImage.setImageResource(getResources().getIdentifier("drawable/age"+dto.current_age_no, null, getPackageName()));
				((WkTextView)findViewById(R.id.tv_age_label)).setText(age.toUpperCase(getResources().getConfiguration().locale));
				((WkTextView)findViewById(R.id.tv_age_name)).setText(dto.age_name+ "");
				((WkTextView)findViewById(R.id.tv_age_point)).setText(dto.age_point_sth + "");
				((WkTextView)findViewById(R.id.tv_economy_label)).setText(LanguageUtil.getValue(database.db, "label.economy", getString(R.string.economy)).toUpperCase(getResources().getConfiguration().locale));
				((WkTextView)findViewById(R.id.textView12)).setText(food + ": " + dto.center_net_food_gain_text);
				((WkTextView)findViewById(R.id.tv_food_income)).setText(dto.center_food_gain + "");
				((WkTextView)findViewById(R.id.tv_food_outcome)).setText(dto.center_food_consumption + "");
				((WkTextView)findViewById(R.id.tv_wood_label)).setText(wood + ": " + dto.center_wood_gain);
				((WkTextView)findViewById(R.id.tv_gold_label)).setText(gold + ": " + dto.total_gold_gain);
				((WkTextView)findViewById(R.id.textView16)).setText(LanguageUtil.getValue(database.db, "label.kingdom_center", getString(R.string.kingdom_center))+ ": " + dto.center_gold_gain.split("\\s")[0]);
				String townsLabel = LanguageUtil.getValue(database.db, "label.colonies", getString(R.string.colonies));
				townsLabel = TextConvertUtil.capitizeFirstLetter(KingdomInfoActivity.this,townsLabel);
				((WkTextView) findViewById(R.id.tv_gold_income_cl_label)).setText(townsLabel + ": " + dto.colony_gold_gain.split("\\s")[0]);
				// Defaults to "0" when the server sends no alliance income. Otherwise
				// split("\\s")[0] keeps only the first whitespace-separated token, e.g. "350 gold"
				// becomes "350", as with the center and colony gold above.
				String allianceGold = "0";
				if(dto.alliance_gold_gain!=null) allianceGold = dto.alliance_gold_gain.split("\\s")[0];
				((WkTextView) findViewById(R.id.tv_gold_income_alliance_label)).setText(LanguageUtil.getValue(database.db, "label.alliance", getString(R.string.alliance)) + ": " + allianceGold);
				String diamondLabel = TextConvertUtil.capitizeFirstLetter(KingdomInfoActivity.this,LanguageUtil.getValue(database.db, "label.diamond", getString(R.string.diamond)));
				((WkTextView) findViewById(R.id.tv_diamond_label)).setText(diamondLabel);
				((WkTextView) findViewById(R.id.tv_diamond_income_ct_label)).setText(LanguageUtil.getValue(database.db, "label.cities", getString(R.string.cities)) + ": " + dto.city_diamond_gain);
				((WkTextView) findViewById(R.id.tv_population_label)).setText(LanguageUtil.getValue(database.db, "label.population", getString(R.string.population)).toUpperCase(getResources().getConfiguration().locale));
				((WkTextView) findViewById(R.id.textView4)).setText(dto.total_villager_count_text +"");
				((WkTextView) findViewById(R.id.tv_farmers_count)).setText(dto.farmer_count_text+ "");
				((WkTextView) findViewById(R.id.tv_woodcutters_count)).setText(dto.woodcutter_count_text+"");
				((WkTextView) findViewById(R.id.tv_miners_count)).setText(dto.goldminer_count_text+"");
				((WkTextView) findViewById(R.id.tv_army_units_count)).setText(dto.total_milunit_count_text+"");
				((WkTextView) findViewById(R.id.textView9)).setText(dto.milunit_center_count_text+"");
				((WkTextView) findViewById(R.id.tv_army_units_cl)).setText(dto.milunit_colony_count_text+"");
				((WkTextView) findViewById(R.id.tv_army_units_ct)).setText(dto.milunit_city_count_text+"");
				((WkTextView) findViewById(R.id.tv_reinforcements_count)).setText(dto.milunit_reinforcement_count_text+"");
				((WkTextView) findViewById(R.id.textView25)).setText(dto.total_spy_count_text+"");
				((WkTextView) findViewById(R.id.tv_spies_count_cn)).setText(dto.spy_center_count_text+"");
				((WkTextView) findViewById(R.id.tv_spies_count_cl)).setText(dto.spy_colony_count_text+"");
				((WkTextView) findViewById(R.id.tv_spies_count_ct)).setText(dto.spy_city_count_text+"");
				((WkTextView) findViewById(R.id.tv_storage_label)).setText(LanguageUtil.getValue(database.db, "label.storage_limits", getString(R.string.storage_limits)).toUpperCase(getResources().getConfiguration().locale));
				((WkTextView) findViewById(R.id.tv_current_age)).setText(age +" " + dto.current_age_no + "");

				String nextAge = "";
				// next_age_no is numeric text and must parse, or parseInt throws. With age_count
				// 5, next_age_no "4" shows "Age 4", while "5" shows "  -  ".
				if (Integer.parseInt(dto.next_age_no) < dto.age_count.intValue()) {
					nextAge = age + " " + dto.next_age_no;
				} else {
					nextAge = "  -  ";
				}

				((WkTextView) findViewById(R.id.tv_next_age)).setText(nextAge  + "");
				((WkTextView) findViewById(R.id.tv_storage_food_label)).setText(food );
				((WkTextView) findViewById(R.id.tv_storage_wood_label)).setText(wood );
				((WkTextView) findViewById(R.id.tv_storage_gold_label)).setText(gold );


				// "-" stays in place for any resource whose limit map has no entry for the age in
				// question.
				String foodNow = "-";
				String woodNow = "-";
				String goldNow = "-";
				String foodNext = "-";
				String woodNext = "-";
				String goldNext = "-";
				// resource_limits maps are keyed by age number. The current age's limit is
				// formatted by shortenInteger; the "" + String.valueOf wrapping only yields the
				// value's text.
				if (dto.resource_limits.food.get(dto.current_age_no) != null) {
					foodNow = TextConvertUtil.shortenInteger(""+String.valueOf(dto.resource_limits.food.get(dto.current_age_no)));
				}
				if (dto.resource_limits.wood.get(dto.current_age_no) != null) {
					woodNow = TextConvertUtil.shortenInteger(""+String.valueOf(dto.resource_limits.wood.get(dto.current_age_no)));
				}
				if (dto.resource_limits.gold.get(dto.current_age_no) != null) {
					goldNow = TextConvertUtil.shortenInteger(""+String.valueOf(dto.resource_limits.gold.get(dto.current_age_no)));
				}

				// The same lookup for the next age, so on the last age the next column falls back
				// to "-" when the map has no such key.
				if (dto.resource_limits.food.get(dto.next_age_no) != null) {
					foodNext = TextConvertUtil.shortenInteger(""+String.valueOf(dto.resource_limits.food.get(dto.next_age_no)));
				}
				if (dto.resource_limits.wood.get(dto.next_age_no) != null) {
					woodNext = TextConvertUtil.shortenInteger(""+String.valueOf(dto.resource_limits.wood.get(dto.next_age_no)));
				}
				if (dto.resource_limits.gold.get(dto.next_age_no) != null) {
					goldNext = TextConvertUtil.shortenInteger(""+String.valueOf(dto.resource_limits.gold.get(dto.next_age_no)));
				}

				((WkTextView) findViewById(R.id.tv_food_storage_current)).setText(foodNow + "");
				((WkTextView) findViewById(R.id.tv_wood_storage_current)).setText(woodNow +"");
				((WkTextView) findViewById(R.id.tv_gold_storage_current)).setText(goldNow +"");
				((WkTextView) findViewById(R.id.tv_food_storage_next)).setText(foodNext +"");
				((WkTextView) findViewById(R.id.tv_wood_storage_next)).setText(woodNext +"");
				((WkTextView) findViewById(R.id.tv_gold_storage_next)).setText(goldNext +"");

				// Small screens get the ...64 badge drawables, others the ...300 variants.
				boolean isScreenSmall = ScreenUtil.isScreenSmall(KingdomInfoActivity.this);
				if (dto.badges != null) {
					{
						RelativeLayout badgesLayout = (RelativeLayout) findViewById(R.id.badgesLayout);
						WkLinearLayout badgesPart = (WkLinearLayout) findViewById(R.id.badges_part);
						// Cleared first because refreshPage can run again after an age change, and
						// rows would otherwise be appended twice.
						badgesPart.removeAllViews();
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						//conqueror
						if (dto.badges.conqueror != null && dto.badges.conqueror.size() > 0 ) {
							// badgesLayout is made visible only when some badge category has
							// entries; otherwise it keeps the visibility set in the layout.
							badgesLayout.setVisibility(View.VISIBLE);
							for (int ic = 0; ic < dto.badges.conqueror.size(); ic++){
								View badgeRow = inflater.inflate(R.layout.kingdominfo_badge_row, null,
										false);
								if (isScreenSmall == true) {
									((WkImageView) badgeRow.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_crown_gold64);
								} else {
									((WkImageView) badgeRow.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_crown_gold300);
								}
								((WkTextView) badgeRow.findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db, "label.conqueror", getString(R.string.conqueror)));
								// One row per conquered world: the "world_somecount" template gets
								// that list entry substituted as its parameter.
								String remarkTxt = TextConvertUtil.replaceWithParam(LanguageUtil.getValue(database.db, "world_somecount", getString(R.string.world)), dto.badges.conqueror.get(ic));
								((WkTextView) badgeRow.findViewById(R.id.textView2)).setText(remarkTxt);
								badgesPart.addView(badgeRow);
							}
						}
						//conqueror assistant
						if (dto.badges.conquerorAssistant != null && dto.badges.conquerorAssistant.size() > 0 ) {
							badgesLayout.setVisibility(View.VISIBLE);
							for (int ic = 0; ic < dto.badges.conquerorAssistant.size(); ic++){
								View badgeRow = inflater.inflate(R.layout.kingdominfo_badge_row, null,
										false);
								if (isScreenSmall == true) {
									((WkImageView) badgeRow.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_crown_green64);
								} else {
									((WkImageView) badgeRow.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_crown_green300);
								}
								((WkTextView) badgeRow.findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db, "label.conqueror_assistant", getString(R.string.conqueror_assistant)));
								// Same template as the conqueror rows, filled with each entry of
								// the assistant list.
								String remarkTxt = TextConvertUtil.replaceWithParam(LanguageUtil.getValue(database.db, "world_somecount", getString(R.string.world)), dto.badges.conquerorAssistant.get(ic));
								((WkTextView) badgeRow.findViewById(R.id.textView2)).setText(remarkTxt);
								badgesPart.addView(badgeRow);
							}
						}
						//marshall
						if (dto.badges.marshall != null && dto.badges.marshall.isEmpty() == false) {
							badgesLayout.setVisibility(View.VISIBLE);
							View badgeRow = inflater.inflate(R.layout.kingdominfo_badge_row, null,
									false);
							if (isScreenSmall == true) {
								((WkImageView) badgeRow.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_star_red64);
							} else {
								((WkImageView) badgeRow.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_star_red300);
							}
							String marshallRemark = LanguageUtil.getValue(database.db, "label.marshall", getString(R.string.marshall));
							String marshallRemarkEx = LanguageUtil.getValue(database.db, "label.marshall_info", getString(R.string.marshall_info));
							((WkTextView) badgeRow.findViewById(R.id.textView1)).setText(marshallRemark +": "+marshallRemarkEx);
							// The kill count is formatted with getThreeDecimalNumber before being
							// joined to the localized label.
							String currentStr = TextConvertUtil.getThreeDecimalNumber(dto.badges.marshall);
							String marshallKills= LanguageUtil.getValue(database.db, "label.kill_count", getString(R.string.kill_count));
							((WkTextView) badgeRow.findViewById(R.id.textView2)).setText(marshallKills+ ": " +currentStr );
							badgesPart.addView(badgeRow);
						}
						//old marshalls
						if (dto.badges.oldMarshalls != null && dto.badges.oldMarshalls.size() > 0) {
							badgesLayout.setVisibility(View.VISIBLE);
							// Past marshall titles add one silver-star row per entry, labelled
							// like the current marshall but showing the world text.
							for (int ic = 0; ic < dto.badges.oldMarshalls.size(); ic++){

								View badgeRow = inflater.inflate(R.layout.kingdominfo_badge_row, null,
										false);
								if (isScreenSmall == true) {
									((WkImageView) badgeRow.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_star_silver64);
								} else {
									((WkImageView) badgeRow.findViewById(R.id.imageView1)).setImageResource(R.drawable.badge_star_silver300);
								}
								String marshallRemark = LanguageUtil.getValue(database.db, "label.marshall", getString(R.string.marshall));
								String marshallRemarkEx = LanguageUtil.getValue(database.db, "label.marshall_info", getString(R.string.marshall_info));
								((WkTextView) badgeRow.findViewById(R.id.textView1)).setText(marshallRemark +": "+marshallRemarkEx);
								String remarkTxt = TextConvertUtil.replaceWithParam(LanguageUtil.getValue(database.db, "world_somecount", getString(R.string.world)), dto.badges.oldMarshalls.get(ic));
								((WkTextView) badgeRow.findViewById(R.id.textView2)).setText(remarkTxt);
								badgesPart.addView(badgeRow);
							}
						}

					}
				}

			}
		};
		// The body of the age-status reply is not read; the screen re-fetches kingdom info so the
		// new age and limits appear.
		this.kingdomAgeStatusListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject jObj) {
				super.onResponse(jObj);

				refreshPage();
			}
		};


		// The initial load; nothing is drawn from server data until the info listener runs.
		refreshPage();
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Only the first focus gain counts. If the info response has not arrived by then, dto is
		// null and the tutorial is not launched on a later focus either.
		if (!windowAdded && hasFocus) {
			windowAdded = true;

			if (dto != null && dto.tutorial != null && dto.tutorial.size() > 0) {

				// Run from the focus callback because the views have been laid out by then, so
				// measured sizes and positions are available.
				setTutorialParams();
				// optString returns an empty string when the response had no "tutorial" key.
				String json = jsonObject.optString("tutorial");
				Intent tutorialPop = new Intent(KingdomInfoActivity.this, GameTutorialActivity.class);
				if (tutorialParams != null) {
					tutorialPop.putExtra("tutorial_params", tutorialParams);
				}
				tutorialPop.putExtra("tutorial_json", json);
				// Tells GameTutorialActivity which screen started it.
				tutorialPop.putExtra("tutorial_activity", "KingdomInfoActivity");
				startActivity(tutorialPop);

			}
		}

	}

	/**
	 * No periodic work on this screen.
	 */
	@Override
	protected void timerClick() { }

	private void setTutorialParams() {
		if (dto.tutorial != null && dto.tutorial.size() > 0) {
			String tutorialPr = "";
			for (int i = 0; i < dto.tutorial.size(); i++) {
				// Only "unit" entries point at a view. The entry's id is resolved as a view id by
				// name, and entries whose view is not found are skipped.
				if (dto.tutorial.get(i).type.equals("unit")) {
					View uiItem = (View) findViewById(getResources().getIdentifier("id/" + dto.tutorial.get(i).id, null, this.getPackageName()));
					if (uiItem != null) {
						int width = uiItem.getMeasuredWidth();
						int height = uiItem.getMeasuredHeight();
						// Position is taken relative to the TopViewL container rather than the
						// screen.
						int iviY = ScreenUtil.getRelativeTop(uiItem, R.id.TopViewL);
						int iviX = ScreenUtil.getRelativeLeft(uiItem, R.id.TopViewL);
						// Example: step 2 for a 100x50 view at x 10, y 40 relative to TopViewL
						// appends "2=10_40_100_50 ".
						tutorialPr += dto.tutorial.get(i).step + "=" + iviX + "_" + iviY + "_" + width + "_" + height + " ";
					}
				}
			}
			// trim drops the trailing separator; if no unit view was found the result is an empty
			// string, not null.
			tutorialParams = tutorialPr.trim();
		}
	}

	private void refreshPage() {
		List<NameValuePair> nameValuePairs = null;
		// Once the tutorial has ended, the request carries end_tutorial=1; otherwise no parameters
		// are sent.
		if (GameTutorialActivity.isTutorialEnd()) {
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("end_tutorial", "1"));
		}
		startVolleyRequest(Request.Method.GET, nameValuePairs, "kingdom/get_kingdom_info", this.kingdomGetKingdomInfoListener);
	}

	/**
	 * Left empty; responses on this screen are handled by the two VolleyResponseListener
	 * instances.
	 */
	@Override
	protected void onResponseError() {
	}

	/**
	 * Also empty for the same reason: both requests deliver their results to their own listeners.
	 */
	@Override
	protected void onResponseOK(Object response, WkService ws) {
	}
}
