package scratch;

import android.graphics.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import com.obvifen.x3dgame.*;

@RunWith(RobolectricTestRunner.class)

public class ProbeTest {
	@Test public void probe() throws Exception {
		ShadowLog.stream = System.out;
		X3DGameActivity a = GameConsole.launch();
		System.out.println("missing decode: " + BitmapFactory.decodeFile("/nonexistent.jpg"));
		java.io.File f = GameConsole.photo(a.getCacheDir() + "/p.jpg", 300, 200);
		System.out.println("insert " + android.provider.MediaStore.Images.Media.insertImage(a.getContentResolver(), BitmapFactory.decodeFile(f.getPath()), "t", ""));
	}
}
