// Stand-in for the device's recorder and player, which Robolectric's host lacks (set up by the console's
// @Config): the recorder writes its output file as AMR-NB, one NO_DATA frame per 20 ms recorded, as
// host.AmrEncoder encodes; the player knows a clip's length from its file's frames and prints the clip it opens.
package host;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MediaDevice {
	/** AMR-NB's speech bytes after each frame's header, by the header's frame type. */
	static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		private long started;

		@Implementation
		protected void start() {
			super.start();
			// Frames are counted from here, after the shadow's own start.
			started = SystemClock.uptimeMillis();
		}

		@Implementation
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				// Six-byte header; the player starts reading frames at byte 6.
				out.write("#!AMR\n".getBytes("US-ASCII"));
				// One NO_DATA frame per started 20 ms: 50 ms recorded gives 3 frames, read back as
				// 60 ms.
				for (long t = started; t < SystemClock.uptimeMillis(); t += 20)
					out.write(0x7C);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Implements(MediaPlayer.class)
	public static class Player extends ShadowMediaPlayer {
		@Implementation
		protected void setDataSource(String path) throws IOException {
			byte[] b = Files.readAllBytes(Paths.get(path));
			int ms = 0;
			// Each frame is its header byte plus FRAME_BYTES of its type; 0x7C has type 15, so 1
			// byte and 20 ms.
			for (int i = 6; i < b.length; i += 1 + FRAME_BYTES[(b[i] >> 3) & 15])
				ms += 20;
			addMediaInfo(DataSource.toDataSource(path), new MediaInfo(ms, 0));
			System.out.println("player: " + path + " " + ms + " ms");
			super.setDataSource(path);
		}
	}
}
