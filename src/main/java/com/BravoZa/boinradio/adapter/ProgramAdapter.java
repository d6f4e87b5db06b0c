/*
 * Binds a list of string maps, one per programme, to rows inflated from program_item. Each row
 * shows the "ItemRadio" title, a host line built from "ItemName1" and "ItemName2", and a
 * start-to-end time range. The adapter reads the caller's list directly, so the row count and
 * contents follow whatever the list holds when the view asks.
 */
package com.BravoZa.boinradio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgramAdapter extends BaseAdapter {
    
    private Activity activity;
    int i = 0;
    RoundImageView  icon_item;
    String urlpath; 
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    public Bitmap output ;
    public Bitmap bitm;

    public ProgramAdapter(Activity a, ArrayList<HashMap<String, String>> list) {
        activity = a;
        data=list;
        // The inflater is static, so each new adapter replaces the one shared by every instance
        // with one from its own activity.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public void loadData(){
        
    }
    
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the map, so callers that need a row's data must read it from the
     * list themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as is, and a new row is inflated only when none is passed in.
        if(convertView==null)
            vi = inflater.inflate(R.layout.program_item, null);
        TextView 	title_item = (TextView)vi.findViewById(R.id.title);
        TextView     name_item = (TextView)vi.findViewById(R.id.name);
        TextView     time_item = (TextView)vi.findViewById(R.id.time);
        HashMap<String, String> postdata = new HashMap<String, String>();
        postdata = data.get(position);
        title_item.setText(postdata.get("ItemRadio"));
        
        String name2 = postdata.get("ItemName2");
        System.out.println("name2="+name2);
        // Concatenation turns a missing key into the text "null". For example, "A" and "B" give
        // "主播：A  B", with two spaces between the names.
        name_item.setText("主播："+postdata.get("ItemName1")+"  "+name2);
        // For example, "08:00" and "09:00" give "08:00-09:00".
        time_item.setText(postdata.get("ItemStartime")+"-"+postdata.get("ItemEndtime"));
        	
         return vi;
    }

   
   
}
