/*
 * Checks the WiFi port that StandInTest opened: text and a status query reach the printer and its
 * reply comes back, and an address with no port or a closed port is refused.
 */
package NorneZo;

import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WiFiPortTest extends StandInTest
{
    @Test
    public void PrintsAndReadsStatusOverWiFi() throws Exception
    {
        assertTrue(HPRTPrinterHelper.IsOpened());
        assertEquals("WiFi", HPRTPrinterHelper.PortType());
        // PrintText returns the 4 bytes it sent.
        assertEquals(4, HPRTPrinterHelper.PrintText("Hi\r\n"));
        assertArrayEquals(new byte[]{0x12}, HPRTPrinterHelper.GetRealTimeStatus((byte) 1));
        AssertReceived('H', 'i', '\r', '\n', 16, 4, 1);
        assertTrue(HPRTPrinterHelper.PortClose());
        assertFalse(HPRTPrinterHelper.IsOpened());
    }

    @Test
    public void RefusesWrongAddresses() throws Exception
    {
        assertEquals(-5, HPRTPrinterHelper.PortOpen("WiFi,127.0.0.1"));
        int unused;
        // Binding port 0 and then closing the socket leaves a port nobody listens on.
        try (ServerSocket free = new ServerSocket(0))
        {
            unused = free.getLocalPort();
        }
        assertEquals(-1, HPRTPrinterHelper.PortOpen("WiFi,127.0.0.1," + unused));
        assertFalse(HPRTPrinterHelper.IsOpened());
    }
}
