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
import java.util.ArrayList;

public class ClearMaps extends Activity {

	 AdView adView;
	@Override
	protected void onDestroy() {
		  // The ad view is destroyed before the activity tears down its views.
		  if (adView != null) {
		      adView.destroy();
		   }
		  super.onDestroy();
		}
	
	
private ListView list;
private String NOTES = "baselist.txt";
String   basename = ""; 
int nskin=0;

/*** ArrayList of object <b>ItemData</b> class. */
final ArrayList<ItemData>    items      = new ArrayList<ClearMaps.ItemData>();;

CompoundButton.OnCheckedChangeListener OnCheck = new CompoundButton.OnCheckedChangeListener(){
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 
  // The tag holds the row position that getView set last, so this maps the box to whichever item
  // its recycled row now shows.
  final ItemData item = mAdapter.getItem((Integer)buttonView.getTag());
  item.check = isChecked; //Check button state.
}};



@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.downlist);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    
    	   adView = (AdView) findViewById(R.id.adView3);
 	   adView.loadAd(new AdRequest());
    
    
    try  {
    final InputStreamReader lin=new InputStreamReader(getApplicationContext().openFileInput("setting.dat"));
    if (lin != null) {BufferedReader reader=new BufferedReader(lin);
    // Only the first line is read as the skin index. If the file is missing or unreadable, a toast
    // shows and nskin stays 0.
    String str=reader.readLine();
    lin.close();
    nskin=Integer.parseInt(str);
    } else Toast.makeText(ClearMaps.this, "lin==null", Toast.LENGTH_SHORT).show();
    }
     	catch (Throwable t)
 {
    	Toast.makeText(ClearMaps.this, "!*!*!*!*!*" + t.getMessage(), Toast.LENGTH_SHORT).show();
  }
	    
	    
	    
	    
	    
	    
	    TableLayout ll = (TableLayout) findViewById(R.id.downlayout);
	    TableRow tr = (TableRow) findViewById(R.id.downpanel);
	    Button bt = (Button) findViewById(R.id.BDownListBack);
	   Button btClear = (Button) findViewById(R.id.BDownListDown);
	    ImageView im = (ImageView) findViewById(R.id.DownText);
	    // Values outside 0-4 keep the layout's own backgrounds here and the default text colors in
	    // getView.
	    switch (nskin) {
	    case 0:
	    ll.setBackgroundResource(R.drawable.lightfon);
		tr.setBackgroundResource(R.drawable.lightpanel);
		bt.setBackgroundResource(R.drawable.lightbuttonback);
		btClear.setBackgroundResource(R.drawable.lightbuttonnext);
		im.setBackgroundResource(R.drawable.lightcleartext);
		break;
	    case 1:
	        ll.setBackgroundResource(R.drawable.greenfon);
	    	tr.setBackgroundResource(R.drawable.greenpanel);
	    	bt.setBackgroundResource(R.drawable.greenbuttonback);
	    	btClear.setBackgroundResource(R.drawable.greenbuttonnext);
	    	im.setBackgroundResource(R.drawable.greencleartext);
	    	break;
	    case 2:
	        ll.setBackgroundResource(R.drawable.classikfon);
	    	tr.setBackgroundResource(R.drawable.classikpanel);
	    	bt.setBackgroundResource(R.drawable.classikbuttonback);
	    	btClear.setBackgroundResource(R.drawable.classikbuttonnext);
	    	im.setBackgroundResource(R.drawable.classikcleartext);
	    	break;
	    case 3:
	        ll.setBackgroundResource(R.drawable.redfon);
	    	tr.setBackgroundResource(R.drawable.redpanel);
	    	bt.setBackgroundResource(R.drawable.redbuttonback);
	    	btClear.setBackgroundResource(R.drawable.redbuttonnext);
	    	im.setBackgroundResource(R.drawable.redcleartext);
	        break;
	    case 4:
	        ll.setBackgroundResource(R.drawable.spiderfon);
	    	tr.setBackgroundResource(R.drawable.spiderpanel);
	    	bt.setBackgroundResource(R.drawable.spiderbuttonback);
	    	btClear.setBackgroundResource(R.drawable.spiderbuttonnext);
	    	im.setBackgroundResource(R.drawable.spidercleartext);
	    	break;
	    }
	    
	    InputStream in=null;
	    try { 
	    	 in= getApplicationContext().openFileInput(NOTES);
			    if (in != null) { 
			    	InputStreamReader tmp=new InputStreamReader(in);
			      	BufferedReader reader=new BufferedReader(tmp);
				 String str;
				 String text = ""; String q = ""; String file = "";
				 int ques=0,sol=0;
				 int i=0;
				    // Each line is text_file_questions_solved_flag, for example
				    // "Base_b1.txt_40_12_0" giving text "Base", file "b1.txt", Ques 40, Sol 12,
				    // rat true. No field may contain '_'. A line with fewer separators throws,
				    // which ends reading, and the rows added so far stay in the list.
				    while ((str = reader.readLine()) != null) {
				    	i=0;
				    	while (str.charAt(i) !='_') {
				    		   text=text+str.charAt(i);i++;
				    		}
				    	i++;
				    	while (str.charAt(i) !='_') {  	file=file+str.charAt(i); i++;}
				    	i++;
				    	while (str.charAt(i) !='_') {  	q=q+str.charAt(i);  i++;}
				    	ques=Integer.parseInt(q);
				    	q="";
				    	i++;
				    	while (str.charAt(i) !='_') {  q=q+str.charAt(i); i++; }
				    	sol=Integer.parseInt(q);
				    	// The character after the fourth '_' is the flag; '0' marks the item as
				    	// rat, anything else does not. OnClear writes it back the same way.
				    	if (str.charAt(i+1)=='0') items.add(new ItemData(text ,file, ques, sol, true, false));
						  else items.add(new ItemData(text ,file, ques, sol, false, false));;
				    	text ="";q="";file="";
				    }
			      in.close();
			      } //Закрыть подключение к файлу.
			    }// Файл не найден
			catch (FileNotFoundException e) { ;
			}// других ошибок
			catch (Throwable t) {
				try { in.close(); } catch (Throwable t1) {}
			}
  list = (ListView)findViewById(R.id.downlist);  
  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    OnClick(i);
   }
  });

  // The adapter shares the items list itself, so check changes made through it are what OnClear
  // reads.
  mAdapter = new EfficientAdapter(getApplicationContext(),items);
  list.setAdapter(mAdapter);
  
  
  
  bt.setOnClickListener(new View.OnClickListener() {
      public void onClick (View v) { 
    	  OnBack();
    	  }
  });
  btClear.setOnClickListener(new View.OnClickListener() {
      public void onClick (View v) { 
    	  OnClear();
          }
  });  
}

/**
 * Back opens the settings screen instead of just closing; other keys get their default handling.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) OnBack();
    else return super.onKeyDown(keyCode, event);
     return true;
    }

 /**
  * Starts Setting and finishes this activity, so it does not stay on the back stack.
  */
 private void OnBack()
 {
	  Intent intent = new Intent();
      intent.setClass(ClearMaps.this,Setting.class);
      startActivity(intent);
      finish();
 }


private EfficientAdapter mAdapter;
/*** Adapter class extends with <b>BaseAdapter</b> */
private class EfficientAdapter extends BaseAdapter  {

	/**
	 * Holder of the row views.
	 */
   class ViewHolder {
    TextView    text;
    TextView    ques;
    TextView    sol;
    CheckBox    check;
   }
 
   private LayoutInflater  mInflater;   //Layout Inflater

   private ArrayList<ItemData> mItems;

   /**
    * Constructor
    * @param context  The current context.
    * @param items   The list of items which represents the data of ListView.  
    */
   public EfficientAdapter (Context context, ArrayList<ItemData> items) {
    mInflater = LayoutInflater.from(context);
    mItems = items;
   }

   /**
    * The number of items in the list is determined by the number of items
    * in our array.
    *
    * @see android.widget.ListAdapter#getCount()
    */
   
   public int getCount() {
    return mItems.size();
   }

   /**
    * Since the data comes from an array, just returning the index of the
    * array is sufficient to get at the data. If we were using a more 
    * complex data structure, we would return whatever object represents one
    * row in the list.
    *
    * @see android.widget.ListAdapter#getItem(int)
    */
   
   
   public ItemData getItem (int position) {
    return mItems.get(position);
   }

   /**
    *  Use the array index as a unique id.
    *  
    * @see android.widget.ListAdapter#getItemId(int)
    */
   
   public long getItemId(int position) {
    // The position is the id, so ids follow the list order.
    return position;
   }

   /**
    * Make a view to hold each row. 
    *
    * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
    */
   
   public View getView (int position, View convertView, ViewGroup parent) {

    ViewHolder holder;

    //  A ViewHolder keeps references to children views to avoid unneccessary calls 
    //  to findViewById() on each row.     
    if (convertView == null) {
     convertView = mInflater.inflate(R.layout.delinlist, null);   
     
     //  Creates a ViewHolder and store references to the children views 
     //  we want to bind data to.
     holder = new ViewHolder();
     holder.text = (TextView) convertView.findViewById(R.id.delbasename);
     holder.text.setTextSize(20);
     holder.ques= (TextView)convertView.findViewById(R.id.delcountvopr);
     holder.ques.setTextSize(15);
     holder.sol= (TextView)convertView.findViewById(R.id.delcountproc);
     holder.sol.setTextSize(15);
     holder.check = (CheckBox)convertView.findViewById(R.id.DelCheck);    
     // The listener is attached once per inflated row. Only the position tag changes when the row
     // is reused.
     holder.check.setOnCheckedChangeListener(OnCheck);
     //With setTag and getTag you can re-get ViewHolder 
     convertView.setTag(holder);                    
    } else{
     //Get ViewHolder back to get fast
     holder = (ViewHolder)convertView.getTag();
    }

    //Set tag for CheckBox. 
    holder.check.setTag(position);  
    //Set data for views.
    final ItemData data = mItems.get(position);    
    holder.text.setText(data.text);
    
    holder.ques.setText("Вопросов: " + data.Ques.toString());
    holder.sol.setText("Решено: " + data.Sol.toString());
    holder.check.setChecked(data.check); 
    switch (nskin) {
    case 0:
      holder.text.setTextColor(Color.argb(255, 173, 195, 210));
      holder.ques.setTextColor(Color.argb(255, 173, 195, 210));
      holder.sol.setTextColor(Color.argb(255, 173, 195, 210));
      break;
    case 1:
    	holder.text.setTextColor(Color.argb(255, 154, 250, 186));
    	holder.ques.setTextColor(Color.argb(255, 154, 250, 186));
        holder.sol.setTextColor(Color.argb(255, 154, 250, 186));
    	 break;
    case 2:
    	holder.text.setTextColor(Color.argb(255, 111, 39, 203));
    	holder.ques.setTextColor(Color.argb(255, 111, 39, 203));
        holder.sol.setTextColor(Color.argb(255, 111, 39, 203));
    	 break;
    case 3:
    	holder.text.setTextColor(Color.argb(255, 255, 232, 232));
    	holder.ques.setTextColor(Color.argb(255, 255, 232, 232));
        holder.sol.setTextColor(Color.argb(255, 255, 232, 232));
    	break;
    case 4:
    	 holder.text.setTextColor(Color.argb(255, 199, 246, 255));
    	 holder.ques.setTextColor(Color.argb(255, 199, 246, 255));
    	 holder.sol.setTextColor(Color.argb(255, 199, 246, 255));
    	 break;
    	 }
    return convertView;
   }
  }

public class ItemData {

String   text; 
Integer  Ques;
String  file="";// имя файла
Integer Sol;//число решенных задач
boolean rat=false; 
boolean check; 

/**
* Constructor
* @param text  base name
* @param f  file name
*/
public ItemData (String text,String f, Integer ques, Integer sol, boolean r,boolean ch) {

this.text        = text;
this.file=f;
this.Ques        = ques;
this.Sol      = sol;
this.rat=r;
this.check=ch;

}
}
/**
 * Rewrites a puzzle file with its grid blanked. It keeps the header of width, height and a third
 * count, writes height lines of width dots, and copies the remaining lines unchanged. For example,
 * width 3 and height 2 give "...\n...\n". The old grid text is ignored.
 */
private boolean FileClear(String path)
{ InputStreamReader rd=null; OutputStreamWriter out=null;
  try { 
	rd=new InputStreamReader(openFileInput(path));      //Поток чтения файла
	// Output goes to path + ".tmp" and replaces the original only after both streams close. A
	// failure before that closes them, leaves the original in place, shows a toast and returns false.
	out=new OutputStreamWriter(openFileOutput(path+".tmp",Context.MODE_PRIVATE));
	if ((rd!=null)&&(out!=null))  //Если потоки открыты
		{	final BufferedReader reader=new BufferedReader(rd);
		String cross; 
		int ax,ay,aq=0, i=0;
		ax=Integer.valueOf(reader.readLine());
		ay=Integer.valueOf(reader.readLine());
		aq=Integer.valueOf(reader.readLine());
		out.write(ax+"\n");
		out.write(ay+"\n");
		out.write(aq+"\n");
        for (i=0;i<ay;i++)
        	{ cross=reader.readLine();
        		int j=0;
        		for(j=0;j<ax;j++) {
        			out.write(".");
        		}
        	out.write("\n");
        		}//for i
         while ((cross = reader.readLine()) != null)
        	 { out.write(cross+"\n");
        	 //Копируем условия вопросов
        	 }
        } else {Toast.makeText(ClearMaps.this, "CrearMaps:out==null", Toast.LENGTH_LONG).show();}
    out.close();
    rd.close();
    File f= new File(getApplicationContext().getFilesDir().getAbsolutePath(),path);
    f.delete();
    File f1= new File(getApplicationContext().getFilesDir().getAbsolutePath(),path+".tmp");
    File f2= new File(getApplicationContext().getFilesDir().getAbsolutePath(),path);
    f1.renameTo(f2);
    return true;
    }//try
    catch (Throwable t)
        {	Toast.makeText(ClearMaps.this, "Ошибка при очистке", Toast.LENGTH_LONG).show();
        	try { rd.close(); out.close(); } catch (Throwable t1) {}
        	deleteFile(path+".tmp");
        	return false; }
   }

 /**
  * Blanks every checked file, then rewrites baselist.txt through temp.tmp. A file that fails to
  * clear does not stop the others and keeps its row as it was. If temp.tmp can't be written,
  * baselist.txt stays as it was and so does this screen.
  */
 private void OnClear()
{
	 try {    
		 for (int i=0;i<items.size();i++){
		   if(items.get(i).check)   items.get(i).check=FileClear(items.get(i).file);//Очищаем файл
		 }//for
		 	OutputStreamWriter lout=null;
		 	try {
	       lout=new OutputStreamWriter(getApplicationContext().openFileOutput("temp.tmp",Context.MODE_PRIVATE));
              if (lout!=null) {
            	  for (int i=0;i<items.size();i++){
            		  	 if(items.get(i).rat) {
            		  		 // Checked rows are written with solved 0. The flag is written as 0
            		  		 // for rat and 1 otherwise, which matches the parsing in onCreate.
            		  		 if(items.get(i).check) lout.write(items.get(i).text+"_"+items.get(i).file+"_"+items.get(i).Ques+"_0_0"+"\n");//сбрасываем решенные задачи
            		  	 					  else  lout.write(items.get(i).text+"_"+items.get(i).file+"_"+items.get(i).Ques+"_"+items.get(i).Sol+"_"+"0"+"\n");
            		  	 } else
            		  	   if(items.get(i).check)  lout.write(items.get(i).text+"_"+items.get(i).file+"_"+items.get(i).Ques+"_0_1"+"\n");
            		  	  else  lout.write(items.get(i).text+"_"+items.get(i).file+"_"+items.get(i).Ques+"_"+items.get(i).Sol+"_"+"1"+"\n");     
            	  }
                  lout.close();
              }
		       }
	          catch (Throwable t1)
	          	{	Toast.makeText(ClearMaps.this, "Ошибка при работе с файловой системой, ClearMaps", Toast.LENGTH_LONG).show();
	          		try { lout.close(); } catch (Throwable t2) {}
	          		return; }
		       File f= new File(getApplicationContext().getFilesDir().getAbsolutePath(),"baselist.txt");
	    f.delete();
	    File f3= new File(getApplicationContext().getFilesDir().getAbsolutePath(),"temp.tmp");
	    File f2= new File(getApplicationContext().getFilesDir().getAbsolutePath(),"baselist.txt");
	    f3.renameTo(f2);
	 
    //Переадресация на окно настроек
      Intent intent = new Intent();
      intent.setClass(ClearMaps.this,Setting.class);
      intent.putExtra(Setting.RESULT,"C");
      startActivity(intent);
      finish();
	 } //try
	 catch (Throwable t)
 {	Toast.makeText(getApplicationContext(), "Ошибка открытия базы" , Toast.LENGTH_LONG).show(); }
 }
 private void OnClick (int i)
 {
 }
}
