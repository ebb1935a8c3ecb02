package NorneZo;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * WiFi 端口: 到打印机 ip:端口 的 TCP 连接
 */
public class WiFiOperator implements IPort
{
    private static final int CONNECT_TIMEOUT = 5000;

    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public WiFiOperator(Context context, String address)
    {
    }

    @Override
    public boolean OpenPort(String ip, String port)
    {
        try
        {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port.trim())), CONNECT_TIMEOUT);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            return true;
        } catch (Exception e)
        {
            HPRTPrinterHelper.logcat("WiFi OpenPort:" + e);
            ClosePort();
            return false;
        }
    }

    @Override
    public boolean ClosePort()
    {
        try
        {
            if (socket != null)
            {
                socket.close();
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
        return IPort.WriteStream(out, buffer, length);
    }

    @Override
    public byte[] ReadData(int timeoutMs)
    {
        return IPort.ReadWithin(timeoutMs, in);
    }
}
