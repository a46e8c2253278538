/*
 * Holds the common envelope fields carried by every DTO that extends it, such as session, user and
 * status values. initializeBaseWithJSON copies them from an org.json object with opt getters, so
 * absent keys never throw: strings fall back to the optString default, game_finish to false and
 * adsDisplay to true. Subclass parsers such as BarrackDto.initializeWithJSON call it before
 * reading their own fields.
 */
package kingdom.strategy.war.dtos;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseDto implements Serializable {
    public String uri;
    public String date_time;
    public String success;
    public String result;
    public String lang;
    public String session_id;
    public String flash;
    public String user_civ;
    public String ios_task_finished;
    public String logged_user_id;
    public String username;
    public Boolean game_finish;
    public String conquered_message;
    public String rule_message;
    public String redirect_message;
    public String old_session_id;
    public String user_status;
    public String lastRequestTime;
    public String top_notifications;
    public Boolean adsDisplay;

    /**
     * Reassigns all twenty fields on every call, so a second call replaces every earlier value,
     * including with defaults for keys that are missing the second time.
     */
    public void initializeBaseWithJSON(JSONObject jsonObject) {
        uri = jsonObject.optString("uri");
        date_time = jsonObject.optString("date_time");
        success = jsonObject.optString("success");
        result = jsonObject.optString("result");
        lang = jsonObject.optString("lang");
        session_id = jsonObject.optString("session_id");
        flash = jsonObject.optString("flash");
        user_civ = jsonObject.optString("user_civ");
        ios_task_finished = jsonObject.optString("ios_task_finished");
        logged_user_id = jsonObject.optString("logged_user_id");
        username = jsonObject.optString("username");
        game_finish = jsonObject.optBoolean("game_finish", false);
        conquered_message = jsonObject.optString("conquered_message");
        rule_message = jsonObject.optString("rule_message");
        redirect_message = jsonObject.optString("redirect_message");
        lastRequestTime = jsonObject.optString("lastRequestTime");
        user_status = jsonObject.optString("user_status");
        old_session_id = jsonObject.optString("old_session_id");
        top_notifications = jsonObject.optString("top_notifications");
        adsDisplay = jsonObject.optBoolean("adsDisplay", true);
    }
}
