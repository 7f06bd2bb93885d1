/*
 * Runs an Android service that finds one BLE motor, whose address comes from the app's motor info,
 * connects to it and exchanges hex-framed commands with it over a single GATT service. Nearly all
 * state is static and is set up by onCreate (context, handler, adapter, scan and GATT callbacks),
 * so the static entry points such as connect and sendCommandByBluetooth work only once the service
 * has been created. connect starts a 15 s scan together with a direct connect attempt. The GATT
 * callback then discovers services, enables notifications and stores the connection state through
 * BaseActivity, and every send method checks that stored state first. Incoming notifications are
 * buffered and split into frames, and each frame is matched by key to a pending command in
 * motorCommandList, where sendCommandByBluetooth polls for its answer.
 */
package lvbu.wang.francemobile.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Date;
import java.util.UUID;
import java.util.Vector;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.MotorCommandSend;
import lvbu.wang.francemobile.bean.SendCommandResult;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.manager.ThreadPool;
import lvbu.wang.francemobile.ping.utils.DateUtils;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.ping.utils.StringUtil;
import lvbu.wang.francemobile.utils.CommandUtils;
import lvbu.wang.francemobile.utils.HandlerUtil;
import lvbu.wang.francemobile.utils.RxBusUtil;
import lvbu.wang.francemobile.utils.StringHelper;

public class BluetoothLEService extends Service {
    private static final String TAG = "BluetoothLEService";
    /**
     * Connection state codes, written and read through BaseActivity's stored motor connection
     * state; the checks in this class that gate connecting and sending read that stored value.
     */
    public static final int BLUETOOTH_UN_CONNECT = 0;
    public static final int Bluetooth_CONNECTING = 1;
    public static final int Bluetooth_CONNECTED = 2;
    public static final int Bluetooth_SCAN = 3;
    /**
     * Set together with the stored state when connecting and disconnecting, but no check in this
     * class reads it; the BaseActivity value is the one that decides whether sending is allowed.
     */
    public static int Bluetooth_STATE = BLUETOOTH_UN_CONNECT;
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Address used for the last connectGatt; connectBluetooth reuses mBluetoothGatt only when the
     * requested address matches it, ignoring case.
     */
    private static String mBluetoothDeviceAddress;
    /**
     * The one active GATT client; close() nulls it, after which connectBluetooth builds a new
     * client instead of reconnecting the old one, and the send methods report not ready.
     */
    private static BluetoothGatt mBluetoothGatt;
    private static Handler mHandler;
    /**
     * Length of the scan window in ms; when it ends, connect's delayed check gives up if the
     * stored state is still scanning or connecting.
     */
    private static final long SCAN_PERIOD = 15000;
    /**
     * API 18; onCreate returns before any Bluetooth setup on older releases.
     */
    private static final int SDK_INT_BLE = Build.VERSION_CODES.JELLY_BEAN_MR2;
    private static Context mContext;
    /**
     * Every channel lives under this one GATT service, so each send and each notification setup
     * looks it up with getService first.
     */
    private static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Same UUID as UUID_WRITE, so commands are written to one characteristic and replies are
     * notified on it; onCharacteristicChanged tells it apart from the rename channel by comparing
     * UUID strings.
     */
    private static final UUID UUID_READ = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Separate characteristic written only by sendSwitch_bluetooth.
     */
    private static final UUID UUID_WRITE_2 = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WRITE_3 = UUID.fromString("00002abe-0000-1000-8000-00805f9b34fb");/*私有通道  改名用的*/
    /**
     * Polling deadline for sendCommandByBluetooth, measured from the end of the write retries
     * rather than from the start of the call.
     */
    public static final int VALUE_BLUETOOTH_COMMAND_OVERTIME = 2000;//蓝牙命令超时的值，默认2秒
    /**
     * Commands waiting for an answer, shared by sender threads and the GATT callback thread;
     * Vector synchronizes each single call, and entries are found by their key string.
     */
    private static Vector<MotorCommandSend> motorCommandList = new Vector<MotorCommandSend>();
    /**
     * Hex text that has been received but not yet cut into whole frames;
     * doBluetoothMessageNewProtocol appends to it and removes complete frames from the front.
     */
    private static String mMsgFromBluetooth = "";
    /**
     * Becomes true in onCreate only when the SDK is high enough, the device reports BLE and an
     * adapter exists; connect refuses to run while it is false.
     */
    private static boolean mBLESupport = false;
    /**
     * Replaced by the hex text of each notification on the rename channel.
     */
    public static String BLE_NAME = "";//蓝牙名称


    /**
     * Schedules runnable 4 s later; because runnable calls aliveCreate again, this becomes a
     * repeating 4 s log tick that lasts until aliveDestroy removes the pending runnable.
     */
    private void aliveCreate() {
        HandlerUtil.runOnUiThreadDelay(runnable, 1000 * 4);
    }

    private void aliveDestroy() {
        HandlerUtil.removeRunnable(runnable);
    }

    Runnable runnable = () -> {
        System.out.println("keep alive：" + System.currentTimeMillis());
        aliveCreate();
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending keep-alive tick, which would otherwise keep rescheduling itself
        // after the service is destroyed.
        aliveDestroy();
    }

    /**
     * Subscribes to RxBus events tagged "zwpIns": each command string is converted by
     * StringUtil.string2Hex and written raw through sendData_bluetooth, so no reply is matched to
     * it and the boolean result is dropped.
     */
    private void cusSendIns() {
        System.out.println("自定义指令准备接收");
        RxBusUtil.subscribeS(this, "zwpIns", command -> {
            ThreadPool.getInstance().addTask(() -> sendData_bluetooth(StringUtil.string2Hex(command)));
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        aliveCreate();
        cusSendIns();
        L.e("service is started！");
        // Stored statically so that the static methods and the callbacks built below can send
        // broadcasts and read strings; before this runs, the broadcast and toast paths guarded by
        // a null check do nothing.
        mContext = getApplicationContext();
        // Created on the thread that runs onCreate, so connect's 15 s timeout runs on that
        // thread's looper.
        mHandler = new Handler();
        // Below API 18 this returns before the GATT callback is built and leaves mBLESupport
        // false, so connect() stops at its support check.
        if (Build.VERSION.SDK_INT < SDK_INT_BLE) {
            return;
        }

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mBLESupport = false;
        } else {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                mBLESupport = false;
            } else {
                mBLESupport = true;
                // enable() only requests that Bluetooth be turned on and may finish later, which
                // is why connect() checks isEnabled again.
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
                // Runs for each advertisement seen during a scan. Only the stored motor address,
                // compared ignoring case, with RSSI above -100 dBm counts: -85 passes and -102 is
                // ignored. On a match the scan stops before connecting, so later adverts do not
                // start another connect.
                mLeScanCallback = (device, rssi, scanRecord) -> {
                    //连接
                    String bluetoothAddress = App.getInstance().getMotorInfo().getBluetoothAddress();
                    L.e("main_XBLE", "device address = " + device.getAddress() + " bluetoothAddress = " + bluetoothAddress);
                    if (device.getAddress().equalsIgnoreCase(bluetoothAddress)) {
                        if (rssi > -100) {
                            L.e("main_BLE", "扫描到了 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                            sendBroadcastBluetoothConnectStep("action_ble_SCAN_SUCCESS");
                            //扫到了 连接
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            connectBluetooth(bluetoothAddress);//连接设备
                        }
                    }
                };
            }
        }

        // Built whenever the SDK check passes, even when BLE is unsupported; it drives the stored
        // connection state, notification setup and incoming data.
        mGattCallback = new BluetoothGattCallback() {
            //蓝牙状态改变
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Only a connected state together with GATT_SUCCESS counts; any other pair, such
                // as a disconnect or a failed connect status, takes the else branch.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    //连接已连接
                    sendBroadcastBluetoothConnectStep("action_ble_CONNECT_SUCCESS");//发送广播
                    Bluetooth_STATE = Bluetooth_CONNECTED;
                    // The characteristics under UUID_SERVICE are available only after discovery
                    // completes; until then getService returns null and sendCommandByBluetooth
                    // reports not ready.
                    mBluetoothGatt.discoverServices();
                    BaseActivity.setMotorDefault_bluetooth_connect_state(mContext, BluetoothLEService.Bluetooth_CONNECTED);
                    //已经连接，停止扫描
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    L.e("main_BLE", "连接上了 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
                            +BaseActivity.getMotorDefault_bluetooth_connect_state(mContext));
                } else {
                    L.e("TAG---BlueTooth", "没有连接上 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    sendBroadcastBluetoothConnectStep("action_ble_CONNECT_FAIL");//发送广播
                    Bluetooth_STATE = BLUETOOTH_UN_CONNECT;
                    // Closing releases the GATT client and nulls mBluetoothGatt, so the next
                    // attempt creates a fresh client rather than reconnecting the old one.
                    BluetoothLEService.close();
                    BaseActivity.setMotorDefault_bluetooth_connect_state(mContext, BluetoothLEService.BLUETOOTH_UN_CONNECT);
                }
                // Sent on both branches so listeners learn of every change to the stored state.
                sendBroadcastBluetoothConnectStateChanged();
            }

            /**
             * 发现服务后打开读通道和改名通道的通知
             */
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
                super.onServicesDiscovered(gatt, status);
                // Turns on client-side notification for the reply channel and then for the rename
                // channel, so changes on either one reach onCharacteristicChanged.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mBluetoothGatt.setCharacteristicNotification(mBluetoothGatt.getService(UUID_SERVICE)
                            .getCharacteristic(UUID_READ), true); //读
                    //准备通讯
                    mBluetoothGatt.setCharacteristicNotification(mBluetoothGatt.getService(UUID_SERVICE)
                            .getCharacteristic(UUID_WRITE_3), true); /*私有通道  改名用的*/
                }
            }

            /**
             * 当我们请求获取某个characteristic的值的时候会进入这个回调
             */
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                L.e("mainTimeT", "value-------- = " + StringUtil.hex2String(characteristic.getValue()));
            }

            /**
             * characteristic是接收到数据的，收到的数据是字节数组byte[]，需要解码
             */
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                //发送给界面
                if (BluetoothLEService.UUID_READ.toString().equals(characteristic.getUuid().toString())) {
                    //数据通道
                    Intent intent = new Intent();
                    intent.putExtra("value", characteristic.getValue());
                    intent.setAction("action_bluetooth_value");
                    L.e("mainTimeT", "数据通道 " + StringUtil.hex2String(characteristic.getValue()) + " uuid= " + characteristic.getUuid());
                    ContextWrapper contextWrapper = new ContextWrapper(mContext);
                    contextWrapper.sendBroadcast(intent);//发送广播
                    //处理蓝牙通讯数据
                    doBluetoothMessageNewProtocol(StringUtil.hex2String(characteristic.getValue()));
                } else if (BluetoothLEService.UUID_WRITE_3.toString().equals(characteristic.getUuid().toString())) {
                    L.e("mainTimeT", "蓝牙改名通道 " + StringUtil.hex2String(characteristic.getValue()) + " uuid= " + characteristic.getUuid());
                    // Rename channel: the whole notification is kept as hex text, with no framing
                    // applied.
                    BLE_NAME = StringUtil.hex2String(characteristic.getValue());
                }
                super.onCharacteristicChanged(gatt, characteristic);
            }


            //读取设备所连接设备的Rssi的返回在这里，即信号强度
            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                // Reports the result of a readRemoteRssi request as a broadcast carrying the rssi
                // value in dBm.
                Intent intent = new Intent();
                intent.putExtra("rssi", rssi);
                intent.setAction("action_ble_signal_strength");
                ContextWrapper contextWrapper = new ContextWrapper(mContext);
                contextWrapper.sendBroadcast(intent);
            }

            //当通过gatt方式写长字节时会调用,这里只是写成功后的返回
            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
            }

        };
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundNotification();//设置前台通知
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //设置前台通知
    private void setForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification needs an existing channel with its id;
            // creating a channel again with the same id is allowed.
            NotificationChannel notificationChannel = new NotificationChannel("access_log_channel", "channel_1", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = new Notification.Builder(this)
                .setChannelId("access_log_channel")
                .setSmallIcon(Quick.icon())
                .setContentTitle(getString(R.string.app_name)).build();
        // Calling startForeground and then stopForeground(true) at once makes the service
        // foreground and removes the notification straight away.
        startForeground(1, notification);
        stopForeground(true);
        //如果id为0，那么notification将不会显示
    }

    public static BluetoothAdapter.LeScanCallback mLeScanCallback;


    private static BluetoothGattCallback mGattCallback;
    private BluetoothManager mBluetoothManager;

    /**
     * 新协议 -----处理蓝牙通讯数据
     */
    private static void doBluetoothMessageNewProtocol(String value) {

        // Notifications can split or join frames, so the new text is appended to the leftover
        // buffer and the loop below cuts off as many whole frames as the buffer holds.
        mMsgFromBluetooth = mMsgFromBluetooth + value;
        L.e("timeCircle", "valueH = " + value + " mMsgFromBluetoothH = " + mMsgFromBluetooth);
        while (true) {
            // Frame layout in hex text: two characters of head, two characters giving the content
            // length in bytes, then length*2 characters of content. For the buffer "7E03AABBCC",
            // the head is "7E", the length hex "03" is 3, and the remaining "AABBCC" has 6
            // characters.
            String frameHead = StringHelper.subString(mMsgFromBluetooth, 0, 2);
            String remainingContent = StringHelper.subString(mMsgFromBluetooth, 4, mMsgFromBluetooth.length());//剩余字符串
            int remainingLength = remainingContent.length();//剩余字符串长度
            int contentLength = Integer.parseInt(StringHelper.subString(mMsgFromBluetooth, 2, 4), 16);//字符串内容长度，16进制
            // A wrong head or a zero length discards the whole buffer, including any frames after
            // it, so parsing starts again only with a later notification.
            if (remainingLength != 0 && contentLength != 0 && "7E".equals(frameHead)) {
                //表明有新的数据
            } else {//没有数据清空
                mMsgFromBluetooth = "";
                break;
            }

            // Each content byte takes two hex characters. With length 3 the frame is complete once
            // 6 characters remain; with "7E05AABB" only 4 of the 10 needed are present, so the
            // loop stops and the partial frame stays buffered for the next notification.
            if (remainingLength >= contentLength * 2) {
                //字符串数据大于等于内容长度，表明收到了1条或者多条信息
            } else {
                break;//此时是数据没有收完
            }
            // A frame whose key is "0CC9" is also broadcast under "action_received_fault", with
            // the buffer from this frame onward as its value, in addition to the matching below.
            if ("0CC9".equals(CommandUtils.getCommandKey(mMsgFromBluetooth))) {//这个c9是代表电机的错误信息
                //用于判断错误信息
                Intent intent = new Intent();
                intent.putExtra("value", mMsgFromBluetooth);
                intent.setAction("action_received_fault");
                ContextWrapper contextWrapper = new ContextWrapper(mContext);
                contextWrapper.sendBroadcast(intent);
            }
            // Gives the frame to the first pending command with the same key. The answer is the
            // frame alone, 4 + length*2 characters, which is 10 for "7E03AABBCC". Frames with no
            // waiting command are dropped.
            for (int j = 0; j < motorCommandList.size(); j++) {
                String key = CommandUtils.getCommandKey(mMsgFromBluetooth);
                MotorCommandSend motorCommandSend = motorCommandList.get(j);
                if (motorCommandSend.getKey().equals(key)) {
                    L.e("timeCircle", "mMsgFromBluetoothI = " + mMsgFromBluetooth);
                    motorCommandSend.setAnswerContent(StringHelper.subString(mMsgFromBluetooth, 0, 4 + contentLength * 2));
                    break;
                }
            }
            // Cuts the frame off the front so the loop continues with any further frame packed
            // into the same buffer.
            mMsgFromBluetooth = StringHelper.subString(mMsgFromBluetooth, 4 + contentLength * 2);
            L.e("timeCircle", "mMsgFromBluetoothJ = " + mMsgFromBluetooth);
        }


    }


    /**
     * 连接蓝牙
     */
    public static void connect() {

        // The checks run in order: BLE support, stored address present, address well formed,
        // stored state UN_CONNECT, adapter on. The first one that fails returns, mostly with a
        // toast when mContext is set.
        L.e("main_BLE", "准备连接 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        sendBroadcastBluetoothConnectStep("action_ble_PREPARE_CONNECT");//发送广播
        String bluetoothAddress = App.getInstance().getMotorInfo().getBluetoothAddress();
        L.e("main_BLE", "bluetoothAddress1 = " + bluetoothAddress);
        if (!mBLESupport) {
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_comm_bleNotSupported), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (bluetoothAddress == null) {
            return;
        }
        if (!StringHelper.checkBluetoothAddress(App.getInstance().getMotorInfo().getBluetoothAddress())) {
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_comm_bleAddressIsError), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        //是否已经连接
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)  != BluetoothLEService.BLUETOOTH_UN_CONNECT) {
            //已经连接了，不应该执行这个任务
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_comm_bleIsNotUnConnected), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        //判断适配器是否可用
        if (mBluetoothAdapter.isEnabled()) {
            //开始连接
        } else {
            // With Bluetooth off, the method asks the adapter to turn on and returns without
            // waiting; a later connect() call has to start the attempt.
            sendBroadcastBluetoothConnectStep("action_ble_BLUETOOTH_ADAPTER_CANNOT_USE");
            if (!mBluetoothAdapter.isEnabled()) {
                if (mContext != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.xml_comm_bluetoothStatus_adapterCanNotUse), Toast.LENGTH_SHORT).show();
                }
                // 请求打开蓝牙
                mBluetoothAdapter.enable();
            }
            return;
        }
        // The stored state becomes SCAN before the timeout is posted, because the timeout reads
        // it. A scan and an immediate direct connect then both start; a later scan match calls
        // connectBluetooth again, which reconnects the same client through connect() because the
        // address matches.
        BaseActivity.setMotorDefault_bluetooth_connect_state(mContext, BluetoothLEService.Bluetooth_SCAN);//蓝牙连接状态改变 扫描
        sendBroadcastBluetoothConnectStateChanged();

        //延伸：15秒如果没有扫到就返回没有扫到 结束扫描 更改状态connect_state
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 15 s after each attempt and is never removed from the handler; if the link
                // is up by then, the stored state is CONNECTED and only stopping the scan has any
                // effect.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);//15秒之后停止扫描
                int state = BaseActivity.getMotorDefault_bluetooth_connect_state(mContext);
                // Still scanning or connecting after 15 s counts as failure. For example, a device
                // that never answers leaves the state at CONNECTING, so this resets the state to
                // UN_CONNECT and tears down the half-made client through disConnect.
                if (state == BluetoothLEService.Bluetooth_SCAN || state == BluetoothLEService.Bluetooth_CONNECTING) {
                    //15秒还在搜索，更改为连接不成功
                    L.e("main_BLE", "没有扫描到相关设备 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    sendBroadcastBluetoothConnectStep("action_ble_SCAN_FAIL");
                    sendBroadcastBluetoothConnectStateChanged();
                    BaseActivity.setMotorDefault_bluetooth_connect_state(mContext, BluetoothLEService.BLUETOOTH_UN_CONNECT);
                    disConnect();

                }
            }
        }, SCAN_PERIOD);//时间默认15秒
        //-------------------------------开始扫描
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        //开始连接
        connectBluetooth(bluetoothAddress);
        L.e("main_BLE", "开始扫描 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " " + bluetoothAddress);
        sendBroadcastBluetoothConnectStep("action_ble_START_SCAN");
    }

    /**
     * Marks CONNECTING, then either reconnects the existing client when it was made for the same
     * address, or creates a new one with autoConnect false, a direct connect whose outcome arrives
     * in onConnectionStateChange. Exceptions from getRemoteDevice or connectGatt are logged and
     * swallowed.
     */
    private static boolean connectBluetooth(String address) {
        BaseActivity.setMotorDefault_bluetooth_connect_state(mContext, BluetoothLEService.Bluetooth_CONNECTING);
        sendBroadcastBluetoothConnectStateChanged();
        if ((mBluetoothGatt != null) && (mBluetoothDeviceAddress != null) && (address.equalsIgnoreCase(mBluetoothDeviceAddress))) {
            // 之前已经连上了蓝牙
            sendBroadcastBluetoothConnectStep("action_ble_CONNECTING_DEVICE");
            try {
                if (mBluetoothGatt.connect()) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        //开始连接 设置的是直接连接
        try {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                L.e("main_BLE", "没有获取到远程设备!");
                sendBroadcastBluetoothConnectStep("action_ble_CAN_NOT_GET_RREMOTE_DEVICE");
                return false;
            }
            // 连接设备
            sendBroadcastBluetoothConnectStep("action_ble_CONNECTING_DEVICE");
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
            // Remembered so that a later call for the same address takes the reuse path above.
            mBluetoothDeviceAddress = address;
        } catch (Exception e) {
            L.e("main_BLE", "异常" + e.toString());
        }
        return true;
    }


    /**
     * Stops scanning and discovery, stores UN_CONNECT and broadcasts the change, then disconnects
     * and closes any GATT client.
     */
    public static void disConnect() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
            mBluetoothAdapter.cancelDiscovery();// 取消本地适配器的查找
        }
        //断开蓝牙设备
        Bluetooth_STATE = BLUETOOTH_UN_CONNECT;
        BaseActivity.setMotorDefault_bluetooth_connect_state(mContext, BLUETOOTH_UN_CONNECT);
        sendBroadcastBluetoothConnectStateChanged();
        if (mBluetoothGatt != null) {
            // disconnect() must come before close(), because close() releases the client and nulls
            // the field.
            mBluetoothGatt.disconnect();
            close();
        }
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)  == BluetoothLEService.Bluetooth_CONNECTED) {
            //已经连接了连接上了
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                Bluetooth_STATE = BLUETOOTH_UN_CONNECT;
                BaseActivity.setMotorDefault_bluetooth_connect_state(mContext,BLUETOOTH_UN_CONNECT);
            }
        }
    }


    /**
     * Does nothing when no client exists; otherwise it releases the client and clears the field,
     * which lets both the GATT callback and disConnect call it.
     */
    public static void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        L.e("main_BLE", "---------close--------");
    }

    /**
     * bluetooth状态改变
     * 放到广播中,对应的界面试图监听
     */
    private static void sendBroadcastBluetoothConnectStateChanged() {
        // Carries only the action and no extras; the state itself is in BaseActivity's stored
        // value.
        Intent intent = new Intent();
        intent.setAction("action_bluetooth_connect_state_changed");
        if (mContext != null) {
            ContextWrapper contextWrapper = new ContextWrapper(mContext);
            contextWrapper.sendBroadcast(intent);
        }
    }

    /**
     * bluetooth连接步骤记录
     * 放到广播中,对应的界面试图监听
     */
    private static void sendBroadcastBluetoothConnectStep(String connectStep) {
        // Posted to the UI thread, whereas the state-changed broadcast is sent on the caller's
        // thread; the action string is the step itself, such as "action_ble_START_SCAN".
        HandlerUtil.runOnUiThread(() -> {
            if (mContext != null) {
                ContextWrapper contextWrapper = new ContextWrapper(mContext);
                Intent intent = new Intent();
                intent.setAction(connectStep);
                contextWrapper.sendBroadcast(intent);
            }
        });
    }


    /**
     * 发送指令
     */
    public static SendCommandResult sendCommandByBluetooth(String key, String content) {
        // Blocking request-reply call: it registers the key in motorCommandList, writes the
        // content, then polls every 30 ms until the parser attaches an answer frame or 2000 ms
        // pass, so it belongs on a worker thread. Failures come back as a result with an error
        // message, not as an exception.
        SendCommandResult sendCommandResult = new SendCommandResult();
        //第一步：判断蓝牙是否连接
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != Bluetooth_CONNECTED) {
            //没有连接
            sendCommandResult.setResult(false);
            if (mContext != null) {
                sendCommandResult.setErrorMessage(mContext.getString(R.string.comm_bleServer_bleNotConnect));
            }
            return sendCommandResult;
        }
        //第二步：判断通信模块是否准备好了
        try {
            // Not ready means no client, no service yet because discovery has not finished, or no
            // write characteristic; the call fails at once in each of these cases.
            if (mBluetoothGatt == null
                    || mBluetoothGatt.getService(UUID_SERVICE) == null
                    || mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE) == null) {
                //通信没有准备好，重新来
                // 检测一下相关的值
                if (mBluetoothGatt == null) {
                    L.e("main_BLE", "---------------1");
                    try {
                        //有可能在设备断开连接的情况下，传到这里继续连接
                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(App.getInstance().getMotorInfo().getBluetoothAddress());
                        if (device == null) {
                            sendBroadcastBluetoothConnectStep("action_ble_CAN_NOT_GET_RREMOTE_DEVICE");
                        }
                        sendBroadcastBluetoothConnectStep("action_ble_CONNECTING_DEVICE");
                        // 连接设备
                        if (mContext != null) {
                            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                        }
                        if (mBluetoothGatt == null) {
                            disConnect();
                        }
                    } catch (Exception e) {
                        L.e("main_BLE", "异常" + e.toString());
                        disConnect();
                    }
                }
                if (mBluetoothGatt == null || mBluetoothGatt.getService(UUID_SERVICE) == null) {
                    L.e("main_BLE", "---------------2");
                } else if (mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE) == null) {
                    L.e("main_BLE", "---------------3");
                }
                sendCommandResult.setResult(false);
                sendCommandResult.setErrorMessage(mContext.getString(R.string.comm_bleServer_bleNotReady));
                return sendCommandResult;
            }
        } catch (Exception e) {
            L.e("TAG","发送指令异常："+e.getMessage());
            sendCommandResult.setErrorMessage(App.getInstance().getString(R.string.exception_error));
            return sendCommandResult;
        }

        //第三步：判断指令是否重复了
        if (isMotorCommandSendExist(key)) {//是否重复
            //重复了，直接返回失败
            sendCommandResult.setResult(false);
            sendCommandResult.setErrorMessage(mContext.getString(R.string.comm_bleServer_commandRepeated));
            return sendCommandResult;
        }
        //第四步：开始添加指令，发送指令等待回应
        MotorCommandSend motorCommandSend = new MotorCommandSend();
        motorCommandSend.setKey(key);
        motorCommandSend.setSendDate(new Date());
        motorCommandSend.setAnswerContent("");
        motorCommandSend.setSendCode(key);
        motorCommandSend.setSendContent(content);
        motorCommandList.add(motorCommandSend);


        if ("0BC4".equals(key)) {
            L.e("mainDoBluetooth1", "发送一个助力等级 ------- C4");


        }


        //通信模块准备好了，开始发送指令
        try {
            BluetoothGattCharacteristic bgc = mBluetoothGatt
                    .getService(UUID_SERVICE)
                    .getCharacteristic(UUID_WRITE);
            bgc.setValue(StringUtil.string2Hex(content));
            int retries = 0;
            // writeCharacteristic returns false when the write cannot be started, for example
            // while another GATT operation is pending. This retries up to 101 times with 10 ms
            // sleeps, about 1 s, and then goes on to the wait either way.
            while (!mBluetoothGatt.writeCharacteristic(bgc)) {//写入失败则重试
                retries++;
                Thread.sleep(10);
                if (retries > 100) {
                    break;
                }
            }

            if (content.contains("B1")) {
                L.e("timeCircle1", content + " -------- " + retries);
            }

            //第五步：等待电机返回信息
            long ms = new Date().getTime();
            while (true) {
                // An answer that arrives 450 ms after the write is seen on the next 30 ms poll; if
                // none arrives, the loop ends with a no-answer error once more than 2000 ms have
                // passed.
                for (int j = 0; j < motorCommandList.size(); j++) {
                    MotorCommandSend motorCommandSendG = motorCommandList.get(j);
                    if (motorCommandSendG.getKey().equals(key)) {
                        if (!motorCommandSendG.getAnswerContent().equals("")) {
                            sendCommandResult.setResult(true);
                            sendCommandResult.setAnswerContent(motorCommandSendG.getAnswerContent());
                            // Removing its own entry frees the key at once for the next send of
                            // the same command.
                            motorCommandList.remove(motorCommandSend);

                            if (sendCommandResult.getAnswerContent().contains("C1")) {
                                L.e("timeCircle2", sendCommandResult.getAnswerContent() + " -------- " + retries);
                            }


                            return sendCommandResult;
                        }
                    }
                }
                if (new Date().getTime() - ms > VALUE_BLUETOOTH_COMMAND_OVERTIME) {
                    motorCommandList.remove(motorCommandSend);
                    sendCommandResult.setResult(false);
                    sendCommandResult.setErrorMessage(mContext.getString(R.string.comm_bleServer_bleNotAnswer));
                    return sendCommandResult;
                }
                BaseActivity.sleep(30);
            }
        } catch (Exception e) {
            // Any exception, including an interrupt during Thread.sleep, removes the entry so the
            // key does not stay blocked for 60 s.
            motorCommandList.remove(motorCommandSend);
            sendCommandResult.setResult(false);
            sendCommandResult.setErrorMessage(e.getLocalizedMessage());
            return sendCommandResult;
        }
    }


    /**
     * 发送不同的数据
     */
    public static boolean sendData_bluetooth(byte[] data) {
        // Fire-and-forget write of raw bytes to the command characteristic. Nothing is added to
        // motorCommandList, so any reply is only parsed and broadcast. Returns false when not
        // connected, when the client, service or characteristic is missing, for null or empty
        // data, when every retry fails, or on an exception.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != Bluetooth_CONNECTED) {
            return false;
        }
        try {
            if (mBluetoothGatt == null) return false;
            if (mBluetoothGatt.getService(UUID_SERVICE) != null) {
                if (mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE) != null) {
                    if (data == null) return false;
                    if (data.length == 0) return false;
                    BluetoothGattCharacteristic bgc = mBluetoothGatt
                            .getService(UUID_SERVICE)
                            .getCharacteristic(UUID_WRITE);
                    bgc.setValue(data);
                    int retries = 0;
                    // Retries every 11 ms, up to 101 tries, about 1 s, as sendCommandByBluetooth does.
                    // It runs on ThreadPool when it comes from the RxBus subscription.
                    while (!mBluetoothGatt.writeCharacteristic(bgc)) {
                        retries++;
                        Thread.sleep(11);
                        if (retries > 100) {//指令不能发送出去，放弃重试
                            return false;
                        }
                    }
                    L.e("mainTimeT", "retries = " + retries);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Writes raw bytes once to UUID_WRITE_2. The result of writeCharacteristic is not checked, so
     * true means the characteristic exists and the write was issued, not that the device accepted
     * it.
     */
    public static boolean sendSwitch_bluetooth(byte[] data) {
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != Bluetooth_CONNECTED) {
            return false;
        }
        if (mBluetoothGatt != null && mBluetoothGatt.getService(UUID_SERVICE) != null) {
            if (mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE_2) != null) {
                try {
                    //开关专用
                    BluetoothGattCharacteristic bgc = mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE_2);
                    bgc.setValue(data);
                    mBluetoothGatt.writeCharacteristic(bgc);
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更改蓝牙名称，走私有改名通道
     */
    public static boolean sendChangeMotorName_bluetooth(String data) {
        // Uses the String overload of setValue, so the text's own bytes are sent with no hex
        // conversion; the return value means the same as in sendSwitch_bluetooth, and a reply on
        // this channel updates BLE_NAME through onCharacteristicChanged.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != Bluetooth_CONNECTED) {
            return false;
        }
        if (mBluetoothGatt != null && mBluetoothGatt.getService(UUID_SERVICE) != null) {
            if (mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE_3) != null) {
                try {
                    //改名专用
                    BluetoothGattCharacteristic bgc = mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE_3);
                    bgc.setValue(data);
                    mBluetoothGatt.writeCharacteristic(bgc);
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks at the first pending entry with this key. One younger than 60 s means a send is in
     * progress; an older one is treated as stale, removed and reported absent, so an entry from 61
     * s ago no longer blocks a new send. Returning right after the removal keeps the index loop
     * from running over the shifted list.
     */
    public static boolean isMotorCommandSendExist(String key) {
        for (int i = 0; i < motorCommandList.size(); i++) {
            MotorCommandSend motorCommandSend = motorCommandList.get(i);
            if (motorCommandSend != null) {
                if (motorCommandSend.getKey().equals(key)) {
                    if (new Date().getTime() - motorCommandSend.getSendDate().getTime() > 1000 * 60) {
                        motorCommandList.remove(motorCommandSend);
                        return false;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null whenever no client exists, for example after close().
     */
    public static BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * 打开或关闭通知属性
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // A device pushes changes only after two steps: the client's local flag, then a write of
        // the standard Client Characteristic Configuration descriptor (0x2902) with the enable or
        // disable value. This returns false if the flag cannot be set or the descriptor is
        // missing; otherwise it returns whether writeDescriptor started the write.
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            return false;
        }
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (clientConfig == null) return false;

        if (enabled) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        return mBluetoothGatt.writeDescriptor(clientConfig);
    }
}
