/*
 * Serves only as a container: it inflates an empty frame layout and places a new MineFragment in
 * it through a replace transaction. It implements OnLogoutListener, but onLogout takes no action.
 */
package com.dorvozo.freight.driver.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.frame.mine.MineFragment;
import com.elrotro.freight.auth.OnLogoutListener;

public class UserCenterActivity extends Activity implements OnLogoutListener{
	private MineFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局以Fragment作为切换，Activity只作为容器
		setContentView(R.layout.nullframelayout);
		//获得Fragment管理器
		FragmentManager fm = getFragmentManager();
		//开启事务
		FragmentTransaction transaction = fm.beginTransaction();
		fragment = new MineFragment();
		//调用替换方法
		transaction.replace(R.id.null_framelayout, fragment);
		//提交事务
		transaction.commit();
	}
	
	@Override
	public void onLogout() {
		
	}
	

}
