package kingdom.strategy.war;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import kingdom.strategy.war.activities.MainActivity;
import kingdom.strategy.war.activities.WorldSelectorActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the game server stand-in, then MainActivity launched as Android's launcher
 * launches it on a fresh install; once the worlds are in, the world list it opens is shown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher's intent, as on a fresh install.
		MainActivity main = start(MainActivity.class, launch);
		waitForCall("home/get_active_servers");
		show("MainActivity", main.getWindow().getDecorView(), texts(main));
		// A direct click, which skips tap()'s check that the button can be seen.
		main.findViewById(R.id.btn_Worlds).performClick();
		WorldSelectorActivity worlds = start(WorldSelectorActivity.class, nextStarted(main));
		waitFor("the world list", () -> worlds.list.getChildCount() > 0);
		show("WorldSelectorActivity", worlds.getWindow().getDecorView(), texts(worlds));
	}

	private static void show(String name, View view, String texts) throws Exception {
		System.out.println("== " + name + " shows:\n" + texts);
		// The view must be laid out with a nonzero size, or createBitmap throws. NATIVE graphics
		// mode makes the drawing real.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target directory must already exist.
		String file = "target/" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + file);
	}
}
