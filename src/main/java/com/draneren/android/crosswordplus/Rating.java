/*
 * Shows the crossword's online rating table, either its first ten entries or the entries around
 * the player's own login, styled by the skin index kept in setting.dat. onCreate reads the skin,
 * login, rating and password from that file and opens a login prompt when no login is stored, then
 * starts a fetch. Each fetch goes through isNetworkAvailable: a worker thread checks connectivity,
 * runs ShowTop10 or ShowTopI according to numtask, and posts 1 or 0 to a main-thread Handler that
 * sets the list adapter. Leaving through OnBack rewrites setting.dat when save is set, then opens
 * the main Crossword screen.
 */
package com.draneren.android.crosswordplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Rating extends Activity {
	AdView adView;
	private ListView list;
	private EfficientAdapter mAdapter;
	String login = "";
	/**
	 * A number from 0 to 9999 as text, created when setting.dat holds " " or cannot be read; it is
	 * sent with the login and rating as the b parameter of each registration request.
	 */
	String pass = "";
	int rat = 0;
	/**
	 * Set when a login or password was created here, so that OnBack rewrites setting.dat; Cancel
	 * in the prompt and a failed copy both clear it.
	 */
	boolean save = false;
	/**
	 * Skin index from the first line of setting.dat; 0 to 4 select both the screen drawables and
	 * the row text colors, and any other value changes neither.
	 */
	int nskin = 0;
	/**
	 * Rows of the latest fetch, cleared and refilled on the worker thread; each new adapter takes
	 * its own copy of them.
	 */
	final ArrayList<ItemData> items = new ArrayList<ItemData>();
	/**
	 * 0 asks the next fetch for the rows around the player, 1 for the top ten; it is read only
	 * when the connectivity check ends, so the last value set before then wins.
	 */
	private int numtask = 0;
	/**
	 * One table row: pos is the 1-based line number in the server table, text is the name before
	 * the first '_', and rat is the number after it.
	 */
	public class ItemData {

		String text;
		Integer pos,rat;

		public ItemData(Integer p, String text, Integer r) {
			this.text = text;
			this.pos = p;
			this.rat = r;
		}
	}
	  @Override
	    protected void onDestroy() {
	        if (adView != null) {
	            adView.destroy();
	        }
	        super.onDestroy();
	    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating);
		 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		 // Look up the AdView as a resource and load a request.
		  adView = (AdView) this.findViewById(R.id.adView4);
		    adView.loadAd(new AdRequest());
		//Setting Skin
		nskin = 0;
		// Only the first line, the skin index, is used here; a missing file or an unparsable line
		// keeps nskin at 0 and shows the error text.
		try {
			InputStreamReader lin = new InputStreamReader(
					getApplicationContext().openFileInput("setting.dat"));
			if (lin != null) {
				BufferedReader reader = new BufferedReader(lin);
				String str = reader.readLine();
				lin.close();
				nskin = Integer.parseInt(str);
			} else {
				Toast.makeText(this, "lin==null", Toast.LENGTH_SHORT).show();
			}

		} catch (Throwable t) {
			Toast.makeText(this, "!*!*!*!*!*" + t.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		TableLayout ll = (TableLayout) findViewById(R.id.ratinglayout);
		TableRow tr = (TableRow) findViewById(R.id.ratingpanel);
		Button bt = (Button) findViewById(R.id.BRatingListBack);
		Button btTop10 = (Button) findViewById(R.id.BRatingListTop10);
		Button btTopI = (Button) findViewById(R.id.BRatingListTopI);
		ImageView im = (ImageView) findViewById(R.id.RatingText);
		switch (nskin) {
		case 0: {
			ll.setBackgroundResource(R.drawable.lightfon);
			tr.setBackgroundResource(R.drawable.lightpanel);
			bt.setBackgroundResource(R.drawable.lightbackbutton);
			btTop10.setBackgroundResource(R.drawable.lighttop10button);
			btTopI.setBackgroundResource(R.drawable.lighttopibutton);
			im.setBackgroundResource(R.drawable.lightratingtext);
			break;
		}
		case 1: {
			ll.setBackgroundResource(R.drawable.greenfon);
			tr.setBackgroundResource(R.drawable.greenpanel);
			bt.setBackgroundResource(R.drawable.greenbackbutton);
			btTop10.setBackgroundResource(R.drawable.greentop10button);
			btTopI.setBackgroundResource(R.drawable.greentopibutton);
			im.setBackgroundResource(R.drawable.greenratingtext);
			break;
		}
		case 2: {
			ll.setBackgroundResource(R.drawable.classikfon);
			tr.setBackgroundResource(R.drawable.classikpanel);
			bt.setBackgroundResource(R.drawable.classikbackbutton);
			btTop10.setBackgroundResource(R.drawable.classiktop10button);
			btTopI.setBackgroundResource(R.drawable.classiktopibutton);
			im.setBackgroundResource(R.drawable.classikratingtext);
			break;
		}
		case 3: {
			ll.setBackgroundResource(R.drawable.redfon);
			tr.setBackgroundResource(R.drawable.redpanel);
			bt.setBackgroundResource(R.drawable.redbackbutton);
			btTop10.setBackgroundResource(R.drawable.redtop10button);
			btTopI.setBackgroundResource(R.drawable.redtopibutton);
			im.setBackgroundResource(R.drawable.redratingtext);
			break;
		}
		case 4: {
			ll.setBackgroundResource(R.drawable.spiderfon);
			tr.setBackgroundResource(R.drawable.spiderpanel);
			bt.setBackgroundResource(R.drawable.spiderbackbutton);
			btTop10.setBackgroundResource(R.drawable.spidertop10button);
			btTopI.setBackgroundResource(R.drawable.spidertopibutton);
			im.setBackgroundResource(R.drawable.spiderratingtext);
			break;
		}
		}

		list = (ListView) findViewById(R.id.ratinglist);

		// Чтение данных
		try {
			InputStreamReader lin = new InputStreamReader(
					getApplicationContext().openFileInput("setting.dat"));
			if (lin != null) {
				BufferedReader reader = new BufferedReader(lin);

				reader.readLine();
				reader.readLine();
				reader.readLine();

				// A file with fewer than six lines ends up in the catch below, because readLine
				// then returns null and comparing or parsing that value throws.
				String str = reader.readLine();

				// A stored " " means there is no login yet: the prompt opens without blocking, so
				// reading continues, and save is set so that the chosen data is written back.
				if (str.compareTo(" ") == 0) {
					Random rand = new SecureRandom();
					int p = rand.nextInt(10000);
					pass = String.valueOf(p);
					OnEnterLogin();
					save = true;
				} else
					login = str;

				str = reader.readLine();
				rat = Integer.parseInt(str);
				pass = reader.readLine();
				// A password of " " is replaced by a new number from 0 to 9999, which stays in
				// memory until OnBack saves it.
				if (pass.compareTo(" ") == 0) {
					Random rand = new SecureRandom();
					int p = rand.nextInt(10000);
					pass = String.valueOf(p);
					save = true;

				}

				lin.close();
			} else {
				Toast.makeText(this, "lin==null", Toast.LENGTH_SHORT).show();
			}

		} catch (Throwable t) {
			// Any failure while reading, such as a missing setting.dat or a non-numeric rating,
			// ends here: a password is created and the login prompt opens.
			Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
			Random rand = new SecureRandom();
			int p = rand.nextInt(10000);
			pass = String.valueOf(p);
			OnEnterLogin();

		}

		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnBack();
			}
		});

		// Each button sets numtask before starting the check, which reads it only when the check
		// finishes.
		btTop10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numtask = 1;

				// Created on the main thread, so handleMessage runs there and may set the list's
				// adapter; 0 means the connectivity check failed. When the check passes but the
				// fetch fails, no message arrives and the fetch method shows its own toast.
				Handler h = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {

							list.setAdapter(mAdapter);

						} else {
							Toast.makeText(Rating.this,
									"Ошибка подключения к серверу.",
									Toast.LENGTH_LONG).show();
						}
					}
				};

				isNetworkAvailable(h, 30000);
			}
		});

		btTopI.setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) {
				numtask = 0;
				Handler h = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {

							list.setAdapter(mAdapter);

						} else {
							Toast.makeText(Rating.this,
									"Ошибка подключения к серверу.",
									Toast.LENGTH_LONG).show();
						}
					}
				};

				isNetworkAvailable(h, 30000);
			}
		});

		// Without a login the player's own position cannot be searched for, so the first view is
		// the top ten.
		if (login.length() == 0)
			numtask = 1;
		else
			numtask = 0;

		Handler h = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

					list.setAdapter(mAdapter);

				} else {
					Toast.makeText(Rating.this,
							"Ошибка подключения к серверу.", Toast.LENGTH_LONG)
							.show();
				}
			}
		};

		// A timeout of 30000 ms lets the check poll up to 300 times at 100 ms intervals.
		isNetworkAvailable(h, 30000);

	}

	/**
	 * Returns to the main menu, first saving the login, rating and password when save is set. The
	 * new content goes to temp.tmp, which then replaces setting.dat, so a failure during the copy
	 * leaves the old file in place.
	 */
	private void OnBack() {
		if (save) { // Синхронизация данных

			try {
				InputStreamReader lin = new InputStreamReader(
						getApplicationContext().openFileInput("setting.dat"));
				OutputStreamWriter lout = new OutputStreamWriter(
						getApplicationContext()
								.openFileOutput("temp.tmp", Context.MODE_PRIVATE));
				if (lin != null && lout != null) {
					BufferedReader reader = new BufferedReader(lin);
					String str;

					str = reader.readLine();
					lout.write(str + '\n');
					str = reader.readLine();
					lout.write(str + '\n');

					str = reader.readLine();
					lout.write(str + '\n');

					if (login.compareTo(" ") == 0)
						login = " ";

					// An empty login is stored as " ", the marker that onCreate reads as no login.
					if (login.length() == 0)
						login = " ";
					lout.write(login + '\n');

					lout.write(String.valueOf(rat) + '\n');
					if (pass.compareTo(" ") == 0)
						pass = " ";
					lout.write(pass + '\n');
					for (int k = 0; k < 3; k++) reader.readLine(); // login, rating and pass as they were
					lout.write(reader.readLine() + '\n'); // the seventh line, the keyboard flag, is kept

					lin.close();
					lout.close();
				}
			} catch (Throwable e) {
				Toast.makeText(
						getApplicationContext(),
						"Ошибка при работе с файловой системой, download",
						Toast.LENGTH_LONG).show();
				save = false; // setting.dat stays as it was
			}
			// setting.dat is deleted before the rename; renameTo reports a failure by returning
			// false rather than by throwing.
			if (save) try {

				File f = new File(getApplicationContext().getFilesDir()
						.getAbsolutePath(), "setting.dat");
				f.delete();

				File tempFile = new File(getApplicationContext().getFilesDir()
						.getAbsolutePath(), "temp.tmp");
				File settingFile = new File(getApplicationContext()
						.getFilesDir().getAbsolutePath(), "setting.dat");
				tempFile.renameTo(settingFile);
			} catch (Throwable e) {
				Toast.makeText(
						getApplicationContext(),
						"Ошибка при работе с файловой системой, rename",
						Toast.LENGTH_LONG).show();
			}

		}
		// Возврат в главное меню
		String basename = "";
		// The main screen starts with an empty BASENAME extra and this activity finishes, so Back
		// does not return here.
		Intent intent = new Intent();
		intent.setClass(Rating.this, Crossword.class);
		intent.putExtra(Crossword.BASENAME, basename);
		startActivity(intent);
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through OnBack so that pending data is saved; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnBack();
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	/**
	 * Fills items from the first ten lines of the server's c.txt, each of the form name_score:
	 * "anna_120" gives pos 1, text anna and rat 120. It runs on the check thread; on any failure
	 * it shows a toast and returns false, leaves items with whatever rows were parsed and keeps
	 * mAdapter unchanged.
	 */
	private boolean ShowTop10() {

		items.clear();
		// загрузка из интернета
		try {
			URL url = new URL("http://ratings.example/bases/ratings/c.txt");
			URLConnection conn = url.openConnection();
			InputStreamReader rd = new InputStreamReader(conn.getInputStream(),
					"windows-1251");

			if (rd != null) {
				BufferedReader reader = new BufferedReader(rd);
				String str, tmps = "", name = "";
				int p = 0, i, q;

				while (true) {
					str = reader.readLine();
					if (str == null)
						break;
					p++;

					// The name ends at the first '_'; a line without one reads past its end and
					// throws, which ends the whole fetch with false.
					for (i = 0; str.charAt(i) != '_'; i++)
						name += str.charAt(i);

					// i++ skips the '_' itself, and the rest of the line must be a whole number
					// for parseInt.
					for (i++; i < str.length(); i++)
						tmps += str.charAt(i);

					q = Integer.parseInt(tmps);

					items.add(new ItemData(p, name, q));
					tmps = name = "";
					if (p == 10)
						break;
				}

				rd.close();
			}

		} catch (FileNotFoundException e) {
			toastLong("!e!" + e.getMessage());
			return false;
		} catch (Throwable t) {
			toastLong("!t!" + t.getMessage());
			return false;
		}

		mAdapter = new EfficientAdapter(getApplicationContext(), items);

		return true;
	}

	/**
	 * Registers the current login, password and rating with the server, then finds the player's
	 * line in c.txt and loads up to eleven lines around it. Three separate requests are made, and
	 * any failure dismisses the progress dialog, shows a toast and returns false.
	 */
	private boolean ShowTopI() {
		// Регистрация клиента
		try {

			URL url = new URL("http://ratings.example/bases/ratings/?a=" + login
					+ "&b=" + pass + "&c=" + rat);
			URLConnection conn = url.openConnection();

			InputStreamReader rd = new InputStreamReader(conn.getInputStream(),
					"windows-1251");

			BufferedReader reader = new BufferedReader(rd);
			// Only the request itself matters here; the answer line is read and dropped.
			reader.readLine();
			rd.close();
		} catch (Throwable e) {
			dismissDialog(PROGRESS_DLG_ID);
			toastLong("!t!" + e.getMessage());
			return false;
		}

		// Смещение таблицы результатов
		int i;
		int p = 0;
		items.clear();
		// определение позиции
		try {

			URL url = new URL("http://ratings.example/bases/ratings/c.txt");
			URLConnection conn = url.openConnection();
			InputStreamReader rd = new InputStreamReader(conn.getInputStream(),
					"windows-1251");
			if (rd != null) {
				BufferedReader reader = new BufferedReader(rd);
				String str, name = "";
				p = 0;

				// p ends as the 1-based line number of the login, or as the line count when the
				// login is absent.
				while (true) {
					str = reader.readLine();
					if (str == null)
						break;
					p++;

					for (i = 0; str.charAt(i) != '_'; i++)
						name += str.charAt(i);

					if (login.compareTo(name) == 0)
						break;
					else
						name = "";
				}

				rd.close();
			}
		} catch (FileNotFoundException e) {
			dismissDialog (PROGRESS_DLG_ID);
			toastLong("!e!" + e.getMessage());
			return false;
		} catch (Throwable t) {
			dismissDialog (PROGRESS_DLG_ID);
			toastLong("!t!" + t.getMessage());
			return false;
		}
		// Расчет

		try {
			int q, pp;
			p = p - 6;
			pp = 0;
			URL url = new URL("http://ratings.example/bases/ratings/c.txt");
			URLConnection conn = url.openConnection();
			InputStreamReader rd = new InputStreamReader(conn.getInputStream(),
					"windows-1251");
			if (rd != null) {
				BufferedReader reader = new BufferedReader(rd);
				String str, tmps = "", name = "";

				for (i = 0; i < p; i++) {
					reader.readLine();
					// pp also counts the skipped lines, so each row keeps its real table position.
					pp++;
				}

				// Up to eleven rows are read, fewer near the end of the table.
				for (int z = 0; z < 11; z++) {
					str = reader.readLine();
					if (str == null)
						break;
					pp++;

					for (i = 0; str.charAt(i) != '_'; i++)
						name += str.charAt(i);

					for (i++; i < str.length(); i++)
						tmps += str.charAt(i);

					q = Integer.parseInt(tmps);

					items.add(new ItemData(pp, name, q));
					tmps = name = "";
				}

				rd.close();
			}

		} catch (FileNotFoundException e) {
			dismissDialog (PROGRESS_DLG_ID);
			toastLong("!e!" + e.getMessage());
			return false;
		} catch (Throwable t) {
			dismissDialog (PROGRESS_DLG_ID);
			toastLong("!t!" + t.getMessage());
			return false;
		}

		mAdapter = new EfficientAdapter(getApplicationContext(), items);

		return true;

	}

	/**
	 * Shows the progress dialog, then on a background thread waits up to timeout ms for a request
	 * to m.google.com to complete. When it completes, that same thread fetches the table chosen by
	 * numtask and sends 1 to the handler on success; on timeout or interruption the handler gets 0
	 * and no fetch is tried.
	 */
	public void isNetworkAvailable(final Handler handler, final int timeout) {
		// ask fo message '0' (not connected) or '1' (connected, the table fetched) on 'handler'
		// the answer must be send before before within the 'timeout' (in
		// milliseconds)
		showDialog(PROGRESS_DLG_ID);
		new Thread() {
			// Written by the request thread and polled by this one, hence volatile.
			private volatile boolean responded = false;

			@Override
			public void run() {
				// set 'responded' to TRUE if is able to connect with google
				// mobile (responds fast)
				new Thread() {
					@Override
					public void run() {

						HttpGet requestForTest = new HttpGet(
								"http://m.google.com");

						DefaultHttpClient client = new DefaultHttpClient();
						try {
							// Any completed response counts, whatever its status; an exception
							// leaves responded false.
							client.execute(requestForTest); // can last...
							responded = true;
						} catch (Exception e) {
						}
						client.getConnectionManager().shutdown();

					}
				}.start();

				try {
					int waited = 0;
					// waited grows only while no answer has come, so the loop ends at the first
					// poll after a response, or after timeout/100 sleeps.
					while (!responded && (waited < timeout)) {
						sleep(100);
						if (!responded) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
				} // do nothing
				finally {
					if (!responded) {
						handler.sendEmptyMessage(0);
					} else {
						// the table is fetched here, off the main thread; the handler shows it
						if (numtask == 0 ? ShowTopI() : ShowTop10())
							handler.sendEmptyMessage(1);
					}
					try {
						dismissDialog (PROGRESS_DLG_ID);
					} catch (IllegalArgumentException e) {
					} // the screen was closed meanwhile
				}
			}
		}.start();
	}

	// ShowTopI and ShowTop10 run on the check's thread: their toasts are shown on the main one
	private void toastLong(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Binds ItemData rows to the ratinginlist layout, reusing row views and the TextViews held for
	 * them, coloring the text by nskin and highlighting the player's own row.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<ItemData> mItems;

		public EfficientAdapter(Context context, ArrayList<ItemData> items) {

			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mItems = new ArrayList<ItemData>(items); // items is refilled by the next fetch
		}

		/**
		 * The number of items in the list is determined by the number of
		 * entries in the item list.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return mItems.size();
		}

		/**
		 * Returns the item stored at the given index.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public ItemData getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ratinginlist, null);

				// Creates a ViewHolder and store references to the three children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.ratinglogin);
				// The name is drawn larger than the position and score.
				holder.text.setTextSize(20);
				holder.pos = (TextView) convertView
						.findViewById(R.id.ratingpos);
				holder.pos.setTextSize(15);
				holder.rat = (TextView) convertView
						.findViewById(R.id.ratingrating);
				holder.rat.setTextSize(15);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.

			ItemData data = mItems.get(position);
			holder.pos.setText(data.pos.toString());
			holder.text.setText(data.text);
			holder.rat.setText(data.rat.toString());

			// The background is set in both cases because a recycled view may still carry the
			// highlight of another row; an alpha of 75 out of 255 gives a light translucent grey.
			if (data.text.compareTo(login) == 0)
				convertView.setBackgroundColor(Color.argb(75, 165, 165, 165));
			else
				convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));

			// An nskin outside 0 to 4 sets no color, leaving the layout's own.
			switch (nskin) {
			case 0: {
				holder.pos.setTextColor(Color.argb(255, 173, 195, 210));
				holder.text.setTextColor(Color.argb(255, 173, 195, 210));
				holder.rat.setTextColor(Color.argb(255, 173, 195, 210));
				break;
			}

			case 1: {
				holder.pos.setTextColor(Color.argb(255, 154, 250, 186));
				holder.text.setTextColor(Color.argb(255, 154, 250, 186));
				holder.rat.setTextColor(Color.argb(255, 154, 250, 186));
				break;
			}
			case 2: {
				holder.pos.setTextColor(Color.argb(255, 111, 39, 203));
				holder.text.setTextColor(Color.argb(255, 111, 39, 203));
				holder.rat.setTextColor(Color.argb(255, 111, 39, 203));
				break;
			}
			case 3: {
				holder.pos.setTextColor(Color.argb(255, 255, 232, 232));
				holder.text.setTextColor(Color.argb(255, 255, 232, 232));
				holder.rat.setTextColor(Color.argb(255, 255, 232, 232));
				break;
			}
			case 4: {
				holder.pos.setTextColor(Color.argb(255, 199, 246, 255));
				holder.text.setTextColor(Color.argb(255, 199, 246, 255));
				holder.rat.setTextColor(Color.argb(255, 199, 246, 255));
				break;
			}
			}

			return convertView;
		}

		class ViewHolder {
			TextView text;
			TextView pos;
			TextView rat;
		}

	}

	class FetchTableTask extends AsyncTask<Void, Void, Void> {
		private long time;

		protected Void doInBackground(Void... x) {

			publishProgress();

			try {

				Handler h = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {

							if (numtask == 0)
								ShowTopI();
							if (numtask == 1)
								ShowTop10();

						} else {
							Toast.makeText(Rating.this,
									"Ошибка подключения к серверу.",
									Toast.LENGTH_LONG).show();
						}
					}
				};

				isNetworkAvailable(h, 30000);
			} catch (Throwable t) {
				Toast.makeText(Rating.this, t.getMessage(), Toast.LENGTH_LONG)
						.show();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);
			showDialog(PROGRESS_DLG_ID);
			if (System.currentTimeMillis() - time > 30000) {
				cancel(true);
				dismissDialog(PROGRESS_DLG_ID);
				Toast.makeText(Rating.this,
						"Ошибка подключения к серверу.", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissDialog(PROGRESS_DLG_ID);
			list.setAdapter(mAdapter);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			time = System.currentTimeMillis();
		}
	}

	/**
	 * Checks a login typed in the prompt. An empty login, or one containing '_', reopens the
	 * prompt, because '_' separates the name from the score in the server table. Otherwise the
	 * login is sent with the password and rating: an answer starting with '_' means the name is
	 * taken and the prompt reopens, and any other answer makes it the login and fetches the
	 * player's part of the table.
	 */
	private void VerifLogin(String log) {
		if (log.length() != 0) {

			for (int y = 0; y < log.length(); y++)
				if (log.charAt(y) == '_') {
					EditDialog(
							"Используется недопустимый символ '_'. Введите другой логин:",
							Rating.this);
					return;
				}

			try {
				URL url = new URL("http://ratings.example/bases/ratings/?a=" + log
						+ "&b=" + pass + "&c="
						+ rat);
				URLConnection conn = url.openConnection();

				InputStreamReader rd = new InputStreamReader(
						conn.getInputStream(), "windows-1251");

				if (rd != null) {
					BufferedReader reader = new BufferedReader(rd);
					String str;

					str = reader.readLine();
					// An empty or missing answer line throws here and is reported in the same way
					// as a connection failure.
					if (str.charAt(0) == '_') {
						EditDialog("Логин занят. Введите другой логин:",
								Rating.this);
					} else {
						login = log;
						numtask = 0;
						Handler h = new Handler() {
							public void handleMessage(Message msg) {
								if (msg.what == 1) {

									list.setAdapter(mAdapter);

								} else {
									Toast.makeText(Rating.this,
											"Ошибка подключения к серверу.",
											Toast.LENGTH_LONG).show();
								}
							}
						};

						isNetworkAvailable(h, 30000);

					}

					rd.close();
				}
			} catch (Throwable e) {
				dismissDialog(PROGRESS_DLG_ID);
				Toast.makeText(getApplicationContext(),
						"Не удалось подключиться к серверу", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			EditDialog("Введите логин:", Rating.this);
		}

	}

	/**
	 * Id under which onCreateDialog builds the progress dialog; the activity reuses that one
	 * instance for later showDialog calls.
	 */
	static final int PROGRESS_DLG_ID = 666;

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case PROGRESS_DLG_ID:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Идет соединение с сервером. Пожалуйста, подождите...");
			break;
		default:
		}
		return dialog;
	}

	private void OnEnterLogin() {
		EditDialog("Введите логин:", Rating.this);
	}

	/**
	 * Opens the login prompt with message as its title. Showing it does not wait for the user; the
	 * answer reaches VerifLogin through PromptListener.onClick.
	 */
	public String EditDialog(String message, Context ctx) {
		// set up dialog

		LayoutInflater factory = LayoutInflater.from(ctx);
		View inputDialogView = factory.inflate(R.layout.prompt, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
				.setTitle(message).setView(inputDialogView);
		// Assign listener class to the Button
		PromptListener pl = new PromptListener(inputDialogView);

		builder.setPositiveButton("OK", pl);
		builder.setNegativeButton("Отмена", pl);
		builder.setIcon(R.drawable.icon);
		AlertDialog ad = builder.create();
		ad.show();

		return pl.getPromptReply();

	}

	/**
	 * Accepts an edit only when the existing text with the new text appended forms 1 to 15 ASCII
	 * letters or digits; returning "" drops the insertion and null keeps it. dest "abc" plus "1"
	 * gives "abc1", which passes, while a '_' or a sixteenth character fails.
	 */
	public class LoginInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Add the old and new text together for testing.
			String checkedText = dest.toString() + source.toString();

			String pattern = getPattern();
			if (!Pattern.matches(pattern, checkedText)) {
				return "";
			}
			return null;
		}

		private String getPattern() {
			// 1-15 alphanumerics
			return "[a-zA-Z\\d]{1,15}";
		}
	}

	// Assist class to get user input
	class PromptListener implements DialogInterface.OnClickListener
	{
		private String promptReply = null;
		View promptDialogView = null;
        /**
         * The prompt's text field; every keystroke passes through LoginInputFilter, which is
         * installed when the listener is built.
         */
        EditText et;
		public PromptListener(View inDialogView)
		{
			promptDialogView = inDialogView;
            et = (EditText) promptDialogView.findViewById(R.id.promptEditTextControlId);
            et.setFilters(new InputFilter[] {new LoginInputFilter()});
		}

// Get the user's response from the promptDialogView
private String getPromptText()
{ 
	return et.getText().toString();
}
// The handler for the dialog's positive and negative buttons
public void onClick(DialogInterface v, int buttonId)
{
	// BUTTON1 is the positive (OK) button; the other button set on the dialog, Cancel, discards
	// the unsaved data and leaves the screen.
	if (buttonId == DialogInterface.BUTTON1) 
	{
		// Ok Button
		VerifLogin(getPromptText());
		
	} else
	{  // Cancel Button
		// With save cleared, OnBack leaves setting.dat as it was.
		save=false;
		OnBack();
	}
}

public String getPromptReply()
{
	return promptReply;
}
}

}
