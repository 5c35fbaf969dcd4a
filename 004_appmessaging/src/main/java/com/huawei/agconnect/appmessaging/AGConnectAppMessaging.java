package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.internal.AppMessagingApi;

/**
 * {@link AGConnectAppMessaging} service control entry
 */
public abstract class AGConnectAppMessaging {
    /**
     * get the service instance
     *
     * @return AGConnectAppMessaging
     */
    public static synchronized AGConnectAppMessaging getInstance() {
        // Looks up the service registered under AppMessagingApi and casts it to this class, so the
        // registered implementation must extend AGConnectAppMessaging.
        // AppMessagingServiceRegistrar registers AppMessagingImpl for that key, and
        // AppMessagingDisplayImpl casts the same instance further to AppMessagingImpl. The method
        // is synchronized on the class, so concurrent first calls are serialized here.
        return (AGConnectAppMessaging) AGConnectInstance.getInstance().getService(AppMessagingApi.class);
    }

    /**
     * add the click listener
     *
     * @param listener AGConnectAppMessagingOnClickListener
     */
    public abstract void addOnClickListener(AGConnectAppMessagingOnClickListener listener);

    /**
     * add the display listener
     *
     * @param listener AGConnectAppMessagingOnDisplayListener
     */
    public abstract void addOnDisplayListener(AGConnectAppMessagingOnDisplayListener listener);

    /**
     * add the dismiss listener
     *
     * @param listener AGConnectAppMessagingOnDismissListener
     */
    public abstract void addOnDismissListener(AGConnectAppMessagingOnDismissListener listener);

    /**
     * add the error listener
     *
     * @param listener AGConnectAppMessagingOnErrorListener
     */
    public abstract void addOnErrorListener(AGConnectAppMessagingOnErrorListener listener);

    /**
     * Trigger the rule that pops up messages
     *
     * @param triggerName The trigger point name
     */
    public abstract void trigger(String triggerName);

    /**
     * Set whether the message pulling is enabled
     *
     * @param enable true means enable to fetch message, false means disable to fetch message
     */
    public abstract void setFetchMessageEnable(boolean enable);

    /**
     * Gets whether message pulling is enabled
     *
     * @return true means enable to fetch message, false means disable to fetch message
     */
    public abstract boolean isFetchMessageEnable();

    /**
     * Set whether to display messages
     *
     * @param enable true means enable to display messages, false means disable to display messages
     */
    public abstract void setDisplayEnable(boolean enable);

    /**
     * Get whether to display messages
     *
     * @return true means enable to display messages, false means disable to display messages
     */
    public abstract boolean isDisplayEnable();

    /**
     * Bind a custom image view to display messages
     *
     * @param displayProvider AGConnectAppMessagingDisplay
     */
    public abstract void addCustomView(AGConnectAppMessagingDisplay displayProvider);

    /**
     * Remove the user-defined custom view
     */
    public abstract void removeCustomView();

    /**
     * Set display location
     */
    public abstract void setDisplayLocation(Location location);

    /**
     * Force fetch messages
     */
    public abstract void setForceFetch();
}
