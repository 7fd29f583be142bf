/*
 * On every broadcast it receives, builds an AdController from the receiving context and calls its
 * loadNotification.
 */
package gs.android.videopokercollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pad.android.xappad.AdController;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdController controller = new AdController(context, "YOUR_APP_ID");
		controller.loadNotification();
	}
}
