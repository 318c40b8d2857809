package com.valtavo.free.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The remote settings, read from remote_config.properties on the classpath. The shared instance
 * is built on first use; UserInfo clears it when it is destroyed.
 */
public class RemoteConfig {
    public static RemoteConfig instance;
    private final Properties values = new Properties();

    public RemoteConfig() {
        // A missing file gives a null stream, and load then throws NullPointerException rather
        // than the wrapped IOException.
        try (InputStream in = RemoteConfig.class.getResourceAsStream("/remote_config.properties")) {
            values.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getValue(String key) {
        // Built again on the next call after UserInfo sets instance to null.
        if (instance == null) instance = new RemoteConfig();
        return instance.getLink(key);
    }

    public String getLink(String key) {
        // Null for a key the file does not define.
        return values.getProperty(key);
    }
}
