/*
 * Runs a started service that posts one localized, sound-playing notification and then shuts
 * itself down. Each start command spawns a background thread that builds the message from the
 * device language (Korean for "ko", English otherwise), posts a notification that opens Intro,
 * waits about five seconds and calls stopSelf. mBinder serves as the lock object for that timed
 * wait. wakeScreen and showDialog are separate helpers that turn on the screen through
 * PushWakeLock or launch PushPopup with a message.
 */
package com.obvono.dragonwizardmk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Locale;

public class MyAlarmService extends Service {
	static final String STOP_SERVICE = "";
	static final String ACTION = "NotifyServiceAction";
	static final int RQS_STOP_SERVICE = 1;
	final int NOTI_ID = 8;
	private Notification myNotification;
	private NotificationManager notificationManager;
	Thread  thread = null;
	
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};
	
	@Override
	public void onCreate() {
	}
	
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	protected void notificationShow(String aMessage) {
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		int icon = R.drawable.appicon;
		long when = System.currentTimeMillis();
		
		Locale systemLocale = getResources().getConfiguration().locale;
		String tickerText = "";
		if(systemLocale.getLanguage().equals("ko")) {
			tickerText = "드래곤 위자드";
		} else {
			tickerText = "Dragon Wizard";
		}
		
		myNotification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext(); 
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
		// which has no task of its own.
		Intent myIntent = new Intent(this , Intro.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, myIntent, 0); 
		
		myNotification.defaults |= (Notification.DEFAULT_SOUND); 
		// Auto-cancel removes the notification once the user taps it.
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL; 
		myNotification.setLatestEventInfo(context, tickerText, aMessage, pendingIntent); 
		// A fixed ID of 8 means each new notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(NOTI_ID, myNotification); 
	}
	
	public void wakeScreen() {
		PushWakeLock.acquireWakeLock(getApplicationContext());
	}
	
	public void showDialog(boolean checkScreen, String aMessage) {
		Context aContext = getApplicationContext();
		// The extras "screenFlag" and "sndMsg" carry the arguments to PushPopup, and FLAG_ONE_SHOT
		// lets the pending intent fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(aContext, 0, new Intent(this,PushPopup.class).putExtra("screenFlag", checkScreen).putExtra("sndMsg", aMessage), PendingIntent.FLAG_ONE_SHOT);
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		thread = new Thread( new Runnable() {

			@Override
			public void run() {
				showContent();
				
				// Keep the service alive for five seconds, then stop it
				long endTime = System.currentTimeMillis()+5*1000;
				
				long remaining;
				// Remaining time is recomputed on each pass, so an early wake-up does not cut the
				// wait short: waking after 2000 ms leads to a further wait of 3000 ms.
				while((remaining = endTime - System.currentTimeMillis()) > 0) {
					// Object.wait must be called while holding the monitor of mBinder, or it
					// throws IllegalMonitorStateException.
					synchronized (mBinder) {
						try {
							mBinder.wait(remaining);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				stopSelf();
			}
			
		});
		
		thread.start();

		// START_STICKY asks the system to recreate the service if it is killed while running.
		return START_STICKY;
	}
	
	protected void showContent() {
		Locale systemLocale = getResources().getConfiguration().locale;
		String strLanguage = systemLocale.getLanguage();
		String byString = "";
		
		if(strLanguage.equals("ko")) {
			byString = "드래곤이 마법사님을 애타게 찾고있습니다. 돌봐주러 가보실까요?";
		} else {
			byString = "The dragon is waiting for you, Let's move to take care the dragon.";
		}
		
		
		notificationShow(byString);
	}
}
