package NorneZo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙端口: 经典蓝牙 (SPP) 或 BLE
 */
public class BTOperator implements IPort
{
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int BLE_TIMEOUT = 5000;
    // BLE 默认 ATT 负载
    private static final int BLE_PACKET = 20;

    private Context context;
    private boolean isBle = false;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final CountDownLatch connected = new CountDownLatch(1);
    private final CountDownLatch discovered = new CountDownLatch(1);
    private volatile CountDownLatch written;

    public BTOperator(Context context, String address)
    {
        this.context = context;
    }

    @Override
    public void IsBLEType(boolean isBle)
    {
        this.isBle = isBle;
    }

    @Override
    public int OpenPort(String mac)
    {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // 没有蓝牙或蓝牙未打开
        if (adapter == null || !adapter.isEnabled())
        {
            return -1;
        }
        // MAC 地址无效
        if (!BluetoothAdapter.checkBluetoothAddress(mac))
        {
            return -2;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        adapter.cancelDiscovery();
        // 连接失败或超时
        return (isBle ? OpenBle(device) : OpenSpp(device)) ? 0 : -3;
    }

    private boolean OpenSpp(BluetoothDevice device)
    {
        try
        {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
            return true;
        } catch (Exception e)
        {
            HPRTPrinterHelper.logcat("Bluetooth OpenPort:" + e);
            ClosePort();
            return false;
        }
    }

    private boolean OpenBle(BluetoothDevice device)
    {
        try
        {
            gatt = device.connectGatt(context, false, callback);
            if (!connected.await(BLE_TIMEOUT, TimeUnit.MILLISECONDS) || !gatt.discoverServices()
                    || !discovered.await(BLE_TIMEOUT, TimeUnit.MILLISECONDS))
            {
                ClosePort();
                return false;
            }
            BluetoothGattCharacteristic notifyCharacteristic = null;
            for (BluetoothGattService service : gatt.getServices())
            {
                for (BluetoothGattCharacteristic c : service.getCharacteristics())
                {
                    int properties = c.getProperties();
                    if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
                    {
                        writeCharacteristic = c;
                    }
                    if (notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                    {
                        notifyCharacteristic = c;
                    }
                }
            }
            if (writeCharacteristic == null)
            {
                ClosePort();
                return false;
            }
            if (notifyCharacteristic != null)
            {
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                BluetoothGattDescriptor cccd = notifyCharacteristic.getDescriptor(CCCD_UUID);
                if (cccd != null)
                {
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(cccd);
                }
            }
            return true;
        } catch (Exception e)
        {
            HPRTPrinterHelper.logcat("BLE OpenPort:" + e);
            ClosePort();
            return false;
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
        {
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                connected.countDown();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status)
        {
            discovered.countDown();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
        {
            CountDownLatch latch = written;
            if (latch != null && status == BluetoothGatt.GATT_SUCCESS)
            {
                latch.countDown();
            }
        }

        // Android 13 起
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value)
        {
            synchronized (incoming)
            {
                incoming.write(value, 0, value.length);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c)
        {
            onCharacteristicChanged(g, c, c.getValue());
        }
    };

    @Override
    public boolean ClosePort()
    {
        try
        {
            if (socket != null)
            {
                socket.close();
            }
            if (gatt != null)
            {
                gatt.disconnect();
                gatt.close();
            }
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public int WriteData(byte[] buffer, int length)
    {
        if (!isBle)
        {
            return IPort.WriteStream(out, buffer, length);
        }
        try
        {
            // 每包 20 字节, 上一包确认后再发下一包
            for (int i = 0; i < length; i += BLE_PACKET)
            {
                written = new CountDownLatch(1);
                writeCharacteristic.setValue(Arrays.copyOfRange(buffer, i, Math.min(i + BLE_PACKET, length)));
                if (!gatt.writeCharacteristic(writeCharacteristic)
                        || !written.await(BLE_TIMEOUT, TimeUnit.MILLISECONDS))
                {
                    return -1;
                }
            }
            return length;
        } catch (Exception e)
        {
            HPRTPrinterHelper.logcat("BLE WriteData:" + e);
            return -1;
        }
    }

    @Override
    public byte[] ReadData(int timeoutMs)
    {
        return isBle ? IPort.ReadWithin(timeoutMs, incoming) : IPort.ReadWithin(timeoutMs, in);
    }
}
