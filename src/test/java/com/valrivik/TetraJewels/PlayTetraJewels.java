package com.valrivik.TetraJewels;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the game as Android would, lets it play a few seconds and writes the window
 * to target/screen.png. Run with: mvn -q test -Dtest=PlayTetraJewels
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PlayTetraJewels
{
	@Test
	public void play() throws Exception
	{
		TetraJewels l_activity = Robolectric.buildActivity(TetraJewels.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		View l_root = l_activity.getWindow().getDecorView();
		Bitmap l_screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		l_root.draw(new Canvas(l_screen));
		try (FileOutputStream l_out = new FileOutputStream("target/screen.png"))
		{
			l_screen.compress(Bitmap.CompressFormat.PNG, 100, l_out);
		}
	}
}
