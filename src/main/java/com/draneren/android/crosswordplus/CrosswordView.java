/*
 * Runs a touch-driven crossword view on top of LowView. setBase loads the skin index from
 * setting.dat, then the grid and its questions from the private file named BASENAME. Because that
 * step uses rll and gamebt, setGamePanel and setGameButton must be called first, and setSeekBar,
 * which reads nskin, should come after. A Handler loop passes the shared scroll offset MX/MY to
 * newsetMBit every second, or every 50 ms while a finger is down; drags, pinches and the zoom bar
 * all change that offset and the scale. Letters reach addChar from a hidden EditText or through
 * ViewKeyEvent. On a tap over a full grid, the rating in setting.dat and the map's line in
 * baselist.txt are updated once, and QuickAction popups offer answers, zoom and exit.
 */
package com.draneren.android.crosswordplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * MX, MY, CELL_SIZE, maxzoom, et, rll, ensyskey and showkeyboard are inherited, not declared here;
 * this class adds input handling, file persistence and the popup menus around them.
 */
public class CrosswordView extends LowView 
{ 
	/**
	 * Name of the private file that holds the grid, and also the key matched against the second
	 * '_' field of each baselist.txt line; set by setBase.
	 */
	String BASENAME="";
	private Button gamebt;
	/**
	 * Holds the most recently built popup. Every click listener dismisses through this field, so
	 * building a new popup changes which one those listeners close.
	 */
	private QuickAction qa=null;
	private SeekBar szoom;
	/**
	 * Set once the full-grid result has been shown or declined, so later taps on a full grid do
	 * not prompt again.
	 */
	private boolean oneexe=false;
	private Context activityContext;
	/**
	 * Previous pinch distance divided by 300; 0 means there is no earlier sample, so the next
	 * pinch event only records one.
	 */
	private double tmzoom=0.;
	/**
	 * Skin index 0–4, taken from the first line of setting.dat; it selects drawables, popup
	 * backgrounds and list colours. Any other value loads none of them.
	 */
	int nskin=0;
	public int AlDialRet;
	/**
	 * Grows by one on each ACTION_DOWN that ViewKeyEvent reports as a keyboard hit and drops to 0
	 * on a miss; while it is nonzero, ACTION_UP also calls ViewKeyUp.
	 */
	int toutchoutkeyb=0;
	/**
	 * When nonzero, an uptimeMillis deadline; once it has passed, updatemove feeds '0' to addChar
	 * once and clears it.
	 */
	private long keytime=0;
	/**
	 * Grid size in cells. It is 200×200 until readtextbase replaces it, and it bounds the scroll
	 * clamping in onTouchEvent and the zoom listener.
	 */
	private int maxY, maxX;
	
	/**
	 * Drives the refresh loop: handleMessage calls updatemove, which posts the next message, so
	 * the loop keeps going as long as the view lives.
	 */
	private RefreshHandler mRedrawHandler1 = new RefreshHandler();


	/**
	 * One tick of the refresh loop. It pushes the current offset to newsetMBit at most once per
	 * mMoveDelay, then schedules the next tick after the same delay.
	 */
	public void updatemove(){
		long   now = System.currentTimeMillis();
		if (keytime!=0)
			if (SystemClock.uptimeMillis()>=keytime){
				keytime=0;
				addChar('0');
				et.setText("0");
				et.selectAll();
			}
		// Wall-clock throttle. Example: with a delay of 50 ms, a tick 30 ms after the last redraw
		// skips newsetMBit and only reschedules.
		if (now - mLastMove > mMoveDelay) {
			newsetMBit(MX, MY);
			mLastMove = now;
		}
		// sleep drops any pending tick first, so calling updatemove from onTouchEvent restarts the
		// timer instead of starting a second loop.
		mRedrawHandler1.sleep(mMoveDelay);
	}

	
	/**
	 * Field initialisers run before the constructor body, so these values and the handler already
	 * exist when the constructor calls updatemove.
	 */
	private long    mLastMove = 0;

	/**
	 * 1000 ms while idle; onTouchEvent switches it to 50 ms during a touch and back to 1000 ms on
	 * release.
	 */
	private long    mMoveDelay = 1000;
	


	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			updatemove();
		}

		public void sleep(long delayMillis) {
			// Only message code 0 is used, so at most one tick is ever queued.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * Builds and shows the in-game menu anchored at the tapped view v. The entries are title,
	 * continue, zoom toggle, answers, an input-method picker when ensyskey is set, and exit.
	 */
	private void onmenu(View v){
	    ActionItem titleItem = new ActionItem();
	    ActionItem continueItem = new ActionItem();
	    ActionItem zoomItem = new ActionItem();
	    ActionItem answersItem = new ActionItem();
	    ActionItem exitItem = new ActionItem();
	    ActionItem inputItem = new ActionItem();
	    ActionItem divider = new ActionItem();

	    titleItem.setTitle("Игровое меню");
        titleItem.setIcon(this.getResources().getDrawable(R.drawable.icon));
        titleItem.setClickable(false);
        titleItem.setOnClickListener(null);
        titleItem.setFontSize(24);

	    continueItem.setTitle("Продолжить");
	    continueItem.setClickable(true);
	    continueItem.setCenter(true);
	    continueItem.setHeight(35);
	    continueItem.setFontSize(16);
	    continueItem.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				qa.dismiss();
			}
		});

	    // The label follows the bar's current visibility, so the same item toggles it both ways
	    // through ChangeSoom.
	    if (szoom.getVisibility()==View.VISIBLE) zoomItem.setTitle("Скрыть зум");
	    	else zoomItem.setTitle("Показать зум");
	    zoomItem.setClickable(true);
	    zoomItem.setCenter(true);
	    zoomItem.setHeight(35);
	    zoomItem.setFontSize(16);
	    zoomItem.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				qa.dismiss();
				ChangeSoom();
			}
		});
	    
	    answersItem.setTitle("Ответы");
	    answersItem.setClickable(true);
	    answersItem.setCenter(true);
	    answersItem.setHeight(35);
	    answersItem.setFontSize(16);
	    answersItem.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				qa.dismiss();
				// While a rating can still be earned, the player is asked to confirm first in
				// PodDialog; after that the answers are shown directly.
				if (ratingon) PodDialog();
					else OnVerifRating();
			}
		});
	    
	    exitItem.setTitle("Выйти в главное меню");
	    exitItem.setClickable(true);
	    exitItem.setCenter(true);
	    exitItem.setHeight(35);
	    exitItem.setFontSize(16);
	    exitItem.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				qa.dismiss();
				// The grid is saved and the list entry updated before MenuOnBack, because
				// MenuOnBack ends the process with System.exit.
				SaveBase(BASENAME);
				ListRefresh();
				MenuOnBack();
			}
		});
	    if (ensyskey){
		    inputItem.setTitle("Способ ввода");
		    inputItem.setClickable(true);
		    inputItem.setCenter(true);
		    inputItem.setHeight(35);
		    inputItem.setFontSize(16);
		    inputItem.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					qa.dismiss();
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
					// Opens the system picker for choosing a keyboard; this item exists only when
					// ensyskey is true.
					imm.showInputMethodPicker();
				}
			});
	    }

	    divider.setTitle("");
	    divider.setClickable(false);
	    divider.setOnClickListener(null);

	       // Each call creates a fresh popup and stores it in qa, replacing any earlier one.
	       qa = new QuickAction(v);
	       switch (nskin){
	       case 0: qa.setBackground(this.getResources().getDrawable(R.drawable.popupl)); divider.setIcon(this.getResources().getDrawable(R.drawable.lightdiv));break;
	       case 1: qa.setBackground(this.getResources().getDrawable(R.drawable.popupg)); divider.setIcon(this.getResources().getDrawable(R.drawable.greendiv));break;
	       case 2: qa.setBackground(this.getResources().getDrawable(R.drawable.popupc)); divider.setIcon(this.getResources().getDrawable(R.drawable.classicdiv));break;
	       case 3: qa.setBackground(this.getResources().getDrawable(R.drawable.popupr)); divider.setIcon(this.getResources().getDrawable(R.drawable.reddiv));break;
	       // Skin 4 has its own popup background but reuses the light divider.
	       case 4: qa.setBackground(this.getResources().getDrawable(R.drawable.popups)); divider.setIcon(this.getResources().getDrawable(R.drawable.lightdiv));break;
	       }   

	       // The divider is a single empty, non-clickable item that is added several times
	       // between entries.
	       qa.addActionItem(titleItem);
	       qa.addActionItem(divider);
	       qa.addActionItem(continueItem);
	       qa.addActionItem(divider);

	       qa.addActionItem(zoomItem);
	       qa.addActionItem(divider);

	       qa.addActionItem(answersItem);
           if (ensyskey){
     	       qa.addActionItem(divider);
     	       qa.addActionItem(inputItem);
           }
	       qa.addActionItem(divider);
	       qa.addActionItem(exitItem);
           
	       qa.setAnimStyle(3);            
	       qa.show();	    
	}
	/**
	 * Hides the system keyboard, runs VerifOtv, and then lists each wrong entry as "getNegOtvV(i)
	 * - getNegOtvO(i)". If there are no wrong entries, it shows a congratulation popup instead.
	 */
	private void OnVerifRating(){
		if (ensyskey) {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
		ArrayList<ItemData> list = new ArrayList<ItemData>();       
		VerifOtv();
		if (getNegOtvC()!=0){
			for (int i=0; i<getNegOtvC(); i++){
				list.add(new ItemData(getNegOtvV(i)+" - "+getNegOtvO(i)));  					
	        }
			EfficientAdapter mAdapter = new EfficientAdapter(this.getContext(), list);
			// The dialog is built on activityContext from setContext, so setContext must have been
			// called before answers can be shown.
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(activityContext);
			alt_bld.setTitle("Правильные ответы");
			alt_bld.setIcon(R.drawable.icon);
			alt_bld.setInverseBackgroundForced(false);
			// Rows are shown for reading only; the click listener does nothing.
			alt_bld.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    }
			});
			
			AlertDialog alert = alt_bld.create();
			alert.show();
		}else{
		    ActionItem congratsItem = new ActionItem();
		    congratsItem.setTitle("Поздравляем! Вы правильно решили кроссворд!");
		    congratsItem.setIcon(this.getResources().getDrawable(R.drawable.icon));
		    congratsItem.setClickable(false);
		    congratsItem.setFontSize(16);
		    congratsItem.setOnClickListener(null);

		       // The congratulation popup is anchored at the game button, so setGameButton must
		       // have run.
		       qa = new QuickAction(gamebt);
		       switch (nskin){
		       case 0: qa.setBackground(this.getResources().getDrawable(R.drawable.popupl));break;
		       case 1: qa.setBackground(this.getResources().getDrawable(R.drawable.popupg));break;
		       case 2: qa.setBackground(this.getResources().getDrawable(R.drawable.popupc));break;
		       case 3: qa.setBackground(this.getResources().getDrawable(R.drawable.popupr));break;
		       case 4: qa.setBackground(this.getResources().getDrawable(R.drawable.popups));break;
		       }   

		       qa.addActionItem(congratsItem);

		       qa.setAnimStyle(3);            
		       qa.show();		
		}
	}
	/**
	 * True while the map can still earn a rating. It turns false after the rating is credited,
	 * either on completion or through PodDialog's Yes.
	 */
	private boolean ratingon=true;
	public void setOnRating(boolean n){
		ratingon=n;
	}
	/**
	 * Also opens the menu on click. It must run before setBase, because initCrosswordView sets
	 * this button's skin background.
	 */
	public void setGameButton(Button bt){
		gamebt=bt;
		bt.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				onmenu(v);
				if (ensyskey) {
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
			}
		});
	}
	/**
	 * Panel whose background and padding follow the skin; it must be set before setBase.
	 */
	public void setGamePanel(RelativeLayout rl){
		rll=rl;
	}

	/**
	 * The EditText acts as a capture buffer for the system keyboard. It always holds a selected
	 * "0", so the next key replaces it and arrives alone in onTextChanged.
	 */
	public void setEditText(EditText e){
		et=e;
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field means backspace removed the "0"; that is passed to addChar as '.'
				// and the sentinel is restored.
				if (s.length()==0){
					addChar('.');
					et.setText("0");
					et.selectAll();
				}else{
					// setText("0") inside this listener fires it again; this branch just reselects
					// the text so the re-entry has no other effect.
					if (s.toString().compareTo("0")==0)et.selectAll();
					else{
						// matches() needs the whole text to be one Cyrillic letter, including ё/Ё.
						// Example: typing "Б" over the "0" sends 'б' to addChar. Latin letters or
						// multi-character text stay in the field untouched.
						Pattern pattern = Pattern.compile("[а-яА-Я]|[ёЁ]");
						if(pattern.matcher(s.toString()).matches()){ 
							addChar(s.toString().toLowerCase().charAt(0));
							et.setText("0");
							et.selectAll();
						}
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * Loads the map file. It holds width, height and question count lines, then height lines each
	 * for the U chars, R chars, H byte values and V byte values, then one line per question. It
	 * returns false and shows a toast on any failure.
	 */
	private final boolean readtextbase(){
		InputStreamReader rd=null;
		try {
			rd=new InputStreamReader(super.getContext().getApplicationContext().openFileInput(BASENAME));
			if (rd!=null){
				BufferedReader reader=new BufferedReader(rd);
				String str="";
				String atmp="";

				int ax=0;
				int ay=0;
				int aq=0;
											
				ax=Integer.valueOf(reader.readLine());  
				ay=Integer.valueOf(reader.readLine());
				aq=Integer.valueOf(reader.readLine());
				
				// createMBit must size the grid before any setMatrCell* call writes into it.
				this.createMBit(ax, ay, CELL_SIZE, CELL_SIZE);
				maxX=ax;
				maxY=ay;
				// Each row line supplies one character per column; extra characters beyond ax are
				// ignored.
				for (int i=0; i<ay; i++){
					str=reader.readLine();
					for (int j=0; j<ax; j++) setMatrCellU(j, i,str.charAt(j));
				}

				for (int i=0; i<ay; i++){
					str=reader.readLine();
					for (int j=0; j<ax; j++) setMatrCellR(j, i, str.charAt(j));
				}

				// Each H row is read as space-terminated tokens: the loop takes ax-1 tokens, and
				// the block below takes the last one. Example: ax=3 and "4 0 12 " set columns 0, 1
				// and 2 to 4, 0 and 12. Values must fit a byte (−128..127) for Byte.valueOf.
				for (int i=0; i<ay; i++){
					str=reader.readLine();
					int j=0,z=0,tx=0;
					while (str.charAt(z)!=0&&str.charAt(z)!=10&&z<str.length()){
						if (tx<ax-1){
							if (str.charAt(z)!=32) atmp+=str.charAt(z);
							else{
								setMatrCellH(j, i, Byte.valueOf(atmp));
								atmp="";
								j++;
								tx++;
							}
							z++;
						}else break;					
					}
					atmp="";
					// Reads the last token of the row up to the next space. Any failure here is
					// swallowed, and that cell keeps whatever it held before.
					try{
						while (str.charAt(z)!=32&&z<str.length()){
							atmp+=str.charAt(z);
							z++;
						}
						setMatrCellH(j, i, Byte.valueOf(atmp));
					}catch (Throwable e){}
					atmp="";
				}
				atmp="";
				// V rows use the same token layout as H rows and feed setMatrCellV.
				for (int i=0; i<ay; i++){
					str=reader.readLine();
					int j=0,z=0,tx=0;
					while (str.charAt(z)!=0&&str.charAt(z)!=10&&z<str.length()){
						if (tx<ax-1){
							if (str.charAt(z)!=32) atmp+=str.charAt(z);
							else{
								setMatrCellV(j, i, Byte.valueOf(atmp));
								atmp="";
								j++;
								tx++;
							}
							z++;
						}else break;
					}
					atmp="";
					try{
						while (str.charAt(z)!=32){
							atmp+=str.charAt(z);
							z++;
						}
						setMatrCellV(j, i, Byte.valueOf(atmp));
					}catch (Throwable e){}
					atmp="";
				}
				// The question list is sized by the header's third number, and the same number of
				// lines is read into it.
				this.createQuesList(aq);	
				for (int i=0; i<aq; i++){
					str=reader.readLine();
					this.setQues(i, str);
				}
				rd.close();
			}
		}catch (Throwable t){
			// On any error the reader is closed quietly and the exception message shown;
			// allselright is reached only after a full load.
			try { rd.close(); } catch (Throwable t1) {}
			Toast.makeText(super.getContext().getApplicationContext(), "Ошибка при загрузке:readtextbase\n"+t.getMessage(),Toast.LENGTH_LONG).show(); return false;}
		allselright();
		return true;
	}

	/**
	 * Reads the skin index, applies that skin's drawables and colours to this view, the panel and
	 * the game button, and then loads the map. It finishes at scale 1.7 with the offset at 0,0.
	 */
	private void initCrosswordView(){
	        this.setFocusable(true);
	        try{
	        	InputStreamReader lin=new InputStreamReader(this.getContext().getApplicationContext().openFileInput("setting.dat"));
	        	if (lin!=null)
	        	{
	        		String str;
	        		BufferedReader reader=new BufferedReader(lin);
	        		str=reader.readLine();
	        		lin.close();
	        		// Only the first line of setting.dat is used here. If opening or parsing
	        		// fails, a toast appears and nskin keeps its current value.
	        		nskin=Integer.parseInt(str);
	        	} else Toast.makeText(this.getContext().getApplicationContext(), "lin==null",Toast.LENGTH_SHORT).show();
	        }catch(Throwable t){Toast.makeText(this.getContext().getApplicationContext(), "!*!*!*!*!*"+t.getMessage(),Toast.LENGTH_SHORT).show();}
	        Resources r=this.getContext().getResources();
	        switch (nskin){
	        case 0: 
	        	
	        	rll.setBackgroundResource(R.drawable.lightpanel);
	        	rll.setPadding(0, 0, 0, 20);
	        	this.loadCage(r.getDrawable(R.drawable.lightch), CELL_SIZE, CELL_SIZE);
	        	this.loadSCage(r.getDrawable(R.drawable.lightsch), CELL_SIZE, CELL_SIZE);
	        	this.loadICage(r.getDrawable(R.drawable.lightich), CELL_SIZE, CELL_SIZE);
	        	this.loadRCage(r.getDrawable(R.drawable.lightrch), CELL_SIZE, CELL_SIZE);
	        	// The background and keyboard images are loaded at the fixed sizes 360×640 and
	        	// 480×167 for every skin.
	        	this.loadGBack(r.getDrawable(R.drawable.lightfon), 360, 640);
	        	gamebt.setBackgroundResource(R.drawable.lightgamebutton);
	        	this.loadKeyboard(r.getDrawable(R.drawable.lightkeyboard), 480, 167);
	        	this.setfontcolor(Color.WHITE);
	        	this.setQuestColor(Color.argb(255, 173, 195, 210));
	        	break;
	        case 1: 

	        	rll.setBackgroundResource(R.drawable.greenpanel);
	        	this.loadCage(r.getDrawable(R.drawable.greench), CELL_SIZE, CELL_SIZE);
	        	this.loadSCage(r.getDrawable(R.drawable.greensch), CELL_SIZE, CELL_SIZE);
	        	this.loadICage(r.getDrawable(R.drawable.greenich), CELL_SIZE, CELL_SIZE);
	        	this.loadRCage(r.getDrawable(R.drawable.greenrch), CELL_SIZE, CELL_SIZE);
	        	this.loadGBack(r.getDrawable(R.drawable.greenfon), 360, 640);
	        	this.gamebt.setBackgroundResource(R.drawable.greengamebutton);
	        	this.loadKeyboard(r.getDrawable(R.drawable.greenkeyboard), 480, 167);
	        	this.setfontcolor(Color.WHITE);
	        	this.setQuestColor(Color.argb(255, 154, 250, 186));
	        	break;
	        case 2: 

	        	rll.setBackgroundResource(R.drawable.classikgamepanel);
	        	this.loadCage(r.getDrawable(R.drawable.classikch), CELL_SIZE, CELL_SIZE);
	        	this.loadSCage(r.getDrawable(R.drawable.classiksch), CELL_SIZE, CELL_SIZE);
	        	this.loadICage(r.getDrawable(R.drawable.classikich), CELL_SIZE, CELL_SIZE);
	        	this.loadRCage(r.getDrawable(R.drawable.classikrch), CELL_SIZE, CELL_SIZE);
	        	this.loadGBack(r.getDrawable(R.drawable.classikgamefon), 360, 640);
	        	this.gamebt.setBackgroundResource(R.drawable.classikgamebutton);
	        	this.loadKeyboard(r.getDrawable(R.drawable.classikkeyboard), 480, 167);
	        	this.setfontcolor(Color.BLACK);
	        	this.setQuestColor(Color.argb(255, 93, 0, 66));
	        	break;
	        case 3: 

	        	rll.setBackgroundResource(R.drawable.redpanel);
	        	this.loadCage(r.getDrawable(R.drawable.redch), CELL_SIZE, CELL_SIZE);
	        	this.loadSCage(r.getDrawable(R.drawable.redsch), CELL_SIZE, CELL_SIZE);
	        	this.loadICage(r.getDrawable(R.drawable.redich), CELL_SIZE, CELL_SIZE);
	        	this.loadRCage(r.getDrawable(R.drawable.redrch), CELL_SIZE, CELL_SIZE);
	        	this.loadGBack(r.getDrawable(R.drawable.redfon), 360, 640);
	        	this.gamebt.setBackgroundResource(R.drawable.redgamebutton);
	        	this.loadKeyboard(r.getDrawable(R.drawable.redkeyboard), 480, 167);
	        	this.setfontcolor(Color.WHITE);
	        	this.setQuestColor(Color.argb(255, 255, 232, 232));
	        	break;
	        case 4: 

	        	rll.setBackgroundResource(R.drawable.spiderpanel);
	        	this.loadCage(r.getDrawable(R.drawable.spiderch), CELL_SIZE, CELL_SIZE);
	        	this.loadSCage(r.getDrawable(R.drawable.spidersch), CELL_SIZE, CELL_SIZE);
	        	this.loadICage(r.getDrawable(R.drawable.spiderich), CELL_SIZE, CELL_SIZE);
	        	this.loadRCage(r.getDrawable(R.drawable.spiderrch), CELL_SIZE, CELL_SIZE);
	        	this.loadGBack(r.getDrawable(R.drawable.spiderfon), 360, 640);
	        	this.gamebt.setBackgroundResource(R.drawable.spidergamebutton);
	        	this.loadKeyboard(r.getDrawable(R.drawable.spiderkeyboard), 480, 167);
	        	this.setfontcolor(Color.WHITE);
	        	this.setQuestColor(Color.argb(255, 199, 246, 255));
	        break;
	        }
	        this.invalidate();

	        // Loading comes after the skin setup; the scale and offset set next apply to every
	        // map, whether or not it loaded.
	        this.readtextbase();

	        this.setScale(1.7);
	        this.newsetMBit(0,0);
	        this.invalidate();    
	}

	/**
	 * Starts the Crossword activity and then ends the whole process, so anything not yet written
	 * to disk is lost; the exit menu item saves first for this reason.
	 */
	void MenuOnBack(){
		Intent intent=new Intent();
		intent.setClass(this.getContext(), Crossword.class);
	    this.getContext().startActivity(intent);
	    System.exit(0);

	}
	/**
	 * Styles the zoom bar for the current skin and connects it to the scale. Progress 100 means
	 * scale 1 and progress 0 means maxzoom, so it should be called after setBase.
	 */
	public void setSeekBar(SeekBar newSeek){
		szoom=newSeek;
		try{
			// Removes the thumb; any error from doing so is ignored.
			szoom.setThumb(null);
		}catch (Throwable e) {}
		Resources r=this.getContext().getResources();
		switch (nskin){
		case 0: szoom.setIndeterminateDrawable(r.getDrawable(R.drawable.extlightstyle));
				szoom.setProgressDrawable(r.getDrawable(R.drawable.extlightstyle));
				break;
		case 1: szoom.setIndeterminateDrawable(r.getDrawable(R.drawable.extgreenstyle));
				szoom.setProgressDrawable(r.getDrawable(R.drawable.extgreenstyle));
				break;
		case 2: szoom.setIndeterminateDrawable(r.getDrawable(R.drawable.extclassikstyle));
				szoom.setProgressDrawable(r.getDrawable(R.drawable.extclassikstyle));
				break;
		case 3: szoom.setIndeterminateDrawable(r.getDrawable(R.drawable.extredstyle));
				szoom.setProgressDrawable(r.getDrawable(R.drawable.extredstyle));
				break;
		case 4: szoom.setIndeterminateDrawable(r.getDrawable(R.drawable.extspiderstyle));
				szoom.setProgressDrawable(r.getDrawable(R.drawable.extspiderstyle));
				break;
		}
		szoom.setMax(100);
		// Starts at progress 100−100/(maxzoom−1). Example: if maxzoom were 3, this is 50, which
		// the listener maps to scale 2.
		szoom.setProgress(100-(int)((1.)*100./(maxzoom-1.)));
		szoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			// The ratio of (getSW()/2 + MX) to the map width is kept across the scale change. Map
			// width is maxX*CELL_SIZE/scale, so a larger scale draws the map smaller. Example: maxX 20,
			// getSW() 480, MX 300, scale 1 gives width 1080 and ratio 540/1080 = 0.5. At scale 2
			// the width is 540 and MX becomes 0.5*540 − 240 = 30.
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				double wim,hem;
				wim=maxX*(CELL_SIZE/getScale());
				hem=maxY*(CELL_SIZE/getScale());
				int scrx=getSW()/2,
					scry=getSH()/2;
				int vmapx=scrx+MX;
				int vmapy=scry+MY;
				double ksmx=vmapx/wim;
				double ksmy=vmapy/hem;
				// Inverse of the bar mapping. Example: maxzoom 3 and progress 25 give 1+2·75/100 =
				// 2.5.
				double nss=1.+(maxzoom-1.)*(100-progress)/100.;
				setScale(nss);
				double wimn,hemn;
				wimn=maxX*(CELL_SIZE/nss);
				hemn=maxY*(CELL_SIZE/nss);
				int vmapxn=(int)(ksmx*wimn)-scrx;
				int vmapyn=(int)(ksmy*hemn)-scry;
				MX=vmapxn;
				MY=vmapyn;
				// Clamping keeps the screen centre (MX + getSW()/2) between 0 and the scaled map
				// width, and likewise on the vertical axis.
				if (MX<-getSW()/2) MX=-getSW()/2;
				if (MY<-getSH()/2) MY=-getSH()/2;
				if (MX>maxX*(CELL_SIZE/getScale())-getSW()/2) MX=(int) (maxX*(CELL_SIZE/getScale())-getSW()/2); 
				if (MY>maxY*(CELL_SIZE/getScale())-getSH()/2) MY=(int) (maxY*(CELL_SIZE/getScale())-getSH()/2);
				newsetMBit(MX, MY);
			}
		});
	}
	/**
	 * Toggles the zoom bar. When showing it, the bar is first set to the progress that matches the
	 * current scale, by the inverse of the listener formula.
	 */
	void ChangeSoom(){
		try{
			if (szoom.getVisibility()==View.VISIBLE) szoom.setVisibility(View.INVISIBLE);
			else {
				szoom.setVisibility(View.VISIBLE);
				// Example: maxzoom 3 and scale 2 give 100−100/2 = 50. setProgress then re-runs the
				// listener, which reapplies about the same scale.
				szoom.setProgress((int)(100.-(getScale()*100.-100.)/(maxzoom-1.)));
			}
		}catch (Throwable t){Toast.makeText(this.getContext().getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();}
	}

	/**
	 * Screen position of the previous touch sample, used both as the tap origin and as the drag
	 * delta base.
	 */
	private float tmx=0, tmy=0;
	private boolean OnTouch=false;
	private boolean keybdown=false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret=false;
		float gx, gy;
		gx=event.getX(0);
		gy=event.getY(0);
		if (event.getAction()==MotionEvent.ACTION_DOWN){
			// Calling updatemove right away gives an immediate redraw and restarts the loop at 50
			// ms.
			mMoveDelay=50;
			updatemove();
			tmx=gx;
			tmy=gy;
			OnTouch=true;
		    onmove=false;
			if (event.getPointerCount()!=1){
				return true;
			}
			tmx=gx;
			tmy=gy;
			setSCKey(true);
			// Only the first down after a release hit-tests the keyboard; keybdown blocks repeats
			// until ACTION_UP clears it.
			if (!keybdown){
				showkeyboard=ViewKeyEvent((int)event.getX(), (int)event.getY());
				keybdown=showkeyboard;
				if (showkeyboard){
					toutchoutkeyb++;
				}else toutchoutkeyb=0;
			}
		}
		// A DOWN event is not UP, so it also runs the move branch below with zero travel.
		if (event.getAction()==MotionEvent.ACTION_UP) {
			mMoveDelay=1000;
			OnTouch=false;
			if (event.getPointerCount()!=1){
				ret=true;
			}else{
			   // Resetting tmzoom makes the next pinch start from a fresh sample instead of
			   // jumping.
			   tmzoom=0;
			   keybdown=false;
			   // Tap test: the finger moved at most 5 px on each axis since the last recorded
			   // position.
			   if (gx-tmx>=-5.&&gx-tmx<=5.&&gy-tmy>=-5.&&gy-tmy<=5.){
					// getAllU gates the completion check, and oneexe keeps it to a single run per
					// view.
					if (getAllU()&&!oneexe){
						// Rating is credited and the map blocked only once, and it does not happen
						// at all if the answers were already viewed through PodDialog.
						if (ratingon){
							AddRating(RatingVer());
							BlockMap();
							ratingon=false;
						}
						// co is the number of wrong answers; 0 shows the result at once, any other
						// count asks first.
						int co=VerCountVopr();
						if (co==0){
							OnVerifRating();
							oneexe=true;
						}
						// This picks the Russian plural ending for "вопрос". 1 and 21 get no
						// ending; 2–4 and 22–24 get "а"; 0 and 5–20 get "ов". 11 and 12–14 (also
						// 111 and 112–114) stay at "ов".
						int vv=co-(co/10)*10;
							String eo="ов";
							if (vv>1&&vv<5&&(co%100<12||co%100>14)) eo="а";
							if (vv==1&&co%100!=11) eo="";
							if (ensyskey) {
								InputMethodManager imm = (InputMethodManager)getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
							}
						    ActionItem questionItem = new ActionItem();
						    ActionItem yesItem = new ActionItem();
						    ActionItem noItem = new ActionItem();
						    ActionItem divider = new ActionItem();

						    questionItem.setTitle("Вы полностью заполнили карту, ответив неправильно на "+co+" вопрос"+eo+". Показать ответы?");
						    questionItem.setIcon(this.getResources().getDrawable(R.drawable.icon));
						    questionItem.setClickable(false);
						    questionItem.setFontSize(16);
						    questionItem.setOnClickListener(null);

						    yesItem.setTitle("Да");
						    yesItem.setClickable(true);
						    yesItem.setCenter(true);
						    yesItem.setHeight(35);
						    yesItem.setFontSize(16);
						    yesItem.setOnClickListener(new View.OnClickListener() {			
								public void onClick(View v) {
									qa.dismiss();
									OnVerifRating();
									oneexe=true;
								}
							});
						    
						    noItem.setTitle("Нет");
						    noItem.setClickable(true);
						    noItem.setCenter(true);
						    noItem.setHeight(35);
						    noItem.setFontSize(16);
						    noItem.setOnClickListener(new View.OnClickListener() {			
								public void onClick(View v) {
									qa.dismiss();
									oneexe=true;							
								}
							});

						    divider.setTitle("");
						    divider.setClickable(false);
						    divider.setOnClickListener(null);

						       // Both Yes and No set oneexe, so this prompt is offered only once.
						       qa = new QuickAction(gamebt);
						       switch (nskin){
						       case 0: qa.setBackground(this.getResources().getDrawable(R.drawable.popupl)); divider.setIcon(this.getResources().getDrawable(R.drawable.lightdiv));break;
						       case 1: qa.setBackground(this.getResources().getDrawable(R.drawable.popupg)); divider.setIcon(this.getResources().getDrawable(R.drawable.greendiv));break;
						       case 2: qa.setBackground(this.getResources().getDrawable(R.drawable.popupc)); divider.setIcon(this.getResources().getDrawable(R.drawable.classicdiv));break;
						       case 3: qa.setBackground(this.getResources().getDrawable(R.drawable.popupr)); divider.setIcon(this.getResources().getDrawable(R.drawable.reddiv));break;
						       case 4: qa.setBackground(this.getResources().getDrawable(R.drawable.popups)); divider.setIcon(this.getResources().getDrawable(R.drawable.lightdiv));break;
						       }  

						       qa.addActionItem(questionItem);

						       qa.addActionItem(yesItem);
						       qa.addActionItem(divider);
						       qa.addActionItem(noItem);

						       qa.setAnimStyle(3);   	    	

						       // When co is 0 the popup is built but not shown, since
						       // OnVerifRating already displayed the result.
						       if (co!=0)qa.show();
					}
					// With the drawn keyboard visible, only taps whose y is below
					// getkeyboardheight() select a cell. Screen coordinates are turned into map
					// coordinates by adding the offset MX/MY.
					if (showkeyboard&&!ensyskey){
						if (event.getY()<this.getkeyboardheight()){
							selectcells((int)(MX+gx), (int)(MY+gy));
						}
					}else selectcells((int)(MX+gx), (int)(MY+gy));
				}
			   // setSCKey is cleared on every single-pointer release, whether or not it was a tap.
			   setSCKey(false);
			   if (toutchoutkeyb!=0)
				   ViewKeyUp((int)event.getX(0), (int)event.getY(0));
			    newsetMBit(MX, MY);
			    ret=true;
			}
		}else{
			// Pinch: the change in finger distance, in units of 300 px, is subtracted from the
			// scale. Spreading lowers the scale value, which draws the map larger because cells
			// are CELL_SIZE/scale.
			if (event.getPointerCount()>1){
				double z;
				// Example: fingers 300 px apart and then 330 px give z 1.0 then 1.1, so scale 2
				// becomes 1.9, clamped to [1, maxzoom].
				z=Math.sqrt((event.getX(0)-event.getX(1))*(event.getX(0)-event.getX(1))+(event.getY(0)-event.getY(1))*(event.getY(0)-event.getY(1)))/(300.);
				if (tmzoom!=0){
					double z1=getScale()-z+tmzoom;
					if (z1<1) z1=1;
					if (z1>maxzoom) z1=maxzoom;
					// The new scale is applied through the bar's progress, which triggers
					// onProgressChanged to set the scale and re-centre.
					szoom.setProgress((int)(100.-(z1*100.-100.)/(maxzoom-1.)));
				}
				tmzoom=z;
				
				ret=true;
			}else{
				// Drag: the offset moves opposite to the finger. Example: dragging 20 px right
				// lowers MX by 20, so the map follows the finger. With the drawn keyboard shown,
				// drags below getkeyboardheight() do not scroll.
				if (OnTouch){
					mMoveDelay=50;
					ViewKeyEvent((int)event.getX(0), (int)event.getY(0));
					if (showkeyboard){
						if (event.getY()<this.getkeyboardheight()){
							MX-=(int)(gx-tmx);
							MY-=(int)(gy-tmy);
						}
					}else{
						MX-=(int)(gx-tmx);
						MY-=(int)(gy-tmy);
					}
					// Same clamp as the zoom listener: the screen centre must stay over the map.
					if (MX<-getSW()/2) MX=-getSW()/2;
					if (MY<-getSH()/2) MY=-getSH()/2;
					if (MX>maxX*(CELL_SIZE/getScale())-getSW()/2) MX=(int) (maxX*(CELL_SIZE/getScale())-getSW()/2); 
					if (MY>maxY*(CELL_SIZE/getScale())-getSH()/2) MY=(int) (maxY*(CELL_SIZE/getScale())-getSH()/2);
					tmx=gx;
					tmy=gy;
					ret=true;
				}else ret=super.onTouchEvent(event);
			}
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
			return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			return true;
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Stores the context that OnVerifRating uses as the dialog owner.
	 */
	public void setContext(Context a, Activity b){
		activityContext=a;
	}
	/**
	 * Setting the map name immediately loads skin and grid, so all other setters except setSeekBar
	 * and setContext must have run before this.
	 */
	public void setBase(String s){
		BASENAME=s;
		this.initCrosswordView();
	}

	/**
	 * Starts with the offset at 0,0 and a 200×200 placeholder size, then starts the refresh loop.
	 */
	public CrosswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MX=0;
        MY=0;
        maxY=200;
        maxX=200;
        oneexe=false;
        updatemove();
	}
	
	public CrosswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        MX=0;
        MY=0;
        maxY=200;
        maxX=200;
        oneexe=false;
        updatemove();     
	}
	/**
	 * baselist.txt holds one entry per line as five '_'-separated fields: name, base name, q,
	 * score and flag. The line whose second field equals BASENAME is rewritten with flag 1; all
	 * others are copied unchanged. The result goes to temp.tmp, then baselist.txt is deleted and
	 * temp.tmp renamed over it. When the rewrite fails, baselist.txt is left as it was.
	 */
	private void BlockMap(){
		InputStreamReader lin=null;
		OutputStreamWriter lout=null;
		try {
			lin=new InputStreamReader(this.getContext().getApplicationContext().openFileInput("baselist.txt"));
			lout=new OutputStreamWriter(this.getContext().getApplicationContext().openFileOutput("temp.tmp", Context.MODE_PRIVATE));
			if (lin!=null&&lout!=null)
			{
				BufferedReader reader=new BufferedReader(lin);
				String str, buf="",bn="",tmps="";
				int q=0;
						// Every line is assumed to have at least four '_' separators; a line with
						// fewer throws, and the rewrite is abandoned.
						while ((str=reader.readLine())!=null){
							int i=0;
							while (str.charAt(i)!='_') i++;
							i++;
							while (str.charAt(i)!='_'){
								buf+=str.charAt(i);
								i++;
							}
							if (BASENAME.compareTo(buf)==0){
								//записываем
								i=0;
								while (str.charAt(i)!='_'){
									bn+=str.charAt(i);
									i++;
								}
								i++;
								while (str.charAt(i)!='_') i++;
								i++;
								while (str.charAt(i)!='_'){
									tmps+=str.charAt(i);
									i++;
								}
								// Fields are re-read as integers, so a stored "030" is written
								// back as "30".
								q=Integer.parseInt(tmps);
								tmps="";
								i++;
								while (str.charAt(i)!='_'){
									tmps+=str.charAt(i);
									i++;
								}
								int s1=Integer.parseInt(tmps);
								tmps="";
								// Example: "Title_base1_30_75_0" with BASENAME "base1" becomes
								// "Title_base1_30_75_1".
								str=bn+"_"+BASENAME+"_"+q+"_"+s1+"_"+1;
							}
							lout.write(str+"\n");
							buf="";
						}
						lin.close();
						lout.close();
			}
		} catch (Throwable e) {Toast.makeText(this.getContext().getApplicationContext(), "Ошибка при работе с файловой системой, BlockMap", Toast.LENGTH_LONG).show();
			try { lin.close(); lout.close(); } catch (Throwable e1) {}
			return;
		}
		try{
			File f=new File(this.getContext().getApplicationContext().getFilesDir().getAbsolutePath(), "baselist.txt");
			f.delete();
			File f2=new File(this.getContext().getApplicationContext().getFilesDir().getAbsolutePath(), "temp.tmp");
			File f1=new File(this.getContext().getApplicationContext().getFilesDir().getAbsolutePath(), "baselist.txt");
			f2.renameTo(f1);
		}catch(Throwable e){Toast.makeText(this.getContext().getApplicationContext(), "Ошибка при работе с файловой системой, rename", Toast.LENGTH_LONG).show();}
	}
	
	/**
	 * Rewrites baselist.txt through temp.tmp, storing the score from verification() on the line
	 * whose second field equals BASENAME. The old flag character is kept. If the rewrite fails,
	 * the original file stays.
	 */
	private void ListRefresh(){
		int s=this.verification();
		InputStreamReader lin=null;
		OutputStreamWriter lout=null;
		try {
			lin=new InputStreamReader(this.getContext().getApplicationContext().openFileInput("baselist.txt"));
			lout=new OutputStreamWriter(this.getContext().getApplicationContext().openFileOutput("temp.tmp", Context.MODE_PRIVATE));
			if (lin!=null&&lout!=null)
			{
				BufferedReader reader=new BufferedReader(lin);
				String str, buf="",bn="",tmps="",r="";
				int q=0;
						while ((str=reader.readLine())!=null){
							int i=0;
							while (str.charAt(i)!='_') i++;
							i++;
							while (str.charAt(i)!='_'){
								buf+=str.charAt(i);
								i++;
							}
							if (BASENAME.compareTo(buf)==0){
								//записываем
								i=0;
								while (str.charAt(i)!='_'){
									bn+=str.charAt(i);
									i++;
								}
								i++;
								while (str.charAt(i)!='_') i++;
								i++;
								while (str.charAt(i)!='_'){
									tmps+=str.charAt(i);
									i++;
								}
								q=Integer.parseInt(tmps);
								tmps="";
								i++;
								while (str.charAt(i)!='_') i++;
								// r takes the first character after the fourth '_', which is the
								// flag that BlockMap sets.
								r+=str.charAt(i+1);
								// With a score below 100, the matching line is updated in place.
								// With 100, it is held back and written after all other lines.
								if (s!=100) {
									str=bn+"_"+BASENAME+"_"+q+"_"+s+"_"+r;
									lout.write(str+"\n");
									buf="";
								}
							}else{lout.write(str+"\n"); buf="";}
						}
						// Example: lines A, B (matching) and C with s = 100 come out as A, C, then
						// the updated B.
						if (s==100) lout.write(bn+"_"+BASENAME+"_"+q+"_"+s+"_"+r+"\n");
						lin.close();
						lout.close();
			}
		} catch (Throwable e) {Toast.makeText(this.getContext().getApplicationContext(), "Ошибка при работе с файловой системой, ListRefresh", Toast.LENGTH_LONG).show();
			try { lin.close(); lout.close(); } catch (Throwable e1) {}
			return;
		}
		try{
			File f=new File(this.getContext().getApplicationContext().getFilesDir().getAbsolutePath(), "baselist.txt");
			f.delete();
			File f2=new File(this.getContext().getApplicationContext().getFilesDir().getAbsolutePath(), "temp.tmp");
			File f1=new File(this.getContext().getApplicationContext().getFilesDir().getAbsolutePath(), "baselist.txt");
			f2.renameTo(f1);
		}catch(Throwable e){Toast.makeText(this.getContext().getApplicationContext(), "Ошибка при работе с файловой системой, rename", Toast.LENGTH_LONG).show();}
	}
	/**
	 * Adds r to the rating on the fifth line of setting.dat and writes all seven lines back in the
	 * same order: skin, map, zoom, login, rating, pass, syskey.
	 */
	private void AddRating(int r){
		int rating=0;
		String skin="", map="", zoom="", login="", pass="", syskey="";

		try{
			InputStreamReader lin=new InputStreamReader(this.getContext().getApplicationContext().openFileInput("setting.dat"));
			if (lin!=null){
				String str;
				BufferedReader reader=new BufferedReader(lin);
				skin=reader.readLine();
				map=reader.readLine();
				zoom=reader.readLine();
				login=reader.readLine();
				str=reader.readLine();
				rating=Integer.parseInt(str);
				pass=reader.readLine();
				syskey=reader.readLine();
				lin.close();
			} else Toast.makeText(this.getContext().getApplicationContext(), "lin==null",Toast.LENGTH_SHORT).show();
		}catch(Throwable t){Toast.makeText(this.getContext().getApplicationContext(), "!*!*!*!*!*"+t.getMessage(),Toast.LENGTH_SHORT).show();}
		// The sum is written even when reading failed, starting from whatever was read up to that
		// point.
		rating+=r;
		 try{
			 OutputStreamWriter lout=new OutputStreamWriter(this.getContext().getApplicationContext().openFileOutput("setting.dat", Context.MODE_PRIVATE));
				if (lout!=null){
					 lout.write(skin+"\n");
					 lout.write(map+"\n");
					 lout.write(zoom+"\n");
					 lout.write(login+"\n");
					 lout.write(rating+"\n");
					 lout.write(pass+"\n");
					 lout.write(syskey+"\n");
					 lout.close();
				} else Toast.makeText(this.getContext().getApplicationContext(), "lout==null", Toast.LENGTH_SHORT).show();
		}catch(Throwable t){Toast.makeText(this.getContext().getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();}
	}
	/**
	 * Asks before revealing answers while a rating is still open. Yes credits RatingVer, shows the
	 * answers, blocks the map and clears ratingon; No just closes the popup.
	 */
	private void PodDialog(){
	    ActionItem questionItem = new ActionItem();
	    ActionItem yesItem = new ActionItem();
	    ActionItem noItem = new ActionItem();
	    ActionItem divider = new ActionItem();

	    questionItem.setTitle("Посмотрев ответы, рейтинг с этой карты начисляться больше не будет. Продолжить?");
	    questionItem.setIcon(this.getResources().getDrawable(R.drawable.icon));
	    questionItem.setClickable(false);
	    questionItem.setFontSize(16);
	    questionItem.setOnClickListener(null);

	    yesItem.setTitle("Да");
	    yesItem.setClickable(true);
	    yesItem.setCenter(true);
	    yesItem.setHeight(35);
	    yesItem.setFontSize(16);
	    yesItem.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				qa.dismiss();
				// The rating is credited before blocking, so the score stored for this map
				// reflects the answers given before they were revealed.
				AddRating(RatingVer());
				OnVerifRating();
				BlockMap();
				ratingon=false;
			}
		});
	    
	    noItem.setTitle("Нет");
	    noItem.setClickable(true);
	    noItem.setCenter(true);
	    noItem.setHeight(35);
	    noItem.setFontSize(16);
	    noItem.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				qa.dismiss();						
			}
		});

	    divider.setTitle("");
	    divider.setClickable(false);
	    divider.setOnClickListener(null);

	       qa = new QuickAction(gamebt);
	       switch (nskin){
	       case 0: qa.setBackground(this.getResources().getDrawable(R.drawable.popupl)); divider.setIcon(this.getResources().getDrawable(R.drawable.lightdiv));break;
	       case 1: qa.setBackground(this.getResources().getDrawable(R.drawable.popupg)); divider.setIcon(this.getResources().getDrawable(R.drawable.greendiv));break;
	       case 2: qa.setBackground(this.getResources().getDrawable(R.drawable.popupc)); divider.setIcon(this.getResources().getDrawable(R.drawable.classicdiv));break;
	       case 3: qa.setBackground(this.getResources().getDrawable(R.drawable.popupr)); divider.setIcon(this.getResources().getDrawable(R.drawable.reddiv));break;
	       case 4: qa.setBackground(this.getResources().getDrawable(R.drawable.popups)); divider.setIcon(this.getResources().getDrawable(R.drawable.lightdiv));break;
	       }   

	       qa.addActionItem(questionItem);

	       qa.addActionItem(yesItem);
	       qa.addActionItem(divider);
	       qa.addActionItem(noItem);

	       qa.setAnimStyle(3);   	    	

	       qa.show();
	}
	/**
	 * One row of the answers list, holding its display text.
	 */
	public class ItemData {
        String text;
 
        public ItemData(String text) {
            this.text = text;
        }
    }
    /**
     * Adapter for the answers dialog. Each row inflates ingamelist and shows ItemData.text in
     * inmenutext, coloured by the current skin.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<ItemData> mItems;

        public EfficientAdapter(Context context, ArrayList<ItemData> items) {
            mInflater = LayoutInflater.from(context);
            this.mItems = items;
        }
 
        public int getCount() {
            return mItems.size();
        }
 
        public ItemData getItem(int position) {
            return mItems.get(position);
        }
 
        public long getItemId(int position) {
            return position;
        }
 
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder through the view tag, so the layout is inflated
            // and searched only once per row view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ingamelist, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.inmenutext);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Colours are set on every call, so a recycled row always matches the current skin.
            switch (CrosswordView.this.nskin){
            case 0: convertView.setBackgroundColor(Color.argb(255, 10, 70, 130)); holder.text.setTextColor(Color.WHITE);break;
            case 1: convertView.setBackgroundColor(Color.argb(255, 18, 101, 61)); holder.text.setTextColor(Color.WHITE);break;
            case 2: convertView.setBackgroundColor(Color.WHITE); holder.text.setTextColor(Color.BLACK);break;
            case 3: convertView.setBackgroundColor(Color.argb(255, 114, 0, 0)); holder.text.setTextColor(Color.WHITE);break;
            case 4: convertView.setBackgroundColor(Color.argb(255, 0, 13, 33)); holder.text.setTextColor(Color.WHITE);break;
            }
            ItemData data = mItems.get(position);
            holder.text.setText( data.text);

            return convertView;
        }
 
        class ViewHolder {
            TextView text;
        }
    }
	}
