/*
 * Binds store goods, each a string map, to store_item rows showing a title, the points needed and
 * a logo. The logo is a placeholder drawable when "picurl" is empty, and otherwise it is loaded
 * from that URL through ImageLoader. Tapping a row opens GoodsinfoActivity, with the goods id,
 * title, large picture key and points copied into the intent's extras.
 */
package com.BravoZa.boinradio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BravoZa.boinradio.GoodsinfoActivity;
import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.base.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreAdapter extends BaseAdapter {
    
    private Activity activity;
    int i = 0;
    String urlpath; 
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static and shared by every instance, so the most recently built adapter sets it.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 

    public StoreAdapter(Activity a, ArrayList<HashMap<String, String>> list) {
        activity = a;
        data=list;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public void loadData(){
        
    }
    
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the goods map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    

    /**
     * The position is final so the click listener created below can capture it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.store_item, null);
        TextView 	title_item = (TextView)vi.findViewById(R.id.title_item);
        ImageView   logo_item = (ImageView)vi.findViewById(R.id.logo_item);
        TextView     num_item = (TextView)vi.findViewById(R.id.num_item);
        HashMap<String, String> postdata = new HashMap<String, String>();
        postdata = data.get(position);
        title_item.setText(postdata.get("title"));
        num_item.setText("所需积分:"+postdata.get("num"));
        urlpath = postdata.get("picurl"); 
        
        // An empty URL selects the placeholder. A row with no "picurl" key leaves urlpath null,
        // and the equals call then throws NullPointerException.
        if(urlpath.equals("") || urlpath.isEmpty()){
            logo_item.setVisibility(View.VISIBLE);
            logo_item.setImageResource(R.drawable.icon_avatar);	   
         }else{
        	 // Both branches set the logo visible, so a recycled row always shows its image.
        	 logo_item.setVisibility(View.VISIBLE);
           imageLoader.DisplayImage(urlpath, logo_item);
         }
        
        // A new listener is set on every bind and replaces the previous one, so a recycled row
        // opens the goods at its current position.
        vi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent it = new Intent(activity, GoodsinfoActivity.class);
				Bundle bundle = new Bundle(); 
				// The fields are read from the list when the row is tapped, not when it was bound.
				bundle.putString("goods_id", data.get(position).get("goods_id")); 
				bundle.putString("title", data.get(position).get("title")); 
				bundle.putString("pic_800", data.get(position).get("pic_800")); 
				bundle.putString("num", data.get(position).get("num")); 
				
				it.putExtras(bundle);
				if(activity != null){
					activity.startActivity(it);
				}		
			}
		});
        
        
         return vi;
    }

   
   
}
