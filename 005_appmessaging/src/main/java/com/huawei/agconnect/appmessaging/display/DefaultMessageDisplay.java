/*
 * Shows one in-app message at a time over the foreground activity and reports its lifecycle to the
 * caller's callback. displayMessage stores the message, then postInflater and inflateMessage build
 * a template on the UI thread, bind touch, back and action handlers, and load the image before
 * showTemplate hands the window to DisplayManager. Display is reported once, when the 5-second
 * timer ends or at the first interaction, and banners also close after 15 seconds. Pause, destroy,
 * clicks and timers all end in dismiss, which removes the window and then either reports and drops
 * the message or keeps it for the next resume.
 */
package com.huawei.agconnect.appmessaging.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingDisplay;
import com.huawei.agconnect.appmessaging.CallBack;
import com.huawei.agconnect.appmessaging.display.image.ImageLoader;
import com.huawei.agconnect.appmessaging.display.state.DismissState;
import com.huawei.agconnect.appmessaging.display.template.BaseTemplate;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.Action;
import com.huawei.agconnect.appmessaging.model.ActionType;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.common.api.Logger;

public class DefaultMessageDisplay extends ActivityRecorder implements AGConnectAppMessagingDisplay {

    private static final DefaultMessageDisplay INSTANCE = new DefaultMessageDisplay();

    private static final String AGCTAG = "AGConnectAppMessagingDisplayImpl";

    /**
     * Reports the message as displayed after 5000 ms on screen, unless an interaction has already
     * reported it.
     */
    private final DismissTimer displayTimer = new DismissTimer(5000);

    /**
     * Started only for BANNER messages; it closes them with DismissType.AUTO after 15000 ms.
     */
    private final DismissTimer autoDismissTimer = new DismissTimer(15000);

    private final DismissHandler dismissHandler = new DismissState();

    /**
     * message and callback are set together in displayMessage and cleared together in
     * clearMessage; hasMessage needs both to be non-null.
     */
    private AppMessage message;

    private AGConnectAppMessagingCallback callback;

    public static DefaultMessageDisplay getInstance() {
        return INSTANCE;
    }

    private DefaultMessageDisplay() {
        // no-op
    }

    @Override
    public void onPaused(Activity activity) {
        super.onPaused(activity);
        // After a SHARE click this is suppressed until the next resume, so the message survives the
        // chooser pausing the activity. Otherwise, a message not yet reported as displayed is kept
        // for onResumed, and one already reported is dismissed and cleared.
        if (!dismissHandler.isSuppressed()) {
            dismiss(activity, AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE);
        }
    }

    @Override
    public void onResumed(Activity activity) {
        super.onResumed(activity);
        // Back from the share chooser, the next pause dismisses the message again.
        dismissHandler.setSuppressed(false);
        if (hasMessage()) {
            Logger.d(AGCTAG, "continue to show message");
            postInflater();
        }
    }

    @Override
    public void onDestroyed(Activity activity) {
        Context context = DisplayManager.getInstance().getContext();
        // Acts only when the destroyed activity hosts the visible window. getContext returns null
        // when nothing is shown, so this check then fails.
        if (context != null && context == activity) {
            dismissHandler.setSuppressed(false);
            dismiss(activity, AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE);
        }
    }

    /**
     * Returns early when display is switched off or no activity is resumed. In that case the
     * stored message stays, and onResumed calls this method again.
     */
    private void postInflater() {
        Logger.d(AGCTAG, "post message inflater");
        if (!AGConnectAppMessaging.getInstance().isDisplayEnable()) {
            Logger.i(AGCTAG, "displayEnable is false");
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            Logger.i(AGCTAG, "activity is not in the foreground, wait activity resume");
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        // Runs inflation later, on the UI thread, through the content view's message queue instead
        // of inside the current call.
        content.post(() -> {
            Logger.i(AGCTAG, "start to inflater layout");
            inflateMessage();
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void inflateMessage() {
        // Checks the state again because the message may be cleared or the activity paused between
        // posting and running.
        if (!hasMessage()) {
            Logger.d(AGCTAG, "message has been clean");
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            Logger.d(AGCTAG, "activity is not in the foreground");
            return;
        }
        BaseTemplate template = BaseTemplate.create(activity, message);
        // A null template ends this attempt; the message stays stored.
        if (template == null) {
            Logger.d(AGCTAG, "create inflater error");
            return;
        }
        HAMFrameLayout layout = (HAMFrameLayout) template.getRootView();
        layout.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                // Display is reported before dismissing because dismiss calls onMessageDismiss
                // only for a message already marked as displayed.
                notifyDisplayed();
                dismiss(activity, AGConnectAppMessagingCallback.DismissType.CLICK_OUTSIDE);
                return true;
            }
            return false;
        });

        layout.setOnBackButtonClickListener(() -> {
            notifyDisplayed();
            dismiss(activity, AGConnectAppMessagingCallback.DismissType.BACK_BUTTON);
        });

        bindActions(activity, template);

        // The window is added only after the image loads. A load failure reports onMessageError
        // and drops the message instead.
        ImageLoader.loadImage(message.getMessageType(), template.getPictureUrl(), template.getImageView(), activity.getClass(), new CallBack() {
            @Override
            public void onSuccess() {
                Logger.i(AGCTAG, "download image success, start to add message window");
                showTemplate(template);
            }

            @Override
            public void onError(Exception exception) {
                Logger.e(AGCTAG, "download message image error");
                notifyError();
            }
        });
    }

    private void showTemplate(BaseTemplate template) {
        Activity activity = getActivity();
        if (!hasMessage() || activity == null) {
            Logger.i(AGCTAG, "message is empty or activity is null");
            return;
        }
        // Skip if the layout type no longer matches the current activity.
        BaseTemplate current = BaseTemplate.create(activity, message);
        if (current != null && current.getHolder().getLayoutType() != template.getHolder().getLayoutType()) {
            return;
        }
        // Timers start only if DisplayManager accepts the window. show returns false when another
        // message window is visible or the activity is finishing.
        if (DisplayManager.getInstance().show(template, activity)) {
            displayTimer.start(() -> notifyDisplayed());
            if (message.getMessageType() == MessageType.BANNER) {
                autoDismissTimer.start(() -> dismiss(activity, AGConnectAppMessagingCallback.DismissType.AUTO));
            }
        }
    }

    /**
     * A binding with no action closes the message with CLICK. With an action, the click is
     * reported and the intent started, and the message closes unless the action is SHARE. A SHARE
     * message stays up because notifyClick turns on suppression, so the pause caused by the
     * chooser does not dismiss it.
     */
    private void bindActions(Activity activity, BaseTemplate template) {
        for (ActionBinding binding : template.getActions()) {
            binding.getView().setOnClickListener(view -> {
                notifyDisplayed();
                Action action = binding.getAction();
                if (action == null) {
                    dismiss(activity, AGConnectAppMessagingCallback.DismissType.CLICK);
                } else {
                    notifyClick(binding.getAction());
                    performAction(activity, binding.getAction());
                    if (action.getActionType() != ActionType.SHARE) {
                        dismiss(activity, AGConnectAppMessagingCallback.DismissType.CLICK);
                    }
                }
            });
        }
    }

    private void performAction(Activity activity, Action action) {
        Intent intent;
        // Every type other than REDIRECT ends in a plain-text ACTION_SEND that carries the action
        // content.
        if (action.getActionType() == ActionType.REDIRECT) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getContent()));
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, action.getContent());
        }
        startIntent(activity, intent);
    }

    private void startIntent(Activity activity, Intent intent) {
        // Errors when starting the intent, such as no activity able to handle it, are logged and
        // swallowed, so the click handler still goes on to dismiss.
        try {
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (Exception exception) {
            Logger.e(AGCTAG, "start activity error:" + exception.getMessage());
        }
    }

    @Override
    public void displayMessage(@NonNull AppMessage message, @NonNull AGConnectAppMessagingCallback callback) {
        Logger.d(AGCTAG, "displayMessage callback");
        // A new message is ignored, not queued, while another is stored. reset rearms the display
        // and suppression state before inflation starts.
        if (hasMessage()) {
            Logger.i(AGCTAG, "some other message is being shown");
            return;
        }

        this.message = message;
        this.callback = callback;
        dismissHandler.reset();
        postInflater();
    }

    private void dismiss(Activity activity, AGConnectAppMessagingCallback.DismissType dismissType) {
        // Timers are cancelled first so they cannot fire against a window that has been removed.
        cancelTimers();
        // Nothing happens unless DisplayManager actually removed a window. A message already
        // marked displayed gets onMessageDismiss and is cleared. A message not yet marked is
        // cleared silently for any explicit type. With UNKNOWN_DISMISS_TYPE it is kept, so a pause
        // before the 5-second mark lets onResumed show it again.
        if (DisplayManager.getInstance().hide(activity)) {
            Logger.d(AGCTAG, "dismiss message, dismissType " + dismissType.name());
            if (!hasMessage()) {
                return;
            }
            if (dismissHandler.isDisplayed()) {
                Logger.d(AGCTAG, "onMessageDismiss " + message.getId());
                callback.onMessageDismiss(message, dismissType);
                clearMessage();
            }
            if (dismissType != AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE) {
                clearMessage();
            }
        }
    }

    /**
     * markDisplayed records that onMessageDisplay fired, making this one-shot per message. reset
     * in displayMessage rearms it.
     */
    private void notifyDisplayed() {
        if (hasMessage() && !dismissHandler.isDisplayed()) {
            Logger.d(AGCTAG, "onMessageDisplay " + message.getId());
            dismissHandler.markDisplayed();
            callback.onMessageDisplay(message);
        }
    }

    private void notifyClick(Action action) {
        if (hasMessage()) {
            Logger.d(AGCTAG, "onMessageClick " + message.getId());
            callback.onMessageClick(message, action);
            // Suppression is true only for SHARE; any other action type sets it back to false.
            dismissHandler.setSuppressed(action.getActionType() == ActionType.SHARE);
        }
    }

    /**
     * Records the failed message's id in DisplayedMessages. Clearing and timer cancellation run
     * even when no message is stored.
     */
    protected void notifyError() {
        if (hasMessage()) {
            callback.onMessageError(message);
            DisplayedMessages.getInstance().add(message.getId());
        }
        clearMessage();
        cancelTimers();
    }

    private boolean hasMessage() {
        return !(message == null || callback == null);
    }

    private void clearMessage() {
        // The dismiss handler is told first, before the message and callback references are
        // dropped.
        dismissHandler.onCancelled();
        callback = null;
        message = null;
    }

    private void cancelTimers() {
        displayTimer.cancel();
        autoDismissTimer.cancel();
    }
}
