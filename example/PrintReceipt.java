/*
 * The library's example: the host app's part. Start the printer stand-in, then run
 *   mvn -q -Pexample test -Dprinter.host=127.0.0.1 -Dprinter.port=9100
 * Robolectric gives the app's Context.
 */
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import NorneZo.HPRTPrinterHelper;
import printer.PrinterStandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrintReceipt
{
    @Test
    public void PrintReceipt() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        new HPRTPrinterHelper(context, "");
        String host = System.getProperty("printer.host", "127.0.0.1");
        String port = System.getProperty("printer.port", String.valueOf(PrinterStandIn.DEFAULT_PORT));
        assertEquals("no printer at " + host + ":" + port, 0, HPRTPrinterHelper.PortOpen("WiFi," + host + "," + port));

        HPRTPrinterHelper.PrintText("Thank you for your order", 1, 0, 0);
        HPRTPrinterHelper.PrintQRCode("order 1042", 50, 6, 1);
        Bitmap logo = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.WHITE);
        new Canvas(logo).drawRect(8, 2, 24, 14, new Paint());
        HPRTPrinterHelper.PrintBitmap(logo, (byte) 0, (byte) 0, 32);
        HPRTPrinterHelper.CutPaper(HPRTPrinterHelper.HPRT_PARTIAL_CUT, 3);
        HPRTPrinterHelper.PortClose();
    }
}
