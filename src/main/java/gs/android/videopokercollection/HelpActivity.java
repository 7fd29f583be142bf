/*
 * Shows the help layout and nothing else, with no state or logic.
 */
package gs.android.videopokercollection;

import android.app.Activity;
import android.os.Bundle;

public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.help);
	}
}
