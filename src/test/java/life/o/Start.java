package life.o;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app (its launcher activity) under Robolectric, its host here, and saves the window as a PNG.
 * Its name matches none of surefire's patterns, so it runs only when asked:
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dshot=/path/out.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
  @Test public void start() throws Exception {
    MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    View root = activity.getWindow().getDecorView();
    Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bmp));
    File out = new File(System.getProperty("shot", "target/start.png")).getAbsoluteFile();
    try (FileOutputStream fos = new FileOutputStream(out)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
    }
    System.out.println("started " + activity.getClass().getName() + ", window " + root.getWidth() + "x" + root.getHeight() + ", saved " + out);
  }
}
