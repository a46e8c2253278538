/*
 * Shows one trade report, fetched from war/view_tradereport/ plus the id passed in the intent, and
 * lets the user delete it. The reply can arrive through either of two paths: the Volley listener
 * or onResponseOK for the service request path. Both paths fill the same views in the same way. A
 * successful delete on either path sets RESULT_OK and finishes, so the calling list reloads.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BaseDto;
import kingdom.strategy.war.dtos.LogTradeDetailDto;
import kingdom.strategy.war.enums.HTTPRequestType;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LogsTradeReportActivity extends BaseActivity
{
	/**
	 * Intent extra key under which the caller passes the report id as a string.
	 */
	public static final String		REPORT_ID	= "report_id";
	private String					report_id;
	private VolleyResponseListener	listener;
	private VolleyResponseListener	deleteLogListener;

	public LogTradeDetailDto		dto;

	private WkTextView				from, unit_price, date;
	private Button					delete;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		className = getClass().getName();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.logstradereport);

		addHeader(LanguageUtil.getValue(database.db, "label.trade_report", getString(R.string.trade_report)));

		// Used in both the view and delete URLs.
		report_id = getIntent().getStringExtra(REPORT_ID);

		// Every view lookup is null-checked, so the same code runs on a layout that lacks some of
		// these views.
		listener = new VolleyResponseListener()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					super.onResponse(response);

					dto = (LogTradeDetailDto) JsonUtil.getObject(LogTradeDetailDto.class, response.toString());

					WkTextView text = (WkTextView) findViewById(R.id.textView1);
					if (text != null)
						text.setText(dto.report.info);

					from = (WkTextView) findViewById(R.id.textView2);
					unit_price = (WkTextView) findViewById(R.id.textView3);
					date = (WkTextView) findViewById(R.id.textView4);

					delete = (Button) findViewById(R.id.button1);

					ImageView image = (ImageView) findViewById(R.id.imageView1);
					// getIdentifier returns 0 when no drawable carries the name given in the
					// report's photo field.
					if (image != null)
						image.setImageResource(getResources().getIdentifier("drawable/" + dto.report.photo, null, getPackageName()));

					// When selling is 0 the row reads "From: seller name"; for any other value it
					// reads "To: buyer name".
					if (dto.report.selling == 0)
					{
						if (from != null)
							from.setText(LanguageUtil.getValue(database.db, "label.from", getString(R.string.from)) + ": " + dto.report.seller.username);
					}
					else
					{
						if (from != null)
							from.setText(LanguageUtil.getValue(database.db, "label.to", getString(R.string.to)) + ": " + dto.report.buyer.username);
					}

					if (unit_price != null)
						unit_price.setText(LanguageUtil.getValue(database.db, "label.unit_price", getString(R.string.unit_price)) + ": " + dto.report.price);

					if (date != null)
						date.setText(TextConvertUtil.getSinceDateFromNow(LogsTradeReportActivity.this, dto.date_time, dto.report.date));

					if (delete != null)
						delete.setText(LanguageUtil.getValue(database.db, "label.delete", getString(R.string.delete)));

					// The delete click sends confirm_box=1 through Volley, so its reply goes to
					// deleteLogListener.
					if (delete != null)
						delete.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									List<NameValuePair> nvps = new ArrayList<NameValuePair>();

									nvps.add(new BasicNameValuePair("confirm_box", "1"));

									startVolleyRequest(Request.Method.GET, nvps, "war/delete_tradereport/" + report_id, deleteLogListener);
								}
							});
				}
			};

		// RESULT_OK tells the calling list screen to fetch its reports again.
		deleteLogListener = new VolleyResponseListener()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					super.onResponse(response);

					setResult(RESULT_OK);
					finish();
				}
			};

		refreshPage();
	}

	private void refreshPage()
	{
		startVolleyRequest(Request.Method.GET, null, "war/view_tradereport/" + report_id, listener);
	}

	@Override
	protected void onResponseOK(Object response, WkService service)
	{
		// Matches by prefix because the URL ends with the report id, for example
		// war/view_tradereport/42.
		if (service.url.startsWith("war/view_tradereport"))
		{
			dto = (LogTradeDetailDto) response;

			WkTextView text = (WkTextView) findViewById(R.id.textView1);
			if (text != null)
				text.setText(dto.report.info);

			from = (WkTextView) findViewById(R.id.textView2);
			unit_price = (WkTextView) findViewById(R.id.textView3);
			date = (WkTextView) findViewById(R.id.textView4);

			delete = (Button) findViewById(R.id.button1);

			ImageView image = (ImageView) findViewById(R.id.imageView1);
			if (image != null)
				image.setImageResource(getResources().getIdentifier("drawable/" + dto.report.photo, null, getPackageName()));

			if (dto.report.selling == 0)
			{
				if (from != null)
					from.setText(LanguageUtil.getValue(database.db, "label.from", getString(R.string.from)) + ": " + dto.report.seller.username);
			}
			else
			{
				if (from != null)
					from.setText(LanguageUtil.getValue(database.db, "label.to", getString(R.string.to)) + ": " + dto.report.buyer.username);
			}

			if (unit_price != null)
				unit_price.setText(LanguageUtil.getValue(database.db, "label.unit_price", getString(R.string.unit_price)) + ": " + dto.report.price);

			if (date != null)
				date.setText(TextConvertUtil.getSinceDateFromNow(this, dto.date_time, dto.report.date));

			if (delete != null)
				delete.setText(LanguageUtil.getValue(database.db, "label.delete", getString(R.string.delete)));

			if (delete != null)
				delete.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();

							nvps.add(new BasicNameValuePair("confirm_box", "1"));

							// This delete goes through the service path instead of Volley, so its
							// reply comes back into the second branch of this method.
							clearServices();
							addService(HTTPRequestType.GET, nvps, BaseDto.class, "war/delete_tradereport/" + report_id);
							startServiceRequest();
						}
					});
		}
		else if (service.url.startsWith("war/delete_tradereport"))
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResponseError()
	{}

	@Override
	protected void timerClick()
	{}
}
