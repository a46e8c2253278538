/*
 * Shows the notifications tab of InboxActivity from the parent's newsDto. When the notification
 * list is null or empty, it shows only a localized "no notifications" text and never attaches an
 * adapter to the list. Otherwise it binds an InboxNotificationAdapter.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.InboxNotificationAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.NewsDto;
import kingdom.strategy.war.utils.LanguageUtil;

public class InboxNotificationsTabActivity extends BaseActivity
{
  private InboxActivity parent;
  private NewsDto dto;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    isTabChild = true;
    className = getClass().getName();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inboxnotificationstab);

    parent = (InboxActivity)getParent();
    dto = parent.newsDto;
    
    // The null check comes first so that size() is never called on a missing list.
    if (dto.notifications == null || dto.notifications.size() == 0)
    {
      WkTextView txtInfo = (WkTextView)findViewById(R.id.textView1);
      txtInfo.setText(LanguageUtil.getValue(database.db, "info.no_notifications_yet", getString(R.string.no_notifications_yet)));
      txtInfo.setVisibility(View.VISIBLE);
    }
    else
    {
      adapter = new InboxNotificationAdapter(this, R.layout.inboxnotification_row, dto.notifications);
      
      list = (ListView)findViewById(R.id.listView1);
      list.setAdapter(adapter);
    }
  }

  @Override
  protected void onResponseOK(Object dto, WkService service)
  {
    if (service.url.startsWith("msg/page"))
    {
      
    }
  }

  @Override
  protected void onResponseError()
  {
  }

  @Override
  protected void timerClick()
  {
  }
}
