/*
 * Handles two kinds of intent on one IntentService worker thread. A GCM RECEIVE intent, forwarded
 * by XplodePushReceiver, is filtered first. Its optional encrypted tracking block is then decoded
 * for a breakpoint, a Target and a possible silent app-start request. If the payload has a title
 * or a description, a notification is built and posted. Tapping that notification sends an
 * "Xplode.Open" intent back to this service, which opens the target, else the custom URI, else the
 * app's launch activity, and tracks the click. completeWakefulIntent runs in the finally block for
 * every intent of either kind.
 */
package com.quaderia.sdk;

import com.quaderia.sdk.internal.log.Logger;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.NonViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;
import com.quaderia.sdk.dependencies.v4.app.NotificationCompat;
import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.analytics.AnalyticsManager;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.SilentAppStartRequest;
import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.internal.utils.AesCrypto;
import com.quaderia.sdk.internal.utils.DeviceHelper;
import com.quaderia.sdk.internal.utils.ImageLoaderProvider;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.utils.playservices.PlayServices;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(3)
public class XplodePushService extends IntentService
{
    /**
     * The system needs a no-argument constructor to create the service; the name passed to super
     * names the worker thread.
     */
    public XplodePushService()
    {
        super("X");
    }

    /**
     * Runs on the IntentService worker thread one intent at a time, so the blocking image loads
     * below do not stall the UI.
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        try
        {
            final String action = intent.getAction();

            Context context = this;

            //el intent es un mensaje de push
            if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
            {
                // XplodePushReceiver forwards only intents that carry extras, so payload is
                // non-null on that path.
                Bundle payload = intent.getExtras();

                //no hay un payload, matamos el servicio
                if (payload.isEmpty())
                    return;

                //seguridad básica, el payload debe ser para nosotros
                if (!"gcm".equals(PlayServices.getGcmMessageType(context, intent)) || !"quaderia".equals(payload.getString("type")))
                    return;

                // Every display field is optional and may be null. Each is checked with
                // TextUtils.isEmpty before use, except summary, which is set as the content text
                // unchanged.
                String title = payload.getString("title");
                String tickerTitle = payload.getString("tickerTitle");

                String summary = payload.getString("description");
                String bigSummary = payload.getString("bigDescription");

                String bigImageUrl = payload.getString("bigImageUrl");
                String imageUrl = payload.getString("imageUrl");

                // The "iP" field holds Base64 text that is decrypted with AesCrypto into a JSON
                // object with optional fingerprint, breakpoint and target members.
                String encryptedTracking = payload.getString("iP");

                Target target = null;
                String breakpoint = null;

                //está codificado el tracking?
                if (encryptedTracking != null)
                {
                    // Only these two exception types are caught here. On either one, target and
                    // breakpoint keep whatever was set before the failure and the notification is
                    // still shown. Any other exception leaves onHandleIntent, and the finally
                    // block still runs.
                    try
                    {
                        byte[] decodableTracking = encryptedTracking.getBytes("UTF-8");
                        byte[] decodedTracking = Base64.decode(decodableTracking, Base64.NO_WRAP);

                        String secretKey = "YOUR_PUSH_PAYLOAD_KEY";
                        byte[] decryptedTracking = AesCrypto.decrypt(decodedTracking, secretKey);

                        String trackingString = new String(decryptedTracking, "UTF-8");

                        JSONObject trackingJSON = new JSONObject(trackingString);

                        //esta fingerprint?
                        JSONObject fingerprint = trackingJSON.optJSONObject("fingerprint");
                        // Only a fingerprint object whose scan flag is true triggers the silent
                        // start request; optBoolean treats a missing or non-boolean value as
                        // false.
                        if (fingerprint != null && fingerprint.optBoolean("scan"))
                        {
                            // When the app has not set up the SDK, a temporary application context
                            // and analytics are installed so the request can be built and queued.
                            if (!XplodeCore.isReady())
                            {
                                XplodeCore.setContext(context.getApplicationContext());

                                AnalyticsManager.initialize(context);
                            }

                            String advertisingId = PlayServices.getAdvertisingId(context);
                            boolean adTrackingEnabled = PlayServices.isAdTrackingEnabled(context);
                            // The device ID is collected only when Play Services is unavailable;
                            // otherwise null is passed.
                            String androidIdHash = PlayServices.isAvailable(context) ? null : DeviceHelper.getInstance().getDeviceId(context);
                            boolean rooted = DeviceHelper.getInstance().isRooted();

                            SilentAppStartRequest request = new SilentAppStartRequest(advertisingId, adTrackingEnabled, androidIdHash, rooted);

                            RequestQueue.getInstance().enqueue(request);
                            request.getResult();

                            // isReady() is checked again rather than reusing the first answer, so
                            // the temporary context is cleared only if the SDK is still not ready.
                            if (!XplodeCore.isReady())
                                XplodeCore.setContext(null);
                        }

                        // optString returns an empty string when breakpointName is missing.
                        // breakpoint can then be non-null but empty, and it is still attached to
                        // the open intent.
                        JSONObject breakpointObject = trackingJSON.optJSONObject("breakpoint");
                        if (breakpointObject != null)
                            breakpoint = breakpointObject.optString("breakpointName");

                        JSONObject targetObject = trackingJSON.optJSONObject("target");
                        // The Target built here is later put into the open intent as a Parcelable,
                        // which the Open branch casts back.
                        if (targetObject != null)
                            target = new Target(targetObject);
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        Logger.error(e, "Error decrypting push payload");
                    }
                    catch (JSONException e)
                    {
                        Logger.error(e, "Error parsing push payload JSON.");
                    }
                }

                //hay contador para el push?
                int count = -1;
                // -1 means there is no usable count. A missing key or non-numeric text such as
                // "abc" leaves it at -1, and only values above 0 reach notification.number below.
                if (payload.containsKey("count"))
                {
                    String countText = payload.getString("count");

                    try
                    {
                        count = Integer.parseInt(countText);
                    } catch (NumberFormatException ignored) {}
                }

                //está vacio el push?, no mostramos nada
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(summary))
                {
                    // A push with neither a title nor a description is silent. The tracking and
                    // fingerprint handling above has still run, but nothing is shown.
                    Logger.verbose("Silent push finished.");
                }
                else
                {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                    // DEFAULT_ALL turns on the default sound, vibration and lights.
                    // FLAG_SHOW_LIGHTS and FLAG_AUTO_CANCEL are ORed in so that tapping dismisses
                    // the notification.
                    notificationBuilder.notification.defaults = Notification.DEFAULT_ALL;
                    notificationBuilder.notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                    if (!TextUtils.isEmpty(title))
                        notificationBuilder.contentTitle = title;

                    if (!TextUtils.isEmpty(tickerTitle))
                        notificationBuilder.notification.tickerText = tickerTitle;

                    notificationBuilder.contentText = summary;
                    notificationBuilder.notification.flags |= Notification.FLAG_AUTO_CANCEL;

                    // The image loader is set up only when an image URL is present, since both
                    // image branches below depend on it.
                    if (!TextUtils.isEmpty(bigImageUrl) || !TextUtils.isEmpty(imageUrl))
                        ImageLoaderProvider.init(context.getApplicationContext());

                    //no mostramos la versión expandida si está vacía
                    if (!TextUtils.isEmpty(bigImageUrl))
                    {
                        //image loader
                        ImageSource imageRequest = new ImageSource.Builder(bigImageUrl).build();

                        //big picture style
                        NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();

                        // The expanded picture view falls back to the regular description when no
                        // bigDescription is given.
                        if (!TextUtils.isEmpty(bigSummary))
                            bigPicture.setSummaryText(bigSummary);
                        else
                            bigPicture.setSummaryText(summary);

                        //load the image
                        NonViewAware imageReq = new NonViewAware(imageRequest, ViewScaleType.CROP);
                        // loadImageSync downloads on this worker thread. If it returns null, the
                        // big-picture style is not applied and the notification keeps its normal
                        // form.
                        Bitmap imageBitmap = ImageLoaderProvider.getImageLoader().loadImageSync(imageReq);

                        if (imageBitmap != null)
                        {
                            bigPicture.bigPicture = imageBitmap;
                            notificationBuilder.setStyle(bigPicture);
                        }
                    }
                    else if (!TextUtils.isEmpty(bigSummary))
                    {
                        //style
                        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
                        // Used only when there is no bigImageUrl. The style is attached by passing
                        // the builder to its constructor, with no setStyle call.
                        bigStyle.bigText = bigSummary;
                        bigStyle.bigContentTitle = title;
                    }

                    // A count of zero or less, including the -1 default, leaves number unset.
                    if(count > 0)
                        notificationBuilder.number = count;

                    // Icon ID stored by XplodePush.register, or 0 if it never stored one.
                    int icon = SdkPreferences.get(context).getInt("GCM.icon", 0);
                    notificationBuilder.notification.icon = icon;

                    //sólo mostramos el icono grande si se definió en el payload
                    if (!TextUtils.isEmpty(imageUrl))
                    {
                        //image loader
                        ImageSource imageRequest = new ImageSource.Builder(imageUrl).build();

                        //icon size
                        float screenDensity = context.getResources().getDisplayMetrics().density;
                        // 64 dp converted to pixels: a density of 2.0 gives a 128 x 128 px
                        // request.
                        int iconSize = (int) (64 * screenDensity);

                        //load the image
                        NonViewAware imageReq = new NonViewAware(imageRequest, iconSize, iconSize, ViewScaleType.CROP);

                        Bitmap largeIcon = ImageLoaderProvider.getImageLoader().loadImageSync(imageReq);

                        if (largeIcon != null)
                            notificationBuilder.largeIcon = largeIcon;
                    }

                    // The tap comes back to this service rather than going straight to an
                    // activity, so the Open branch can choose where to go and record the click.
                    Intent openIntent = new Intent(context, XplodePushService.class);

                    openIntent.setAction("Xplode.Open");

                    //definimos una url si la hay
                    String customURI = payload.getString("custom");
                    if (!TextUtils.isEmpty(customURI))
                        openIntent.putExtra("Xplode.Open.Uri", customURI);

                    if (target != null)
                        openIntent.putExtra("Xplode.Open.T", target);

                    if (breakpoint != null)
                        openIntent.putExtra("Xplode.Open.B", breakpoint);

                    // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
                    // PendingIntent, and each new push replaces its extras.
                    notificationBuilder.contentIntent = PendingIntent.getService(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    // The notification is posted below with the fixed ID 0, so a new push replaces
                    // the one already shown instead of adding another.
                    Notification notification = NotificationCompat.getImpl().build(notificationBuilder);

                    //mostramos el push
                    notificationManager.notify(0, notification);
                }
            }
            else if ("Xplode.Open".equals(action))
            {
                // params is null when the notification carried none of the three extras, which
                // leads to the launch-activity branch.
                Bundle params = intent.getExtras();

                //inicializamos el tracking
                if (!AnalyticsManager.isInitialized())
                    AnalyticsManager.initialize(context.getApplicationContext());

                //definimos un breakpoint si viene en el push
                if (params != null)
                {
                    String breakpoint = params.getString("Xplode.Open.B");
                    // The breakpoint is only stored in XplodeCore as pending here; it is not acted
                    // on.
                    if (breakpoint != null)
                        XplodeCore.setPendingBreakpoint(breakpoint);
                }

                //checamos si hay una promoción + target
                Parcelable parcelable = params == null? null : params.getParcelable("Xplode.Open.T");

                Target target = null;

                // The Target was put there by the RECEIVE branch, and the cast relies on that.
                if (parcelable != null)
                    target = (Target) parcelable;

                if (target != null)
                {
                    Intent targetedIntent = UiUtils.getIntentForTarget(context, target);

                    if (targetedIntent != null)
                    {
                        // NEW_TASK is required because the activity is started from a service
                        // context, which has no task of its own.
                        targetedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        //abrimos el targeted activity
                        context.startActivity(targetedIntent);
                    }

                    HashMap<String, String> metadata = new HashMap<String, String>();
                    // The click is tracked with the promotion's tracking metadata even when no
                    // activity could be found for the target.
                    metadata.put("promotionTracking", target.tracking);

                    //registramos la apertura de push con tracking
                    Analytics.track("__/push/click", metadata, true);
                }
                //no hay promoción que abrir, abrimos activity personalizada
                else if (params != null && params.getString("Xplode.Open.Uri") != null)
                {
                    // Any URI string is opened with ACTION_VIEW. If no activity handles it,
                    // ActivityNotFoundException is caught and no click is tracked.
                    Uri customUri = Uri.parse(params.getString("Xplode.Open.Uri"));

                    Intent customIntent = new Intent(Intent.ACTION_VIEW);
                    customIntent.setData(customUri);
                    customIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try
                    {
                        context.startActivity(customIntent);

                        //registramos la apertura del push
                        Analytics.track("__/push/click", null, true);
                    } catch (ActivityNotFoundException ignored)
                    {
                        Logger.verbose("User does not have selected activity installed, skipping...");
                    }
                }
                //no hay uri, abrimos actividad principal
                else
                {
                    PackageManager pm = context.getPackageManager();
                    String packageName = context.getPackageName();
                    // getLaunchIntentForPackage returns null when the app has no launcher
                    // activity; the service then returns without tracking the click.
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

                    if (launchIntent == null)
                    {
                        Logger.verbose("Cannot open activity from push, missing MAIN Activity!");
                        return;
                    }

                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try
                    {
                        context.startActivity(launchIntent);

                        //registramos la apertura del push
                        Analytics.track("__/push/click", null, true);
                    }
                    catch (ActivityNotFoundException ignored)
                    {
                        Logger.verbose("Cannot open activity from push, missing MAIN Activity!");
                    }
                }
            }
        }
        finally
        {
            // Releases the wake lock taken by XplodePushReceiver.startWakefulService on every exit
            // path, including the early returns.
            XplodePushReceiver.completeWakefulIntent(intent);
        }

    }

}
