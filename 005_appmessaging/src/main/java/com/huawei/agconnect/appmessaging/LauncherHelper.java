/*
 * Keeps two independent one-way launch flags in an encrypted shared-preferences file. Each flag
 * reads as a first launch until its setter writes the launched marker, and it stays set after
 * that.
 */
package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

public class LauncherHelper {
    private static final LauncherHelper INSTANCE = new LauncherHelper();

    private static final String FIRST_LAUNCH_KEY = "isLaunched";
    private static final String APP_FIRST_LAUNCH_KEY = "isAppLaunched";
    private static final String DEFAULT_VALUE = "default";
    private static final String LAUNCHED_VALUE = "yes";

    private static final String FILE_NAME = "com.huawei.agconnect.appmessaging";

    public static LauncherHelper getInstance() {
        return INSTANCE;
    }

    private LauncherHelper() {

    }

    /**
     * Reads with DEFAULT_VALUE as the fallback, so a missing key compares equal and returns true.
     * Any stored value other than DEFAULT_VALUE, such as LAUNCHED_VALUE, returns false.
     */
    public boolean isFirstLaunch() {
        return SharedPrefUtil.getInstance()
                .get(FILE_NAME, FIRST_LAUNCH_KEY, String.class,
                        DEFAULT_VALUE, DefaultCrypto.class)
                .equals(DEFAULT_VALUE);
    }

    /**
     * Writes through DefaultCrypto, the same crypto class the getters use to read the key back.
     */
    public void setLaunched() {
        SharedPrefUtil.getInstance().put(FILE_NAME,
                FIRST_LAUNCH_KEY, String.class, LAUNCHED_VALUE,
                        DefaultCrypto.class);
    }

    /**
     * Uses the same test as isFirstLaunch but on a separate key, so setting one flag leaves the
     * other still reporting a first launch.
     */
    public boolean isAppFirstLaunch() {
        return SharedPrefUtil.getInstance()
                .get(FILE_NAME, APP_FIRST_LAUNCH_KEY, String.class,
                        DEFAULT_VALUE, DefaultCrypto.class)
                .equals(DEFAULT_VALUE);
    }

    public void setAppLaunched() {
        SharedPrefUtil.getInstance().put(FILE_NAME,
                APP_FIRST_LAUNCH_KEY, String.class, LAUNCHED_VALUE,
                        DefaultCrypto.class);
    }
}
