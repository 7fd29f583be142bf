/*
 * Runs the double-or-nothing gamble round: the prize passed in the "prize" extra is staked on
 * guesses about cards drawn at random, without repeats, from a 52-card deck. A right suit
 * multiplies the prize by four and a right colour by two. A wrong guess zeroes it, locks the
 * buttons and, one second later, finishes with "gamblePrize" 0. Collect finishes with the current
 * prize instead.
 */
package gs.android.videopokercollection;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class GambleActivity extends Activity {
	private TextView win;
	private int prize;
	/**
	 * Marks cards already drawn, indexed card-1, so deal never returns the same card twice in one
	 * round.
	 */
	private boolean[] dealed;
	private TypedArray images;
	private ImageView img;
	private Button diamonds, clubs, spades, hearts;
	private Button red, black;
	private Button collect;
	private Timer timer;
	private TimerTask timerTask;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.gamble);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(lp);
		// The starting stake; each correct guess multiplies it in place.
		prize = getIntent().getExtras().getInt("prize");
		win = (TextView) findViewById(R.id.lblWin);
		win.setText("" + prize);
		images = getResources().obtainTypedArray(R.array.images);
		img = (ImageView) findViewById(R.id.imgCard);
		dealed = new boolean[52];
		for (int i = 0; i < 52; i++)
			dealed[i] = false;
		diamonds = (Button) findViewById(R.id.btnDiamonds);
		diamonds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suits(3);
			}
		});
		hearts = (Button) findViewById(R.id.btnHearts);
		hearts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suits(1);
			}
		});
		spades = (Button) findViewById(R.id.btnSpades);
		spades.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suits(0);
			}
		});
		clubs = (Button) findViewById(R.id.btnClubs);
		clubs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suits(2);
			}
		});
		black = (Button) findViewById(R.id.btnBlack);
		black.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				colour(0, 2);
			}
		});
		red = (Button) findViewById(R.id.btnRed);
		red.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				colour(1, 3);
			}
		});
		collect = (Button) findViewById(R.id.btnCollectGamblings);
		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// The result goes back on the launching intent under "gamblePrize", so the caller
				// reads the banked amount there.
				intent.putExtra("gamblePrize", prize);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 0: spades 1: hearts 2: clubs 3: diamonds
	 * */
	private void suits(int suit) {
		// Cards 1..52 fall into suits by blocks of 13, e.g. card 27 gives 26/13 = 2, clubs.
		int dealtSuit = (deal() - 1) / 13;
		if (dealtSuit == suit) {
			// A correct suit quadruples the stake, e.g. 10 becomes 40.
			prize *= 4;
			win.setText("" + prize);
		} else {
			prize = 0;
			win.setText("" + prize);
			// Disabling collect stops a zeroed prize from being returned before the delayed exit
			// runs.
			collect.setEnabled(false);
			lost();
		}
	}

	/**
	 * suit1, suit2: the two suits of the chosen colour (0 and 2: black, 1 and 3: red)
	 * */
	private void colour(int suit1, int suit2) {
		int dealtSuit = (deal() - 1) / 13;
		// A colour is a pair of suits, so either one wins and the stake doubles.
		if (dealtSuit == suit1 || dealtSuit == suit2) {
			prize *= 2;
			win.setText("" + prize);
		} else {
			prize = 0;
			win.setText("" + prize);
			collect.setEnabled(false);
			lost();
		}
	}

	private int deal() {
		// Picks 1..52 and redraws until it gets a card not yet marked in dealed.
		int c = (int) (Math.random() * 52) + 1;
		while (dealed[c - 1])
			c = (int) (Math.random() * 52) + 1;
		dealed[c - 1] = true;
		// The images array is indexed from 0, so card c shows entry c-1.
		img.setImageResource(images.peekValue(c - 1).resourceId);
		return c;
	}

	private void lost() {
		diamonds.setClickable(false);
		hearts.setClickable(false);
		spades.setClickable(false);
		clubs.setClickable(false);
		black.setClickable(false);
		red.setClickable(false);
		collect.setClickable(false);
		// Exiting after 1000 ms keeps the losing card and zero prize on screen before the activity
		// closes.
		timer = new Timer("cards");
		timerTask = new TimerTask() {

			@Override
			public void run() {
				exit();
			}
		};
		timer.schedule(timerTask, 1000);
	}

	private void exit() {
		// TimerTask runs on a background thread, so result setting and finish are moved to the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				timerTask.cancel();
				timer.cancel();
				Intent intent = getIntent();
				intent.putExtra("gamblePrize", 0);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Swallowing Back leaves collect or a loss as the only ways out of the round.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, e);
	}
}
