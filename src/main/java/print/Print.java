package print;

import NorneZo.HPRTPrinterHelper;

/**
 * 高棉文 (UTF-16BE) 打印的前后指令
 */
public class Print
{
    private static boolean khmerSwitch = false;

    public static void setKhmerSwitch(boolean on)
    {
        khmerSwitch = on;
    }

    // FS &: 双字节字符模式, 打印机按 UTF-16BE 两字节读取
    public static void setKhmerOrder() throws Exception
    {
        if (khmerSwitch)
        {
            HPRTPrinterHelper.WriteData(new byte[]{28, 38});
        }
    }

    // FS .: 退出双字节字符模式
    public static void setKhmerEnd() throws Exception
    {
        if (khmerSwitch)
        {
            HPRTPrinterHelper.WriteData(new byte[]{28, 46});
        }
    }
}
