package com.huawei.agconnect.appmessaging;

import androidx.annotation.NonNull;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.internal.MessageRenderer;

/**
 * Public entry point for app messaging. Callers never construct it: the live instance is whatever
 * service AGConnectInstance holds for MessageRenderer. Listeners, the fetch and display switches,
 * custom views and the display location are all set on that one shared instance.
 */
public abstract class AGConnectAppMessaging {

    /**
     * Obtains the {@link AGConnectAppMessaging} service instance.
     *
     * @return AGConnectAppMessaging
     */
    public static synchronized AGConnectAppMessaging getInstance() {
        // The cast assumes the service registered under MessageRenderer extends this class.
        // AppMessagingServiceRegistrar binds MessageRenderer to AppMessagingImpl, so changing that
        // binding to a class outside this hierarchy makes this throw ClassCastException. The lock
        // only serializes lookups, and nothing is cached here.
        return (AGConnectAppMessaging) AGConnectInstance.getInstance().getService(MessageRenderer.class);
    }

    /**
     * Sets a new message click listener
     *
     * @param listener listener of AGConnectAppMessagingOnClickListener
     */
    public abstract void addOnClickListener(@NonNull AGConnectAppMessagingOnClickListener listener);

    /**
     * Sets a new message display listener
     *
     * @param listener listener of AGConnectAppMessagingOnDisplayListener
     */
    public abstract void addOnDisplayListener(@NonNull AGConnectAppMessagingOnDisplayListener listener);

    /**
     * Sets a new message dismiss listener
     *
     * @param listener listener of AGConnectAppMessagingOnDismissListener
     */
    public abstract void addOnDismissListener(@NonNull AGConnectAppMessagingOnDismissListener listener);

    /**
     * Sets a new message error listener
     *
     * @param listener listener of AGConnectAppMessagingOnErrorListener
     */
    public abstract void addOnErrorListener(@NonNull AGConnectAppMessagingOnErrorListener listener);

    /**
     * Used to trigger a specific event and displays a message if the corresponding message component
     * exists.
     *
     * @param appTriggerID triggerID that identifies the event.
     */
    public abstract void trigger(@NonNull String appTriggerID);

    /**
     * Sets fetch message switch.
     *
     * @param enable whether fetching messages is allowed
     */
    public abstract void setFetchMessageEnable(boolean enable);

    /**
     * Gets fetch message switch.
     *
     * @return if enable fetching messages, then return true. Used to control whether to fetch message
     */
    public abstract boolean isFetchMessageEnable();

    /**
     * Sets display switch.
     *
     * @param enable whether messages are displayed
     */
    public abstract void setDisplayEnable(boolean enable);

    /**
     * Gets display switch.
     *
     * @return if allow to show message to USER, then return true. Used to control whether to display message
     */
    public abstract boolean isDisplayEnable();

    /**
     * Replaces predefined app messaging views with new layouts.
     *
     * @param display Instance of {@link AGConnectAppMessagingDisplay}.
     */
    public abstract void addCustomView(@NonNull AGConnectAppMessagingDisplay display);

    /**
     * Restore default view. If the user has customised the layout previously, when this method executes,
     * it will restore to an predefined view
     */
    public abstract void removeCustomView();

    /**
     * Sets display location of APP messaging view.
     *
     * @param location Legal parameter settings include:
     *                 <pre>{@link Location#CENTER} for showing message in Center of screen;</pre>
     * <pre>{@link Location#BOTTOM} for showing message at the bottom of the screen.</pre>
     */
    public abstract void setDisplayLocation(@NonNull Location location);


    /**
     * Forces the next fetch of messages, ignoring the fetch throttle.
     */
    @Deprecated
    public abstract void setForceFetch();

    /**
     * Forces the next fetch of messages and triggers the given event.
     *
     * @param eventName event that is triggered after the fetch is forced
     */
    public abstract void setForceFetch(@NonNull String eventName);

    /**
     * Gets default view.Used to establish a custom layout of a customized template based on the default view
     *
     * @return Default view of {@link AGConnectAppMessagingDisplay}
     */
    public abstract AGConnectAppMessagingDisplay getDefaultView();

}
