/*
 * Shows a full-screen list of crossword bases read from the private file baselist.txt, styled by a
 * skin index taken from the first line of setting.dat. onCreate reads the skin and themes the
 * screen. It then parses each baselist.txt line into an ItemData and hands the list to
 * EfficientAdapter, which draws one row per item with the same skin. Tapping a row saves that
 * row's file name as the second line of setting.dat through SaveEMap and starts Crossword with
 * that name. The back button or back key starts Crossword with "-" instead, and both paths finish
 * this activity.
 */
package com.draneren.android.crosswordplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.ArrayList;

public class BaseList extends Activity {
	
	/**
	 * Private file in the app's files directory; each of its lines describes one base and is
	 * parsed in onCreate.
	 */
	private static final String NOTES = "baselist.txt";

	
	
	/**
	 * One list row: a display title, a base file name, a question count and a solved percentage,
	 * plus a flag that is true when the line's last field starts with '0'.
	 */
	public class ItemData
	{
        String text;
        String file;
        Integer Ques;
        Integer Sol;
        boolean rat;

        public ItemData(String text, String file, Integer q, Integer s, boolean r)
        {
           this.text = text;
           this.file = file;
           this.Ques = q;
           this.Sol = s;
           this.rat = r;
        }
	}
	
	
	
	/**
	 * Adapter over the activity's items list, held by reference rather than copied, so rows show
	 * that list as it stands. skin picks the icon and text colour; any value other than 0 to 4
	 * leaves the inflated layout's defaults.
	 */
	private class EfficientAdapter extends BaseAdapter {
		
	    private LayoutInflater mInflater;
	    private ArrayList<ItemData> mItems;
	    int skin;
	
	    public EfficientAdapter(Context context, ArrayList<ItemData> items, int nskin) {
	       // Cache the LayoutInflate to avoid asking for a new one each time.
	       mInflater = LayoutInflater.from(context);
	       mItems = items;
	       skin = nskin;
	    }
	    
	    /**
	     * The number of items in the list is determined by the number of entries
	     * in our list.
	     *
	     * @see android.widget.ListAdapter#getCount()
	     */
	    public int getCount() {
	        return mItems.size();
	    }
	
	    /**
	     * Since the data comes from a list, just returning the index is
	     * sufficent to get at the data.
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
	        // Ids are positions, so an id matches an item only while items keeps its order.
	        return position;
	    }
	    
        /**
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
           // A ViewHolder keeps references to children views to avoid unneccessary
           // calls
           // to findViewById() on each row.
           ViewHolder holder;
   
           // When convertView is not null, we can reuse it directly, there is no
           // need
           // to reinflate it. We only inflate a new View when the convertView
           // supplied
           // by ListView is null.
           if (convertView == null) {
              // The text sizes below are set once per inflated row and survive recycling, so each
              // bind only needs to set the per-item text, icon and colours.
              convertView = mInflater.inflate(R.layout.inlist, null);
           
              // Creates a ViewHolder and store references to the children
              // views
              // we want to bind data to.
              holder = new ViewHolder();
              holder.text = (TextView) convertView.findViewById(R.id.basename);
              holder.text.setTextSize(20);
              holder.ques = (TextView) convertView.findViewById(R.id.countvopr);
              holder.ques.setTextSize(15);
              holder.sol = (TextView) convertView.findViewById(R.id.countproc);
              holder.sol.setTextSize(15);
              holder.icon = (ImageView) convertView.findViewById(R.id.inlisticon);
              
              convertView.setTag(holder);
           } else {
              // Get the ViewHolder back to get fast access to the TextViews.
              holder = (ViewHolder) convertView.getTag();
           }
   
           // Bind the data efficiently with the holder.
           ItemData data = mItems.get(position);
           holder.text.setText(data.text);
           // Ques and Sol are boxed from ints parsed in onCreate, so toString here never sees
           // null. For example, q 50 and s 20 show a count of 50 and "20%".
           holder.ques.setText("Вопросов: " + data.Ques.toString());
           holder.sol.setText("      Решено: " + data.Sol.toString() + "%");
           // The icon and all three text views share one colour scheme per skin, reapplied on
           // every bind because a recycled row may be reused for any position.
           switch(skin){
           case 0: {
              holder.icon.setBackgroundResource(R.drawable.lighticon);
              holder.text.setTextColor(Color.argb(255, 173, 195, 210));
              holder.ques.setTextColor(Color.argb(255, 173, 195, 210));
              holder.sol.setTextColor(Color.argb(255, 173, 195, 210));
              break;
           }
           case 1: {
              holder.icon.setBackgroundResource(R.drawable.greenicon);
              holder.text.setTextColor(Color.argb(255, 154, 250, 186));
              holder.ques.setTextColor(Color.argb(255, 154, 250, 186));
              holder.sol.setTextColor(Color.argb(255, 154, 250, 186));
             break;
           }
           case 2: {
              holder.icon.setBackgroundResource(R.drawable.classikicon);
              holder.text.setTextColor(Color.argb(255, 111, 39, 203));
              holder.ques.setTextColor(Color.argb(255, 111, 39, 203));
              holder.sol.setTextColor(Color.argb(255, 111, 39, 203));
              break;
           }
           case 3: {
              holder.icon.setBackgroundResource(R.drawable.redicon);
              holder.text.setTextColor(Color.argb(255, 255, 232, 232));
              holder.ques.setTextColor(Color.argb(255, 255, 232, 232));
              holder.sol.setTextColor(Color.argb(255, 255, 232, 232));
             break;
           }
           case 4: {
              holder.icon.setBackgroundResource(R.drawable.spidericon);
              holder.text.setTextColor(Color.argb(255, 199, 246, 255));
              holder.ques.setTextColor(Color.argb(255, 199, 246, 255));
              holder.sol.setTextColor(Color.argb(255, 199, 246, 255));
             break;
           }
           }
           return convertView;
        }
   
        class ViewHolder {
           ImageView icon;
           TextView text;
           TextView ques;
           TextView sol;
        }
	
	}
	
    @Override
	protected void onDestroy() {
	  // The guard covers an activity torn down before adView was assigned; the ad view is
	  // destroyed before super.onDestroy.
	  if (adView != null) {
	    adView.destroy();
	  }
	  super.onDestroy();
	}
    
    AdView adView;
    private ListView list;
    private EfficientAdapter mAdapter;
    
    String basename = "";
    String ratingon = "";
    final ArrayList<ItemData> items = new ArrayList<ItemData>();
    
	 /** Called when the activity is first created. */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	
		 // The layout must be set before any findViewById call below, since those calls look
		 // inside it.
		 setContentView(R.layout.extlist1);
		   
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		 adView = (AdView) this.findViewById(R.id.adView2);
		 adView.loadAd(new AdRequest());
		 
		 // Skin 0 is kept when setting.dat is missing, empty or its first line is not an integer;
		 // each of these cases lands in the catch, which shows a toast with the exception message.
		 int nskin = 0;
		 try{
			 InputStreamReader lin = new InputStreamReader(
			 getApplicationContext().openFileInput("setting.dat"));
			 if (lin != null) {
				 BufferedReader reader = new BufferedReader(lin);
				 String str = reader.readLine();
				 // Only the first line is read here; SaveEMap later copies this same line
				 // unchanged.
				 lin.close();
				 nskin = Integer.parseInt(str);
			 }else {
				 Toast.makeText(this,"lin==null", Toast.LENGTH_SHORT).show(); 
			 }  
		 } catch (Throwable t) {
			 Toast.makeText(this, "!*!*!*!*!*" + t.getMessage(), Toast.LENGTH_SHORT)
				.show(); 
		 }
		 
		 TableLayout ll = (TableLayout) findViewById(R.id.baselayout);
		 ImageView iv = (ImageView) findViewById(R.id.basetext);
		 Button bt = (Button) findViewById(R.id.basebuttonback);
		 bt.setOnClickListener(new Button.OnClickListener(){	
			 public void onClick(View v){
				 OnBack();		
			 }		
		 });
		 TableRow tr = (TableRow) findViewById(R.id.basepanel);
		 
		 // Uses the same skin index as the rows; values outside 0 to 4 leave the layout's own
		 // backgrounds.
		 switch (nskin) {
			 case 0: {
				 ll.setBackgroundResource(R.drawable.lightfon);
				 iv.setBackgroundResource(R.drawable.lightbasetext);
				 bt.setBackgroundResource(R.drawable.lightbackbutton);
				 tr.setBackgroundResource(R.drawable.lightpanel);
				 break;
			 }
			 case 1: {
				 ll.setBackgroundResource(R.drawable.greenfon);
				 iv.setBackgroundResource(R.drawable.greenbasetext);
				 bt.setBackgroundResource(R.drawable.greenbackbutton);
				 tr.setBackgroundResource(R.drawable.greenpanel);
				 break;
			 }
			 case 2: {
				 ll.setBackgroundResource(R.drawable.classikfon);
				 iv.setBackgroundResource(R.drawable.classikbasetext);
				 bt.setBackgroundResource(R.drawable.classikbackbutton);
				 tr.setBackgroundResource(R.drawable.classikpanel);
				 break;
			 }
			 case 3: {
				 ll.setBackgroundResource(R.drawable.redfon);
				 iv.setBackgroundResource(R.drawable.redbasetext);
				 bt.setBackgroundResource(R.drawable.redbackbutton);
				 tr.setBackgroundResource(R.drawable.redpanel);
				 break;
			 }
			 case 4: {
				 ll.setBackgroundResource(R.drawable.spiderfon);
				 iv.setBackgroundResource(R.drawable.spiderbasetext);
				 bt.setBackgroundResource(R.drawable.spiderbackbutton);
				 tr.setBackgroundResource(R.drawable.spiderpanel);
				 break;
			 }
		 } 
    
		 String str;
		 InputStream in = null;
		 
		 try {
			 in = getApplicationContext().openFileInput(NOTES);
	
			 if (in != null) {
				 InputStreamReader tmp = new InputStreamReader(in);
				 BufferedReader reader = new BufferedReader(tmp);
				 String tmps = "";
				 String name = "";
				 String mname = "";
				 // Each line: title_file_questions_percent_flag
				 while ((str = reader.readLine()) != null) {
					 int i;
					 // Each loop copies characters up to the next '_'. A line with fewer than four
					 // underscores runs past its end, and the StringIndexOutOfBoundsException is
					 // caught below, keeping the rows parsed before it. For example,
					 // "Capitals_cap1_50_20_1" gives mname "Capitals", name "cap1", q 50, s 20,
					 // and flag '1' gives rat false.
					 for (i = 0; str.charAt(i) != '_'; i++) {
						 mname += str.charAt(i);
					 }
					 for (i = i + 1; str.charAt(i) != '_'; i++) {
						 name += str.charAt(i);
					 }
					 for (i = i + 1; str.charAt(i) != '_'; i++) {
						 tmps += str.charAt(i);
					 }
					 // A non-numeric count throws NumberFormatException, which also stops parsing
					 // with a toast.
					 int q = Integer.parseInt(tmps);
					 tmps = "";
					 for (i = i + 1; str.charAt(i) != '_'; i++) {
						 tmps += str.charAt(i);
					 }
					 int s = Integer.parseInt(tmps);
					 // i rests on the fourth '_', so i + 1 is the first character of the flag
					 // field; a line that ends right after that underscore throws here.
					 if (str.charAt(i + 1)== '0'){
						 items.add(new ItemData(mname, name, q, s, true));	 
					 } else {
						 items.add(new ItemData(mname, name, q, s, false));
					 }
					 // The accumulators live outside the loop, so they must be cleared before the
					 // next line is read.
					 tmps = "";
					 name = "";
					 mname = "";
				 }
				 in.close();
			 }
		 } catch (FileNotFoundException e) {
		 } catch (Throwable t) {
			 // A missing baselist.txt goes to the empty handler above and leaves the list empty.
			 // Other failures are reported here, and a close on a null stream is swallowed.
			 Toast.makeText(this, "!*!*!*!*!*" + t.getMessage(), Toast.LENGTH_SHORT).show();
			 try { in.close(); } catch (Throwable t1) {}
		 }
 
		 list = (ListView) findViewById(R.id.list);
		 
		 // The position is passed straight on as the index into items, because the adapter maps
		 // positions to items one to one.
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	     public void onItemClick(AdapterView<?> a, View v, int i, long id) {
	    	 OnClick(i);
	     }
		 });
		  
		 // The adapter takes the items list filled above, so it has to be built after parsing.
		 mAdapter = new EfficientAdapter(getApplicationContext(), items, nskin);
		 list.setAdapter(mAdapter);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {	
	      // Back is consumed by returning true, so OnBack replaces the default finish; other keys
	      // get the default handling.
	      if (keyCode == KeyEvent.KEYCODE_BACK){
	    	 OnBack();	
	      } else return super.onKeyDown(keyCode, event);
	      return true;
	}
	
	private void OnBack(){	     
	     // "-" goes into the BASENAME extra instead of a file name.
	     String checked = "-";	
	     Intent intent = new Intent();
	     intent.setClass(this, Crossword.class);
	     intent.putExtra(Crossword.BASENAME, checked);
	     startActivity(intent);
	     // finish removes this list, so going back from Crossword does not return here.
	     finish();
	}

	 // Rewrites setting.dat with the chosen base name on its second line.
	 private void SaveEMap(String namemap) {
		  InputStream in = null;
		  OutputStreamWriter out = null;
		  try{
				in = getApplicationContext().openFileInput("setting.dat");
				out = new OutputStreamWriter(getApplicationContext().openFileOutput("settingtmp.dat",Context.MODE_PRIVATE));
	
				
				if ((in != null) && (out != null)) {
					InputStreamReader tmp = new InputStreamReader(in);
					BufferedReader reader = new BufferedReader(tmp);
					String str = reader.readLine();
					// The first line, the skin index, is copied unchanged, and namemap replaces
					// the second line whatever it held.
					out.write(str + '\n');
					out.write(namemap + '\n');
	
					
					// Discards the old second line. If the file had only one line, this returns
					// null and the loop copies nothing more.
					reader.readLine();
					while ((str = reader.readLine()) != null) {
						out.write(str + '\n');
					}
					
					in.close();
					out.close();
				}		 
		 } catch (Throwable t) {
				Toast.makeText(getApplicationContext(),	"Ошибка при работе с файловой системой", Toast.LENGTH_LONG).show();
				// in or out may still be null here; the resulting exception is swallowed, and the
				// early return leaves setting.dat alone.
				try { in.close(); out.close(); } catch (Throwable t1) {}
				return;
		 }	
		 // setting.dat is deleted before the rename, because renameTo onto an existing file is not
		 // relied on here. It runs only when the copy above succeeded.
		 try {	
			File f = new File(getApplicationContext().getFilesDir().getAbsolutePath(), "setting.dat");
			f.delete();		
			File f2 = new File(getApplicationContext().getFilesDir().getAbsolutePath(), "settingtmp.dat");
			File f1 = new File(getApplicationContext().getFilesDir().getAbsolutePath(), "setting.dat");
			f2.renameTo(f1);
		 } catch (Throwable t) {
				Toast.makeText(getApplicationContext(),	"Ошибка при работе с файловой системой", Toast.LENGTH_LONG).show();
		 }	
	 }
 
	 private void OnClick(int i){
		 
		 // Only the file name is saved and passed on; the title serves for display alone.
		 String basename = items.get(i).file;
		 
		 // setting.dat is rewritten synchronously before Crossword is started.
		 SaveEMap(basename);
		 
	     Intent intent = new Intent();
	     intent.setClass(this, Crossword.class);
	     intent.putExtra(Crossword.BASENAME, basename);
	     startActivity(intent);
	     finish();		 
	}
}
