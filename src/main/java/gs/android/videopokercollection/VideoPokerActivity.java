/*
 * Runs one video poker table for three variants, chosen by the "gamemode" intent extra. onCreate
 * loads the variant's pay table and the saved credits. The DEAL/DRAW button alternates between
 * deal() and draw(), and both fill unheld slots through dealCards() and then run a two-phase 100
 * ms timer animation (removeCards, then addCards). That animation ends either by auto-holding
 * cards after a deal or by scoring the hand after a draw, where prize() builds per-rank counts in
 * which wild cards add to every rank, tests hand types from highest to lowest and returns a
 * hard-coded payout while lighting the matching pay-table row. The button label doubles as the
 * round state, so the click handlers and the state saving read it instead of a separate flag.
 */
package gs.android.videopokercollection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pad.android.iappad.AdController;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPokerActivity extends Activity{
	
	/**
	 * Selected variant, one of the three constants below; every scoring and wild-card rule
	 * switches on it, and any other value falls into default branches that pay nothing.
	 */
	private int gameMode;
	
	//Jacks or Better
	public static final int JACKSORBETTER=0;
	
	//Deuces Wild
	public static final int DEUCESWILD=1;
	
	//Jokers Wild
	public static final int JOKERWILD=2;
	
	/**
	 * Per-slot hold flags; a held slot is skipped by dealCards and by both animation phases.
	 */
	private boolean[] checked;
	/**
	 * Card numbers 1..deckSize per slot; suit is (card-1)/13, rank index is card%13, and card-1
	 * indexes both the images and held arrays.
	 */
	private int[] hand;
	private TextView win;
	private TextView play;
	private Button deal;
	private Button gamble;
	private Button collect;
	private TextView bal;
	/**
	 * Indexed by card-1 and reset only in deal(), so the draw also avoids cards discarded earlier
	 * in the same round.
	 */
	private boolean[] dealed;
	private Resources resources;
	private TypedArray layouts;
	private TypedArray images;
	private TypedArray cards;
	private TypedArray held;
	/**
	 * These values are only displayed in the pay table; the amounts actually paid come from the
	 * fixed numbers in royalFlush() through pair().
	 */
	private int[] prizes;
	private TextView collectView;
	private SharedPreferences sp;
	private int credits;
	/**
	 * Payout of the last drawn hand, replaced by the gamble result on return; collect and the
	 * gamble screen both read it.
	 */
	private int prize;
	/**
	 * A new Timer is created for each animation phase and canceled when that phase finishes; its
	 * tasks run off the UI thread and post their work back with runOnUiThread.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Slot cursor shared by removeCards and addCards; it is reset to 0 before each phase and skips
	 * held slots.
	 */
	private int index;
	/**
	 * True while the animation follows a deal and false after a draw; addCards uses it to choose
	 * between auto-holding and scoring.
	 */
	private boolean dealing;
	private AdController controller;
	/**
	 * 52, or 53 in Jokers Wild, where card 53 is the joker; it bounds the random card numbers and
	 * sizes dealed.
	 */
	private int deckSize;
	/**
	 * Counts deals since the last ad load; it is compared with 15 only when a draw finishes.
	 */
	private int ad;
	
	/**
	 * Reads the variant, fills the pay table, restores saved credits and wires the card and button
	 * listeners; every later method relies on the views and typed arrays cached here.
	 */
	@Override
	public void onCreate(Bundle savedInstance){
		
		super.onCreate(savedInstance);
		setContentView(R.layout.poker);
		
		//Keeping screen on
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(lp);
		
		controller=new AdController(this,"YOUR_AD_SECTION_ID");
		
		Bundle extras=getIntent().getExtras();
		gameMode=extras.getInt("gamemode",JACKSORBETTER);
		
		String names[];
		TypedArray prizesLabels;
		TypedArray namesLabels;
		
		resources = getResources();	
		layouts = resources.obtainTypedArray(R.array.prizelayouts);
		images=resources.obtainTypedArray(R.array.images);
		cards=resources.obtainTypedArray(R.array.cards);
		held=resources.obtainTypedArray(R.array.held);
		namesLabels = resources.obtainTypedArray(R.array.prizenames);
		prizesLabels = resources.obtainTypedArray(R.array.prizes);
		
		switch(gameMode){
		case JACKSORBETTER:
			names = resources.getStringArray(R.array.jacksorbetternames);
			prizes = resources.getIntArray(R.array.jacksorbetterprizes);
			
			//Jacks or better deckSize is 52
			deckSize=52;
			
			break;
			
		case DEUCESWILD:
			names = resources.getStringArray(R.array.deuceswildnames);
			prizes = resources.getIntArray(R.array.deuceswildprizes);
			
			//Deuces Wild deckSize is 52
			deckSize=52;
			
			break;
			
		case JOKERWILD:
			names = resources.getStringArray(R.array.jokerwildnames);
			prizes = resources.getIntArray(R.array.jokerwildprizes);
			
			//Jokers Wild deckSize is 53
			deckSize=53;
			
			break;
			default:names=new String[0];prizes=new int[0];break;
		}
		
		//Showing or hiding prizes and labels for current game 
		for(int i=0;i<namesLabels.length();i++){
			if(i<prizes.length){
				TextView name = (TextView)findViewById(namesLabels.peekValue(i).resourceId);
				TextView prize=(TextView)findViewById(prizesLabels.peekValue(i).resourceId);
				
				name.setText(names[i]);
				prize.setText(prizes[i]+"");
			}
			else{
				RelativeLayout layout=(RelativeLayout)findViewById(layouts.peekValue(i).resourceId);
				layout.setVisibility(View.GONE);
			}
		}
		
		//Getting Saved Credits
		sp=getSharedPreferences("poker", MODE_PRIVATE);
		// Defaults to 0 when nothing has been saved yet; the balance is written back only from the
		// dialogs in newGameMessage and exitGameMessage.
		credits=sp.getInt("credits",0);
		
		//Showing Credits
		ad=0;
		win=(TextView)findViewById(R.id.lblWin);
		win.setText("0");
		bal=(TextView)findViewById(R.id.lblCredits);
		bal.setText(credits+"");
		
		play=(TextView)findViewById(R.id.lblDoubleWinnings);
		collectView=(TextView)findViewById(R.id.lblCollectWinnings);
		
		//Setting 5 cards for current game
		//dealed stands to indicate if the card is already dealed in the current game
		//checked stands to indicate if the cards will be kept
		//hand contains card numbers
		dealed=new boolean[deckSize];
		for(int i=0;i<deckSize;i++)
			dealed[i]=false;
		checked=new boolean[5];
		hand=new int[5];
		for(int i=0;i<5;i++){
			checked[i]=false;
			// Placeholder cards 1..5 keep hand[i]-1 a valid image index before the first deal.
			hand[i]=i+1;
			ImageView img = (ImageView)findViewById(cards.peekValue(i).resourceId);
			// The tag carries the slot number so the listener knows which hold flag to toggle.
			img.setTag(i);
			img.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					
					//Onclick can be performed only after dealing cards and before 'drawing'
					if(deal.getText().equals(resources.getString(R.string.draw))){
						ImageView img=(ImageView)v;
						int index=(Integer)v.getTag();
					
						checked[index]=!checked[index];
					
						if(checked[index])
							img.setImageResource(held.peekValue(hand[index]-1).resourceId);
						else
							img.setImageResource(images.peekValue(hand[index]-1).resourceId);
					}
				}	
			});
		}
		
		//DEAL/DRAW Button
		//Button label contains resources.getstring(R.string.deal) if it has value of "DEAL"
		deal=(Button)findViewById(R.id.btnDeal);
		deal.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Highlights are cleared first so a previous winning row is not left lit; the
				// label then decides whether this click starts a round or finishes it.
				removePrizeHighlight();
				if(deal.getText().equals(resources.getString(R.string.deal)))
					deal();
				else
					draw();
			}
		});
		
		//DOUBLE Button
		gamble=(Button)findViewById(R.id.btnDouble);
		gamble.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				
				//Sending prize to Gamble Activity in order to calculate the new prize
				Intent intent=new Intent(view.getContext(),GambleActivity.class);
				// Request code 1 is the one onActivityResult checks for.
				intent.putExtra("prize", prize);
				startActivityForResult(intent, 1);
			}
		});
		
		//COLLECT Button
		collect=(Button)findViewById(R.id.btnCollect);
		collect.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				// prize is not cleared here, but the next draw overwrites it before it can be
				// collected again.
				credits+=prize;
				bal.setText(credits+"");
				deal.setVisibility(View.VISIBLE);
				gamble.setVisibility(View.GONE);
				collect.setVisibility(View.GONE);
				play.setText(resources.getString(R.string.dealtoplay));
				collectView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	//Calculating new prize
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the gamble screen counts; the returned amount, defaulting
		// to 0, replaces prize and is added to credits in place of the original prize.
		if(resultCode==RESULT_OK && requestCode==1){
			prize=data.getIntExtra("gamblePrize",0);
			credits+=prize;
			bal.setText(credits+"");
			win.setText(prize+"");
			deal.setVisibility(View.VISIBLE);
			gamble.setVisibility(View.GONE);
			collect.setVisibility(View.GONE);
			play.setText(resources.getString(R.string.dealtoplay));
			collectView.setVisibility(View.INVISIBLE);
			
			//Ran out of "Credits"
			if(credits==0){
				newGameMessage();
			}
		}
	}
	
	/**
	 * The round state goes into the bundle as a boolean derived from the button label, because
	 * onRestoreInstanceState sets the label again from string resources.
	 */
	public void onSaveInstanceState(Bundle savedInstance){
		boolean dealHand;

		savedInstance.putBooleanArray("checked", checked);
		savedInstance.putBooleanArray("dealed", dealed);
		savedInstance.putIntArray("hand", hand);
		savedInstance.putString("win", win.getText().toString());
		savedInstance.putInt("credits", credits);
		savedInstance.putInt("ad", ad);
		
		//If button label is "DEAL" dealHand has to be true
		//If button label is "DRAW" dealHand has to be false
		dealHand=false;
		if(deal.getText().equals(resources.getString(R.string.deal)))
			dealHand=true;
		savedInstance.putBoolean("dealHand", dealHand);
		
		super.onSaveInstanceState(savedInstance);
	}
	
	/**
	 * Rebuilds the card images from the restored arrays, using held images for held slots; prize,
	 * dealing and button visibility are not among the stored values.
	 */
	public void onRestoreInstanceState(Bundle savedInstance){
		boolean dealHand;
		
		checked=savedInstance.getBooleanArray("checked");
		dealed=savedInstance.getBooleanArray("dealed");
		hand=savedInstance.getIntArray("hand");
		dealHand=savedInstance.getBoolean("dealHand");
		credits=savedInstance.getInt("credits");
		ad=savedInstance.getInt("ad");
		
		bal.setText(credits+"");
		win.setText(savedInstance.getString("win"));
		
		for(int i=0;i<5;i++){
			ImageView img = (ImageView)findViewById(cards.peekValue(i).resourceId);
			if(checked[i])
				img.setImageResource(held.peekValue(hand[i]-1).resourceId);
			else
				img.setImageResource(images.peekValue(hand[i]-1).resourceId);
		}
		
		if(dealHand)
			deal.setText(resources.getString(R.string.deal));
		else
			deal.setText(resources.getString(R.string.draw));
		
		super.onRestoreInstanceState(savedInstance);
	}
	
	public void onDestroy(){
		super.onDestroy();
		// Releases the ad controller created in onCreate.
		controller.destroyAd();
	}
	
	//Cards flip over effect
	private void removeCards(){
		// Runs once per tick on the UI thread: it finds the next unheld slot from index, shows
		// position 53 of the images array there and advances; once index passes 4 it cancels this
		// phase and starts addCards at the same rate. With slots 1 and 3 held, ticks cover slots
		// 0, 2 and 4, and the fourth tick switches phase.
		runOnUiThread(new Runnable(){
			public void run() {
				
				boolean found=false;
				while(!found && index<5){
					if(!checked[index])
						found=true;
					else
						index++;
				}
				
				if(index<5){
					ImageView img = (ImageView)findViewById(cards.peekValue(index).resourceId);
					img.setImageResource(images.peekValue(53).resourceId);
					index++;
				}
				else{
					timerTask.cancel();
					timer.cancel();
					index=0;
					
					timer=new Timer("cards");
					timerTask=new TimerTask(){
						public void run() {
							addCards();
						}
					};
					timer.scheduleAtFixedRate(timerTask, 0, 100);
				}
			}
		});
	}
	
	//Cards flip over effect
	private void addCards(){
		// Walks the slots in the same way but reveals hand[index]; after the last unheld slot it
		// re-enables the button and either auto-holds (after a deal) or scores (after a draw).
		runOnUiThread(new Runnable(){
			public void run() {
				
				boolean found=false;
				while(!found && index<5){
					if(!checked[index])
						found=true;
					else
						index++;
				}
				
				if(index<5){
					ImageView img = (ImageView)findViewById(cards.peekValue(index).resourceId);
					img.setImageResource(images.peekValue(hand[index]-1).resourceId);
				}
				else{
					timerTask.cancel();
					timer.cancel();
					deal.setEnabled(true);
					
					//Automatically selecting cards after dealing
					if(dealing)
						autoCheck();
					else{
						// Besides returning the amount, prize() lights the winning pay-table row.
						prize=prize();
						win.setText(prize+"");
						play.setText(resources.getString(R.string.dealtoplay));
					
						if(prize>0){
							deal.setVisibility(View.GONE);
							gamble.setVisibility(View.VISIBLE);
							collect.setVisibility(View.VISIBLE);
							play.setText(resources.getString(R.string.doublewinnings));
							collectView.setVisibility(View.VISIBLE);
						}
						else if(credits==0){
							newGameMessage();
						}
					
						//After every 15 games new Ad is loaded automatically
						if(ad==15){
							ad=0;
							controller.loadAd();
						}	
					}
				}
				// The reveal branch does not advance index itself; this increment moves the cursor
				// to the following slot for the next tick.
				index++;
			}
		});
	}
	
	//Deals cards
	private void deal(){
		//Minimal bet per game is 5 credits
		if(credits>=5){
			// With fewer than 5 credits the click does nothing; all holds are cleared so dealCards
			// replaces all five slots, and the button stays disabled until addCards ends the
			// animation.
			dealing=true;
			deal.setEnabled(false);
			for(int i=0;i<5;i++)
				checked[i]=false;
			
			ad++;
			// The 5-credit bet is taken at the deal, so a losing hand costs nothing more.
			credits-=5;
			bal.setText(credits+"");
			for(int i=0;i<deckSize;i++)
				dealed[i]=false;
			deal.setText(R.string.draw);
			play.setText("");
			dealCards();
			
			//Cards flip over effect
			index=0;
			timer=new Timer("cards");
			timerTask=new TimerTask(){
				public void run() {
					removeCards();
				}
			};
			timer.scheduleAtFixedRate(timerTask, 0, 100);
		}
	}
	
	//Draws cards
	private void draw(){
		// Keeps held slots and replaces the rest; since dealed is not reset, replacements never
		// repeat a card already seen in this round.
		dealing=false;
		deal.setEnabled(false);
		
		//Showing dealed cards
		for(int i=0;i<5;i++){
			ImageView img=(ImageView)findViewById(cards.peekValue(i).resourceId);
			img.setImageResource(images.peekValue(hand[i]-1).resourceId);
		}
		// The label returns to DEAL here, so the next click starts a new round unless a win hides
		// the button.
		deal.setText(R.string.deal);
		dealCards();
		
		//Cards flip over effect
		index=0;
		timer=new Timer("cards");
		timerTask=new TimerTask(){
			public void run() {
				removeCards();
			}
		};
		timer.scheduleAtFixedRate(timerTask, 0, 100);	
	}
	
	/**
	 * Rejection sampling: Math.random()*52 lies in [0,52), so the cast gives 0..51 and n is 1..52;
	 * a card already marked in dealed is drawn again until a free one appears.
	 */
	private void dealCards(){
		for(int i=0;i<5;i++){
			if(!checked[i]){
				int n=(int)((Math.random()*deckSize))+1;
				while(dealed[n-1])
					n=(int)((Math.random()*deckSize))+1;
				dealed[n-1]=true;
				hand[i]=n;
			}
		}
	}
	
	//Calculating prize for current game
	private int prize(){
		//flush=true is current hand is flush
		boolean flush=checkFlush();
		
		//highStraight=true is current hand is a high straight
		boolean highStraight=checkHighStraight();
		
		//straight=true if current hand is a straight
		boolean straight=checkStraight();
		
		//fiveOfAKind=true if current hand is five of a kind which is possible only in Deuces Wild or Jokers Wild
		boolean fiveOfAKind=false;
		
		//fourOfAKind=true if current hand is four of a kind
		boolean fourOfAKind=false;
		
		//Counting how many cards of each rank are in current hand
		int[] ofAKind=ofAKind();
		// Counts already include wild cards. In Deuces Wild, two deuces plus three different
		// naturals give those three ranks a count of 3 and every other rank 2, so threeOfAKind is
		// 3 and the hand pays as three of a kind.
		int threeOfAKind=0;
		int pairs=0;
		int jackOrBetter=0;
		
		for(int i=0;i<13;i++){
			if(ofAKind[i]==5)
				fiveOfAKind=true;
			else if(ofAKind[i]==4)
				fourOfAKind=true;	
			else if(ofAKind[i]==3)
				threeOfAKind++;
			else if(ofAKind[i]==2){
				pairs++;
				// Keeps the highest rank index with a count of 2; only the Jacks or Better branch
				// reads it, where a lone pair must sit at index 0, 1 or above 10.
				jackOrBetter=i;
			}
		}
		
		int result=0;
		// The order settles overlaps: a natural royal beats five of a kind, which beats a wild
		// royal. threeOfAKind==2 arises in wild games: one wild with pairs X and Y raises both
		// counts to 3 and pays as a full house.
		if(flush && highStraight && isNatural())
			result=royalFlush();
		else if(fiveOfAKind)
			result=fiveOfAKind();
		else if(flush && highStraight) 
			result=royalFlush();
		else if(flush && straight)
			result=straightFlush();
		else if(fourOfAKind)
			result=fourOfAKind();
		else if((threeOfAKind==1 && pairs==1) || threeOfAKind==2)
			result=fullHouse();
		else if(flush)
			result=flush();
		else if(highStraight || straight)
			result=straight();
		else if(threeOfAKind==1 || threeOfAKind==3)
			result=threeOfAKind();
		else if(pairs==2)
			result=twoPair();
		else if(pairs>=1){
			switch(gameMode){
			case JACKSORBETTER:if(jackOrBetter==0 || jackOrBetter==1 || jackOrBetter>10)result=pair();break;
			case DEUCESWILD:result=pair();break;
			// A joker raises every rank by one, so a single card at index 0 or 1 plus the joker
			// also pays as a pair here.
			case JOKERWILD:if(ofAKind[0]==2 || ofAKind[1]==2)result=pair();break;
			default:break;
			}
		}
		
		return result;
	}
	
	//Checks if flush exists in current hand
	private boolean checkFlush(){
		// Needs one suit with a count of 5; a wild card adds to all four suits, so the joker's own
		// value 53, whose quotient is 4, never indexes the array.
		boolean res=false;
		int[] suit=new int[4];
		for(int i=0;i<5;i++){
			int n=(hand[i]-1)/13;
			
			//Deuces Wild:
			//If card has deuce,increase all the colors
			
			//Jokers Wild:
			//If card has Joker,increase all the colors
			switch(gameMode){
			case JACKSORBETTER:suit[n]++;break;
			case DEUCESWILD:if(hand[i]%13==2){for(int j=0;j<4;j++)suit[j]++;}else suit[n]++;break;
			case JOKERWILD:if(hand[i]==53){for(int j=0;j<4;j++)suit[j]++;}else suit[n]++;break;
			default:break;
			}
		}
		
		for(int i=0;i<4;i++)
			if(suit[i]==5)
				res=true;

		return res;
	}
	
	//Checks if high straight (10 to A) exists in current hand
	private boolean checkHighStraight(){
		// A natural hand needs exactly one card at each of rank indices 0, 1, 10, 11 and 12.
		boolean res=false;
		int natural=0;
		int[] ofAKind=ofAKind();
		
		if(isNatural()){
			if(ofAKind[0]==1 && ofAKind[1]==1 && ofAKind[10]==1 && ofAKind[11]==1 && ofAKind[12]==1)
				res=true;
		}else{
			switch(gameMode){
			case DEUCESWILD:int deuces=0;
							for(int i=0;i<5;i++)
								if(hand[i]%13==2)
									deuces++;
							// Each deuce adds to every rank, so a count above the number of deuces
							// means a natural card sits at that rank. With one deuce and naturals
							// at 0, 1, 10 and 11, those counts are 2, natural reaches 4, and that
							// meets 5-1.
							if(ofAKind[0]>=deuces+1)
								natural++;
							if(ofAKind[1]>=deuces+1)
								natural++;
							for(int i=10;i<13;i++){
								if(ofAKind[i]>=deuces+1)
									natural++;
							}
							if(natural>=(5-deuces))
								res=true;
							break;
							
			// Only one joker exists, so a count of 2 means one natural card at that rank, and four
			// of the five ranks must be covered.
			case JOKERWILD:if(ofAKind[0]==2)
				natural++;
			if(ofAKind[1]==2)
				natural++;
			for(int i=10;i<13;i++){
				if(ofAKind[i]==2)
					natural++;
			}
			if(natural==4)
				res=true;
			break;
			
			default:break;
			}
		}
		
		return res;
	}
	
	//Checks if straight exists in current hand
	private boolean checkStraight(){
		// The natural case slides a five-rank window from index 1 up to 8 (covering 1..12) and
		// separately tests the window 0, 9, 10, 11, 12.
		boolean res=false;
		int[] ofAKind=ofAKind();
		int natural;
		
		if(isNatural()){
			for(int i=1;i<9;i++)
				if(ofAKind[i]==1 && ofAKind[i+1]==1 && ofAKind[i+2]==1 && ofAKind[i+3]==1 && ofAKind[i+4]==1)
					res=true;
			
			if(!res && ofAKind[0]==1 && ofAKind[9]==1 && ofAKind[10]==1 && ofAKind[11]==1 && ofAKind[12]==1)
				res=true;	
		}else{
			switch(gameMode){
			case DEUCESWILD:int deuces=0;
							for(int i=0;i<5;i++)
								if(hand[i]%13==2)
									deuces++;
							// Same window scan, using the deuce threshold from checkHighStraight;
							// natural is reset for each window.
							for(int i=1;i<9;i++){
								natural=0;
								for(int j=0;j<5;j++){
									if(ofAKind[i+j]>=deuces+1)
										natural++;
								}
								
							if(natural>=(5-deuces))
								res=true;
							}
							if(!res){
								natural=0;
								if(ofAKind[0]>=deuces+1)
									natural++;
								for(int i=9;i<13;i++)
									if(ofAKind[i]>=deuces+1)
										natural++;
								if(natural>=(5-deuces))
									res=true;
							}
							break;
				
			// Joker version: each window needs four ranks with exactly one natural card, leaving
			// the joker for the fifth.
			case JOKERWILD:for(int i=1;i<9;i++){
				natural=0;
				for(int j=0;j<5;j++){
					if(ofAKind[i+j]==2)
						natural++;
				}
				
			if(natural==4)
				res=true;
			}
			if(!res){
				natural=0;
				if(ofAKind[0]==2)
					natural++;
				for(int i=9;i<13;i++)
					if(ofAKind[i]==2)
						natural++;
				if(natural==4)
					res=true;
			}
			break;
			
			default:break;
			}
		}
		
		return res;
	}
	
	//Results for Royal Flush
	private int royalFlush(){
		// Used for natural and wild royals alike; isNatural() picks between the top row and the
		// lower wild-royal row.
		int prize=0;
		switch(gameMode){
		case JACKSORBETTER:prize=4000;highlightPrize(0);break;
		case DEUCESWILD:if(isNatural()){prize=4000;highlightPrize(0);}else{prize=100;highlightPrize(2);}break;
		case JOKERWILD:if(isNatural()){prize=4000;highlightPrize(0);}else{prize=500;highlightPrize(2);}break;
		default:break;
		}
		
		return prize;
	}
	
	//Results for Straight Flush
	private int straightFlush(){
		// Each payout method returns a fixed amount for the current variant and lights a row; the
		// row number for the same hand differs between variants.
		int prize=0;
		switch(gameMode){
		case JACKSORBETTER:prize=250;highlightPrize(1);break;
		case DEUCESWILD: prize=45;highlightPrize(4);break;
		case JOKERWILD:prize=250;highlightPrize(3);break;
		default:break;
		}
		
		return prize;
	}
	
	//Results for Five of a Kind
	private int fiveOfAKind(){
		int prize=0;
		switch(gameMode){
		case JACKSORBETTER:break;
		// Four deuces pay 1000 on row 1; any other five of a kind pays 75.
		case DEUCESWILD:int deuces=0;
						for(int i=0;i<5;i++)
							if(hand[i]%13==2)
								deuces++;
						if(deuces==4){
							prize=1000;highlightPrize(1);
						}
						else{
							prize=75;highlightPrize(3);
						}break;
		case JOKERWILD:prize=1000;highlightPrize(1);break;
		default:break;
		}
		
		return prize;
	}
	
	//Results for Four of a Kind
	private int fourOfAKind(){
		int prize=0;
		switch(gameMode){
		case JACKSORBETTER:prize=125;highlightPrize(2);break;
		case DEUCESWILD:prize=20;highlightPrize(5);break;
		case JOKERWILD: prize=75;highlightPrize(4);break;
		default:break;
		}
		
		return prize;
	}
	
	//Results for Full House
	private int fullHouse(){
		int prize=0;
		switch(gameMode){
		case JACKSORBETTER: prize=45;highlightPrize(3);break;
		case DEUCESWILD:prize=20;highlightPrize(6);break;
		case JOKERWILD:prize=40;highlightPrize(5);break;
		default:break;
		}
		
		return prize;
	}
	
	//Results for Flush
	private int flush(){
		int prize=0;
		switch(gameMode){
		case JACKSORBETTER:prize=30;highlightPrize(4);break;
		case DEUCESWILD:prize=15;highlightPrize(7);break;
		case JOKERWILD:prize=25;highlightPrize(6);break;
		default:break;
		}
		
		return prize;
	}
	
	//Results for Straight
	private int straight(){
		int prize=0;
		switch(gameMode){
		case JACKSORBETTER:prize=20;highlightPrize(5);break;
		case DEUCESWILD:prize=10;highlightPrize(8);break;
		case JOKERWILD:prize=15;highlightPrize(7);break;
		default:break;
		}
		
		return prize;
	}
	
	//Results for Three of a Kind
	private int threeOfAKind(){
		int prize=0;
		switch(gameMode){
		case JACKSORBETTER:prize=15;highlightPrize(6);break;
		case DEUCESWILD:prize=5;highlightPrize(9);break;
		case JOKERWILD:prize=10;highlightPrize(8);break;
		default:break;
		}
		
		return prize;
	}
	
	//Results for Two Pair
	private int twoPair(){
		int prize=0;
		switch(gameMode){
		case JACKSORBETTER:prize=10;highlightPrize(7);break;
		// Deuces Wild pays nothing for two pair or a pair and lights no row.
		case DEUCESWILD:prize=0;break;
		case JOKERWILD:prize=5;highlightPrize(9);break;
		default:break;
		}
		
		return prize;
	}
	
	//Results for Pair
	private int pair(){
		int prize=0;
		switch(gameMode){
		case JACKSORBETTER:prize=5;highlightPrize(8);break;
		case DEUCESWILD:prize=0;break;
		case JOKERWILD:prize=5;highlightPrize(10);break;
		default:break;
		}
		
		return prize;
	}
	
	//Automatically selecting cards
	private void autoCheck(){
		// Runs only after a deal; it scores the dealt hand, which also lights its row, then holds
		// cards according to the payout amount.
		switch(gameMode){
		case JACKSORBETTER:autoCheckJacksOrBetter();break;
		case DEUCESWILD:autoCheckDeucesWild();break;
		case JOKERWILD:autoCheckJokersWild();break;
		default:break;
		}
	}
	
	//Automatically selecting cards for Jacks Or Better
	private void autoCheckJacksOrBetter(){
		// Each Jacks or Better amount is unique, so it identifies the hand: five-card hands are
		// held whole, while pairs, two pair, trips and quads hold only the matching cards.
		int autoPrize=prize();
		switch(autoPrize){
		case 5:checkOfAKind(2);break;
		case 10:checkTwoPair();break;
		case 15:checkOfAKind(3);break;
		case 20:checkAll();break;
		case 30:checkAll();break;
		case 45:checkAll();break;
		case 125:checkOfAKind(4);break;
		case 250:checkAll();break;
		case 4000:checkAll();break;
		default:break;
		}
	}
	
	//Automatically selecting cards for Deuces Wild
	private void autoCheckDeucesWild(){
		int autoPrize=prize();
		switch(autoPrize){
		case 5:checkOfAKind(3);break;
		case 10:checkAll();break;
		case 15:checkAll();break;
		// 20 pays both four of a kind and full house in Deuces Wild, so a rank count of 4 tells
		// them apart.
		case 20:boolean four=false;
		int[] ofAKind=ofAKind();
		for(int i=0;i<13;i++){
			if(ofAKind[i]==4)
				four=true;
		}
		if(four)
			checkOfAKind(4);
		else
			checkAll();
		break;
		case 45:checkAll();break;
		case 75:checkAll();break;
		case 100:checkAll();break;
		case 1000:checkOfAKind(4);break;
		case 4000:checkAll();break;
		default:break;
		}
		// Deuces are held after the switch regardless of what the hand scored.
		for(int i=0;i<5;i++){
			if(hand[i]%13==2){
				checked[i]=true;
				ImageView img=(ImageView)findViewById(cards.peekValue(i).resourceId);
				img.setImageResource(held.peekValue(hand[i]-1).resourceId);
			}
		}
	}
	
	//Automatically selecting cards for Jokers Wild
	private void autoCheckJokersWild(){
		int autoPrize=prize();
		switch(autoPrize){
		// 5 pays both a pair and two pair in Jokers Wild, so the pairs are counted to choose.
		case 5:int pairs=0;
		int[] ofAKind=ofAKind();
		for(int i=0;i<13;i++){
			if(ofAKind[i]==2)
				pairs++;
		}
		if(pairs==2)
			checkTwoPair();
		else
			checkOfAKind(2);
		break;
		case 10:checkOfAKind(3);break;
		case 15:checkAll();break;
		case 25:checkAll();break;
		case 40:checkAll();break;
		case 75:checkOfAKind(4);break;
		case 250:checkAll();break;
		case 500:checkAll();break;
		case 1000:checkAll();break;
		case 4000:checkAll();break;
		default:break;
		}
	
		// The joker is held after the switch regardless of the score.
		for(int i=0;i<5;i++){
			if(hand[i]==53){
				checked[i]=true;
				ImageView img=(ImageView)findViewById(cards.peekValue(i).resourceId);
				img.setImageResource(held.peekValue(hand[i]-1).resourceId);
			}
		}
	}
	
	private void checkAll(){
		for(int i=0;i<5;i++){
			checked[i]=true;
			ImageView img=(ImageView)findViewById(cards.peekValue(i).resourceId);
			img.setImageResource(held.peekValue(hand[i]-1).resourceId);
		}
	}
	
	/**
	 * Holds every card whose rank count is exactly 2, covering both pairs.
	 */
	private void checkTwoPair(){
		int[] ofAKind=ofAKind();
		for(int i=0;i<13;i++)
			if(ofAKind[i]==2)
				for(int j=0;j<5;j++)
					if(hand[j]%13==i){
						checked[j]=true;
						ImageView img=(ImageView)findViewById(cards.peekValue(j).resourceId);
						img.setImageResource(held.peekValue(hand[j]-1).resourceId);
					}
	}
	
	/**
	 * Searches index 1, then 0, then 12 down to 2, and holds the cards of the first rank whose
	 * count is exactly n. Wild cards have a different card%13, so they are not held here unless
	 * the found index is 2.
	 */
	private void checkOfAKind(int n){
		int[] ofAKind=ofAKind();
		boolean found=false;
		int i=1;
		if(ofAKind[i]==n)
			found=true;
		else{
			i=0;
			if(ofAKind[i]==n)
				found=true;
			else
				i=12;
		}
		while(!found && i>1){
			if(ofAKind[i]==n)
				found=true;
			else
				i--;
		}
		
		if(found){
			for(int j=0;j<5;j++)
				if(hand[j]%13==i){
					checked[j]=true;
					ImageView img=(ImageView)findViewById(cards.peekValue(j).resourceId);
					img.setImageResource(held.peekValue(hand[j]-1).resourceId);
				}
		}
	}
	
	/**
	 * Counts cards per rank index card%13; in the wild modes each wild card adds one to all 13
	 * counts instead of to its own.
	 */
	private int[] ofAKind(){
		int[] ofAKind=new int[13];
		for(int i=0;i<5;i++){
			switch(gameMode){
			case JACKSORBETTER:ofAKind[hand[i]%13]++;break;
			case DEUCESWILD:if(hand[i]%13==2)for(int j=0;j<13;j++)ofAKind[j]++;else ofAKind[hand[i]%13]++;break;
			case JOKERWILD:if(hand[i]==53){for(int j=0;j<13;j++)ofAKind[j]++;}else ofAKind[hand[i]%13]++;break;
			default:break;
			}
		}
		
		return ofAKind;
	}
	
	/**
	 * True when no wild card is present, and always true in Jacks or Better.
	 */
	private boolean isNatural(){
		boolean natural=true;
		for(int i=0;i<5;i++){
			switch(gameMode){
			case DEUCESWILD:if(hand[i]%13==2){natural=false;}break;
			case JOKERWILD:if(hand[i]==53){natural=false;}break;
			default:break;
			}
		}
		
		return natural;
	}
	
	//If prize background is lighter the prize was found	
	private void highlightPrize(int n){
		// n is a row position in prizelayouts.
		RelativeLayout layout=(RelativeLayout)findViewById(layouts.peekValue(n).resourceId);
		layout.setBackgroundResource(R.drawable.prize_background_light);
	}
	
	/**
	 * Resets every row, including hidden ones, to the dark background.
	 */
	private void removePrizeHighlight(){
		for(int i=0;i<layouts.length();i++){
			RelativeLayout layout=(RelativeLayout)findViewById(layouts.peekValue(i).resourceId);
			layout.setBackgroundResource(R.drawable.prize_background_dark);
		}
	}
	
	/**
	 * The refilled balance of 100 is kept in memory only until one of the dialogs saves it.
	 */
	private void startNewGame(){
		//Starting game with 100 new "Credits"
		credits=100;
		prize=0;
		bal.setText(credits+"");
		win.setText(prize+"");
	}
	
	/**
	 * The dialog cannot be dismissed without a choice: yes refills credits, no saves the current
	 * balance and returns to MainActivity.
	 */
	private void newGameMessage(){
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setMessage(getResources().getString(R.string.newgame)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
			public void onClick(final DialogInterface dialog, final int id) {
				startNewGame();
				dialog.cancel();
			}
		}).setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
				
				//Saving "Credits"
				SharedPreferences.Editor editor=sp.edit();
				editor.putInt("credits",credits);
				editor.commit();
				
				Intent intent=new Intent(getBaseContext(),MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		AlertDialog alert=alertDialog.create();
		alert.show();
	}
	
	/**
	 * Yes saves credits, then deletes the files in the "databases" folder beside the cache
	 * directory and in the cache directory itself before finishing; no only closes the dialog.
	 */
	private void exitGameMessage(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(getResources().getString(R.string.exitgame)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener(){
			public void onClick(final DialogInterface dialog, final int id) {
				
				//Saving "Credits"
				SharedPreferences.Editor editor=sp.edit();
				editor.putInt("credits",credits);
				editor.commit();
				
				try{
					// Any exception during cleanup is ignored so that finish() still runs.
					File[] files = getCacheDir().getParentFile().listFiles();
					for(File file : files){
						String name=file.getName();
						if(name.equals("databases"))
							clearCache(file);
					}
					clearCache(getCacheDir());
				}catch(Exception e){}
				
				finish();
			}
			
		}).setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener(){
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert=alertDialog.create();
		alert.show();
	}
	
	/**
	 * Recurses into subdirectories and deletes only files, leaving the directories in place; an
	 * exception silently ends the current level.
	 */
	private void clearCache(File file){
		try{
			File[] files = file.listFiles();
			for(File value : files){
				if(value.isDirectory())
					clearCache(value);
				else
					value.delete();	
			}
		}catch(Exception e){}
	}
	
	/**
	 * Back is consumed to show the exit dialog instead of closing at once; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean handled;
		
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGameMessage();
            handled=true;
        } else {
            handled=super.onKeyDown(keyCode, event);
        }
        
        return handled;
	}
}
