/*
 * Before each test, starts a PrinterStandIn on a free loopback port with no log and opens
 * HPRTPrinterHelper's port to it. After each test, closes the port first, then the printer's
 * listener. Subclasses read the printer's traffic through printer or AssertReceived.
 */
package NorneZo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printer.PrinterStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The app's part for the tests: the helper made with the app's Context, WiFi open to the printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest
{
    protected PrinterStandIn printer;
    protected HPRTPrinterHelper helper;

    @Before
    public void OpenPrinter() throws Exception
    {
        printer = new PrinterStandIn(null);
        printer.Listen(0);
        helper = new HPRTPrinterHelper(RuntimeEnvironment.getApplication(), "");
        // A static field, so it is set again before every test.
        HPRTPrinterHelper.LanguageEncode = "GBK";
        assertEquals(0, HPRTPrinterHelper.PortOpen("WiFi,127.0.0.1," + printer.Port()));
    }

    @After
    public void ClosePrinter() throws Exception
    {
        HPRTPrinterHelper.PortClose();
        printer.Close();
    }

    // what the printer received since the last check, against the commands expected
    protected void AssertReceived(int... expected) throws Exception
    {
        // Each int is narrowed to a byte, so 0xF0 becomes -16, as it is sent.
        byte[] bytes = new byte[expected.length];
        for (int i = 0; i < expected.length; i++)
        {
            bytes[i] = (byte) expected[i];
        }
        assertArrayEquals(bytes, printer.TakeReceived());
    }
}
