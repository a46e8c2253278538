/*
 * Lets the user choose one of eight interface languages. A choice saves the language code, clears
 * the world language and requests that language's words. The response is parsed into a MainDto and
 * passed to LanguageServiceTask, which rewrites the stored language values on a background thread.
 * The screen then closes with RESULT_CANCELED. The task's result code is posted to LangGuiHandler,
 * which dismisses langPd if it is set and then updates the title or reports an error. Two image
 * views either close the screen or return to PanelActivity.
 */
package kingdom.strategy.war.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.LanguageAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.db.WkDatabase;
import kingdom.strategy.war.ds.Language;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MainDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class LanguageSelectorActivity extends BaseActivity
{
  /**
   * These become msg.what: LangGuiHandler compares against the literals 0 and 1, which match these
   * two values.
   */
  private static final int RUNNABLE_OK = 0;
  private static final int RUNNABLE_ERROR = 1;
  /**
   * Checked for null before every dismiss, and each dismiss sits in a try/catch so a failure is
   * only logged.
   */
  private ProgressDialog langPd;
  private ListView listView;
  private LangGuiHandler langGuiHandler;
  private LanguageAdapter adapter;
  private VolleyResponseListener listener;
  
  @Override
  public void onPostResume()
  {
    super.onPostResume();
    hidePd();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    className = getClass().getName();
    // Portrait is locked only before Android 8.0 (API 26). On newer versions the orientation is
    // left as declared.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    
    super.onCreate(savedInstanceState);
    setContentView(R.layout.languageselector);
    
    WkTextView txtView = (WkTextView)findViewById(R.id.textView1);
    txtView.setText(LanguageUtil.getValue(database.db, "label.settings", getString(R.string.settings)));
    
    listView = (ListView)findViewById(R.id.listView1);
    
    Language l1 = new Language(getString(R.string.tr_tr), "tr-tr", R.drawable.flag_tr);
    Language l2 = new Language(getString(R.string.en_us), "en-us", R.drawable.flag_en);
    Language l3 = new Language(getString(R.string.de_de), "de-de", R.drawable.flag_de);
    Language l6 = new Language(getString(R.string.pt_br), "pt-br", R.drawable.flag_pt);
    Language l5 = new Language(getString(R.string.es_es), "es-es", R.drawable.flag_es);
    Language l7 = new Language(getString(R.string.nl_nl), "nl-nl", R.drawable.flag_nl);
    Language l4 = new Language(getString(R.string.fr_fr), "fr-fr", R.drawable.flag_fr);
    Language l8 = new Language(getString(R.string.ru_ru), "ru-ru", R.drawable.flag_ru);
    // The list shows rows in array order, not variable numbering: Turkish, English, German,
    // Portuguese, Spanish, Dutch, French, Russian.
    Language[] items = new Language[] { l1, l2, l3, l6, l5, l7, l4, l8 };
    
    langGuiHandler = new LangGuiHandler(this);
    
    listener = new VolleyResponseListener()
    {
      @Override
      public void onResponse(JSONObject response)
      {
        super.onResponse(response);
        
        // The raw JSON is parsed again into a MainDto, which carries both the words and the server
        // data the task needs.
        MainDto dto = (MainDto)JsonUtil.getObject(MainDto.class, response.toString());
        if (langPd != null)
        {
          try
          {
            langPd.dismiss();
          }
          catch (Exception e)
          {
            Log.e("InitialActivity", e.getMessage(), e);
          }
        }
        
        String wPleaseWait = LanguageUtil.getValue(database.db, "label.wait", getString(R.string.please_wait));
        String wLoading = LanguageUtil.getValue(database.db, "label.loading", getString(R.string.loading));
        
        LanguageServiceTask serviceTask = new LanguageServiceTask(LanguageSelectorActivity.this, dto, langGuiHandler);
        serviceTask.execute();
        
        // The activity finishes without waiting for the background task, and the task's result
        // still goes to langGuiHandler.
        LanguageSelectorActivity.this.setResult(RESULT_CANCELED);
        LanguageSelectorActivity.this.finish();
      }
    };
      
    adapter = new LanguageAdapter(this, R.layout.language_row, items);
    listView.setAdapter(adapter);
    listView.setDivider(null);
    listView.setDividerHeight(0);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Language l = adapter.getItem(position);
        // The choice is saved before the request is sent, so it stays saved even if the words
        // request fails. Choosing "de-de" requests "home/get_words/de-de".
        PreferenceUtil.setLanguage(LanguageSelectorActivity.this, l.short_name);
        PreferenceUtil.setWorldLanguage(LanguageSelectorActivity.this, "");
        startVolleyRequest(Request.Method.GET, null, "home/get_words/" + l.short_name, listener);
      }
    });
    
    View v = findViewById(R.id.imageView1);
    v.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        LanguageSelectorActivity.this.setResult(RESULT_CANCELED);
        LanguageSelectorActivity.this.finish();
      }
    });
    
    v = findViewById(R.id.imageView2);
    v.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(LanguageSelectorActivity.this, PanelActivity.class);
        // CLEAR_TOP brings an existing PanelActivity to the front and closes the activities above
        // it, and NEW_TASK is added as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LanguageSelectorActivity.this.startActivity(intent);
      }
    });
  }

  
  @Override
  protected void onResponseOK(Object dto, WkService service)
  {
    // Runs the same steps as the Volley listener for responses that arrive through onResponseOK
    // with a URL starting "home/get_words".
    if (service.url.startsWith("home/get_words"))
    {
      MainDto mainDto = (MainDto)dto;
      if (langPd != null)
      {
        try
        {
          langPd.dismiss();
        }
        catch (Exception e)
        {
          Log.e("InitialActivity", e.getMessage(), e);
        }
      }
      
      String wPleaseWait = LanguageUtil.getValue(database.db, "label.wait", getString(R.string.please_wait));
      String wLoading = LanguageUtil.getValue(database.db, "label.loading", getString(R.string.loading));
      
      LanguageServiceTask serviceTask = new LanguageServiceTask(this, mainDto, langGuiHandler);
      serviceTask.execute();
      
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  protected void onResponseError()
  {
  }

  /**
   * It is public and static and takes any BaseActivity, so it holds no hidden reference to this
   * screen. The GUI handler it is given may be null.
   */
  public static class LanguageServiceTask extends AsyncTask<Void, Long, Integer>
  {
    private MainDto mainDto;
    private BaseActivity activity;
    private boolean fromLangActivity = false;
    private Handler langGuiHandler;
    private WkDatabase database;
    
    public LanguageServiceTask(BaseActivity activity, MainDto dto, Handler langGuiHandler)
    {
      super();
      this.activity = activity;
      this.mainDto = dto;
      this.langGuiHandler = langGuiHandler;
      // Each task has its own WkDatabase, which it opens and closes inside doInBackground.
      database = new WkDatabase(this.activity);
    }
    
    @Override
    protected Integer doInBackground(Void... params)
    {
      try
      {
        database.open();
        // Old values are cleared before the new words are written, so words from the previous
        // language do not remain. The language is marked as loaded only after the words are
        // stored. Any exception is logged and returns RUNNABLE_ERROR.
        LanguageUtil.clearAllLangValues(database);
        LanguageUtil.getWords(database, mainDto);
        PreferenceUtil.setLanguageLoaded(activity);
        mainDto.refreshServers(database);
        database.close();
        return RUNNABLE_OK;
      }
      catch (Exception e)
      {
        Log.e("LanguageServiceTask", e.getMessage(), e);
        return RUNNABLE_ERROR;
      }
    }
    
    /**
     * AsyncTask runs this on the UI thread. arg1 is never set, so on error the handler passes the
     * Message default of 0.
     */
    protected void onPostExecute(Integer result)
    {
      Message msg = new Message();
      msg.what = result;
      if (langGuiHandler != null)
        langGuiHandler.sendMessage(msg);
    }
  }
  
  /**
   * The handler receives the activity as reference alongside each message, so the task holds the
   * handler rather than the activity itself.
   */
  private static class LangGuiHandler extends WeakReferenceHandler<LanguageSelectorActivity>
  {
    public LangGuiHandler(LanguageSelectorActivity activity)
    {
      super(activity);
    }

    @Override
    protected void handleMessage(LanguageSelectorActivity reference, Message msg)
    {
      if (reference.langPd != null)
      {
        try
        {
          reference.langPd.dismiss();
        }
        catch (Exception e)
        {
          Log.e("InitialActivity", e.getMessage(), e);
        }
      }
      // On success the title is read again from the database, so it shows the newly loaded word
      // for "label.settings".
      if (msg.what == 0)
      {
        WkTextView txtView = (WkTextView)reference.findViewById(R.id.textView1);
        txtView.setText(LanguageUtil.getValue(reference.database.db, "label.settings", reference.getString(R.string.settings)));
      }
      else if (msg.what == 1)
      {
        reference.onResponseErrorInner(msg.arg1);
      }
    }
  }
  
  @Override
  protected void timerClick()
  {
  }
}
