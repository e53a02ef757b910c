/*
 * Host stand-in: the device's key-frame interpolator (android.graphics.Interpolator, native on a device),
 * which Robolectric's legacy graphics leaves answering "still running" at any time. Views fade their
 * scroll bars with it, so a drawn window with a scroll view would redraw for ever. This one keeps the key
 * frames and interpolates between them linearly.
 */
package host;

import android.graphics.Interpolator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Interpolator.class)
public class KeyFrameInterpolator {

	private static final AtomicLong				NEXT	= new AtomicLong();
	private static final Map<Long, float[][]>	FRAMES	= new ConcurrentHashMap<Long, float[][]>();

	/** Frame i: { time, value 0, value 1, ... }. */
	@Implementation
	protected static long nativeConstructor(int valueCount, int frameCount) {
		long handle = NEXT.incrementAndGet();
		FRAMES.put(handle, new float[frameCount][valueCount + 1]);
		return handle;
	}

	@Implementation
	protected static void nativeDestructor(long handle) {
		FRAMES.remove(handle);
	}

	@Implementation
	protected static void nativeReset(long handle, int valueCount, int frameCount) {
		FRAMES.put(handle, new float[frameCount][valueCount + 1]);
	}

	@Implementation
	protected static void nativeSetKeyFrame(long handle, int index, int msec, float[] values, float[] blend) {
		float[] frame = FRAMES.get(handle)[index];
		frame[0] = msec;
		System.arraycopy(values, 0, frame, 1, Math.min(values.length, frame.length - 1));
	}

	/**
	 * Repeat count and mirroring are ignored: times past the last frame keep its values, where the
	 * native interpolator would repeat or mirror.
	 */
	@Implementation
	protected static void nativeSetRepeatMirror(long handle, float repeatCount, boolean mirror) {
	}

	/** 0 between the first and the last frame, 1 before the first, 2 from the last on. */
	@Implementation
	protected static int nativeTimeToValues(long handle, int msec, float[] values) {
		float[][] frames = FRAMES.get(handle);
		float[] first = frames[0], last = frames[frames.length - 1];
		if (msec < first[0] || msec >= last[0]) {
			float[] frame = msec < first[0] ? first : last;
			System.arraycopy(frame, 1, values, 0, Math.min(values.length, frame.length - 1));
			return msec < first[0] ? 1 : 2;
		}
		int i = 0;
		while (frames[i + 1][0] <= msec) {
			i++;
		}
		float[] a = frames[i], b = frames[i + 1];
		float t = (msec - a[0]) / (b[0] - a[0]);
		for (int v = 0; v < values.length && v + 1 < a.length; v++) {
			values[v] = a[v + 1] + (b[v + 1] - a[v + 1]) * t;
		}
		return 0;
	}
}
