/*
 * Runs the app's start screen: a full-screen menu drawn as a skinned background image, whose rows
 * are found by the touch's height, and a play submenu that selview switches on and off. onCreate
 * loads setting.dat, or creates it, and on first run also writes a random id, refreshes a device
 * info dump and copies the base list and crossword files out of raw resources. Menu rows either
 * start another screen and finish this one, or swap in the crossword layout and give a
 * CrosswordView its widgets, base name, keyboard flag and rating flag. getonrating and RunRandom
 * both parse the underscore-separated lines of baselist.txt, and RunRandom stores its pick as the
 * settings' map line. Exiting shows a rate-or-exit popup until a review file exists.
 */
package com.draneren.android.crosswordplus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class Crossword extends Activity {
	/**
	 * Root of the menu layout; its background image shows the current menu, and its height scales
	 * the touch bands in onTouchEvent.
	 */
	LinearLayout ll;
	private TransitionDrawable mTransition;
	/**
	 * False while the main menu is shown and true while the play submenu is shown; each touch row
	 * acts differently in the two states.
	 */
	private boolean selview;
	/**
	 * Skin index from the first settings line; 0 to 4 each select a background set, and 5 is reset
	 * to 0 on load.
	 */
	private int nskin;
	/**
	 * Map name from the second settings line, or empty when that line is a single space or names a
	 * file missing from the app's files directory.
	 */
	private String emap;
	/**
	 * Keyboard flag from the seventh settings line, handed to every CrosswordView this class
	 * builds.
	 */
	boolean syskey = false;
	public String mes;

	private CrosswordView mCrosswordView;
	/**
	 * Exit popup, built anew by each onExit call and dismissed by its exit item.
	 */
	QuickAction qa = null;
	public final static String BASENAME = "";
	public final static String RATINGON = "";
	private static String ICICLE_KEY = "crossword-view";
	
	/* an AdView to host our ad banner */
	AdView adView;
	
	/**
	 * Releases whichever banner adView holds at that point, which after RunGo is the game layout's
	 * banner rather than the menu's.
	 */
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view has to be set before the findViewById calls below, since the banner and
		// mainlayout are looked up in it.
		setContentView(R.layout.main);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		adView = (AdView) findViewById(R.id.adView);
		
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
		

		// These defaults stand for any field the settings file can't supply.
		ll = (LinearLayout) findViewById(R.id.mainlayout);
		selview = false;
		nskin = 0;
		emap = "";
		syskey = false;
		
		generateid();
		
		writedeviceinfo();

		File f = new File(getApplicationContext().getFilesDir()
				.getAbsolutePath(), "setting.dat");
		if (f.exists()) {

			try {
				InputStreamReader lin = new InputStreamReader(
						getApplicationContext().openFileInput("setting.dat"));

				if (lin != null) {
					BufferedReader reader = new BufferedReader(lin);

					// A non-number here throws, and the outer catch shows a toast and leaves the
					// defaults for every field not yet read.
					nskin = Integer.parseInt(reader.readLine());
					emap = reader.readLine();
					// A blank map is stored as a single space, so this maps it back to the empty
					// string.
					if (emap.compareTo(" ") == 0)
						emap = "";
					else {
						File f1 = new File(getApplicationContext()
								.getFilesDir().getAbsolutePath(), emap);
						if (f1.exists() == false)
							emap = "";
					}
					try {
						// skip zoom, login, rating and pass
						reader.readLine();
						reader.readLine();
						reader.readLine();
						reader.readLine();
						// The seventh line holds the system-keyboard flag, and only "1" turns it
						// on. A file without it makes readLine return null here and compareTo
						// throw. The catch then calls returnNewSkin, which rewrites the file with
						// all seven lines.
						if (reader.readLine().compareTo("1") == 0)
							syskey = true;
					} catch (Throwable t) {

						// The reader is closed before returnNewSkin reopens the same file to read
						// and rewrite it.
						lin.close();
						returnNewSkin();
						if (nskin == 5)
							nskin = 0;
					}
					lin.close();
					// Skin 5 has no background below; returnNewSkin writes 0 in its place on disk
					// and the field follows.
					if (nskin == 5) {

						returnNewSkin();
						nskin = 0;
					}
				} else {
					Toast.makeText(this, "lin==null", Toast.LENGTH_SHORT).show();
				}

			} catch (Throwable t) {

				Toast.makeText(this, "!*!*!*!*!*" + t.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else {
			// First run: a fresh file is written and the same defaults are used in memory.
			try {
				OutputStreamWriter lout = new OutputStreamWriter(
						getApplicationContext()
								.openFileOutput("setting.dat", Context.MODE_PRIVATE));

				if (lout != null) {

					// Fresh settings have all seven lines (skin, map, zoom, login, rating, pass,
					// syskey).
					lout.write("0\n");
					lout.write(" \n");
					lout.write("0\n");
					lout.write(" \n");
					lout.write("0\n");
					lout.write(" \n");
					lout.write("0\n");
					lout.close();
					nskin = 0;
					emap = "";
					syskey = false;

				} else {
					Toast
							.makeText(this, "lout==null", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Throwable t) {
				Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		// A value outside 0 to 4 leaves the layout's own background in place.
		switch (nskin) {
		case 0:
			ll.setBackgroundResource(R.drawable.lightmain1);
			break;
		case 1:
			ll.setBackgroundResource(R.drawable.greenmain1);
			break;
		case 2:
			ll.setBackgroundResource(R.drawable.classikmain1);
			break;
		case 3:
			ll.setBackgroundResource(R.drawable.redmain1);
			break;
		case 4:
			ll.setBackgroundResource(R.drawable.spidermain1);
			break;
		}

		if (savedInstanceState != null) {
			savedInstanceState.getBundle(ICICLE_KEY);
		}

		// The list and crossword files are copied from raw resources only when baselist.txt is
		// missing, so later changes to them survive restarts.
		File f11 = new File(getApplicationContext().getFilesDir()
				.getAbsolutePath(), "baselist.txt");
		if (f11.exists() == false) {

			CreateBaseFree();
		}
		try {
			// The base-name extra picks the start state: an empty name keeps the main menu, one
			// character opens the play submenu, and a longer name opens that base's game at once.
			// If reading the extra throws, the empty catch leaves the main menu showing.
			Bundle bundle = this.getIntent().getExtras();

			String bname = bundle.getString(BASENAME);

			if (bname.length() != 0) {
				if (bname.length() == 1) {
					// The main3 backgrounds are used when no map is saved and main2 otherwise, the
					// same split as the n and plain transitions in onTouchEvent.
					if (emap.length() == 0) {

						switch (nskin) {
						case 0:
							ll.setBackgroundResource(R.drawable.lightmain3);
							break;
						case 1:
							ll.setBackgroundResource(R.drawable.greenmain3);
							break;
						case 2:
							ll.setBackgroundResource(R.drawable.classikmain3);
							break;
						case 3:
							ll.setBackgroundResource(R.drawable.redmain3);
							break;
						case 4:
							ll.setBackgroundResource(R.drawable.spidermain3);
							break;
						}
					} else {

						switch (nskin) {
						case 0:
							ll.setBackgroundResource(R.drawable.lightmain2);
							break;
						case 1:
							ll.setBackgroundResource(R.drawable.greenmain2);
							break;
						case 2:
							ll.setBackgroundResource(R.drawable.classikmain2);
							break;
						case 3:
							ll.setBackgroundResource(R.drawable.redmain2);
							break;
						case 4:
							ll.setBackgroundResource(R.drawable.spidermain2);
							break;
						}
					}
					selview = true;
				} else {

					// Same widget wiring as RunGo, but for the passed base, with its rating flag
					// looked up in baselist.txt.
					setContentView(R.layout.crossword_layout);
					// Retrieve some of the widgets and keep them for later...
					mCrosswordView = (CrosswordView) findViewById(R.id.crossword);
					mCrosswordView.setGamePanel((RelativeLayout) findViewById(R.id.gamepanel));
					mCrosswordView.setGameButton((Button) findViewById(R.id.gamebutton));
					mCrosswordView.setTextView((TextView) findViewById(R.id.question));
					mCrosswordView.setEditText((EditText) findViewById(R.id.forKeyboard));
					mCrosswordView.setSysKey(syskey);
					mCrosswordView.BASENAME = bname;
					mCrosswordView.setBase(bname);
					mCrosswordView.setOnRating(getonrating(bname));

					// Provide the activity context to the CrosswordView
					mCrosswordView.setContext(this, getParent());

					mCrosswordView.setSeekBar((SeekBar) findViewById(R.id.SeekBar01));

				}
			}
		} catch (Throwable t) {

		}
	}

	private void returnNewSkin() {
		// Defaults match the fresh file written in onCreate and are kept for each line that can't
		// be read.
		int skin = 0;
		String emap1 = " ";
		int zoom = 0;
		String login = " ";
		int rating = 0;
		String pass = " ";

		int syskey = 0;
		try {
			InputStreamReader lin = new InputStreamReader(
					getApplicationContext().openFileInput("setting.dat"));

			if (lin != null) {
				BufferedReader reader = new BufferedReader(lin);

				String tmp = reader.readLine();
				skin = Integer.parseInt(tmp);
				emap1 = reader.readLine();
				tmp = reader.readLine();
				zoom = Integer.parseInt(tmp);
				login = reader.readLine();
				tmp = reader.readLine();
				rating = Integer.parseInt(tmp);
				pass = reader.readLine();
				// On a file without the seventh line this reads null and parseInt throws, so syskey
				// keeps 0. The fields read before it keep their values and are written back below.
				tmp = reader.readLine();
				syskey = Integer.parseInt(tmp);

				lin.close();

			} else {
				Toast.makeText(this, "lin==null", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Throwable t) {

		}
		// The old file is deleted before the rewrite. If opening it for reading failed outright,
		// all seven defaults are written back, which resets every setting.
		File f = new File(this.getApplicationContext().getFilesDir()
				.getAbsolutePath(), "setting.dat");

		f.delete();
		// This is where skin 5 becomes 0 on disk; onCreate only mirrors it in nskin.
		if (skin == 5)
			skin = 0;
		try {
			OutputStreamWriter lout = new OutputStreamWriter(
					getApplicationContext().openFileOutput("setting.dat", Context.MODE_PRIVATE));

			if (lout != null) {

				lout.write(skin + "\n");
				lout.write(emap1 + "\n");
				lout.write(zoom + "\n");
				lout.write(login + "\n");
				lout.write(rating + "\n");
				lout.write(pass + "\n");
				lout.write(syskey + "\n");
				lout.close();

			} else {
				Toast.makeText(this, "lout==null", Toast.LENGTH_SHORT).show();
			}

		} catch (Throwable t) {
			Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private final void CreateBaseFree() {
		try {
			Context context = getBaseContext();
			String itemname;
			// Resources are looked up by name at run time. A name with no resource gives id 0,
			// openRawResource then throws, and the outer catch shows a toast.
			InputStream inputStream = context.getResources().openRawResource(
					getResources().getIdentifier("list", "raw",
							"com.draneren.android.crosswordplus"));

			// The list is decoded as windows-1251, while the crossword files below go through
			// readRawTextFile with the platform's default charset.
			InputStreamReader inputreader = new InputStreamReader(inputStream,
					"windows-1251");

			BufferedReader buffreader = new BufferedReader(inputreader);
			try

			{
				OutputStreamWriter lout = new OutputStreamWriter(
						getApplicationContext().openFileOutput("baselist.txt", Context.MODE_PRIVATE));

				// Exactly 50 lines are copied; an IOException partway stops the copy and is
				// ignored.
				for (int y = 0; y < 50; y++) {
					String line = buffreader.readLine();
					lout.write(line + "\n");

				}
				lout.close();
				buffreader.close();
			} catch (IOException e) {
			}

			// Resources a1 to a50 become files a1.woc to a50.woc. A failure while writing one file
			// shows a toast and moves on to the next. A failure finding or reading a resource
			// shows a toast and stops the loop, so the files already written stay.
			for (int i = 1; i < 51; i++) {
				try

				{
					itemname = "a" + i;
					String s = readRawTextFile(context, getResources()
							.getIdentifier(itemname, "raw",
									"com.draneren.android.crosswordplus"));
					try {

						OutputStreamWriter out = new OutputStreamWriter(
								getApplicationContext().openFileOutput(itemname + ".woc", Context.MODE_PRIVATE));

						if (out != null) {

							out.write(s);
						}
						// close the file
						out.close();
					} catch (Throwable t) {
						Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG)
								.show();
					}

				} catch (Throwable t) {
					Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
					break;
				}

			}

		} catch (Throwable t) {
			Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public static String readRawTextFile(Context ctx, int resId) {
		// readLine strips each line ending and a newline is appended to every line, including the
		// last. An empty resource gives an empty string, and an IOException returns the text read
		// so far.
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
			while ((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			buffreader.close();
		} catch (IOException e) {
		}
		return text.toString();
	}

	// The menu rows are bands given as fractions of the layout height
	public boolean onTouchEvent(MotionEvent event) {
		// Example with a 1280-pixel layout: the rows run 500–650, 650–800, 800–950, 950–1100 and
		// 1100–1250 pixels, and a touch under 500 or over 1250 does nothing.
		Resources res = getResources();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getY() > ll.getHeight() * 0.390625
					&& event.getY() < ll.getHeight() * 0.5078125
					&& selview == false) {

				if (emap.length() != 0) {

				}
			}
			if (event.getY() > ll.getHeight() * 0.390625) {

			}
			if (event.getY() > ll.getHeight() * 0.5078125) {

			}
			if (event.getY() > ll.getHeight() * 0.625) {

			}
			if (event.getY() > ll.getHeight() * 0.7421875) {

			}
		}
		// Only the release acts. The row tests are separate ifs with strict bounds, so a touch
		// exactly on a boundary hits no row.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getY() > ll.getHeight() * 0.390625
					&& event.getY() < ll.getHeight() * 0.5078125) {
				// Row one: on the submenu it starts the saved map if there is one; on the main
				// menu it animates into the submenu, using the n transitions when no map is saved.
				if (selview == true) {

					if (emap.length() != 0) {
						RunGo();
					}

				} else {

					if (emap.length() == 0) {
						switch (nskin) {
						case 0:
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transitionln);
							ll.setBackgroundDrawable(mTransition);
							mTransition.startTransition(300);
							break;
						case 1:
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transitiongn);
							ll.setBackgroundDrawable(mTransition);
							mTransition.startTransition(300);
							break;
						case 2:
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transitioncn);
							ll.setBackgroundDrawable(mTransition);
							mTransition.startTransition(300);
							break;
						case 3:
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transitionrn);
							ll.setBackgroundDrawable(mTransition);
							mTransition.startTransition(300);
							break;
						case 4:
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transitionsn);
							ll.setBackgroundDrawable(mTransition);
							mTransition.startTransition(300);
							break;
						}
					} else {
						switch (nskin) {
						case 0:
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transitionl);
							ll.setBackgroundDrawable(mTransition);
							mTransition.startTransition(300);
							break;
						case 1:
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transitiong);
							ll.setBackgroundDrawable(mTransition);
							mTransition.startTransition(300);
							break;
						case 2:
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transitionc);
							ll.setBackgroundDrawable(mTransition);
							mTransition.startTransition(300);
							break;
						case 3:
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transitionr);
							ll.setBackgroundDrawable(mTransition);
							mTransition.startTransition(300);
							break;
						case 4:
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transitions);
							ll.setBackgroundDrawable(mTransition);
							mTransition.startTransition(300);
							break;
						}
					}
					selview = true;
				}
			}
			// Rows two to four each start one screen: random base, base list and download on the
			// submenu; settings, rating and help on the main menu.
			if (event.getY() > ll.getHeight() * 0.5078125
					&& event.getY() < ll.getHeight() * 0.625) {

				if (selview == true) {
					RunRandom();

				} else
					RunSetting();
			}
			if (event.getY() > ll.getHeight() * 0.625
					&& event.getY() < ll.getHeight() * 0.7421875) {
				if (selview == true) {

					RunSelect();

				} else
					RunRating();
			}
			if (event.getY() > ll.getHeight() * 0.7421875
					&& event.getY() < ll.getHeight() * 0.859375) {
				if (selview == true) {

					RunDown();

				} else
					RunHelp();
			}
			// Row five: on the submenu it animates back to the main menu and clears selview; on
			// the main menu it opens the exit popup.
			if (event.getY() > ll.getHeight() * 0.859375
					&& event.getY() < ll.getHeight() * 0.9765625) {
				if (selview == true) {
					switch (nskin) {
					case 0:
						mTransition = (TransitionDrawable) res
								.getDrawable(R.drawable.transition1l);
						if (emap.length() == 0) {
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transition1ln);
						}
						ll.setBackgroundDrawable(mTransition);
						mTransition.startTransition(300);
						break;
					case 1:
						mTransition = (TransitionDrawable) res
								.getDrawable(R.drawable.transition1g);
						if (emap.length() == 0) {
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transition1gn);
						}
						ll.setBackgroundDrawable(mTransition);
						mTransition.startTransition(300);
						break;

					case 2:
						mTransition = (TransitionDrawable) res
								.getDrawable(R.drawable.transition1c);
						if (emap.length() == 0) {
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transition1cn);
						}
						ll.setBackgroundDrawable(mTransition);
						mTransition.startTransition(300);
						break;
					case 3:
						mTransition = (TransitionDrawable) res
								.getDrawable(R.drawable.transition1r);
						if (emap.length() == 0) {
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transition1rn);
						}
						ll.setBackgroundDrawable(mTransition);
						mTransition.startTransition(300);
						break;

					case 4:
						mTransition = (TransitionDrawable) res
								.getDrawable(R.drawable.transition1s);
						if (emap.length() == 0) {
							mTransition = (TransitionDrawable) res
									.getDrawable(R.drawable.transition1sn);
						}
						ll.setBackgroundDrawable(mTransition);
						mTransition.startTransition(300);
						break;
					}
					selview = false;

				} else {

					onExit();
				}
			}

		}
		// The event is reported as handled in every case.
		return true;
	}

	private void generateid() {

		File f1 = new File(getApplicationContext().getFilesDir()
				.getAbsolutePath(), "id");
		// The id is written only once, as a random number from 0 to 9999; later launches find the
		// file and keep it.
		if (f1.exists() == false) {
			try {

				Random rnd = new Random();
				int p = rnd.nextInt(10000);

				OutputStreamWriter lout = new OutputStreamWriter(
						getApplicationContext().openFileOutput("id", Context.MODE_PRIVATE));

				if (lout != null) {

					lout.write(p + "\n");

				}
				lout.close();
			} catch (Throwable t) {

			}

		}
	}
	
	private void writedeviceinfo() {

		OutputStreamWriter lout = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy G hh:mm aaa");
			Calendar c = Calendar.getInstance(); 
			String dt = sdf.format(c.getTime());

			// MODE_PRIVATE replaces the file, so each launch leaves only the latest dump.
			lout = new OutputStreamWriter(
					getApplicationContext().openFileOutput("deviceinfo", Context.MODE_PRIVATE));

			if (lout != null) {

				lout.write(dt + "\n");
				Field[] fields = Build.class.getDeclaredFields();
				for (Field f : fields) {
					// For a static field the argument to get is ignored, so this reads each Build
					// constant. A field that get can't read throws, and the catch logs it and ends
					// the dump at that field.
					lout.write(f.getName() + " = " + f.get(String.class) + "\n");
				}

			}
			lout.close();

		} catch (Throwable t) {
			Log.e("writedeviceinfo", "************" +t.getMessage());
			try { lout.close(); } catch (Throwable t1) {}
		}
	}

	private void writedate() {

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy G hh:mm aaa");
			Calendar c = Calendar.getInstance(); 
			String dt = sdf.format(c.getTime());

			OutputStreamWriter lout = new OutputStreamWriter(
					getApplicationContext().openFileOutput("review", Context.MODE_PRIVATE));

			if (lout != null) {

				// onExit checks only that this file exists; the timestamp inside is not read in
				// this class.
				lout.write(dt + "\n");

			}
			lout.close();

		} catch (Throwable t) {

		}
	}
	
	/**
	 * Once the "review" file exists, exit happens at once without the popup. Only the rate item's
	 * handler creates that file.
	 */
	private void onExit() {

		File f = new File(getApplicationContext().getFilesDir()
				.getAbsolutePath(), "review");
		// System.exit doesn't return, so nothing below runs once the file exists.
		if (f.exists() == true) {
			System.exit(0);
		}

		// The popup lists title, divider, message, rate, divider and exit in that order; the same
		// divider item is added twice.
		ActionItem title = new ActionItem();
		ActionItem message = new ActionItem();
		ActionItem divider = new ActionItem();
		ActionItem exit = new ActionItem();
		ActionItem rate = new ActionItem();

		title
				.setTitle(getResources().getText(R.string.sendmarket1)
						.toString());
		title.setIcon(getResources().getDrawable(R.drawable.icon));
		title.setClickable(false);
		title.setOnClickListener(null);
		title.setFontSize(24);

		message.setTitle(getResources().getText(R.string.sendmarket2).toString());
		message.setClickable(false);
		message.setOnClickListener(null);

		rate.setTitle(getResources().getText(R.string.sendmarket3).toString());
		rate.setClickable(true);
		rate.setCenter(true);
		rate.setHeight(35);
		rate.setFontSize(16);
		rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The review file is written before the store page opens, so later exits skip the
				// popup even when no store app is found.
				writedate();

				try {
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.draneren.android.crosswordplus"));
					startActivity(intent);
					
					
				}catch (ActivityNotFoundException e) {
					Toast.makeText(Crossword.this, "Маркет не найден", Toast.LENGTH_SHORT).show();
				}
				// The process ends whether or not the store page opened.
				System.exit(0);
				
			}
		});

		exit.setTitle(getResources().getText(R.string.sendmarket4).toString());

		exit.setClickable(true);
		exit.setCenter(true);
		exit.setHeight(35);
		exit.setFontSize(16);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				qa.dismiss();
				System.exit(0);
			}
		});
		divider.setTitle("");
		divider.setClickable(false);
		divider.setOnClickListener(null);
		// The popup is anchored to the view with id Buttooon01 in the layout currently shown.
		qa = new QuickAction(findViewById(R.id.Buttooon01));
		// The skin picks the popup background and the divider image; skin 4 reuses the light
		// divider, and any other value leaves both unset.
		switch (nskin) {
		case 0:
			qa.setBackground(getResources().getDrawable(R.drawable.popupl));
			divider.setIcon(getResources().getDrawable(R.drawable.lightdiv));
			break;
		case 1:
			qa.setBackground(getResources().getDrawable(R.drawable.popupg));
			divider.setIcon(getResources().getDrawable(R.drawable.greendiv));
			break;
		case 2:
			qa.setBackground(getResources().getDrawable(R.drawable.popupc));
			divider.setIcon(getResources().getDrawable(R.drawable.classicdiv));
			break;
		case 3:
			qa.setBackground(getResources().getDrawable(R.drawable.popupr));
			divider.setIcon(getResources().getDrawable(R.drawable.reddiv));
			break;
		case 4:
			qa.setBackground(getResources().getDrawable(R.drawable.popups));
			divider.setIcon(getResources().getDrawable(R.drawable.lightdiv));
			break;

		}

		qa.addActionItem(title);
		qa.addActionItem(divider);
		qa.addActionItem(message);

		qa.addActionItem(rate);
		qa.addActionItem(divider);
		qa.addActionItem(exit);
		qa.setAnimStyle(3);
		qa.show();
	}

	/**
	 * Back is consumed with no default action, so it does not leave this screen; other keys get
	 * their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
		Toast.makeText(this, "seekbar", Toast.LENGTH_LONG).show();

		// Integer division comes first: progress 50 gives 50/100 = 0, so zoom 1; progress 100
		// gives 6; progress 250 gives 2*5+1 = 11.
		int zoom = progress / 100 * 5 + 1;
		mCrosswordView.setScale(zoom);

	}

	/**
	 * Each line of baselist.txt splits at underscores into text, file name, two numbers and a
	 * flag; the result is true when the character after the fourth underscore is '0'. Example:
	 * "Text_a1_120_35_0" gives the name a1 and true.
	 */
	private boolean getonrating(String file) {

		boolean r = true;
		try {

			String name;
			InputStream in = getApplicationContext().openFileInput("baselist.txt");
			if (in != null) {
				InputStreamReader tmp = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(tmp);

				String str;
				name = "";
				int l;

				while ((str = reader.readLine()) != null) {
					l = 0;
					while (str.charAt(l) != '_') {
						l++;
					}
					l++;
					while (str.charAt(l) != '_') {
						name += str.charAt(l);
						l++;
					}
					l++;
					while (str.charAt(l) != '_') {
						l++;
					}
					l++;
					while (str.charAt(l) != '_') {
						l++;
					}
					// A later matching line overrides an earlier one, and no match leaves the
					// default true.
					if (name.compareTo(file) == 0) {
						if (str.charAt(l + 1) == '0') {
							r = true;
						} else {
							r = false;
						}
					}
					name = "";

				}

				in.close();
			}
			return r;

		} catch (Throwable t) {
			Toast.makeText(this, "eee-" + t.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}
	
	void RunGo()

	{
		// Builds the game for the map read from setting.dat; row one calls this only when emap is
		// not empty.
		boolean r = getonrating(emap);

		setContentView(R.layout.crossword_layout);
		mCrosswordView = (CrosswordView) findViewById(R.id.crossword);
		mCrosswordView.setGamePanel((RelativeLayout) findViewById(R.id.gamepanel));
		mCrosswordView.setGameButton((Button) findViewById(R.id.gamebutton));
		mCrosswordView.setTextView((TextView) findViewById(R.id.question));
		mCrosswordView.setEditText((EditText) findViewById(R.id.forKeyboard));
		mCrosswordView.setSysKey(syskey);

		mCrosswordView.BASENAME = emap;
		mCrosswordView.setBase(emap);
		mCrosswordView.setOnRating(r);

		// Provide the activity context to the CrosswordView
		mCrosswordView.setContext(this, getParent());
		
		mCrosswordView.setSeekBar((SeekBar) findViewById(R.id.SeekBar01));
		
		// the menu's banner has left the screen with its layout
		adView.destroy();
		adView = (AdView) findViewById(R.id.adView1);
		
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
		adView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the ad view still receive the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					adView.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
	}
	/**
	 * One parsed baselist.txt line: display text, file name, the two numeric fields and the rating
	 * flag.
	 */
	public class ItemData {
		String text;
		String file;
		Integer Ques;
		Integer Sol;
		boolean rat;

		public ItemData(String text, String file, Integer ques, Integer sol,
				boolean r) {
			this.text = text;
			this.file = file;
			Ques = ques;
			Sol = sol;
			rat = r;

		}
	}

	void RunRandom()

	{
		String basename = "";
		ArrayList<ItemData> items = new ArrayList<ItemData>();
		boolean r = true;

		try {

			String tmps = "";
			String name = "";
			String mname = "";

			InputStream in = getApplicationContext().openFileInput("baselist.txt");
			if (in != null) {
				InputStreamReader tmp = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(tmp);

				String str;
				int q;
				int s;
				name = "";
				int l;

				// Same underscore format as getonrating, but every field is kept. A non-numeric
				// third or fourth field makes parseInt throw, which aborts the whole pick.
				while ((str = reader.readLine()) != null) {
					l = 0;
					while (str.charAt(l) != '_') {
						mname += str.charAt(l);
						l++;
					}
					l++;
					while (str.charAt(l) != '_') {
						name += str.charAt(l);
						l++;
					}
					l++;
					while (str.charAt(l) != '_') {
						tmps += str.charAt(l);
						l++;
					}
					q = Integer.parseInt(tmps);
					tmps = "";
					l++;
					while (str.charAt(l) != '_') {
						tmps += str.charAt(l);
						l++;
					}
					s = Integer.parseInt(tmps);
					if (str.charAt(l + 1) == '0') {
						items.add(new ItemData(mname, name, q, s, true));
					} else {
						items.add(new ItemData(mname, name, q, s, false));
					}
					name = "";
					tmps = "";
					mname = "";

				}

				in.close();
			}
			// With an empty list nextInt(0) throws, the catch shows a toast, basename stays empty
			// and no game starts.
			Random rnd = new Random();
			int s = 0;
			// pick a random base that is not fully solved yet, up to 500 tries
			for (int i = 0; i < 500; i++) {
				s = rnd.nextInt(items.size());
				if (items.get(s).Sol != 100)
					break;
			}

			// If all 500 tries land on solved bases (fourth field 100), the last pick is used
			// anyway.
			basename = items.get(s).file;
			r = items.get(s).rat;

		} catch (Throwable t) {
			Toast.makeText(this, "-" + t.getMessage() + "-", Toast.LENGTH_LONG).show();
		}
		if (basename != "") {

			// Saving the pick as the map line means that on later launches row one of the submenu
			// resumes this base. The emap field itself is not changed here.
			SaveEMap(basename);
			setContentView(R.layout.crossword_layout);
			mCrosswordView = (CrosswordView) findViewById(R.id.crossword);
			mCrosswordView.setGamePanel((RelativeLayout) findViewById(R.id.gamepanel));
			mCrosswordView.setGameButton((Button) findViewById(R.id.gamebutton));
			mCrosswordView.setTextView((TextView) findViewById(R.id.question));
			mCrosswordView.setEditText((EditText) findViewById(R.id.forKeyboard));
			mCrosswordView.setSysKey(syskey);
			mCrosswordView.BASENAME = basename;
			mCrosswordView.setBase(basename);
			mCrosswordView.setOnRating(r);

			// Provide the activity context to the CrosswordView
			mCrosswordView.setContext(this, getParent());
			
			mCrosswordView.setSeekBar((SeekBar) findViewById(R.id.SeekBar01));
		}
	}

	/**
	 * Copies setting.dat into settingtmp.dat with only the second line, the map name, replaced,
	 * then swaps the temporary file in when the copy succeeded. The order of all other lines is kept.
	 */
	private void SaveEMap(String namemap) {
		OutputStreamWriter out = null;
		String str;
		InputStream in = null;
		try {
			in = getApplicationContext().openFileInput(
					"setting.dat");
			out = new OutputStreamWriter(getApplicationContext().openFileOutput(
					"settingtmp.dat", Context.MODE_PRIVATE));

			if ((in != null) && (out != null)) {
				InputStreamReader tmp = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(tmp);
				str = reader.readLine();
				out.write(str + '\n');
				out.write(namemap + '\n');
				// skip the old map name
				str = reader.readLine();
				while ((str = reader.readLine()) != null) {
					out.write(str + '\n');
				}
				in.close();
				out.close();
			}
		} catch (Throwable t) {
			Toast
					.makeText(
							this.getApplicationContext(),
							"Ошибка при работе с файловой системой",
							Toast.LENGTH_LONG).show();
			// On failure setting.dat keeps its old contents; a partial temporary file may remain
			// until the next save overwrites it.
			try { in.close(); out.close(); } catch (Throwable t1) {}
			return;
		}
		try {
			File f = new File(getApplicationContext().getFilesDir()
					.getAbsolutePath(), "setting.dat");

			// Delete comes before rename, so between the two calls no setting.dat exists.
			f.delete();
			File f2 = new File(getApplicationContext().getFilesDir()
					.getAbsolutePath(), "settingtmp.dat");
			File f1 = new File(getApplicationContext().getFilesDir()
					.getAbsolutePath(), "setting.dat");
			f2.renameTo(f1);
		} catch (Throwable t) {
			Toast
					.makeText(
							this.getApplicationContext(),
							"Ошибка при работе с файловой системой",
							Toast.LENGTH_LONG).show();
		}
	}

	void RunSetting()

	{
		// Each of these Run methods starts one screen and then finishes this activity, so the menu
		// is not left beneath it.
		Intent intent = new Intent();

		intent.setClass(this, Setting.class);
		startActivity(intent);
		finish();
	}

	void RunRating()

	{
		Intent intent = new Intent();

		intent.setClass(this, Rating.class);
		startActivity(intent);
		finish();
	}

	void RunHelp()

	{
		Intent intent = new Intent();

		intent.setClass(this, Help.class);
		startActivity(intent);
		finish();
	}

	void RunSelect()

	{
		Intent intent = new Intent();

		intent.setClass(this, BaseList.class);
		startActivity(intent);
		finish();
	}

	void RunDown()

	{
		Intent intent = new Intent();

		intent.setClass(this, DownloadBase.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * The body is empty and doesn't call super, so nothing is put into the bundle here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}
