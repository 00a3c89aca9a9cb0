/*
 * Schedules numbered local pushes with exact AlarmManager alarms that target this receiver, and
 * shows them when they fire. Static methods post a Message to the Handler built in initialize,
 * whose handleMessage calls the matching instance method with the static _context. The
 * PendingIntent request code is the push id, so each id is its own alarm: setting an id again
 * replaces it and clearSchedule cancels it. Daily repeats use no repeating alarm; each delivery
 * carries its next trigger time and onReceive arms it again.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import en.co.atm.unison.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class LocalPush extends BroadcastReceiver
{
    public final static int CALLFUNC_CLEAROLDVERSIONLOCALNOTIFICATION = 0;
    public final static int CALLFUNC_CLEARSCHEDULE = 1;
    public final static int CALLFUNC_SETSCHEDULE = 2;


    /**
     * Must run before any static method, since those use _messageHandler without a null check; the
     * Handler runs work on the calling thread's looper.
     */
    public void initialize(Context context)
    {
        _context = context;

        createMessageHandler();
    }

    public void release()
    {
        _context = null;
        _messageHandler = null;
    }

    static Context _context;

    static Handler _messageHandler;

    protected void createMessageHandler()
    {
        _messageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                switch(message.what)
                {
                    case CALLFUNC_CLEAROLDVERSIONLOCALNOTIFICATION:
                        clearOldVersionLocalNotification();
                        break;

                    case CALLFUNC_CLEARSCHEDULE:
                        clearSchedule((Integer)message.obj);
                        break;

                    case CALLFUNC_SETSCHEDULE:
                        Object[] obj = (Object[])message.obj;
                        // Unpacks id, time, message, repeat and sound in the order
                        // staticSetSchedule packs them; the int and booleans arrive boxed.
                        setSchedule((Integer)obj[0], (String)(obj[1]), (String)(obj[2]), (Boolean)(obj[3]), (Boolean)(obj[4]));
                        break;
                }
            }
        };
    }

    public static void staticClearOldVersionLocalNotification()
    {
        Message msg = new Message();
        msg.what = CALLFUNC_CLEAROLDVERSIONLOCALNOTIFICATION;
        _messageHandler.sendMessage(msg);
    }

    public static void staticClearSchedule(int id)
    {
        Message msg = new Message();
        msg.what = CALLFUNC_CLEARSCHEDULE;
        msg.obj = id;
        _messageHandler.sendMessage(msg);
    }

    public static void staticSetSchedule(int id, String time, String message, boolean repeat, boolean sound)
    {
        Message msg = new Message();
        msg.what = CALLFUNC_SETSCHEDULE;
        msg.obj = new Object[]{id, time, message, repeat, sound};
        _messageHandler.sendMessage(msg);
    }

    /**
     * Cancels the alarm that LocalNotification arms, found by component LocalNotification and
     * request code 0 whatever its extras; pendingIntent.cancel also invalidates the PendingIntent
     * itself.
     */
    public void clearOldVersionLocalNotification()
    {
        AlarmManager am = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
            return;
        Intent intent = new Intent(_context, LocalNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    public void clearSchedule(int id)
    {
        AlarmManager am = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
            return;
        Intent intent = new Intent(_context, LocalPush.class);
        // Finds the alarm setNextSchedule armed for this id even without its extras, because
        // PendingIntent matching ignores extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * time must follow yyyy/MM/dd HH:mm:ss in the default time zone; if parsing fails, the
     * exception is only printed and calTime keeps the current time, so the push fires almost at
     * once.
     */
    public void setSchedule(int id, String time, String message, Boolean repeat, Boolean sound)
    {
        Calendar calTime = Calendar.getInstance();
        calTime.setTimeZone(TimeZone.getDefault());
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
            calTime.setTime(sdf.parse(time));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        long nextDoPushTime = calTime.getTimeInMillis();

        setNextSchedule(_context, id, nextDoPushTime, message, repeat, sound);
    }

    /**
     * onReceive calls this with its own context, so it does not depend on _context. When exact
     * alarms are denied on API S and later it arms nothing, which also ends a daily chain.
     */
    public void setNextSchedule(Context context, int id, long nextDoPushTime, String message, Boolean repeat, Boolean sound)
    {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
            return;
        Intent intent = new Intent(context, LocalPush.class);
        intent.putExtra("msg", message);
        intent.putExtra("sound", sound);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
            return;
        // Repeating pushes carry the time of the next run, one day later
        if(repeat)
        {
            // Only repeating pushes get id and nextTime, so a one-shot delivery reads id as -1 in
            // onReceive and is not armed again.
            intent.putExtra("id", id);
            intent.putExtra("repeat", repeat);
            // The step is a fixed 24 h, so across a daylight-saving change the local clock time
            // shifts by an hour.
            intent.putExtra("nextTime", AlarmManager.INTERVAL_DAY + nextDoPushTime);
        }
        // A trigger time already in the past is delivered at once, so a chain that fell behind
        // catches up one day per delivery.
        am.setExact(AlarmManager.RTC_WAKEUP, nextDoPushTime, PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String message = intent.getStringExtra("msg");
        Boolean sound = intent.getBooleanExtra("sound", false);

        NotificationManager notificationManager = null;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, UnisonActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker(message);
        builder.setContentTitle(context.getString(R.string.notification_title));
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        // sound adds the default sound to the lights; on API O and later the channel's settings
        // govern sound and lights instead.
        builder.setDefaults(sound ? (Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS) : Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.small_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder.setChannelId(context.getString(R.string.notification_channel));
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.notification_channel), context.getString(R.string.notification_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Same constant id as LocalNotification, so any push replaces the notification last posted
        // under it, whatever its schedule id.
        notificationManager.notify(R.string.app_name, builder.build());


        int id = intent.getIntExtra("id", -1);
        Boolean repeat = intent.getBooleanExtra("repeat", false);
        long nextTime = intent.getLongExtra("nextTime", 0);
        // Arms again only deliveries carrying repeat, a non-negative id and a nextTime. Example: a
        // repeating push at 09:00 arrives with nextTime 09:00 the next day; it is armed for then,
        // with nextTime one day further on.
        if(repeat && id >= 0 && nextTime > 0)
        {
            setNextSchedule(context, id, nextTime, message, repeat, sound);
        }
    }
}
