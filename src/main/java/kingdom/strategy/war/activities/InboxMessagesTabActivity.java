/*
 * Shows the inbox conversations tab inside InboxActivity. It takes its list from the parent's
 * newsDto and binds it to an InboxMessageAdapter. A tap opens the conversation in
 * PrivateMessageActivity. A long press opens a dialog with delete and block buttons, greyed out
 * for system conversations, and block is also greyed out for admin conversations. Both actions
 * send GET requests through startVolleyRequest and share deleteBlockListener, which asks the
 * parent to refresh once the server answers. While resumed, the tab listens for a REFRESH
 * broadcast and rebuilds its adapter from the parent's current data.
 */
package kingdom.strategy.war.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import kingdom.strategy.war.adapters.InboxMessageAdapter;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.NewsDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InboxMessagesTabActivity extends BaseActivity
{
  /**
   * Obtained by casting getParent(), so this activity must run as a child of InboxActivity or the
   * cast in onCreate throws.
   */
  private InboxActivity parent;
  /**
   * The same NewsDto object the parent holds, so removing a conversation here also changes the
   * parent's list.
   */
  private NewsDto dto;
  /**
   * A new instance is created on each onResume and unregistered in onPause.
   */
  public Receiver receiver;
  /**
   * Shared by the delete and block requests: once the base listener has handled the response, the
   * whole inbox page is refreshed from the parent.
   */
  private VolleyResponseListener deleteBlockListener;
  
  @Override
  public void onPostResume()
  {
    super.onPostResume();
    hidePd();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    className = getClass().getName();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inboxmessagestab);

    parent = (InboxActivity)getParent();
    dto = parent.newsDto;
    
    // The empty-state text is shown when there are no conversations, but the adapter is still
    // built below so the list exists for later refreshes.
    if (dto.conversations.size() == 0)
    {
      WkTextView txtInfo = (WkTextView)findViewById(R.id.textView1);
      txtInfo.setText(LanguageUtil.getValue(database.db, "info.there_are_no_messages", getString(R.string.there_are_no_messages)));
      txtInfo.setVisibility(View.VISIBLE);
    }

    adapter = new InboxMessageAdapter(this, R.layout.inboxmessage_row, dto.conversations);

    list = (ListView)findViewById(R.id.listView1);
    // Below API 11, ColorDrawable(0) replaces the default row highlight with a fully transparent
    // color.
    if (android.os.Build.VERSION.SDK_INT < 11)
      list.setSelector(new ColorDrawable(0));
    
    list.setAdapter(adapter);
    
    list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Returning true consumes the long press, so onItemClick is not also delivered for the
        // same gesture.
        NewsDto.ConversationDto cDto = (NewsDto.ConversationDto)adapter.getItem(position);
        showOptionsDialog(position, view, cDto.id);
        return true;
      }
    });
    
    list.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        NewsDto.ConversationDto conv = (NewsDto.ConversationDto)adapter.getItem(position);
        // A row whose id is null closes the tab instead of opening a conversation.
        if (conv.id != null)
        {
          Intent i = new Intent(InboxMessagesTabActivity.this, PrivateMessageActivity.class);
          i.putExtra("id", conv.id);
          // The flag is true only when type equals "system", and type must be non-null for equals
          // to be called.
          i.putExtra("is_sys_message", conv.type.equals("system"));
          // onActivityResult ignores request code 50 and the result, and refreshes the parent
          // whenever any started activity returns.
          startActivityForResult(i, 50);
        }
        else
          finish();
      }
    });
    
    deleteBlockListener = new VolleyResponseListener()
    {
      @Override
      public void onResponse(JSONObject response)
      {
        super.onResponse(response);
        parent.refreshPage();
      }
    };
  }

  /**
   * position indexes dto.conversations and is assumed to match the adapter position, and id
   * becomes the last segment of the delete URL.
   */
  private void showOptionsDialog(final int position, final View view, final String id)
  {
    final NewsDto.ConversationDto conv = dto.conversations.get(position);
    if (conv == null)
      finish();

    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.inboxdialog);
    
    WkButton btn = (WkButton)dialog.findViewById(R.id.button1);
    btn.setText(LanguageUtil.getValue(database.db, "label.delete", getString(R.string.delete)));
    // For "system" conversations no listener is attached, so the greyed delete button does nothing
    // and the dialog stays open.
    if (!conv.type.equals("system"))
    {
      btn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          dialog.dismiss();
          deleteMessage(position, view, id);
        }
      });
    }
    else
    {
      btn.setBackgroundResource(R.drawable.button_inactive_normal);
      btn.setTextColor(getResources().getColor(R.color.gray_1));
    }
      
    btn = (WkButton)dialog.findViewById(R.id.button2);
    btn.setText(LanguageUtil.getValue(database.db, "label.block_user", getString(R.string.block_user)));
    // Blocking is offered only when the type is neither "admin" nor "system".
    if (!conv.type.equals("admin") && !conv.type.equals("system"))
    {
      btn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          dialog.dismiss();
          
          // The request needs both the user id and the name: for id "42" and name "bob" the URL is
          // "block/block/42/bob".
          if (conv == null || conv.with_user_id == null || conv.with_user_name == null)
            finish();
          else
            startVolleyRequest(Request.Method.GET, null, "block/block/" + conv.with_user_id + "/" + conv.with_user_name, deleteBlockListener);
        }
      });
    }
    else
    {
      btn.setBackgroundResource(R.drawable.button_inactive_normal);
      btn.setTextColor(getResources().getColor(R.color.gray_1));
    }
    
    dialog.show();
  }
  
  /**
   * The request is sent first, and the row is then removed locally without waiting for the server.
   * For id "7" it calls "msg/delete/7" with confirm_box=1.
   */
  private void deleteMessage(final int pos, final View view, final String id)
  {
    List params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("confirm_box", "1"));
    startVolleyRequest(Request.Method.GET, params, "msg/delete/" + id, deleteBlockListener);
    // The object is captured now so that the animated path can remove it by identity after the
    // fade, not by an index that may no longer match.
    final NewsDto.ConversationDto deleted = dto.conversations.get(pos);
    
    // With animations turned off, the conversation is removed at once by its index.
    if (!PreferenceUtil.isAnimationsAvailable(this))
    {
      dto.conversations.remove(pos);
      adapter.remove(view);
      adapter.notifyDataSetChanged();
      // When the last row is removed, the empty-state text is shown.
      if (adapter.getCount() == 0)
      {
        WkTextView txtInfo = (WkTextView)findViewById(R.id.textView1);
        txtInfo.setText(LanguageUtil.getValue(database.db, "info.there_are_no_messages", getString(R.string.there_are_no_messages)));
        txtInfo.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      // The row fades from opaque to transparent over 500 ms and slows toward the end. Removing
      // the data waits until onAnimationEnd.
      AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
      anim.setInterpolator(new DecelerateInterpolator());
      anim.setDuration(500);
      anim.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }
        
        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
        
        @Override
        public void onAnimationEnd(Animation animation)
        {
          // This removes by object, so the entry that was tapped goes even if earlier rows were
          // removed during the fade.
          InboxMessagesTabActivity.this.dto.conversations.remove(deleted);
          
          adapter.remove(view);
          adapter.notifyDataSetChanged();
          if (adapter.getCount() == 0)
          {
            WkTextView txtInfo = (WkTextView)findViewById(R.id.textView1);
            txtInfo.setText(LanguageUtil.getValue(database.db, "info.there_are_no_messages", getString(R.string.there_are_no_messages)));
            txtInfo.setVisibility(View.VISIBLE);
          }
        }
      });
      view.startAnimation(anim);
    }
  }
  
  @Override
  protected void onResponseError()
  {
  }

  @Override
  protected void onResponseOK(Object dto, WkService service)
  {
  }

  @Override
  protected void timerClick()
  {
  }

  @Override
  protected void onResume()
  {
    // The receiver is registered on the application context, so onPause must unregister this same
    // instance.
    receiver = new Receiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("kingdom.strategy.war.activities.intent.action.REFRESH");
    getApplicationContext().registerReceiver(receiver, intentFilter);
    super.onResume();
  }
  
  @Override
  protected void onPause()
  {
    getApplicationContext().unregisterReceiver(receiver);
    super.onPause();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The parent refreshes whatever the request code and result are.
    parent.refreshPage();
  }
  
  /**
   * Re-reads the parent and its newsDto on each broadcast, so the list shows whatever object the
   * parent now holds, and binds a new adapter to it.
   */
  public class Receiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      parent = (InboxActivity)getParent();
      dto = parent.newsDto;
      
      if (dto.conversations.size() == 0)
      {
        WkTextView txtInfo = (WkTextView)findViewById(R.id.textView1);
        txtInfo.setText(LanguageUtil.getValue(database.db, "info.there_are_no_messages", getString(R.string.there_are_no_messages)));
        txtInfo.setVisibility(View.VISIBLE);
      }
      adapter = new InboxMessageAdapter(InboxMessagesTabActivity.this, R.layout.inboxmessage_row, dto.conversations);
      list = (ListView)findViewById(R.id.listView1);
      list.setAdapter(adapter);
    }
  }
}
