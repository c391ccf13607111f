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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class DeleteMaps extends Activity {
    private EfficientAdapter mAdapter;
    private ListView list;
    private String NOTES="baselist.txt";//Выбор файла для списка загруженных кроссвордов
    String basename="";
    int nskin=0;//Переменная для считывания текущего скина 0-синий,1-зеленый,2-классика,3-красный,4-паутина
    final ArrayList<ItemData> items = new ArrayList<ItemData>();
    AdView adView;
 	
 	@Override
 	protected void onDestroy() {
 	 // adView can be null only if onCreate did not reach findViewById.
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
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //полноэкранный режим
        
        adView = (AdView)this.findViewById(R.id.adView3);

        adView.loadAd(new AdRequest());
        try
    {//Считывание скина
     // The first line of setting.dat holds the skin number. If the file is missing, openFileInput
     // throws, the toast shows, and nskin stays 0 (blue).
     InputStreamReader lin = new InputStreamReader(this.getApplicationContext().openFileInput("setting.dat"));//Открываем файл
     if(lin!=null)
     {//Если файл настроек найден
        
      BufferedReader reader = new BufferedReader(lin);//Открываем поток
      String str=reader.readLine();//Считываем значение скина
      lin.close();//Закрываем файл
      nskin=Integer.parseInt(str);
     }
     else
     {//Если файл не найден
      
      Toast.makeText(this, "lin==null", Toast.LENGTH_SHORT).show();
      
     }      
    }
    catch(Throwable t)
    {//Исключение
     Toast.makeText(this, "!*!*!*!*!*"+t.getMessage(), Toast.LENGTH_SHORT).show();
    }
     TableLayout layout = (TableLayout) findViewById(R.id.downlayout);//Размещение элементов
     TableRow panel = (TableRow) findViewById(R.id.downpanel);
     Button BBack = (Button) findViewById(R.id.BDownListBack);
     Button BDelete = (Button) findViewById(R.id.BDownListDown);
     ImageView Text = (ImageView) findViewById(R.id.DownText);  

    
    // A value outside 0..4 leaves the layout's own backgrounds in place.
    switch(nskin)
    {
        case 0: //синий
        layout.setBackgroundResource(R.drawable.lightfon);
        panel.setBackgroundResource(R.drawable.lightpanel);
        BBack.setBackgroundResource(R.drawable.lightbackbutton);
        BDelete.setBackgroundResource(R.drawable.lightnextbutton);
        Text.setBackgroundResource(R.drawable.lightdeltext);
        break;
        case 1: //зеленый
        layout.setBackgroundResource(R.drawable.greenfon);
        panel.setBackgroundResource(R.drawable.greenpanel);
        BBack.setBackgroundResource(R.drawable.greenbackbutton);
        BDelete.setBackgroundResource(R.drawable.greennextbutton);
        Text.setBackgroundResource(R.drawable.greendeltext);
        break;
        case 2: //классика
        layout.setBackgroundResource(R.drawable.classikfon);
        panel.setBackgroundResource(R.drawable.classikpanel);
        BBack.setBackgroundResource(R.drawable.classikbackbutton);
        BDelete.setBackgroundResource(R.drawable.classiknextbutton);
        Text.setBackgroundResource(R.drawable.classikdeltext);
        break;
        case 3: //красный
        layout.setBackgroundResource(R.drawable.redfon);
        panel.setBackgroundResource(R.drawable.redpanel);
        BBack.setBackgroundResource(R.drawable.redbackbutton);
        BDelete.setBackgroundResource(R.drawable.rednextbutton);
        Text.setBackgroundResource(R.drawable.reddeltext);
        break;
        case 4: //паутина
        layout.setBackgroundResource(R.drawable.spiderfon);
        panel.setBackgroundResource(R.drawable.spiderpanel);
        BBack.setBackgroundResource(R.drawable.spiderbackbutton);
        BDelete.setBackgroundResource(R.drawable.spidernextbutton);
        Text.setBackgroundResource(R.drawable.spiderdeltext);
        break;
    }
    
    String name="",tmp="";
    
        InputStream in = null;
        try
        {//Считывание списка загруженных кроссвордов
         in = this.getApplicationContext().openFileInput(NOTES);//Открываем файл
         if(in!=null)
         {//Если файл списка найден
            
          InputStreamReader inReader = new InputStreamReader(in);//Открываем поток
          BufferedReader reader = new BufferedReader(inReader);//Открываем абстрактный поток
          String line;//Строка, в которой будет храниться текущвая запись в файле списка
          int i=0;//Счетчик
          String s="";//Название кроссворда
          int nn=0,ns=0;
          // Each line must be "name_file_questions_solved_", with every field ending in '_'. For
          // "Sport_sport1.txt_40_12_" this gives s="Sport", name="sport1.txt", nn=40, ns=12. A
          // missing '_' or a non-number count throws into the catch below, which stops loading the
          // rest of the list.
          while((line = reader.readLine()) != null)
          {//Формат записи: название_файл_вопросов_решено_
           for(i=0;line.charAt(i)!='_';i++)
           {
            s=s+line.charAt(i);
           }i++;
           for(;line.charAt(i)!='_';i++)
           {
            name=name+line.charAt(i);
           }i++;
           for(;line.charAt(i)!='_';i++)
           {
            tmp=tmp+line.charAt(i);
           }
           nn=Integer.parseInt(tmp);
           // tmp is cleared between the two counts so the solved count does not carry the question
           // digits.
           tmp="";i++;
           for(;line.charAt(i)!='_';i++)
           {
            tmp=tmp+line.charAt(i);
           }
           ns=Integer.parseInt(tmp);
          items.add(new ItemData(s,name,nn,ns,false));
          // s, name and tmp live outside the loop, so they are cleared here before the next
          // record.
          s="";name="";tmp="";
          }
          in.close();//Закрываем файл
         }
        }
    catch(Throwable t)
    {//Исключение
     Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
     try { in.close(); } catch(Throwable t1) {}
    }
           
        list = (ListView)findViewById(R.id.downlist);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {//Установка слушателя при нажатии на элемент в списке
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
        {//При "нажатии" на какой-нибудь кроссворд    
         OnClick(position);//Обработка нажатия (position - номер элемента списка)

        }
	
        });
    	// The adapter holds this same items list, so checks made through the rows are what
    	// OnDelete reads.
    	mAdapter = new EfficientAdapter(getApplicationContext(),items);//Адаптация списка
//Добавление элементов в адаптер
    	list.setAdapter(mAdapter);

        BBack.setOnClickListener(new View.OnClickListener() {//Установка слушателя при нажатии на кнопку "Назад"
    	public void onClick(View v) 
    	{//При нажатии
    		OnBack();//Переходим к настройкам
    	}
        });
                     
        BDelete.setOnClickListener(new View.OnClickListener() {//Установка слушателя при нажатии на кнопку удаления
      	public void onClick(View v) {//При нажатии
      	OnDelete();//Удаляем отмеченные кроссворды
      	}
      	});
    	
   }

 	private class EfficientAdapter extends BaseAdapter//Генерация собственных View для ListView
	 {
		private LayoutInflater mInflater;//Mapping context resource <-> visual view elements
		private ArrayList<ItemData> mItems ;//Коллекция данных на вывод

 		public EfficientAdapter(Context context,ArrayList<ItemData> items) {//Конструктор адаптера
 			mInflater = LayoutInflater.from(context);//Преобразование context'а в элементы пользовательского интерфейса 
 			mItems=items;//Запись коллекции данных
  }
	 
  public int getCount() {//Получение количества элементов в адаптере списка 
   return mItems.size();
  }

  public ItemData getItem(int position) {//Получение определенного объекта по позиции 
   return mItems.get(position);
  }

  /**
   * The id is just the position; items are never reordered while this screen is open.
   */
  public long getItemId(int position) {//Получение id в виде позиции 
   return position;
  }

  class ViewHolder
  {//Класс для хранения элементов View одной строки списка
   TextView text;
   TextView ques;
   TextView sol;
   CheckBox check;
  }
  
  //Получение представления для ListView
  public View getView(int position, View convertView, ViewGroup parent) 
  {
   ViewHolder holder;//Хранение идентификаторов элементов представления списка
   //convertView - существующий вид, который необходимо повторно использовать (или null)
   if(convertView == null)
   {//если представление  не найдено
    convertView = mInflater.inflate(R.layout.delinlist, null);//создаем экземпляр дизайна списка

    holder = new ViewHolder();//Создание объекта для хранения данных по одному кроссворду на один объект представления
    holder.text = (TextView)convertView.findViewById(R.id.delbasename);//иницилизируем в нем все элементы
    holder.text.setTextSize(20);
    holder.ques = (TextView)convertView.findViewById(R.id.delcountvopr);
    holder.ques.setTextSize(15);
    holder.sol = (TextView)convertView.findViewById(R.id.delcountproc);
    holder.sol.setTextSize(15);
    holder.check = (CheckBox)convertView.findViewById(R.id.DelCheck);
    holder.check.setOnCheckedChangeListener(OnCheck);
    convertView.setTag(holder);//устанавливаем тэг для convertView, что бы потом вытаскивать его оттуда
   }
   else
   {
    holder = (ViewHolder)convertView.getTag();//если представление с таким идентификатором было найдено, не создавать заново...
   }
   // The tag is set before setChecked. A recycled row's listener then fires with the new position
   // and writes the item's own value back, instead of changing the item the row showed before.
   holder.check.setTag(position);
   ItemData item = mItems.get(position);//из коллекции берем item
   holder.text.setText(item.text);
   holder.ques.setText("Вопросов: "+item.Ques.toString());
   holder.sol.setText("Решено: "+item.Sol.toString());
   holder.check.setChecked(item.check);
                    
     // Text colors follow the same skin numbering as onCreate; any other nskin keeps the layout's
     // default color.
     switch(nskin)//корректировка фона списка
     {//Выбор установленного цвета
      case 0:
       holder.text.setTextColor(Color.argb(255,173,195,210));
       holder.ques.setTextColor(Color.argb(255,173,195,210));
       holder.sol.setTextColor(Color.argb(255,173,195,210));
      break;
      case 1:
       holder.text.setTextColor(Color.argb(255,154,250,186));
       holder.ques.setTextColor(Color.argb(255,154,250,186));
       holder.sol.setTextColor(Color.argb(255,154,250,186));
      break;
      case 2:
       holder.text.setTextColor(Color.argb(255,111,39,203));
       holder.ques.setTextColor(Color.argb(255,111,39,203));
       holder.sol.setTextColor(Color.argb(255,111,39,203));
      break;
      case 3:
       holder.text.setTextColor(Color.argb(255,255,232,232));
       holder.ques.setTextColor(Color.argb(255,255,232,232));
       holder.sol.setTextColor(Color.argb(255,255,232,232));
      break;
      case 4:
       holder.text.setTextColor(Color.argb(255,199,246,255));
       holder.ques.setTextColor(Color.argb(255,199,246,255));
       holder.sol.setTextColor(Color.argb(255,199,246,255));
      break;
      }
   return convertView;//отображаем
 	}
	 }

   /**
    * Back goes to the settings screen; other keys get their default handling.
    */
   @Override //Кнопка "Назад" на устройстве
   public boolean onKeyDown(int keyCode, KeyEvent event) {
 	if(keyCode==KeyEvent.KEYCODE_BACK){
 		OnBack();
 	}
 	else return super.onKeyDown(keyCode, event);
   return true;
   }
	
   private void OnClick(int i)
   {	
   }
   
   public class ItemData {//Данные кроссворда
   String text;
   String file;
   Integer Ques;
   Integer Sol;
   boolean check;
   
   public ItemData(String text,String file,Integer ques,Integer sol,boolean check)
   {
	this.text = text;
	this.file = file;
	Ques = ques;
	Sol = sol;
	this.check = check;
	
   }
 	}	   
   
  /**
   * One listener is shared by all rows; the check box tag holds the position of the row it
   * currently shows.
   */
  CompoundButton.OnCheckedChangeListener OnCheck = new CompoundButton.OnCheckedChangeListener() {
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    ItemData item = mAdapter.getItem((Integer) buttonView.getTag());
    item.check = isChecked;
   }
  };

  private void OnBack()
  {
   Intent intent = new Intent();
   intent.setClass(this,Setting.class);
   startActivity(intent);
   finish();
  }

  /**
   * The steps run in order: delete the marked files, write the kept records to temp.tmp, then
   * replace the list file with it.
   */
  private void OnDelete()
  {//Удаление отмеченных кроссвордов
   int	i=0;
   try
   {
    // If any deletion throws, the method returns before the list file is touched, so records stay
    // for files that may already be gone.
    for(i=0;i<items.size();i++){
    if(items.get(i).check)
    {
     File f = new File(getApplicationContext().getFilesDir().getAbsolutePath(),items.get(i).file);
     f.delete();
    }
    }
   }
   catch(Throwable t)
   {
    Toast.makeText(getApplicationContext(), "Ошибка при удалении", Toast.LENGTH_LONG).show();
    return;
   }
   
   InputStreamReader lin = null;
   OutputStreamWriter lout = null;
   try
   {
    lin = new InputStreamReader(this.getApplicationContext().openFileInput(NOTES));

    // Private mode overwrites any temp.tmp left from an earlier run.
    lout = new OutputStreamWriter(this.getApplicationContext().openFileOutput("temp.tmp",Context.MODE_PRIVATE));
       
    if(lin!=null & lout!=null)
    {//Если файл списка найден
     BufferedReader reader = new BufferedReader(lin);//Открываем поток
     String line="";//Строка с текущей загруженной записью файла списка
     int j=0;//Счетчик
     String temp="";//Имя файла из текущей записи
     while((line = reader.readLine()) != null)
     {
      // The first field (the title) is skipped; only the file name field is compared.
      for(j=0;line.charAt(j)!='_';j++)
      {}
      j++;
      for(;line.charAt(j)!='_';j++)
      {
       temp=temp+line.charAt(j);
      }
      // A line is kept only if some unchecked item has the same file. A line whose file is not in
      // items is dropped.
      if(cmp(temp))lout.write(line+"\n");//Сохраняем только неудаленные записи
      temp="";
     }
     lin.close();
     lout.close();
    }
   }
   catch(Throwable t)
   {
    Toast.makeText(getApplicationContext(), "Ошибка при работе с файловой системой", Toast.LENGTH_LONG).show();
    try { lin.close(); lout.close(); } catch(Throwable t1) {}
    return;
   }
  
   // This step runs only when the rewrite succeeded; after a failure the list stays as it was and so
   // does this screen.
   try
   {
    File f = new File(getApplicationContext().getFilesDir().getAbsolutePath(),NOTES);
    f.delete();
    f = new File(getApplicationContext().getFilesDir().getAbsolutePath(),"temp.tmp");
    File to = new File(getApplicationContext().getFilesDir().getAbsolutePath(),NOTES);
    f.renameTo(to);
   }
   catch(Throwable t)
   {
    Toast.makeText(getApplicationContext(), "Ошибка при работе с файловой системой", Toast.LENGTH_LONG).show();
   }
   
   // Setting is started anew with the "D" extra and this activity finishes, so Back will not
   // return here.
   Intent intent = new Intent();
   intent.setClass(this,Setting.class);
   intent.putExtra(Setting.RESULT,"D");
   startActivity(intent);
   finish();

  }
 
  /**
   * A file shared by a checked and an unchecked entry counts as kept here, although its file was
   * already deleted above.
   */
  private boolean cmp(String temp)
  {//Проверка: есть ли в списке неотмеченный кроссворд с таким файлом
   for(int i=0;i<items.size();i++){
   if(items.get(i).file.compareTo(temp)==0 && !items.get(i).check) return true;
   }
   return false;
  }
 
}
