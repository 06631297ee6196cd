// Stand-in for the device's AMR-NB audio encoder (the one android.media.AmrInputStream looks up), which
// Robolectric's host lacks: each 20 ms frame of PCM becomes one AMR-NB NO_DATA frame, so the file has the
// voice's length and format but carries no sound.
package host;

import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public class AmrEncoder {
	public static void install() {
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("standin.amrnb.encoder")
				.setIsEncoder(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(format).setIsEncoder(true).build()).build());
		// 320 bytes in is 160 16-bit mono samples at 8000 Hz, one 20 ms frame, and each becomes
		// one 1-byte NO_DATA frame.
		ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(320, 1, (in, out) -> {
			if (in.remaining() > 0) {
				// Consuming the whole input marks the frame read; an empty buffer writes no frame.
				in.position(in.limit());
				out.put((byte) 0x7C);
			}
		});
		ShadowMediaCodec.addEncoder("standin.amrnb.encoder", config);
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, config);
	}
}
