/*
 * Opens HPRTPrinterHelper over a serial line and over USB, and checks that it refuses a missing
 * device or a USB device without permission. The serial test links two pseudo-terminals with
 * socat, serving PrinterStandIn on one end and opening the helper on the other. The USB test
 * registers a printer-class device with Robolectric's UsbManager shadow. KeptUsbManager keeps the
 * connection the helper opens, so the test can read what was sent and feed in the reply.
 */
package NorneZo;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.nio.file.Files;

import printer.PrinterStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SerialUsbPortTest.KeptUsbManager.class)
public class SerialUsbPortTest
{
    // keeps the connection that the library opens, so that the test can feed it replies
    @Implements(UsbManager.class)
    public static class KeptUsbManager extends ShadowUsbManager
    {
        /**
         * Static because Robolectric creates the shadow itself. It holds the most recently opened
         * connection and is not reset between tests.
         */
        static UsbDeviceConnection opened;

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device)
        {
            return opened = super.openDevice(device);
        }
    }

    /**
     * Builds a device under the given path with the given configurations; its serial reader
     * answers "1" to every package.
     */
    private static UsbDevice Device(String name, UsbConfiguration... configurations)
    {
        return new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "maker", "printer", "1.0", configurations, "1",
                false, false, false, false, false).build(new IUsbSerialReader.Stub()
        {
            @Override
            public String getSerial(String packageName)
            {
                return "1";
            }
        });
    }

    @Test
    public void PrintsAndReadsStatusOverSerialLine() throws Exception
    {
        File dir = Files.createTempDirectory("serial").toFile();
        File printerEnd = new File(dir, "printer");
        File appEnd = new File(dir, "app");
        // socat must be on the PATH. It makes two raw, echo-free pseudo-terminals joined to each
        // other and symlinked at the two paths.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + printerEnd, "pty,raw,echo=0,link=" + appEnd).start();
        try
        {
            // Waits up to 100 x 50 ms for both links to appear; if they never do, the later steps
            // fail.
            for (int i = 0; i < 100 && !(printerEnd.exists() && appEnd.exists()); i++)
            {
                Thread.sleep(50);
            }
            // A null log keeps the printer silent.
            PrinterStandIn printer = new PrinterStandIn(null);
            printer.OpenSerial(printerEnd.getPath());
            new HPRTPrinterHelper(RuntimeEnvironment.getApplication(), "");
            assertEquals(0, HPRTPrinterHelper.PortOpen("Serial," + appEnd + ",9600"));
            assertEquals("Serial", HPRTPrinterHelper.PortType());

            HPRTPrinterHelper.PrintText("Hi\r\n");
            // Sends DLE EOT 1 and returns the printer's 0x12 answer. The received bytes then show
            // that the text arrived first and the query after it.
            assertArrayEquals(new byte[]{0x12}, HPRTPrinterHelper.GetRealTimeStatus((byte) 1));
            assertArrayEquals(new byte[]{'H', 'i', '\r', '\n', 16, 4, 1}, printer.TakeReceived());
            HPRTPrinterHelper.PortClose();
        } finally
        {
            // Done in finally so that socat never outlives a failing test.
            socat.destroy();
        }
    }

    @Test
    public void PrintsAndReadsStatusOverUsb() throws Exception
    {
        // Address 0x01 is an OUT endpoint and 0x81 an IN endpoint, with bit 7 giving the
        // direction.
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        // one byte a packet: the shadow fills a request only when all its bytes have come
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0);
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 0);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        UsbDevice device = Device("/dev/bus/usb/001/002", configuration);
        Context context = RuntimeEnvironment.getApplication();
        // true grants the app permission to the device; the last test passes false to refuse it.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        new HPRTPrinterHelper(context, "");
        assertEquals(0, HPRTPrinterHelper.PortOpen(device));
        assertEquals("USB", HPRTPrinterHelper.PortType());

        HPRTPrinterHelper.PrintText("Hi\r\n");
        // Reads exactly the four bytes the helper wrote to the OUT endpoint.
        assertArrayEquals("Hi\r\n".getBytes(), shadowOf(KeptUsbManager.opened).getOutgoingDataStream().readNBytes(4));
        HPRTPrinterHelper.WriteData(new byte[]{16, 4, 1});
        // No printer answers on this connection, so the test writes the query, queues the 0x12
        // reply itself and reads it back through the helper.
        shadowOf(KeptUsbManager.opened).writeIncomingData(new byte[]{0x12});
        assertArrayEquals(new byte[]{0x12}, HPRTPrinterHelper.ReadData(1000));
        HPRTPrinterHelper.PortClose();
    }

    @Test
    public void RefusesMissingDeviceAndUsbWithoutPermission() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        new HPRTPrinterHelper(context, "");
        // A path with no device behind it fails with -1 and leaves no port open.
        assertEquals(-1, HPRTPrinterHelper.PortOpen("Serial,/dev/no-such-line,9600"));
        assertFalse(HPRTPrinterHelper.IsOpened());

        // This device has no configurations and is added without permission.
        UsbDevice device = Device("/dev/bus/usb/001/003");
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        assertEquals(-1, HPRTPrinterHelper.PortOpen(device));
        assertFalse(HPRTPrinterHelper.IsOpened());
    }
}
