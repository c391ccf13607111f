/*
 * Settings screen for a crossword app. It reads setting.dat twice in onCreate: once to theme the
 * views, then again to load every field. It shows a four-row menu whose taps go through OnClick.
 * Choosing a skin or toggling the keyboard changes only the fields in memory and the views.
 * OnBack, OnClear and OnDel rewrite the whole file from those fields before they start the next
 * activity and finish. One nested adapter draws both the main menu and the skin-picker dialog, and
 * it reads the skin field to choose row colours.
 */
package com.draneren.android.crosswordplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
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
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Setting extends Activity {
	
	/**
	 * Skin index 0 to 4, picking the light, green, classic, red or spider resource set. The
	 * adapter also reads it in getView, so it must be set before rows are inflated.
	 */
	int skin=0;
	int zoom=0;
	
	int rating=0;
	/**
	 * Keyboard flag, 0 or 1. OnClick flips it, and it decides the wording of the fourth menu row.
	 */
	int syskey=0;
	
	ImageView iv;
	TableLayout ll;
	TableRow tr;
	Resources r;
	Button bt;
	
	/**
	 * The map, login and password lines are never changed here. They are kept only so that a
	 * rewrite of setting.dat writes them back unchanged.
	 */
	String emap="";
	String login="";
	String pass="";
	private ListView list;
	private EfficientAdapter mAdapter;
	
	/**
	 * Key of the intent extra that onCreate checks for "C" or "D" to show a clear or delete
	 * success message.
	 */
	public static final String RESULT = "";
	AdView adView;
	@Override
	protected void onDestroy(){
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        adView = (AdView) findViewById(R.id.adView5);
		adView.loadAd(new AdRequest());
		// Only the first line of the file is used here, so the views can be themed. If the file is
		// missing or unreadable, the catch shows the exception message and nskin stays 0, the
		// light skin.
		int nskin = 0;
		
		try
        {
        	InputStreamReader lin;        	
        	lin=new InputStreamReader(getApplicationContext().openFileInput("setting.dat"));
        	if(lin!=null)
        	{
        		String v="";               
             	BufferedReader buf = new BufferedReader(lin);
             	v=buf.readLine();
             	lin.close();
             	
             	nskin= Integer.parseInt(v);
        	}
        	else
        	{	
        		Toast.makeText(this, "lin==null", Toast.LENGTH_SHORT).show();
        	}
        }
        catch(Throwable t)
        {
        	Toast.makeText(this, "!*!*!*!*!*"+t.getMessage(), Toast.LENGTH_SHORT).show();
        }
		   
        ll=(TableLayout)findViewById(R.id.settinglayout);
        iv=(ImageView)findViewById(R.id.settingtext);
        bt=(Button)findViewById(R.id.settingbuttonback);
        	bt.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					OnBack();
				}
        	});
        list=(ListView)findViewById(R.id.setlist); 
        
	    r=getResources();
	    tr=(TableRow)findViewById(R.id.settingpanel);
	    
        // A value outside 0 to 4 matches no case, so the layout keeps its default backgrounds.
        switch(nskin){
        case 0:  
        	
        	ll.setBackgroundResource(R.drawable.lightfon);
        	iv.setBackgroundResource(R.drawable.lightsettingtext);
        	bt.setBackgroundResource(R.drawable.lightbackbutton);
        	
        	list.setDivider(r.getDrawable(R.drawable.lightdiv));
        	
        	tr.setBackgroundResource(R.drawable.lightpanel);
        	break;
        case 1: 
    	    

	    	ll.setBackgroundResource(R.drawable.greenfon);
	    	iv.setBackgroundResource(R.drawable.greensettingtext);
	    	bt.setBackgroundResource(R.drawable.greenbackbutton);
	    	list.setDivider(r.getDrawable(R.drawable.greendiv));
	    	tr.setBackgroundResource(R.drawable.greenpanel);
        	break;
        case 2: 
    	   

	    	ll.setBackgroundResource(R.drawable.classikfon);
	    	iv.setBackgroundResource(R.drawable.classiksettingtext);
	    	bt.setBackgroundResource(R.drawable.classikbackbutton);
	    	
	    	list.setDivider(r.getDrawable(R.drawable.classikdiv));
	    	tr.setBackgroundResource(R.drawable.classikpanel);
     	
        	break;
        case 3: 
    	    

        	ll.setBackgroundResource(R.drawable.redfon);
        	iv.setBackgroundResource(R.drawable.redsettingtext);
        	bt.setBackgroundResource(R.drawable.redbackbutton);
        	
        	tr.setBackgroundResource(R.drawable.redpanel);
        	list.setDivider(r.getDrawable(R.drawable.reddiv));
        	break;
        case 4: 
     

        	
        	ll.setBackgroundResource(R.drawable.spiderfon);
        	iv.setBackgroundResource(R.drawable.spidersettingtext);
        	bt.setBackgroundResource(R.drawable.spiderbackbutton);
        	
        	tr.setBackgroundResource(R.drawable.spiderpanel);
        	list.setDivider(r.getDrawable(R.drawable.lightdiv));
        	break;
        } 
        
        // setting.dat holds one value per line: skin, map, zoom, login, rating, password, keyboard flag
        InputStreamReader lin=null;
        // Second full read. If the file has too few lines, readLine returns null and parseInt
        // throws. For example, with only four lines the skin, map, zoom and login are read, then
        // the rating parse fails and the catch resets all seven fields, including the ones already
        // read.
        try
        {
        	lin=new InputStreamReader(getApplicationContext().openFileInput("setting.dat"));
        	if(lin!=null)
        	{
        		String v="";               
             	BufferedReader buf = new BufferedReader(lin);
             	v=buf.readLine();
             	skin= Integer.parseInt(v);
             	
             	emap=buf.readLine();
             	
             	v=buf.readLine();
             	zoom= Integer.parseInt(v);
             	login=buf.readLine();   
             	v=buf.readLine();
             	
             	rating= Integer.parseInt(v); 
             	pass=buf.readLine();
             	
             	
             	v=buf.readLine();
             	
             	syskey= Integer.parseInt(v); 
             	lin.close();
        	}
        	else
        	{	
        		Toast.makeText(this, "lin==null", Toast.LENGTH_SHORT).show();
        		emap="";
             	skin=0;
             	zoom=0;
             	login="";
             	pass="";	
             	rating=0;
             	syskey=0;
        	}
        }
        catch(Throwable t)
        {
        	Toast.makeText(this, "------"+t.getMessage(), Toast.LENGTH_SHORT).show();
        	// lin is still null when openFileInput itself threw. The resulting exception is
        	// swallowed here.
        	try { lin.close(); } catch (Throwable t1) {}
        	
        	emap="";
        	skin=0;
        	zoom=0;
        	login="";
         	pass="";	
         	rating=0;
         	syskey=0;
         }
        
        // The click position goes straight to OnClick, so the order of the rows added below sets
        // which action each row runs.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	OnClick(position);
            }
          });
        
        
	    
        // The four rows are rebuilt the same way in OnKeyb and in the skin dialog handler, so all
        // three lists must stay in step. Icon index 5 hides the icon, and dialog false leaves the
        // row background untouched.
        ArrayList<ItemData> items=new ArrayList<ItemData>();
    	ItemData item1=new ItemData("Сменить обложку", 5,false);
		items.add(item1);
		item1 = new ItemData("Очистить карты", 5,false);
		items.add(item1);
		item1 = new ItemData("Удалить карты", 5,false);
		items.add(item1);
		// The fourth row offers the keyboard that is not in use. With syskey 1 it offers the
		// built-in one, otherwise the system one.
		if(syskey==1){
			item1 = new ItemData("Использовать встроенную клавиатуру", 5,false);
			items.add(item1);
			}else{
		item1 = new ItemData("Использовать системную клавиатуру", 5,false);
		items.add(item1);
		}	
	    mAdapter = new EfficientAdapter(this.getApplicationContext(),items);
        list.setAdapter(mAdapter);
        
	    try
	    {
         // getExtras returns null when the activity was started without extras. The empty catch
         // below absorbs that, as well as a missing key.
         String res=this.getIntent().getExtras().getString(RESULT);
         if(res.length()!=0)
         {
        	if(res.compareTo("C")==0)
        	{
        		Toast.makeText(this, "Карты успешно очищены", Toast.LENGTH_LONG).show();	
        	}
        	if(res.compareTo("D")==0)
        	{
        		Toast.makeText(this, "Карты успешно удалены", Toast.LENGTH_LONG).show();	
        	}
         }
             	
	    }
	    catch(Throwable e){}
    }
    
    /**
     * Positions 0 to 3 match the rows built in onCreate. Any other value does nothing.
     */
    private void OnClick(int i){
    
    	switch(i){
    	case 0: OnSkin(); break;
    	case 1:OnClear(); break;
    	case 2:OnDel(); break;
    	// The toggle is kept only in memory. It reaches setting.dat only when the user leaves
    	// through OnBack, OnClear or OnDel.
    	case 3:if(syskey==1){
    		syskey=0;
    	}else{
    		syskey=1;
    	}OnKeyb();break;
    	}
    	
		
    }
    /**
     * Back saves and returns to Crossword. Every other key gets its default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   	 // Returning true consumes the event, so the default Back handling does not run as well as
   	 // OnBack.
   	 if (keyCode == KeyEvent.KEYCODE_BACK) {
   		OnBack();
   	    return true;
   	 }
   	 
   	  return super.onKeyDown(keyCode, event);
   }
    /**
     * Rebuilds the menu so the fourth row's label matches the new flag. The toast names the
     * keyboard now in use, which is the opposite of what the row offers.
     */
    private void OnKeyb(){
    	ArrayList<ItemData> items=new ArrayList<ItemData>();
    	ItemData item1=new ItemData("Сменить обложку", 5,false);
		items.add(item1);
		item1 = new ItemData("Очистить карты", 5,false);
		items.add(item1);
		item1 = new ItemData("Удалить карты", 5,false);
		items.add(item1);
		if(syskey==1){
			item1 = new ItemData("Использовать встроенную клавиатуру", 5,false);
			items.add(item1);
			Toast toast2 = Toast.makeText(this, "Используется системная клавиатура", Toast.LENGTH_LONG);
    		// Shown at the top centre, 150 pixels down, instead of the default toast position.
    		toast2.setGravity(Gravity.TOP|Gravity.CENTER,0,150);
    		toast2.show();	
			}else{
		item1 = new ItemData("Использовать системную клавиатуру", 5,false);
		items.add(item1);
		Toast toast2 = Toast.makeText(this, "Используется встроенная клавиатура", Toast.LENGTH_LONG);
		toast2.setGravity(Gravity.TOP|Gravity.CENTER,0,150);
		toast2.show();	
		}	
    	 // This local adapter shadows the field, so mAdapter still refers to the adapter created
    	 // in onCreate.
    	 EfficientAdapter mAdapter = new EfficientAdapter(this.getApplicationContext(),items);
         list.setAdapter(mAdapter);
         
    }
    /**
     * Saves all fields first, so a skin or keyboard change made on this screen is not lost, then
     * opens DeleteMaps and finishes so this screen leaves the back stack.
     */
    private void OnDel() {
    	File f=new File(this.getApplicationContext().getFilesDir().getAbsolutePath()+"",
	    		   "setting.dat");
	       f.delete();
	 	try
	    	{
	    	
	    		OutputStreamWriter lout;        	
	    		lout=new OutputStreamWriter(getApplicationContext().openFileOutput("setting.dat",Context.MODE_PRIVATE));
	    		if(lout!=null)
	    		{
	    			// The write order must match the read order in onCreate. A field added here
	    			// must also be added to the other two writers and to the parser.
	    			lout.write(skin+"\n");
	    			lout.write(emap+"\n");
	    			lout.write(zoom+"\n");
	    			lout.write(login+"\n");
	    				
	    			lout.write(rating+"\n");
	    			lout.write(pass+"\n");
	    			lout.write(syskey+"\n");
	    			lout.close();  
	    		}
	    		else{
	    			Toast.makeText(this, "lout==null", Toast.LENGTH_SHORT).show();
	    		}
	    	}
	    	catch(Throwable t)
	    	{
	    		Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
	    	}
	 	
		Intent intent = new Intent();
	    intent.setClass(Setting.this, DeleteMaps.class);
	    startActivity(intent);  
   	   	finish();
  }
	    

	
	/**
	 * Same save-then-leave sequence as OnDel, but it opens ClearMaps.
	 */
	private void OnClear() {
		
	    	         
	       File f=new File(this.getApplicationContext().getFilesDir().getAbsolutePath()+"",
			    		   "setting.dat");
	       f.delete();
	 	try
    	{
    	
    		OutputStreamWriter lout;        	
    		lout=new OutputStreamWriter(getApplicationContext().openFileOutput("setting.dat",Context.MODE_PRIVATE));
    		if(lout!=null)
    		{
    			lout.write(skin+"\n");
    			lout.write(emap+"\n");
    			lout.write(zoom+"\n");
    			lout.write(login+"\n");
    				
    			lout.write(rating+"\n");
    			lout.write(pass+"\n");
    			lout.write(syskey+"\n");
    			lout.close();  
    		}
    		else{
    			Toast.makeText(this, "lout==null", Toast.LENGTH_SHORT).show();
    		}
    	}
    	catch(Throwable t)
    	{
    		Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
    	}
	 	
		Intent intent = new Intent();
	    intent.setClass(Setting.this, ClearMaps.class);
	    startActivity(intent);  
	    finish();
	}
    

	/**
	 * Shows a dialog with one row per skin. The row's skin value picks its icon, and dialog true
	 * gives it a solid background in the current skin's colour.
	 */
	private void OnSkin(){
		EfficientAdapter mAdapter;
   	 
		ArrayList<ItemData> items=new ArrayList<ItemData>();
		ItemData itd=null;
		itd=new ItemData("Light Style", 0,true);
		items.add(itd);
		itd=new ItemData("Green Style", 1,true);
	     items.add(itd);
	     itd=new ItemData("Classic Style", 2,true);
	     items.add(itd);
	     itd=new ItemData("Red Style", 3,true);
	     items.add(itd);
	     itd=new ItemData("Spider Style", 4,true);
	     items.add(itd);
	     
	    mAdapter = new EfficientAdapter(Setting.this,items);
	      
	    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(Setting.this);
		 alt_bld.setTitle("Обложки");
		 alt_bld.setInverseBackgroundForced(true);
		 alt_bld.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int item) {
			 // Each dialog position equals a skin index, so tapping row 3 sets skin to 3, the red
			 // set.
			 if(item==0){
				 skin=0;
			}
			if(item==1){
			skin=1;
			}
			if(item==2){
				skin=2;
			}
			if(item==3){
				skin=3;
			}
			if(item==4){
				skin=4;
			}
			          
			

		            // Applies the same per-skin resources as onCreate, so a change there must be
		            // repeated here.
		            switch(skin){
			        case 0: 
			    	    
			        	ll.setBackgroundResource(R.drawable.lightfon);
			        	iv.setBackgroundResource(R.drawable.lightsettingtext);
			        	bt.setBackgroundResource(R.drawable.lightbackbutton);
			        	list.setDivider(r.getDrawable(R.drawable.lightdiv));
			        	tr.setBackgroundResource(R.drawable.lightpanel);
			        	
			        	break;
			        case 1: 
			    	    

			        	ll.setBackgroundResource(R.drawable.greenfon);
			        	iv.setBackgroundResource(R.drawable.greensettingtext);
			        	bt.setBackgroundResource(R.drawable.greenbackbutton);
			        	
			        	list.setDivider(r.getDrawable(R.drawable.greendiv));
			        	tr.setBackgroundResource(R.drawable.greenpanel);
			        	break;
			        case 2: 
			    	   

			        	ll.setBackgroundResource(R.drawable.classikfon);
			        	iv.setBackgroundResource(R.drawable.classiksettingtext);
			        	bt.setBackgroundResource(R.drawable.classikbackbutton);
			        	
			        	list.setDivider(r.getDrawable(R.drawable.classikdiv));
			        	tr.setBackgroundResource(R.drawable.classikpanel);
		         	
			        	break;
			        case 3: 
			    	    

		            	ll.setBackgroundResource(R.drawable.redfon);
		            	iv.setBackgroundResource(R.drawable.redsettingtext);
		            	bt.setBackgroundResource(R.drawable.redbackbutton);
		            	
		            	tr.setBackgroundResource(R.drawable.redpanel);
		            	list.setDivider(r.getDrawable(R.drawable.reddiv));
		            	break;
			        case 4: 
			     

		            	
		            	ll.setBackgroundResource(R.drawable.spiderfon);
		            	iv.setBackgroundResource(R.drawable.spidersettingtext);
		            	bt.setBackgroundResource(R.drawable.spiderbackbutton);
		            	
		            	tr.setBackgroundResource(R.drawable.spiderpanel);
		            	list.setDivider(r.getDrawable(R.drawable.lightdiv));
		            	break;
			   } 
 
			   // Text colour is chosen only when a row is inflated. A fresh adapter is set so the
			   // menu rows are drawn again with the new skin's colour.
			   ArrayList<ItemData> items=new ArrayList<ItemData>();
		    	ItemData item1=new ItemData("Сменить обложку", 5,false);
				items.add(item1);
				item1 = new ItemData("Очистить карты", 5,false);
				items.add(item1);
				item1 = new ItemData("Удалить карты", 5,false);
				items.add(item1);
				if(syskey==1){
					item1 = new ItemData("Использовать встроенную клавиатуру", 5,false);
					items.add(item1);
					}else{
				item1 = new ItemData("Использовать системную клавиатуру", 5,false);
				items.add(item1);
				}	
				EfficientAdapter mAdapter = new EfficientAdapter(Setting.this.getApplicationContext(),items);
		         list.setAdapter(mAdapter);
		        
		          		
		      } 
		     } );
		     AlertDialog alert = alt_bld.create();
		     alert.show(); 
    }
    

   
	/**
	 * Saves every field, then returns to Crossword and finishes this activity.
	 */
	private void OnBack()
	{
		
		 File f=new File(this.getApplicationContext().getFilesDir().getAbsolutePath()+"",
		    		   "setting.dat");
	   	     f.delete();
	   	  
	   	 
	   	// A failed write only shows the exception message. The navigation below still happens.
	   	try
    	{
    	
    		OutputStreamWriter lout;        	
    		lout=new OutputStreamWriter(getApplicationContext().openFileOutput("setting.dat",Context.MODE_PRIVATE));
    		if(lout!=null)
    		{
    				lout.write(skin+"\n");
    			
    				lout.write(emap+"\n");
    				lout.write(zoom+"\n");
    				lout.write(login+"\n");
    				
    				lout.write(rating+"\n");
    				lout.write(pass+"\n");
    				lout.write(syskey+"\n");
    				lout.close();  
    		}
    		else{
    				Toast.makeText(this, "lout==null", Toast.LENGTH_SHORT).show();
    		}
    	}
    	catch(Throwable t)
    	{
    		Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
    	}
	 	
	 	
		String basename="";
		Intent intent = new Intent();
	    intent.setClass(Setting.this, Crossword.class);
	    // Passes an empty string under Crossword.BASENAME.
	    intent.putExtra(Crossword.BASENAME, basename);
	    startActivity(intent);  
	    this.finish();
	}
	/**
	 * List adapter over ItemData rows, used for both the main menu and the skin dialog. It reuses
	 * rows through a ViewHolder kept in each view's tag.
	 */
	private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<ItemData> mItems;

        public EfficientAdapter(Context context, ArrayList<ItemData> items) {
            mInflater = LayoutInflater.from(context);
            this.mItems = items;
        }

        public int getCount() { return mItems.size(); }

        public ItemData getItem(int position) { return mItems.get(position); }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Colours that depend on the skin are read from the outer skin field at draw time, not
         * from the item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	ViewHolder holder;
            // Lookups and text colour happen only for newly inflated rows. Recycled rows keep the
            // colour they were given when first created.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.skiningamelist, null);
                
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.skininmenutext);
                holder.image = (ImageView) convertView.findViewById(R.id.skininmenuimage);
                
                	// Only the classic skin (2) uses black text. Every other skin uses white.
                	switch(skin){
                	case 0: 
                		
                		holder.text.setTextColor(Color.WHITE); break;
               	 	case 1: 
               	 			
               	 		holder.text.setTextColor(Color.WHITE); break;
               	 	case 2:
               	 			
               	 		holder.text.setTextColor(Color.BLACK); break;
               	 	case 3: 
               	 			
               	 		holder.text.setTextColor(Color.WHITE); break;
               	 	case 4: 
               	 		
               	 		holder.text.setTextColor(Color.WHITE); break;
                	}
                	
                convertView.setTag(holder);
               
            } 
            else  holder = (ViewHolder) convertView.getTag();
          
            
            
            ItemData data=mItems.get(position);
            holder.text.setText(data.text);       
            
	
			// Values 0 to 4 pick that skin's icon. Value 5, used by the main menu rows, hides the
			// image. Any other value leaves the image as it was.
			switch(data.skin){
			case 0: holder.image.setBackgroundResource(R.drawable.lighticon); 
			
			break;
			case 1:holder.image.setBackgroundResource(R.drawable.greenicon); 
			
			break;
			case 2: holder.image.setBackgroundResource(R.drawable.classikicon); 
			
			break;	
			case 3: holder.image.setBackgroundResource(R.drawable.redicon);
			
			break;
			case 4: holder.image.setBackgroundResource(R.drawable.spidericon);
			
			break;
			case 5: holder.image.setVisibility(View.INVISIBLE); break;
			
	    }
		// Only skin dialog rows get a solid opaque background. Its RGB value comes from the
		// current skin, for example 114,0,0 for red (3), and classic uses white to go with its
		// black text.
		if(data.dialog==true){
			
			switch(skin){
    	    	case 0:  convertView.setBackgroundColor(Color.argb(255, 10, 70, 130));break;
    	    	case 1:  convertView.setBackgroundColor(Color.argb(255,18,101, 61));break;
    	    	case 2:  convertView.setBackgroundColor(Color.WHITE);break;
    	    	case 3: 	convertView.setBackgroundColor(Color.argb(255, 114,0,0) );break;
    	    	case 4: 	convertView.setBackgroundColor(Color.argb(255, 0,13,33) );break;
			}  
		}
		
        
            return convertView;
        }

        class ViewHolder {
            TextView  text;
            ImageView image;
        }
    }
	/**
	 * One list row. text is the label, skin is an icon index (0 to 4 for a skin icon, 5 for none),
	 * and dialog marks skin dialog rows that get the skin background colour.
	 */
	public class ItemData {
		 String      text;
		 int        skin;
		 boolean dialog;
		 public ItemData(String text,int skin,boolean dialog) 
		 {
			 this.text   = text;
			 this.skin=skin;
			 this.dialog=dialog;
		 }
     }
   
    
}
