package com.galrotix.epicentrk.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.data.PushMessageType;
import com.galrotix.epicentrk.event.BarCodeMessageFromPushReceived;
import com.galrotix.epicentrk.event.MessageFromPushReceived;
import com.galrotix.epicentrk.event.PayMesaageFromPushReceived;
import com.galrotix.epicentrk.event.RefreshUnreadMessagesCountEvent;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.model.PayMessage;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.BarcodeFromPush;
import com.galrotix.epicentrk.repository.data.RequestConfirmPushPojo;
import com.galrotix.epicentrk.repository.data.RequestRegistrationIDPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.galrotix.epicentrk.tools.PushParser;
import com.galrotix.epicentrk.view.activity.AuthActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Turns FCM pushes into system notifications and EventBus events, and sends refreshed tokens to
 * the backend under the stored phone number.
 */
public class FCMPushReceiverService extends FirebaseMessagingService {

    private static final String TAG = "RegIntentService";
    private IModel mModel = new Model();
    private Subscription mRegistrationIDSubscription;
    /** Picasso holds a Target weakly, so each image load's target is kept here until it ends. */
    private static final Set<Target> sImageTargets = new HashSet<>();


    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Log.e("MSG_FROM_FIRE", message.getData().toString());
        String from = message.getFrom();
        // Only messages whose sender equals this exact value go on; all others are dropped before
        // any parsing.
        if (!"YOUR_FCM_SENDER_ID".equals(from)) {
            // Ignore the message if sender ID does not match
            return;
        }
        Map<String, String> keysAndValues = new HashMap<>();
        // A "keysandvalues" field holding a JSON object replaces the raw data map; without that
        // field the raw data map is used as is.
        if (message.getData().size() > 0 && message.getData().containsKey("keysandvalues")) {
            // HTML escaping is off, so nested values keep characters such as < and = unchanged
            // when written back to JSON text.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            new TypeToken<Map<String, String>>() {
            }.getType();

            // Throws if the field is not valid JSON or is not a JSON object.
            JsonObject json = JsonParser.parseString(message.getData().get("keysandvalues")).getAsJsonObject();
            Map<String, String> retMap = new HashMap<>();

            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // String primitives are stored without quotes; numbers, booleans, arrays and
                // objects are stored as JSON text, e.g. {"a":"x","b":5,"c":[1]} gives a=x, b=5,
                // c=[1].
                boolean isString = entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString();
                if (isString) {
                    Log.d("isString", "value = " + entry.getValue().getAsString());
                }
                retMap.put(entry.getKey(), isString ? entry.getValue().getAsString() : gson.toJson(entry.getValue()));
            }
            keysAndValues = retMap;


        } else {
            keysAndValues = message.getData();
        }
        // A data-only push has no notification part; its notification is shown without a title.
        String title = message.getNotification() == null ? null : message.getNotification().getTitle();

        if (keysAndValues.containsKey("PUSH_TYPE")) {

            String pushType = keysAndValues.get("PUSH_TYPE");

            // The match ignores case. requireNonNull throws if the key is present but mapped to
            // null.
            if (Objects.requireNonNull(pushType).equalsIgnoreCase(PushMessageType.PUSH_TYPE_PAY.name())) {
                // amount and balance must be integer strings; a missing or non-numeric value
                // throws NumberFormatException. The pay event is posted before the chat
                // notification is built.
                PayMessage payMessage = new PayMessage(Integer.parseInt(keysAndValues.get("amount")), Integer.parseInt(keysAndValues.get("balance")));
                notifyMessageReceived(payMessage);
                ChatEntry pushEntry = PushParser.getPushEntry(keysAndValues);
                generateNotification(this, pushEntry, keysAndValues, title);
                // Only an explicit "true", in any case, hands the entry on. That also raises the
                // unread count and sends the delivery confirmation.
                if (keysAndValues.containsKey("SHOW_TASK") && keysAndValues.get("SHOW_TASK").equalsIgnoreCase("true")) {
                    notifyMessageReceived(pushEntry);
                }
            } else {
                ChatEntry pushEntry = PushParser.getPushEntry(keysAndValues);
                generateNotification(this, pushEntry, keysAndValues, title);
                if (keysAndValues.containsKey("SHOW_TASK") && keysAndValues.get("SHOW_TASK").equalsIgnoreCase("true")) {
                    notifyMessageReceived(pushEntry);
                }
            }
        } else {
            // Without PUSH_TYPE the entry is always handed on to listeners.
            ChatEntry pushEntry = PushParser.getPushEntry(keysAndValues);
            generateNotification(this, pushEntry, keysAndValues, title);
            notifyMessageReceived(pushEntry);
        }
    }

    /**
     * The builder is chosen by API level because API 26 and later post through a notification
     * channel.
     */
    public static void generatePayNotification(Context context, BarcodeFromPush barcodeFromPush) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            createPreOreoNotification(context, barcodeFromPush);
        } else {
            createOreoNotification(context, barcodeFromPush);
        }
    }

    public static void generatePayNotification(Context context, PayMessage payMessage) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            createPreOreoNotification(context, payMessage);
        } else {
            createOreoNotification(context, payMessage);
        }
    }

    /**
     * Every payload field is copied into the Bundle, so a tap delivers the full push data to
     * AuthActivity.
     */
    public static void generateNotification(Context context, ChatEntry chatEntry, Map<String, String> keysAndValues, String fcmNotificationTitle) {

        Bundle bundle = new Bundle();
        for (String key : keysAndValues.keySet()) {
            bundle.putString(key, keysAndValues.get(key));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            createPreOreoNotification(context, chatEntry, bundle, fcmNotificationTitle);
        } else {
            createOreoNotification(context, chatEntry, bundle, fcmNotificationTitle);
        }
    }

    private static void createPreOreoNotification(Context mContext, BarcodeFromPush barcodeFromPush) {
        Log.d("barcode", barcodeFromPush.toString());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // Integer division by 100 truncates, e.g. a balance of "12550" shows 125. A non-numeric
        // balance throws.
        bigTextStyle.bigText("Вам видано сертифікат на " + Integer.parseInt(barcodeFromPush.getBalance()) / 100);
        builder.setSmallIcon(R.drawable.ic_main_icon_pepsell)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_main_icon_pepsell))
                .setContentTitle("Новий сертифікат")
                .setContentText("\"Вам видано сертифікат на " + Integer.parseInt(barcodeFromPush.getBalance()) / 100)
                .setAutoCancel(true)
                .setStyle(bigTextStyle)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        builder.setDefaults(2131886126);
        builder.setCategory(NotificationCompat.CATEGORY_EVENT);
        builder.setColor(ContextCompat.getColor(mContext, R.color.red));

        // The notification ID comes from hashCode(), so a later post with the same hash replaces
        // this one.
        notificationManagerCompat.notify(barcodeFromPush.hashCode(), builder.build());
    }

    private static void createPreOreoNotification(Context mContext, PayMessage payMessage) {
        Log.d("chatEntry", payMessage.toString());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // Integer division truncates, e.g. an amount of 1999 shows 19.
        bigTextStyle.bigText("Зараховано балів: " + payMessage.getAmount() / 100);
        builder.setSmallIcon(R.drawable.ic_main_icon_pepsell)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_main_icon_pepsell))
                .setContentTitle("Завдання оплачено")
                .setContentText("На баланс зараховано балів: " + payMessage.getAmount() / 100)
                .setAutoCancel(true)
                .setStyle(bigTextStyle)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        builder.setDefaults(2131886126);
        builder.setCategory(NotificationCompat.CATEGORY_EVENT);
        builder.setColor(ContextCompat.getColor(mContext, R.color.red));

        notificationManagerCompat.notify(payMessage.hashCode(), builder.build());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createOreoNotification(Context mContext, BarcodeFromPush barcodeFromPush) {
        // On API 26 and later, a notification posted to a channel id that does not exist is not
        // shown.
        Notification.Builder builder = new Notification.Builder(mContext, "ic_channel_sound");
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is posted if the system service is unavailable.
        if (notificationManager != null) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText("Вам видано сертифікат на " + Integer.parseInt(barcodeFromPush.getBalance()) / 100);
            builder.setSmallIcon(R.drawable.ic_main_icon_pepsell)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_main_icon_pepsell))
                    .setContentTitle("Новий сертифікат")
                    .setContentText("Вам видано сертифікат на " + Integer.parseInt(barcodeFromPush.getBalance()) / 100)
                    .setAutoCancel(true)
                    .setChannelId("ic_channel_sound")
                    .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    .setStyle(bigTextStyle)
                    .setCategory(Notification.CATEGORY_MESSAGE);

            builder.setDefaults(2131886126);
            notificationManager.notify(barcodeFromPush.hashCode(), builder.build());
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createOreoNotification(Context mContext, PayMessage payMessage) {
        Notification.Builder builder = new Notification.Builder(mContext, "ic_channel_sound");
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText("На баланс зараховано балі: " + payMessage.getAmount() / 100);
            builder.setSmallIcon(R.drawable.ic_main_icon_pepsell)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_main_icon_pepsell))
                    .setContentTitle("Завдання оплачено")
                    .setContentText("На баланс зараховано балів: " + payMessage.getAmount() / 100)
                    .setAutoCancel(true)
                    .setChannelId("ic_channel_sound")
                    .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    .setStyle(bigTextStyle)
                    .setCategory(Notification.CATEGORY_MESSAGE);

            builder.setDefaults(2131886126);
            notificationManager.notify(payMessage.hashCode(), builder.build());
        }
    }

    private static void notifyMessageReceived(BarcodeFromPush barcodeFromPush) {
        EventBus.getDefault().post(new BarCodeMessageFromPushReceived(barcodeFromPush));
    }

    private static void notifyMessageReceived(PayMessage payMessage) {
        EventBus.getDefault().post(new PayMesaageFromPushReceived(payMessage));
    }

    /**
     * Counts the entry as unread only when it carries no error. It then sends a delivery
     * confirmation and always posts the entry to listeners.
     */
    private static void notifyMessageReceived(ChatEntry chatEntry) {
        Log.d("push", chatEntry.toString());
        String error = chatEntry.getPushMessageError();
        if (error == null) {
            int unreadMessagesCount = SharedPreferencesHelper.getInstance().getIntValue("UNREAD_MESSAGES_COUNT");
            unreadMessagesCount++;
            SharedPreferencesHelper.getInstance().putIntValue("UNREAD_MESSAGES_COUNT", unreadMessagesCount);
            EventBus.getDefault().post(new RefreshUnreadMessagesCountEvent());

        }
        IModel model = new Model();
        String userPhoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
        try {
            // The signature covers "reg_balance" followed by the phone number.
            String signature = KeyStoreHelper.getInstance().generateSignature("reg_balance" + userPhoneNumber);
            // The error, null when none, is sent along with the entry id.
            model.sendConfirmPushRequest(new RequestConfirmPushPojo(userPhoneNumber, chatEntry.getEntryId(), error, signature)).subscribeOn(Schedulers.newThread())
                    .subscribe(response -> { }, throwable -> Log.e("ConfirmPush", String.valueOf(throwable.getMessage())));
        } catch (NullPointerException e) {
        }
        EventBus.getDefault().post(new MessageFromPushReceived(chatEntry));
    }

    /**
     * PUSH_TYPE is put after putExtras, so the intent always carries PUSH_TYPE_TASK whatever the
     * payload held.
     */
    private static PendingIntent getPendingIntent(Context mContext, Bundle bundle) {
        Intent intent = new Intent(mContext, AuthActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("PUSH_TYPE", "PUSH_TYPE_TASK");
        // CLEAR_TOP with SINGLE_TOP reuses an existing AuthActivity, delivering through
        // onNewIntent instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A time-based request code keeps each PendingIntent distinct, so UPDATE_CURRENT does not
        // overwrite another notification's extras.
        return PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createOreoNotification(Context mContext, ChatEntry chatEntry, Bundle bundle, String fcmNotificationTitle) {
        Log.d("GEN NOT", chatEntry.toString());
        Notification.Builder builder = new Notification.Builder(mContext, "ic_channel_sound").setGroup("NOTIF_GROUP_TASK");
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            // fromHtml turns markup into plain text so tags are not shown literally. getText()
            // must not be null.
            bigTextStyle.bigText(Html.fromHtml(chatEntry.getText()).toString());
            builder.setSmallIcon(R.drawable.ic_main_icon_pepsell)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_main_icon_pepsell))
                    .setContentTitle(fcmNotificationTitle)
                    .setContentText(Html.fromHtml(chatEntry.getText()).toString())
                    .setAutoCancel(true)
                    .setChannelId("ic_channel_sound")
                    .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    .setStyle(bigTextStyle)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setGroup("NOTIF_GROUP_TASK")
                    .setContentIntent(getPendingIntent(mContext, bundle));

            // Without an image URL the notification is posted at once; otherwise posting waits for
            // the image load.
            if (TextUtils.isEmpty(chatEntry.getImageUrl())) {
                // The ID comes from the entry id, so a repeated push for the same entry replaces
                // the earlier notification.
                notificationManager.notify(chatEntry.getEntryId().hashCode(), builder.build());
            } else {

                // Posted to the main looper because Picasso's into() must be called on the main
                // thread.
                new Handler(mContext.getMainLooper()).post(() -> Picasso.get().load(chatEntry.getImageUrl()).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        sImageTargets.remove(this);
                        builder.setLargeIcon(getCircleBitmap(bitmap));
                        // Here the picture also replaces the big-text style; the pre-Oreo path
                        // only swaps the large icon.
                        builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap));
                        notificationManager.notify(chatEntry.getEntryId().hashCode(), builder.build());
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        sImageTargets.remove(this);
                        // If the image fails to load, the notification is still posted with the
                        // default icon.
                        notificationManager.notify(chatEntry.getEntryId().hashCode(), builder.build());
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // Called by into() just before the load is queued.
                        sImageTargets.add(this);
                    }
                }));
            }

        }
    }

    private static void createPreOreoNotification(Context mContext, ChatEntry chatEntry, Bundle bundle, String fcmNotificationTitle) {

        Log.d("chatEntry", chatEntry.toString());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(Html.fromHtml(chatEntry.getText()).toString());
        builder.setSmallIcon(R.drawable.ic_main_icon_pepsell)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_main_icon_pepsell))
                .setContentTitle(fcmNotificationTitle)
                .setContentText(Html.fromHtml(chatEntry.getText()).toString())
                .setAutoCancel(true)
                .setStyle(bigTextStyle)
                .setGroup("NOTIF_GROUP_TASK")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(getPendingIntent(mContext, bundle));

        // Replaces the DEFAULT_ALL set in the chain above.
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setColor(ContextCompat.getColor(mContext, R.color.red));
        if (TextUtils.isEmpty(chatEntry.getImageUrl())) {
            notificationManagerCompat.notify(chatEntry.getEntryId().hashCode(), builder.build());
        } else {

            new Handler(mContext.getMainLooper()).post(() -> Picasso.get().load(chatEntry.getImageUrl()).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    sImageTargets.remove(this);
                    builder.setLargeIcon(getCircleBitmap(bitmap));
                    notificationManagerCompat.notify(chatEntry.getEntryId().hashCode(), builder.build());
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    sImageTargets.remove(this);
                    notificationManagerCompat.notify(chatEntry.getEntryId().hashCode(), builder.build());
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    sImageTargets.add(this);
                }
            }));
        }
    }

    /**
     * Crops to a circle: a white disc is drawn, then SRC_IN keeps bitmap pixels only inside it.
     * The radius is half the width, so a 200x100 image gets radius 100 centred at (100,50),
     * clipped top and bottom. Null input returns null.
     */
    private static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint.setAntiAlias(true);
            // Start fully transparent so pixels outside the disc stay transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }
        return null;
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(FCMPushReceiverService.TAG, "Refreshed token received");
        // Without a stored phone number the refreshed token is not sent.
        if (!SharedPreferencesHelper.getInstance().getStringValue("Phone_Number").equals("")) {
            sendRegistrationToServer(token);
        }
    }

    private void sendRegistrationToServer(String token) {
        String phoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");

        RequestRegistrationIDPojo registrationIDPojo = new RequestRegistrationIDPojo(phoneNumber, token, null);
        RequestSignatureManager.sign(registrationIDPojo);
        mRegistrationIDSubscription = mModel.sendRegistrationIDRequest(registrationIDPojo).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::registrationIDHandler, this::registrationIDResponseException);

    }

    /**
     * Both outcomes only release the subscription; the response is not inspected.
     */
    private void registrationIDHandler(Response<JsonElement> response) {
        if (!mRegistrationIDSubscription.isUnsubscribed()) {
            mRegistrationIDSubscription.unsubscribe();
        }
    }

    private void registrationIDResponseException(Throwable throwable) {
        if (!mRegistrationIDSubscription.isUnsubscribed()) {
            mRegistrationIDSubscription.unsubscribe();
        }
    }
}
