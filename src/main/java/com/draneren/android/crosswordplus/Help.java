/*
 * Shows the help text full screen in one of five skins, picked by the number on the first line of
 * setting.dat. It is left through the back button or the Back key. Both ways call OnBack, which
 * starts Crossword and finishes this activity, so Help never stays under the menu it returns to.
 */
package com.draneren.android.crosswordplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Help extends Activity {

	 /** Called when the activity is first created. */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 setContentView(R.layout.help);

		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		 // Only the skin line of setting.dat is read; without it the light skin is used.
		 int nskin = 0;
		 // readLine gives null for an empty file, and parseInt then throws, as it also does for a
		 // missing file or a non-number. Each of these cases is caught below and shows a toast,
		 // and nskin stays 0 because the assignment is the last step of the try block.
		 try{
			 InputStreamReader lin = new InputStreamReader(
			 getApplicationContext().openFileInput("setting.dat"));
			 BufferedReader reader = new BufferedReader(lin);
			 String str = reader.readLine();
			 lin.close();
			 nskin = Integer.parseInt(str);
		 } catch (Throwable t) {
			 Toast.makeText(this, "!*!*!*!*!*" + t.getMessage(), Toast.LENGTH_SHORT)
				.show();
		 }

		 TableLayout ll = (TableLayout) findViewById(R.id.helplayout);
		 ImageView iv = (ImageView) findViewById(R.id.helptext);
		 Button bt = (Button) findViewById(R.id.helpbuttonback);
		 bt.setOnClickListener(new Button.OnClickListener(){
			 public void onClick(View v){
				 OnBack();
			 }
		 });
		 TableRow tr = (TableRow) findViewById(R.id.helppanel);
		 TextView tv = (TextView) findViewById(R.id.helptextview);
		 tv.setText(R.string.help);

		 // Each case sets the same four backgrounds and one text colour from a single skin's set.
		 // A value outside 0 to 4 matches no case and leaves the layout's own look.
		 switch (nskin) {
			 case 0: {
				 ll.setBackgroundResource(R.drawable.lightfon);
				 iv.setBackgroundResource(R.drawable.lighthelptext);
				 bt.setBackgroundResource(R.drawable.lightbackbutton);
				 tr.setBackgroundResource(R.drawable.lightpanel);
				 // This is the same colour BaseListsTest expects for base names on BaseList under
				 // the light skin.
				 tv.setTextColor(Color.argb(255, 173, 195, 210));
				 break;
			 }
			 case 1: {
				 ll.setBackgroundResource(R.drawable.greenfon);
				 iv.setBackgroundResource(R.drawable.greenhelptext);
				 bt.setBackgroundResource(R.drawable.greenbackbutton);
				 tr.setBackgroundResource(R.drawable.greenpanel);
				 tv.setTextColor(Color.argb(255, 154, 250, 186));
				 break;
			 }
			 case 2: {
				 ll.setBackgroundResource(R.drawable.classikfon);
				 iv.setBackgroundResource(R.drawable.classikhelptext);
				 bt.setBackgroundResource(R.drawable.classikbackbutton);
				 tr.setBackgroundResource(R.drawable.classikpanel);
				 tv.setTextColor(Color.argb(255, 111, 39, 203));
				 break;
			 }
			 case 3: {
				 ll.setBackgroundResource(R.drawable.redfon);
				 iv.setBackgroundResource(R.drawable.redhelptext);
				 bt.setBackgroundResource(R.drawable.redbackbutton);
				 tr.setBackgroundResource(R.drawable.redpanel);
				 tv.setTextColor(Color.argb(255, 255, 232, 232));
				 break;
			 }
			 case 4: {
				 ll.setBackgroundResource(R.drawable.spiderfon);
				 iv.setBackgroundResource(R.drawable.spiderhelptext);
				 bt.setBackgroundResource(R.drawable.spiderbackbutton);
				 tr.setBackgroundResource(R.drawable.spiderpanel);
				 tv.setTextColor(Color.argb(255, 199, 246, 255));
				 break;
			 }
		 }
	 }

	 /**
	  * Back returns to the first level of the main menu, as in Setting.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Returning true consumes Back, so the platform's default finish does not run on top of
		 // OnBack. Every other key keeps its usual handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 OnBack();
			 return true;
		 }
		 return super.onKeyDown(keyCode, event);
	 }

	 private void OnBack() {
		 String basename = "";
		 Intent intent = new Intent();
		 intent.setClass(Help.this, Crossword.class);
		 // Help sends an empty name here, which MainMenuTest checks exactly, while BaseList's back
		 // sends "-", as BaseListsTest checks.
		 intent.putExtra(Crossword.BASENAME, basename);
		 startActivity(intent);
		 // Finishing after startActivity takes Help off the back stack.
		 this.finish();
	 }
}
