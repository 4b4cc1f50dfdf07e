/*
 * Holds one process-wide QNConfig in an eagerly created singleton.
 */
package sdk.internal.core.config;

import com.qn.device.out.QNConfig;

/**
 * Keeps the QNConfig that the SDK reads; QNBleApi.getConfig hands the same object to the app.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * Null until saveConfig is called. The object itself is kept, so changes the app makes to it
     * are seen by the SDK.
     */
    private QNConfig config;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public QNConfig getConfig() {
        return config;
    }

    public void saveConfig(QNConfig config) {
        this.config = config;
    }
}
