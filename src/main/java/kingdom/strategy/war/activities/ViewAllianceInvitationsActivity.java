/*
 * Lists the pending invitations of the player's alliance. onCreate caches the alliance id from
 * preferences, sets the header, builds two listeners and calls refreshPage. refreshPage sends a
 * GET to "alliance/view_all_invitations/<id>", and the reply becomes an AllianceInvitationsDto
 * bound to a ViewInvitationsAdapter together with its is_authorized flag. The cancel listener does
 * not change rows in place; it reloads the whole list. A null reply in either listener closes the
 * screen with RESULT_CANCELED. onResponseOK binds the list the same way for replies that come
 * through the WkService path and refreshes the list for any other URL.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ViewInvitationsAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.AllianceInvitationsDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class ViewAllianceInvitationsActivity extends BaseActivity
{
	private ListView listView;
	private ViewInvitationsAdapter adapter;
	private AllianceInvitationsDto dto;
	private String alliance_id;
	private VolleyResponseListener viewAllInvitationsListener;
	/**
	 * Public, unlike the other listener; its reply triggers refreshPage, so the whole list is
	 * reloaded after a cancel.
	 */
	public VolleyResponseListener cancelInvitationListener;

	@Override
	public void onPostResume()
	{
		super.onPostResume();

		// Hides the progress dialog each time the screen comes back to the front.
		hidePd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		className = getClass().getName();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewallianceinvitations);

		addHeader(LanguageUtil.getValue(database.db,"label.invitations",this.getString(R.string.invitations)));
		// Read once here; refreshPage always uses this cached id, so a later change in preferences
		// is not seen while this screen stays open.
		alliance_id = PreferenceUtil.getAllianceId(this);

		// Let's make VolleyResponseListeners
		cancelInvitationListener = new VolleyResponseListener()
				{
			@Override
			public void onResponse(JSONObject response)
			{
				// Checked before super.onResponse, so a missing reply closes the screen with
				// RESULT_CANCELED and skips the base handling.
				if (response == null)
				{
					setResult(RESULT_CANCELED);
					finish();
					return;
				}

				super.onResponse(response);

				refreshPage(); 
			}
				};

				viewAllInvitationsListener = new VolleyResponseListener()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						if (response == null)
						{
							setResult(RESULT_CANCELED);
							finish();
							return;
						}

						super.onResponse(response);

						try
						{
							dto = (AllianceInvitationsDto)JsonUtil.getObject(AllianceInvitationsDto.class,response.toString());	
						}
						catch (Exception ex)
						{
							setResult(RESULT_CANCELED);
							finish();
							return;
						}

						// The "no invitations" label is shown only for an empty, non-null list.
						// The adapter is still set below, so an empty list gives an empty ListView
						// under the label.
						if (dto.invitations != null && dto.invitations.size() == 0){
							WkTextView tv = (WkTextView) findViewById(R.id.textView1);
							tv.setText(LanguageUtil.getValue(ViewAllianceInvitationsActivity.this.database.db,"label.there_are_no_invitations",ViewAllianceInvitationsActivity.this.getString(R.string.there_are_no_invitations)));
							tv.setVisibility(View.VISIBLE);
						}

						// is_authorized is passed to every row through the adapter.
						adapter = new ViewInvitationsAdapter(ViewAllianceInvitationsActivity.this, R.layout.viewallianceinvitations_row,dto.invitations,dto.is_authorized);				
						listView = (ListView) findViewById(R.id.listView1);
						listView.setAdapter(adapter);
					}
				};

				refreshPage();
	}

	@Override
	protected void onResponseOK(Object dto,	WkService service) {

		// Replies are sorted by URL prefix: the list URL fills the screen, and any other URL (for
		// example a cancel) reloads the list.
		if (service.url.startsWith("alliance/view_all_invitations"))
		{
			this.dto = (AllianceInvitationsDto)dto;
			
			// This path expects invitations to be present; the size check decides whether the
			// empty label is shown.
			if (this.dto.invitations.size() == 0) {
				WkTextView tv = (WkTextView) findViewById(R.id.textView1);
				tv.setText(LanguageUtil.getValue(ViewAllianceInvitationsActivity.this.database.db,"label.there_are_no_invitations",ViewAllianceInvitationsActivity.this.getString(R.string.there_are_no_invitations)));
				tv.setVisibility(View.VISIBLE);
			}
			
			adapter = new ViewInvitationsAdapter(this, R.layout.viewallianceinvitations_row,this.dto.invitations,this.dto.is_authorized);				
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
		}
		else
		{
			refreshPage();
		}

	}

	@Override
	protected void onResponseError() {

	}

	public void refreshPage()
	{
		startVolleyRequest(Request.Method.GET, null, "alliance/view_all_invitations/" + alliance_id,viewAllInvitationsListener);
	}

	@Override
	protected void timerClick() {

	}

}
