/*
 * Shows the main menu and then, inside the same activity, a game choice screen that launches
 * VideoPokerActivity. Resume goes straight to the game choice and leaves the saved credits as they
 * are. New Game first asks for confirmation, and on yes stores 100 under "credits" in the private
 * "poker" preferences. Help opens HelpActivity. Each game button sends its mode as the "gamemode"
 * extra and then finishes this activity.
 */
package gs.android.videopokercollection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.main);

		//Resuming with the saved "Credits"
		Button resume = (Button) findViewById(R.id.btnResumeGame);
		// Resume neither reads nor writes "credits", so the game later opens with whatever amount
		// was saved before.
		resume.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gameMode();
			}
		});

		Button newGame = (Button) findViewById(R.id.btnNewGame);
		newGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startNewGameMessage();
			}
		});

		Button help = (Button) findViewById(R.id.btnHelp);
		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), HelpActivity.class));
			}
		});
	}

	private void startNewGameMessage() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// setCancelable(false) stops the back key from dismissing the dialog, so it closes only
		// through yes or no.
		alertDialog.setMessage(getResources().getString(R.string.startnewgame)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				//Starting game with 100 new "Credits"
				SharedPreferences.Editor editor = getSharedPreferences("poker", MODE_PRIVATE).edit();
				editor.putInt("credits", 100);
				// commit writes before it returns, so the game launched from the choice screen
				// reads 100 and not the old amount.
				editor.commit();

				gameMode();
			}
		}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// No only closes the dialog; the saved credits and the main menu stay as they
				// were.
				dialog.cancel();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	//Choosing the game
	private void gameMode() {
		// This swaps the layout of this same activity, so the game buttons exist only from here on
		// and must be wired after this call.
		setContentView(R.layout.gamemode);
		startGameOnClick(R.id.btnJacksOrBetter, VideoPokerActivity.JACKSORBETTER);
		startGameOnClick(R.id.btnDeucesWild, VideoPokerActivity.DEUCESWILD);
		startGameOnClick(R.id.btnJokerWild, VideoPokerActivity.JOKERWILD);
	}

	/**
	 * gameMode is final so the anonymous listener can capture it; each button keeps its own mode.
	 */
	private void startGameOnClick(int buttonId, final int gameMode) {
		Button button = (Button) findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), VideoPokerActivity.class);
				intent.putExtra("gamemode", gameMode);
				startActivity(intent);

				//VideoPokerActivity starts a new MainActivity when the player leaves a game
				finish();
			}
		});
	}
}
