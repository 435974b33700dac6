// The start: launches the app as a device would (its launcher activity under Robolectric) and
// writes what the screen shows to target/screenshot.png.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.callera.bookshelf.TabManager;
import com.obrivan.bookshelf.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * GraphicsMode NATIVE makes drawing on a Canvas produce real pixels. The qualifiers fix a 360x640
 * dp screen, so the decor view has a nonzero size when the bitmap is made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	@Test
	public void start() throws Exception {
		// Host.setUp runs before buildActivity, so the server, the mounted SD card and the flag
		// are already in place when setup() drives the activity's lifecycle.
		Host.setUp();
		TabManager app = Robolectric.buildActivity(TabManager.class).setup().get();
		// The result is ignored, so after 10 s without books the screenshot is still taken of
		// whatever is showing.
		Host.await(() -> {
			// The grid is looked up in the embedded current activity, not in TabManager's own
			// views; a missing current activity counts as not done yet.
			GridView shelf = app.getCurrentActivity() == null ? null
					: (GridView) app.getCurrentActivity().findViewById(R.id.gvBookList);
			return shelf != null && shelf.getChildCount() > 0;
		});
		View screen = app.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// The path is relative to the working directory, and the target folder must exist or
			// FileOutputStream throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
