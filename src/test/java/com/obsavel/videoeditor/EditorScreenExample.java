/*
 * Renders the editor screen to a PNG file under Robolectric's native graphics mode. The launcher
 * is started, the intent it fires is reused as the editor's start intent, and the editor's decor
 * view is drawn into a bitmap that is written to the build folder.
 */
package com.obsavel.videoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (the host's part only): the launcher, then the editor it opens,
 * whose screen is saved to target/editor.png. Run: mvn test -Dtest=EditorScreenExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreenExample {
	@Test
	public void startTheApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launcher hands over by starting the editor, so this recorded intent carries the
		// project the editor opens with.
		Intent next = shadowOf(main).getNextStartedActivity();
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, next).setup().get();
		View screen = editor.getWindow().getDecorView();
		// Sized from the decor view after setup; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/editor.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Editor screen saved to target/editor.png");
	}
}
