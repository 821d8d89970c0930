/*
 * Turns an alarm broadcast into a notification. onReceive stores the context and reads the
 * notificationId extra, 0 when absent. createNotification builds a localized notification that
 * opens MainActivity on tap and cancels itself. NotificationManager posts it under that id, so a
 * repeated id replaces the earlier notification.
 */
package com.peldara.mrrocketsrun;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.peldara.system.Global;
import com.peldara.util.Utl;

import java.util.Locale;

//アラーム受信クラス
public class AlarmBroadcastReceiver extends BroadcastReceiver{

	//通知ID認識用
	private int mNotificationProvisionalId;

	private Context mAlarmReceiverContext = null;

	/**
	 * Relies on mAlarmReceiverContext, which only onReceive sets, so it must run from there.
	 */
	private Notification createNotification(){

		//通知クリックした時起動アプリ
		Intent intent = new Intent(mAlarmReceiverContext, MainActivity.class); // 別アクティビティを起動
		PendingIntent contentIntent = PendingIntent.getActivity(mAlarmReceiverContext, 0, intent, 0);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(mAlarmReceiverContext);

			//言語判別
			Locale locale = Locale.getDefault();
			// Updates the global language flag ahead of the text lookups; only the exact Japan
			// locale counts, so Japanese without that country gives false.
			if (Locale.JAPAN.equals(locale)) {
				//日本語
				Global.gLangJp = true;
			} else {
				//日本語以外
				Global.gLangJp = false;
			}

			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setTicker( Utl.LS_TEXT("POPUP_INFO") );
			builder.setContentTitle(Utl.LS_TEXT("QuitTitle"));
			builder.setContentText( Utl.LS_TEXT("POPUP_INFO"));
			builder.setWhen(System.currentTimeMillis());

			//タップで通知を自動で消すよ
			builder.setAutoCancel(true);

			//クリック時の動作
			builder.setContentIntent(contentIntent);

			//通知音デフォルト
			builder.setDefaults(Notification.DEFAULT_SOUND);

			//通知オブジェクトを生成
			return builder.build();
	}

	@Override
	public void onReceive(Context iContext, Intent iIntent){
		//リシーバが起動した時点のポインター保存
		mAlarmReceiverContext = iContext;

		//通知IDを取得
		mNotificationProvisionalId = iIntent.getIntExtra("notificationId", 0);
		// The context passed into this call is used both here and, through the stored field, by
		// createNotification.
		NotificationManager notificationManager = (NotificationManager) iContext
		.getSystemService(Context.NOTIFICATION_SERVICE);

		//通知オブジェクトを生成
		Notification notification = createNotification();

		//通知
		notificationManager.notify(mNotificationProvisionalId, notification);
	}
}
