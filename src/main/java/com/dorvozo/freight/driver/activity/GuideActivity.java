/*
 * Runs a three-page swipe guide whose dot indicators follow the swipe and, as soon as the screen
 * is created, posts device details to a server endpoint. onCreate first splits the two dot colours
 * into channels and looks up the dots, then attaches the ViewPager with this activity as its page
 * listener. While a finger drags, onPageScrolled blends the colours of the current and next dot in
 * proportion to the swipe offset. When a page settles, onPageSelected snaps the colours and
 * animates dot sizes through ViewWrapper, remembering the last selected index for the next call.
 */
package com.dorvozo.freight.driver.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.adapter.GuideViewPagerAdapter;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.widget.Contants;
import com.dorvozo.freight.widget.DotView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class GuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private ViewPager vp;
	private GuideViewPagerAdapter vpAdapter;
	/**
	 * Both colours are opaque ARGB values; only their red, green and blue bytes are used for
	 * blending.
	 */
	private int colorSelected=0xffffffff;//选中颜色
	private int colorNormal=0xffbfbfbf;//正常颜色
	/**
	 * Per-channel values from 0 to 255, filled by initColor and read on every scroll callback.
	 */
	private int blueSelected,redSelected,greenSelected;
	private int blueNormal,redNormal,greenNormal;
	
	private int dotSizeSelected;
	private int dotSizeNormal;
	/**
	 * One dot per page, indexed by page position; the bound 3 is repeated in initDots and
	 * onPageScrolled.
	 */
	private DotView[] dots;
	private int[] ids={R.id.dv_dot_0,R.id.dv_dot_1,R.id.dv_dot_2};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// initColor and initDots run before initViews so the channel fields and the dots array are
		// ready before the pager can deliver any page callback.
		initColor();
		initDots();
		initViews();
		//提交设备唯一标识符
		commitEquipmentMsg();
	}
	
	/**
	 * 拆分颜色
	 */
	private void initColor(){
		// Shift then mask picks one byte: for 0xffbfbfbf, (c >> 16) & 0xff gives 0xbf, that is
		// 191, as its red value.
		redSelected=colorSelected>>16&0x000000ff;
		greenSelected=colorSelected>>8&0x000000ff;
		blueSelected=colorSelected&0x000000ff;
		
		redNormal=colorNormal>>16&0x000000ff;
		greenNormal=colorNormal>>8&0x000000ff;
		blueNormal=colorNormal&0x000000ff;
		
		// Sizes are converted once to pixels because ViewWrapper writes them straight into layout
		// params.
		dotSizeSelected=(int) dipToPx(15);
		dotSizeNormal=(int) dipToPx(10);
		
	}
	
	
	/**
	 * 初始化dots。直接在布局文件中写好，在这里获取后存入dots
	 */
	private void initDots(){
		dots=new DotView[3];
		for(int i=0;i<3;i++)			
				dots[i]=(DotView) findViewById(ids[i]);
	
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViews() {
		vpAdapter = new GuideViewPagerAdapter(this.getSupportFragmentManager());
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}
	/**
	 * 得到本机设备Mac地址
	 * @return
	 */
	public String getLocalMacAddress() {
		// Returns whatever WifiInfo reports for the current connection; no connection check is
		// made here.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	/**
	 * 提交设备唯一标识符
	 */
	private void commitEquipmentMsg() {		
		// Builds a form POST of OS, device, push and user details; push_id and user_id fall back
		// to an empty string when SpUtil holds nothing.
		TelephonyManager   tm   =   (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE); 
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		//app_id
		params.addBodyParameter("app_id", "android");
		//系统SDK版本
		params.addBodyParameter("version_number", Build.VERSION.SDK);
		//客户端类型
		params.addBodyParameter("agent_id", "1");
		//客户端机器码，DEVICE_ID
		params.addBodyParameter("device_id",tm.getDeviceId());
		//mac地址
		params.addBodyParameter("mac_address", getLocalMacAddress());
		//设备型号
		params.addBodyParameter("model", Build.MODEL);
		//推送ID
		params.addBodyParameter("push_id", SpUtil.getString("registerid", ""));
		//用户ID
		params.addBodyParameter("user_id", SpUtil.getString("user_id", ""));
		// Success and failure are only logged, so the guide carries on whatever the server
		// answers.
		httpUtils.send(HttpRequest.HttpMethod.POST, Contants.USER_LOGIN,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.e(arg1);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.e(arg0.result);
			}
		});
	}

	/**
	 * 直接用onPageScrolled方法实现颜色改变。手指滑动时positionOffset为0~1之间的小数
	 */

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Linear blend by positionOffset t: dot[position] goes from selected at t=0 to normal at t=1,
	 * and the next dot does the reverse. With t=0.5, red = 191*0.5 + 0.5*255 = 223.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// 当前页的颜色
		int red = (int) (redNormal * positionOffset + (1 - positionOffset)
				* redSelected);
		int green = (int) (greenNormal * positionOffset + (1 - positionOffset)
				* greenSelected);
		int blue = (int) (blueNormal * positionOffset + (1 - positionOffset)
				* blueSelected);
		int afterColor = 0xff << 24| red << 16| green << 8| blue;
		// position is the page on the left of the swipe; the next dot only exists while position+1
		// is below 3, so on the last page only its own dot is recoloured.
		dots[position].setColor(afterColor);
		//超过最后一页溢出
		if(position+1<3){
			// 当前页的下一页的颜色
			red = (int) (redSelected * positionOffset + (1 - positionOffset)
					* redNormal);
			green = (int) (greenSelected * positionOffset + (1 - positionOffset)
					* greenNormal);
			blue = (int) (blueSelected * positionOffset + (1 - positionOffset)
					* blueNormal);
			// Alpha is forced to 0xff so the blended dot stays opaque.
			int beforeColor =0xff << 24|red<< 16| green << 8| blue;
			dots[position+1].setColor(beforeColor);
		}
		


	}
	/**
	 * 上次被选择的dot
	 */
	int indexLastSelect=-1;

	
	@Override
	public void onPageSelected(int index) {
		//选中项生成动画与颜色改变
		dots[index].setColor(colorSelected);
		// The selected dot grows from the normal to the selected size over 200 ms; ViewWrapper
		// gives the animator a size property to drive.
		ViewWrapper vwSelected=new ViewWrapper(dots[index]);
		ObjectAnimator.ofInt(vwSelected,"size",dotSizeNormal,dotSizeSelected).setDuration(200).start();
		
		//如果之前选择过，则要把之前选择的变小
		if(indexLastSelect!=-1){
			dots[indexLastSelect].setColor(colorNormal);
			ViewWrapper vwNormal=new ViewWrapper(dots[indexLastSelect]);
			ObjectAnimator.ofInt(vwNormal,"size",dotSizeSelected,dotSizeNormal).setDuration(200).start();
		}
		else
		{
			//播放第一个小圆点的退出动画
			dots[0].setColor(colorNormal);
			// On the first selection no index is recorded yet, so dot 0 is treated as the previous
			// one and shrunk.
			ViewWrapper vwNormal=new ViewWrapper(dots[0]);
			ObjectAnimator.ofInt(vwNormal,"size",dotSizeSelected,dotSizeNormal).setDuration(200).start();
		}
		// Stored so the next selection knows which dot to shrink.
		indexLastSelect=index;
		
	}
	/**
	 * dp转化为px
	 * @param dp
	 * @return
	 */
	private float dipToPx(float dp){
		// Scales by screen density: at a density of 2, 15 dp becomes 30 px.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
		
	}
	/**
	 * 包装view，使属性动画可以通过size同时设置view的宽和高
	 *
	 */
	private static class ViewWrapper {  
	    /**
	     * ObjectAnimator finds getSize and setSize by reflection from the name "size", which a
	     * plain View lacks.
	     */
	    private View mTarget;  
	  
	    public ViewWrapper(View target) {  
	        mTarget = target;  
	    }  
	  
	    /**
	     * Reads width only; setSize keeps width and height equal.
	     */
	    public int getSize() {
            return mTarget.getLayoutParams().width;
        }
	    /**
	     * requestLayout is needed because editing the params object alone does not re-measure the
	     * view.
	     */
	    public void setSize(int size) {
            mTarget.getLayoutParams().width = size;
            mTarget.getLayoutParams().height = size;
            mTarget.requestLayout();
        }
    }  

}
