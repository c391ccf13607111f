/*
 * A crossword grid view that paints a zoomed, panned window of the puzzle into an off-screen
 * bitmap, lets the user tap a word and type letters into it, and scores and saves the result. The
 * host builds the puzzle with createMBit, the setMatrCell* setters, createQuesList/setQues and the
 * load* bitmap methods; onSizeChanged then creates the off-screen bitmap and newsetMBit paints the
 * visible cells into it, which onDraw copies to the screen with an optional drawn keyboard on top.
 * selectcells marks a word and MoveToCenter sets a pan target, which the self-rescheduling
 * update() loop eases MX/MY toward, repainting at each step. addChar writes letters, selright
 * marks fully matching words as solved, and verification, VerCountVopr, RatingVer and VerifOtv
 * score the grid, while SaveBase writes everything to a private text file. All grids are indexed
 * [row][column], and the sourceRect/destRect scratch rectangles are shared by every drawing
 * method.
 */
package com.draneren.android.crosswordplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.OutputStreamWriter;

public class LowView extends View {
	
	

	static final int CELL_SIZE = 54; // size of a cell at scale 1
	/**
	 * Typing direction of the current selection: 0 walks along a row (horizontal word), 1 walks
	 * down a column (vertical word).
	 */
	private int direction;
	/**
	 * Cursor offset from (selectedX, selectedY) along the current direction. It starts at 0 on the
	 * tapped cell, not at the word start, and backspace can make it negative.
	 */
	private int letterIndex;
	private int selectedX;
	private int selectedY;
	private int selectedQuestion;
	/**
	 * Tap state for selectcells: 0 means nothing is selected, 1 means a horizontal word is
	 * selected so the next tap may pick the crossing vertical word, and 2 means a vertical word is
	 * selected so the next tap clears the selection.
	 */
	private int selectStage;
	private Bitmap offscreen; // off-screen bitmap
	private int fontcolor;
	int CH;
	int CW;
	private Bitmap background; // background bitmap
	private Bitmap activeCellBitmap;
	private Bitmap cellBitmap; // cell bitmap
	private Bitmap doneCellBitmap; // cell bitmap of a solved word
	private Bitmap selectedCellBitmap; // cell bitmap of the selected word
	private TextView questionView;
	/**
	 * Solution grid, [row][column]. '.' marks a cell that belongs to no word; the width is read
	 * from row 1 throughout, so all rows share that length.
	 */
	public char matrr[][];
	/**
	 * Drawn-cell list built by AddOpt: for each solution cell that is not '.', its column, its row
	 * and the user letter shown in it. addChar keeps optChars in step with userGrid so that the
	 * next repaint shows the typed letter.
	 */
	private char optChars[];
	private byte optX[],optY[];
	private int optCount;
	public double maxzoom;
	/**
	 * Word numbers per cell, 1-based with 0 for no word. A cell carries one number for its across
	 * word and one for its down word, and questions[n-1] is the clue for word n.
	 */
	private byte verticalWords[][],horizontalWords[][];
	private char userGrid[][];
	/**
	 * Per-cell draw state used by newsetMBit: 0 normal, 1 part of the selected word, 2 cursor
	 * cell, 3 solved. Solved cells are never reset by nullSel.
	 */
	private byte cellState[][];
	private String questions[];
	int WIDTH;
	int HEIGHT;
	private final Paint mPaint = new Paint();
	private final Paint textPaint = new Paint();
	/**
	 * Divisor for the on-screen cell size: a cell is CELL_SIZE/scale pixels, so scale 2 draws 27
	 * px cells. maxzoom is the value at which the whole grid fits in the view.
	 */
	private double scale;
	private int wrongCount;
	final Rect sourceRect = new Rect();
	final Rect destRect = new Rect();
	/**
	 * Filled by VerifOtv: wrongAnswers[k] holds the solution text of the k-th wrongly filled word
	 * and wrongQuestions[k] its 1-based word number. wrongCount entries are valid.
	 */
	private String wrongAnswers[];
    private byte wrongQuestions[];
    /**
     * Set by nullSel once every drawn cell holds a letter, whether or not the letters are right.
     */
    private boolean allFilled=false;
    public RelativeLayout rll;
	
	// Handler that drives periodic redraws
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	/**
	 * Timestamp of the last update() step that ran; steps closer together than mMoveDelay are
	 * skipped.
	 */
	private long mLastMove;
	/**
	 * Poll interval of the update loop: 50 ms while panning and 1000 ms when idle.
	 */
	private long mMoveDelay = 50;
	class RefreshHandler extends Handler {

		/**
		 * Each delivered message runs one animation step and asks for a redraw; update() re-arms
		 * the handler, which keeps the loop going.
		 */
		@Override
		public void handleMessage(Message msg) {
			LowView.this.update();
			LowView.this.invalidate();
		}

		public void sleep(long delayMillis) {
			// Dropping any pending message first keeps at most one step queued, even when update()
			// is entered from other places such as initMatr.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	/**
	 * True while the pan position MX/MY is gliding toward targetX/targetY. setScale, nullSel and a
	 * cleared selection stop it.
	 */
	public boolean onmove=false;
	private int targetX=0;
	private int targetY=0;

	/**
	 * Runs on the handler loop and re-arms itself every time until the view leaves its window
	 * (onDetachedFromWindow). It polls every 50 ms while moving
	 * and every 1000 ms when idle. Each step moves 1/15 of the remaining distance toward the
	 * target. Example: 0 toward 300 moves to 20, then 38. The step truncates to 0 once less than
	 * 15 px remain.
	 */
	public void update() {
		long now = System.currentTimeMillis();
		if (now - mLastMove > mMoveDelay) {
			// Without a pan in progress the loop only slows down to a 1000 ms poll; it keeps
			// running so that a later MoveToCenter takes effect within one poll.
			if (onmove)
			{
				mMoveDelay = 50;
			// Steps of 1/15 of the remaining distance give an ease-out glide, and the int cast
			// truncates toward zero in both directions.
			MX=MX + (int)((targetX-MX)/15.0);
			MY=MY + (int)((targetY-MY)/15.0);
			// As soon as either axis stops moving, both coordinates snap to the target and the
			// glide ends. For example, a pan of (0,10) toward (300,10) snaps on the first step
			// because Y is already at its target.
			if (targetX==MX || targetY==MY){onmove=false;MX=targetX;MY=targetY;}
			if ((targetX-MX>0) && (MX>=targetX)){onmove=false;MX=targetX;MY=targetY;}
			if ((targetX-MX<0) && (MX<=targetX)){onmove=false;MX=targetX;MY=targetY;}
			if ((targetY-MY>0) && (MY>=targetY)){onmove=false;MX=targetX;MY=targetY;}
			if ((targetY-MY<0) && (MY<=targetY)){onmove=false;MX=targetX;MY=targetY;}
			// Each step repaints the off-screen bitmap at the new offset; the invalidate in
			// handleMessage then shows it.
			rebit();
			}
			else mMoveDelay=1000;
			mLastMove = now;
		}
		
		// Re-arms the next step, with the 50 ms or 1000 ms delay chosen above.
		mRedrawHandler.sleep(mMoveDelay);
				
	}

	// The screen that held the view is closed or replaced: the update loop stops with it.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mRedrawHandler.removeMessages(0);
	}
	private int keyCol=0;
	private int keyRow=0;
	public boolean ensyskey=false;

	public EditText et;

	/**
	 * Starts with an empty 10x10 grid and no selection; createMBit later replaces the grid with
	 * the real puzzle size.
	 */
	public LowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMatr(10,10);
		selectStage=0;
		selectedQuestion = -1;
	    allFilled=false;	
	    keyHighlightShown=false;
	}


	public LowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMatr(10,10);
		selectStage=0;
		selectedQuestion = -1;
	    allFilled=false;	
	    keyHighlightShown=false;
	}

    /**
     * Allocates every parallel grid at y rows by x columns, with all letters '.' and all word
     * numbers and states 0. The update() call here is what first starts the redraw loop.
     */
    private void initMatr(int x, int y) {
    	update();
    	matrr = new char[y][x];
    	userGrid = new char[y][x];
    	verticalWords = new byte[y][x];
    	horizontalWords = new byte[y][x];
    	cellState = new byte[y][x];
    	for (int i = 0; i < y; i++)
    		for (int j = 0; j < x; j++){
    			matrr[i][j] = '.';
    			userGrid[i][j] = '.';
    			verticalWords[i][j] = 0;
    			horizontalWords[i][j] = 0;
    			cellState[i][j] = 0;
    		}
    }
    
    /**
     * Percentage of solution cells whose user letter matches, using integer division. For example,
     * 30 right out of 40 solution cells gives 75, and a grid without solution cells gives 0. Cells
     * whose solution is '.' are not counted.
     */
    public int verification(){
    	int correct=0;
    	int fields=0;
    	for(int i=0;i<matrr.length;i++){
    		for(int j=0;j<matrr[1].length;j++){
    			if(matrr[i][j]!='.'){
    				fields++;
    				if(matrr[i][j]==userGrid[i][j]){
    					correct++;
    				}
    			}
    		}
    	}
    	return (fields!=0)?correct*100/fields:0;
    }
    
	/**
	 * Counts the distinct words that contain at least one mismatched cell. Each mismatched cell
	 * adds to the tally of its across and its down word, and every word with a nonzero tally
	 * counts once. For example, a crossing cell that is wrong in both words counts 2.
	 */
	public final int VerCountVopr(){
		byte cells[]=new byte[questions.length];
		for(int i=0;i<cells.length;i++) cells[i]=0;
		for(int j=0;j<matrr[1].length;j++){
			for(int i=0;i<matrr.length;i++){
				if(!(matrr[i][j]==userGrid[i][j])){
					if(verticalWords[i][j]!=0) cells[verticalWords[i][j]-1]++;
					if(horizontalWords[i][j]!=0) cells[horizontalWords[i][j]-1]++;
				}
			}
		}
		int del=0;
		for(int i=0;i<cells.length;i++){
			if(!(cells[i]==0)) del++;
		}
		return del;
	}

	/**
	 * Score that starts at 10 per clue and loses 10 for each distinct word with a wrong cell.
	 * cells[] is indexed by the 1-based word number, so each word is penalised once. For example,
	 * 5 clues with 2 wrong words gives 50 - 20 = 30.
	 */
	public final int RatingVer(){
		int rating=questions.length*10;
		boolean cells[]=new boolean[rating];
		for(int i=0;i<rating;i++) cells[i]=false;
		for(int j=0;j<matrr[1].length;j++){
			for(int i=0;i<matrr.length;i++){
				if(!(matrr[i][j]==userGrid[i][j])){
					if(horizontalWords[i][j]!=0 && !cells[horizontalWords[i][j]]){
						rating-=10;
						cells[horizontalWords[i][j]]=true;
					}
					if(verticalWords[i][j]!=0 && !cells[verticalWords[i][j]]){
						rating-=10;
						cells[verticalWords[i][j]]=true;
					}
				}
			}
		}
		return rating;
	}
	/**
	 * The three getNegOtv* readers expose the lists built by the latest VerifOtv call, and
	 * VerifOtv must run before they are used.
	 */
	public int getNegOtvC(){
		return wrongCount;
	}

	public String getNegOtvO(int i){
		return wrongAnswers[i];
	}

	public String getNegOtvV(int i){
		// wrongQuestions stores 1-based word numbers, hence the -1 to index questions.
		return questions[wrongQuestions[i]-1];
	}

	/**
	 * Collects the wrong words, across words first (row by row) and then down words (column by
	 * column). For each mismatched cell it walks back to the start of the run of cells with the
	 * same word number, reads the solution letters to the end of that run, records the word number
	 * and the text, and jumps past the run so the word is recorded once per scan. The arrays are
	 * sized at one slot per clue.
	 */
	public void VerifOtv() {
		wrongAnswers=null;
		wrongQuestions=null;
		wrongCount = 0;
		wrongAnswers = new String[questions.length];
		wrongQuestions = new byte[questions.length];
		int n;
		String text = "";
		int i,j;
		for (i = 0; i < matrr.length; i++) {
			for (j = 0; j < matrr[1].length; j++) {
				if (matrr[i][j] != userGrid[i][j]) {
					if (horizontalWords[i][j] != 0) {
						n = j;
						// Walks left while cells carry the same word number; n stops one before
						// the word start, and the n++ below moves it back onto the first letter.
						while (n > -1 && horizontalWords[i][n] == horizontalWords[i][j])
							n--;
						n++;
						while (n < matrr[1].length && horizontalWords[i][n] == horizontalWords[i][j])
							text += matrr[i][n++];
						try {
							wrongQuestions[wrongCount] = horizontalWords[i][j];
							wrongAnswers[wrongCount] = text;
							wrongCount++;
							text = "";
							// The loop's j++ then resumes just after the word, so later wrong
							// cells of the same word are not recorded again.
							j = n - 1;
						} catch (Throwable e) {
						}
					}
				}
			}
		}
		
		text = "";
		for (j = 0; j < matrr[1].length; j++) {
			for (i = 0; i < matrr.length; i++) {
				if (matrr[i][j] != userGrid[i][j]) {
					if (verticalWords[i][j] != 0) {
						n = i;
						while (n > -1 && verticalWords[n][j] == verticalWords[i][j])
							n--;
						n++;
						while (n < matrr.length && verticalWords[n][j] == verticalWords[i][j])
							text += matrr[n++][j];
						try {
							wrongQuestions[wrongCount] = verticalWords[i][j];
							wrongAnswers[wrongCount] = text;
							wrongCount++;
							text = "";
							// Same skip as in the across scan, applied down the column.
							i = n - 1;
						} catch (Throwable e) {}
					}
				}
			}
		}
	}

	/**
	 * Writes a plain text file into app-private storage: width, height and clue count on their own
	 * lines, then the user grid rows, the solution rows, the across word-number rows and the down
	 * word-number rows (numbers separated by spaces), and finally one clue per line. Returns false
	 * and shows a toast when anything throws.
	 */
	public boolean SaveBase(String name){
		  boolean ret = true;
		  OutputStreamWriter os1 = null;
		  try {
			File dir = new File(getContext().getFilesDir().getAbsolutePath(),name);
	        // Removes any previous file with this name before openFileOutput creates it again.
	        dir.delete();


	    os1 = new OutputStreamWriter(super.getContext().getApplicationContext().openFileOutput(name, Context.MODE_PRIVATE));
	    	if(os1!=null){
	    		os1.write(userGrid[1].length+"\n");
	    		os1.write(userGrid.length+"\n");
	    		os1.write(questions.length+"\n");
	    		for(int i=0;i<userGrid.length;i++){
	    			for(int j=0;j<userGrid[1].length;j++){
	    				// write(int) writes the single character, so each grid row becomes one
	    				// text line of exactly width characters.
	    				os1.write(userGrid[i][j]);
	    			}
	    			os1.write("\n");
	    		}
	    		
	    		for(int i=0;i<userGrid.length;i++){
	    			for(int j=0;j<userGrid[1].length;j++){
	    				os1.write(matrr[i][j]);
	    			}
	    			os1.write("\n");
	    		}
	    		
	    		for(int i=0;i<userGrid.length;i++){
	    			for(int j=0;j<userGrid[1].length;j++){
	    				os1.write(horizontalWords[i][j] + " ");
	    			}
	    			os1.write("\n");
	    		}
	    		
	    		for(int i=0;i<userGrid.length;i++){
	    			for(int j=0;j<userGrid[1].length;j++){
	    				os1.write(verticalWords[i][j] + " ");
	    			}
	    			os1.write("\n");
	    		}
	    		
	    		
	    		
	    		for(int i=0;i<questions.length;i++){
	    			os1.write(questions[i] + "\n");
	    		}
	    		
	    	}else Toast.makeText(super.getContext().getApplicationContext(),"SaveBase:out==null",Toast.LENGTH_LONG).show();
	    	os1.close();
	    }catch(Throwable t){
	    	try { os1.close(); } catch (Throwable t1) {}
	    	Toast.makeText(super.getContext().getApplicationContext(),"\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0438",Toast.LENGTH_LONG).show();
	    	ret=false;
	    }
		
		return ret;

		  	
}
	
	public void setTextView(TextView t){
		questionView=t;
	}
	
	public void setQuestColor(int c){
		questionView.setTextColor(c);
	}

	/**
	 * Blanks every user letter to '.' and saves at once, so the file on disk is reset too. The
	 * solution, the word numbers and the drawn optChars stay as they are.
	 */
	public boolean ClearBase(String path){
		for(int i=0;i<userGrid.length;i++) for(int j=0;j<userGrid[1].length;j++) userGrid[i][j]='.';
		return SaveBase(path);
	}

	/**
	 * Stops any glide, because the pan target was computed in pixels at the old scale. The caller
	 * repaints with rebit.
	 */
	public void setScale(double q){
		onmove=false;
		scale = q;
	}

	public double getScale(){
		return scale;
	}
	
	public void setSysKey(boolean t){
		
		ensyskey = t;
	}
	
	public void loadCage(Drawable d, int w, int h) {
		cellBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(cellBitmap);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);

	}
	
	public void loadSCage(Drawable d, int w, int h) {
		selectedCellBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(selectedCellBitmap);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);

	}	
	
	public void loadICage(Drawable d, int w, int h) {
		activeCellBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(activeCellBitmap);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);

	}

	public void loadRCage(Drawable d, int w, int h) {
		doneCellBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(doneCellBitmap);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);

	}	
	
	/**
	 * Stretched over the whole off-screen bitmap as the first layer of each repaint.
	 */
	public void loadGBack(Drawable d, int w, int h) {
		background = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);

	}

	private Bitmap keyboardBitmap;
	private Bitmap keyHighlight;
	/**
	 * Also allocates an empty highlight bitmap of w/5.5 by h/1.5 pixels; for example, a 550x300
	 * keyboard gives 100x200. createCKey fills it with an enlarged copy of the pressed key.
	 */
	public void loadKeyboard(Drawable d, int w, int h) {
		keyboardBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(keyboardBitmap);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);	
		keyHighlight = Bitmap.createBitmap((int)(w/5.5), (int)(h/1.5), Bitmap.Config.ARGB_8888);
	}
	
	public void setfontcolor(int c){
		fontcolor=c;
		textPaint.setColor(fontcolor);
	}

	/**
	 * Must run before the cells are filled: it resets the grids to x columns by y rows and sizes
	 * the drawn-cell list for every cell, x*y entries. Coordinates are stored as bytes, so each
	 * must stay within 127.
	 */
	public void createMBit(int x,int y,int w,int h){
		CW = w;
		CH = h;
		selectStage=0;
		initMatr(x, y);
		int s=x*y;
		optX=new byte[s];
		optY=new byte[s];
		optChars=new char[s];
		optCount=0;
	}
	
	
	/**
	 * Appends one drawn cell, taking its current user letter. setMatrCellR calls it for each
	 * non-'.' solution letter, so the user letter should be set before the solution letter for the
	 * drawn text to match.
	 */
	private void AddOpt(byte x,byte y){
		optX[optCount]=x;
		optY[optCount]=y;
		optChars[optCount]=userGrid[y][x];
		optCount++;
	}
	
	/**
	 * maxzoom is the larger of the grid's pixel size at scale 1 divided by the view size, per
	 * axis. For example, 15 columns at 54 px is 810, and 810/540 gives 1.5; with 10 rows, 540/800
	 * gives 0.675, so maxzoom = 1.5 and the whole grid fits at that scale. WIDTH and HEIGHT must
	 * already be set.
	 */
	public void calczoom(){
		double kx=(double)(matrr[1].length*CELL_SIZE)/WIDTH;
		double ky=(double)(matrr.length*CELL_SIZE)/HEIGHT;
		if(kx<=ky) maxzoom = ky;
		else maxzoom=kx;
	}
	
	/**
	 * Sets all four grids for one cell: the solution letter, the user letter and the across and
	 * down word numbers. Unlike setMatrCellR, it does not add the cell to the drawn list.
	 */
	public void setMatrCell(int x,int y,char c1, char c2,byte d,byte e){
		matrr[y][x]=c1;
		userGrid[y][x]=c2;
		horizontalWords[y][x]=d;
		verticalWords[y][x]=e;
	}
	public void setMatrCellU(int x,int y,char c){
		userGrid[y][x]=c;
	}
	public void setMatrCellR(int x,int y,char c){
		matrr[y][x]=c;
		if(c!='.') AddOpt((byte)x, (byte)y);
	}
	public void setMatrCellH(int x, int y,byte c){
		horizontalWords[y][x]=c;
	}
	public void setMatrCellV(int x, int y,byte c){
		verticalWords[y][x]=c;
	}

	/**
	 * Allocates the clue array; word number n reads its clue from index n-1.
	 */
	public void createQuesList(int c){
		questions = new String[c];
		wrongCount=0;
	}
	public void setQues(int i,String s){
		questions[i]=s;
	}
	/**
	 * Pan offset in view pixels of the grid's top-left corner, at the current scale. Negative
	 * values are allowed and pull the grid right or down.
	 */
	public int MX=0;
	public int MY=0;
    /**
     * skey means addChar accepts letters for the current selection; showkeyboard means the drawn
     * keyboard is shown and takes touches.
     */
    public boolean skey=false;
    public boolean showkeyboard=false;

	/**
	 * Repaints the off-screen bitmap for pan offset (x, y). The first visible column is
	 * x*scale/CELL_SIZE and the partial-cell shift is x minus that column's pixel start. For
	 * example, at scale 2 a cell is 27 px, and x=100 gives startX=3 and offsetX=100-81=19, so
	 * column 3 is drawn starting at -19. Only drawn-list cells within the start..end range are
	 * painted, with the cell bitmap for their state and the user letter on top. Any exception is
	 * reported as a toast.
	 */
	public final void newsetMBit(int x, int y) {

		MX=x;
		MY=y;
			try {
				
				Canvas canvas = new Canvas(offscreen);
				// draw cell bitmaps
				 int startX = (int)(x*scale/CELL_SIZE);
				 int startY = (int)(y*scale/CELL_SIZE);
				 int offscreenwidth = offscreen.getWidth();
				 int offscreenheight = offscreen.getHeight();
				 int arrwidth = (int)(offscreenwidth*scale/CELL_SIZE);
				 int arrheight = (int)(offscreenheight*scale/CELL_SIZE);
				 destRect.left = 0;
				 destRect.top = 0;
				 destRect.right = offscreenwidth;
				 destRect.bottom = offscreenheight;
				 sourceRect.left = 0;
				 sourceRect.top = 0;
				 sourceRect.right = background.getWidth();
				 sourceRect.bottom = background.getHeight();
				 canvas.drawBitmap(background, sourceRect, destRect, textPaint);
				 startX = (int)(x*scale/CELL_SIZE);
				 startY = (int)(y*scale/CELL_SIZE);
				 // The end column is the first column plus the number of columns that fit in the
				 // bitmap, plus one for the partly visible cell, clamped to the last grid index
				 // below.
				 int endX = (int)(x*scale/CELL_SIZE)+arrwidth+1;
				 int endY = (int)(y*scale/CELL_SIZE)+arrheight+1;
				 int zoomedCELLSIZE = (int)(CELL_SIZE/scale);
				 // A negative pan clamps the first column to 0; the offset then becomes the full
				 // negative pan, which shifts the grid right or down.
				 if (startX<0) startX=0;
				 if (startY<0) startY=0;
				 int offsetX = (int)(x-startX*(CELL_SIZE/scale));
				 int offsetY = (int)(y-startY*(CELL_SIZE/scale));
				 if (endX>matrr[1].length-1) endX=matrr[1].length-1;
				 if (endY>matrr.length-1) endY=matrr.length-1;

				for (int i = 0; i < optCount; i++){
					if(optX[i] >= startX && optX[i] <= endX && optY[i] >= startY && optY[i] <= endY){
						sourceRect.left = 0;
						sourceRect.top = 0;
						sourceRect.right = cellBitmap.getWidth();
						sourceRect.bottom = cellBitmap.getHeight();
						destRect.left =  (optX[i] - startX)*zoomedCELLSIZE - offsetX;
						destRect.top =  (optY[i] - startY)*zoomedCELLSIZE - offsetY;
						destRect.right =  (optX[i] - startX + 1)*zoomedCELLSIZE - offsetX;
						destRect.bottom =  (optY[i] - startY + 1)*zoomedCELLSIZE - offsetY;
						
						if (cellState[optY[i]][optX[i]] == 0)
							canvas.drawBitmap(cellBitmap, sourceRect, destRect, textPaint);
						
						if (cellState[optY[i]][optX[i]] == 1)
							canvas.drawBitmap(selectedCellBitmap, sourceRect, destRect, textPaint);

						if (cellState[optY[i]][optX[i]] == 2)
							canvas.drawBitmap(activeCellBitmap, sourceRect, destRect, textPaint);
						
						if (cellState[optY[i]][optX[i]] == 3)
							canvas.drawBitmap(doneCellBitmap, sourceRect, destRect, textPaint);
	
						String s="";
						if(optChars[i]!='.') s=Character.toString(optChars[i]);
						// Text size and placement scale with the cell: at scale 1 the letter is 30
						// px tall, drawn 18 px from the left and with its baseline 35 px from the
						// top of a 54 px cell.
						textPaint.setTextSize((float)(30/(scale)));
						canvas.drawText(s, (float)((optX[i] - startX)*zoomedCELLSIZE + 18.0/(scale) - offsetX), (float)((optY[i] - startY)*zoomedCELLSIZE + 35.0/(scale) - offsetY), textPaint);
					}			
				}
				
				invalidate();
			}catch(Throwable t){
				Toast.makeText(getContext(), "newsetMBit:\n" + t.getMessage(), Toast.LENGTH_SHORT).show();
			}
	}

	public void rebit(){
		newsetMBit(MX,MY);
	}

	/**
	 * Clears the selection: hides the system keyboard when it is in use, returns every unsolved
	 * cell to state 0 and empties the clue text. The closing loop returns early on the first empty
	 * drawn cell; only when none is empty does it set allFilled and stop the glide.
	 */
	void nullSel() {
		if (ensyskey) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}		
		for ( int i = 0; i < cellState.length; i++ )
			for ( int j = 0; j < cellState[1].length; j++){
				 if (cellState[i][j] != 3)
					 cellState[i][j] = 0;
			}
		selectedQuestion = -1;
		questionView.setText("");
		for(int i=0;i<optCount;i++) if(optChars[i]=='.') return;
		allFilled=true;
		onmove=false;
	}
	
	/**
	 * Handles a tap at view coordinates, converted to a cell by dividing by the on-screen cell
	 * size; for example, at scale 2, click_x 100 is column 100/27 = 3. With no selection it picks
	 * the across word at the tap, or the down word if there is none. After an across pick, the
	 * next tap on a cell with a down word picks that word. After a down pick, or a tap on no word,
	 * the selection clears and false is returned. A tap outside the grid throws inside the try and
	 * also clears.
	 */
	public boolean selectcells(int click_x, int click_y) {
		int i;
		try {		
				if (selectStage == 0){
					if (horizontalWords[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))] != 0)
					{
				      // A tap on a solved cell returns false and leaves the current selection and
				      // stage unchanged.
				      if (cellState[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))] == 3) return false;				      
					  nullSel();
					  skey=true;
					  i = (int)(click_x / (CELL_SIZE/scale));
					  // Marks the selected word by extending right, then left, from the tapped
					  // cell while the word number matches, keeping solved cells in state 3. The
					  // tapped cell becomes the cursor in state 2.
					  while (i < horizontalWords[1].length && horizontalWords[(int)(click_y / (CELL_SIZE/scale))][i] == horizontalWords[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))]) {
					    if (cellState[(int)(click_y / (CELL_SIZE/scale))][i] != 3)
					      cellState[(int)(click_y / (CELL_SIZE/scale))][i] = 1;
					    i++;
					  }
					  i = (int)(click_x / (CELL_SIZE/scale));
					  while (i > -1 && horizontalWords[(int)(click_y / (CELL_SIZE/scale))][i] == horizontalWords[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))]) {
					    if (cellState[(int)(click_y / (CELL_SIZE/scale))][i] != 3)
					      cellState[(int)(click_y / (CELL_SIZE/scale))][i] = 1;
					    i--;
					  }
					  cellState[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))] = 2;
					  direction=0;
					  selectedX=(int)(click_x / (CELL_SIZE/scale));
					  selectedY=(int)(click_y / (CELL_SIZE/scale));
					  letterIndex=0;
					  selectedQuestion = horizontalWords[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))];
					  questionView.setText(questions[selectedQuestion - 1]);
					  showkeyboard=true;
					  if (ensyskey) {
					  et.clearFocus();
					  et.requestFocus();
					  // With the system keyboard, the hidden EditText gets fresh focus and a
					  // selected one-character text before the soft keyboard is forced open; key
					  // input then reaches the host through this field.
					  et.setText("0");
					  et.selectAll();
					  InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					  imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);					
					}    
					   selectStage=1;
					   MoveToCenter(selectedY,selectedX);
					   return true;
				    } else 	selectStage=1;
				}
				// In stage 1, a tap on a cell with a down word selects that word and moves to
				// stage 2; tapping the same cell twice therefore switches from its across word to
				// its down word.
				if ((selectStage == 1)&&(verticalWords[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))] != 0))
				{
					if (cellState[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))] == 3) return false;
					selectStage=2;
					nullSel();					
				    skey=true;				
				    i = (int)(click_y / (CELL_SIZE/scale));
				    while (i < verticalWords.length && verticalWords[i][(int)(click_x / (CELL_SIZE/scale))] == verticalWords[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))]) {
				      if (cellState[i][(int)(click_x / (CELL_SIZE/scale))] != 3)
				        cellState[i][(int)(click_x / (CELL_SIZE/scale))] = 1;
				      i++;
				    }
				    i = (int)(click_y / (CELL_SIZE/scale));
				    while (i > -1 && verticalWords[i][(int)(click_x / (CELL_SIZE/scale))] == verticalWords[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))]) {
				      if (cellState[i][(int)(click_x / (CELL_SIZE/scale))] != 3)
				        cellState[i][(int)(click_x / (CELL_SIZE/scale))] = 1;
				      i--;
				    }
				    cellState[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))] = 2;
				    direction=1;
				    selectedX=(int)(click_x / (CELL_SIZE/scale));
				    selectedY=(int)(click_y / (CELL_SIZE/scale));
				    letterIndex=0;
				    selectedQuestion = verticalWords[(int)(click_y / (CELL_SIZE/scale))][(int)(click_x / (CELL_SIZE/scale))];
				    questionView.setText(questions[selectedQuestion - 1]);
				    showkeyboard=true;
				    if (ensyskey) {
					  et.clearFocus();
					  et.requestFocus();
					  et.setText("0");
					  et.selectAll();
					  InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					  imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);					
				    }   
				    MoveToCenter(selectedY,selectedX);	
				    return true;
				}
		} catch (Throwable t) {
		}
		
		selectStage = 0;
		nullSel();
		onmove=false;
		skey=false;
		showkeyboard=false;

		return false;
	}

	/**
	 * Sets the pan target so that the middle of cell (cY,cX) lands in the middle of the view; a
	 * cell is CELL_SIZE/scale pixels, as in selectcells. update() then glides MX/MY there.
	 */
	private final void MoveToCenter(int cY, int cX) {
		// For example, at scale 1 with cX=4 and a 540 px wide view: 4.5*54 = 243, and 243 - 270 =
		// -27, so the grid shifts 27 px right to centre that column.
		targetX=(int)((cX+0.5)*(CELL_SIZE/scale))-WIDTH/2;
		targetY=(int)((cY+0.5)*(CELL_SIZE/scale))-HEIGHT/2;
		onmove=true;
	}
	
	/**
	 * Space left above the drawn keyboard, whose height is its bitmap height scaled to the view
	 * width. For example, a 600x250 bitmap on a 480 px wide, 800 px tall view is 200 px tall,
	 * leaving 600.
	 */
	public int getkeyboardheight(){
		return HEIGHT-WIDTH*keyboardBitmap.getHeight()/keyboardBitmap.getWidth();
	}
	
	public boolean getskey(){
		return skey;
	}
	/**
	 * Checks every cell not yet solved, so every word whose letters all match the solution turns
	 * to state 3 at once.
	 */
	public void allselright(){
		for(int i=0;i< matrr.length;i++) for(int j=0;j< matrr[1].length;j++) if(cellState[i][j]!=3)selright(i, j);
	}	
	/**
	 * Checks the across and down words through cell (i,j) and marks a fully matching word solved
	 * (state 3). Returns 1 if the across word is solved, 2 if the down word is solved, 3 if both,
	 * and 0 if neither. Each scan runs from (i,j) outward until a cell with word number 0 or the
	 * grid edge; the leftward or upward scan is skipped once a mismatch is found.
	 */
	private int selright(int i, int j) {
		 boolean err=false;
		 int ret=0;
		 try{
			 if(horizontalWords[i][j]!=0){
				 try{
					 for(int k=j;k<horizontalWords[1].length && horizontalWords[i][k]!=0;k++) {
						if(matrr[i][k]!=userGrid[i][k]) {	
							// When the letters differ and either side holds one particular
							// character, that side is rewritten in the grid to a second character
							// and the pair is compared again, so both spellings are accepted. The
							// rewrite stays in matrr or userGrid and is saved with them.
							if(matrr[i][k]=='\u0451') {matrr[i][k]='\u0435';if(matrr[i][k]==userGrid[i][k])continue;}
							if(userGrid[i][k]=='\u0451') {userGrid[i][k]='\u0435';if(matrr[i][k]==userGrid[i][k])continue;}
							err = true;
							break;
						}
					 }
				}catch(Throwable t){
						Toast.makeText(getContext(), "1.1:" + t.getMessage(), Toast.LENGTH_LONG).show();
					}
				try{
					 for(int k=j;!err && k>-1 && horizontalWords[i][k]!=0;k--) {
						if(matrr[i][k]!=userGrid[i][k]) {	
							if(matrr[i][k]=='\u0451') {matrr[i][k]='\u0435';if(matrr[i][k]==userGrid[i][k])continue;}
							if(userGrid[i][k]=='\u0451') {userGrid[i][k]='\u0435';if(matrr[i][k]==userGrid[i][k])continue;}
							err = true;
							break;
						}
					 }
				 }catch(Throwable t){
						Toast.makeText(getContext(), "1.2:" + t.getMessage(), Toast.LENGTH_LONG).show();
					   }
				 if(!err) try{
					 for(int k=j;k<horizontalWords[1].length && horizontalWords[i][k]!=0;k++) 
							cellState[i][k]=3;
					 for(int k=j;k>-1 && horizontalWords[i][k]!=0;k--)
							cellState[i][k]=3;			
					ret=1;
				 }catch(Throwable t){
					Toast.makeText(getContext(), "1.3:" + t.getMessage(), Toast.LENGTH_LONG).show();
				 }
				 // Reset so that the down-word check does not inherit the across result.
				 err=false;
			 }
		 } catch (Throwable t){
			 Toast.makeText(getContext(), "1:" + t.getMessage(), Toast.LENGTH_LONG).show();
		   }
		 try{
			if(verticalWords[i][j]!=0){
				try{
					for(int k=i;k<verticalWords.length && verticalWords[k][j]!=0;k++) {
						if(matrr[k][j]!=userGrid[k][j]) {	
							if(matrr[k][j]=='\u0451') {matrr[k][j]='\u0435';if(matrr[k][j]==userGrid[k][j])continue;}
							if(userGrid[k][j]=='\u0451') {userGrid[k][j]='\u0435';if(matrr[k][j]==userGrid[k][j])continue;}
							err = true;
							break;
						}
					}
				}catch(Throwable t){
					Toast.makeText(getContext(), "2.1:" + t.getMessage(), Toast.LENGTH_LONG).show();
				}
				 try{
					 for(int k=i;!err && k>-1 && verticalWords[k][j]!=0;k--) {
							if(matrr[k][j]!=userGrid[k][j]) {	
								if(matrr[k][j]=='\u0451') {matrr[k][j]='\u0435';if(matrr[k][j]==userGrid[k][j])continue;}
								if(userGrid[k][j]=='\u0451') {userGrid[k][j]='\u0435';if(matrr[k][j]==userGrid[k][j])continue;}
								err = true;
								break;
							}
						}
				 }catch(Throwable t){
						Toast.makeText(getContext(), "2.2:" + t.getMessage(), Toast.LENGTH_LONG).show();
					}
				 if(!err) try{
					 for(int k=i;k<verticalWords.length && verticalWords[k][j]!=0;k++) 
					    cellState[k][j]=3;
					 for(int k=i;k>-1 && verticalWords[k][j]!=0;k--)
					    cellState[k][j]=3;
					 // Combines the two results: 1 (across solved) plus a solved down word gives
					 // 3; otherwise the result is 2.
					 ret = (ret == 1)?3:2;
				 }catch(Throwable t){
						Toast.makeText(getContext(), "2.3:" + t.getMessage(), Toast.LENGTH_LONG).show();
					}
			 }
		} catch (Throwable t){
				Toast.makeText(getContext(), "2:" + t.getMessage(), Toast.LENGTH_LONG).show();
			 }
		return ret;
}
	
	/**
	 * Applies one key to the selected word. Code 48 writes nothing but still rechecks the cell;
	 * any other code is stored at the cursor and mirrored into optChars for drawing. If the word
	 * in the typing direction is now solved, or the cursor leaves the word, the selection ends and
	 * false is returned; otherwise the cursor moves on, the cell is re-marked, and true is
	 * returned. Without a selection it does nothing and returns true.
	 */
	public boolean addChar(int l){
		if (skey){
			int i;
			int ret;
			if (direction == 0)
			{

				if (l != 48) userGrid[selectedY][selectedX + letterIndex]=(char)l;
					ret = selright(selectedY, selectedX + letterIndex);
					if (l != 48) for(i=0;i<optCount;i++) if(optX[i]==selectedX+letterIndex && optY[i]==selectedY) {optChars[i]=(char)l;break;}
					// Only a solved across word ends an across selection; a crossing down word
					// solved by this letter (ret 2) lets typing continue.
					if (ret == 1 || ret == 3){
						skey=false;
					    letterIndex=0;
					    nullSel();
					  	return false;										
					}else {
						// The cell just typed goes back to state 1, and the view glides to centre
						// it.
						cellState[selectedY][selectedX + letterIndex] = 1;
						MoveToCenter(selectedY,selectedX + letterIndex);
					    // Backspace: step back over solved cells while still inside the word.
					    // Clamp at the row start or, past the word's first cell, back onto it. Then
					    // step forward again if the cursor landed on a solved cell.
					    if (l == 46) {
					      // Steps back only when the previous cell in the row has a word number.
					      // Solved cells are skipped leftward while still on numbered cells; a
					      // start before column 0 is clamped to 0, a landing on an unnumbered cell
					      // moves forward by one, and solved cells are then skipped forward.
					      if ((selectedX + letterIndex != 0) && (horizontalWords[selectedY][selectedX + letterIndex - 1] != 0)){
					        letterIndex--;
					        while ((selectedX + letterIndex > -1) && (horizontalWords[selectedY][selectedX + letterIndex] != 0) && (cellState[selectedY][selectedX + letterIndex] == 3))
					        	letterIndex--;
					      }
					      if (selectedX + letterIndex < 0)
					        letterIndex=-selectedX;
					      if (horizontalWords[selectedY][selectedX + letterIndex] == 0)
					        letterIndex++;
					      while (cellState[selectedY][selectedX + letterIndex] == 3)
					        letterIndex++;
					    }else{
					    	// Forward movement skips solved cells up to the row end or a cell with
					    	// word number 0.
					    	letterIndex++;
						    while (((selectedX + letterIndex) < matrr[1].length) && (horizontalWords[selectedY][selectedX + letterIndex] != 0) && (cellState[selectedY][selectedX + letterIndex] == 3))
						        letterIndex++;					    	
					    }
						try{
						   // Leaving the row or reaching a cell with word number 0 means the end
						   // of the word, so the selection closes.
						   if ((selectedX + letterIndex == horizontalWords[1].length) || (horizontalWords[selectedY][selectedX + letterIndex] == 0)) {
							skey=false;
						    letterIndex=0;
						    nullSel();
						  	return false;
						   }
						} catch (Throwable t){}
					    try{
					    	cellState[selectedY][selectedX + letterIndex] = 2;
					    } catch (Throwable t){} 
					}
			}
		    else
		    {
					if (l != 48) userGrid[selectedY + letterIndex][selectedX]=(char)l;
					ret = selright(selectedY + letterIndex, selectedX);
					if (l != 48) for(i=0;i<optCount;i++) if(optX[i]==selectedX && optY[i]==selectedY + letterIndex) {optChars[i]=(char)l;break;}
					// The down-word branch mirrors the across branch with rows and columns
					// swapped; here a solved down word (ret 2 or 3) ends the selection.
					if (ret == 2 || ret == 3) {
							skey=false;
						    letterIndex=0;
						    nullSel();
						  	return false;										
					 } else {
					    cellState[selectedY + letterIndex][selectedX] = 1;
					    MoveToCenter(selectedY + letterIndex,selectedX);
				        if (l == 46) {
				          if ((selectedY + letterIndex != 0) && (verticalWords[selectedY + letterIndex - 1][selectedX] != 0)) {
				            letterIndex--;
				            while ((selectedY + letterIndex > -1) && (verticalWords[selectedY + letterIndex][selectedX] != 0) && (cellState[selectedY + letterIndex][selectedX] == 3))
				            	letterIndex--;
				          }
				          if (selectedY + letterIndex < 0)
				          	letterIndex=-selectedY;
				          if (verticalWords[selectedY + letterIndex][selectedX] == 0)
				          	letterIndex++;
				          while (cellState[selectedY + letterIndex][selectedX] == 3)
				            letterIndex++;
				        }else {
				        	letterIndex++;
						    while (((selectedY + letterIndex) < matrr.length) && (verticalWords[selectedY + letterIndex][selectedX] != 0) && (cellState[selectedY + letterIndex][selectedX] == 3))
						        letterIndex++;				        	
				        }
				        try{
					        if ((selectedY + letterIndex == verticalWords.length) || (verticalWords[selectedY + letterIndex][selectedX] == 0)) {
					        	skey=false;
							    letterIndex=0;
							    nullSel();
							  	return false;
							}
				        }catch(Throwable t){}
				        try {
				        	cellState[selectedY + letterIndex][selectedX] = 2;
				        } catch (Throwable t){}
					 }
				}
		}
		return true;
	}
	
	/**
	 * Copies one key from the keyboard bitmap into the highlight bitmap, scaled to fill it. The
	 * caller must set sourceRect.left and right just before, because sourceRect is shared scratch
	 * space that newsetMBit and onDraw overwrite. Each key row is a third of the bitmap height,
	 * and the top is moved down 2 px.
	 */
	private void createCKey(){
		Canvas canvas = new Canvas(keyHighlight);
		sourceRect.top = (int)(keyboardBitmap.getHeight()/3.0) * keyRow + 2;
		sourceRect.bottom = (int)(keyboardBitmap.getHeight()/3.0) * (keyRow + 1);
		destRect.left = 0;
		destRect.top = 0;
		destRect.right = keyHighlight.getWidth();
		destRect.bottom = keyHighlight.getHeight();
		canvas.drawBitmap(keyboardBitmap, sourceRect, destRect, mPaint);
	}
	
	/**
	 * Maps a touch release to a key on the drawn keyboard and feeds its code to addChar. The
	 * keyboard fills the view width at the bottom, and ey2 is the touch height measured from its
	 * top edge. Rows split at about 34% and 67% of the keyboard height; the first column is 0.0875
	 * of the width and the next ten each about 0.0917. For example, on a 480 px wide view column 0
	 * ends at 42 px. Returns true for any touch inside the keyboard area, and false when the
	 * keyboard is hidden or the touch is above it.
	 */
	public boolean ViewKeyUp(int ex,int ey){
		// With the system keyboard, touches are reported as handled and no key is sent.
		if(ensyskey)return true;
		if(!showkeyboard)return false;
		
		int keyboardheight=WIDTH*keyboardBitmap.getHeight()/keyboardBitmap.getWidth();
				
		int ey2 = ey - HEIGHT + keyboardheight;
		if (ey2<0) return false;

		if ((ey2 >= 0) && (ey2 < keyboardheight * 0.3443113)){
			if ((ex >= 0) && (ex < WIDTH * 0.0875)){
				addChar(1081);
				return true;
			}
			if ((ex >= WIDTH * 0.0875) && (ex < WIDTH * 0.1791667)){
				addChar(1094);
				return true;
			}
			if ((ex >= WIDTH * 0.1791667) && (ex < WIDTH * 0.2708333)){
				addChar(1091);
				return true;
			}
			if ((ex >= WIDTH * 0.2708333) && (ex < WIDTH * 0.3625)){
				addChar(1082);
				return true;
			}
			if ((ex >= WIDTH * 0.3625) && (ex < WIDTH * 0.4541667)){
				addChar(1077);
				return true;
			}
			if ((ex >= WIDTH * 0.4541667) && (ex < WIDTH * 0.5458333)){
				addChar(1085);
				return true;
			}
			if ((ex >= WIDTH * 0.5458333) && (ex < WIDTH * 0.6375)){
				addChar(1075);
				return true;
			}
			if ((ex >= WIDTH * 0.6375) && (ex < WIDTH * 0.7291667)){
				addChar(1096);
				return true;
			}
			if ((ex >= WIDTH * 0.7291667) && (ex < WIDTH * 0.8208333)){
				addChar(1097);
				return true;
			}
			if ((ex >= WIDTH * 0.8208333) && (ex < WIDTH * 0.9125)){
				addChar(1079);
				return true;
			}
			if ((ex >= WIDTH * 0.9125) && (ex <= WIDTH)){
				addChar(1093);
				return true;
			}
			return true;
		}
		if ((ey2 > keyboardheight * 0.3443113) && (ey2 <= keyboardheight * 0.6676647)){
			if ((ex >= 0) && (ex < WIDTH * 0.0875)){
				addChar(1092);
				return true;
			}
			if ((ex >= WIDTH * 0.0875) && (ex < WIDTH * 0.1791667)){
				addChar(1099);
				return true;
			}
			if ((ex >= WIDTH * 0.1791667) && (ex < WIDTH * 0.2708333)){
				addChar(1074);
				return true;
			}
			if ((ex >= WIDTH * 0.2708333) && (ex < WIDTH * 0.3625)){
				addChar(1072);
				return true;
			}
			if ((ex >= WIDTH * 0.3625) && (ex < WIDTH * 0.4541667)){
				addChar(1087);
				return true;
			}
			if ((ex >= WIDTH * 0.4541667) && (ex < WIDTH * 0.5458333)){
				addChar(1088);
				return true;
			}
			if ((ex >= WIDTH * 0.5458333) && (ex < WIDTH * 0.6375)){
				addChar(1086);
				return true;
			}
			if ((ex >= WIDTH * 0.6375) && (ex < WIDTH * 0.7291667)){
				addChar(1083);
				return true;
			}
			if ((ex >= WIDTH * 0.7291667) && (ex < WIDTH * 0.8208333)){
				addChar(1076);
				return true;
			}
			if ((ex >= WIDTH * 0.8208333) && (ex < WIDTH * 0.9125)){
				addChar(1078);
				return true;
			}
			if ((ex >= WIDTH * 0.9125) && (ex <= WIDTH)){
				addChar(1101);
				return true;
			}
			return true;
		}
		if ((ey2 > keyboardheight * 0.6676647) && (ey2 <= keyboardheight)){
			if ((ex >= 0) && (ex < WIDTH * 0.0875)){
				addChar(1098);
				return true;
			}
			if ((ex >= WIDTH * 0.0875) && (ex < WIDTH * 0.1791667)){
				addChar(1103);
				return true;
			}
			if ((ex >= WIDTH * 0.1791667) && (ex < WIDTH * 0.2708333)){
				addChar(1095);
				return true;
			}
			if ((ex >= WIDTH * 0.2708333) && (ex < WIDTH * 0.3625)){
				addChar(1089);
				return true;
			}
			if ((ex >= WIDTH * 0.3625) && (ex < WIDTH * 0.4541667)){
				addChar(1084);
				return true;
			}
			if ((ex >= WIDTH * 0.4541667) && (ex < WIDTH * 0.5458333)){
				addChar(1080);
				return true;
			}
			if ((ex >= WIDTH * 0.5458333) && (ex < WIDTH * 0.6375)){
				addChar(1090);
				return true;
			}
			if ((ex >= WIDTH * 0.6375) && (ex < WIDTH * 0.7291667)){
				addChar(1100);
				return true;
			}
			if ((ex >= WIDTH * 0.7291667) && (ex < WIDTH * 0.8208333)){
				addChar(1073);
				return true;
			}
			if ((ex >= WIDTH * 0.8208333) && (ex < WIDTH * 0.9125)){
				addChar(1102);
				return true;
			}
			if ((ex >= WIDTH * 0.9125) && (ex <= WIDTH)){
				// The last key of the bottom row sends code 46, which addChar treats as backspace.
				addChar(46);
				return true;
			}
			return true;
		}
		return false;		

	}
	private boolean keyHighlightShown;
	/**
	 * Press counterpart of ViewKeyUp, with the same row and column bounds. Instead of typing, it
	 * records keyRow and keyCol and cuts the matching key region, using the same width fractions
	 * applied to the bitmap width, into the highlight bitmap for onDraw to show. It returns the
	 * same true or false as ViewKeyUp.
	 */
	public boolean ViewKeyEvent(int ex, int ey){
		if(ensyskey)return true;
		if(!showkeyboard)return false;
		
		int keyboardheight=WIDTH*keyboardBitmap.getHeight()/keyboardBitmap.getWidth();
				
		int ey2 = ey - HEIGHT + keyboardheight;
		if (ey2<0) return false;
			
		if ((ey2 >= 0) && (ey2 < keyboardheight * 0.3443113)){
			keyRow = 0; 
			if ((ex >= 0) && (ex < WIDTH * 0.0875)){
				keyCol = 0;
				sourceRect.left = 0;
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.0875);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.0875) && (ex < WIDTH * 0.1791667)){
				keyCol = 1;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.0875);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.1791667);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.1791667) && (ex < WIDTH * 0.2708333)){
				keyCol = 2;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.1791667);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.2708333);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.2708333) && (ex < WIDTH * 0.3625)){
				keyCol = 3;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.2708333);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.3625);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.3625) && (ex < WIDTH * 0.4541667)){
				keyCol = 4;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.3625);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.4541667);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.4541667) && (ex < WIDTH * 0.5458333)){
				keyCol = 5;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.4541667);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.5458333);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.5458333) && (ex < WIDTH * 0.6375)){
				keyCol = 6;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.5458333);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.6375);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.6375) && (ex < WIDTH * 0.7291667)){
				keyCol = 7;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.6375);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.7291667);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.7291667) && (ex < WIDTH * 0.8208333)){
				 keyCol = 8;
				 sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.7291667);
				 sourceRect.right = (int)(keyboardBitmap.getWidth()*0.8208333);
				 createCKey();
				 return true;
			   }
			  if ((ex >= WIDTH * 0.8208333) && (ex < WIDTH * 0.9125)){
			     keyCol = 9;
			     sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.8208333);
			     sourceRect.right = (int)(keyboardBitmap.getWidth()*0.9125);
			     createCKey();
			     return true;
			   }
			  if ((ex >= WIDTH * 0.9125) && (ex <= WIDTH)){
			     keyCol = 10;
			     sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.9125);
			     sourceRect.right = keyboardBitmap.getWidth();
			     createCKey();
			     return true;
			   }
			  return true;
		}
		if ((ey2 > keyboardheight * 0.3443113) && (ey2 <= keyboardheight * 0.6676647)){
			keyRow = 1; 			
			if ((ex >= 0) && (ex < WIDTH * 0.0875)){
				keyCol = 0;
				sourceRect.left = 0;
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.0875);
				createCKey();
				return true;
				}
			if ((ex >= WIDTH * 0.0875) && (ex < WIDTH * 0.1791667)){
			    keyCol = 1;
			    sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.0875);
			    sourceRect.right = (int)(keyboardBitmap.getWidth()*0.1791667);
			    createCKey();
			    return true;
			   }
			 if ((ex >= WIDTH * 0.1791667) && (ex < WIDTH * 0.2708333)){
			    keyCol = 2;
			    sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.1791667);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.2708333);
				createCKey();
				return true;
				 }
			  if ((ex >= WIDTH * 0.2708333) && (ex < WIDTH * 0.3625)){
				keyCol = 3;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.2708333);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.3625);
				createCKey();
				return true;
				  }
			  if ((ex >= WIDTH * 0.3625) && (ex < WIDTH * 0.4541667)){
				  keyCol = 4;
				  sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.3625);
				  sourceRect.right = (int)(keyboardBitmap.getWidth()*0.4541667);
				  createCKey();
				  return true;
				}
			  if ((ex >= WIDTH * 0.4541667) && (ex < WIDTH * 0.5458333)){
				keyCol = 5;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.4541667);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.5458333);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.5458333) && (ex < WIDTH * 0.6375)){
				keyCol = 6;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.5458333);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.6375);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.6375) && (ex < WIDTH * 0.7291667)){
					keyCol = 7;
					sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.6375);
					sourceRect.right = (int)(keyboardBitmap.getWidth()*0.7291667);
					createCKey();
					return true;
			  }
			  if ((ex >= WIDTH * 0.7291667) && (ex < WIDTH * 0.8208333)){
				 keyCol = 8;
				 sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.7291667);
				 sourceRect.right = (int)(keyboardBitmap.getWidth()*0.8208333);
				 createCKey();
				 return true;
				}
			  if ((ex >= WIDTH * 0.8208333) && (ex < WIDTH * 0.9125)){
			     keyCol = 9;
			     sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.8208333);
			     sourceRect.right = (int)(keyboardBitmap.getWidth()*0.9125);
			     createCKey();
			     return true;
			   }
			  if ((ex >= WIDTH * 0.9125) && (ex <= WIDTH)){
			     keyCol = 10;
			     sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.9125);
				 sourceRect.right = keyboardBitmap.getWidth();
				 createCKey();
				 return true;
			   }
		      return true;
		}
		if ((ey2 > keyboardheight * 0.6676647) && (ey2 <= keyboardheight)){
			keyRow = 2; 
			if ((ex >= 0) && (ex < WIDTH * 0.0875)){
				keyCol = 0;
				sourceRect.left = 0;
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.0875);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.0875) && (ex < WIDTH * 0.1791667)){
				keyCol = 1;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.0875);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.1791667);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.1791667) && (ex < WIDTH * 0.2708333)){
				keyCol = 2;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.1791667);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.2708333);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.2708333) && (ex < WIDTH * 0.3625)){
				keyCol = 3;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.2708333);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.3625);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.3625) && (ex < WIDTH * 0.4541667)){
				 keyCol = 4;
				 sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.3625);
				 sourceRect.right = (int)(keyboardBitmap.getWidth()*0.4541667);
				 createCKey();
				 return true;
			   }
			  if ((ex >= WIDTH * 0.4541667) && (ex < WIDTH * 0.5458333)){
				keyCol = 5;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.4541667);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.5458333);
				createCKey();
				return true;
				}
			  if ((ex >= WIDTH * 0.5458333) && (ex < WIDTH * 0.6375)){
				keyCol = 6;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.5458333);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.6375);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.6375) && (ex < WIDTH * 0.7291667)){
				keyCol = 7;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.6375);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.7291667);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.7291667) && (ex < WIDTH * 0.8208333)){
				keyCol = 8;
				sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.7291667);
				sourceRect.right = (int)(keyboardBitmap.getWidth()*0.8208333);
				createCKey();
				return true;
			  }
			  if ((ex >= WIDTH * 0.8208333) && (ex < WIDTH * 0.9125)){
			     keyCol = 9;
			     sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.8208333);
			     sourceRect.right = (int)(keyboardBitmap.getWidth()*0.9125);
			     createCKey();
			     return true;
			   }
			  if ((ex >= WIDTH * 0.9125) && (ex <= WIDTH)){
			     keyCol = 10;
			     sourceRect.left =  (int)(keyboardBitmap.getWidth()*0.9125);
				 sourceRect.right = keyboardBitmap.getWidth();
				 createCKey();
				 return true;
			   }
			  return true;
		}
		return false;
	}
	
	/**
	 * Turns the key highlight drawing in onDraw on or off; the highlight shows the key chosen by
	 * the latest ViewKeyEvent.
	 */
	public void setSCKey(boolean c){
		keyHighlightShown=c;
	}
	
	/**
	 * Runs when the view gets its size: it allocates the off-screen bitmap at the view size,
	 * repaints it at the current pan offset and recomputes maxzoom. The background and cell
	 * bitmaps must already be loaded, or the repaint fails into the toast handler.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		WIDTH = w;
		HEIGHT = h;
		offscreen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		newsetMBit(MX,MY);
		calczoom();
	}

	public int getSW(){
		return WIDTH;
	}
	public int getSH(){
		return HEIGHT;
		
	}
	public boolean getAllU(){
		return allFilled;
	}
	/**
	 * Copies the off-screen bitmap to the screen, then draws the keyboard only when the drawn
	 * keyboard is shown and the system keyboard is off. The keyboard is scaled to the full width
	 * at the bottom, with the source starting 1 px down.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		destRect.left = 0;
		destRect.top = 0;
		destRect.right = WIDTH;
		destRect.bottom = HEIGHT;
		sourceRect.left = 0;
		sourceRect.top = 0;
		sourceRect.right = offscreen.getWidth();
		sourceRect.bottom = offscreen.getHeight();
		canvas.drawBitmap(offscreen, sourceRect, destRect, mPaint);
		if ((!showkeyboard)||(ensyskey)) return;
			sourceRect.left = 0;
			sourceRect.top = 1;
			sourceRect.right = keyboardBitmap.getWidth();
			sourceRect.bottom = keyboardBitmap.getHeight();
			destRect.left = 0;
			destRect.top = HEIGHT-WIDTH*keyboardBitmap.getHeight()/keyboardBitmap.getWidth();
			destRect.right = WIDTH;
			destRect.bottom = HEIGHT;
			canvas.drawBitmap(keyboardBitmap, sourceRect, destRect, mPaint);
			if (keyHighlightShown){
				sourceRect.left = 0;
				sourceRect.top = 0;
				sourceRect.right = keyHighlight.getWidth();
				sourceRect.bottom = keyHighlight.getHeight();
				// The highlight is centred on the key column, assuming 11 equal columns of
				// WIDTH/11, and widened by half a column on each side. For example, on a 480 px
				// view each column is 43 px, and keyCol 3 gives left 129-21=108 and right
				// 129+43+21=193.
				destRect.left = (int)(WIDTH/11.0) * keyCol - (int)(WIDTH/22.0);
				// Vertically, the highlight ends 5 px above the top of the pressed row and is 1.75
				// rows tall; with a 180 px keyboard each row is 60 px and the highlight is 105 px
				// tall.
				destRect.top = HEIGHT - WIDTH*keyboardBitmap.getHeight()/keyboardBitmap.getWidth() - (int)(WIDTH * keyboardBitmap.getHeight()/keyboardBitmap.getWidth()/3) + (int)(WIDTH * keyboardBitmap.getHeight()/keyboardBitmap.getWidth()/3) * keyRow - (int)(WIDTH * keyboardBitmap.getHeight()/keyboardBitmap.getWidth()/3.0 * 0.75)-5;
				destRect.right = (int)(WIDTH/11.0) * keyCol + (int)(WIDTH/11.0)  + (int)(WIDTH/22.0);
				// Near the edges the highlight is pushed back inside the view at a fixed width of
				// two columns.
				if (destRect.left < 0){
					destRect.left = 0;
					destRect.right = (int)(WIDTH/11.0) + (int)(WIDTH/11.0);
				}
				if (destRect.right > WIDTH){
					destRect.right = WIDTH;
					destRect.left = WIDTH - (int)(WIDTH/11.0) - (int)(WIDTH/11.0);
				}
				destRect.bottom = HEIGHT - WIDTH*keyboardBitmap.getHeight()/keyboardBitmap.getWidth() + (int)(WIDTH * keyboardBitmap.getHeight()/keyboardBitmap.getWidth()/3) * keyRow -5;
				canvas.drawBitmap(keyHighlight, sourceRect, destRect, mPaint);
			}	
	}

}
