package NorneZo;

import android.hardware.usb.UsbDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * 打印机端口: HPRTPrinterHelper 经由它收发数据
 * 不支持的打开方式返回失败
 */
public interface IPort
{
    // 蓝牙: 0 为已连接, 负数为失败
    default int OpenPort(String address)
    {
        return -1;
    }

    // WiFi: ip, 端口; 串口: 设备路径, 波特率
    default boolean OpenPort(String address, String param)
    {
        return false;
    }

    default boolean OpenPort(UsbDevice device)
    {
        return false;
    }

    boolean ClosePort();

    default int WriteData(byte[] buffer)
    {
        return WriteData(buffer, buffer.length);
    }

    // 返回写出的字节数, 失败为 -1
    int WriteData(byte[] buffer, int length);

    // 超时内收到的数据, 没有则为空数组
    byte[] ReadData(int timeoutMs);

    default void IsBLEType(boolean isBle)
    {
    }

    static int WriteStream(OutputStream out, byte[] buffer, int length)
    {
        try
        {
            out.write(buffer, 0, length);
            out.flush();
            return length;
        } catch (Exception e)
        {
            HPRTPrinterHelper.logcat("WriteData:" + e);
            return -1;
        }
    }

    // 等待首批数据直到超时, 之后 50ms 无新数据即返回
    static byte[] ReadWithin(int timeoutMs, Callable<byte[]> poll)
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + timeoutMs;
        long last = 0;
        try
        {
            while (true)
            {
                byte[] chunk = poll.call();
                long now = System.currentTimeMillis();
                if (chunk.length > 0)
                {
                    data.write(chunk, 0, chunk.length);
                    last = now;
                } else if (now >= deadline || (data.size() > 0 && now - last >= 50))
                {
                    break;
                }
                Thread.sleep(10);
            }
        } catch (Exception e)
        {
            HPRTPrinterHelper.logcat("ReadData:" + e);
        }
        return data.toByteArray();
    }

    static byte[] ReadWithin(int timeoutMs, InputStream in)
    {
        return ReadWithin(timeoutMs, () ->
        {
            byte[] buffer = new byte[in.available()];
            int n = buffer.length > 0 ? in.read(buffer) : 0;
            return Arrays.copyOf(buffer, Math.max(n, 0));
        });
    }

    // 由回调线程写入 incoming 的数据
    static byte[] ReadWithin(int timeoutMs, ByteArrayOutputStream incoming)
    {
        return ReadWithin(timeoutMs, () ->
        {
            synchronized (incoming)
            {
                byte[] chunk = incoming.toByteArray();
                incoming.reset();
                return chunk;
            }
        });
    }
}
