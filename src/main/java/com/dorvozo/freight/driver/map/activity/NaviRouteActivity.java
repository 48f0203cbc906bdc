/*
 * Route-preview screen that takes the destination from the launching Intent, gets the start point
 * from LocationService and asks the shared AMapNavi for a fastest-time driving route. Control
 * flows from onCreate to bindService, then to onServiceConnected, which registers a location
 * listener. Each location fix calls calculateDriveRoute, and AMapNavi reports back through
 * onCalculateRouteSuccess or onCalculateRouteFailure. Success draws the route, shows time and
 * distance, and sets mIsCalculateRouteSuccess, which startGPSNavi checks before opening
 * NaviActivity. When no destination title is supplied, an asynchronous reverse geocode fills the
 * end label. onDestroy unbinds the service and detaches this listener from the navigation
 * singleton.
 */
package com.dorvozo.freight.driver.map.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.service.LocationService;
import com.dorvozo.freight.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 功能:计算路线页面
 */
public class NaviRouteActivity extends Activity implements
        AMapNaviListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, RouteSearch.OnRouteSearchListener {
    // 地图对象
    @ViewInject(R.id.map)
    private MapView mMapView;
    @ViewInject(R.id.left_btn)
    private ImageView mLeftBtn;
    @ViewInject(R.id.tv_end)
    private TextView tvEnd;
    @ViewInject(R.id.tv_time_distance)
    private TextView tvTimeDistance;
    @ViewInject(R.id.tv_to_navi)
    private TextView tvToNavi;
    @ViewInject(R.id.tv_start)
    private TextView tvStart;

    // 导航对象(单例)
    private AMapNavi mAMapNavi;
    private AMap mAMap;

    private RouteOverLay mRouteOverLay;

    /**
     * Null until the service connection delivers the binder.
     */
    private LocationService.LocationServiceBinder mBinder = null;

    // 起点坐标集合
    private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    // 终点坐标集合
    private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    private NaviLatLng mNaviStart;
    private NaviLatLng mNaviEnd;

    // 路径规划是否成功
    private boolean mIsCalculateRouteSuccess = false;

    /**
     * Binding is asynchronous, so no route is calculated until this connection receives the binder
     * and then a location fix.
     */
    private ServiceConnection mConnection = new LocationServiceConnection();
    private GeocodeSearch geocodeSearch;
    private String endTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi_route);
        initView(savedInstanceState);

        //起点由定位服务获取
        //终点由接收的Intent获取
        endTitle = getIntent().getStringExtra("endTitle");
        // The destination list holds this single point and is passed unchanged to every route
        // calculation.
        mNaviEnd = (NaviLatLng) getIntent().getParcelableExtra("endLatLng");
        mEndPoints.add(mNaviEnd);
        bindService(new Intent(getApplicationContext(), LocationService.class), mConnection, BIND_AUTO_CREATE);
        ToastUtils.showToast("定位中");
        // Without a title the end label is filled later by onRegeocodeSearched; with a title it is
        // set right away and no geocode search is created.
        if(TextUtils.isEmpty(endTitle)) {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
            if (mNaviEnd != null) {
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(mNaviEnd.getLatitude(), mNaviEnd.getLongitude()), 200,
                        GeocodeSearch.AMAP);// 第一个参数表示经纬度点，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                geocodeSearch.getFromLocationAsyn(query);


            } else {
                Toast.makeText(this, "终点无效", Toast.LENGTH_SHORT).show();
            }
        }else{
            tvEnd.setText("终点  "+endTitle);
        }
    }


    // 初始化View和地图对象
    private void initView(Bundle savedInstanceState) {
        // Must run first, because the @ViewInject fields such as mMapView stay null until
        // injection.
        ViewUtils.inject(this);
        // AMapNavi is a singleton, so registering here routes its calculation callbacks to this
        // activity until onDestroy removes the listener.
        mAMapNavi = AMapNavi.getInstance(this);
        mAMapNavi.setAMapNaviListener(this);
        // The map view needs the saved state before getMap is called; its later lifecycle calls
        // are forwarded in onResume, onPause and onDestroy.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mRouteOverLay = new RouteOverLay(mAMap, null);

        mLeftBtn.setOnClickListener(this);
        tvToNavi.setOnClickListener(this);
    }


    /**
     * 计算行车路线
     */
    private void calculateDriveRoute(int type) {
        ToastUtils.showToast("路线规划中");

        // GPS must start before a calculation is requested; a false return from either call ends
        // with only a toast.
        boolean gpsStarted = mAMapNavi.startGPS();
        if (gpsStarted) {

            // The success branch below is empty because the route result arrives later through
            // onCalculateRouteSuccess or onCalculateRouteFailure; no waypoints are passed.
            boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, type);
            if (isSuccess) {
            } else {
                ToastUtils.showToast("路线计算失败,检查参数情况");
            }
        } else {
            ToastUtils.showToast("启动GPS失败");
        }

    }

    /**
     * 路径规划成功后启动gps导航
     */
    private void startGPSNavi() {
        // The flag becomes true only when a calculation succeeds with a non-null path, so tapping
        // earlier only shows a toast.
        if (mIsCalculateRouteSuccess) {
            Intent intent = new Intent(this,
                    NaviActivity.class);
            // With this flag, an existing NaviActivity in the task is brought to the front instead
            // of a second one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            ToastUtils.showToast("等待路径规划后，再进行导航");
        }
    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int arg0) {

    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        // Reset so a success from an earlier location fix cannot open navigation after a later
        // calculation failed.
        mIsCalculateRouteSuccess = false;
        ToastUtils.showToast("路径规划出错：" + errorInfo);
        LogUtils.e("路径规划出错：" + errorInfo);
    }


    @Override
    public void onCalculateRouteSuccess() {
        ToastUtils.showToast("路径规划完成");

        //初始化routeOverlay
        AMapNaviPath aMapNaviPath = mAMapNavi.getNaviPath();
        if (aMapNaviPath != null) {
            mRouteOverLay.setRouteInfo(aMapNaviPath);
            mRouteOverLay.addToMap();
            mIsCalculateRouteSuccess = true;

            // Converts to kilometres and truncates to one decimal place: 12345 becomes 12.345,
            // then 123.45, then 123, then 12.3.
            String distance = (int) (aMapNaviPath
                    .getAllLength() / 1000.0 * 10) / 10.0 + "公里";
            int seconds = aMapNaviPath.getAllTime();
            String time;
            // Hours appear only when the integer hour count exceeds 1: 5400 s gives 1, so it shows
            // 90分钟, while 9000 s shows 2小时30分钟.
            if (seconds / 3600 > 1) {// 小时 (时+分钟)
                time = seconds / 3600 + "小时" + (seconds % 3600) / 60 + "分钟";
            } else {// 分钟 (分钟)
                time = seconds / 60 + "分钟";
            }

            tvTimeDistance.setText(time + "（" + distance + "）");
        }
    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetNavigationText(int arg0, String arg1) {

    }

    @Override
    public void onGpsOpenStatus(boolean arg0) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation arg0) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo arg0) {

    }

    @Override
    @Deprecated
    public void onNaviInfoUpdated(AMapNaviInfo arg0) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onStartNavi(int arg0) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 友盟统计
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); // 友盟统计
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mConnection);
        mMapView.onDestroy();
        mRouteOverLay.destroy();
        // Detaches this activity from the singleton so later navigation callbacks do not reach a
        // destroyed screen.
        AMapNavi.getInstance(this).removeAMapNaviListener(this);
    }


    private class LocationServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.e("计算路线与LocationService解绑");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.e("计算路线绑定LocationService");
            // The cast relies on LocationService returning its own binder type from onBind.
            mBinder = (LocationService.LocationServiceBinder) service;
            //添加回调
            mBinder.setListener(new LocationService.LocationListener() {
                @Override
                public void onSuccess(NaviLatLng mNaviStart) {
                    // Each location fix replaces the start point and starts a new route
                    // calculation from it.
                    NaviRouteActivity.this.mNaviStart = mNaviStart;
                    // Clearing first keeps exactly one start point, the latest fix, so each
                    // recalculation starts from the current position.
                    mStartPoints.clear();
                    mStartPoints.add(NaviRouteActivity.this.mNaviStart);
                    calculateDriveRoute(AMapNavi.DrivingFastestTime);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.tv_to_navi:
                startGPSNavi();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int i) {
        // Only result code 0 updates the label, and only when a formatted address is present;
        // otherwise the end label is left unchanged.
        if (i == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                tvEnd.setText("终点  "+addressName);
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        // Only logs the result; the route drawn on the map comes from AMapNavi, not RouteSearch.
        LogUtils.d(driveRouteResult.toString());
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }
}
