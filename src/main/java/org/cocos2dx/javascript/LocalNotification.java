/*
 * Schedules and shows local notifications: one BroadcastReceiver class both arms AlarmManager
 * alarms that target itself and turns each delivered alarm into a notification. Callers use the
 * static methods, which post a Message to the Handler built in initialize, and handleMessage runs
 * clear, scheduleLeague or schedule with the static _context. Every alarm here uses the same
 * component and request code 0, so each new schedule replaces the previous one and clear cancels
 * whichever is armed. League alarms arm the next slot again from onReceive, forming a chain
 * through the daily slots.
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
import android.util.Log;

import androidx.core.app.NotificationCompat;

import en.co.atm.unison.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class LocalNotification extends BroadcastReceiver
{
    public final static int CALLFUNC_CLEAR = 0;
    public final static int CALLFUNC_SCHEDULELEAGUE = 1;
    public final static int CALLFUNC_SCHEDULE = 2;

    /**
     * Must run before any static method, because those dereference _messageHandler without a null
     * check; the no-argument Handler is bound to the looper of the calling thread, so queued work
     * runs there.
     */
    public void initialize(Context context)
    {
        _context = context;

        createMessageHandler();
    }

    /**
     * After this, static calls find _messageHandler null; onReceive sets _context again on its own
     * for league alarms.
     */
    public void release()
    {
        _context = null;
        _messageHandler = null;
    }

    /**
     * Shared by every instance, including the ones the system creates for onReceive, so the
     * context from the last initialize is used for scheduling.
     */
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
                    case CALLFUNC_CLEAR:
                        clear();
                        break;

                    case CALLFUNC_SCHEDULELEAGUE:
                        scheduleLeague((Integer)message.obj);
                        break;

                    case CALLFUNC_SCHEDULE:
                        // Array order matches staticSchedule: time string first, notification text
                        // second.
                        Object[] obj = (Object[])message.obj;
                        schedule((String)obj[0], (String)(obj[1]));
                        break;
                }
            }
        };
    }

    public static void staticClear()
    {
        Message msg = new Message();
        msg.what = CALLFUNC_CLEAR;
        _messageHandler.sendMessage(msg);
    }

    public static void staticScheduleLeague(int type)
    {
        Message msg = new Message();
        msg.what = CALLFUNC_SCHEDULELEAGUE;
        msg.obj = type;
        _messageHandler.sendMessage(msg);
    }

    public static void staticSchedule(String time, String message)
    {
        Message msg = new Message();
        msg.what = CALLFUNC_SCHEDULE;
        msg.obj = new Object[]{time, message};
        _messageHandler.sendMessage(msg);
    }

    public void clear()
    {
        // On API level S and later the method does nothing unless exact alarms are permitted.
        AlarmManager am = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
            return;
        // Extras take no part in PendingIntent matching, so with the same component and request
        // code 0 this finds the PendingIntent used by schedule and scheduleNextLeague, and cancel
        // removes either alarm.
        Intent intent = new Intent(_context, LocalNotification.class);
        intent.putExtra("mode", "");
        intent.putExtra("msg", "");
        intent.putExtra("type", 0);
        PendingIntent sender = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(sender);
    }

    public void scheduleLeague(int type)
    {
        scheduleNextLeague(type);
    }

    /**
     * Arms one alarm for the next league slot after now: type 1 uses 11:55, 17:55 and 20:55, type
     * 2 uses 12:55, 18:55 and 21:55, and type 0 only calls clear. Example for type 1 at 18:30:
     * 11:55 and 17:55 are past, so 20:55 today is chosen; at 21:10 all three are past and 11:55
     * tomorrow is used.
     */
    public void scheduleNextLeague(int type)
    {
        Calendar cal = Calendar.getInstance();
        cal.getTime();

        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);

        Calendar[] calTime = new Calendar[]{Calendar.getInstance(), Calendar.getInstance(), Calendar.getInstance()};

        if(type == 0)
        {
            clear();
            return;
        }
        else
        {
            if(1 == type)
            {
                calTime[0].set(y, m, d, 11, 55, 0);
                calTime[1].set(y, m, d, 17, 55, 0);
                calTime[2].set(y, m, d, 20, 55, 0);
            }
            else if(2 == type)
            {
                calTime[0].set(y, m, d, 12, 55, 0);
                calTime[1].set(y, m, d, 18, 55, 0);
                calTime[2].set(y, m, d, 21, 55, 0);
            }
        }

        // Stays -1 when no slot lies strictly after now; the loop breaks on the earliest later
        // slot.
        int nextTimeIndex = -1;
        for(int i = 0; i < calTime.length; i++)
        {
            int compareCount = calTime[i].compareTo(cal);
            if(compareCount > 0 && cal.getTime().getTime() < calTime[i].getTime().getTime())
            {
                nextTimeIndex = i;
                break;
            }
        }

        // All of today's slots have passed: use the first slot tomorrow
        if(-1 == nextTimeIndex)
        {
            nextTimeIndex = 0;
            // Adding to DATE rolls month and year over as needed.
            calTime[nextTimeIndex].add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(_context, LocalNotification.class);
        intent.putExtra("mode", "League");
        intent.putExtra("msg", "Guild Battle starting soon!");
        intent.putExtra("type", type);
        // Shares request code 0 with clear and schedule, so arming a league alarm replaces a
        // pending schedule alarm and the reverse; FLAG_UPDATE_CURRENT writes these extras into it.
        PendingIntent sender = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
            return;
        // set lets the system deliver somewhat after the slot, and RTC_WAKEUP wakes the device for
        // it. When exact alarms are denied on API S and later, nothing is armed and the league
        // chain ends.
        am.set(AlarmManager.RTC_WAKEUP, calTime[nextTimeIndex].getTimeInMillis(), sender);

        Log.d("LocalNotification", "setAlarm: " + calTime[nextTimeIndex].getTime());
    }

    /**
     * Arms a one-shot Normal alarm for time, which must be in the default locale's date-time
     * format. If parsing fails, the exception is only printed and calTime keeps the current time,
     * so the alarm is due at once.
     */
    public void schedule(String time, String message)
    {
        Intent intent = new Intent(_context, LocalNotification.class);
        intent.putExtra("mode", "Normal");
        intent.putExtra("msg", message);
        intent.putExtra("type", 0);
        PendingIntent sender = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar calTime = Calendar.getInstance();
        calTime.setTimeZone(TimeZone.getDefault());

        try
        {
            DateFormat format = DateFormat.getDateTimeInstance();
            calTime.setTime(format.parse(time));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        AlarmManager am = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
            return;
        am.set(AlarmManager.RTC_WAKEUP, calTime.getTimeInMillis(), sender);

        Log.d("LocalNotification", "setAlarm: " + calTime.getTime());
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Posts the notification for every mode, then for League alarms only arms the next slot.
        final String message = intent.getStringExtra("msg");

        NotificationManager notificationManager = null;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, UnisonActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = getNotificationBuilder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker(message);
        builder.setContentTitle(context.getString(R.string.notification_title));
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.small_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API O and later a notification needs a channel; creating one that already exists
        // keeps the user's settings for it, so this runs on every alarm without resetting them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder.setChannelId(context.getString(R.string.notification_channel));
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.notification_channel), context.getString(R.string.notification_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        // The id is the constant R.string.app_name, so each notification replaces the one last
        // posted under it, including those from LocalPush.
        notificationManager.notify(R.string.app_name, builder.build());

        String mode = intent.getStringExtra("mode");
        if("League".equals(mode))
        {
            final int type = intent.getIntExtra("type", 0);
            // scheduleNextLeague uses the static _context, which is unset when the alarm starts the
            // process or the activity has been destroyed, so it is taken from the context passed in.
            _context = context.getApplicationContext();
            scheduleNextLeague(type);
        }
    }

    /**
     * Returns a builder with no channel; onReceive sets the channel itself on API O and later.
     */
    public NotificationCompat.Builder getNotificationBuilder(Context context)
    {
        return new NotificationCompat.Builder(context);
    }
}
