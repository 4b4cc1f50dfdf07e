/*
 * Serves as the single entry point of a Bluetooth LE scale SDK. initSdk unpacks and checks a
 * packed configuration against the app id and package name, possibly refreshing it from a server,
 * and sets sdkInitialized and the static currentStatus that many public calls check first.
 * Listener setters create and register broadcast receivers. The connect methods store the device
 * and user in those receivers, build BleScale and BleUser settings and start the service that
 * matches the device type. Results return through QNResultCallback as CheckStatus code and message
 * pairs. Expected order: initSdk, then setDataListener and the other listeners, then discovery and
 * a connect call.
 */
package com.qn.device.out;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNExternalLogManager;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.VaCustomConfig;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.model.WspCustomConfig;
import com.qingniu.scale.model.WspOTAInfo;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qingniu.tape.ble.TapeBleService;
import com.qingniu.tape.model.TapeUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.yl.pack.YLPacker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.internal.core.config.ConfigManager;
import sdk.internal.core.config.UnitConverter;
import sdk.internal.core.receiver.BleStateReceiver;
import sdk.internal.core.receiver.ConnectionEventReceiver;
import sdk.internal.core.receiver.RulerEventReceiver;
import sdk.internal.core.receiver.ScanEventReceiver;
import sdk.internal.core.util.AlgorithmUtils;
import sdk.internal.core.util.AuthConfig;
import sdk.internal.core.util.AuthHttpClient;
import sdk.internal.core.util.CoordinateUtils;
import sdk.internal.core.util.DateUtils;
import sdk.internal.core.util.FileDataParser;
import sdk.internal.core.util.PreferenceStore;
import sdk.internal.core.util.QNLogger;
import sdk.internal.core.util.ScanCheckUtils;
import sdk.internal.core.util.SdkFileUtils;
import sdk.internal.core.util.WeakAsyncTask;
import sdk.internal.core.util.WeightUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部类QNBleApi,除了依赖外部的listener。其他的逻辑都在内部做好判断处理
 * 1.根据网络请求的数据更新本地的appid和packagename
 * 2.连接的方法增加QNUser的判空处理
 **/
public class QNBleApi implements QNUnit {
    /**
     * 设置单例context 必须是applicationContext
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        /**
         * Holds the one shared instance, created lazily by ensureInstance. It keeps only
         * application contexts, so this static reference does not pin an activity.
         */
        private static QNBleApi INSTANCE;

        /**
         * Creates the instance on the first call only. Later calls ignore their context, so the
         * application context that arrives first is the one kept for the life of the process.
         */
        private static void ensureInstance(Context context) {
            if (INSTANCE == null) {
                INSTANCE = new QNBleApi(context);
            }
        }
    }

    private static final String TAG = "QNBleApi-qnsdkX-2.10.4";

    /**
     * Scan identifier that startBleDeviceDiscovery passes to BleScanService.startScan.
     */
    public static final String SCAN_ID = "qn-sdk-scan";

    /**
     * Gate flag for many device calls. It becomes true only in verifyPackageName, after
     * checkAppIdAndPackage returns OK. checkAppIdAndPackage clears it at its start, so a failed
     * re-initialisation also switches off an SDK that was running.
     */
    static boolean sdkInitialized;// 组件初始化标志
    /**
     * Last CheckStatus set by an operation, starting at ERROR_NOT_INIT_SDK; many calls overwrite
     * it before reporting. stopBleDeviceDiscovery, and setNotificationInfo before init, report
     * whatever value it holds at that moment, so their result reflects the previous operation.
     */
    static CheckStatus currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * Handler holding the application context through a weak reference. It runs the delayed end of
     * disconnectByMac and is handed to each ScanEventReceiver.
     */
    private WeakContextHandler contextHandler;
    private Context appContext;
    // 广播接收者
    private ScanEventReceiver discoveryReceiver; //扫描广播接收者
    private DataEventReceiver dataReceiver;  //测量数据广播接收者
    private ScaleEventReceiver scaleEventReceiver;    //设置事件接收者
    private BleStateReceiver bluetoothStateReceiver;
    private ConnectionEventReceiver connectionReceiver;
    private KitchenEventReceiver kitchenReceiver;
    /**
     * Package names allowed by the current configuration, split from its comma-separated list. An
     * empty list lets checkAppIdAndPackage accept any package.
     */
    private List<String> packageNames = new ArrayList<>();// 包名列表
    /**
     * App id given to initSdk, stored before any parsing. decodeFileData compares it
     * case-insensitively with the file's id, and checkAppIdAndPackage compares it exactly with
     * AuthConfig.appId. registerWiFiBleDevice also sends it to the registration task.
     */
    private String appId;
    /**
     * Notification title and content; they stay empty until setNotificationInfo stores new values
     * after init.
     */
    private String notificationTitle = "";
    private String notificationContent = "";

    /**
     * User from the latest successful connect call or from buildProtocolHandler. setDataListener
     * hands it to new receivers. The identify-weight, fat-switch and baby-mode commands refuse to
     * run while it is null.
     */
    private QNUser currentUser; //测量数据时设置的user
    /**
     * Device chosen by the last connect call or by buildProtocolHandler. disconnectByMac, user
     * switching, deletion and the scale commands pick their service from its type flags, and the
     * delayed part of disconnectByMac sets it back to null.
     */
    private QNBleDevice connectedDevice; //当前连接的设备
    /**
     * WiFi settings last built by connectWspDevice or connectUserScaleDevice when their config
     * carries a WiFi config; each such call replaces them.
     */
    private WSPWiFIInfo wifiInfo;
    /**
     * MACs already registered for WiFi. registerWiFiBleDevice returns OK at once for a listed MAC
     * and hands this same list to RegisterDeviceTask.
     */
    private List<String> registeredMacs = new ArrayList<>(); // 已经注册的mac
    /**
     * Callback of the initSdk call in progress. InitTask's load step reads it and afterLoad clears
     * it; the string overload of initSdk sets it too.
     */
    private QNResultCallback initCallback;
    /**
     * Preference store keyed by app id. It holds the time, in milliseconds, of the last server
     * refresh, which requestServerData uses for its 30-minute window.
     */
    private PreferenceStore cacheStore;    //持久化存储工具类

    /**
     * Kitchen scale passed to connectBleKitchenDevice; disconnectByMac checks its MAC before any
     * other device.
     */
    private QNBleKitchenDevice connectedKitchenDevice; //当前连接的厨房秤

    /**
     * Listener from the last non-null setBleDeviceDiscoveryListener call. startBleDeviceDiscovery
     * needs both this field and discoveryReceiver, so clearing the receiver alone is enough to
     * refuse new scans. stopBleDeviceDiscovery calls its onStopScan for broadcast-type devices.
     */
    private QNBleDeviceDiscoveryListener discoveryListener; //记录扫描监听，方便判断
    /**
     * Receiver for tape measure events, replaced on each setBleRulerListener call.
     * connectRulerDevice requires it, and disconnectByMac matches its device's MAC.
     */
    private RulerEventReceiver rulerReceiver;
    /**
     * OTA event receiver from setQNBleOTAListener. connectWspDevice and connectUserScaleDevice
     * refuse an OTA config while it is null, and otherwise give it the device.
     */
    private OTAEventReceiver otaReceiver;

    /**
     * Keeps only application-context references and opens the preference store. Handler's
     * no-argument constructor binds to the Looper of the current thread, so the first getInstance
     * call must come from a thread that has a Looper, and the delayed disconnect step runs on that
     * thread. A new QNConfig is saved into ConfigManager before any caller supplies one.
     */
    private QNBleApi(Context context) {
        appContext = context.getApplicationContext();
        contextHandler = new WeakContextHandler(context.getApplicationContext());
        cacheStore = PreferenceStore.getInstance(context.getApplicationContext());
        //保存默认config
        ConfigManager.getInstance().saveConfig(new QNConfig());
    }

    /**
     * Converts to the application context before the holder sees it, then returns the single
     * shared instance.
     */
    public static QNBleApi getInstance(Context context) {
        InstanceHolder.ensureInstance(context.getApplicationContext());
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化广播接收器
     */
    private void registerConnectionReceivers() {
        // Each receiver is created and registered once, so a repeated initSdk keeps the listeners
        // already set and never delivers an event twice.
        // 连接相关广播
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionEventReceiver();
            IntentFilter connectionIntentFilter = new IntentFilter();
            connectionIntentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
            connectionIntentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
            connectionIntentFilter.addAction("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED");
            connectionIntentFilter.addAction("com.qingniu.ble.BROADCAST_ON_START_INTERACTING");
            connectionIntentFilter.addAction("com.qingniu.ble.DEVICE_READY");
            connectionIntentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECT_OUTTIME");
            // LocalBroadcastManager delivers only intents sent inside this process, so these
            // actions must be broadcast from within the app's own process.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
            localBroadcastManager.registerReceiver(connectionReceiver, connectionIntentFilter);
        }

        // 蓝牙状态监听
        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BleStateReceiver();
            IntentFilter bluetoothStateIntentFilter = new IntentFilter();
            bluetoothStateIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // ACTION_STATE_CHANGED is a system broadcast, so this receiver goes through the
            // context's registerReceiver instead of LocalBroadcastManager. setBleStateListener
            // unregisters it the same way when given null.
            appContext.registerReceiver(bluetoothStateReceiver, bluetoothStateIntentFilter);
        }
    }

    /**
     * Registers dataReceiver, which setDataListener must assign just before. Besides real-time and
     * stored measurements, battery data and height-measure failures, the filter also takes
     * connection-state changes.
     */
    private void registerDataReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA");
        filter.addAction("com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        localBroadcastManager.registerReceiver(dataReceiver, filter);
    }

    /**
     * Registers scaleEventReceiver for results sent back by the device: serial numbers; user
     * registration, deletion and visit replies; sync completion; location and reset;
     * identify-weight; memory mode; fat measurement; and supported functions. Like
     * registerDataReceivers, it needs its receiver assigned first.
     */
    private void registerScaleReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_SN");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");

        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");

        //标脂命令回调
        filter.addAction("com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");
        //配置记忆模式
        filter.addAction("com.qingniu.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT");
        filter.addAction("com.qingniu.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION");

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        localBroadcastManager.registerReceiver(scaleEventReceiver, filter);
    }

    /**
     * Reads the configuration file and passes its cleaned text to decodeFileData. An invalid path,
     * a null read and text that is empty after cleaning all end with ERROR_FIRST_DATA_FILE_URI.
     * isLocal is true when the path is the cached server copy written by requestServerData, which
     * changes how decodeFileData treats the file.
     */
    private void loadFirstDataFile(@NonNull String firstDataFilePath, boolean isLocal, QNResultCallback callback) {
        if (!SdkFileUtils.isValidPath(appContext, firstDataFilePath)) {// 校验文件路径
            QNLogger.error(TAG, "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
            currentStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        String content = SdkFileUtils.readFile(appContext, firstDataFilePath);
        if (content == null) {
            QNLogger.error(TAG, "initSdk--初始化文件地址错误");
            currentStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        // The regex \n removes every newline and trim then drops outer spaces, so a packed string
        // wrapped over several lines becomes one token: "AB\nCD\n" becomes "ABCD".
        content = content.replaceAll("\\n", "").trim();
        QNLogger.error(TAG, "initSdk--初始化文件读取数据:" + content + "；isLocal：" + isLocal);
        // A file holding only newlines and spaces reaches here as an empty string and is rejected
        // before unpacking.
        if (content.isEmpty()) {
            QNLogger.error(TAG, "initSdk--初始化文件读取数据异常,数据为空");
            currentStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        decodeFileData(content, isLocal, callback);
    }

    /**
     * 解析文件
     */
    private void decodeFileData(String content, boolean isLocal, QNResultCallback callback) {
        // Unpacks the text with YLPacker and parses it into FileData. A null parse result ends
        // with ERROR_INIT_FILE.
        String result = YLPacker.unpack(content);
        FileData fileData = FileDataParser.parse(result);
        boolean needRequest = false; // 需要请求网络新的接口
        if (fileData == null) {
            QNLogger.error(TAG, "decodeFileData--解析出来的数据异常：" + result);
            currentStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        } else {
            QNLogger.debug(TAG, "decodeFileData--fileData：" + fileData);
            // A cached copy is ignored when it is older than the loaded AuthConfig or belongs to
            // another app id; the check then runs against what AuthConfig already holds. Example:
            // loaded stamp 200 and cached stamp 150 give 200 > 150, so the cached file is skipped.
            if (isLocal && (AuthConfig.updateTimeStamp > fileData.getUpdateTimeStamp() || !AuthConfig.appId.equals(fileData.getAppId()))) {
                verifyPackageName(callback);
                return;
            }
            // App ids match case-insensitively here. AuthConfig is updated only when the file's
            // package list is empty or its raw text contains this app's package;
            // checkAppIdAndPackage later checks each listed entry exactly.
            if (appId.equalsIgnoreCase(fileData.getAppId())) {
                if (TextUtils.isEmpty(fileData.getPackageNameArray()) || fileData.getPackageNameArray().contains(appContext.getPackageName())) {
                    AuthConfig.update(fileData);
                } else {
                    currentStatus = CheckStatus.ERROR_PACKAGE_NAME;
                    callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                    return;
                }
                // Only a file loaded with isLocal false can ask for a server refresh.
                // requestServerData reloads the cached copy with isLocal true, so that reload
                // cannot start another request.
                if (fileData.getServerType() == 0 && !isLocal) {// 服务器类型为0
                    needRequest = true;
                }

            } else {
                currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return;
            }

            // The allowed packages are replaced by the file's list, split on commas without
            // trimming. Example: "a.b, c.d" yields "a.b" and " c.d" with a leading space.
            packageNames.clear();
            if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
                packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
            }
        }

        // With a refresh, the package check first runs on the bundled file; requestServerData may
        // then load a cached or fresh server copy through loadFirstDataFile and check again.
        // Without a refresh, only the offline check runs.
        if (needRequest) {
            QNLogger.info("decodeFileData--联网检查配置文件合法性");
            //校验包名
            verifyPackageName(callback);
            //更新本地接口缓存
            requestServerData(appId, callback);
        } else {
            verifyPackageName(callback);
            QNLogger.info("decodeFileData--离线检查配置文件合法性");
        }
    }

    /**
     * 校验当前build.gradle上面的包名是否正常
     */
    private void verifyPackageName(QNResultCallback callback) {
        // Runs checkAppIdAndPackage and reports its status. On OK it installs a default ScanConfig
        // and sets sdkInitialized; on failure sdkInitialized is false. A null callback is allowed,
        // and then only the flag and the status change.
        checkAppIdAndPackage(appId);
        if (currentStatus.equals(CheckStatus.OK)) {
            // Each successful check installs a fresh default ScanConfig, replacing any scan
            // configuration set earlier.
            ScanConfig config = ScanConfig.builder().build();
            ScanConfigManager.getInstance().setConfig(config);
            sdkInitialized = true;
            if (callback != null) {
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            }
            QNLogger.info(TAG, "包名校验成功");
        } else {
            sdkInitialized = false;
            if (callback != null) {
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            }
            QNLogger.error(TAG, "包名校验失败：" + currentStatus.getMsg());
        }
    }

    /**
     * Carries the configuration load for the path-based initSdk overloads. It receives the api
     * object in each step, runs loadFirstDataFile with the first execute argument, and afterLoad
     * clears initCallback once the load has finished.
     */
    private static class InitTask extends WeakAsyncTask<QNBleApi, String, Void, Void> {

        public InitTask(QNBleApi context) {
            super(context);
        }

        @Override
        protected void beforeLoad(QNBleApi context) {

        }

        @Override
        protected Void loadFileInBackground(QNBleApi context, String... values) {
            // Only the first execute argument is read; both path-based initSdk overloads pass
            // exactly one path.
            String firstDataFilePath = values[0];
            // An empty path or a missing callback ends the task without calling any callback.
            if (TextUtils.isEmpty(firstDataFilePath) || context.initCallback == null) {
                QNLogger.error("QNAsyncTask", "doInBackground中数据异常:" + firstDataFilePath);
                return null;
            }
            // 注意两个校验的分支逻辑
            context.loadFirstDataFile(values[0], false, context.initCallback);
            return null;
        }

        @Override
        protected void afterLoad(QNBleApi context, Void aVoid) {
            // Runs after the load step; clearing the field means no later code can reach this
            // call's callback through it.
            context.initCallback = null;
        }
    }

    /**
     * 请求服务器的数据
     */
    private void requestServerData(String appId, QNResultCallback callback) {
        // Refreshes the configuration from the server unless the last refresh for this app id is
        // less than 30 minutes old. The stored time defaults to 0, so the first call goes to the
        // network. Inside the window the cached file is loaded instead. A successful reply is
        // stored and reloaded. An exception falls back to the cached file, or to a plain package
        // check when no cached file exists.
        boolean update = true;
        long oldTime = cacheStore.getLong(appId, 0L);// 获取上一次更新时间
        long curTime = System.currentTimeMillis();// 获取当前时间
        // 1000 * 60 * 30 is 1,800,000 ms. Example: with the last refresh at 1,000,000 ms and now
        // at 2,000,000 ms, the difference of 1,000,000 is below the limit, so the cached file is
        // used; at 3,000,000 ms the difference is 2,000,000 and a request is made.
        if (curTime - oldTime < 1000 * 60 * 30) {
            update = false;
            //本地存在数据
            loadFirstDataFile(SdkFileUtils.getLocalFilePath(appContext), true, callback);
        }
        try {
            if (update) {
                // The reply is packed like the configuration file, so it is unpacked before JSON
                // parsing, and its "code" string decides the path. getString throws JSONException
                // when the key is missing, which lands in the fallback below.
                String response = AuthHttpClient.requestAuthData(appId);
                String result = YLPacker.unpack(response);
                QNLogger.debug(TAG, "请求结果:", result);
                JSONObject json = new JSONObject(result);
                String code = json.getString("code");
                // "50000" reports ERROR_INVALIDATE_APP_ID and stops. "20001" is turned into an
                // exception so it reaches the cached-file fallback. Any other code counts as
                // success: the refresh time is stored, the raw packed reply is written to the
                // local file, and that file is reloaded with isLocal true, so decodeFileData
                // unpacks and validates it like any other file.
                if (code.equalsIgnoreCase("50000")) {// 无效APP_ID
                    currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                    callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                } else if (code.equalsIgnoreCase("20001")) {
                    QNLogger.error(TAG, "请求服务器数据时，服务器提示频繁");
                    // 频繁的提示
                    throw new Exception("请求服务器数据时，服务器提示频繁");
                } else {
                    // 更新上一次的时间
                    cacheStore.putLong(appId, System.currentTimeMillis());//记录本次的更新时间
                    // 保存到本地
                    if (!SdkFileUtils.writeLocalFile(appContext, response)) {
                        QNLogger.error(TAG, "写文件到本地时出错");
                        throw new Exception("写文件到本地时出错");
                    }
                    // 加载本地数据
                    loadFirstDataFile(SdkFileUtils.getLocalFilePath(appContext), true, callback);
                }
            }
        } catch (Exception e) {
            // Any exception from the request path ends here, whether it comes from the network,
            // JSON parsing, the rate-limit code or the file write.
            e.printStackTrace();
            QNLogger.error(TAG, "请求异常" + e.getLocalizedMessage());
            // 判断是否存在本地文件
            if (SdkFileUtils.hasLocalFile(appContext)) {
                loadFirstDataFile(SdkFileUtils.getLocalFilePath(appContext), true, callback);
            } else {
                QNLogger.error(TAG, "在线模式，请求设备信息没有成功过；initSdk--" + e.toString());
                // With no cached file, the result depends on the AuthConfig already set from the
                // bundled file.
                verifyPackageName(callback);
            }
        }
    }

    /**
     * Check the Appid is or not Available
     *
     * @param appId
     */
    private void checkAppIdAndPackage(String appId) {
        // Each check starts by clearing sdkInitialized, so only verifyPackageName can set it again
        // after an OK result.
        sdkInitialized = false;
        // This is an exact, case-sensitive comparison with AuthConfig.appId, unlike the one in
        // decodeFileData; a null app id fails.
        if (appId == null || !appId.equals(AuthConfig.appId)) {
            currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            return;
        }

        // Example: with packageNames ["a.b", "c.d"], package "c.d" gives OK and "c.d.e" gives
        // ERROR_PACKAGE_NAME. An empty list accepts any package.
        if (packageNames.isEmpty()) {
            currentStatus = CheckStatus.OK;
        } else {
            String appPackageName = appContext.getPackageName();
            for (String packageName : packageNames) {
                if (packageName.equals(appPackageName)) {
                    currentStatus = CheckStatus.OK;
                    return;
                }
            }
            currentStatus = CheckStatus.ERROR_PACKAGE_NAME;
        }
    }

    /**
     * 开启蓝牙广播
     */
    private void startAdvertise(QNConfig config) {
        // The advertising API exists from Android 5.0 (API 21), so older devices skip the enhanced
        // broadcast. Both callbacks are empty, so neither success nor failure of the start is
        // reported. The advertisement carries the fixed address and id literals, plus the QNConfig
        // unit converted by UnitTransform.bleToBroadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNLogger.info(TAG, "发送增强广播");
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }
            }).advertise(appContext, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(config.getUnit()));
        }
    }

    /**
     * 关闭蓝牙广播
     */
    private void stopAdvertise() {
        // Same API 21 guard as startAdvertise. It stops the advertisement through
        // QNAdvertiseManager, again with empty callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }
            }).stop(appContext);
        }
    }

    /**
     * Checks BLE support, then whether Bluetooth is enabled, then location permission unless that
     * check is skipped. The first failing check stores its status, reports it and returns false.
     * When every check passes it returns true without calling the callback, so callers report
     * success themselves. Location services being off is only logged.
     */
    private boolean checkBleEnvironment(@NonNull QNResultCallback callback) {
        // 检测手机蓝牙是否支持
        if (!BleUtils.isSupportBLE(appContext)) {
            currentStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "checkBle--不支持蓝牙BLE");
            return false;
        }

        // 检测蓝牙是否开启
        if (!BleUtils.isEnable(appContext)) {
            currentStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "checkBle--没有开启蓝牙");
            return false;
        }

        // The location checks are skipped when the saved QNConfig sets notCheckGPS or when
        // BleUtils reports Android 12 mode. With no saved config they run.
        QNConfig config = ConfigManager.getInstance().getConfig();
        boolean notCheckGPS = false;
        if (config != null) {
            notCheckGPS = config.isNotCheckGPS();
        }
        // 安卓12上忽略校验
        if (BleUtils.isRunOnAndroid12Mode(appContext)) {
            notCheckGPS = true;
        }

        //不忽略GPS校验
        if (!notCheckGPS) {
            // 检测定位权限
            if (!BleUtils.hasLocationPermission(appContext)) {
                currentStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                QNLogger.error(TAG, "checkBle--没有定位权限");
                return false;
            }

            // 检测定位是否开启
            if (!BleUtils.isLocationOpen(appContext)) {
                QNLogger.info(TAG, "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }
        return true;
    }

    /**
     * 根据mac进行对应的断开操作
     *
     * @param mac
     * @param callback
     */
    private void disconnectByMac(String mac, QNResultCallback callback) {
        // Branch order sets the priority: a MAC matching the kitchen scale wins, then the tape
        // measure, then connectedDevice. Each branch that stops a service falls through to the
        // delayed completion below. The no-device and wrong-MAC branches report at once instead.
        if (connectedKitchenDevice != null && mac.equals(connectedKitchenDevice.getMac())) {
            QNLogger.info(TAG, "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(appContext).stopConnect();
        } else if (rulerReceiver != null && rulerReceiver.getDevice() != null
                && mac.equals(rulerReceiver.getDevice().getMac())) {
            QNLogger.info(TAG, "disconnectDevice--断开围度尺的连接");
            TapeBleService.stop(appContext);
        } else if (connectedDevice == null) {
            // With nothing connected, the call counts as done and reports OK.
            QNLogger.error(TAG, "disconnectDevice--还没有设置连接设备就调用断开连接");
            currentStatus = CheckStatus.OK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        } else if (!mac.equals(connectedDevice.getMac())) {
            // A MAC other than the connected device's is rejected, and the connection stays up.
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "disconnectDevice--设置断开的设备不是当前连接的设备");
            return;
        } else if (connectedDevice.getDeviceType() == 120 && !connectedDevice.getOneToOne()) {
            // connectDevice started type 120 devices outside one-to-one mode on
            // ScaleBroadcastService, so only that service is stopped.
            ScaleBroadcastService.stop(appContext);
        } else if (connectedDevice.getDeviceType() == 140) {
            // Picks the same service that connectDevice chose for VA, old WSP and new WSP scales.
            if (connectedDevice.isVaScale()) {
                // 指定的测量设备是VA体脂称用户管理模式
                ScaleVAManagerService.getInstance(appContext).stopConnect();
            } else if (connectedDevice.isOldWspScale()) {
                // 指定的测量设备是wsp体脂称、普通称用户管理模式
                ScaleWspBleService.stop(appContext);
            } else if (connectedDevice.isNewWspScale()) {
                // 指定的测量设备是新版wsp体脂称、普通称用户管理模式
                ScaleNewWspService.stop(appContext);
            }
        } else if (connectedDevice.getDeviceType() == 160) {
            // Height scales (type 160) run on HeightScaleBleService.
            HeightScaleBleService.stop(appContext);
        } else {
            // The remaining types fall here, including one-to-one broadcast devices that
            // connectDevice started on ScaleBroadcastService, so all three candidate services are
            // stopped.
            ScaleBleService.stop(appContext);
            ScaleBroadcastService.stop(appContext);
            ScaleFoodietManager.getInstance(appContext).stopConnect();
        }

        QNLogger.info(TAG, "disconnectDevice方法调用");

        // The OK result and the clearing of connectedDevice are posted 200 ms later on
        // contextHandler. During that window connectedDevice still refers to the old device.
        contextHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectedDevice = null;
                currentStatus = CheckStatus.OK;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            }
        }, 200);

    }

    /**
     * 初始化
     *
     * @param appId
     * @param firstDataFilePath
     */
    public void initSdk(@NonNull String appId, @NonNull String firstDataFilePath,
                        @NonNull final QNResultCallback callback) {
        // Checks the callback, app id, path and BLE support in that order. Each failure is
        // reported through the callback, except a null callback, which is only logged. The method
        // then stores the app id, starts InitTask to load the file and registers the connection
        // and Bluetooth state receivers; the init result comes from the task through initCallback.
        if (callback == null) {
            QNLogger.error(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogger.error(TAG, "initSdk--appId为null");
            currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        if (firstDataFilePath == null) {
            QNLogger.error(TAG, "initSdk--firstDataFile为null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        // 检测手机是否支持蓝牙
        if (!BleUtils.isSupportBLE(appContext)) {
            currentStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        // Stored before InitTask starts, because decodeFileData and checkAppIdAndPackage read this
        // field rather than a parameter.
        this.appId = appId; // 重要

        // This overload also copies the id into BleScaleData.NOW_APP_ID; the URI and string
        // overloads leave that value as it is.
        BleScaleData.NOW_APP_ID = appId;

        //定义callback，方便再次回调
        try {
            // The callback travels through the initCallback field because InitTask receives only
            // the path as its argument.
            initCallback = callback;
            new InitTask(this).execute(firstDataFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.error(TAG, "读取文件数据异常：" + e);
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        }
        // Runs whenever the early checks pass, even if the task could not be started. It creates
        // and registers only the receivers that are missing.
        registerConnectionReceivers();
    }

    /**
     * Same flow as the path overload, with the URI turned into a file path first.
     */
    public void initSdk(@NonNull String appId, @NonNull URI firstDataFileUri, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogger.error(TAG, "initSdk--appId为null");
            currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        if (firstDataFileUri == null) {
            QNLogger.error(TAG, "initSdk--uri为null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        // 检测手机是否支持蓝牙
        if (!BleUtils.isSupportBLE(appContext)) {
            currentStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        //定义callback，方便再次回调
        try {
            String firstDataFilePath = new File(firstDataFileUri).getAbsolutePath();
            initCallback = callback;
            new InitTask(this).execute(firstDataFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.error(TAG, "uri异常：" + e.toString());
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        }
        registerConnectionReceivers();
    }

    /**
     * Takes the packed configuration text directly and decodes it on the calling thread, with no
     * file read, no InitTask and no server request. It validates the app id and the package list
     * as decodeFileData does, but without the cached-copy timestamp check, then verifies and
     * registers the connection receivers.
     */
    public void initSdk(String appId, String fileContentString, boolean requestServer, QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogger.error(TAG, "initSdk--appId为null");
            currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        if (TextUtils.isEmpty(fileContentString)) {
            QNLogger.error(TAG, "initSdk--fileContent为null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        // 检测手机是否支持蓝牙
        if (!BleUtils.isSupportBLE(appContext)) {
            currentStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }

        this.appId = appId;
        //定义callback，方便再次回调
        initCallback = callback;
        // Same newline removal and trim as in loadFirstDataFile, so wrapped text is accepted here
        // too.
        String content = fileContentString.replaceAll("\\n", "").trim();
        String result = YLPacker.unpack(content);
        QNLogger.error(TAG, "decodeFileData：" + result);
        FileData fileData = FileDataParser.parse(result);
        if (fileData == null) {
            QNLogger.error(TAG, "decodeFileData--解析出来的数据异常：" + result);
            currentStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        } else {
            // On a mismatched app id, or a package list that lacks this app, the method returns
            // before verifyPackageName, so sdkInitialized keeps its previous value.
            if (appId.equalsIgnoreCase(fileData.getAppId())) {
                if ((TextUtils.isEmpty(fileData.getPackageNameArray())) || (fileData.getPackageNameArray().contains(appContext.getPackageName()))) {
                    AuthConfig.update(fileData);
                } else {
                    currentStatus = CheckStatus.ERROR_PACKAGE_NAME;
                    QNLogger.error(TAG, "decodeFileData--包名异常：");
                    callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                    return;
                }
            } else {
                currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                QNLogger.error(TAG, "decodeFileData--APPID异常：" + fileData.getAppId());
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return;
            }
        }
        verifyPackageName(callback);
        registerConnectionReceivers();
    }

    /**
     * 开启蓝牙扫描
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        // Checks run in this order: callback, init flag, listener and receiver, then the Bluetooth
        // environment. Scan results reach discoveryListener through discoveryReceiver's actions;
        // the callback only says whether the scan was started.
        if (callback == null) {
            QNLogger.error(TAG, "startBleDeviceDiscovery--callback为null");
            return;
        }
        if (!sdkInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogger.error(TAG, "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (discoveryListener == null || discoveryReceiver == null) {
            currentStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }

        if (!checkBleEnvironment(callback)) {
            QNLogger.error(TAG, "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }

        // Same GPS decision as in checkBleEnvironment, recomputed because BleScanService.startScan
        // takes it as an argument.
        boolean notCheckGPS = false;
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config != null) {
            notCheckGPS = config.isNotCheckGPS();
            // With enhanced broadcast on, the phone starts advertising before the scan;
            // stopBleDeviceDiscovery stops it under the same config flag.
            if (config.isEnhanceBleBroadcast()) {
                startAdvertise(config);
            }
        }
        // 安卓12上忽略校验
        if (BleUtils.isRunOnAndroid12Mode(appContext)) {
            notCheckGPS = true;
        }
        BleScanService.startScan(appContext, SCAN_ID, notCheckGPS);

        QNLogger.info(TAG, "startBleDeviceDiscovery--开始蓝牙扫描");
        // OK here means only that the scan was requested. Start, stop and failure events arrive
        // later through discoveryReceiver.
        currentStatus = CheckStatus.OK;
        callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
    }

    /**
     * A null listener stops any running scan through the old receiver, unregisters that receiver
     * and drops it; the stored discoveryListener is left as it was. A non-null listener replaces
     * the receiver, so only one receiver delivers scan events.
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener discoveryListener) {
        if (discoveryListener == null) {
            if (this.discoveryReceiver != null) {
                this.discoveryReceiver.stopScan();
                try {
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.discoveryReceiver = null;
            }
            QNLogger.info(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        }

        if (this.discoveryReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //保存discoveryListener，方便扫描判断
        this.discoveryListener = discoveryListener;
        // The receiver gets the listener, the handler and the application context. It listens for
        // device-found, scan-start, scan-stop and scan-fail actions.
        this.discoveryReceiver = new ScanEventReceiver(discoveryListener, contextHandler, appContext);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_device_appear");
        filter.addAction("action_start_scan");
        filter.addAction("action_stop_scan");
        filter.addAction("action_scan_fail");

        LocalBroadcastManager.getInstance(appContext).registerReceiver(discoveryReceiver, filter);

        QNLogger.info(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
    }

    public void setBleRulerListener(QNBleRulerListener rulerListener) {
        // The previous receiver is unregistered before a new one is created and registered.
        if (rulerReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(rulerReceiver);
        }
        // Each call builds a new RulerEventReceiver, even for a null listener, and registers it
        // through its own register method.
        rulerReceiver = new RulerEventReceiver();
        rulerReceiver.setListener(rulerListener);
        rulerReceiver.register(appContext);
    }

    /**
     * Stops the enhanced advertisement when the config enables it. It then either ends only the
     * listener side for broadcast-type devices, or stops the scan through discoveryReceiver. The
     * callback receives currentStatus unchanged, so it reflects the last operation rather than
     * this call; a null callback is allowed.
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        QNLogger.info(TAG, "进入stopBleDeviceDiscovery");
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config != null && config.isEnhanceBleBroadcast()) {
            stopAdvertise();
        }

        // 广播类设备只结束扫描回调，不停止扫描
        if (connectedDevice != null && discoveryListener != null) {
            // Types 120, 121, 123 and 124 keep the scan running and get only onStopScan.
            // buildKitchenDevice treats 123 as a kitchen scale, and 120 and one-to-one devices are
            // the ones connectDevice sends to ScaleBroadcastService.
            if (connectedDevice.getDeviceType() == 124
                    || connectedDevice.getDeviceType() == 121 || connectedDevice.getDeviceType() == 120 || connectedDevice.getDeviceType() == 123) {
                this.discoveryListener.onStopScan();
                if (callback != null) {
                    callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                }
                QNLogger.info(TAG, "是广播秤 return");
                return;
            }
        }

        // Without a receiver nothing is stopped, but the callback still runs.
        if (this.discoveryReceiver != null) {// 是扫描的接口
            this.discoveryReceiver.stopScan();
            QNLogger.info(TAG, "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        if (callback == null) {
            QNLogger.info(TAG, "stopBleDeviceDiscovery--callback==null");
        } else {
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        }
    }

    /**
     * Validates, in order: callback, init, device MAC, user, both data receivers, Bluetooth
     * environment, then gender conversion. It then stores the device and user, writes the unit
     * settings, picks the algorithm and scale category, and starts one service according to the
     * device type.
     */
    public void connectDevice(@NonNull QNBleDevice device, QNUser qnUser, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogger.info(TAG, "connectDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogger.error(TAG, "connectDevice还未初始化就调用了此方法");
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "connectDevice--" + currentStatus.getMsg());
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error(TAG, "connectDevice--device==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        // A missing user becomes a default male profile, 170 cm tall and born exactly 30 years
        // before now, with no shape, goal, clothes weight, index or secret.
        if (qnUser == null) {
            QNLogger.error(TAG, "connectDevice--qnUser==null,构建默认user");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -30);
            qnUser = new QNUser().build("123456789", 170, "male", cal.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, null);
            QNLogger.error(TAG, "构建用户:" + qnUser);
        }

        // Both receivers come from setDataListener, so that method must be called before
        // connecting.
        if (dataReceiver == null) {
            QNLogger.error(TAG, "connectDevice--mDataEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            QNLogger.error(TAG, "connectDevice--mScaleEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (!checkBleEnvironment(callback)) {
            return;
        }

        // 将qnUser转换为BleUser
        BleUser user = qnUser.toBleUser(qnUser, device.isUserScale());
        // toBleUser returning null is reported as a gender error.
        if (user == null) {
            QNLogger.error("QNUser", "connectDevice--qnUser中的性别设置异常");
            currentStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        // 保存当前连接设备
        connectedDevice = device;
        currentUser = qnUser;

        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }

        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        // Without a config the unit is taken as kg.
        int unitValue = UnitConverter.toBleUnit(qnConfig == null ? WEIGHT_UNIT_KG : qnConfig.getUnit());
        // 设置单位
        BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
        config.setScaleUnit(unitValue);
        if (qnConfig != null) {
            // A config height unit of 0 (cm) becomes 1 in the scale config, and 1 (inch) becomes
            // 2. Any other value leaves the scale config's height unit as it was.
            if (qnConfig.getHeightUnit() == 0) {//cm
                config.setHeightUnit(1);
            } else if (1 == qnConfig.getHeightUnit()) {//inch
                config.setHeightUnit(2);
            }
        }

        ScaleConfigManager.getInstance().setScaleConfig(config);

        // The algorithm is chosen in four steps. matchAlgorithm maps shape and goal, and -1 fails.
        // A result of 0 or 10 falls back to the device default. A valid personal value overrides
        // that. A device default of 1 forces 1. Example: match 10, device default 3 and no
        // personal value give 3; the same inputs with device default 1 give 1, even if the user's
        // personal value is 5.
        BleScale scale = new BleScale();
        // 根据用户信息，确定需要使用的算法
        int fmfAlgorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        // 数据异常，中断处理
        if (fmfAlgorithm == -1) {
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "connectDevice--匹配算法失败:" + currentStatus.getMsg());
            return;
        }

        // 判断设备是否能提供推算算法
        if (fmfAlgorithm == 0 || fmfAlgorithm == 10) {
            fmfAlgorithm = device.getDefaultAlgorithm();
        }
        // 若当前用户有设置个性化标志
        if (qnUser.isSelfhoodValid()) {
            fmfAlgorithm = qnUser.getSelfhood();
        }

        // 设置算法为传统算法
        if (device.getDefaultAlgorithm() == 1) {
            fmfAlgorithm = 1;
        }
        QNLogger.debug(TAG, "传入的用户信息 " + qnUser);
        QNLogger.debug(TAG, "fmf: " + AuthConfig.fmfInfo);

        QNLogger.debug(TAG, "connectDevice--使用算法:" + fmfAlgorithm);
        scale.setAlgorithm(fmfAlgorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        // The scale category is set first. Type 120 outside one-to-one mode gets 121 for easy
        // broadcast, otherwise 120. One-to-one devices get 124. Other devices get 130 with WiFi
        // support, otherwise 100. The type 140, type 160 and default branches below replace it
        // with the device's own category.
        QNLogger.debug(TAG, "connectDevice--秤类型:" + device.getDeviceType());
        // 一秤模式
        if (device.getDeviceType() == 120 && !device.getOneToOne()) {
            // 广播的单人模式
            if (device.isEasyBroadcast()) {
                scale.setScaleCategory(121);
            } else {
                scale.setScaleCategory(120);
            }
        } else if (device.getOneToOne()) {
            // 新广播特殊一对一
            scale.setScaleCategory(124);
        } else {// 双模秤、多模秤配网
            if (device.isSupportWifi()) {// 多模秤
                scale.setScaleCategory(130);
            } else {// 双模秤
                scale.setScaleCategory(100);
            }
        }

        // Broadcast devices, meaning type 120 or one-to-one, go to ScaleBroadcastService. Enhanced
        // advertising starts here as in discovery, and setDuration(0) is applied to the QNConfig
        // object obtained from ConfigManager.
        if (device.getDeviceType() == 120 || device.getOneToOne()) {// 设置广播秤
            boolean notCheckGPS = false;
            if (qnConfig != null) {
                notCheckGPS = qnConfig.isNotCheckGPS();
                if (qnConfig.isEnhanceBleBroadcast()) {
                    startAdvertise(qnConfig);
                }
                qnConfig.setDuration(0);
            }
            if (BleUtils.isRunOnAndroid12Mode(appContext)) {
                notCheckGPS = true;
            }
            ScaleBroadcastService.start(appContext, scale, user, notCheckGPS);
            QNLogger.info(TAG, "connectDevice--开启蓝牙广播秤连接服务");
        } else if (device.getDeviceType() == 140) {
            // WiFi details saved by connectDeviceSetWiFi are read back from connectionReceiver.
            // The OTA URL and encryption key come from a newly created QNUserScaleConfig, so they
            // hold whatever that class starts with.
            if (connectionReceiver != null) {
                QNWiFiConfig registerConfig = connectionReceiver.getWiFiConfig();

                if (registerConfig != null) {
                    QNUserScaleConfig scaleConfig = new QNUserScaleConfig();
                    WSPWiFIInfo info = new WSPWiFIInfo();
                    info.setWifiName(registerConfig.getSsid());
                    info.setWifiPassword(registerConfig.getPwd());
                    info.setServerUrl(registerConfig.getServeUrl());
                    info.setFotaUrl(scaleConfig.getOtaUrl());
                    info.setEncryptionKey(scaleConfig.getEncryption());
                    scale.setWspWiFIInfo(info);
                }
            }
            scale.setScaleCategory(device.getScaleCategory());
            scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
            // The user algorithm is mapped by AlgorithmUtils.toWspAlgorithm from the athlete type
            // and the chosen algorithm, and eight-electrode devices then force 7. This branch
            // turns on visitor mode and user-info sync for every type 140 connection.
            user.setAlgorithm(AlgorithmUtils.toWspAlgorithm(user.getAthleteType(), fmfAlgorithm));
            user.setNeedSyncUserInfo(true);
            user.setVisitorMode(true);

            scale.setUseResistanceEncrypt(device.isSupportEncryptRes());

            if (device.isSupportEightElectrodes()) {
                scale.setSupportWSPEight(true);
                user.setAlgorithm(7);
            }

            // VA scales also get body-age adjustment and baby-carrying support; old and new WSP
            // scales get the identify-weight and visitor-resistance flags. A type 140 device that
            // matches none of the three reports ERROR_DEVICE_TYPE, with the device and user
            // already stored.
            if (device.isVaScale()) {
                scale.setSupportVisitorResistanceAdjust(true);
                user.setChangeScaleBodyAge(qnUser.isAdjustBodyAge());
                scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
                scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());

                // 指定的测量设备是VA体脂称
                ScaleVAManagerService
                        .getInstance(appContext)
                        .startConnect(appContext, scale, user);
                QNLogger.info(TAG, "connectDevice--开启va蓝牙体脂秤连接服务");
            } else if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                // 指定的测量设备是wsp体脂称、普通称
                ScaleWspBleService.start(appContext, scale, user);
                QNLogger.info(TAG, "connectDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                // 指定的测量设备是新版wsp体脂称
                ScaleNewWspService.start(appContext, scale, user);
                QNLogger.info(TAG, "connectDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                QNLogger.error(TAG, "connectDevice--连接不支持的设备!");
                currentStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return;
            }
        } else if (device.isLefuScale()) {
            try {
                QNLogger.error(TAG, "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                QNLogger.error(TAG, "connectDevice--乐福秤连接服务不存在");
            }
        } else if (device.getDeviceType() == 160) {
            // 身高一体机
            scale.setScaleCategory(device.getScaleCategory());
            HeightScaleBleService.start(appContext, scale, user);
            QNLogger.info(TAG, "connectDevice--开启身高一体机连接服务");
        } else {
            // Other BLE scales keep the device's own category. Category 127 switches both the
            // scale and user algorithms to 7, replacing the choice made above.
            scale.setScaleCategory(device.getScaleCategory());
            // 普通秤
            if (device.getScaleCategory() == 127) {
                scale.setAlgorithm(7);
                user.setAlgorithm(7);
            }
            ScaleBleService.start(appContext, scale, user);
            QNLogger.info(TAG, "connectDevice--开启蓝牙体脂秤连接服务");
        }
        // OK means the chosen service was started; connection progress comes through
        // connectionReceiver.
        currentStatus = CheckStatus.OK;
        callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        QNLogger.info(TAG, "connectDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * 连接设置WiFi
     *
     * @param device
     * @param config
     * @param callback
     */
    public void connectWspDevice(QNBleDevice device, QNWspConfig config, QNResultCallback callback) {
        // Connects a type 140 scale with user-slot, WiFi and OTA settings. It validates arguments
        // and receivers, builds a BleUser (a WiFi-only user when the config has none), checks the
        // user slot and WiFi fields, and starts the old or new WSP service. Several argument
        // errors report a local status and leave currentStatus unchanged.
        if (callback == null) {
            QNLogger.error(TAG, "connectWspDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error(TAG, "connectWspDevice--device==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (config == null) {
            QNLogger.error(TAG, "QNWspConfig--config==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
            return;
        }

        // Change and register cannot both be set, unless the config is in visitor mode.
        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            QNLogger.error(TAG, "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (dataReceiver == null) {
            QNLogger.error(TAG, "connectWspDevice--mDataEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            QNLogger.error(TAG, "connectWspDevice--mScaleEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        // 初始化OTA对象，若ota升级需要前置调用，才开始执行连接操作
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        // An OTA config needs the OTA receiver from setQNBleOTAListener.
        if (otaConfig != null && otaReceiver == null) {
            QNLogger.error(TAG, "connectWspDevice--mQNBleOTAEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        if (!checkBleEnvironment(callback)) {
            return;
        }

        BleUser user;
        QNUser qnUser = config.getCurUser();

        // Without a user, the scale gets a non-visitor user with index and key -1, no sync and
        // today's date as birthday. A matching QNUser is built from it for the checks below.
        if (qnUser == null) {
            user = new BleUser();
            // 未设置用户信息，直接初始化WiFi
            user.setVisitorMode(false);
            user.setNeedSyncUserInfo(false);
            user.setUserIndex(-1);
            user.setUserKey(-1);
            user.setBirthday(new Date());

            qnUser = new QNUser();
            qnUser.initWithBleUser(user);
            QNLogger.info(TAG, "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            // 将qnUser转换为BleUser
            user = qnUser.toBleUser(qnUser, device.isUserScale());
        }
        // The flags are inverted: measureFat false on the user closes fat measurement, and
        // indicateDis false hides the indicator.
        user.setCloseMeasureBodyFat(!qnUser.isMeasureFat());
        user.setHideIndicator(!qnUser.isIndicateDis());
        user.setHideWeight(config.isHideWeight());
        user.setCloseHeartRate(config.isCloseHeartRate());

        user.setBleTransfer(config.isBleTransfer());

        // bow 秤经纬度设置
        if (device.isSupportBow()) {
            // For scales that support bow, a missing longitude or latitude is only logged and the
            // connection goes on. When both are present, each must pass CoordinateUtils.isValid
            // and is rewritten through CoordinateUtils.format before scale.setLongitude and
            // setLatitude read them.
            String longitude = config.getLongitude();
            String latitude = config.getLatitude();
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                QNLogger.info(TAG, "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            } else {
                // 经度纬度校验
                if (CoordinateUtils.isValid(longitude)
                        && CoordinateUtils.isValid(latitude)) {
                    config.setLongitude(CoordinateUtils.format(longitude));
                    config.setLatitude(CoordinateUtils.format(latitude));
                } else {
                    QNLogger.error(TAG, "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                    return;
                }
            }
        }

        // 保存当前连接设备
        connectedDevice = device;
        currentUser = qnUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        // 维护事件接收器中oldWSP设备
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }
        // 初始化OTA接收者
        if (otaReceiver != null) {
            otaReceiver.setDevice(device);
        }

        // Only the weight unit is written here; unlike connectDevice, this method does not set the
        // height unit.
        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        int unitValue = UnitConverter.toBleUnit(qnConfig == null ? WEIGHT_UNIT_KG : qnConfig.getUnit());
        // 设置单位
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unitValue);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        // Same four-step algorithm choice as in connectDevice, including the forced value 1 for
        // devices whose default is 1.
        BleScale scale = new BleScale();
        // 根据用户信息，确定需要使用的算法
        int fmfAlgorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        // 数据异常，中断处理
        if (fmfAlgorithm == -1) {
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "connectWspDevice--匹配算法失败:" + currentStatus.getMsg());
            return;
        }

        // 判断设备是否能提供推算算法
        if (fmfAlgorithm == 0 || fmfAlgorithm == 10) {
            fmfAlgorithm = device.getDefaultAlgorithm();
        }
        // 若当前用户有设置个性化标志
        if (qnUser.isSelfhoodValid()) {
            fmfAlgorithm = qnUser.getSelfhood();
        }

        // 设置算法为传统算法
        if (device.getDefaultAlgorithm() == 1) {
            fmfAlgorithm = 1;
        }

        // 打印算法
        QNLogger.debug(TAG, "selfhood:" + qnUser.getSelfhood() + " fmf: " + AuthConfig.fmfInfo);

        scale.setAlgorithm(fmfAlgorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        // An exact match on one Bluetooth name turns on a model-specific flag on the scale.
        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }
        scale.setLongitude(config.getLongitude());
        scale.setLatitude(config.getLatitude());

        scale.setReadSN(config.isReadSN());
        scale.setDelayScreenOff(config.isDelayScreenOff());
        scale.setSupportWSPReadSN(device.isSupportReadSN());

        // 若设置升级对象，则执行ota逻辑
        if (otaConfig != null) {
            // The OTA data and version are copied into a WspOTAInfo that the service receives with
            // the scale.
            WspOTAInfo ota = new WspOTAInfo();
            ota.setOTAData(otaConfig.getOTAData());
            ota.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(ota);
        }
        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        QNLogger.debug(TAG, "connectWspDevice--秤类型:" + device.getDeviceType());
        //这里需要将新的秤类型设置进去
        scale.setScaleCategory(device.getScaleCategory());

        // The chosen algorithm is converted for the scale by athlete type; eight-electrode devices
        // then override it with 7.
        user.setAlgorithm(AlgorithmUtils.toWspAlgorithm(user.getAthleteType(), fmfAlgorithm));
        QNLogger.debug(TAG, "connectWspDevice--使用算法:" + fmfAlgorithm + ", 转化后的wsp算法：" + user.getAlgorithm());

        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            user.setAlgorithm(7);
        }

        // Each index to delete becomes a VisitUser with only its index set, and the list is stored
        // in the WspUserDeleteConfig singleton. An empty list leaves that singleton as it was.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> deleteUser = new ArrayList<>();
            for (Integer index : config.getDeleteUsers()) {
                VisitUser deleteVisitUser = new VisitUser();
                deleteVisitUser.setUserIndex(index);
                deleteUser.add(deleteVisitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUser);
        }

        // User-slot rules apply only when the config has a user. Visitor mode turns on sync.
        // Registration clears the index and needs a secret from 1 to 9999, so 0 and 10000 fail.
        // Otherwise the index must be 1 to 8, and a change request turns on sync.
        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                user.setVisitorMode(true);
                user.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                user.setUserIndex(-1);
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    QNLogger.error(TAG, "connectWspDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else if (!user.isVisitorMode()) {
                if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                    QNLogger.error(TAG, "connectWspDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                    CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
                if (config.isChange()) {
                    user.setNeedSyncUserInfo(true);
                }
            }
        }

        // WiFi settings need an SSID, a server URL (taken from dataUrl when missing), an OTA URL
        // and a 16-character encryption key; for example, a 15-character key fails. The built
        // WSPWiFIInfo goes into wifiInfo and onto the scale. Without a WiFi config, the scale's
        // WiFi info is set to null.
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogger.error(TAG, "connectWspDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // serveUrl 为空时使用 dataUrl
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(config.getDataUrl())) {
                QNLogger.error(TAG, "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(config.getDataUrl())) {
                QNLogger.info(TAG, "connectWspDevice-将dataUrl赋值给ServeUrl");
                // The fallback writes dataUrl into the caller's WiFi config object, which keeps
                // that value afterwards.
                config.getWifiConfig().setServeUrl(config.getDataUrl()); // 将dataUrl设置到serverUrl中
            }
            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogger.error(TAG, "connectWspDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogger.error(TAG, "connectWspDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (config.getEncryption().length() != 16) {
                QNLogger.error(TAG, "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            QNLogger.debug(TAG, "connectWspDevice-设置的WiFi信息为：" + wifiInfo);
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            scale.setWspWiFIInfo(null);
            QNLogger.debug(TAG, "connectWspDevice-配网信息为空");
        }
        // 指定的测量设备是wsp体脂称、普通称
        if (device.isOldWspScale()) {
            scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleWspBleService.start(appContext, scale, user);
            QNLogger.info(TAG, "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        } else if (device.isNewWspScale()) {
            scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            // 指定的测量设备是新版wsp体脂称
            ScaleNewWspService.start(appContext, scale, user);
            QNLogger.info(TAG, "connectWspDevice--开启新版wsp蓝牙体脂秤连接服务");
        } else {
            QNLogger.error(TAG, "connectWspDevice--连接不支持的设备!");
            return;
        }

        // OK means a WSP service was started with these settings.
        currentStatus = CheckStatus.OK;
        callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        QNLogger.info(TAG, "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Connects a type 140 scale using a QNUserScaleConfig. Validation follows connectWspDevice,
     * but slot errors report ERROR_USER_SECRET and ERROR_USER_INDEX, there is no coordinate
     * handling and no dataUrl fallback. It also turns the registered-user list into slot deletions
     * and sends VA scales to ScaleVAManagerService with their custom settings.
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig config, QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "connectWspDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error(TAG, "connectWspDevice--device==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (config == null) {
            QNLogger.error(TAG, "QNWspConfig--config==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }

        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            QNLogger.error(TAG, "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (dataReceiver == null) {
            QNLogger.error(TAG, "connectUserScaleDevice--mDataEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            QNLogger.error(TAG, "connectUserScaleDevice--mScaleEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        // 初始化OTA对象，若ota升级需要前置调用，才开始执行连接操作
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        if (otaConfig != null && otaReceiver == null) {
            QNLogger.error(TAG, "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        if (!checkBleEnvironment(callback)) {
            return;
        }

        BleUser user;
        QNUser qnUser = config.getCurUser();

        // Same WiFi-only user as in connectWspDevice when no user is given.
        if (qnUser == null) {
            user = new BleUser();
            // 未设置用户信息，直接初始化WiFi
            user.setVisitorMode(false);
            user.setNeedSyncUserInfo(false);
            user.setUserIndex(-1);
            user.setUserKey(-1);
            user.setBirthday(new Date());

            qnUser = new QNUser();
            qnUser.initWithBleUser(user);
            QNLogger.info(TAG, "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            // 将qnUser转换为BleUser
            user = qnUser.toBleUser(qnUser, device.isUserScale());
        }

        // 保存当前连接设备
        connectedDevice = device;
        currentUser = qnUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        // 维护事件接收器中oldWSP设备
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }
        // 初始化OTA接收者
        if (otaReceiver != null) {
            otaReceiver.setDevice(device);
        }

        // As in connectWspDevice, only the weight unit is applied here.
        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        int unitValue = UnitConverter.toBleUnit(qnConfig == null ? WEIGHT_UNIT_KG : qnConfig.getUnit());
        // 设置单位
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unitValue);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale scale = new BleScale();
        // 根据用户信息，确定需要使用的算法
        int fmfAlgorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        // 数据异常，中断处理
        if (fmfAlgorithm == -1) {
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "connectUserScaleDevice--匹配算法失败:" + currentStatus.getMsg());
            return;
        }

        // 判断设备是否能提供推算算法
        if (fmfAlgorithm == 0 || fmfAlgorithm == 10) {
            fmfAlgorithm = device.getDefaultAlgorithm();
        }
        // 若当前用户有设置个性化标志
        if (qnUser.isSelfhoodValid()) {
            fmfAlgorithm = qnUser.getSelfhood();
        }

        // 设置算法为传统算法
        if (device.getDefaultAlgorithm() == 1) {
            fmfAlgorithm = 1;
        }
        QNLogger.debug(TAG, "传入的用户信息 " + qnUser);
        QNLogger.debug(TAG, "fmf: " + AuthConfig.fmfInfo);

        // The algorithm comes from the same four-step choice as in connectDevice.
        scale.setAlgorithm(fmfAlgorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }

        scale.setDelayScreenOff(config.isDelayScreenOff());
        scale.setReadSN(config.isReadSN());
        scale.setSupportWSPReadSN(device.isSupportReadSN());

        // 若设置升级对象，则执行ota逻辑
        if (otaConfig != null) {
            WspOTAInfo ota = new WspOTAInfo();
            ota.setOTAData(otaConfig.getOTAData());
            ota.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(ota);
        }
        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        QNLogger.debug(TAG, "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        scale.setScaleCategory(device.getScaleCategory());

        user.setAlgorithm(AlgorithmUtils.toWspAlgorithm(user.getAthleteType(), fmfAlgorithm));
        QNLogger.debug(TAG, "connectUserScaleDevice--使用算法:" + fmfAlgorithm + ", 转化后的用户管理秤算法：" + user.getAlgorithm());

        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            user.setAlgorithm(7);
        }

        // Slots 1 to 8 that no listed user occupies are marked for deletion. Example: users at
        // indexes 2 and 5 give deletions 1, 3, 4, 6, 7 and 8. An empty list marks all eight slots.
        if (config.getUserlist() != null) {
            List<Integer> indexList = new ArrayList<>();
            for (QNUser visitQNUser : config.getUserlist()) {
                indexList.add(visitQNUser.getIndex());
                QNLogger.debug(TAG, "传入当前已注册用户坑位" + visitQNUser.getIndex());
            }
            List<Integer> deleteUnUserIndexs = new ArrayList<>();
            for (Integer indexItem : Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8)) {
                if (!indexList.contains(indexItem)) {
                    deleteUnUserIndexs.add(indexItem);
                }
            }
            List<VisitUser> deleteVisitUsers = new ArrayList<>();
            for (Integer index : deleteUnUserIndexs) {
                VisitUser deleteVisitUser = new VisitUser();
                deleteVisitUser.setUserIndex(index);
                deleteVisitUsers.add(deleteVisitUser);
                QNLogger.debug(TAG, "传入当前需删除的用户坑位" + index);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteVisitUsers);
        }

        // A non-empty getDeleteUsers list is set after the computed one and replaces it in
        // WspUserDeleteConfig.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> deleteUser = new ArrayList<>();
            for (Integer index : config.getDeleteUsers()) {
                VisitUser deleteVisitUser = new VisitUser();
                deleteVisitUser.setUserIndex(index);
                deleteUser.add(deleteVisitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUser);
        }

        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                user.setVisitorMode(true);
                user.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                user.setUserIndex(-1);
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    QNLogger.error(TAG, "connectUserScaleDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else if (!user.isVisitorMode()) {
                if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                    QNLogger.error(TAG, "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                    CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
                if (config.isChange()) {
                    user.setNeedSyncUserInfo(true);
                }
            }
        }

        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogger.error(TAG, "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                QNLogger.error(TAG, "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogger.error(TAG, "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogger.error(TAG, "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (config.getEncryption().length() != 16) {
                QNLogger.error(TAG, "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            QNLogger.debug(TAG, "connectUserScaleDevice-设置的WiFi信息为：" + wifiInfo);
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            scale.setWspWiFIInfo(null);
            QNLogger.info(TAG, "connectUserScaleDevice-配网信息为空");
        }

        // Resistance encryption follows the device setting for VA and WSP scales alike.
        scale.setUseResistanceEncrypt(device.isSupportEncryptRes());
        if (device.isVaScale()) {
            // VA scales get a VaCustomConfig built from the fat-measure, long-validity and
            // baby-carrying settings.
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(config.isLongTimeValid());
            vaCustomConfig.setBabyMeasure(config.isBabyCarryingModel());
            user.setVaCustomConfig(vaCustomConfig);

            // Fat grade is 1 for the Asia area code and 2 for any other code.
            if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                user.setFatGrade(2);
            } else {
                user.setFatGrade(1);
            }

            user.setChangeScaleBodyAge(qnUser.isAdjustBodyAge());
            scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
            scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
            scale.setSupportVisitorResistanceAdjust(true);

            // 指定的测量设备是VA体脂称
            ScaleVAManagerService
                    .getInstance(appContext)
                    .startConnect(appContext, scale, user);
            QNLogger.info(TAG, "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            // Non-VA scales get a WspCustomConfig with the fat-measure and long-validity settings;
            // baby carrying is applied only on the VA path.
            WspCustomConfig wspCustomConfig = new WspCustomConfig();
            wspCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            wspCustomConfig.setEffectDurable(config.isLongTimeValid());
            user.setWspCustomConfig(wspCustomConfig);

            if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());

                // 指定的测量设备是wsp体脂称、普通称
                ScaleWspBleService.start(appContext, scale, user);
                QNLogger.info(TAG, "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());

                // 指定的测量设备是新版wsp体脂称
                ScaleNewWspService.start(appContext, scale, user);
                QNLogger.info(TAG, "connectUserScaleDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                QNLogger.error(TAG, "connectUserScaleDevice--连接不支持的设备!");
                return;
            }
        }

        currentStatus = CheckStatus.OK;
        callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        QNLogger.info(TAG, "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Needs init and a device; the MAC then goes through disconnectByMac, which decides which
     * service to stop.
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "disconnectDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            QNLogger.error(TAG, "disconnectDevice--未初始化就调用了此方法");
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (device == null) {
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "disconnectDevice--设置断开的设备为Null");
            return;
        }

        disconnectByMac(device.getMac(), callback);
    }

    /**
     * Same as the device overload, but takes the MAC directly; an empty or null MAC is rejected.
     */
    public void disconnectDevice(@NonNull String deviceMac, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "disconnectDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "disconnectDevice--还未初始化就调用了此方法");
            return;
        }

        if (TextUtils.isEmpty(deviceMac)) {
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "设置断开的设备mac为Null");
            return;
        }

        disconnectByMac(deviceMac, callback);
    }

    /**
     * Ignored without BLE support, before init, or with a null listener. The listener goes to
     * connectionReceiver together with the current connectedDevice, which is null if no connect
     * call has stored one.
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogger.error(TAG, "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }

        if (!sdkInitialized) {
            QNLogger.error(TAG, "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }

        if (listener == null) {
            QNLogger.error(TAG, "setBleConnectionChangeListener--listener==null");
            return;
        }

        QNLogger.info(TAG, "setBleConnectionChangeListener--设置连接状态监听");
        if (connectionReceiver != null) {
            connectionReceiver.setListener(listener);
            connectionReceiver.setDevice(connectedDevice);
        }

    }

    /**
     * Unsupported and unauthorized states are reported straight to the listener, which is then not
     * stored. A null listener unregisters the system receiver and drops it; the next initSdk
     * creates and registers a new one.
     */
    public void setBleStateListener(QNBleStateListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogger.error(TAG, "setBleStateListener--手机设备不支持蓝牙BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }

        if (!BleUtils.hasBlePermission(appContext)) {
            QNLogger.error(TAG, "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }

        if (listener == null) {
            QNLogger.error(TAG, "setBleStateListener--listener==null");
            if (bluetoothStateReceiver != null) {
                appContext.unregisterReceiver(bluetoothStateReceiver);
                bluetoothStateReceiver = null;
            }
            return;
        }

        // bluetoothStateReceiver is created by initSdk; before init and after a null listener the
        // call is ignored.
        if (bluetoothStateReceiver != null) {
            bluetoothStateReceiver.setListener(listener);
        }
    }

    public void setDataListener(QNScaleDataListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogger.error(TAG, "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }

        //先反注册
        if (dataReceiver != null) {
            // Existing receivers are unregistered first, so a null listener simply detaches data
            // and scale events, and a new listener never shares delivery with an old receiver.
            LocalBroadcastManager.getInstance(appContext)
                    .unregisterReceiver(dataReceiver);
            dataReceiver = null;
        }
        if (scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scaleEventReceiver);
            scaleEventReceiver = null;
        }

        if (listener == null) {
            QNLogger.info(TAG, "setDataListener--listener==null");
            return;
        }

        QNLogger.info(TAG, "setDataListener--设置蓝牙数据监听");
        // New receivers start with the current connectedDevice and currentUser, so a listener set
        // after connecting still has them; later connect calls update both through setDevice and
        // setUser.
        dataReceiver = new DataEventReceiver(connectedDevice, currentUser, listener);
        registerDataReceivers();

        QNLogger.info(TAG, "setDataListener--设置秤事件监听");
        scaleEventReceiver = new ScaleEventReceiver(connectedDevice, currentUser, listener);
        registerScaleReceivers();
    }

    /**
     * A null listener unregisters and drops the kitchen receiver. Otherwise a new
     * KitchenEventReceiver listens for food-scale data, connection state and errors.
     * connectBleKitchenDevice needs this receiver.
     */
    public void setKitchenDataListener(QNBleKitchenDataListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogger.error(TAG, "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            QNLogger.info(TAG, "setKitchenDataListener--listener==null");
            if (kitchenReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(kitchenReceiver);
                kitchenReceiver = null;
            }
            return;
        }

        QNLogger.info(TAG, "setKitchenDataListener--设置蓝牙数据监听");
        kitchenReceiver = new KitchenEventReceiver(listener);
        IntentFilter filter = new IntentFilter("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        filter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(kitchenReceiver, filter);
    }

    public void setQNBleOTAListener(QNBleOTAListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogger.error(TAG, "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            QNLogger.info(TAG, "setQNBleOTAListener--listener==null");
            if (otaReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(otaReceiver);
                otaReceiver = null;
            }
            return;
        }

        QNLogger.info(TAG, "setQNBleOTAListener--设置蓝牙数据监听");
        // The OTA receiver takes start, upgrading, completed, failed and progress actions, plus
        // connection errors. Connect calls that carry an OTA config need it.
        otaReceiver = new OTAEventReceiver(listener);
        IntentFilter filter = new IntentFilter("action_ota_start");
        filter.addAction("action_ota_upgrading");
        filter.addAction("action_ota_completed");
        filter.addAction("action_ota_failed");
        filter.addAction("action_ota_progress");
        filter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(otaReceiver, filter);
    }

    /**
     * Returns the saved QNConfig. When none is saved, it returns a new default QNConfig that is
     * not put into ConfigManager.
     */
    public QNConfig getConfig() {
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }

    /**
     * @param originalWeight 原重量
     * @param unitValue      单位
     * @Deprecated --废弃该方法，上层开发可以自行处理
     */
    @Deprecated
    public String convertWeightWithTargetUnit(double originalWeight, int unitValue) {
        // The QNUnit value is first mapped to the BLE unit code, then WeightUtils formats the
        // weight in that unit as text.
        return WeightUtils.formatWeight(originalWeight, UnitConverter.toBleUnit(unitValue));
    }

    /**
     * Same unit mapping as above, but returns the converted weight as a number.
     */
    public double convertWeight(double originalWeight, int unitValue) {
        return WeightUtils.convertWeight(originalWeight, UnitConverter.toBleUnit(unitValue));
    }

    /**
     * The shorter overloads fill in defaults: athlete type 0, SHAPE_NONE, GOAL_NONE, clothes
     * weight 0, index 0, secret 0 and no indicate config. Each ends in the full overload below.
     */
    public QNUser buildUser(@NonNull String id, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull QNResultCallback callback) {
        return buildUser(id, height, gender, birthDay, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String id, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull QNResultCallback callback) {
        return buildUser(id, height, gender, birthDay, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String id, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(id, height, gender, birthDay, 0, userShape, userGoal, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String id, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(id, height, gender, birthDay, athleteType, userShape, userGoal, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String id, int height, @NonNull String gender,
                            @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal,
                            double clothesWeight, @NonNull QNResultCallback callback) {
        return buildUser(id, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, 0, 0, callback);
    }

    /**
     * build QNUser
     *
     * @param userId
     * @param height
     * @param gender
     * @param birthDay
     * @param athleteType
     * @param userShape
     * @param userGoal
     * @param index
     * @param secret
     * @return
     */
    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthDay,
                            int athleteType,
                            @NonNull UserShape userShape,
                            @NonNull UserGoal userGoal,
                            double clothesWeight,
                            int index, int secret, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, index, secret, null, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay,
                            int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal,
                            double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig,
                            @NonNull QNResultCallback callback) {
        // Checks run in order, and the first failure reports its status and returns null. The
        // order is: callback, init, shape, goal, gender ("male" or "female" only), user id,
        // birthday present with a non-negative age, athlete type 0 or 1, an algorithm for the
        // shape and goal, and non-negative clothes weight, index and secret. connectWspDevice and
        // connectUserScaleDevice apply narrower index and secret ranges.
        if (callback == null) {
            QNLogger.error(TAG, "buildUser--callback==null");
            return null;
        }

        if (!sdkInitialized) {
            QNLogger.error(TAG, "buildUser--还未初始化SDK就调用了此方法");
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (userShape == null) {
            QNLogger.error(TAG, "buildUser--userShape==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (userGoal == null) {
            QNLogger.error(TAG, "buildUser--userGoal==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (gender == null ||
                !gender.equals("male") && !gender.equals("female")) {
            QNLogger.error(TAG, "buildUser--设置gender异常;gender:" + gender);
            currentStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (userId == null) {
            QNLogger.error(TAG, "buildUser--userId==null");
            currentStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (birthDay == null) {
            QNLogger.error(TAG, "buildUser--birthDay==null");
            currentStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (DateUtils.getAge(birthDay) < 0) {
            QNLogger.error(TAG, "buildUser--设置birthDay异常;birthDay:" + DateUtils.format(birthDay));
            currentStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        //模式选择参数异常
        if (athleteType != 0 && athleteType != 1) {
            QNLogger.error(TAG, "buildUser--模式设置参数异常");
            currentStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        int algorithm = AlgorithmUtils.matchAlgorithm(userShape, userGoal);
        if (algorithm == -1) {
            QNLogger.error(TAG, "buildUser--算法匹配失败:userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (clothesWeight < 0) {
            QNLogger.error(TAG, "buildUser--clothesWeight小于0:" + clothesWeight);
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (index < 0) {
            QNLogger.error(TAG, "buildUser--index:" + index);
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (secret < 0) {
            QNLogger.error(TAG, "buildUser--secret:" + secret);
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        QNUser qnUser = new QNUser().build(userId, height, gender, birthDay, athleteType,
                userShape, userGoal, clothesWeight, index, secret, indicateConfig
        );

        // Success reports OK before returning the user; the shared currentStatus is not changed on
        // this path.
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());

        return qnUser;
    }

    /**
     * Builds a device from raw scan data. A null device or null bytes, and data that buildFromScan
     * cannot turn into a device, report ERROR_ILLEGAL_ARGUMENT and return null.
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice device, int scanRssi, @NonNull byte[] scanBytes, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "buildDevice--callback==null");
            return null;
        }

        if (!sdkInitialized) {
            QNLogger.error(TAG, "buildDevice--还未初始化就调用了此方法");
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (device == null || scanBytes == null) {
            QNLogger.error(TAG, "buildDevice--参数为null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        } else {
            QNBleDevice qnDevice = new QNBleDevice().buildFromScan(device, scanRssi, scanBytes);
            if (qnDevice == null) {
                QNLogger.error(TAG, "buildDevice--广播数据异常");
                currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return null;
            } else {
                return qnDevice;
            }
        }

    }

    /**
     * 该方法已经弃用
     *
     * @param modeId
     * @param mac
     * @return
     */
    @Deprecated
    public QNBleDevice buildFlutterDevice(String modeId, String mac) {
        // Builds a device from a model id and MAC alone, with no init check and no callback.
        return new QNBleDevice().buildWithModel(modeId, mac);
    }

    /**
     * Parses the advertisement bytes into a ScanRecord and a ScanResult, then requires a
     * recognised scale with a valid scan result. Only types 120 and 121 become a
     * QNBleBroadcastDevice; other types report ERROR_DEVICE_TYPE.
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice device, int scanRssi, @NonNull byte[] scanBytes, @NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            QNLogger.error(TAG, "buildDevice--还未初始化就调用了此方法");
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        final ScanRecord scanRecord = ScanRecord.parseFromBytes(scanBytes);
        final ScanResult scanResult = new ScanResult(device, scanRecord, scanRssi);
        int type = ScaleBleUtils.checkScaleType(scanResult);
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanCheckUtils.isValidScanResult(scanResult)) {
            QNLogger.error(TAG, "buildBroadcastDevice--参数异常");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        } else {
            if (type == 120 || type == 121) {
                QNBleBroadcastDevice qnDevice = new QNBleBroadcastDevice();
                qnDevice.buildData(appContext, scanResult);
                currentStatus = CheckStatus.OK;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return qnDevice;
            } else {
                QNLogger.error(TAG, "buildBroadcastDevice--不是广播秤");
                currentStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return null;
            }
        }
    }

    /**
     * Same parsing as in buildBroadcastDevice. Type 123 builds a kitchen device with buildData's
     * flag set to false, and type 101 with it set to true.
     */
    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice device, int scanRssi, @NonNull byte[] scanBytes, @NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }
        final ScanRecord scanRecord = ScanRecord.parseFromBytes(scanBytes);
        final ScanResult scanResult = new ScanResult(device, scanRecord, scanRssi);
        int type = ScaleBleUtils.checkScaleType(scanResult);
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanCheckUtils.isValidScanResult(scanResult)) {
            QNLogger.error(TAG, "buildKitchenDevice--参数异常");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        } else {
            if (type == 123) {
                QNBleKitchenDevice qnDevice = new QNBleKitchenDevice();
                qnDevice.buildData(scanResult, false);
                currentStatus = CheckStatus.OK;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return qnDevice;
            } else if (type == 101) {
                QNBleKitchenDevice qnDevice = new QNBleKitchenDevice();
                qnDevice.buildData(scanResult, true);
                currentStatus = CheckStatus.OK;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return qnDevice;
            } else {
                QNLogger.error(TAG, "buildKitchenDevice--不是厨房秤");
                currentStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return null;
            }
        }
    }

    /**
     * Registers WiFi dual-mode scales. Type 140 is rejected, and only type 100 with WiFi support
     * goes on. A MAC already in registeredMacs reports OK without a request. Otherwise
     * RegisterDeviceTask receives the app id, MAC, model id and the shared list.
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {

        if (device.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }

        if (device.getDeviceType() == 100 && device.isSupportWifi()) {
            if (registeredMacs.size() > 0 && registeredMacs.contains(device.getMac())) {
                currentStatus = CheckStatus.OK;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return;
            }
            try {
                new RegisterDeviceTask(this, callback, registeredMacs).execute(appId, device.getMac(), device.getModeId());
            } catch (Exception e) {
                e.printStackTrace();
                QNLogger.error(TAG, "registerWiFiBleDevice--注册请求异常：" + e);
                currentStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            }
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "registerWiFiBleDevice--设备异常，非双模秤：" + status.getMsg());
        }
    }

    /**
     * 直接连接配网
     *
     * @param device
     * @param wifiConfig
     * @param user
     */
    public void connectDeviceSetWiFi(QNBleDevice device, QNUser user, QNWiFiConfig wifiConfig, QNResultCallback callback) {

        // For type 140 devices, a server url that checkServerVail() rejects fails the call before
        // the WiFi support check.
        if (device.getDeviceType() == 140 && !wifiConfig.checkServerVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + wifiConfig.getServeUrl());
            return;
        }

        // Devices without WiFi support are rejected before the password and SSID checks.
        if (!device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
            return;
        }

        // The password and SSID must both pass the WiFi config's own checks.
        if (!wifiConfig.checkPWDVail() || !wifiConfig.checkSSIDVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "connectDeviceSetWiFi--参数错误：" + status.getMsg());
            return;
        }
        // Stored on connectionReceiver, where connectDevice picks it up for type 140 devices.
        // connectionReceiver exists only after initSdk; before it, connectDevice reports that.
        if (connectionReceiver != null) {
            connectionReceiver.setWiFiConfig(wifiConfig);
        }
        // connectDevice does the remaining checks, including init, and builds the default user
        // when the user is null.
        connectDevice(device, user, callback);
    }

    /**
     * The listener is captured in a wrapper handed to QNExternalLogManager; with a null listener
     * the wrapper drops every log line.
     */
    public void setLogListener(final QNLogListener listener) {
        QNExternalLogManager.getInstance().setQnExternalLogListener(log -> {
            if (listener != null) {
                listener.onLog(log);
            }
        });
    }

    /**
     * Validates init, device, user, delegate, both data receivers and gender conversion. It then
     * stores the device and user and writes the unit settings as connectDevice does. The algorithm
     * choice stops after the personal-value step, so a device default of 1 does not force 1 here.
     * No service is started; the returned handler receives the scale, user, device, delegate and
     * context.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device, QNUser user, QNBleProtocolDelegate delegate, @NonNull QNResultCallback callback) {
        QNLogger.info(TAG, "buildProtocolHandler---------------");
        if (!sdkInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error(TAG, "buildProtocolHandler--device==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (user == null) {
            QNLogger.error(TAG, "buildProtocolHandler--user==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (delegate == null) {
            QNLogger.error(TAG, "buildProtocolHandler--delegate==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (dataReceiver == null) {
            QNLogger.error(TAG, "buildProtocolHandler--mDataEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (scaleEventReceiver == null) {
            QNLogger.error(TAG, "buildProtocolHandler--mScaleEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        // 将qnUser转换为BleUser
        BleUser bleUser = user.toBleUser(user, device.isUserScale());
        if (bleUser == null) {
            QNLogger.error(TAG, "buildProtocolHandler--qnUser中的性别设置异常");
            currentStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        connectedDevice = device;
        currentUser = user;
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(user);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(user);
        }

        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        int unitValue = UnitConverter.toBleUnit(qnConfig == null ? WEIGHT_UNIT_KG : qnConfig.getUnit());
        // 设置单位
        BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
        config.setScaleUnit(unitValue);
        if (qnConfig != null) {
            if (qnConfig.getHeightUnit() == 0) {//cm
                config.setHeightUnit(1);
            } else if (1 == qnConfig.getHeightUnit()) {//inch
                config.setHeightUnit(2);
            }
        }

        ScaleConfigManager.getInstance().setScaleConfig(config);

        BleScale scale = new BleScale();
        // 根据用户信息，确定需要使用的算法
        int fmfAlgorithm = AlgorithmUtils.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        // 数据异常，中断处理
        if (fmfAlgorithm == -1) {
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "buildProtocolHandler--匹配算法失败:" + currentStatus.getMsg());
            return null;
        }

        // 判断设备是否能提供推算算法
        if (fmfAlgorithm == 0 || fmfAlgorithm == 10) {
            fmfAlgorithm = device.getDefaultAlgorithm();
        }
        // 若当前用户有设置个性化标志
        if (user.isSelfhoodValid()) {
            fmfAlgorithm = user.getSelfhood();
        }

        scale.setAlgorithm(fmfAlgorithm);
        scale.setMac(device.getMac());
        scale.setScaleCategory(device.getScaleCategory());
        scale.setModelId(device.getModeId());
        currentStatus = CheckStatus.OK;
        callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        return new QNBleProtocolHandler(scale, bleUser, device, delegate, appContext);
    }

    /**
     * Before init, the callback gets whatever currentStatus holds and nothing is stored. After
     * init, the title and content are kept in the fields.
     */
    public void setNotificationInfo(@NonNull String title, @NonNull String content, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "setNotificationInfo--callback==null");
            return;
        }

        if (!sdkInitialized) {
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "setNotificationInfo--" + currentStatus.getMsg());
            return;
        }

        notificationTitle = title;
        notificationContent = content;
        currentStatus = CheckStatus.OK;
        callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
    }

    /**
     * Estimates body data from weight alone when the configuration allows it, and otherwise
     * returns null. The unit argument is compared with the Asia area code: a match selects
     * protocol 8, any other value protocol 1. Height, age, gender and athlete type come from the
     * user, converted with isUserScale false.
     */
    public QNScaleData physiqueCalculation(QNUser user, int unit, double weight, Date testTime) {
        if (!AuthConfig.isSupportPhysique()) {
            QNLogger.error(TAG, "当前配置不支持体质推算");
            return null;
        }
        BleUser bleUser = user.toBleUser(user, false);
        BleScaleData scaleData = new BleScaleData();
        scaleData.setWeight(weight);
        scaleData.setMeasureTime(testTime);
        int protocol = 1;
        if (unit == QNAreaType.AreaTypeAsia.getCode()) {
            protocol = 8;
        }
        scaleData.initWithSecAthlete(protocol, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType(), BleScaleData.getAdjustProtein());
        return new QNScaleData().convertDataWithPhysiqueCalculation(scaleData);
    }

    /**
     * 生成自己的数据
     *
     * @param user
     * @param modelId
     * @param weight
     * @param resistance
     * @param secResistance
     * @param heartRate
     * @param encryptStr
     * @param measureTime
     * @return
     */
    public QNScaleData generateScaleData(@NonNull QNUser user, String modelId,
                                         double weight, int resistance, int secResistance,
                                         int heartRate, String encryptStr, Date measureTime) {

        // Rebuilds measurement data from raw resistances that are checked against a packed record.
        // It refuses when resistance encryption is enabled. It returns null when the record cannot
        // be unpacked or parsed, or when the weight, time, model, heart rate or either resistance
        // differs from the caller's values. model_id, weight, measure_time and both resistances
        // are required keys; heart_rate defaults to 0.
        if (AuthConfig.isResistanceEncrypt()) {
            QNLogger.error(TAG, "启用阻抗加密时不能使用此方法!");
            return null;
        }

        QNScaleStoreData scaleStoreData = new QNScaleStoreData();
        String desString = YLPacker.unpack(encryptStr);// 解码加密的字符串
        if (desString == null) {
            QNLogger.error(TAG, "hmac 不合法，无法进行解析");
            return null;
        }

        String model_id;
        double hWeight;
        Object hMeasureTime;
        int hResistance_50;
        int hResistance_500;
        int hHeartRate;
        String mac = "";
        int deviceScaleCategory = 0;
        int userScaleFlag = 0;

        try {
            JSONObject jsonObject = new JSONObject(desString);
            model_id = jsonObject.getString("model_id");
            hWeight = jsonObject.getDouble("weight");
            hMeasureTime = jsonObject.get("measure_time");
            hResistance_50 = jsonObject.getInt("resistance_50");
            hResistance_500 = jsonObject.getInt("resistance_500");
            hHeartRate = jsonObject.optInt("heart_rate");

            if (jsonObject.has("mac")) {
                mac = jsonObject.getString("mac");
            }

            if (jsonObject.has("category")) {
                deviceScaleCategory = jsonObject.getInt("category");
            }

            if (jsonObject.has("user_scale_flag")) {
                userScaleFlag = jsonObject.getInt("user_scale_flag");
            }
            //对比参数，如果对比失败，不做数据处理
            if (Math.abs(hWeight - weight) > 0.5) {
                // Reached when the weights differ by more than 0.5: 70.0 against 70.6 lands here,
                // while 70.2 against 70.6 does not.
                QNLogger.error(TAG, "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }

            // The caller's time is formatted in the same style as the record. A text record is
            // compared with "yyyy-MM-dd HH:mm:ss" in the default time zone, a numeric one with
            // whole seconds. Example: 12,345,678 ms becomes "12345", which must equal the record's
            // value.
            String measureTimeStr;
            if (hMeasureTime instanceof String) {
                measureTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(measureTime);
            } else {
                measureTimeStr = String.valueOf(measureTime.getTime() / 1000);
            }
            if (!String.valueOf(hMeasureTime).equalsIgnoreCase(measureTimeStr)) {
                QNLogger.error(TAG, "上传时间不一致,measureTime=" + measureTimeStr + ",hMeaureTime=" + hMeasureTime);
                return null;
            }
            // 设备型号的比较
            if (TextUtils.isEmpty(model_id) || !model_id.equals(modelId)) {
                // Reached when the record's model id is empty or differs from modelId.
                QNLogger.error(TAG, "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + model_id + "modeId： " + modelId);
                return null;
            }
            // 服务器心率的比较
            if (hHeartRate != heartRate) {
                // Heart rates must match exactly, and a record without heart_rate counts as 0.
                QNLogger.error(TAG, "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                return null;
            }

            // The resistances are ints, so a difference above 0.5 means any difference at all: 500
            // against 501 fails.
            if (Math.abs(resistance - hResistance_50) > 0.5) {
                QNLogger.error(TAG, "阻抗不一致,resistance=" + resistance + ",hResistance_50=" + hResistance_50);
                QNLogger.error(TAG, "阻抗不一致,secResistance=" + secResistance + ",hResistance_500=" + hResistance_500);
                return null;
            } else if (Math.abs(secResistance - hResistance_500) > 0.5) {
                QNLogger.error(TAG, "阻抗不一致,resistance=" + resistance + ",hResistance_50=" + hResistance_50);
                QNLogger.error(TAG, "阻抗不一致,secResistance=" + secResistance + ",hResistance_500=" + hResistance_500);
                return null;
            }
        } catch (JSONException e) {
            // Missing required keys or wrong value types throw JSONException and end with null.
            e.printStackTrace();
            QNLogger.error(TAG, "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }
        // The device is rebuilt from the caller's modelId, which is equal to the record's at this
        // point, and from the record's MAC if it has one.
        QNBleDevice qnDevice = new QNBleDevice().buildWithModel(modelId, mac);

        scaleStoreData.setUser(user);
        //设置体重后，由生成数据的地方自己处理单位
        scaleStoreData.setWeight(weight);
        // The inner resistances are derived from the two raw values with HALF_UP rounding: r50 =
        // 3·sec − 1.5·res and r500 = 1.5·res − sec. Example: res 501 and sec 450 give 1350 − 751.5
        // = 598.5, rounded to 599, and 751.5 − 450 = 301.5, rounded to 302. String.valueOf hands
        // BigDecimal the decimal text, so 598.5 stays exactly 598.5 before rounding.
        scaleStoreData.setInnerResistance50(new BigDecimal(String.valueOf(secResistance * 3 - resistance * 1.5)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        scaleStoreData.setInnerResistance500(new BigDecimal(String.valueOf(resistance * 1.5 - secResistance)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        scaleStoreData.setHeartRate(heartRate);
        scaleStoreData.setScaleCategory(deviceScaleCategory);
        scaleStoreData.setMeasureTime(measureTime);
        scaleStoreData.setUserScaleFlag(userScaleFlag);
        scaleStoreData.setBleDevice(qnDevice);

        return scaleStoreData.generateScaleData();
    }

    /**
     * Returns QNBLEState ordinals, so the numbers depend on the enum's declaration order. It
     * checks support, then Bluetooth permission, then the adapter's enabled flag; an exception
     * while reading the adapter gives Unknown.
     */
    @SuppressLint("MissingPermission")
    public int getCurSystemBleState() {
        if (!BleUtils.isSupportBLE(appContext)) {
            // 不支持蓝牙
            return QNBLEState.Unsupported.ordinal();
        }

        if (!BleUtils.hasBlePermission(appContext)) {
            return QNBLEState.Unauthiorized.ordinal();
        }


        try {
            if (BleUtils.getBluetoothAdapter(appContext).isEnabled()) {
                return QNBLEState.PoweredOn.ordinal();
            } else if (!BleUtils.getBluetoothAdapter(appContext).isEnabled()) {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch (Exception e) {

        }
        return QNBLEState.Unknown.ordinal();
    }

    /********************************** 蓝牙厨房秤相关方法***************************************/

    /**
     * 连接蓝牙厨房秤设备
     *
     * @param device
     * @param callback
     */
    public void connectBleKitchenDevice(@NonNull QNBleKitchenDevice device, @NonNull QNResultCallback callback) {
        // Needs init, a device with a MAC, the kitchen receiver and a passing Bluetooth
        // environment. The device is then stored, and the connection goes through
        // ScaleFoodietManager with category 101.
        if (callback == null) {
            QNLogger.error(TAG, "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogger.error(TAG, "connectBleKitchenDevice");
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "connectBleKitchenDevice--" + currentStatus.getMsg());
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error(TAG, "connectBleKitchenDevice--device==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (kitchenReceiver == null) {
            QNLogger.error(TAG, "connectBleKitchenDevice--mKitchenEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (!checkBleEnvironment(callback)) {
            return;
        }
        connectedKitchenDevice = device;

        kitchenReceiver.setDevice(device);
        BleScale scale = new BleScale();
        scale.setMac(device.getMac());
        scale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(appContext).startConnect(scale);

        currentStatus = CheckStatus.OK;
        callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        QNLogger.info(TAG, "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Hands the kitchen settings to the KitchenConfigManager singleton, with no init check.
     */
    public void setBleKitchenDeviceConfig(QNBleKitchenConfig config) {
        KitchenConfigManager.getInstance().setConfig(config);
    }

    /**
     * The result follows the boolean returned by ScaleWspBleService.reset; false reports
     * ERROR_DEVICE_TYPE.
     */
    public void restoreFactorySettingsCallback(QNResultCallback callback) {
        CheckStatus status;
        if (ScaleWspBleService.reset(appContext)) {
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * Needs a connected device, and without one reports ERROR_DEVICE_TYPE. The algorithm choice
     * and the eight-electrode override match connectDevice. The user then goes to
     * ScaleVAManagerService.switchUser, and a false result reports ERROR_DEVICE_TYPE.
     */
    public void switchUserScaleUser(QNUser qnUser, QNResultCallback callback) {
        if (connectedDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        // 将qnUser转换为BleUser
        BleUser user = qnUser.toBleUser(qnUser, connectedDevice.isUserScale());

        // 根据用户信息，确定需要使用的算法
        int fmfAlgorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        // 数据异常，中断处理
        if (fmfAlgorithm == -1) {
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogger.error(TAG, "connectUserScaleDevice--匹配算法失败:" + currentStatus.getMsg());
            return;
        }

        // 判断设备是否能提供推算算法
        if (fmfAlgorithm == 0 || fmfAlgorithm == 10) {
            fmfAlgorithm = connectedDevice.getDefaultAlgorithm();
        }
        // 若当前用户有设置个性化标志
        if (qnUser.isSelfhoodValid()) {
            fmfAlgorithm = qnUser.getSelfhood();
        }

        // 设置算法为传统算法
        if (connectedDevice.getDefaultAlgorithm() == 1) {
            fmfAlgorithm = 1;
        }
        QNLogger.debug(TAG, "切换到用户 " + qnUser);
        QNLogger.debug(TAG, "fmf: " + AuthConfig.fmfInfo);

        QNLogger.debug(TAG, "switchUserScaleUser--秤类型:" + connectedDevice.getDeviceType());

        user.setAlgorithm(AlgorithmUtils.toWspAlgorithm(user.getAthleteType(), fmfAlgorithm));
        QNLogger.debug(TAG, "switchUserScaleUser--使用算法:" + fmfAlgorithm + ", 转化后的用户管理秤算法：" + user.getAlgorithm());

        if (connectedDevice.isSupportEightElectrodes()) {
            user.setAlgorithm(7);
        }

        boolean isSwitchSuccess = ScaleVAManagerService.getInstance(appContext).switchUser(user);
        CheckStatus status;
        if (isSwitchSuccess) {
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        callback.onResult(status.getCode(), status.getMsg());
    }

    public void deleteScaleUsers(List<Integer> deleteUsers, QNResultCallback callback) {
        boolean isDeleteSuccess = false;
        if (connectedDevice != null) {
            // The category picks the service: 128, 129 and 134 go to the VA manager, 131 to the
            // old WSP service and 132 to the new one. Any other category, or no connected device,
            // reports ERROR_DEVICE_TYPE.
            switch (connectedDevice.getScaleCategory()) {
                case 128:
                case 129:
                case 134:
                    isDeleteSuccess = ScaleVAManagerService.getInstance(appContext).deleteUser(deleteUsers);
                    break;
                case 131:
                    isDeleteSuccess = ScaleWspBleService.deleteUser(appContext, deleteUsers);
                    break;
                case 132:
                    isDeleteSuccess = ScaleNewWspService.deleteUser(appContext, deleteUsers);
                    break;
                default:
                    break;
            }
        }
        CheckStatus status;
        if (isDeleteSuccess) {
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * Needs both currentUser and connectedDevice. The weight goes to the VA, old WSP or new WSP
     * service according to the device flags; no match, or a false result, reports
     * ERROR_DEVICE_TYPE.
     */
    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback callback) {
        if (currentUser == null || connectedDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        boolean updateWeightSuccess = false;
        if (connectedDevice.isVaScale()) {
            updateWeightSuccess = ScaleVAManagerService.getInstance(appContext).identifyWeight(weight);
        } else if (connectedDevice.isOldWspScale()) {
            updateWeightSuccess = ScaleWspBleService.identifyWeight(appContext, weight);
        } else if (connectedDevice.isNewWspScale()) {
            updateWeightSuccess = ScaleNewWspService.identifyWeight(appContext, weight);
        }
        CheckStatus status;
        if (updateWeightSuccess) {
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * Same guard and dispatch pattern. Normal pregnant scales that are not new WSP scales go
     * through ScaleBleService.setMeasureFatMode, which takes only isOpen.
     */
    public void setFatMeasurementSwitch(boolean isOpen, boolean isRemember, QNResultCallback callback) {
        if (currentUser == null || connectedDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        boolean updateWeightSuccess = false;
        if (connectedDevice.isVaScale()) {
            updateWeightSuccess = ScaleVAManagerService.getInstance(appContext).setFatMeasurementSwitch(isOpen, isRemember);
        } else if (connectedDevice.isOldWspScale()) {
            updateWeightSuccess = ScaleWspBleService.setFatMeasurementSwitch(appContext, isOpen, isRemember);
        } else if (!connectedDevice.isNewWspScale() && connectedDevice.isNormalPregnantScale()) {
            updateWeightSuccess = ScaleBleService.setMeasureFatMode(appContext, isOpen);
        }
        CheckStatus status;
        if (updateWeightSuccess) {
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * Only VA scales accept the baby-carrying switch; other devices report ERROR_DEVICE_TYPE.
     */
    public void setBabyCarryingModelSwitch(boolean isOpen, QNResultCallback callback) {
        if (currentUser == null || connectedDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        boolean updateBabyCarryingModel = false;
        if (connectedDevice.isVaScale()) {
            updateBabyCarryingModel = ScaleVAManagerService.getInstance(appContext).setBabyCarryingModelSwitch(isOpen);
        }
        CheckStatus status;
        if (updateBabyCarryingModel) {
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        callback.onResult(status.getCode(), status.getMsg());
    }

    public void setIgnoreAdvertise(boolean ignore) {
        BleUtils.setIgnoreAdvertise(ignore);
    }

    /**
     * Returns the configuration's update stamp under "update_time_stamp", plus one entry per model
     * mapping internal model to model name. Duplicate internal models keep the later entry: if "A"
     * maps to "X" and then to "Y", the map holds A to Y.
     */
    public Map<String, String> readAuthDeviceInfoList(@NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogger.error(TAG, "readAuthDeviceInfoList 还未初始化就调用了此方法");
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        Map<String, String> authInfo = new HashMap<>();
        authInfo.put("update_time_stamp", String.valueOf(AuthConfig.updateTimeStamp));
        for (int i = 0; i < AuthConfig.models.size(); i++) {
            FileData.ModelsBean model = AuthConfig.models.get(i);
            authInfo.put(model.getInternalModel(), model.getModel());
        }
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return authInfo;
    }

    /**
     * Needs setBleRulerListener first. The tape measure gets a TapeUser with an empty user id and
     * the device's MAC, model id and Bluetooth name, and TapeBleService starts with it.
     */
    public void connectRulerDevice(@NonNull QNBleRulerDevice device, @NonNull QNResultCallback callback) {
        if (null == rulerReceiver) {
            QNLogger.error(TAG, "connectRulerDevice--BleRulerListener==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        rulerReceiver.setDevice(device);
        TapeUser user = new TapeUser();
        user.setUserId("");
        user.setMac(device.getMac());
        user.setInternalModel(device.getModeId());
        user.setBluetoothName(device.getBluetoothName());
        TapeBleService.start(appContext, user);

        currentStatus = CheckStatus.OK;
        callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        QNLogger.info(TAG, "connectRulerDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Goes through disconnectDevice, where disconnectByMac matches the ruler receiver's device and
     * stops TapeBleService.
     */
    public void disconnectRulerDevice(@NonNull QNBleRulerDevice device, @NonNull QNResultCallback callback) {
        disconnectDevice(device.getMac(), callback);
    }

    /**
     * 根据加密字符串重新计算测量数据
     *
     * @param user
     * @param resistance
     * @param secResistance
     * @param encryptStr
     * @param callback
     * @return
     */
    public QNScaleData recalculateScaleData(@NonNull QNUser user,
                                            int resistance, int secResistance, String encryptStr,
                                            QNResultCallback callback) {

        // Counterpart of generateScaleData for encrypted resistances. It refuses when encryption
        // is off, decrypts both resistances against the record's weight and compares them with the
        // record. On success the result uses the record's weight, resistances, heart rate and time
        // instead of the caller's values. Any exception, including a bad date or number, reports
        // INVALIDATE_HMAC.
        if (!AuthConfig.isResistanceEncrypt()) {
            QNLogger.error(TAG, "未启用阻抗加密时不能使用此方法!");
            CheckStatus status = CheckStatus.SHOULD_ENABLE_RES_ENCRYPT;
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        QNScaleStoreData scaleStoreData = new QNScaleStoreData();
        String desString = YLPacker.unpack(encryptStr);// 解码加密的字符串
        if (desString == null) {
            QNLogger.error(TAG, "hmac 不合法，无法进行解析");
            CheckStatus status = CheckStatus.INVALIDATE_HMAC;
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        Date measureTime;
        String model_id;
        double hWeight;
        int hResistance_50;
        int hResistance_500;
        int hHeartRate;

        String mac = "";
        int deviceScaleCategory = 0;
        int userScaleFlag = 0;

        try {
            JSONObject jsonObject = new JSONObject(desString);
            model_id = jsonObject.getString("model_id");
            hWeight = jsonObject.getDouble("weight");
            Object hMeasureTime = jsonObject.get("measure_time");
            hResistance_50 = jsonObject.getInt("resistance_50");
            hResistance_500 = jsonObject.getInt("resistance_500");
            hHeartRate = jsonObject.optInt("heart_rate");

            if (jsonObject.has("mac")) {
                mac = jsonObject.getString("mac");
            }

            if (jsonObject.has("category")) {
                deviceScaleCategory = jsonObject.getInt("category");
            }

            if (jsonObject.has("user_scale_flag")) {
                userScaleFlag = jsonObject.getInt("user_scale_flag");
            }
            // 解析测量时间
            if (hMeasureTime instanceof String) {
                // A text time is parsed as "yyyy-MM-dd HH:mm:ss" in the default time zone. A
                // numeric time is in seconds, so 1234 becomes 1,234,000 ms.
                measureTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) hMeasureTime);
            } else {
                measureTime = new Date(Long.valueOf(hMeasureTime.toString()) * 1000);
            }

            if (TextUtils.isEmpty(model_id)) {
                QNLogger.error(TAG, "设备型号为空");
                CheckStatus status = CheckStatus.INVALIDATE_HMAC;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }

            // A calibration result of 0 for either resistance counts as a validation failure.
            BleScaleData data = new BleScaleData();
            if (data.calcCalibrationPublicResistance(hWeight, resistance) == 0
                    || data.calcCalibrationPublicResistance(hWeight, secResistance) == 0) {
                QNLogger.error(TAG, "校验失败");
                CheckStatus status = CheckStatus.DATA_VALIDATION_FAILED;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }

            // Each decrypted value must lie within 0.5 of the record's value: 600.3 against 600
            // passes, 600.6 against 600 fails.
            double decryptedResistance = data.calcDecryptPublicResistance(hWeight, resistance);
            if (Math.abs(decryptedResistance - hResistance_50) > 0.5) {
                QNLogger.error(TAG, "阻抗不一致");
                CheckStatus status = CheckStatus.DATA_VALIDATION_FAILED;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }
            decryptedResistance = data.calcDecryptPublicResistance(hWeight, secResistance);
            if (Math.abs(decryptedResistance - hResistance_500) > 0.5) {
                QNLogger.error(TAG, "阻抗不一致");
                CheckStatus status = CheckStatus.DATA_VALIDATION_FAILED;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }

            // The device is built from the record's model id and MAC, not from caller input.
            QNBleDevice qnDevice = new QNBleDevice().buildWithModel(model_id, mac);

            scaleStoreData.setUser(user);
            //设置体重后，由生成数据的地方自己处理单位
            scaleStoreData.setWeight(hWeight);
            scaleStoreData.setInnerResistance50(hResistance_50);
            scaleStoreData.setInnerResistance500(hResistance_500);
            scaleStoreData.setHeartRate(hHeartRate);
            scaleStoreData.setScaleCategory(deviceScaleCategory);
            scaleStoreData.setMeasureTime(measureTime);
            scaleStoreData.setUserScaleFlag(userScaleFlag);
            scaleStoreData.setBleDevice(qnDevice);

            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
            return scaleStoreData.generateScaleData();
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.error(TAG, "解析hmac出错");
            CheckStatus status = CheckStatus.INVALIDATE_HMAC;
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }
    }


    /**
     * 以弱引用持有上下文的Handler
     */
    private static class WeakContextHandler extends Handler {

        /**
         * Weak reference to the context; handleMessage returns early once it is gone and otherwise
         * does nothing with the message.
         */
        private final WeakReference<Context> contextWeakReference;

        /**
         * Handler's implicit no-argument constructor binds this handler to the Looper of the
         * thread that creates it.
         */
        public WeakContextHandler(Context context) {
            contextWeakReference = new WeakReference<>(context);
        }

        /**
         * Runnables given to postDelayed run as the message's callback rather than through
         * handleMessage, so the delayed disconnect step runs even after the context reference is
         * cleared.
         */
        @Override
        public void handleMessage(Message msg) {
            if (contextWeakReference.get() == null) {
                return;
            }
        }
    }
}
