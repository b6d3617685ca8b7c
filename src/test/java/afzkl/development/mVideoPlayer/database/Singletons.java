package afzkl.development.mVideoPlayer.database;

import java.lang.reflect.Field;

/** The stores are singletons: tests drop them so that each test starts on its own database file. */
public class Singletons {

	public static void reset(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
