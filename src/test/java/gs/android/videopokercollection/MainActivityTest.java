/*
 * Drives MainActivity through its buttons under Robolectric and checks the menu texts, the new
 * game dialog, the saved credits and the intents it starts. The tests read and seed the same
 * "poker" preferences file that the activity uses. Started activities are not run on their own; a
 * test takes the recorded intent and builds the target activity from it. Dialog answers go through
 * answer, which clicks a button and then runs the main looper's queued work so that the following
 * asserts see its effects.
 */
package gs.android.videopokercollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Mode 0 is MODE_PRIVATE, and "poker" is the name the activity uses, so values seeded here are
	 * the ones the activity reads.
	 */
	private static SharedPreferences poker() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("poker", 0);
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * button is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE; idling the main looper runs the
	 * posted dialog handling before the caller asserts.
	 */
	private static void answer(int button) {
		latestDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheMainMenu() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Resume Game", ((TextView) main.findViewById(R.id.btnResumeGame)).getText().toString());
		assertEquals("New Game", ((TextView) main.findViewById(R.id.btnNewGame)).getText().toString());
		assertEquals("Help", ((TextView) main.findViewById(R.id.btnHelp)).getText().toString());
	}

	@Test
	public void newGameAsksThenGivesHundredCredits() {
		// Seeding 7 lets the test tell the two answers apart: no must leave 7, and yes must
		// replace it with 100.
		poker().edit().putInt("credits", 7).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		main.findViewById(R.id.btnNewGame).performClick();
		assertEquals(main.getString(R.string.startnewgame), shadowOf(latestDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(latestDialog().isShowing());
		assertEquals(7, poker().getInt("credits", 0));
		// Finding btnNewGame shows that no kept the main menu layout instead of switching to the
		// game choice.
		assertNotNull(main.findViewById(R.id.btnNewGame));

		main.findViewById(R.id.btnNewGame).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(100, poker().getInt("credits", 0));
		// btnJacksOrBetter exists only in the game choice layout, so finding it shows that yes
		// went on to gameMode.
		assertNotNull(main.findViewById(R.id.btnJacksOrBetter));
	}

	@Test
	public void resumeGoesToTheGameChoiceWithTheSavedCredits() {
		poker().edit().putInt("credits", 40).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		main.findViewById(R.id.btnResumeGame).performClick();
		main.findViewById(R.id.btnDeucesWild).performClick();
		Intent game = shadowOf(main).getNextStartedActivity();
		// The started game is built from the captured intent; its credits label showing 40 proves
		// that resume carried the saved amount through unchanged.
		VideoPokerActivity poker = Robolectric.buildActivity(VideoPokerActivity.class, game).setup().get();
		assertEquals("40", ((TextView) poker.findViewById(R.id.lblCredits)).getText().toString());
		assertEquals(40, poker().getInt("credits", 0));
	}

	@Test
	public void helpShowsTheHelpTexts() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btnHelp).performClick();
		// Robolectric only records startActivity, so the recorded intent is checked here and
		// HelpActivity is built from it by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertEquals(main.getString(R.string.help1), ((TextView) help.findViewById(R.id.lbl1)).getText().toString());
		assertEquals(main.getString(R.string.help6), ((TextView) help.findViewById(R.id.lbl6)).getText().toString());
	}

	@Test
	public void gameChoiceStartsEachGame() {
		int[] buttons = {R.id.btnJacksOrBetter, R.id.btnDeucesWild, R.id.btnJokerWild};
		int[] modes = {VideoPokerActivity.JACKSORBETTER, VideoPokerActivity.DEUCESWILD, VideoPokerActivity.JOKERWILD};
		// A new MainActivity is set up on each pass, because picking a game finishes the activity
		// and resume has already replaced its layout.
		for (int i = 0; i < buttons.length; i++) {
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			main.findViewById(R.id.btnResumeGame).performClick();
			main.findViewById(buttons[i]).performClick();

			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(VideoPokerActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(modes[i], intent.getIntExtra("gamemode", -1));
		}
	}
}
