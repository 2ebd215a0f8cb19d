/*
 * Reflection-based access to the hidden android.os.SystemProperties class. The singleton resolves
 * the class and its get, getBoolean and set methods once, through its own class loader. Any lookup
 * failure is swallowed in the constructor and leaves the handles it had not reached null; get then
 * returns null and set does nothing.
 */
package nova.android.playercore.util;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public class SystemPropertiesProxy {

    private Class<?> systemPropertiesClass;
    private Method getString;
    private Method getBoolean;
    private Method setString;

    private static final SystemPropertiesProxy SINGLETON = new SystemPropertiesProxy(null);


    public static SystemPropertiesProxy getInstance() {
        return SINGLETON;
    }

    private SystemPropertiesProxy(ClassLoader classLoader) {
        try {
            setClassLoader(classLoader);
        } catch (Exception e) {
        }
    }

    private void setClassLoader(ClassLoader classLoader) throws ClassNotFoundException, SecurityException, NoSuchMethodException {
        if (null == classLoader) {
            classLoader = getClass().getClassLoader();
        }
        // Handles are assigned in order, so if a later lookup fails the earlier handles stay set.
        systemPropertiesClass = classLoader.loadClass("android.os.SystemProperties");
        getString = systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});
        getBoolean = systemPropertiesClass.getMethod("getBoolean", new Class[]{String.class, boolean.class});
        setString = systemPropertiesClass.getMethod("set", new Class[]{String.class, String.class});
    }


    public String get(@NonNull String key, String defaultValue) throws IllegalArgumentException {
        String value = null;
        if (null == systemPropertiesClass || null == getString) {
            // When the class or method could not be resolved, this returns null, not defaultValue.
            return null;
        }

        try {
            // The receiver argument is ignored because SystemProperties.get is static.
            value = (String) getString.invoke(systemPropertiesClass, key, defaultValue);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
        }
        // Other reflective failures leave value null, so the caller gets defaultValue, and an
        // empty property also maps to defaultValue; e.g. an unset key with default "x" returns
        // "x".
        return null == value || value.length() == 0 ? defaultValue : value;
    }

    public void set(@NonNull String key, @NonNull String value) throws IllegalArgumentException {
        if (null == systemPropertiesClass || null == setString) {
            // Without the resolved method, the write is skipped with no error.
            return;
        }
        try {
            setString.invoke(systemPropertiesClass, key, value);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
