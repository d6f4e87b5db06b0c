/*
 * Lets the user switch between two list fragments shown in the framelayout container, and links to
 * the publish and fans screens. The radio group's listener builds a new fragment on each change
 * and replaces whatever the container holds. Checking "all" in onCreate fires that listener, so
 * AllFragment is already showing when the screen first appears. The fans link starts FansActivity
 * with extra "or" set to 1, which makes that screen load the signed-in user's own list, and then
 * closes this screen.
 */
package com.BravoZa.boinradio.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.BravoZa.boinradio.PublishActivity;
import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.fragment.AllFragment;
import com.BravoZa.boinradio.fragment.FriendsFragment;

public class AnchorActivity extends Activity {
	LinearLayout fans_lin;
	LinearLayout online_lin;
	LinearLayout anchor_lin;
	RadioGroup anchor_radiodroup;
	RadioButton all;
	Button publish;
	/**
	 * Each check change builds a new fragment and replaces the current one, so a fragment's state
	 * is lost when the user switches tabs.
	 */
	RadioGroup.OnCheckedChangeListener listener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.all:
				Fragment fragmenthp = new AllFragment();
	             FragmentManager fmangerhp = getFragmentManager();
				FragmentTransaction ftranhp = fmangerhp.beginTransaction();
				ftranhp.replace(R.id.framelayout, fragmenthp);
				ftranhp.commit();
				break;
			case R.id.friends:
				Fragment fragmentmessage = new FriendsFragment();
	             FragmentManager fmangermessage = getFragmentManager();
				FragmentTransaction ftranmessage = fmangermessage.beginTransaction();
				ftranmessage.replace(R.id.framelayout, fragmentmessage);
				ftranmessage.commit();
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anchor);
		fans_lin=(LinearLayout) findViewById(R.id.fans_lin);
		online_lin=(LinearLayout) findViewById(R.id.online_lin);
		anchor_lin=(LinearLayout) findViewById(R.id.anchor_lin);
		all=(RadioButton) findViewById(R.id.all);
		publish=(Button) findViewById(R.id.publish);
		online_lin.setOnClickListener(click);
		fans_lin.setOnClickListener(click);
		anchor_radiodroup=(RadioGroup) findViewById(R.id.anchor_radiodroup);
		anchor_radiodroup.setOnCheckedChangeListener(listener);
		// This must run after setOnCheckedChangeListener, because the check fires the listener and
		// loads AllFragment as the first content. If the order were reversed, the container would
		// stay empty until the user tapped a tab.
		all.setChecked(true);
		publish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent inpublish=new Intent(AnchorActivity.this, PublishActivity.class);
				startActivity(inpublish);
			}
		});
	}
	/**
	 * online_lin just closes this screen. fans_lin opens FansActivity and finishes this one, so
	 * the two screens replace each other instead of stacking.
	 */
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.online_lin:
				finish();
				break;
			case R.id.fans_lin:
				Intent tent=new Intent(AnchorActivity.this, FansActivity.class);
				// With "or" set to 1, FansActivity reads no "userid" extra and sends no touid, so
				// it lists the current user's fans.
				tent.putExtra("or", 1);
				startActivity(tent);
				finish();
		    default:
				break;
			}
		}
	};
}
