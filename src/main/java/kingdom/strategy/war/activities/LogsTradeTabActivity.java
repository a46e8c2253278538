/*
 * Shows the trade report list inside a tab of the logs screen, reusing the military list layout.
 * One Volley request to war/trade_reports is parsed into a LogTradeDto and bound to a
 * LogTradeAdapter. The same request also updates the parent LogsActivity's trade badge. Tapping a
 * row opens the trade report screen, and the list reloads whenever that screen returns.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.LogTradeAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.LogTradeDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;

import org.json.JSONObject;

public class LogsTradeTabActivity extends BaseActivity
{
	/**
	 * Request code for the report screen; onActivityResult ignores it.
	 */
	public static final int	TRADE_REPORT_RESULT	= 56;
	private VolleyResponseListener	listener;
	private LogTradeDto		dto;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isTabChild = true;

		className = getClass().getName();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.logs_military);

		listener = new VolleyResponseListener()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					super.onResponse(response);

					dto = (LogTradeDto) JsonUtil.getObject(LogTradeDto.class, response.toString());
					// The placeholder is shown for an empty list, but the adapter is still built
					// and bound, so the list view is always replaced.
					if (dto.reports == null || dto.reports.size() == 0)
					{
						WkTextView t = (WkTextView) findViewById(R.id.textView20);
						if (t != null)
						{
							t.setText(LanguageUtil.getValue(database.db, "label.no_reports_yet", getString(R.string.no_reports_yet)));
							t.setVisibility(View.VISIBLE);
						}
					}
					adapter = new LogTradeAdapter(LogsTradeTabActivity.this, R.layout.log_military_spy_row, dto.reports);
					list = (ListView) findViewById(R.id.listView1);
					list.setAdapter(adapter);
					((LogsActivity) getParent()).setNumberBadget("" + dto.getTradeCount(), 1);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								Intent i = new Intent(LogsTradeTabActivity.this, LogsTradeReportActivity.class);
								// The id goes under LogsTradeReportActivity.REPORT_ID, the key
								// that screen reads its id from.
								i.putExtra(LogsTradeReportActivity.REPORT_ID, dto.reports.get(position).id);
								startActivityForResult(i, TRADE_REPORT_RESULT);
							}
						});
				}
			};
		refreshPage();
	}

	private void refreshPage()
	{
		startVolleyRequest(Request.Method.GET, null, "war/trade_reports", listener);
	}

	@Override
	protected void onResponseOK(Object responc, WkService service)
	{
		// Exact match, since this URL carries no id.
		if (service.url.equals("war/trade_reports"))
		{
			dto = (LogTradeDto) responc;

			if (dto.reports.size() == 0)
			{
				WkTextView t = (WkTextView) findViewById(R.id.textView20);
				if (t != null)
				{
					t.setText(LanguageUtil.getValue(database.db, "label.no_reports_yet", getString(R.string.no_reports_yet)));
					t.setVisibility(View.VISIBLE);
				}
			}
			adapter = new LogTradeAdapter(this, R.layout.log_military_spy_row, dto.reports);
			list = (ListView) findViewById(R.id.listView1);
			list.setAdapter(adapter);
			((LogsActivity) getParent()).setNumberBadget("" + dto.getTradeCount(), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reloads on any result, including a back press with nothing deleted.
		refreshPage();
	}

	@Override
	protected void onResponseError()
	{}

	@Override
	protected void timerClick()
	{}
}
