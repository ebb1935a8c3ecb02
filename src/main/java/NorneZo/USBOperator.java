package NorneZo;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * USB 端口: 批量传输; 设备权限由应用申请
 */
public class USBOperator implements IPort
{
    private static final int TRANSFER_TIMEOUT = 5000;

    private Context context;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;
    private UsbEndpoint endpointIn;
    private volatile UsbRequest request;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public USBOperator(Context context, String address)
    {
        this.context = context;
    }

    @Override
    public boolean OpenPort(UsbDevice device)
    {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || !manager.hasPermission(device))
        {
            return false;
        }
        // 取有批量输出端点的接口
        for (int i = 0; i < device.getInterfaceCount() && endpointOut == null; i++)
        {
            UsbInterface candidate = device.getInterface(i);
            endpointIn = null;
            for (int j = 0; j < candidate.getEndpointCount(); j++)
            {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                {
                    endpointOut = endpoint;
                    usbInterface = candidate;
                } else
                {
                    endpointIn = endpoint;
                }
            }
        }
        if (endpointOut == null)
        {
            return false;
        }
        connection = manager.openDevice(device);
        if (connection == null || !connection.claimInterface(usbInterface, true))
        {
            ClosePort();
            return false;
        }
        if (endpointIn != null)
        {
            request = new UsbRequest();
            request.initialize(connection, endpointIn);
            new Thread(this::ReceiveLoop).start();
        }
        return true;
    }

    // 回复由这里收进 incoming, ReadData 按超时取出
    private void ReceiveLoop()
    {
        UsbRequest current = request;
        UsbDeviceConnection link = connection;
        ByteBuffer buffer = ByteBuffer.allocate(endpointIn.getMaxPacketSize());
        while (request == current && current.queue(buffer) && link.requestWait() == current)
        {
            synchronized (incoming)
            {
                incoming.write(buffer.array(), 0, buffer.position());
            }
            buffer.clear();
        }
    }

    @Override
    public boolean ClosePort()
    {
        if (request != null)
        {
            UsbRequest current = request;
            request = null;
            current.close();
        }
        if (connection != null)
        {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        return true;
    }

    @Override
    public int WriteData(byte[] buffer, int length)
    {
        if (connection == null)
        {
            return -1;
        }
        // 按端点的包长分段写出
        int packet = endpointOut.getMaxPacketSize();
        for (int n = 0; n < length; n += packet)
        {
            int size = Math.min(packet, length - n);
            if (connection.bulkTransfer(endpointOut, buffer, n, size, TRANSFER_TIMEOUT) != size)
            {
                return -1;
            }
        }
        return length;
    }

    @Override
    public byte[] ReadData(int timeoutMs)
    {
        return IPort.ReadWithin(timeoutMs, incoming);
    }
}
