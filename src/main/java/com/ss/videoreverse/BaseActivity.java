/*
 * Base for activities that host fragments in one container chosen by the subclass. It swaps
 * fragments with or without a back-stack entry.
 */
package com.ss.videoreverse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ss.videoreverse.Fragment.BaseFragment;

public abstract class BaseActivity extends AppCompatActivity {

	abstract public int getFragmentContainerId();

	public void addFragment(Fragment fragment, boolean backToStack){

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(getFragmentContainerId(), fragment);
		if (backToStack){
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	public void replaceFragment(BaseFragment fragment, boolean backToStack){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(getFragmentContainerId(), fragment);
		if (backToStack){
			ft.addToBackStack(null);
		}
		ft.commit();
	}
	
	@Override
	public void onBackPressed() {
		// With one back-stack entry or none, back finishes the activity rather than popping to a
		// state with an empty container.
		if(getSupportFragmentManager().getBackStackEntryCount()<= 1){
			finish();
		}else{
			super.onBackPressed();
		}
	}

}
