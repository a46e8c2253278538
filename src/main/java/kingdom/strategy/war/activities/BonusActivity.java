/*
 * Shows the bonus screen: while time remains it shows a wait message with the gift hour, and once
 * the remaining time is zero it lays out nine chests for the player to pick. A timer tick posts
 * messages to a BonusHandler, which builds the chests when the countdown ends. A chest click
 * stores the pick, asks the server to collect the gift, and stops the pulsing animations and the
 * timer. The server reply gives the won item to the picked chest and the other offered items to
 * the rest, then every chest is opened and the OK button closes the screen.
 */
package kingdom.strategy.war.activities;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BonusDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.json.JSONObject;

public class BonusActivity extends BaseActivity {
	/**
	 * Intent extra key whose value must be a numeric string, because onCreate parses it with
	 * Long.parseLong; a missing or non-numeric value throws there.
	 */
	public static final String BONUS_TIME = "bonus_time";
	/**
	 * Intent extra key for the text put into the collect-award message while time remains.
	 */
	public static final String BONUS_HOUR = "bonus_hour";
	/**
	 * Message codes for BonusHandler; COUNTDOWN_TIMER is sent on ticks with time left, but the
	 * handler does nothing with it.
	 */
	private static final int CLEAR_ALL_ANIMATIONS = 1;
	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWN_ZERO = 2;
	private RelativeLayout chestsLayout;
	/**
	 * Nine chests in layout order, built only by refreshPage when no time remains; null until
	 * then.
	 */
	private Chest[] chests;
	/**
	 * The first chest clicked; once it is set, further clicks are ignored, and the server reply is
	 * matched against it.
	 */
	private Chest pickedChest = null;
	private BonusHandler handler;
	private WkTextView collectText, desc;
	private WkButton collectButton;
	private BonusDto dto;
	private long bonusRemainingTime;
	/**
	 * True only when the screen opened with time remaining, so the switch to chests when time runs
	 * out happens at most once.
	 */
	private boolean isCounting = false;
	private String giftHour;

	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		// The portrait lock is requested only below API 26.
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus);
		String title = LanguageUtil.getValue(database.db, "label.bonus", getString(R.string.bonus));
		addHeader(title.toUpperCase(getResources().getConfiguration().locale));

		desc = (WkTextView) findViewById(R.id.textView10);
		collectText = (WkTextView) findViewById(R.id.textView11);
		collectButton = (WkButton) findViewById(R.id.button1);
		collectButton.setText(LanguageUtil.getValue(database.db, "label.ok", getString(R.string.ok)));

		Bundle b = getIntent().getExtras();
		// Zero means the bonus is ready now, so refreshPage builds the chests at once and
		// isCounting stays false.
		bonusRemainingTime = Long.parseLong(b.getString(BONUS_TIME));
		if (bonusRemainingTime == 0) {
			isCounting = false;
		}
		else {
			isCounting = true;
		}
		giftHour = b.getString(BONUS_HOUR);

		refreshPage();
		// The handler exists before the timer starts because timerClick posts to it.
		handler = new BonusHandler(this);
		startTimer();

		// Assigned before any chest can be clicked, since onChestClick passes this field to the
		// request.
		collectGiftListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					super.onResponse(response);
					dto = (BonusDto) JsonUtil.getObject(BonusDto.class, response.toString());
					// Any missing or empty gift field drops the reply silently; pickedChest stays
					// set, so no chest can be clicked again and the chests stay closed.
					if (dto == null)
						return;
					if (dto.gift == null)
						return;
					if (dto.gift.type == null || dto.gift.description == null)
						return;
					if (dto.gift.type.isEmpty() || dto.gift.description.isEmpty())
						return;
					// count advances only over unpicked chests: if chest 3 was picked, chests 0 to
					// 2 take otherChests items 0 to 2 and chests 4 to 8 take items 3 to 7, so
					// eight other items are read.
					int count = 0;
					for (int i = 0; i < chests.length; i++) {
						if (chests[i] == pickedChest) {
							chests[i].setItemType(dto.gift.type);
							chests[i].setItemCount(dto.gift.description);
							chests[i].getCountText().setText(chests[i].getItemCount());
						}
						else {
							// The "_gray" suffix makes getItemDrawable look up a gray variant,
							// e.g. type "x" becomes drawable "x_gray".
							chests[i].setItemType(dto.otherChests.get(count).type + "_gray");
							chests[i].setItemCount(dto.otherChests.get(count).description);
							chests[i].getCountText().setText(chests[i].getItemCount());
							count++;
						}
					}
					// Chests open only after every chest has its type set, because each reveal
					// later reads its item drawable.
					for (int i = 0; i < chests.length; i++) {
						openChest(chests[i]);
					}
				}
				catch (IllegalStateException e) {
					// An IllegalStateException anywhere above closes the screen rather than
					// leaving the chests half filled.
					finish();
				}
			}
		};

		collectButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the chest grid when no time remains, otherwise only fills the description with the
	 * gift hour; called from onCreate and again from BonusHandler on COUNTDOWN_ZERO.
	 */
	private void refreshPage() {
		if (bonusRemainingTime <= 0) {
			chestsLayout = (RelativeLayout) findViewById(R.id.layout1);
			chestsLayout.setVisibility(View.VISIBLE);

			chests = new Chest[9];

			// Chest i uses imageView(i+1), imageView(i+10) and textView(i+1): chest 0 gets
			// imageView1, imageView10 and textView1, and chest 8 gets imageView9, imageView18 and
			// textView9, leaving textView10 and textView11 for desc and collectText.
			for (int i = 0; i < chests.length; i++) {
				int imageResourceId = getResources().getIdentifier("imageView" + (i + 1), "id", getPackageName());
				int auraResourceId = getResources().getIdentifier("imageView" + (i + 10), "id", getPackageName());
				int textResourceId = getResources().getIdentifier("textView" + (i + 1), "id", getPackageName());
				ImageView chestImage = (ImageView) findViewById(imageResourceId);
				ImageView auraImage = (ImageView) findViewById(auraResourceId);
				WkTextView countText = (WkTextView) findViewById(textResourceId);
				chests[i] = new Chest(chestImage, auraImage, countText);
			}

			// Maps the clicked view id back to its chest; only the chest images get this listener,
			// so the auras and count texts ignore taps.
			chestClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.imageView1:
						onChestClick(chests[0]);
						break;
					case R.id.imageView2:
						onChestClick(chests[1]);
						break;
					case R.id.imageView3:
						onChestClick(chests[2]);
						break;
					case R.id.imageView4:
						onChestClick(chests[3]);
						break;
					case R.id.imageView5:
						onChestClick(chests[4]);
						break;
					case R.id.imageView6:
						onChestClick(chests[5]);
						break;
					case R.id.imageView7:
						onChestClick(chests[6]);
						break;
					case R.id.imageView8:
						onChestClick(chests[7]);
						break;
					case R.id.imageView9:
						onChestClick(chests[8]);
						break;
					}
				}
			};

			for (int i = 0; i < chests.length; i++) {
				chests[i].getChestImage().setOnClickListener(chestClickListener);
			}

			// Pulsing starts only if animations are enabled in preferences; CLEAR_ALL_ANIMATIONS
			// stops it after a pick.
			if (PreferenceUtil.isAnimationsAvailable(this)) {
				Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
				Animation alpha2 = AnimationUtils.loadAnimation(this, R.anim.alpha2);

				for (int i = 0; i < chests.length; i++) {
					// Even and odd chests swap the two alpha animations so neighbours pulse out of step.
					if (i % 2 == 0) {
						chests[i].getChestImage().startAnimation(alpha);
						chests[i].getAuraImage().startAnimation(alpha2);
					}
					else {
						chests[i].getChestImage().startAnimation(alpha2);
						chests[i].getAuraImage().startAnimation(alpha);
					}
				}
			}
			desc.setText(LanguageUtil.getValue(database.db, "label.pick_chest", getString(R.string.pick_one_chest)));
		}
		else {
			// giftHour is substituted into the localized award text through
			// TextConvertUtil.replaceWithParam.
			String desc1 =
					TextConvertUtil.replaceWithParam(
							LanguageUtil.getValue(database.db, "label.collect_award", getString(R.string.collect_award)),
							giftHour);
			desc.setText(desc1);
		}
	}

	private VolleyResponseListener collectGiftListener;

	/**
	 * Only the first click counts, so the request, the animation clearing and the timer stop each
	 * run once.
	 */
	private void onChestClick(Chest chest) {
		if (pickedChest == null) {
			pickedChest = chest;
			startVolleyRequest(Request.Method.GET, null, "gift/collect_gift", collectGiftListener, false, true, true);
			handler.sendEmptyMessage(CLEAR_ALL_ANIMATIONS);
			stopTimer();
		}
	}

	private OnClickListener chestClickListener;

	/**
	 * Plays the open animation when animations are on, then after 500 ms swaps the chest for its
	 * item; called once per chest from the server reply.
	 */
	private void openChest(final Chest chest) {
		if (PreferenceUtil.isAnimationsAvailable(this)) {
			ImageView gifImage = chest.getChestImage();
			gifImage.setImageDrawable(null);
			gifImage.setBackgroundResource(R.drawable.chest);
			AnimationDrawable frameAnimation = (AnimationDrawable) gifImage.getBackground();
			frameAnimation.start();
		}
		// A new Handler per chest, bound to the calling thread's looper, so all nine reveals fire
		// about 500 ms after the reply.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				chest.getAuraImage().setVisibility(View.GONE);
				chest.getCountText().setVisibility(View.VISIBLE);
				// The picked chest gets a border and keeps the default count colour; the others
				// lose their background and show the count in orange.
				if (pickedChest == chest) {
					chest.getChestImage().setBackgroundResource(R.drawable.bonus_item_border);
				}
				else {
					chest.getChestImage().setBackgroundResource(0);
					chest.getCountText().setTextColor(getResources().getColor(R.color.orange_button));
				}
				chest.getChestImage().setImageDrawable(chest.getItemDrawable());
				// Only chest 0's reveal shows the OK button and the win text, so they appear once,
				// reading dto.gift.description from the reply.
				if (chest == chests[0]) {
					collectButton.setVisibility(View.VISIBLE);
					collectText.setText(LanguageUtil.getValue(database.db, "label.you_win_award",
							getString(R.string.you_win_award)) + ": " + dto.gift.description);
					collectText.setVisibility(View.VISIBLE);
				}
			}
		}, 500);
	}

	@Override
	protected void onResponseError() {

	}

	@Override
	protected void onResponseOK(Object result, WkService service) {

	}

	/**
	 * Runs UI work on the activity handed to WeakReferenceHandler; CLEAR_ALL_ANIMATIONS assumes
	 * chests exist, which holds because only a chest click sends it.
	 */
	private static class BonusHandler extends WeakReferenceHandler<BonusActivity> {

		public BonusHandler(BonusActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(BonusActivity reference, Message msg) {
			switch (msg.what) {
			case CLEAR_ALL_ANIMATIONS:
				for (int i = 0; i < reference.chests.length; i++) {
					reference.chests[i].getAuraImage().clearAnimation();
					reference.chests[i].getChestImage().clearAnimation();
				}
				break;
			case COUNTDOWN_ZERO:
				reference.refreshPage();
				break;
			case COUNTDOWN_TIMER:
				break;
			}
		}
	}

	/**
	 * Binds one chest's image, aura and count views to the item the server assigned it; itemType
	 * must be set before getItemDrawable is called.
	 */
	private class Chest {
		private String itemCount;
		private ImageView chestImage;
		private ImageView auraImage;
		private String itemType;
		private WkTextView countText;

		public Chest(ImageView chest, ImageView aura, WkTextView countText) {
			chestImage = chest;
			auraImage = aura;
			this.countText = countText;
		}

		public void setItemCount(String count) {
			itemCount = count;
		}

		public String getItemCount() {
			return itemCount;
		}

		public void setItemType(String type) {
			itemType = type;
		}

		public ImageView getChestImage() {
			return chestImage;

		}

		public ImageView getAuraImage() {
			return auraImage;
		}

		public WkTextView getCountText() {
			return countText;
		}

		public Drawable getItemDrawable() {
			// Looks up a drawable by the item type name; an unknown name gives id 0, and
			// getDrawable then throws Resources.NotFoundException.
			int resourceId = getResources().getIdentifier(itemType, "drawable", getPackageName());
			return getResources().getDrawable(resourceId);
		}
	}

	@Override
	protected void timerClick() {
		if (bonusRemainingTime > 0) {
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		}
		else if (isCounting) {
			isCounting = false;
			handler.sendEmptyMessage(COUNTDOWN_ZERO);
		}
	}
}
