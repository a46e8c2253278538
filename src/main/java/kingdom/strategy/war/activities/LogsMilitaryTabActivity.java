/*
 * Shows the military report list inside a tab of the logs screen, built from one Volley request to
 * war/list_reports_new. The list listener parses the reply into a LogsMilitaryDto, numbers the
 * reports and binds them to a LogsMilitaryAdapter. It also updates the parent LogsActivity's war
 * and trade badges. A tap opens either the spy report or the casualty detail screen, and those
 * screens trigger a reload when they return RESULT_OK. A long press opens a delete dialog; the
 * delete sends its request and drops the row locally without waiting for the reply.
 */
package kingdom.strategy.war.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.LogsMilitaryAdapter;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.LogsMilitaryDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LogsMilitaryTabActivity extends BaseActivity
{
	/**
	 * Request code for both detail screens; onActivityResult never checks it and reloads on
	 * RESULT_OK alone.
	 */
	public static final int	LOGS_MILITARY_REFRESH_RESULT	= 55;
	private VolleyResponseListener	listReportsListener;
	private VolleyResponseListener	deleteReportListener;
	/**
	 * Holds the last parsed list; its reports are indexed by adapter position in the long-click
	 * handler and in deleteWarReport, so both lists must stay in step.
	 */
	private LogsMilitaryDto			dto;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the base class already sees the flag during its own
		// onCreate.
		isTabChild = true;

		className = getClass().getName();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.logs_military);

		// A null parse closes the tab, an empty list shows the placeholder and unbinds the list,
		// and any other list is rebuilt from scratch, replacing the old adapter.
		listReportsListener = new VolleyResponseListener()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					super.onResponse(response);

					dto = (LogsMilitaryDto) JsonUtil.getObject(LogsMilitaryDto.class, response.toString());

					if (dto == null)
					{
						finish();
						return;
					}

					// Covers both a missing reports field and an empty array.
					if (dto.reports == null || dto.reports.size() == 0)
					{
						WkTextView t = ((WkTextView) findViewById(R.id.textView20));
						t.setText(LanguageUtil.getValue(database.db, "label.no_reports_yet", getString(R.string.no_reports_yet)));
						t.setVisibility(View.VISIBLE);
						((ListView) findViewById(R.id.listView1)).setAdapter(null);
					}
					else
					{
						findViewById(R.id.textView20).setVisibility(View.GONE);
						// Numbers rows from 1 in reply order, so three reports get 1, 2 and 3.
						for (int i = 0; i < dto.reports.size(); i++)
							dto.reports.get(i).index = i + 1;

						adapter = new LogsMilitaryAdapter(LogsMilitaryTabActivity.this, R.layout.logs_military_new_row3, dto.reports);
						list = (ListView) findViewById(R.id.listView1);

						// On pre-Honeycomb devices a ColorDrawable of 0 (fully transparent)
						// replaces the default row highlight.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
							list.setSelector(new ColorDrawable(0));

						list.setAdapter(adapter);
						((LogsActivity) getParent()).setNumberBadget("" + dto.getWarCount(), 0);
						((LogsActivity) getParent()).setNumberBadget("" + dto.getTradeCount(), 1);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id)
								{
									LogsMilitaryDto.Report item = (LogsMilitaryDto.Report) list.getItemAtPosition(position);
									// Both targets receive the id as a string extra under
									// "report_id" and are started for a result, so a deletion
									// there can trigger a reload here.
									if (item.is_spy_report)
									{
										Intent i = new Intent(LogsMilitaryTabActivity.this, LogsMilitarySpyReportActivity.class);

										i.putExtra("report_id", "" + item.id);
										startActivityForResult(i, LOGS_MILITARY_REFRESH_RESULT);
									}
									else
									{
										Intent i = new Intent(LogsMilitaryTabActivity.this, LogsMilitaryNewWarReportCasualtyDetailsActivity.class);

										i.putExtra("report_id", "" + item.id);
										startActivityForResult(i, LOGS_MILITARY_REFRESH_RESULT);
									}
								}
							});
						// Returning true consumes the long press, so the item click listener does
						// not also fire.
						list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
							{
								@Override
								public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
								{
									showOptionsDialog(position, view, dto.reports.get(position).id);
									return true;
								}
							});
					}
				}
			};

		// The delete reply is only passed to the base handler; the row is already removed locally
		// by deleteWarReport.
		deleteReportListener = new VolleyResponseListener()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					super.onResponse(response);
				}
			};
		refreshPage();
	}

	/**
	 * Shows a dialog with no title bar and two buttons. Delete dismisses the dialog before
	 * starting the removal, and cancel only dismisses it.
	 */
	private void showOptionsDialog(final int position, final View deletedRow, final String report_id)
	{
		LogsMilitaryDto.Report item = (LogsMilitaryDto.Report) dto.reports.get(position);
		if (item == null)
		{
			finish();
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.inboxdialog);

		WkButton button = ((WkButton) dialog.findViewById(R.id.button1));
		button.setText(LanguageUtil.getValue(database.db, "label.delete", getString(R.string.delete)));
		button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					deleteWarReport(position, deletedRow, report_id);
				}
			});

		WkButton button2 = ((WkButton) dialog.findViewById(R.id.button2));
		button2.setText(LanguageUtil.getValue(database.db, "label.cancel", getString(R.string.cancel)));
		button2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

		dialog.show();
	}

	/**
	 * Sends the delete with confirm_box=1, then removes the row at position from both dto.reports
	 * and the adapter, either after a fade or at once.
	 */
	private void deleteWarReport(final int position, final View deletedRow, String report_id)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		nvps.add(new BasicNameValuePair("confirm_box", "1"));

		startVolleyRequest(Request.Method.GET, nvps, "war/delete_warreport/" + report_id, deleteReportListener, false, false, false);

		// The fade runs only when the animation preference allows it; the else branch does the
		// same removal without it.
		if (PreferenceUtil.isAnimationsAvailable(this))
		{
			// Fades the row from opaque to invisible over 500 ms with a decelerating curve.
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationEnd(Animation animation)
					{
						// Removal waits for onAnimationEnd so the row stays in place until it has
						// faded, and the list shifts up only afterwards.
						dto.reports.remove(position);
						adapter.remove(deletedRow);

						adapter.notifyDataSetChanged();

						// When the last row is gone the placeholder text is shown again, as on an
						// empty initial load.
						if(adapter.getCount() == 0)
						{
							WkTextView t = ((WkTextView) findViewById(R.id.textView20));
							t.setText(LanguageUtil.getValue(database.db, "label.no_reports_yet", getString(R.string.no_reports_yet)));
							t.setVisibility(View.VISIBLE);
						}
					}

					public void onAnimationRepeat(Animation animation)
					{}

					public void onAnimationStart(Animation animation)
					{}
				});

			deletedRow.startAnimation(anim);
		}
		else
		{
			dto.reports.remove(position);
			adapter.remove(deletedRow);

			adapter.notifyDataSetChanged();
			if(adapter.getCount() == 0)
			{
				WkTextView t = ((WkTextView) findViewById(R.id.textView20));
				t.setText(LanguageUtil.getValue(database.db, "label.no_reports_yet", getString(R.string.no_reports_yet)));
				t.setVisibility(View.VISIBLE);
			}
		}
	}

	private void refreshPage()
	{
		startVolleyRequest(Request.Method.GET, null, "war/list_reports_new", listReportsListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed detail screens leave the list as it is.
		if (resultCode == RESULT_OK)
		{
			refreshPage();
			return;
		}
	}

	@Override
	protected void onResponseOK(Object responc, WkService service)
	{}

	@Override
	protected void onResponseError()
	{}

	@Override
	protected void timerClick()
	{}
}
