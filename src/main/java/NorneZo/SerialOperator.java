package NorneZo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 串口: 用系统的 stty 设波特率和原始模式, 再读写设备文件
 */
public class SerialOperator implements IPort
{
    private FileInputStream in;
    private FileOutputStream out;

    public SerialOperator(Context context, String path)
    {
    }

    @Override
    public boolean OpenPort(String path, String baud)
    {
        try
        {
            Integer.parseInt(baud.trim());
            if (!new File(path).exists())
            {
                return false;
            }
            Process stty = new ProcessBuilder("stty", "-F", path, baud.trim(), "raw", "-echo")
                    .redirectErrorStream(true).start();
            if (stty.waitFor() != 0)
            {
                return false;
            }
            in = new FileInputStream(path);
            out = new FileOutputStream(path);
            return true;
        } catch (Exception e)
        {
            HPRTPrinterHelper.logcat("Serial OpenPort:" + e);
            ClosePort();
            return false;
        }
    }

    @Override
    public boolean ClosePort()
    {
        try
        {
            if (in != null)
            {
                in.close();
            }
            if (out != null)
            {
                out.close();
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
