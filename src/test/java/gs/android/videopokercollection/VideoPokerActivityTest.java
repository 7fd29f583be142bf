/*
 * Plays VideoPokerActivity and GambleActivity under Robolectric the way a player would, with the
 * cards set by the test. start goes through the main menu with seeded credits. press clicks DEAL
 * or DRAW, and can overwrite the private "hand" and "dealed" fields by reflection before the main
 * looper shows the cards. play deals a rigged hand, holds all five cards and draws, so the win
 * equals that hand's prize. The asserts read labels, pay table rows, the lit row's background, the
 * card images, dialogs, the saved preferences and the messages logged under the "AdController"
 * tag.
 */
package gs.android.videopokercollection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoPokerActivityTest {
	/**
	 * There are eleven prize rows; each game shows only its first n, which is 9 for Jacks or
	 * Better, 10 for Deuces Wild and 11 for Joker Wild.
	 */
	private static final int[] ROWS = {R.id.rltPrize1, R.id.rltPrize2, R.id.rltPrize3, R.id.rltPrize4, R.id.rltPrize5,
			R.id.rltPrize6, R.id.rltPrize7, R.id.rltPrize8, R.id.rltPrize9, R.id.rltPrize10, R.id.rltPrize11};
	/**
	 * These are the card image views, ordered like the five entries of the "hand" array.
	 */
	private static final int[] CARDS = {R.id.imgCard1, R.id.imgCard2, R.id.imgCard3, R.id.imgCard4, R.id.imgCard5};
	/**
	 * play sets a clone of this array, so the game never changes this shared constant.
	 */
	private static final boolean[] ALL = {true, true, true, true, true};

	private ActivityController<VideoPokerActivity> controller;
	private VideoPokerActivity game;

	private static SharedPreferences poker() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("poker", 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private static Object get(Object object, String name) throws Exception {
		// getDeclaredField finds only fields that the runtime class itself declares, so the name
		// must match a field of that exact class.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static void set(Object object, String name, Object value) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	/** Cards as "QH" (queen of hearts), "TS" (ten of spades), "XX" (the joker): card n = suit * 13 + rank. */
	private static int[] cards(String hand) {
		String[] names = hand.split(" ");
		int[] cards = new int[names.length];
		// For example, "QH" gives 1 * 13 + 11 + 1 = 25, "TS" gives 0 * 13 + 9 + 1 = 10, and "XX"
		// gives 53. Cards run from 1 to 52, with 53 as the joker, so card n sits at dealed[n - 1].
		for (int i = 0; i < names.length; i++)
			cards[i] = names[i].equals("XX") ? 53
					: "SHCD".indexOf(names[i].charAt(1)) * 13 + "A23456789TJQK".indexOf(names[i].charAt(0)) + 1;
		return cards;
	}

	/** Starts a game as a player does: main menu, resume with the saved credits, game choice. */
	private void start(int gameButton, int credits) {
		// Resume leaves this saved value untouched, so the game opens with exactly these credits.
		poker().edit().putInt("credits", credits).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btnResumeGame).performClick();
		main.findViewById(gameButton).performClick();
		// The controller is kept so that tests can later recreate or destroy the game activity.
		controller = Robolectric.buildActivity(VideoPokerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		game = controller.get();
	}

	private String shown(int id) {
		return shown(game, id);
	}

	private boolean visible(int id) {
		return game.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Presses DEAL or DRAW; a rigged hand replaces what Math.random dealt before the cards are shown. */
	private void press(String rigged) throws Exception {
		// The click runs first and the hand is replaced before the looper is idled, so the cards
		// that are shown and scored are the rigged ones.
		View deal = game.findViewById(R.id.btnDeal);
		deal.performClick();
		if (rigged != null) {
			int[] hand = cards(rigged);
			// A new array of the game's deck size (52, or 53 with the joker) marks only the rigged
			// cards as dealt, so a draw cannot deal them again.
			boolean[] dealed = new boolean[((boolean[]) get(game, "dealed")).length];
			for (int card : hand)
				dealed[card - 1] = true;
			set(game, "hand", hand);
			set(game, "dealed", dealed);
		}
		// DEAL stays disabled while the cards are revealed. This polls up to 500 times, 10 ms
		// apart (about 5 seconds), running queued main looper work each time, and the assert fails
		// if the button is still disabled.
		for (int i = 0; i < 500 && !deal.isEnabled(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(deal.isEnabled());
	}

	/** Deals the rigged hand, holds all five cards and draws: the win that hand pays. */
	private int play(String rigged) throws Exception {
		press(rigged);
		set(game, "checked", ALL.clone());
		// The checked array set just above holds all five cards, so the draw keeps the rigged hand
		// and lblWin shows that hand's prize.
		press(null);
		return Integer.parseInt(shown(R.id.lblWin));
	}

	private int litRow() {
		int lit = -1;
		for (int i = 0; i < ROWS.length; i++)
			if (shadowOf(game.findViewById(ROWS[i]).getBackground()).getCreatedFromResId() == R.drawable.prize_background_light) {
				// At most one row may be lit; -1 is returned when none is, as on a losing hand.
				assertEquals(-1, lit);
				lit = i;
			}
		return lit;
	}

	private void assertPays(String hand, int prize, int row) throws Exception {
		assertEquals(hand, prize, play(hand));
		assertEquals(hand, row, litRow());
		// A win leaves DEAL hidden until Collect is pressed, so the next hand can start only after
		// collecting; a losing hand needs no collect.
		if (prize > 0)
			game.findViewById(R.id.btnCollect).performClick();
	}

	private String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Leaves only this card in the gamble deck. */
	private static void rigGamble(GambleActivity gamble, String card) throws Exception {
		// Every card except the given one is marked as dealt; for "AH", card 14 leaves only
		// dealed[13] false.
		boolean[] dealed = new boolean[52];
		Arrays.fill(dealed, true);
		dealed[cards(card)[0] - 1] = false;
		set(gamble, "dealed", dealed);
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> adCalls() {
		List<String> calls = new ArrayList<String>();
		// The messages come back in logged order, so tests can check both the order and the number
		// of ad calls.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdController"))
			calls.add(item.msg);
		return calls;
	}

	/** Which cards are held, and each card shows its face or its held face. */
	private void assertHeld(boolean... held) throws Exception {
		// checked records which of the five cards are held.
		assertArrayEquals(held, (boolean[]) get(game, "checked"));
		int[] hand = (int[]) get(game, "hand");
		for (int i = 0; i < 5; i++) {
			// Each card's image resource is "h" plus the card number when held and "c" plus the
			// number otherwise; a held queen of hearts is "h25".
			String name = (held[i] ? "h" : "c") + hand[i];
			ImageView img = (ImageView) game.findViewById(CARDS[i]);
			assertEquals(name, game.getResources().getIdentifier(name, "drawable", game.getPackageName()),
					shadowOf(img.getDrawable()).getCreatedFromResId());
		}
	}

	/** Row i of the pay table as shown: "name prize". */
	private String row(int i) {
		// Child 0 of a row is the hand's name and child 1 is its prize.
		ViewGroup row = (ViewGroup) game.findViewById(ROWS[i]);
		return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
	}

	private void assertPayTable(int rows, String first, String last) {
		assertEquals(first, row(0));
		assertEquals(last, row(rows - 1));
		// Rows before the given count must be visible and every later row hidden.
		for (int i = 0; i < ROWS.length; i++)
			assertEquals(i < rows, visible(ROWS[i]));
	}

	@Test
	public void jacksOrBetterHand() throws Exception {
		start(R.id.btnJacksOrBetter, 100);
		assertPayTable(9, "Royal Flush 4000", "Jacks or Better 5");

		press("JS JH JC JD 3S");
		// Dealing takes the 5 credit bet at once: 100 becomes 95.
		assertEquals("95", shown(R.id.lblCredits));
		assertEquals("DRAW", shown(R.id.btnDeal));
		// The deal already holds the four jacks, and clicking a card toggles its hold.
		assertHeld(true, true, true, true, false);
		game.findViewById(R.id.imgCard5).performClick();
		assertHeld(true, true, true, true, true);
		game.findViewById(R.id.imgCard5).performClick();
		assertHeld(true, true, true, true, false);

		press(null);
		int[] hand = (int[]) get(game, "hand");
		assertArrayEquals(cards("JS JH JC JD"), Arrays.copyOf(hand, 4));
		// Card 3 is "3S", which is marked as dealt, so the draw must replace it.
		assertNotEquals(3, hand[4]);
		assertEquals("125", shown(R.id.lblWin));
		assertEquals(2, litRow());
		// The win of 125 is shown but is not yet added; credits stay at 95 until Collect or
		// Double.
		assertEquals("95", shown(R.id.lblCredits));
		assertFalse(visible(R.id.btnDeal));
		assertTrue(visible(R.id.btnDouble) && visible(R.id.btnCollect));
		assertEquals(game.getString(R.string.doublewinnings), shown(R.id.lblDoubleWinnings));
	}

	@Test
	public void deucesWildHand() throws Exception {
		start(R.id.btnDeucesWild, 100);
		assertPayTable(10, "Natural Royal Flush 4000", "Three of a Kind 5");

		press("2S 2H 2C 2D 5S");
		assertHeld(true, true, true, true, false);
		press(null);
		// cards("5S")[0] is 5; the deal held the four deuces and the draw replaced the 5.
		assertNotEquals(cards("5S")[0], ((int[]) get(game, "hand"))[4]);
		assertEquals("1000", shown(R.id.lblWin));
		assertEquals(1, litRow());
	}

	@Test
	public void jokerWildHand() throws Exception {
		start(R.id.btnJokerWild, 100);
		assertPayTable(11, "Natural Royal Flush 4000", "Kings or Better 5");
		// The joker game's deck has 53 slots, one more than the other games.
		assertEquals(53, ((boolean[]) get(game, "dealed")).length);

		press("XX AH KH QH JH");
		assertHeld(true, true, true, true, true);
		game.findViewById(R.id.imgCard1).performClick();
		assertHeld(false, true, true, true, true);
		game.findViewById(R.id.imgCard1).performClick();
		press(null);
		assertArrayEquals(cards("XX AH KH QH JH"), (int[]) get(game, "hand"));
		assertEquals("500", shown(R.id.lblWin));
		assertEquals(2, litRow());
	}

	@Test
	public void collectAddsTheWinToTheCredits() throws Exception {
		start(R.id.btnJacksOrBetter, 100);
		// 100 - 5 + 10 = 105 once the two pair prize is collected.
		assertEquals(10, play("QS QH 4C 4D 9S"));
		game.findViewById(R.id.btnCollect).performClick();
		assertEquals("105", shown(R.id.lblCredits));
		assertTrue(visible(R.id.btnDeal));
		assertFalse(visible(R.id.btnDouble) || visible(R.id.btnCollect));
		assertEquals(game.getString(R.string.dealtoplay), shown(R.id.lblDoubleWinnings));
	}

	@Test
	public void doubleUpPaysTheRightSuitAndColour() throws Exception {
		start(R.id.btnJacksOrBetter, 100);
		// A pair of kings pays 5, and credits are at 95 after the bet. In the gamble a right suit
		// turns 5 into 20 and a right colour turns 20 into 40, so collecting gives 95 + 40 = 135.
		assertEquals(5, play("KS KH 4C 7D 9S"));
		game.findViewById(R.id.btnDouble).performClick();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		GambleActivity gamble = Robolectric.buildActivity(GambleActivity.class, started.intent).setup().get();
		assertEquals("5", shown(gamble, R.id.lblWin));

		rigGamble(gamble, "AH");
		gamble.findViewById(R.id.btnHearts).performClick();
		assertEquals("20", shown(gamble, R.id.lblWin));
		rigGamble(gamble, "3C");
		gamble.findViewById(R.id.btnBlack).performClick();
		assertEquals("40", shown(gamble, R.id.lblWin));
		gamble.findViewById(R.id.btnCollectGamblings).performClick();
		assertTrue(gamble.isFinishing());

		shadowOf(game).receiveResult(started.intent, shadowOf(gamble).getResultCode(), shadowOf(gamble).getResultIntent());
		assertEquals("135", shown(R.id.lblCredits));
		assertEquals("40", shown(R.id.lblWin));
		assertTrue(visible(R.id.btnDeal));
	}

	@Test
	public void lostDoubleWithNoCreditsLeftSavesAndGoesBackToTheMenu() throws Exception {
		start(R.id.btnJacksOrBetter, 5);
		// The bet uses up all 5 credits, so after the lost gamble nothing is left.
		assertEquals(5, play("AS AH 4C 7D 9S"));
		game.findViewById(R.id.btnDouble).performClick();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		GambleActivity gamble = Robolectric.buildActivity(GambleActivity.class, started.intent).setup().get();

		rigGamble(gamble, "AH");
		gamble.findViewById(R.id.btnBlack).performClick();
		assertEquals("0", shown(gamble, R.id.lblWin));
		assertFalse(gamble.isFinishing());
		// After a loss the gamble screen finishes only after a delay, so the test waits and then
		// runs the queued work.
		Thread.sleep(1200);
		idle();
		assertTrue(gamble.isFinishing());

		shadowOf(game).receiveResult(started.intent, shadowOf(gamble).getResultCode(), shadowOf(gamble).getResultIntent());
		assertEquals("0", shown(R.id.lblCredits));
		assertEquals(game.getString(R.string.newgame), dialogMessage());
		// Answering no saves 0 credits and returns to a new MainActivity.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, poker().getInt("credits", -1));
		assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
	}

	@Test
	public void outOfCreditsStartsANewGame() throws Exception {
		start(R.id.btnJacksOrBetter, 5);
		// Betting the only 5 credits on a losing hand leaves 0, which brings up the new game
		// dialog right after the draw.
		assertEquals(0, play("3S 5H 7C 9D JS"));
		assertEquals("0", shown(R.id.lblCredits));
		assertEquals(game.getString(R.string.newgame), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("100", shown(R.id.lblCredits));
		assertFalse(game.isFinishing());
	}

	@Test
	public void backKeyExitSavesTheCreditsAndClearsTheCache() throws Exception {
		start(R.id.btnJacksOrBetter, 100);
		// Only the deal is done, so the bet is taken and credits drop to 95 before the exit.
		press(null);
		File cached = new File(game.getCacheDir(), "cached");
		assertTrue(cached.createNewFile());

		// onKeyDown returns true, which means the game handles the back key itself and shows the
		// exit dialog.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(game.getString(R.string.exitgame), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(95, poker().getInt("credits", -1));
		assertFalse(cached.exists());
		assertTrue(game.isFinishing());
	}

	@Test
	public void turningTheDeviceKeepsTheGame() throws Exception {
		start(R.id.btnJacksOrBetter, 100);
		// 100 - 5 + 125 = 220 after collecting; the next deal takes 5, which leaves the 215
		// checked after rotation.
		assertEquals(125, play("9S 9H 9C 9D 3S"));
		game.findViewById(R.id.btnCollect).performClick();
		press("QS QH 4C 7D 9S");
		// The deal holds the two queens by itself, and this click adds the 9, giving the held
		// pattern checked after recreate.
		game.findViewById(R.id.imgCard5).performClick();

		controller.recreate();
		game = controller.get();
		assertArrayEquals(cards("QS QH 4C 7D 9S"), (int[]) get(game, "hand"));
		assertHeld(true, true, false, false, true);
		assertEquals("215", shown(R.id.lblCredits));
		assertEquals("125", shown(R.id.lblWin));
		assertEquals("DRAW", shown(R.id.btnDeal));
	}

	@Test
	public void adsLoadOnBootAndEveryFifteenHandsAndCloseOnExit() throws Exception {
		// The boot broadcast alone makes a single loadNotification call.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(Arrays.asList("loadNotification YOUR_APP_ID"), adCalls());

		// The hand counter is set near its limit: the first of the next two losing hands logs no
		// ad, the second logs loadAd, and destroying the activity logs destroyAd.
		start(R.id.btnJacksOrBetter, 100);
		set(game, "ad", 13);
		play("3S 5H 7C 9D JS");
		assertEquals(1, adCalls().size());
		play("3S 5H 7C 9D JS");
		assertEquals("loadAd YOUR_AD_SECTION_ID", adCalls().get(1));
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("loadNotification YOUR_APP_ID", "loadAd YOUR_AD_SECTION_ID", "destroyAd YOUR_AD_SECTION_ID"), adCalls());
	}

	@Test
	public void jacksOrBetterPays() throws Exception {
		start(R.id.btnJacksOrBetter, 100);
		assertPays("TS TH 4C 7D 9S", 0, -1);
		assertPays("JS JH 4C 7D 9S", 5, 8);
		assertPays("AS KS QS JS TS", 4000, 0);
		assertPays("9H TH JH QH KH", 250, 1);
		assertPays("AS 2H 3C 4D 5S", 20, 5);
		assertPays("QS QH QC 4D 4S", 45, 3);
	}

	@Test
	public void deucesAreWild() throws Exception {
		start(R.id.btnDeucesWild, 100);
		assertPays("AH KH QH JH TH", 4000, 0);
		assertPays("2S KH QH JH TH", 100, 2);
		assertPays("2S 2H 7C 7D 7S", 75, 3);
		assertPays("2S 3H 4C 5D 6S", 10, 8);
		assertPays("2C 4H 8H JH KH", 15, 7);
		assertPays("2S 5H 8C JD KS", 0, -1);
		assertPays("3S 3H 3C 9D KS", 5, 9);
	}

	@Test
	public void jokerIsWild() throws Exception {
		// The joker makes five aces for 1000, a straight flush for 250, a straight for 15, and a
		// pair of kings for 5; a pair of sevens pays nothing, and kings with fours pay 5 in row 9.
		start(R.id.btnJokerWild, 100);
		assertPays("AS KS QS JS TS", 4000, 0);
		assertPays("XX AS AH AC AD", 1000, 1);
		assertPays("XX 9H TH JH QH", 250, 3);
		assertPays("XX 3S 4H 5C 7D", 15, 7);
		assertPays("XX KS 4H 7C 9D", 5, 10);
		assertPays("7S 7H 4C 9D JS", 0, -1);
		assertPays("KS KH 4C 4D 9S", 5, 9);
	}

	@Test
	public void dealHoldsTheCardsThatPay() throws Exception {
		// The deal holds only paying cards: the queens, both pairs, nothing for Jacks or Better
		// tens, the deuce with the sevens, and the joker with the king.
		String[] hands = {"QS 5H QC 7D 9S", "4S 4H 9C 9D KS", "TS TH 4C 7D 9S", "2S 7H 7C 4D 9S", "XX KS 4H 7C 9D"};
		int[] games = {R.id.btnJacksOrBetter, R.id.btnJacksOrBetter, R.id.btnJacksOrBetter, R.id.btnDeucesWild, R.id.btnJokerWild};
		boolean[][] held = {{true, false, true, false, false}, {true, true, true, true, false},
				{false, false, false, false, false}, {true, true, true, false, false}, {true, true, false, false, false}};
		for (int i = 0; i < hands.length; i++) {
			start(games[i], 100);
			press(hands[i]);
			assertHeld(held[i]);
		}
	}
}
