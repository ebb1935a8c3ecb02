package NorneZo;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommandTest extends StandInTest
{
    @Test
    public void PrintsTextInEachForm() throws Exception
    {
        assertEquals(2, HPRTPrinterHelper.PrintText("中"));
        HPRTPrinterHelper.PrintText("Hi", 1, 2 | 8, 0);
        HPRTPrinterHelper.PrintText(1, true, false, true, 2, "Hi");
        HPRTPrinterHelper.PrintCurveText(30, 200, "Hi");
        AssertReceived(0xD6, 0xD0,
                27, 97, 1, 27, 33, 8, 29, 21, 0, 29, 66, 1, 'H', 'i', 13, 10,
                27, 97, 1, 27, 33, 8, 27, 45, 1, 27, 77, 0, 28, 40, 65, 2, 0, 48, 0, 29, 33, 0, 'H', 'i', 13, 10,
                29, 34, 30, 200, 0, 'H', 'i', 0);
    }

    @Test
    public void PrintsKhmerAsTwoByteCharacters() throws Exception
    {
        HPRTPrinterHelper.LanguageEncode = "UnicodeBigUnmarked";
        HPRTPrinterHelper.PrintText("\u1780", 0, 0, 0);
        AssertReceived(27, 97, 0, 27, 33, 0, 29, 21, 0, 29, 66, 0,
                28, 38, 0x17, 0x80, 0, 13, 0, 10, 28, 46);
    }

    @Test
    public void SendsTextStyleAndPrinterSettings() throws Exception
    {
        HPRTPrinterHelper.Initialize();
        HPRTPrinterHelper.SetPrintMode((byte) 8);
        HPRTPrinterHelper.SetUnderlineMode(true);
        HPRTPrinterHelper.SetBoldMode(true);
        HPRTPrinterHelper.SetDoubleStrikeMode(false);
        HPRTPrinterHelper.SetTurn90ClockwiseRotationMode((byte) 1);
        HPRTPrinterHelper.SetUpsideDownPrintMode(true);
        HPRTPrinterHelper.SetOppositeColor(true);
        HPRTPrinterHelper.SetSmoothingMode(false);
        HPRTPrinterHelper.SelectCharacterFont((byte) 1);
        HPRTPrinterHelper.SelectCNCharacterFont(1);
        HPRTPrinterHelper.SelectInternationalCharacterSet((byte) 2);
        HPRTPrinterHelper.SetCharacterSet((byte) 17);
        HPRTPrinterHelper.SetCharacterSize((byte) 0x11);
        HPRTPrinterHelper.SetJustification(2);
        HPRTPrinterHelper.SetLeftMargin(300);
        HPRTPrinterHelper.SetRightSideCharacterSpacing((byte) 2);
        HPRTPrinterHelper.SetTextLineSpace((byte) 40);
        HPRTPrinterHelper.SetDefaultTextLineSpace();
        HPRTPrinterHelper.setPrintResolution(200, 200);
        HPRTPrinterHelper.SetPrintDensity((byte) 3);
        HPRTPrinterHelper.SetPrintSpeed((byte) 2);
        AssertReceived(27, 64, 27, 33, 8, 27, 45, 1, 27, 69, 1, 27, 71, 0, 27, 86, 1, 27, 123, 1, 29, 66, 1, 29, 98, 0,
                27, 77, 1, 28, 40, 65, 2, 0, 48, 1, 27, 82, 2, 27, 116, 17, 29, 33, 0x11, 27, 97, 2, 29, 76, 44, 1,
                27, 32, 2, 27, 51, 40, 27, 50, 29, 80, 200, 200, 29, 40, 75, 2, 0, 49, 3, 29, 40, 75, 2, 0, 50, 2);
        assertEquals(17, helper.CharacterSet());

        assertEquals(38, HPRTPrinterHelper.setCodePage(2));
        String sent = new String(printer.TakeReceived(), "ISO-8859-1");
        assertTrue(sent, sent.endsWith("setval \"code_page\" \"950\"\r\n"));
    }

    @Test
    public void FeedsCutsAndDrivesPeripherals() throws Exception
    {
        HPRTPrinterHelper.PrintAndLineFeed();
        HPRTPrinterHelper.PrintAndCarriageReturn();
        HPRTPrinterHelper.PrintAndFeed(30);
        HPRTPrinterHelper.PrintAndReverseFeed(10);
        HPRTPrinterHelper.PrintAndFeedNLine((byte) 2);
        HPRTPrinterHelper.PrintAndReverseFeedNLine(1);
        HPRTPrinterHelper.CutPaper(HPRTPrinterHelper.HPRT_PARTIAL_CUT, 5);
        HPRTPrinterHelper.CutPaper(HPRTPrinterHelper.HPRT_FULL_CUT);
        HPRTPrinterHelper.GotoNextLabel();
        assertEquals(5, HPRTPrinterHelper.OpenCashdrawer(2));
        HPRTPrinterHelper.BeepBuzzer((byte) 1, (byte) 2, (byte) 3);
        AssertReceived(10, 13, 27, 74, 30, 27, 75, 10, 27, 100, 2, 27, 101, 1, 29, 86, 66, 5, 29, 86, 0, 29, 12,
                27, 112, 0, 60, 120, 27, 112, 1, 60, 120, 27, 40, 65, 5, 0, 97, 100, 1, 2, 3);
    }

    @Test
    public void PrintsInPageMode() throws Exception
    {
        Bitmap bar = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        bar.eraseColor(Color.BLACK);
        HPRTPrinterHelper.SelectPageMode();
        HPRTPrinterHelper.SetPageModePrintArea(0, 0, 384, 200);
        HPRTPrinterHelper.SetPageModePrintDirection(1);
        HPRTPrinterHelper.SetPageModeAbsolutePosition(10, 20);
        assertTrue(HPRTPrinterHelper.FillBitmapToBufferOfPageMode(bar, (byte) 0, (byte) 0));
        HPRTPrinterHelper.PrintPageRectangle(1, 2, 3, 4, 5);
        HPRTPrinterHelper.PrintPageLine(1, 2, 3, 4, 5);
        HPRTPrinterHelper.PrintDataInPageMode();
        HPRTPrinterHelper.PrintAndReturnStandardMode();
        HPRTPrinterHelper.ClearPageModePrintAreaData();
        AssertReceived(27, 76, 27, 87, 0, 0, 0, 0, 128, 1, 200, 0, 27, 84, 1, 27, 36, 10, 0, 29, 36, 20, 0,
                29, 118, 48, 0, 1, 0, 1, 0, 0xFF, 0x1E, 0x70, 0x62, 5, 1, 0, 2, 0, 3, 0, 4, 0,
                0x1E, 0x70, 0x6C, 5, 1, 0, 2, 0, 3, 0, 4, 0, 27, 12, 12, 24);
    }

    @Test
    public void PrintsBarcodesQrAndPdf417() throws Exception
    {
        HPRTPrinterHelper.PrintBarCode(HPRTPrinterHelper.BC_CODE128, "12345", 2, 80, 2, 1);
        HPRTPrinterHelper.PrintBarCode(HPRTPrinterHelper.BC_EAN8, "1234567");
        HPRTPrinterHelper.PrintQRCode("hi", 50, 6, 1);
        HPRTPrinterHelper.PrintQRCode("hi");
        HPRTPrinterHelper.PrintPDF417("hi", (byte) 2, (byte) 3, (byte) 2, (byte) 3, (byte) 48, (byte) 1, (byte) 0);
        AssertReceived(27, 97, 1, 29, 72, 2, 29, 119, 2, 29, 104, 80, 29, 107, 73, 5, '1', '2', '3', '4', '5',
                29, 107, 68, 7, '1', '2', '3', '4', '5', '6', '7',
                27, 97, 1, 29, 40, 107, 4, 0, 49, 65, 50, 0, 29, 40, 107, 3, 0, 49, 67, 6,
                29, 40, 107, 5, 0, 49, 80, 48, 'h', 'i', 29, 40, 107, 3, 0, 49, 81, 48,
                29, 40, 107, 5, 0, 49, 80, 48, 'h', 'i', 29, 40, 107, 3, 0, 49, 81, 48,
                29, 40, 107, 3, 0, 48, 65, 2, 29, 40, 107, 3, 0, 48, 66, 3, 29, 40, 107, 3, 0, 48, 67, 2,
                29, 40, 107, 3, 0, 48, 68, 3, 29, 40, 107, 4, 0, 48, 69, 48, 1, 27, 97, 0,
                29, 40, 107, 5, 0, 48, 80, 48, 'h', 'i', 29, 40, 107, 3, 0, 48, 81, 48);
    }

    @Test
    public void ReadsStatusAndVersion() throws Exception
    {
        assertArrayEquals(new byte[]{0x12}, HPRTPrinterHelper.GetRealTimeStatus((byte) 1));
        assertArrayEquals(new byte[]{0}, HPRTPrinterHelper.GetTransmitStatus(1));
        int[] length = new int[1];
        assertEquals(1, HPRTPrinterHelper.GetPrinterVersion(length));
        // 0x5F, "StandIn V1.0", NUL
        assertEquals(14, length[0]);
        AssertReceived(16, 4, 1, 29, 114, 1, 1, 29, 73, 65);
    }

    @Test
    public void PassesRawDataBothWays() throws Exception
    {
        File file = File.createTempFile("raw", ".bin");
        Files.write(file.toPath(), new byte[]{'C', 'D'});
        assertEquals(2, HPRTPrinterHelper.PrintData(new byte[]{'A', 'B'}));
        assertTrue(HPRTPrinterHelper.PrintBinaryFile(file.getPath()));
        assertFalse(HPRTPrinterHelper.PrintBinaryFile(file.getPath() + ".missing"));
        assertEquals(3, HPRTPrinterHelper.WriteData(new byte[]{16, 4, 1}));
        assertArrayEquals(new byte[]{0x12}, HPRTPrinterHelper.ReadData(1000));
        AssertReceived('A', 'B', 'C', 'D', 16, 4, 1);
        assertEquals("1BFF", HPRTPrinterHelper.bytetohex(new byte[]{0x1B, (byte) 0xFF}));
        assertEquals("27 -1 ", HPRTPrinterHelper.bytetoString(new byte[]{0x1B, (byte) 0xFF}));

        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try
        {
            HPRTPrinterHelper.isLog = true;
            HPRTPrinterHelper.logcat("on");
            HPRTPrinterHelper.isLog = false;
            HPRTPrinterHelper.logcat("off");
        } finally
        {
            System.setOut(stdout);
        }
        assertEquals("on" + System.lineSeparator(), log.toString());
    }

    @Test
    public void SetsCardReaderModes() throws Exception
    {
        HPRTPrinterHelper.Set1TrackCardReaderMode();
        HPRTPrinterHelper.Set2TrackCardReaderMode();
        HPRTPrinterHelper.Set3TrackCardReaderMode();
        HPRTPrinterHelper.Set12TrackCardReaderMode();
        HPRTPrinterHelper.Set123TrackCardReaderMode();
        assertEquals(1, HPRTPrinterHelper.CancelTrackCardReaderMode());
        AssertReceived(27, 63, 1, 27, 63, 2, 27, 63, 4, 27, 63, 3, 27, 63, 7, 24);
    }

    @Test
    public void WritesAndReadsNetworkSettings() throws Exception
    {
        byte[] settings = new byte[]{127, 0, 0, 1, (byte) 255, 0, 0, 0, 127, 0, 0, 1, 0};
        assertTrue(HPRTPrinterHelper.setIP(settings));
        byte[] read = new byte[13];
        assertTrue(HPRTPrinterHelper.ReadIP(read));
        assertArrayEquals(settings, read);
        byte[] sent = printer.TakeReceived();
        assertArrayEquals(new byte[]{31, 73, 80, 82, 31, 73, 80, 87}, Arrays.copyOf(sent, 8));
        assertEquals(8 + 13 + 4, sent.length);
    }

    @Test
    public void RejectsArgumentsOutOfRange() throws Exception
    {
        assertEquals(-1, HPRTPrinterHelper.PrintPDF417("hi", (byte) 2, (byte) 3, (byte) 2, (byte) 3, (byte) 50, (byte) 1, (byte) 0));
        assertEquals(-2, HPRTPrinterHelper.setPrintResolution(256, 0));
        assertEquals(-1, HPRTPrinterHelper.PrintHLines(8, new int[16]));
        printer.TakeReceived();
        assertFalse(HPRTPrinterHelper.setIP(new byte[12]));
        // only the read: a set-up command would wait for 13 bytes and take what comes next
        AssertReceived(31, 73, 80, 82);
    }
}
