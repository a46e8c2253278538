/*
 * Shows the player's current task, fetched from "panel/index", and lets them submit a form answer,
 * open the guide, or claim a finished task's reward. onCreate builds two response listeners.
 * listener parses the panel reply into dto and calls prepareScreen. listener2 handles the
 * "task/new_task" reply by reloading the panel, so the next task gets drawn. prepareScreen
 * switches between an in-progress view (task text, path rows, optional form) and a completed view
 * (get-reward button), and the created flag makes any resume after a pause end the activity.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.PanelDto;
import kingdom.strategy.war.utils.GuideUtil;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TasksActivity extends BaseActivity {
	private PanelDto dto;
	private VolleyResponseListener listener;
	/**
	 * Set true in onCreate and cleared in onPause, so it stays true only until the first pause
	 * after creation.
	 */
	private boolean created = false;
	private VolleyResponseListener listener2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task);
		addHeader(LanguageUtil.getValue(database.db, "label.tasks", getString(R.string.task)));

		created = true;

		// Reads nothing from the "task/new_task" reply; it just reloads the panel through
		// listener, which then draws the next task or finishes on notask. listener is read when
		// the reply arrives, so assigning it after this is fine.
		listener2 = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject resp) {
				super.onResponse(resp);
				startVolleyRequest(Request.Method.GET, null, "panel/index", listener);
			}
		};

		listener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject resp) {
				super.onResponse(resp);

				try {
					// A reply that cannot be parsed ends the activity with RESULT_CANCELED.
					dto = (PanelDto) JsonUtil.getObject(PanelDto.class, resp.toString());
				} catch (Exception e) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}

				// instanceof is false for null, so a null parse result also exits here with
				// RESULT_CANCELED.
				if (!(dto instanceof PanelDto)) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}

				if (dto == null) {
					finish();
					return;
				} else if (dto.notask != null) {
					setResult(RESULT_OK);
					finish();
					return;
				} else if (dto.task != null && dto.task.help != null) {
					GuideUtil.getGuides(dto.task.help, database.db);
					findViewById(R.id.help_me).setVisibility(View.VISIBLE);
				}

				// With neither notask nor task set, the screen is left as it was.
				if (dto.task != null)
					prepareScreen();
			}
		};

		Button helpMeButton = (Button) findViewById(R.id.help_me);
		helpMeButton.setText(LanguageUtil.getValue(database.db, "label.help_me", getString(R.string.help_me)));
		helpMeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the stored guide index to 0, then calls onWindowFocusChanged(true)
				// directly instead of waiting for a real focus change.
				PreferenceUtil.setGuideIndicator(TasksActivity.this, 0);
				onWindowFocusChanged(true);
			}
		});

		// Nothing task-specific is drawn until listener receives this first panel reply.
		startVolleyRequest(Request.Method.GET, null, "panel/index", listener);
	}

	@Override
	protected void onPause() {
		created = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onPause clears created, returning to this screen after any pause finishes it
		// with RESULT_CANCELED. The first resume after onCreate keeps it open.
		if (!created) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onResponseOK(Object data, WkService ds) {

	}
	
	/**
	 * Encodes rewards as codes 0=age_point, 1=diamond, 2=food, 3=gold, 4=wood, in that fixed
	 * order, keeping only amounts that parse to a positive int. Only the first two codes are
	 * drawn. Example: age_point "0", diamond "5", gold "100", wood "20" gives [1,3,4], so slot 1
	 * shows diamond +5, slot 2 shows gold +100, and wood is not shown.
	 */
	private void prepareScreen() {
		List<Integer> rewards = new ArrayList();

		int temp = 0;

		// A null, missing or non-numeric amount throws inside the try, leaves temp at 0, and drops
		// that reward.
		try {
			temp = Integer.parseInt(dto.task.reward.age_point);
		} catch (Exception e) {
		}

		if (temp > 0)
			rewards.add(0);

		temp = 0;

		try {
			temp = Integer.parseInt(dto.task.reward.diamond);
		} catch (Exception e) {
		}

		if (temp > 0)
			rewards.add(1);

		temp = 0;

		try {
			temp = Integer.parseInt(dto.task.reward.food);
		} catch (Exception e) {
		}

		if (temp > 0)
			rewards.add(2);

		temp = 0;

		try {
			temp = Integer.parseInt(dto.task.reward.gold);
		} catch (Exception e) {
		}

		if (temp > 0)
			rewards.add(3);

		temp = 0;

		try {
			temp = Integer.parseInt(dto.task.reward.wood);
		} catch (Exception e) {
		}
		
		if (temp > 0)
			rewards.add(4);

		ImageView iv1 = (ImageView) findViewById(R.id.imageView1);
		ImageView iv2 = (ImageView) findViewById(R.id.imageView2);

		WkTextView reward = (WkTextView) findViewById(R.id.textView2);
		reward.setText(LanguageUtil.getValue(database.db, "label.reward", getString(R.string.reward)));

		WkTextView r1 = (WkTextView) findViewById(R.id.textView3);
		WkTextView r2 = (WkTextView) findViewById(R.id.textView4);

		// With an empty list neither icon nor text of slot 1 is changed.
		if (rewards.size() > 0 && rewards.get(0) == 0) {
			iv1.setImageResource(R.drawable.agepoint);
			r1.setText("+" + dto.task.reward.age_point);
		} else if (rewards.size() > 0 && rewards.get(0) == 1) {
			iv1.setImageResource(R.drawable.diamond);
			r1.setText("+" + dto.task.reward.diamond);
		} else if (rewards.size() > 0 && rewards.get(0) == 2) {
			iv1.setImageResource(R.drawable.food);
			r1.setText("+" + dto.task.reward.food);
		} else if (rewards.size() > 0 && rewards.get(0) == 3) {
			iv1.setImageResource(R.drawable.gold);
			r1.setText("+" + dto.task.reward.gold);
		} else if (rewards.size() > 0 && rewards.get(0) == 4) {
			iv1.setImageResource(R.drawable.wood);
			r1.setText("+" + dto.task.reward.wood);
		}

		if (rewards.size() > 1 && rewards.get(1) == 0) {
			iv2.setImageResource(R.drawable.agepoint);
			r2.setText("+" + dto.task.reward.age_point);
		} else if (rewards.size() > 1 && rewards.get(1) == 1) {
			iv2.setImageResource(R.drawable.diamond);
			r2.setText("+" + dto.task.reward.diamond);
		} else if (rewards.size() > 1 && rewards.get(1) == 2) {
			iv2.setImageResource(R.drawable.food);
			r2.setText("+" + dto.task.reward.food);
		} else if (rewards.size() > 1 && rewards.get(1) == 3) {
			iv2.setImageResource(R.drawable.gold);
			r2.setText("+" + dto.task.reward.gold);
		} else if (rewards.size() > 1 && rewards.get(1) == 4) {
			iv2.setImageResource(R.drawable.wood);
			r2.setText("+" + dto.task.reward.wood);
		}

		View form = findViewById(R.id.form);

		// The answer form appears only while the task is unfinished and the server sent show_form.
		if (dto.show_form != null && dto.task_finish == null) {
			form.setVisibility(View.VISIBLE);

			Button b = (Button) findViewById(R.id.button2);
			b.setText(LanguageUtil.getValue(database.db, "label.submit", getString(R.string.submit)));
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks up editText1 under the button's parent, so the field must sit inside
					// the same LinearLayout as button2.
					LinearLayout ll = (LinearLayout) v.getParent();

					EditText et = (EditText) ll.findViewById(R.id.editText1);
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("task", et.getText().toString()));

					// The reply goes to listener, so the screen is re-rendered from the new panel
					// state, for example switching to the completed view.
					startVolleyRequest(Request.Method.POST, list, "panel/index", listener);
				}
			});
		} else
			form.setVisibility(View.GONE);

		WkTextView title = (WkTextView) findViewById(R.id.textView5);
		title.setText(dto.task.title);

		Button getRewardButton = (Button) findViewById(R.id.button1);
		getRewardButton.setText(LanguageUtil.getValue(database.db, "label.get_reward", getString(R.string.get_reward)));

		WkTextView textView = (WkTextView) findViewById(R.id.textView6);

		Button helpMeButton = (Button) findViewById(R.id.help_me);

		// A null task_finish means the task is still in progress.
		if (dto.task_finish == null) {
			textView.setText(dto.task.text);
			getRewardButton.setVisibility(View.GONE);
			helpMeButton.setVisibility(View.VISIBLE);

			WkTextView followThePath = (WkTextView) findViewById(R.id.textView7);
			followThePath.setVisibility(View.VISIBLE);
			followThePath.setText(LanguageUtil.getValue(database.db, "label.follow_this_path",
					getString(R.string.follow_this_path)));

			// dto.task.path must be non-null here for an unfinished task.
			if (dto.task.path.size() != 0) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout path_layout = (LinearLayout) findViewById(R.id.path_layout);
				// prepareScreen can run again after a form submission, so old rows are cleared
				// before new ones are added.
				path_layout.removeAllViews();
				path_layout.setVisibility(View.VISIBLE);
				helpMeButton.setVisibility(View.VISIBLE);

				for (int i = 0; i < dto.task.path.size(); i++) {
					PanelDto.Path p = dto.task.path.get(i);

					LinearLayout linearview = (LinearLayout) inflater.inflate(R.layout.taskpath_row, path_layout,
							false);

					ImageView iv = (ImageView) linearview.findViewById(R.id.path_image);

					// Unknown image names map to 0.
					iv.setImageResource(getPathImageResourceId(p.image));

					((WkTextView) linearview.findViewById(R.id.path_name)).setText(p.text);

					path_layout.addView(linearview);
				}

			}
		} else {
			getRewardButton.setVisibility(View.VISIBLE);
			helpMeButton.setVisibility(View.INVISIBLE);
			textView.setText(LanguageUtil.getValue(database.db, "tasks.task_complete", getString(R.string.tasks))
					+ ". "
					+ LanguageUtil.getValue(database.db, "tasks.get_your_reward_and_proceed_to_next_task",
							getString(R.string.get_reward_text)));

			getRewardButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Claiming the reward asks for a new task, and listener2 then reloads the
					// panel.
					startVolleyRequest(Request.Method.GET, null, "task/new_task", listener2);
				}
			});
		}

		// Produces a header such as "Task 3/10" from task_no and total_task_count.
		textView = (WkTextView) findViewById(R.id.textView1);
		textView.setText(LanguageUtil.getValue(database.db, "label.task", getString(R.string.task)) + " "
				+ dto.task_no + "/" + dto.total_task_count);
	}

	/**
	 * Maps a path image name to a drawable id; image must be non-null. Building names gain an "r"
	 * prefix ("castle" -> drawable/rcastle) and menu names a "menupath_" prefix ("world" ->
	 * drawable/menupath_world). getIdentifier returns 0 when no such drawable exists, as does any
	 * unlisted name.
	 */
	private int getPathImageResourceId(String image) {

		if (image.equals("citywall") || image.equals("village") || image.equals("barracks") || image.equals("academy")
				|| image.equals("castle") || image.equals("siegeworkshop"))
			return getResources().getIdentifier("drawable/r" + image, null, getPackageName());
		else if (image.equals("military") || image.equals("world") || image.equals("ongoing") || image.equals("leaderboard") || image.equals("settings"))
			return getResources().getIdentifier("drawable/menupath_" + image, null, getPackageName());
		else if (image.equals("status_bar"))
			return R.drawable.status_bar;
		else if (image.equals("kingdom_center"))
			return R.drawable.map_cn;

		return 0;
	}

	@Override
	protected void timerClick() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from a launched activity, whatever its request or result code, ends this
		// screen with RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onResponseError() {

	}
}
