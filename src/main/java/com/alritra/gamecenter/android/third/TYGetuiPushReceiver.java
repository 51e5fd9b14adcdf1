/*
 * Handles broadcasts from the Getui push SDK and picks the case from an integer "action" extra. A
 * pass-through message is acknowledged to Getui, its payload is parsed from JSON into a
 * PushMessage, reported to TYPushManager and shown as a notification. A client id broadcast is
 * saved as the push token under "GETUI". A notification is posted only when the package named in
 * the message is installed, and it uses that app's icon. Tapping or clearing it fires a one-shot
 * broadcast that carries the message.
 */
package com.alritra.gamecenter.android.third;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.igexin.sdk.PushManager;
import com.alritra.gamesdk.notify.model.PushMessage;
import com.alritra.gamesdk.push.TYPushManager;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.Util;

public class TYGetuiPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SDKLog.i("TYGetuiPushReceiver action=" + intent.getAction());
		Bundle bundle = intent.getExtras();
		// Intents without extras are ignored, and any other action value falls through the switch
		// with nothing done.
		if (bundle != null)
			switch (bundle.getInt("action")) {
			// 透传消息
			case 10001: {
				byte[] payload = bundle.getByteArray("payload");
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				// 第三方回执调用接口
				boolean result = PushManager.getInstance()
						.sendFeedbackMessage(context, taskid, messageid, 90001);
				// The result is only logged, and the payload is processed whether the
				// acknowledgement succeeded or not.
				SDKLog.i("第三方回执接口调用"
						+ (result ? "成功" : "失败"));
				if (payload != null) {
					// Decodes the bytes with the platform default charset.
					String data = new String(payload);
					SDKLog.i("receiver payload : " + data);
					PushMessage tyMsg = Util.fromJson(data,
							PushMessage.class);
					TYPushManager.getInstance().feedback(tyMsg.typushid,
							"600");
					showNotification(context,tyMsg);
				}
				break;
			}
			// 获取到clientid
			case 10002: {
				String cid = bundle.getString("clientid");
				SDKLog.i("clientid is ====>" + cid);
				TYPushManager.getInstance().savePushToken(context, cid,
						"GETUI", "");
				break;
			}
			}
	}
	
	// 显示个推推送消息通知栏
	private void showNotification(Context context,final PushMessage pushMsg) {
        
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PackageManager pm = context.getPackageManager();
         PackageInfo info = null;
		try {
			// When the package is not installed this throws NameNotFoundException. The catch then
			// leaves info null, so no notification is shown.
			info = pm.getPackageInfo(pushMsg.packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        // 不能没有包名!!
        if(info != null){
        	// The request codes come from uptime cast to int, which keeps the low 32 bits. Pending
        	// intents made in different milliseconds therefore get different codes, and with
        	// FLAG_ONE_SHOT each one fires at most once.
        	int id = (int) SystemClock.uptimeMillis();
        	int id2 = (int) SystemClock.uptimeMillis();
        	
            SDKLog.i("showNotification package : " + info.applicationInfo.packageName);
            
            Intent intent = new Intent("android.intent.action.alritra.notify.click");
            intent.putExtra("msg", pushMsg);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    id, intent, PendingIntent.FLAG_ONE_SHOT);
            // 删除通知(如果你不需要负责通知被清除的事件，请不要设置)
        	Intent delIntent = new Intent("android.intent.action.alritra.notify.delete");
        	delIntent.putExtra("msg", pushMsg);
        	PendingIntent pendingdelIntent = PendingIntent.getBroadcast(context, 
        			id2, delIntent, PendingIntent.FLAG_ONE_SHOT);
            
        	// An uptime-based id gives each message its own notification. Two messages posted in
        	// the same millisecond would share an id, so the second would replace the first.
        	int notifyId = (int) SystemClock.uptimeMillis();
            // On versions below Honeycomb nothing is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // 高版本的
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(info.applicationInfo.icon);
                builder.setAutoCancel(true);
                builder.setContentTitle(pushMsg.alert);
                builder.setContentText(pushMsg.content);
                builder.setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_VIBRATE);
                builder.setWhen(System.currentTimeMillis());
                builder.setDeleteIntent(pendingdelIntent);
                builder.setContentIntent(pendingIntent);
                // build() exists from Jelly Bean on, and getNotification is the older call that
                // gives the same result on Honeycomb to Ice Cream Sandwich.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    manager.notify(notifyId, builder.build());
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    manager.notify(notifyId, builder.getNotification());
                }
            } 
        }
    }
}
