/*
 * Sets one key in ChannelInfo's private static Properties field settings through reflection;
 * nothing here restores the previous value, and any reflection failure becomes an
 * IllegalStateException.
 */
package testsupport;

import com.jaltevia.core.ChannelInfo;

import java.lang.reflect.Field;
import java.util.Properties;

/** Changes one of the app's settings for a test, as another settings asset would. */
public final class Settings {

    private Settings() {
    }

    public static void put(String key, String value) {
        try {
            Field field = ChannelInfo.class.getDeclaredField("settings");
            field.setAccessible(true);
            ((Properties) field.get(null)).setProperty(key, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
