/*
 * Sets up the AVOSCloud SDK and its push service when the process starts. It also holds shared
 * values in memory (lists, a JSON array, strings and an index) through getters and setters that
 * screens can reach. In onCreate it initializes the SDK, routes pushes to WelcomeActivity,
 * subscribes to the "public" channel, then saves the current installation. When a stored user id
 * exists, that id is first put on the installation.
 */
package com.BravoZa.boinradio.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.BravoZa.boinradio.WelcomeActivity;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class myApplication extends Application {

 //自定义Application类
 private int curIndex;

 public ArrayList<String> getList1() {
	return list1;
}

public void setList1(ArrayList<String> list1) {
	this.list1 = list1;
}

public ArrayList<String> getList() {
	return list;
}

public void setList(ArrayList<String> list) {
	this.list = list;
}

public ArrayList<HashMap<String, String>> getListItem() {
	return listItem;
}

public void setListItem(ArrayList<HashMap<String, String>> listItem) {
	this.listItem = listItem;
}

/**
 * These fields start null, and their getters return null until something sets them.
 */
ArrayList<String> list;
 
 ArrayList<String> list1;

 public String getEdit() {
	return edit;
}

public void setEdit(String edit) {
	this.edit = edit;
}

ArrayList<HashMap<String, String>> listItem;

 String edit;

 JSONArray array;
 String string;

 public JSONArray getArray() {
	return array;
}

public void setArray(JSONArray array) {
	this.array = array;
}

public String getString() {
	return string;
}

public void setString(String string) {
	this.string = string;
}

String ss[];

@Override  
 public void onCreate() {

  try {

   // 在这里初始化 SDK

   AVOSCloud.initialize(this,

     "YOUR_APP_ID",

     "YOUR_APP_KEY");

   PushService.setDefaultPushCallback(this, WelcomeActivity.class);

   // Pushes go to WelcomeActivity both by default and for the "public" channel.
   PushService.subscribe(this, "public", WelcomeActivity.class);

   SharedPreferences appPrefs = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);

   String userid = appPrefs.getString("kUID_KEY", "");

   // A missing "kUID_KEY" reads as the empty default and selects the branch that saves the
   // installation without a user id.
   if (userid.isEmpty() || userid.equals("")) {

    AVInstallation.getCurrentInstallation().saveInBackground();

   } else {

    AVInstallation pushObject = AVInstallation.getCurrentInstallation();

    // The stored id is saved on the installation record under "kuserid".
    pushObject.put("kuserid", userid);

    pushObject.saveInBackground();

   }

  } catch (NullPointerException e) {

   // A NullPointerException from any setup step is only logged: the remaining steps are skipped,
   // but super.onCreate still runs.
   Log.d("jjj", e.toString());

  }

  super.onCreate();

 }


 

 public int getCurIndex() {
  return curIndex;
 }

 public void setCurIndex(int curIndex) {
  this.curIndex = curIndex;
 }

 @Override  
 public void onTerminate() {
  super.onTerminate();
 }
}
