/*
 * Shows nearby vending machines on a map around the user's position and lets a logged-in user scan
 * a machine's QR code to place an order. Once the map finishes loading, location updates start.
 * The first valid fix centres the map, and only then is the map-status listener attached, so every
 * finished pan or zoom turns the screen centre into a `LatLng` and may refetch machines. Fetched
 * machines become marker options in a list shared with the inner overlay class, which draws them
 * and fills the detail panel on a tap. A scan is parsed in `onActivityResult`, checked for five
 * query parameters, and turned into an order that opens the payment screen.
 */
package cn.lannevo.baba.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseActivity;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.fragment.game.GamePayFragment;
import cn.lannevo.baba.fragment.other.UnUsefulLinkFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.machines.MachinesBean;
import cn.lannevo.baba.network.result.order.OrderBean;
import cn.lannevo.baba.util.common.runtimepermissions.PermissionCallback;
import cn.lannevo.baba.util.common.runtimepermissions.PermissionHelper;
import cn.lannevo.baba.util.logger.Logger;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.OverlayManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the map screen itself, the lifecycle methods keep the map view and the location client
 * started and stopped together with the activity.
 */
public class MainActivity extends BaseActivity {


    private ImageView leftImage;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightImage;

    private MapView mapView;
    private RelativeLayout scanLayout;
    private ImageView scanButton;
    private ImageView resetButton;
    private LinearLayout detailLayout;

    private TextView addressText;
    private ImageView machineTypeImage;
    private TextView machineTypeText;
    private TextView machineCodeText;
    private TextView closeText;

    private TextView countText;

    /**
     * Latest fix delivered by `LocationReceiver`; it stays null until the first callback, and
     * `moveToLocation` ignores null, so the reset button does nothing before then.
     */
    private BDLocation currentLocation;
    private BaiduMap baiduMap;
    private UiSettings uiSettings;

    /**
     * Created in `initMap`, but registered as the marker click listener only in `startLocation`,
     * so taps before the map loads reach no handler.
     */
    private MarkerOverlay overlayManager;
    /**
     * One icon per machine type; `getMarkerIcon` picks among these four.
     */
    BitmapDescriptor routineIcon = BitmapDescriptorFactory.fromResource(R.drawable.mian_yinliaoji);
    BitmapDescriptor marqueeIcon = BitmapDescriptorFactory.fromResource(R.drawable.main_maquen);
    BitmapDescriptor bargainIcon = BitmapDescriptorFactory.fromResource(R.drawable.main_lipinji);
    BitmapDescriptor defaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.yijidianwei);

    /**
     * Same list instance that `MarkerOverlay.getOverlayOptions` returns, so `addToMap` draws
     * whatever is in it; it must be cleared before each refill or markers pile up.
     */
    private List<OverlayOptions> overlayOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_content);
        setTitleBarVisible(false);

        findViews();

        /** 初始化左侧按钮 **/
        leftImage.setVisibility(View.VISIBLE);
        // Back arrow simply closes this screen.
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        rightImage.setVisibility(View.INVISIBLE);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Scanning needs a login first; on Android 6+ without camera permission it only asks for
        // it (request code 1) and returns, so the user taps again after granting.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkLogin()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        // The scanner runs in `SimpleScannerActivity`; its result comes back
                        // through `onActivityResult`.
                        new IntentIntegrator(getActivity()).setCaptureActivity(SimpleScannerActivity.class).initiateScan();
                    }
                }
            }
        });

        // Recentres on the last stored fix at zoom 19.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToLocation(currentLocation);
            }
        });

        /** 初始化申请权限 **/
        initPermissions();

        /** 初始化地图 **/
        initMap();

    }


    /**
     * Returns true when logged in; otherwise it opens the login screen with request code 1004 and
     * returns false so the caller drops its action. `onActivityResult` ignores 1004, so nothing
     * resumes after login.
     */
    private boolean checkLogin() {
        if (UserManager.getInstance().isLoggedIn()) {
            return true;
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 1004);
            return false;
        }
    }


    private void findViews() {
        leftImage = findViewById(R.id.iv_left);
        titleText = findViewById(R.id.tv_title);
        rightText = findViewById(R.id.tv_right);
        rightImage = findViewById(R.id.iv_right);
        countText = findViewById(R.id.tv_count);
        mapView = findViewById(R.id.bmapView);
        scanLayout = findViewById(R.id.rl_scan);
        scanButton = findViewById(R.id.ll_scan);
        resetButton = findViewById(R.id.iv_reset);
        detailLayout = findViewById(R.id.ll_detail);

        addressText = findViewById(R.id.tv_address);
        machineTypeImage = findViewById(R.id.iv_machine_type);
        machineTypeText = findViewById(R.id.tv_machine_type);
        machineCodeText = findViewById(R.id.tv_machine_code);
        closeText = findViewById(R.id.tv_close);

        // Title text is fixed here rather than taken from the layout.
        titleText.setText("附近贩卖机");
    }

    /**
     * Both outcomes hide the loading dialog first; success opens `GamePayFragment` with the order
     * returned by the server, and failure shows the server's message.
     */
    private void submitOrder(String orderId, String vmgId, String machineId, String price, String discountPrice) {
        showLoading("正在请求...");
        NetworkApi.Order.saveOrder(orderId, vmgId, machineId, price, discountPrice).subscribe(new ApiObserver<OrderBean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult errorResult) {
                MainActivity.this.hideLoading();
                MainActivity.this.showToast(errorResult.message);
            }

            @Override
            public void onSuccess(OrderBean orderBean) {
                MainActivity.this.hideLoading();
                MainActivity.this.startFragment(GamePayFragment.newInstance(orderBean));
            }
        });
    }

    /**
     * 初始化地图设置
     */
    private void initMap() {

        mapView.showScaleControl(false);// 隐藏对比尺
        mapView.showZoomControls(false);// 隐藏缩放控件地图缩放控制器
        baiduMap = mapView.getMap();
        uiSettings = baiduMap.getUiSettings();

        // Binds the overlay to this map; `loadMachines` later drives it through `removeFromMap`
        // and `addToMap`.
        overlayManager = new MarkerOverlay(baiduMap);

        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置地图为普通模式
        // 隐藏地图的第二个子控件（logo或缩放控件）
        View child = mapView.getChildAt(1);
        // Hidden only when the second child is an `ImageView` or `ZoomControls`, so a different
        // child layout is left untouched.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // Rotation and overlook stay off, so the map stays flat and north-up; only pinch zoom is
        // allowed.
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);

        // Location starts only after the map has loaded, so the first fix can animate a map that
        // is ready.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                startLocation();
            }
        });

    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // The client must exist before `configLocationOption` runs, because that method writes to
        // this field; the only caller is the map-loaded callback.
        locationClient = new LocationClient(getApplicationContext());

        // configure location option
        configLocationOption();

        // register location listener
        locationClient.registerLocationListener(locationListener);

        // start to request location data.
        locationClient.start();

        // Marker taps go to `MarkerOverlay.onMarkerClick`.
        baiduMap.setOnMarkerClickListener(overlayManager);
    }


    /**
     * 当前坐标点（画面中心点）
     */
    private BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Centre of the map view in screen pixels: the view's screen offset plus half its
            // size. Example: a 1080x1600 view at (0,200) gives point (540,1000).
            int[] mapViewLocation = new int[2];
            mapView.getLocationOnScreen(mapViewLocation);
            Point point = new Point(mapViewLocation[0] + mapView.getWidth() / 2, mapViewLocation[1] + mapView.getHeight() / 2);
            LatLng latLng = baiduMap.getProjection().fromScreenLocation(point);
            Logger.log(latLng.latitude + "--" + latLng.longitude);

            // Every finished pan or zoom reaches here, including the first centring animation;
            // `loadMachines` decides whether to refetch.
            loadMachines(latLng);
        }
    };

    /**
     * Null until the first load, so the first call always fetches.
     */
    private LatLng lastCenter = null;

    /**
     * Uses a box of 0.001 degrees on each axis, not a distance. Example: (30.0000,120.0000)
     * against (30.0008,119.9995) counts as nearby and is skipped, while a latitude of 30.0015
     * triggers a fetch.
     */
    private boolean isNearby(LatLng center, LatLng lastCenter) {
        return Math.abs(center.latitude - lastCenter.latitude) <= 0.001
                && Math.abs(center.longitude - lastCenter.longitude) <= 0.001;
    }

    /**
     * `lastCenter` is updated before the request, so a failed request is not retried until the
     * centre leaves the box. `getMachines` takes no arguments; the centre only gates when a
     * refetch happens.
     */
    private void loadMachines(LatLng center) {
        if (lastCenter == null) {
            lastCenter = center;
        } else {
            if (isNearby(center, lastCenter)) {
                return;
            } else {
                lastCenter = center;
            }
        }
        NetworkApi.Machine.getMachines().subscribe(new ApiObserver<List<MachinesBean>>(getPageContext()) {

            @Override
            public void onFailure(ErrorResult errorResult) {
                // A failure also clears the markers, so no stale machines stay on screen.
                overlayOptions.clear();
                overlayManager.removeFromMap();
            }

            @Override
            public void onSuccess(List<MachinesBean> machinesBeen) {
                // Old options are cleared and removed from the map before the new set is built.
                overlayOptions.clear();
                overlayManager.removeFromMap();
                for (MachinesBean machinesBean : machinesBeen) {
                    Bundle bundle = new Bundle();
                    // The whole bean travels on the marker under key "index", which
                    // `onMarkerClick` reads back.
                    bundle.putSerializable("index", machinesBean);
                    // `bvmCoordinateY` is used as latitude and `bvmCoordinateX` as longitude.
                    OverlayOptions option = new MarkerOptions()
                            .position(new LatLng(machinesBean.bvmCoordinateY, machinesBean.bvmCoordinateX))
                            .extraInfo(bundle)
                            .icon(getMarkerIcon(machinesBean));
                    overlayOptions.add(option);
                }
                // Draws every option now in the shared list.
                overlayManager.addToMap();
            }
        });
    }

    /**
     * An empty `bvmCode` gives the default icon whatever the type. Otherwise the exact,
     * case-sensitive type string picks the icon, and unknown types fall back to default. `equals`
     * is called on `bvmType`, so it is expected to be set whenever `bvmCode` is.
     */
    private BitmapDescriptor getMarkerIcon(MachinesBean machinesBean) {
        if (TextUtils.isEmpty(machinesBean.bvmCode)) {
            return defaultIcon;
        } else {
            if (machinesBean.bvmType.equals("ROUTIN")) {
                return routineIcon;
            } else if (machinesBean.bvmType.equals("MARQUEE")) {
                return marqueeIcon;
            } else if (machinesBean.bvmType.equals("BARGIN")) {
                return bargainIcon;
            }
            return defaultIcon;
        }
    }

    /**
     * Adapter between the shared options list and the map: it supplies the markers and handles
     * their taps.
     */
    private class MarkerOverlay extends OverlayManager {

        public MarkerOverlay(BaiduMap p) {
            super(p);
        }

        @Override
        public List<OverlayOptions> getOverlayOptions() {
            // Returns the live list, not a copy, so changes in `loadMachines` show on the next
            // `addToMap`.
            return overlayOptions;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            Bundle extraInfo = marker.getExtraInfo();

            // Reads back the bean stored under "index" when the marker was built.
            final MachinesBean machinesBean = (MachinesBean) extraInfo.getSerializable("index");

            detailLayout.setVisibility(View.VISIBLE);

            // Same empty-code rule as `getMarkerIcon`, so a marker drawn with the default icon
            // shows the "not online" panel.
            if (TextUtils.isEmpty(machinesBean.bvmCode)) {
                addressText.setText(machinesBean.bvmAddress);
                machineTypeImage.setImageResource(R.drawable.yijidianwei);
                machineTypeText.setText("未上线");
                machineCodeText.setText("机器编号: 无");
                closeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                addressText.setText(machinesBean.bvmAddress);
                if (machinesBean.bvmType.equals("ROUTIN")) {
                    machineTypeImage.setImageResource(R.drawable.mian_yinliaoji);
                    machineTypeText.setText("爱心返利机");
                } else if (machinesBean.bvmType.equals("MARQUEE")) {
                    machineTypeImage.setImageResource(R.drawable.main_maquen);
                    machineTypeText.setText("跑马灯机");
                } else if (machinesBean.bvmType.equals("BARGIN")) {
                    machineTypeImage.setImageResource(R.drawable.main_lipinji);
                    machineTypeText.setText("爱心机");
                }
                // The code is shown only in this branch; the other branch shows a fixed "none"
                // label.
                machineCodeText.setText("机器编号: " + machinesBean.bvmCode);
                closeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailLayout.setVisibility(View.GONE);
                    }
                });
            }
            Logger.log(machinesBean.toString());
            return false;

        }

        @Override
        public boolean onPolylineClick(Polyline polyline) {
            return false;
        }
    }

    /**
     * Hands the permission request to `PermissionHelper`; both callbacks are empty, so the outcome
     * does not change this screen's flow.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initPermissions() {
        PermissionHelper.getInstance().requestPermissions(this, new PermissionCallback() {

            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not passed on, so the camera request from the scan button also goes
        // to the helper.
        PermissionHelper.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * Results from login (1004) are skipped entirely, including the superclass call. If the
     * invalid-link page (2021) returns OK, the scanner opens again. `parseActivityResult` yields
     * null for request codes that are not the scanner's, so only real scans reach
     * `handleScanResult`.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.log(requestCode + "-" + resultCode);
        // 登录页返回时不做处理
        if (requestCode != 1004) {
            if (requestCode == 2021 && resultCode == RESULT_OK) {
                new IntentIntegrator(getActivity()).setCaptureActivity(SimpleScannerActivity.class).initiateScan();
            }
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null) {
                if (result.getContents() == null) {
                    Log.d("MainActivity", "Cancelled scan");
                } else {
                    Log.d("MainActivity", "Scanned");
                    handleScanResult(result.getContents());
                }
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 处理扫码结果
     */
    private void handleScanResult(String result) {
        Logger.log(result);
        try {
            Uri uri = Uri.parse(result);
            String authority = uri.getAuthority();
            String orderId = uri.getQueryParameter("mOrderId");
            String vmgId = uri.getQueryParameter("vmgId");
            String machineId = uri.getQueryParameter("machineId");
            String price = uri.getQueryParameter("price");
            String discountPrice = uri.getQueryParameter("discountPrice");
            Logger.log(authority);
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(vmgId) || TextUtils.isEmpty(machineId) ||
                    TextUtils.isEmpty(price) || TextUtils.isEmpty(discountPrice)) {
                FragmentHolderActivity.startForResult(getActivity(), UnUsefulLinkFragment.newInstance(), 2021);
            } else {
                submitOrder(orderId, vmgId, machineId, price, discountPrice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Uri Parse Error");
            FragmentHolderActivity.startForResult(getActivity(), UnUsefulLinkFragment.newInstance(), 2021);
        }
    }

    @Override
    public void onMainTheadEvent(EventHolder eventHolder) {
        super.onMainTheadEvent(eventHolder);
        switch (eventHolder.getEventTag()) {
            case LoginSuccess:
                PushAgent.getInstance(this).addAlias(UserManager.getInstance().getUserId(), "BaBaApp", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                        Logger.log(s);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * `locationClient` is null if the map never loaded, hence the check; `baiduMap` is always set
     * in `onCreate`.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
        }
        baiduMap.setMyLocationEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (locationClient != null) {
            locationClient.start();
        }
        refreshState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location and the map rest while the screen is away; onResume starts them again.
        mapView.onPause();
        if (locationClient != null) {
            locationClient.stop();
        }
    }


    /**
     * Stores every fix in `currentLocation`, and centres the map only on the first one that passes
     * the sign check.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            currentLocation = location;

            if (isFirstLocate) {
                // A negative latitude or longitude is skipped without clearing `isFirstLocate`, so
                // the next fix tries again. Example: 39.9, 116.4 passes.
                if (location.getLatitude() < 0 || location.getLongitude() < 0) {
                    return;
                }
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                isFirstLocate = false;
                // Zoom 19 matches the reset button and `moveToLocation`.
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(ll, 19);
                baiduMap.animateMapStatus(update);
                // Attached only after the first centring, so the first machine load runs when this
                // animation finishes.
                baiduMap.setOnMapStatusChangeListener(mapStatusListener);
            }


            //获取定位时间
            String time = location.getTime();
            //获取定位类型
            int locType = location.getLocType();
            //获取纬度
            double latitude = location.getLatitude();
            //获取经度
            double longitude = location.getLongitude();
            //获取定位精准度
            float radius = location.getRadius();
            //获取地址信息
            String addrStr = location.getAddrStr();
            //获取国家
            String country = location.getCountry();
            //获取国家编码
            String countryCode = location.getCountryCode();
            //获取城市
            String city = location.getCity();
            //获取城市编码
            String cityCode = location.getCityCode();
            //获取行政区域
            String district = location.getDistrict();
            //获取街道
            String street = location.getStreet();
            //获取门牌号
            String streetNumber = location.getStreetNumber();
            //获取位置描述
            String locationDescribe = location.getLocationDescribe();
            //获取POI列表
            List<Poi> poiList = location.getPoiList();
            //获取室内定位建筑物
            String buildingID = location.getBuildingID();
            //建筑物名称
            String name = location.getBuildingName();
            //楼层
            String floor = location.getFloor();
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                // GPS定位结果，GPS定位成功
                float speed = location.getSpeed();
                int gpsSatelliteNumbers = location.getSatelliteNumber();
                double altitude = location.getAltitude();
                float direction = location.getDirection();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 网络定位结果，网络定位成功
                String operators = location.getOperators();
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                // 离线定位结果
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                //服务器错误，检查AK，SHA1和包名是否和百度申请一致
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                //网络不通导致定位失败，请检查网络是否通畅
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                //无法获取有效定位依据，请检查运营商网络或者WiFi网络是否正常开启，尝试重新请求定位
            }

        }

        @Override
        public void onConnectHotSpotMessage(String hotSpotMessage, int hotSpotState) {
        }
    }

    /**
     * Null until `startLocation`; the lifecycle methods check for that before using it.
     */
    public LocationClient locationClient = null;
    public BDLocationListener locationListener = new LocationReceiver();
    /**
     * Read and cleared inside the location callback; true until the first valid fix.
     */
    private volatile boolean isFirstLocate = true;

    /**
     * 配置定位SDK参数
     */
    private void configLocationOption() {
        LocationClientOption locationOption = new LocationClientOption();
        //设置定位模式为低功耗
        locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        //设置返回经纬度坐标类型
        //bd09ll：百度经纬度坐标；
        locationOption.setCoorType("bd09ll");
        //设置发起定位请求的间隔，单位ms
        locationOption.setScanSpan(5000);
        //设置是否需要过滤GPS仿真结果
        locationOption.setEnableSimulateGps(false);
        // Address, location description and POI list are requested; the callback reads these
        // fields from each fix.
        locationOption.setIsNeedAddress(true);
        locationOption.setOpenGps(true);
        locationOption.setLocationNotify(false);
        locationOption.setIsNeedLocationDescribe(true);
        locationOption.setIsNeedLocationPoiList(true);
        locationOption.setIgnoreKillProcess(true);
        // Applied before `start()`, because `startLocation` calls this method first.
        locationClient.setLocOption(locationOption);
    }


    /**
     * Pans to the fix, then zooms to 19 as a second animation; a null fix does nothing.
     */
    private void moveToLocation(BDLocation location) {
        if (location != null) {
            MapStatusUpdate upate = MapStatusUpdateFactory
                    .newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            baiduMap.animateMapStatus(upate);
            MapStatusUpdate updateZoom = MapStatusUpdateFactory.zoomTo(19f);
            baiduMap.animateMapStatus(updateZoom);
            if (baiduMap.getLocationData() != null
                    && baiduMap.getLocationData().latitude == location.getLatitude()
                    && baiduMap.getLocationData().longitude == location.getLongitude()) {
            }
        }
    }
}
