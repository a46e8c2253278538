/*
 * Shows a congratulations screen that collects the gift from the server as soon as it opens and
 * displays the won item's image and count. The reply fills the image through ResMapUtil and the
 * count text, and the OK button returns RESULT_OK to the caller and closes.
 */
package kingdom.strategy.war.activities;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;

import org.json.JSONObject;

public class BonusItemActivity extends BaseActivity {

	private WkTextView giftDesc, giftCount;
	private ImageView giftImage;

	private String type;
	private String description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonusitem);
		WkTextView title = (WkTextView) findViewById(R.id.textView1);
		title.setText(LanguageUtil.getValue(database.db, "label.congratulations", getString(R.string.congratulations))
				.toUpperCase(getResources().getConfiguration().locale));

		giftImage = (WkImageView) findViewById(R.id.imageView1);
		giftDesc = (WkTextView) findViewById(R.id.textView2);
		giftCount = (WkTextView) findViewById(R.id.textView3);

		WkButton okButton = (WkButton) findViewById(R.id.button1);
		okButton.setText("OK");
		giftDesc.setText(LanguageUtil.getValue(database.db, "label.you_win_award", getString(R.string.you_win_award)) + ":");
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Lets the caller know the gift screen was confirmed before closing.
				setResult(RESULT_OK);
				finish();
			}
		});

		collectGiftListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// optString yields an empty string for a missing key, so the empty checks below
				// catch absent fields and leave the default views.
				JSONObject gift = response.optJSONObject("gift"); // get collected gift
				if (gift != null) {
					type = gift.optString("type");
					description = gift.optString("description");
					if (type == null || description == null || type.isEmpty() || description.isEmpty())
						return;
					// ResMapUtil maps the type name to an image resource id.
					giftImage.setImageResource(ResMapUtil.getImage(type));
					giftCount.setText(description);
				}
			}
		};
		// Issued only after collectGiftListener is assigned, since the field's value at this call
		// is what gets passed.
		startVolleyRequest(Request.Method.GET, null, "gift/collect_gift", collectGiftListener, false, true, true);
	}

	private VolleyResponseListener collectGiftListener;

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseError() {

	}

	@Override
	protected void onResponseOK(Object result, WkService service) {


	}
}
