/*
 * Shows the crossword bases a server offers, minus those already recorded locally, and lets the
 * user tick some to download and append to the local base list. onCreate reads the skin index and
 * the names already downloaded, sends the contents of several private files to the server as one
 * query string, then fetches the server list into two parallel lists that share indexes: items
 * holds file names and mitems holds titles and check state. The adapter edits only mitems. The
 * download task shows a progress dialog, runs Download off the UI thread and then returns to the
 * Crossword activity.
 */
package com.draneren.android.crosswordplus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadBase extends Activity
{
	/**
	 * Local base list; Download writes each line as title_file_count_0_0, and onCreate reads back
	 * only the second field.
	 */
	private static final String NOTES = "baselist.txt";
	/**
	 * Passed to showDialog and dismissDialog and matched in onCreateDialog to build the progress
	 * dialog.
	 */
	static final int PROGRESS_DLG_ID = 666;

	String basename = "";
	/**
	 * Skin index from the first line of setting.dat; 0 to 4 pick backgrounds in onCreate and text
	 * colors in getView, and other values keep the layout defaults.
	 */
	int nskin = 0;

	/**
	 * items and mitems always grow together, so index i names the same base in both: items holds
	 * the server file name and mitems the display title. Only mitems is given to the adapter, so
	 * check flags are read from mitems and file names from items.
	 */
	final ArrayList<ItemData> items = new ArrayList<ItemData>();
	final ArrayList<ItemData> mitems = new ArrayList<ItemData>();
	/**
	 * File names of bases already in NOTES; cmp uses them to hide those bases from the server
	 * list.
	 */
	final ArrayList<String> basel = new ArrayList<String>();

	/**
	 * Query payload built in onCreate from local files, with spaces turned into %20 before it is
	 * sent.
	 */
	String stat = "";

	// Цвета текста списка (в зависимости от скина)
	private final static int text_red = Color.argb(255, 255, 232, 232);
	private final static int text_blue = Color.argb(255, 173, 195, 210);
	private final static int text_spider = Color.argb(255, 199, 246, 255);
	private final static int text_green = Color.argb(255, 154, 250, 186);
	private final static int text_classik = Color.argb(255, 111, 39, 203);

	// AdMob
	AdView adView;

	// Отметка базы для загрузки
	CompoundButton.OnCheckedChangeListener  OnCheck=new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked)
		{
			// The tag holds the row position set in getView, so the flag lands on the ItemData
			// currently bound to that row.
			ItemData itd=mAdapter.getItem((Integer)cb.getTag());
			itd.check=isChecked;
		}
	};

	@Override
	protected void onDestroy() {
		// adView stays null if onCreate failed before findViewById ran.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downlist);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// AdMob
		adView = (AdView)findViewById(R.id.adView3);
		adView.loadAd(new AdRequest());

		// Получаем скин
		try
		{
			// Only the first line is parsed; a non-numeric or missing line makes parseInt throw,
			// and the catch shows a toast and leaves nskin at 0.
			InputStreamReader lin = new InputStreamReader(getApplicationContext().openFileInput("setting.dat"));
			if (lin != null)
			{
				BufferedReader reader = new BufferedReader(lin);
				String str = reader.readLine();

				lin.close();
				nskin = Integer.parseInt(str);
			}
			else
				Toast.makeText(this, "lin==null", Toast.LENGTH_SHORT).show();
		}
		catch (Throwable t)
		{
			Toast.makeText(this, "!*!*!*!*!*" + t.getMessage(), Toast.LENGTH_SHORT).show();
		}

		// Установка внешнего вида
		TableLayout ll = (TableLayout) findViewById(R.id.downlayout);
		TableRow tr = (TableRow) findViewById(R.id.downpanel);
		Button bt = (Button) findViewById(R.id.BDownListBack);
		Button btd = (Button) findViewById(R.id.BDownListDown);
		ImageView im = (ImageView) findViewById(R.id.DownText);
		switch (nskin)
		{
		case 0:
			ll.setBackgroundResource(R.drawable.lightfon);
			tr.setBackgroundResource(R.drawable.lightpanel);
			bt.setBackgroundResource(R.drawable.lightbackbutton);
			btd.setBackgroundResource(R.drawable.lightnextbutton);
			im.setBackgroundResource(R.drawable.lightdowntext);
			break;
		case 1:
			ll.setBackgroundResource(R.drawable.greenfon);
			tr.setBackgroundResource(R.drawable.greenpanel);
			bt.setBackgroundResource(R.drawable.greenbackbutton);
			btd.setBackgroundResource(R.drawable.greennextbutton);
			im.setBackgroundResource(R.drawable.greendowntext);
			break;
		case 2:
			ll.setBackgroundResource(R.drawable.classikfon);
			tr.setBackgroundResource(R.drawable.classikpanel);
			bt.setBackgroundResource(R.drawable.classikbackbutton);
			btd.setBackgroundResource(R.drawable.classiknextbutton);
			im.setBackgroundResource(R.drawable.classikdowntext);
			break;
		case 3:
			ll.setBackgroundResource(R.drawable.redfon);
			tr.setBackgroundResource(R.drawable.redpanel);
			bt.setBackgroundResource(R.drawable.redbackbutton);
			btd.setBackgroundResource(R.drawable.rednextbutton);
			im.setBackgroundResource(R.drawable.reddowntext);
			break;
		case 4:
			ll.setBackgroundResource(R.drawable.spiderfon);
			tr.setBackgroundResource(R.drawable.spiderpanel);
			bt.setBackgroundResource(R.drawable.spiderbackbutton);
			btd.setBackgroundResource(R.drawable.spidernextbutton);
			im.setBackgroundResource(R.drawable.spiderdowntext);
			break;
		default:
			break;
		}

		String str;
		// Имена уже загруженных баз
		if (new File(getApplicationContext().getFilesDir().getAbsolutePath(), NOTES).exists()){
			try
			{
				InputStream in = getApplicationContext().openFileInput(NOTES);
				if (in != null)
				{
					InputStreamReader tmp = new InputStreamReader( in );
					BufferedReader reader = new BufferedReader(tmp);
					String q="";
					// Each line yields the text between its first and second '_':
					// "Animals_anim.txt_150_0_0" gives "anim.txt". A line with fewer than two '_'
					// throws StringIndexOutOfBoundsException, the silent catch stops reading, and
					// names added so far are kept.
					while((str = reader.readLine()) != null){
						int i=0;
						while(str.charAt(i)!='_') i++;
						i++;
						while(str.charAt(i)!='_') {q=q+str.charAt(i);i++;}
						basel.add(q);
						q="";
					}
					in.close();
				}
			}
			catch(FileNotFoundException e){}
			catch(Throwable t){}
		}
		try
		{
			// The "id" file is concatenated with no separators and no surrounding tag.
			InputStream in = getApplicationContext().openFileInput("id");
			if ( in != null )
			{
				InputStreamReader tmp = new InputStreamReader( in );
				BufferedReader reader = new BufferedReader(tmp);

				while((str = reader.readLine()) != null)
					stat=stat+str;

				in.close();
			}
		}
		catch(Throwable t){}

		try
		{
			// Each section is appended only if its file opens: lines "a" and "b" become
			// "<deviceinfo>a,b,</deviceinfo>"; if opening throws, nothing is added.
			InputStream in = getApplicationContext().openFileInput("deviceinfo");
			if ( in != null )
			{
				stat=stat+"<deviceinfo>";
				InputStreamReader tmp = new InputStreamReader( in );
				BufferedReader reader = new BufferedReader(tmp);

				while((str = reader.readLine()) != null)
					stat=stat+str+",";

				in.close();
				stat=stat+"</deviceinfo>";
			}
		}
		catch(Throwable t){}

		try
		{
			InputStream in = getApplicationContext().openFileInput("setting.dat");
			if ( in != null )
			{
				stat=stat+"<setting.dat>";
				InputStreamReader tmp = new InputStreamReader( in );
				BufferedReader reader = new BufferedReader(tmp);

				while((str = reader.readLine()) != null)
					stat=stat+str+",";

				in.close();
				stat=stat+"</setting.dat>";
			}
		}
		catch(Throwable t){}

		// The review section is sent only when that file exists.
		if (new File(getApplicationContext().getFilesDir().getAbsolutePath(), "review").exists())
		{
			try
			{
				InputStream in = getApplicationContext().openFileInput("review");
				if ( in != null )
				{
					stat=stat+"<review>";
					InputStreamReader tmp = new InputStreamReader( in );
					BufferedReader reader = new BufferedReader(tmp);

					while((str = reader.readLine()) != null)
						stat=stat+str+",";

					in.close();
					stat=stat+"</review>";
				}
			}
			catch(Throwable t){}
		}

		String tmp="";

		// Only spaces are escaped; every other character, tags and commas included, goes into the
		// URL unchanged, so "a b" becomes "a%20b".
		for(int i=0;i<stat.length();i++){
			if(stat.charAt(i)==' ')
				tmp=tmp+"%20";
			else
				tmp=tmp+stat.charAt(i);
		}

		stat=tmp;

		// Отправка статистики на сервер
		try
		{
			// The first response line is read and dropped; any failure of this request is ignored,
			// and the list fetch below still runs.
			URLConnection conn = new URL("http://crossword-bases.example/bases/stat.php?a="+stat).openConnection();
			InputStreamReader rd = new InputStreamReader(conn.getInputStream(),"windows-1251");
			if ( rd != null )
			{
				BufferedReader reader = new BufferedReader(rd);
				reader.readLine();
			}
			rd.close();
		}
		catch(Throwable t)
		{
		}

		// Получение списка баз с сервера
		try
		{
			// Each server line is title_file_count: "Animals_anim.txt_150" gives title "Animals",
			// file "anim.txt" and 150 questions. A file already in basel is skipped in both lists
			// so their indexes stay paired. A malformed line or non-numeric count throws into the
			// generic catch, which shows the connection toast and keeps bases parsed before it.
			URLConnection conn = new URL("http://crossword-bases.example/bases/bases/list.txt").openConnection();
			InputStreamReader rd = new InputStreamReader(conn.getInputStream(),"windows-1251");
			if ( rd != null )
			{
				BufferedReader reader = new BufferedReader(rd);

				String q="";
				String file="";
				String title="";
				while((str = reader.readLine()) != null)
				{
					int i=0;
					while(str.charAt(i)!='_'){title=title+str.charAt(i);i++;}
					i++;
					while(str.charAt(i)!='_'){file=file+str.charAt(i);i++;}
					i++;
					while(i<str.length()) {q=q+str.charAt(i);i++;}
					// The count is everything after the second '_', so trailing text makes
					// parseInt throw.
					int ques=Integer.parseInt(q);
					if(!cmp(file))
					{
						items.add(new ItemData(file, ques, false));
						mitems.add(new ItemData(title, ques, false));
					}
					q="";
					file="";
					title="";
				}

				rd.close();
			}
		}
		catch(FileNotFoundException e)
		{
			Toast.makeText(getApplicationContext(),"!e!"+e.getMessage(),Toast.LENGTH_LONG).show();
		}
		catch(Throwable t)
		{
			Toast.makeText(getApplicationContext(),"Не удалось подключиться к серверу",Toast.LENGTH_LONG).show();
		}

		// Установка правильного списка
		list = (ListView) findViewById(R.id.downlist);
		// OnClick has an empty body; selection is changed only through each row's checkbox.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> a, View v, int i, long id)
			{
				OnClick(i);
			}
		});
		// Обновление списка
		mAdapter = new EfficientAdapter(getApplicationContext(), mitems);
		list.setAdapter(mAdapter);

		bt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				OnBack();
			}
		});
		btd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				OnDown();
			}
		});
	}

	// Обработка нажатия кнопок
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through OnBack and returns true so the system does not also finish the
		// activity; other keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			OnBack();
		else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	// Создание диалога ожидания загрузки
	protected Dialog onCreateDialog(int id) {
		// Any id other than PROGRESS_DLG_ID returns null.
		ProgressDialog dialog = null;
		switch (id)
		{
		case PROGRESS_DLG_ID:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Идет загрузка. Пожалуйста, подождите...");
			break;

		default:
			break;
		}

		return dialog;
	}

	/**
	 * Linear, exact-match search of basel; true means the file is already listed in NOTES.
	 */
	private boolean cmp(String s)
	{
		for(int i=0;i<basel.size();i++)
			if(basel.get(i).compareTo(s)==0)
				return true;

		return false;
	}

	// Обработка кнопки "назад"
	private void OnBack()
	{
		// Переход к первой странице (вызов первой страницы с параметром "отмена")
		String basename = "-";
		// The local basename shadows the field; Crossword receives "-" under BASENAME, and finish
		// removes this screen from the back stack.
		Intent intent = new Intent();
		intent.setClass(this, Crossword.class);
		intent.putExtra(Crossword.BASENAME, basename);
		startActivity(intent);
		finish();
	}


	private void OnDown()
	{
		// Starts the background download; the button stays active while it runs.
		new DownloadBasesTask().execute();
	}
	private void OnClick(int i)
	{
	}

	/**
	 * publishProgress comes first in doInBackground, so onProgressUpdate shows the dialog on the
	 * UI thread before Download starts. onPostExecute then dismisses the dialog and goes back to
	 * Crossword.
	 */
	class DownloadBasesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			publishProgress();

			Download();

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			showDialog( PROGRESS_DLG_ID );
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissDialog( PROGRESS_DLG_ID );
			OnBack();
		}

	}

	// Download() работает в фоновом потоке, сообщения показываются в потоке интерфейса
	private void showLongToast(final String text)
	{
		// Download runs on the task's worker thread, so each toast is posted to the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	// Загрузка отмеченных баз и дополнение списка
	void Download()
	{
		// For each checked index, the file named by items is fetched, decoded as windows-1251 and
		// written in the platform default charset to a private file of the same name. Any
		// exception stops the remaining downloads and skips the list update, and files already
		// written stay on disk.
		try
		{
			for(int i=0;i< items.size();i++)
			{
				if(mitems.get(i).check)
				{
					URLConnection conn = new URL("http://crossword-bases.example/bases/bases/"+items.get(i).text).openConnection();
					InputStreamReader rd = new InputStreamReader(conn.getInputStream(), "windows-1251");
					OutputStreamWriter out = new OutputStreamWriter(getApplicationContext().openFileOutput(items.get(i).text, Context.MODE_PRIVATE));

					if (rd != null && out!=null)
					{
						// One char per read and write; read returns -1 at end of stream, which
						// ends the loop.
						char[] buf = new char[1];

						while (rd.read(buf) > 0)
							out.write(buf);

						rd.close();
						out.close();
					}
				}
			}
		}
		catch (Throwable t)
		{
			showLongToast("Ошибка при загрузке:"+t.getMessage());
			dismissDialog( PROGRESS_DLG_ID );
			return;
		}

		// New entries go first and the old NOTES lines follow, so the newest bases top the file.
		File f = new File(getApplicationContext().getFilesDir().getAbsolutePath(), NOTES);

		if (f.exists())
		{
			try
			{
				InputStreamReader lin = new InputStreamReader(getApplicationContext().openFileInput(NOTES));
				OutputStreamWriter lout = new OutputStreamWriter(getApplicationContext().openFileOutput("temp.tmp",Context.MODE_PRIVATE));

				if (lin != null && lout != null)
				{
					BufferedReader reader = new BufferedReader(lin);
					for(int i=0;i< items.size();i++)
					{
						if(mitems.get(i).check)
						{
							// For title "Animals", file "anim.txt" and 150 questions this writes
							// "Animals_anim.txt_150_0_0", and onCreate later reads "anim.txt" back
							// into basel.
							lout.write(mitems.get(i).text+"_"+items.get(i).text+"_"+items.get(i).Ques+"_0_0"+"\n");
						}
					}

					String str="";
					while((str = reader.readLine()) != null)
					{
						lout.write(str+"\n");
					}
					lin.close();
					lout.close();
				}
			}
			catch(Throwable e)
			{
				showLongToast("Ошибка при работе с файловой системой, download");
			}
			// NOTES is deleted and temp.tmp renamed in its place; the return values of delete and
			// renameTo are not checked.
			try
			{
				File file = new File(getApplicationContext().getFilesDir().getAbsolutePath(), NOTES);
				file.delete();
				File from = new File(getApplicationContext().getFilesDir().getAbsolutePath(), "temp.tmp");
				File to = new File(getApplicationContext().getFilesDir().getAbsolutePath(), NOTES);
				from.renameTo(to);
			}
			catch(Throwable e)
			{
				showLongToast("Ошибка при работе с файловой системой, rename");
			}
		}
		else
		{
			// With no list yet, NOTES is created holding only the new entries, in the same format.
			try
			{
				OutputStreamWriter lout = new OutputStreamWriter(getApplicationContext().openFileOutput(NOTES,Context.MODE_PRIVATE));
				if (lout != null)
				{
					for(int i=0;i< items.size();i++)
					{
						if(mitems.get(i).check)
						{
							lout.write(mitems.get(i).text+"_"+items.get(i).text+"_"+items.get(i).Ques+"_0_0"+"\n");
						}
					}
					lout.close();
				}
			}
			catch(Throwable e)
			{
				showLongToast("Ошибка при работе с файловой системой, list");
			}

		}
	}

	/**
	 * Binds each ItemData to a row with a title, a question count and a checkbox, reusing inflated
	 * rows through ViewHolder.
	 */
	private class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<ItemData> mItems;

		public EfficientAdapter(Context context, ArrayList<ItemData> items)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mItems=items;
		}

		/**
		 * The number of items in the list.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount()
		{
			return mItems.size();
		}

		/**
		 * The item at the given position.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public ItemData getItem(int position)
		{
			return mItems.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position)
		{
			// Rows have no stable key, so the position is the id.
			return position;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.downinlist, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.downbasename);
				// Sizes and the listener are set once per inflated row; recycled rows keep them.
				holder.text.setTextSize(20);
				holder.ques = (TextView) convertView.findViewById(R.id.downcountvopr);
				holder.ques.setTextSize(15);
				holder.check = (CheckBox) convertView.findViewById(R.id.DownCheck);
				holder.check.setOnCheckedChangeListener(OnCheck);
				convertView.setTag(holder);
			}
			else
			{
				// Get the ViewHolder back to get fast access to the child views.
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag is set before setChecked, so when setChecked fires the listener on a reused
			// row, the value it writes goes to the item just bound, not to the row's previous
			// item.
			holder.check.setTag(Integer.valueOf(position));
			// Bind the data efficiently with the holder.
			ItemData itemData = mItems.get(position);
			holder.text.setText(itemData.text);
			holder.ques.setText("Вопросов: "+itemData.Ques.toString());
			holder.check.setChecked(itemData.check);
			// Установка цветов текста для скина
			switch(nskin)
			{
			// The same color goes to both text views; an unknown skin leaves whatever color the
			// row had.
			case 0:
				holder.text.setTextColor(text_blue);
				holder.ques.setTextColor(text_blue);
				break;
			case 1:
				holder.text.setTextColor(text_green);
				holder.ques.setTextColor(text_green);
				break;
			case 2:
				holder.text.setTextColor(text_classik);
				holder.ques.setTextColor(text_classik);
				break;
			case 3:
				holder.text.setTextColor(text_red);
				holder.ques.setTextColor(text_red);
				break;
			case 4:
				holder.text.setTextColor(text_spider);
				holder.ques.setTextColor(text_spider);
				break;
			default:
				break;
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so binding skips findViewById.
		 */
		class ViewHolder
		{
			TextView text;
			TextView ques;
			CheckBox check;
		}
	}

	private EfficientAdapter mAdapter;
	private ListView list;

	/**
	 * text is the server file name in items and the display title in mitems; check is only changed
	 * and read on mitems entries.
	 */
	public class ItemData
	{
		String text;
		Integer Ques;
		boolean check;

		public ItemData(String text, Integer Ques, boolean ch)
		{
			this.text=text;
			this.Ques=Ques;
			check=ch;
		}
	}
}
