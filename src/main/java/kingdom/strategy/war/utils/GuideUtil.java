/*
 * Picks the tutorial guide step for the current screen from a stored progress indicator. When
 * progress is 0 on the tasks screen, a fixed first step is returned. Otherwise the guide table row
 * for the activity's class name is looked up, and the indicator advances only when that row's
 * number is higher. getGuides replaces the whole guide table with rows taken from server DTOs.
 */
package kingdom.strategy.war.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.BaseTabActivity;
import kingdom.strategy.war.ds.WkGuide;
import kingdom.strategy.war.dtos.PanelDto;

public class GuideUtil {

	/**
	 * Returns null when the indicator is -1, for activities that are not BaseActivity, on any
	 * error, or when the row's step is not beyond the stored progress.
	 */
	public static WkGuide getGuide(Activity activity) {
		WkGuide guide = null;
		
		int guide_ind = -1;
		
		try {
			guide_ind = PreferenceUtil.getGuideIndicator(activity);
			if (guide_ind == -1) {
				return guide;
			}

			if (activity instanceof BaseActivity) {

				if (((BaseActivity) activity).className != null &&
						((BaseActivity) activity).className.endsWith("TasksActivity")) {
					// This fixed step is returned without changing the indicator, so it is offered
					// again while the indicator stays 0.
					if (PreferenceUtil.getGuideIndicator(activity) == 0) {
						guide = new WkGuide();
						guide.className = "TasksActivity";
						guide.id = "id/headerhome";
						guide.no = "0";
						guide.text = "";
						guide.type = null;
						guide.adapterFieldName = null;
						return guide;
					}
				}
			} else if (activity instanceof BaseTabActivity) {
				return guide;
			} else {
				return guide;
			}
		}
		catch (Exception e) {
			return guide;
		}

		
		Cursor cursor = null;
		try {

			// Keeps the last dot-separated segment, for example "a.b.MapActivity2" becomes
			// "MapActivity", so both map screens share guide rows.
			String[] sps = ((BaseActivity)activity).className.split("\\.");
			String className = "";
			if (sps != null && sps.length > 0) {
				className = sps[sps.length - 1];
			}

			if (className != null) {
				className = className.replaceAll("MapActivity2", "MapActivity");
			}
			
			cursor = ((BaseActivity) activity).database.db.query("guide", null, "className = ?",
					new String[] { className }, null, null, null);
			// Only the first matching row is used.
			if (cursor.moveToFirst()) {
				guide = new WkGuide();
				guide.className = cursor.getString(cursor.getColumnIndex("className"));
				guide.id = cursor.getString(cursor.getColumnIndex("id"));
				guide.no = cursor.getString(cursor.getColumnIndex("no"));
				guide.text = cursor.getString(cursor.getColumnIndex("dtext"));
				guide.type = cursor.getString(cursor.getColumnIndex("type"));
				guide.adapterFieldName = cursor.getString(cursor.getColumnIndex("adapterFieldName"));
				guide.taskno = cursor.getString(cursor.getColumnIndex("taskno"));

				// A non-numeric no throws here; the catch below turns that into a null guide.
				int nextNo = Integer.valueOf(guide.no);
				// For example, with stored progress 3, a row with no 4 sets the indicator to 4 and
				// returns the guide. A row with no 3 returns null, so each step is shown once.
				if (nextNo > guide_ind) {
					PreferenceUtil.setGuideIndicator(activity, Integer.valueOf(guide.no));

				} else
					guide = null;
			}

		}

		catch (Exception e) {
			guide = null;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			
		}
		return guide;
	}

	/**
	 * Deletes every existing row before inserting. An exception stops the loop, keeping rows
	 * inserted so far, and is logged only when it has a message.
	 */
	public static void getGuides(List<PanelDto.GuideDto> guideDtos, SQLiteDatabase db) {

		try {
			db.delete("guide", null, null);
			
			for (PanelDto.GuideDto guideDto : guideDtos) {
				ContentValues values = new ContentValues();
				values.put("adapterFieldName", guideDto.adapterfield);
				values.put("className", guideDto.classname);
				values.put("dtext", guideDto.dtext);
				values.put("id", guideDto.id);
				values.put("no", guideDto.no);
				values.put("taskno", guideDto.task_no);
				values.put("type", guideDto.type);
				// SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so a
				// rejected row does not stop the loop.
				db.insert("guide", null, values);
			}
		} catch (Exception e) {
			if(e.getMessage() != null && !e.getMessage().isEmpty()){
				Log.e("getGuides", e.getMessage());
			}
		}

	}
}
