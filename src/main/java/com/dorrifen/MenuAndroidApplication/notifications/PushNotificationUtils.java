/*
 * Turns incoming push messages into posted Android notifications and also builds the local
 * "arrived" and background-location notifications. A remote message is parsed into a
 * NotificationMessage by one of three readers, chosen by its data keys. The builder then picks a
 * title, body, style and tap intent, and the result is posted, sent out as an in-app broadcast,
 * and checked for cancel or refund events. Each intent builder stores the current Custom in the
 * shared singleton field. The title and body fields are rewritten by every builder call. The
 * broadcast reads body, so the builder must run before the broadcast.
 */
package com.dorrifen.MenuAndroidApplication.notifications;

import static com.dorrifen.menuwhite.flows.PopupFlow.ORDER_FEEDBACK;
import static com.dorrifen.menuwhite.flows.PopupFlow.STATUS;
import static com.dorrifen.sdk.pushnotifications.models.Custom.Event.CANCELED;
import static com.dorrifen.sdk.pushnotifications.models.Custom.Event.DEEPLINK;
import static com.dorrifen.sdk.pushnotifications.models.Custom.Event.I_AM_HERE_NUDGE;
import static com.dorrifen.sdk.pushnotifications.models.Custom.Event.PUNCH_NOTIFICATION;
import static com.dorrifen.sdk.pushnotifications.models.Custom.Event.REFERRAL_SUCCESS;
import static com.dorrifen.sdk.pushnotifications.models.Custom.Event.REFUND;
import static com.dorrifen.sdk.pushnotifications.models.Custom.Event.SYSTEM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.dorrifen.MenuAndroidApplication.DeepLinkActivity;
import com.dorrifen.MenuAndroidApplication.Menu;
import com.dorrifen.MenuAndroidApplication.R;
import com.dorrifen.MenuAndroidApplication.SplashActivity;
import com.dorrifen.menuwhite.activities.PopupActivity;
import com.dorrifen.menuwhite.utils.DeepLinkUtils;
import com.dorrifen.sdk.models.OptinStatus;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.pushnotifications.models.Custom;
import com.dorrifen.sdk.pushnotifications.models.Custom.Event;
import com.dorrifen.sdk.pushnotifications.models.NotificationMessage;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.utils.Preferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;

public class PushNotificationUtils {

    private static final String NOTIFICATION_KEY_BADGE = "badge";
    private static final String NOTIFICATION_KEY_MESSAGE = "message";
    private static final String NOTIFICATION_KEY_TITLE = "title";
    private static final String NOTIFICATION_KEY_N = "n";
    private static final String NOTIFICATION_KEY_PAYLOAD = "payload";
    private static final String NOTIFICATION_KEY_CUSTOM = "custom";
    private static final String PUNCH_NOTIFICATION_TYPE = "notification_type";
    /**
     * The process-wide singleton; only the first context passed to getInstance is kept, as its
     * application context.
     */
    private static PushNotificationUtils instance;
    private StringResourceManager resources = StringResourceManager.get();
    private MenuCoreModule coreModule = MenuCoreModule.get();
    /**
     * Holds the application context, which createIntent and createBroadcastIntent cast to Menu to
     * see whether an activity is showing.
     */
    private Context context;
    /**
     * Holds the last notification payload, set by the intent builders or by a background
     * broadcast, and read back later through getCustom until clearNotification drops it.
     */
    private Custom custom;
    private static String MENU_CHANNEL_ID = "MENU_CHANNEL_ID";
    private static String MENU_CHANNEL_NAME = "MENU_CHANNEL_NAME";

    // Using notification channels for the gps tracking to avoid notification
    // sound to notify user that the app is doing bg location
    private static String MENU_SILENT_CHANNEL_ID = "MENU_SILENT_CHANNEL_ID";
    private static String MENU_SILENT_CHANNEL_NAME = "MENU_SILENT_CHANNEL_NAME";
    /**
     * Overwritten by each getNotificationCompatBuilder call with the text that was actually shown.
     */
    private String title;
    protected String body;

    private PushNotificationUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static PushNotificationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationUtils(context);
        }
        return instance;
    }

    /**
     * Builds an IN_VENUE payload locally from localized strings and sends it down the same path as
     * remote messages. So it is posted and also broadcast, since IN_VENUE is not one of the
     * excluded events.
     */
    public void showNotificationArrivedSmartOrder(Context context, long orderId) {
        Custom arrivedNotificationCustom = new Custom();
        arrivedNotificationCustom.setEvent(Custom.Event.IN_VENUE);
        arrivedNotificationCustom.setTitle(resources.getString("welcome"));
        arrivedNotificationCustom.setOrderId(orderId);
        arrivedNotificationCustom.setNotificationId(generateNotificationId());

        NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.setCustom(arrivedNotificationCustom);
        notificationMessage.setMessage(resources.getString("expect_notification"));

        showNotification(context,
            notificationMessage,
            arrivedNotificationCustom.getTitle(),
            notificationMessage.getMessage());
    }

    /**
     * Title and body come from the message's notification block; the parsed data wins over them
     * inside the builder when present.
     */
    public void showNotification(Context context, RemoteMessage remoteMessage) {
        NotificationMessage message = parseMessage(remoteMessage);
        showNotification(context,
            message,
            getNotificationTitle(remoteMessage),
            getNotificationBody(remoteMessage));
    }

    private void showNotification(Context context,
        NotificationMessage message,
        String title,
        String body) {
        // Runs first so that this.title and this.body are set before createBroadcastIntent reads
        // body below.
        NotificationCompat.Builder builder = getNotificationCompatBuilder(message, title, body);

        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26 on. Re-creating a channel with the same id is harmless,
        // so this runs for every notification to be sure the channel is there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager);
        }

        // Parsed notification-payload messages stay UNKNOWN unless their "event" data is "cancel".
        boolean isUnknownEvent =
            message.getCustom() == null || message.getCustom().getEvent() == Custom.Event.UNKNOWN;

        // Known events are posted whatever the stored opt-in status. Unknown events, or a missing
        // manager, go to the fallback, which honours that status.
        if (!isUnknownEvent && notificationManager != null) {
            notificationManager.notify(message.getCustom().getNotificationId(),
                builder.build());
        } else {
            // Modify notification content so it opens the app.
            modifyAndNotifyUnknownNotification(message, builder);
        }

        // SYSTEM, nudge and referral notifications are only shown. Every other known event is also
        // broadcast inside the app package.
        if (!isUnknownEvent && message.getCustom().getEvent() != SYSTEM &&
            message.getCustom().getEvent() != I_AM_HERE_NUDGE
            && message.getCustom().getEvent() != REFERRAL_SUCCESS) {
            Intent intent = createBroadcastIntent(message.getCustom());
            context.sendBroadcast(intent);
        }

        checkForCancelledOrder(message);
    }

    /**
     * Example: a notification-payload message with event "cancel" and order_id "42" yields
     * CANCELED with order 42, so location tracking for order 42 is stopped.
     */
    private void checkForCancelledOrder(NotificationMessage message) {
        if (message.getCustom() != null) {
            Event event = message.getCustom().getEvent();
            long orderId = message.getCustom().getOrderId();
            if (event == CANCELED || event == REFUND) {
                coreModule.stopAnyLocationTracking(orderId);
            }
        }
    }

    public void setCustom(Custom custom) {
        this.custom = custom;
    }

    public Custom getCustom() {
        return custom;
    }

    public void clearNotification() {
        custom = null;
    }

    /**
     * Resets the tap intent from the same payload and posts only when the stored push opt-in
     * status is anything other than DISABLED.
     */
    private void modifyAndNotifyUnknownNotification(NotificationMessage message,
        NotificationCompat.Builder builder) {

        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent intent = createIntent(message.getCustom());
        builder.setContentIntent(intent);

        OptinStatus status = Preferences.getPushNotificationOptInStatus(context);
        boolean isNotificationOptIn = status != OptinStatus.DISABLED;

        if (notificationManager != null && isNotificationOptIn) {
            notificationManager.notify(message.getCustom().getNotificationId(),
                builder.build());
        }
    }

    /**
     * Stamps the receive time on the payload before building. A payload title overrides the passed
     * title when it is non-empty, and the message text overrides the passed body when it is
     * non-null.
     */
    private NotificationCompat.Builder getNotificationCompatBuilder(NotificationMessage message,
        String title,
        String body) {
        long timeStamp = Calendar.getInstance().getTimeInMillis();
        message.getCustom().setReceivedTimestamp(timeStamp);

        NotificationCompat.Style style;
        // An image URL switches to big-picture style. The download happens right here, so building
        // blocks until it finishes or fails.
        if (message.getImageUrl() != null) {
            style = new NotificationCompat.BigPictureStyle().bigPicture(getBitmapfromUrl(message.getImageUrl()));
        } else {
            style = new NotificationCompat.BigTextStyle().bigText(message.getMessage());
        }

        this.title =
            message.getCustom() != null && !TextUtils.isEmpty(message.getCustom().getTitle())
                ? message.getCustom().getTitle()
                : title;

        this.body = message.getMessage() != null ? message.getMessage() : body;

        // The channel id is ignored below API 26, and high priority is what older versions use in
        // its place. The light blinks 200 ms on and 1000 ms off.
        return new NotificationCompat.Builder(context, MENU_CHANNEL_ID)
            .setContentIntent(createIntent(message.getCustom()))
            .setContentTitle(this.title)
            .setContentText(this.body).setSmallIcon(getSmallIcon())
            .setColor(context.getResources().getColor(R.color.icLauncherBackground))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setLights(0xFF6600, 200, 1000)
            .setAutoCancel(true)
            .setStyle(style)
            .setPriority(Notification.PRIORITY_HIGH);
    }

    /**
     * Opens a plain HTTP(S) connection on the calling thread and decodes the stream. Any
     * exception, such as a bad URL or an IO error, gives null.
     */
    public Bitmap getBitmapfromUrl(Uri imageUrl) {
        try {
            URL url = new URL(imageUrl.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            return null;
        }
    }

    private int getSmallIcon() {
        return R.mipmap.small_notification_icon;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel notificationChannel = new NotificationChannel(
            MENU_CHANNEL_ID,
            MENU_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createSilentNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel notificationChannel = new NotificationChannel(
            MENU_SILENT_CHANNEL_ID,
            MENU_SILENT_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Key order decides the format: "custom" JSON first, then the "n" key of punch messages, else
     * the notification block. Each reader sets a Custom, to which a fresh id is then given.
     */
    private NotificationMessage parseMessage(RemoteMessage remoteMessage) {
        NotificationMessage message = new NotificationMessage();
        if (remoteMessage.getData().containsKey(NOTIFICATION_KEY_CUSTOM)) {
            initDataMessage(message, remoteMessage);
        } else if (remoteMessage.getData().containsKey(NOTIFICATION_KEY_N)) {
            initPunchMessage(message, remoteMessage);
        } else {
            initNotificationMessage(message, remoteMessage);
        }

        message.getCustom().setNotificationId(generateNotificationId());

        return message;
    }

    /**
     * Title comes from "title" and text from "payload", each defaulting to an empty string.
     * Example: notification_type "system" (the case is ignored) gives SYSTEM; any other value, or
     * no key, gives PUNCH_NOTIFICATION.
     */
    private void initPunchMessage(NotificationMessage message, RemoteMessage remoteMessage) {
        Custom custom = new Custom();
        custom.setTitle(remoteMessage.getData().containsKey(NOTIFICATION_KEY_TITLE)
            ? remoteMessage.getData().get(NOTIFICATION_KEY_TITLE)
            : "");

        boolean containsSystemKey =
            remoteMessage.getData().containsKey(PUNCH_NOTIFICATION_TYPE) &&
                remoteMessage.getData()
                    .get(PUNCH_NOTIFICATION_TYPE)
                    .equalsIgnoreCase(Custom.Event.SYSTEM.name());

        custom.setEvent(containsSystemKey ? Custom.Event.SYSTEM : PUNCH_NOTIFICATION);
        message.setCustom(custom);
        message.setMessage(remoteMessage.getData().containsKey(NOTIFICATION_KEY_PAYLOAD)
            ? remoteMessage.getData().get(NOTIFICATION_KEY_PAYLOAD)
            : "");
    }

    /**
     * Copies title, image and body from the notification block, then derives event and order id
     * from the data map.
     */
    private void initNotificationMessage(NotificationMessage message,
        RemoteMessage remoteMessage) {
        Custom custom = new Custom();
        custom.setTitle(getNotificationTitle(remoteMessage));
        setCustomEventWorkaround(custom, remoteMessage);
        message.setImageUrl(getNotificationImageUrl(remoteMessage));
        message.setMessage(getNotificationBody(remoteMessage));
        message.setCustom(custom);
    }

    /**
     * The whole Custom, event and ids included, is read by Gson from the JSON string under
     * "custom"; the text comes from "message", else null.
     */
    private void initDataMessage(NotificationMessage message, RemoteMessage remoteMessage) {
        message.setCustom(remoteMessage.getData().containsKey(NOTIFICATION_KEY_CUSTOM)
            ? new Gson().fromJson(remoteMessage.getData().get(NOTIFICATION_KEY_CUSTOM),
            Custom.class)
            : null);
        message.setMessage(
            remoteMessage.getData().containsKey(NOTIFICATION_KEY_MESSAGE)
                ? remoteMessage.getData().get(NOTIFICATION_KEY_MESSAGE)
                : null);
    }

    /**
     * Picks the tap target. Deep-link and referral events open DeepLinkActivity. Otherwise, when
     * an activity is showing and the event is not a punch, the popup is brought forward. Otherwise
     * SplashActivity opens. Each builder also stores the payload in this.custom.
     */
    private PendingIntent createIntent(Custom custom) {
        boolean isForeground = ((Menu) context).getCurrentActivity() != null;

        // Request code 0 with UPDATE_CURRENT means intents for the same activity share one
        // PendingIntent, whose extras are replaced by the newest notification.
        return PendingIntent.getActivity(context,
            0,
            custom.getEvent() == DEEPLINK || custom.getEvent() == REFERRAL_SUCCESS
                ? createDeepLinkIntent(custom)
                : isForeground && custom.getEvent() != PUNCH_NOTIFICATION
                ? createBringToFrontIntent(custom)
                : createActivityIntent(custom),
            getIntentFlags());
    }

    private int getIntentFlags() {
        int intentFlags;
        // FLAG_IMMUTABLE exists only from API 23, so older versions get UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return intentFlags;
    }

    /**
     * With an activity showing, the payload goes to the core module straight away. Otherwise it is
     * kept here for the next launch to read. The broadcast itself carries only the body text.
     */
    private Intent createBroadcastIntent(Custom custom) {
        boolean isForeground = ((Menu) context).getCurrentActivity() != null;

        Intent intent = new Intent("notification_receiver").setPackage(context.getPackageName());

        intent.putExtra("notification_body_message", this.body);

        if (isForeground) {
            coreModule.setNotificationMessage(custom);
        } else {
            this.custom = custom;
        }

        return intent;
    }

    /**
     * A feedback URL selects the order-feedback popup; without one, the status popup is shown. The
     * payload is also attached as the "custom" extra.
     */
    private Intent createBringToFrontIntent(Custom custom) {
        this.custom = custom;
        Intent intent = new Intent(context, PopupActivity.class);
        if (this.custom != null && this.custom.getFeedbackAppUrl() != null) {
            ORDER_FEEDBACK.attachTo(intent);
        } else {
            STATUS.attachTo(intent);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("custom", custom);
        return intent;
    }

    private Intent createActivityIntent(Custom custom) {
        this.custom = custom;
        // In case of closed app, intent to splash activity should be created.
        // This activity will read saved notification and redirect to proper activity.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Non-referral events use the payload's deep-link URL as the intent data.
     */
    private Intent createDeepLinkIntent(Custom custom) {
        this.custom = custom;
        Intent intent = new Intent(context, DeepLinkActivity.class);

        // Referral success notifications get a deeplink built from the benefit type
        if (custom.getEvent() == REFERRAL_SUCCESS) {
            intent.setData(createCustomDeeplinkForReferral(custom));
        } else {
            intent.setData(Uri.parse(custom.getDeepLinkUrl()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Uri createCustomDeeplinkForReferral(Custom custom) {
        Uri.Builder referralDeeplinkBuilder = new Uri.Builder();
        referralDeeplinkBuilder.scheme("shop.example");
        if (custom.getReferralBenefitType().equals("LoyaltyPoints")) {
            referralDeeplinkBuilder.authority(DeepLinkUtils.Type.REFERRAL_LOYALTY.name());
        } else {
            referralDeeplinkBuilder.authority(DeepLinkUtils.Type.REFERRAL_OFFER.name());
        }
        return referralDeeplinkBuilder.build();
    }

    private int generateNotificationId() {
        return (int) System.currentTimeMillis() / 1000;
    }

    /**
     * Makes sure the silent channel exists, then returns an ongoing notification whose action
     * fires the caller's closeIntent. It is returned without being posted.
     */
    public Notification createNotificationForBgLocation(PendingIntent closeIntent) {
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createSilentNotificationChannel(notificationManager);
        }

        Spannable spannableTitle =
            new SpannableString(resources.getString("freshest_meal"));
        // Bold style spans the whole title, from 0 to its length.
        spannableTitle.setSpan(new StyleSpan(Typeface.BOLD),
            0,
            spannableTitle.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, MENU_SILENT_CHANNEL_ID).setContentTitle(
                spannableTitle)
                .setTicker(spannableTitle).setSmallIcon(
                R.mipmap.small_notification_icon)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_delete,
                    resources.getString("stop_tracking"),
                    closeIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(
                    resources.getString("we_tracking_location")));

        // Build the notification and return it
        return builder.build();
    }

    /**
     * Workaround to set custom event and order id from the "event" and "order_id" data keys.
     */
    private void setCustomEventWorkaround(Custom custom, RemoteMessage remoteMessage) {
        // UNKNOWN stays unless "event" is exactly "cancel". A non-numeric "order_id" throws
        // NumberFormatException out of parseMessage.
        custom.setEvent(Event.UNKNOWN);
        for (Map.Entry<String, String> entry :
            remoteMessage.getData().entrySet()) {
            String key = entry.getKey();
            switch (key) {
                case "event":
                    if ("cancel".equals(entry.getValue())) {
                        custom.setEvent(CANCELED);
                    }
                    break;
                case "order_id":
                    custom.setOrderId(Long.parseLong(entry.getValue()));
                    break;
            }
        }
    }

    // RemoteMessage keeps these on its Notification, which data-only messages do not have.
    private static String getNotificationTitle(RemoteMessage remoteMessage) {
        // Null for data-only messages, so callers fall back to values parsed from the data map.
        return remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : null;
    }

    private static String getNotificationBody(RemoteMessage remoteMessage) {
        return remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
    }

    private static Uri getNotificationImageUrl(RemoteMessage remoteMessage) {
        return remoteMessage.getNotification() != null ? remoteMessage.getNotification().getImageUrl() : null;
    }
}
