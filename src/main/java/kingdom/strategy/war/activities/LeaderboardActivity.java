/*
 * Builds the leaderboard screen with two tabs, kings and alliances, each hosted as its own
 * activity. A header info button opens LeaderboardConquerorsActivity. The title, the button's
 * content description and both tab labels are read from the stored language values, falling back
 * to string resources, and the first letter of each tab label is capitalized.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class LeaderboardActivity extends BaseTabActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    className = getClass().getName();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.leaderboard);
    
    new WkImageView(this);
    
    WkImageView imgBtn2 = new WkImageView(this);
    imgBtn2.setImageResource(R.drawable.navbarbutton_info);
    // The conquerors label is used as the content description, so accessibility services announce
    // the button by what it opens.
    imgBtn2.setContentDescription(LanguageUtil.getValue(database.db, "label.conquerors", getString(R.string.conquerors)));
    imgBtn2.wkWidth = "7h";
    imgBtn2.wkHeight = "7h";
    imgBtn2.wkMarginRight = "1h";
    imgBtn2.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        LeaderboardActivity.this.startActivity(new Intent(LeaderboardActivity.this, LeaderboardConquerorsActivity.class));
      }
    });
    String title = LanguageUtil.getValue(database.db, "label.leaderboard", getString(R.string.leaderboard));
    // The button is passed with the title so it appears in the screen header.
    addHeader(title, imgBtn2);
    
    String wKings = LanguageUtil.getValue(database.db, "label.kings", getString(R.string.kings));
    // The localized label is capitalized here, so the tab shows "Kings" even if the stored word is
    // lower case.
    wKings = TextConvertUtil.capitizeFirstLetter(this, wKings);
    
    String wAlliances = LanguageUtil.getValue(database.db, "label.alliances", getString(R.string.alliances));
    wAlliances = TextConvertUtil.capitizeFirstLetter(this, wAlliances);
    
    // Each tab gets a tag, a label and a guide view id, in the order the tabs are added.
    addTab(LeaderboardKingsTabActivity.class, "kings", wKings, R.id.guide1);
    addTab(LeaderboardAlliancesTabActivity.class, "alliances", wAlliances, R.id.guide2);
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
}
