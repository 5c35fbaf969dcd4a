package com.huawei.agconnect.appmessaging.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingDisplay;
import com.huawei.agconnect.appmessaging.display.image.ImageLoader;
import com.huawei.agconnect.appmessaging.display.layout.BackButtonListener;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.display.view.BannerView;
import com.huawei.agconnect.appmessaging.display.view.CardView;
import com.huawei.agconnect.appmessaging.display.view.MessageView;
import com.huawei.agconnect.appmessaging.display.view.PictureView;
import com.huawei.agconnect.appmessaging.internal.AppMessagingImpl;
import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.common.api.Logger;
import com.squareup.picasso.Callback;

/**
 * Built-in display. It holds at most one message at a time and binds it to one activity,
 * identified by local class name and hash code. While message is non-null, new messages are
 * dropped.
 */
@Singleton
public class AppMessagingDisplayImpl {
    private AGConnectAppMessagingCallback callback;

    private AppMessage message;

    /**
     * Set together with activityName in registerDisplay and reset to -1 in unregisterDisplay.
     */
    private int activityHash;

    private String activityName;

    private AppMessagingImpl messagingService;

    /**
     * Makes sure onMessageDisplay is reported once per message. The display timer or a click sets
     * it, and a dismissal reports display first if it is still false.
     */
    private boolean messageShown = false;

    /**
     * Two separate timers, one for the display report and one for banner auto-dismiss.
     * cancelTimers always stops both.
     */
    private CountdownTimerHelper displayTimer, bannerTimer;

    /**
     * Default constructor
     */
    public AppMessagingDisplayImpl() {
        // Requires the registered AppMessaging service to be an AppMessagingImpl.
        messagingService = (AppMessagingImpl) AGConnectAppMessaging.getInstance();
        displayTimer = new CountdownTimerHelper();
        bannerTimer = new CountdownTimerHelper();
    }

    /**
     * Get current instance
     *
     * @return AppMessagingDisplayImpl
     */
    public static AppMessagingDisplayImpl getInstance() {
        return AGConnectInstance.getInstance().getService(AppMessagingDisplayImpl.class);
    }

    /**
     * Schedule the task to display
     *
     * @param activity the current activity
     */
    private void scheduleDisplay(Activity activity) {
        // Checked again here because setDisplayEnable can change between registration and the
        // arrival of a message.
        if (!messagingService.isDisplayEnable()) {
            Logger.i("AGConnectAppMessagingDisplayImpl", "displayEnable is false");
            return;
        }
        // Inflation is posted to run later on the main thread. By then the message may be cleared
        // or the activity replaced, so inflateMessage checks both again.
        activity.findViewById(android.R.id.content).post(
                new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("AGConnectAppMessagingDisplayImpl", "start to inflater layout");
                        inflateMessage(activity);
                    }
                });
    }

    /**
     * inflate message
     *
     * @param activity the activity which need to display message
     */
    @SuppressLint("ClickableViewAccessibility")
    private void inflateMessage(final Activity activity) {
        //if message is null or callback is null, the message has been cleaned, and will return
        if (message == null || callback == null) {
            Logger.d(
                    "AGConnectAppMessagingDisplayImpl",
                    "message has been clean" + activity.getLocalClassName());
            return;
        }
        //if activity changed, the message layout create and inflater will be stopped
        if (isActivityChanged(activity)) {
            Logger.d(
                    "AGConnectAppMessagingDisplayImpl", "activity changed, stop inflater message");
            return;
        }
        final MessageType messageType = message.getMessageType();
        if (messageType == MessageType.UN_SUPPORT) {
            Logger.e("AGConnectAppMessagingDisplayImpl", "un_support message type");
            return;
        }
        // The factory's size table is keyed by (landscape, tablet).
        DisplayCallback displayCallback =
                MessageLayoutFactory.create(
                        activity,
                        messageType,
                        !DisplayUtils.isPortrait(activity),
                        DisplayUtils.isTablet());
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            Logger.e("AGConnectAppMessagingDisplayImpl", "get LAYOUT_INFLATER_SERVICE error");
            return;
        }
        // createLayout returns null for any type except CARD, BANNER and PICTURE.
        final MessageView messageView = createLayout(messageType, displayCallback, inflater);
        // Every message view's root must be a HAMFrameLayout.
        HAMFrameLayout rootView = (HAMFrameLayout) messageView.getRootView();
        rootView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Only outside touches are consumed. Any other touch returns false so the
                        // window keeps normal handling.
                        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            dismissMessage(activity, AGConnectAppMessagingCallback.DismissType.CLICK_OUTSIDE);
                            return true;
                        }
                        return false;
                    }
                });
        rootView.setOnBackButtonClickListener(
                new BackButtonListener() {
                    @Override
                    public void onBackButtonClick() {
                        dismissMessage(
                                activity,
                                AGConnectAppMessagingCallback.DismissType.BACK_BUTTON);
                    }
                });
        bindActions(activity, messageView);
        final String imageUrl = messageView.getImageUrl();
        // The window is added only after the image loads. On failure the error is reported and
        // state is cleared, so the message is never shown.
        ImageLoader.loadImage(
                messageType,
                imageUrl,
                messageView.getImageView(),
                activity.getClass(),
                new Callback() {
                    @Override
                    public void onSuccess() {
                        showWindow(messageView, activity);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.e(
                                "AGConnectAppMessagingDisplayImpl",
                                "download message image error, url is " + imageUrl);
                        notifyErrorAndReset();
                    }
                });
    }

    /**
     * Reports the error, then clears the message so displayMessage accepts the next one.
     */
    private void notifyErrorAndReset() {
        if (message != null && callback != null) {
            callback.onMessageError(message);
        }
        clearMessage();
        cancelTimers();
    }

    /**
     * show message window
     *
     * @param messageView The message object
     * @param activity    The current activity
     */
    private void showWindow(final MessageView messageView, final Activity activity) {
        Logger.d(
                "AGConnectAppMessagingDisplayImpl",
                "download image success, start to add message window");
        //if activity changed, won't show message window
        if (isActivityChanged(activity)) {
            Logger.d("AGConnectAppMessagingDisplayImpl", "activity changed, stop show message");
            return;
        }
        //if message is null, won't show message window; if add window failed, stop the current method
        if (message == null || !MessageWindowManager.getInstance().show(messageView, activity)) {
            return;
        }
        //when the window has been shown for a while, notify the message display
        displayTimer.start(
                new CountdownTimerHelper.TimerCallback() {
                    @Override
                    public void onTimeout() {
                        if (callback != null) {
                            callback.onMessageDisplay(message);
                            messageShown = true;
                        }
                    }
                },
                5 * 1000,
                1 * 1000);
        //if messageType is banner, it will be auto dismiss
        if (message.getMessageType() == MessageType.BANNER) {
            // Banners only: they dismiss with AUTO after 15000 ms unless dismissed first.
            bannerTimer.start(
                    new CountdownTimerHelper.TimerCallback() {
                        @Override
                        public void onTimeout() {
                            dismissMessage(
                                    activity, AGConnectAppMessagingCallback.DismissType.AUTO);
                        }
                    },
                    15 * 1000,
                    1 * 1000);
        }
    }

    /**
     * create message layout
     *
     * @param messageType     The message type
     * @param displayCallback The display callback
     * @param inflater        The layout inflater
     * @return the created MessageView
     */
    private MessageView createLayout(
            MessageType messageType, DisplayCallback displayCallback, LayoutInflater inflater) {
        // Remains null for types other than the three handled below.
        MessageView messageView = null;
        switch (messageType) {
            case CARD:
                messageView = new CardView(message, displayCallback, inflater);
                break;
            case BANNER:
                messageView = new BannerView(message, displayCallback, inflater);
                break;
            case PICTURE:
                messageView = new PictureView(message, displayCallback, inflater);
                break;
            default:
                break;
        }
        return messageView;
    }

    /**
     * bind the ActionButton click listener
     *
     * @param activity    the activity which need to show message
     * @param messageView the messageView which inflated
     */
    private void bindActions(final Activity activity, final MessageView messageView) {
        for (final ActionButton actionButton : messageView.getActions()) {
            actionButton
                    .getView()
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // IGNORE buttons skip the click callback and the URL, but
                                    // still dismiss with CLICK.
                                    if (callback != null
                                            && actionButton.getAction() == ActionButton.ActionType.CLICK) {
                                        // A click before the 5 s display timer finishes reports
                                        // display first, so listeners see display before click.
                                        if (!messageShown) {
                                            callback.onMessageDisplay(messageView.getMessage());
                                            messageShown = true;
                                        }
                                        callback.onMessageClick(messageView.getMessage());
                                        openUrl(activity, actionButton.getUrl());
                                    }
                                    dismissMessage(
                                            activity, AGConnectAppMessagingCallback.DismissType.CLICK);
                                }
                            });
        }
    }

    /**
     * open url
     *
     * @param activity the activity which need to show message
     * @param url      the url should be open
     */
    private void openUrl(Activity activity, String url) {
        // Null or empty URLs are skipped. The resolveActivity check avoids starting an intent no
        // installed app can handle.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * attach current display to activity
     *
     * @param activity the activity which need to attach
     */
    public void attachToActivity(Activity activity) {
        registerDisplay(activity);
    }

    /**
     * clean some message resources
     *
     * @param activity the activity which need to be destroyed
     */
    public void onActivityDestroyed(Activity activity) {
        // Cancelling the image load keyed by activity class stops a late success from reaching
        // showWindow for a destroyed activity.
        ImageLoader.cancel(activity.getClass());
        cancelTimers();
        unregisterDisplay(activity);
    }

    /**
     * register the display
     *
     * @param activity activity
     */
    private void registerDisplay(final Activity activity) {
        if (!messagingService.isDisplayEnable()) {
            Logger.i("AGConnectAppMessagingDisplayImpl", "displayEnable is false");
            return;
        }
        // The default display is installed only when the attached activity differs from the
        // recorded one, by class name or, for another instance of the same class, by hash code.
        if (isActivityChanged(activity)) {
            //set default display here
            messagingService.setDefaultDisplay(
                    new AGConnectAppMessagingDisplay() {
                        @Override
                        public void displayMessage(
                                AppMessage appMessage, AGConnectAppMessagingCallback callback) {
                            // Only one message at a time. A message arriving while another is held
                            // is dropped.
                            if (message != null) {
                                Logger.i("AGConnectAppMessagingDisplayImpl", "message is being shown");
                                return;
                            }
                            message = appMessage;
                            // Reset so the new message gets its own display report.
                            messageShown = false;
                            AppMessagingDisplayImpl.this.callback = callback;
                            scheduleDisplay(activity);
                        }
                    });

            activityName = activity.getLocalClassName();
            activityHash = activity.hashCode();
        }
        // A message still held, for example one kept after its activity was destroyed, is
        // scheduled again on this activity.
        if (message != null) {
            scheduleDisplay(activity);
        }
    }

    /**
     * unregister the display
     *
     * @param activity the activity which need to show message
     */
    private void unregisterDisplay(Activity activity) {
        // Acts only for the recorded activity instance. UNKNOWN_DISMISS_TYPE removes the window but
        // keeps the message, so the next attached activity shows it again.
        if (!isActivityChanged(activity)) {
            dismissMessage(activity, AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE);
            messagingService.setDefaultDisplay(null);
            this.activityName = null;
            // -1 marks that no activity is attached.
            this.activityHash = -1;
        }
    }

    /**
     * The message on dismiss listener
     *
     * @param activity    The current activity
     * @param dismissType The dismiss type
     */
    private void dismissMessage(
            Activity activity, AGConnectAppMessagingCallback.DismissType dismissType) {
        // Cancel the image load and timers before removing the window, so no late showWindow or
        // timeout runs after dismissal.
        ImageLoader.cancel(activity.getClass());
        cancelTimers();
        // Callbacks fire only when a window was actually removed.
        if (MessageWindowManager.getInstance().dismiss(activity)) {
            handleDismiss(dismissType);
        }
    }

    /**
     * When the message disappears, the callback is notified
     *
     * @param dismissType The dismiss type
     */
    private void handleDismiss(AGConnectAppMessagingCallback.DismissType dismissType) {
        // Returns before clearMessage, so the message survives for re-display and no callback
        // fires.
        if (dismissType == AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE) {
            return;
        }
        if (callback != null && message != null) {
            // Guarantees display is reported before dismiss.
            if (!messageShown) {
                callback.onMessageDisplay(message);
            }
            callback.onMessageDismiss(message, dismissType);
        }
        clearMessage();
    }

    private void clearMessage() {
        callback = null;
        message = null;
        messageShown = false;
    }

    private void cancelTimers() {
        displayTimer.cancel();
        bannerTimer.cancel();
    }

    /**
     * if activity changed, return true
     *
     * @param activity the activity which need to show message
     * @return boolean
     */
    private boolean isActivityChanged(Activity activity) {
        // Changed if the class name differs, or if it is a different instance of the same class.
        if (activityName == null || !activityName.equals(activity.getLocalClassName())) {
            return true;
        }
        if (activity.hashCode() != activityHash) {
            return true;
        }
        return false;
    }
}
