/*
 * Drives HPRTPrinterHelper's image commands against the PrinterStandIn that StandInTest opens:
 * raster bitmaps by threshold, error diffusion and scaling, text drawn into a bitmap,
 * LZO-compressed bands, NV image memory and rendered PDF pages. Each test calls one helper method.
 * It then checks the bytes with AssertReceived or TakeReceived, which return only what arrived
 * since the previous read, so an earlier call never shows up in a later check.
 */
package NorneZo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoDecompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageTest extends StandInTest
{
    private static Bitmap Filled(int width, int height, int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Writes the bitmap to a new temporary PNG. PNG is lossless and ignores the quality argument,
     * so decoding the file gives back exactly these pixels.
     */
    private static File Png(Bitmap bitmap) throws Exception
    {
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void PrintsBitmapsByThresholdDiffusionAndScale() throws Exception
    {
        // 10 x 2: four black dots, then grey (128, white by the threshold), padded to 2 bytes a row
        Bitmap bitmap = Filled(10, 2, Color.rgb(128, 128, 128));
        bitmap.setPixels(new int[]{Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK}, 0, 4, 0, 0, 4, 1);
        bitmap.setPixels(new int[]{Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK}, 0, 4, 0, 1, 4, 1);
        HPRTPrinterHelper.PrintBitmap(bitmap, (byte) 0, (byte) 0, 0);
        // GS v 0, m 0, 2 bytes a row, 2 rows. The 10 dots round up to 16, so each row is 0xF0 for
        // the four black dots, then 0x00 for six white dots and two padding bits.
        AssertReceived(29, 118, 48, 0, 2, 0, 2, 0, 0xF0, 0x00, 0xF0, 0x00);

        // the same grey diffused: about half its dots black
        HPRTPrinterHelper.PrintBitmap(Filled(8, 2, Color.rgb(128, 128, 128)), (byte) 1, (byte) 0, 0);
        // 0x55 then 0xAA: every other dot is black, shifted by one on the second row, four of
        // eight in each.
        AssertReceived(29, 118, 48, 0, 1, 0, 2, 0, 0x55, 0xAA);

        // 4 x 2, left half black, scaled to 8 dots wide
        Bitmap half = Filled(4, 2, Color.WHITE);
        half.setPixels(new int[]{Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK}, 0, 2, 0, 0, 2, 2);
        HPRTPrinterHelper.PrintImage(Png(half).getPath(), (byte) 0, (byte) 1, 8);
        // Scaling 4 pixels to 8 dots doubles the height too, giving 1 byte a row and 4 rows, each
        // 0xF0 for the black left half.
        AssertReceived(29, 118, 48, 0, 1, 0, 4, 0, 0xF0, 0xF0, 0xF0, 0xF0);
    }

    @Test
    public void PrintsTextAsBitmap() throws Exception
    {
        HPRTPrinterHelper.Printtextbitmap(0, "Hi", 24, 10);
        byte[] sent = printer.TakeReceived();
        // Only the header is fixed: 6 bytes (48 dots) a row and 26 rows. The glyph dots depend on
        // the font, so the rest is judged by how many dots are black.
        assertArrayEquals(new byte[]{29, 118, 48, 0, 6, 0, 26, 0}, Arrays.copyOf(sent, 8));
        int dark = 0;
        for (int i = 8; i < sent.length; i++)
        {
            dark += Integer.bitCount(sent[i] & 0xFF);
        }
        assertTrue("dark dots: " + dark, dark > 20 && dark < 48 * 26 / 2);
    }

    @Test
    public void PrintsBitmapInLzoBands() throws Exception
    {
        // 16 x 70: row y has byte y in both its bytes; 70 rows make a band of 64 and one of 6
        Bitmap bitmap = Filled(16, 70, Color.WHITE);
        for (int y = 0; y < 70; y++)
        {
            for (int x = 0; x < 16; x++)
            {
                // Pixel x is black when bit 7 - x % 8 of y is set, so both bytes of row y equal y;
                // row 5 (0b00000101) has dots 5 and 7 of each byte black.
                if ((y & (0x80 >> (x % 8))) != 0)
                {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        assertEquals(1, HPRTPrinterHelper.PrintBitmapLZO(bitmap, 0, 16));
        byte[] sent = printer.TakeReceived();
        LzoDecompressor decompressor = LzoLibrary.getInstance().newDecompressor(LzoAlgorithm.LZO1X, null);
        int at = 0;
        int row = 0;
        for (int bandRows : new int[]{64, 6})
        {
            // Each band is US DLE, 2 bytes a row and the band's row count (64, then 6), followed
            // by a four-byte little-endian length n of the LZO data.
            assertArrayEquals(new byte[]{31, 16, 2, 0, (byte) bandRows, 0}, Arrays.copyOfRange(sent, at, at + 6));
            int n = (sent[at + 6] & 0xFF) | (sent[at + 7] & 0xFF) << 8 | (sent[at + 8] & 0xFF) << 16 | (sent[at + 9] & 0xFF) << 24;
            byte[] rows = new byte[bandRows * 2];
            // decompress sets this to the number of bytes written, so equality means the band
            // unpacked to exactly bandRows x 2 bytes.
            lzo_uintp length = new lzo_uintp(rows.length);
            decompressor.decompress(sent, at + 10, n, rows, 0, length);
            assertEquals(rows.length, length.value);
            for (int y = 0; y < bandRows; y++, row++)
            {
                // row runs on across bands, so the second band must start at row 64.
                assertArrayEquals(new byte[]{(byte) row, (byte) row}, Arrays.copyOfRange(rows, y * 2, y * 2 + 2));
            }
            at += 10 + n;
        }
        assertEquals(sent.length, at);
    }

    @Test
    public void StoresPrintsAndDeletesNvImages() throws Exception
    {
        int[] capacity = new int[1];
        assertEquals(1, HPRTPrinterHelper.QueryNVStoreCapacity(capacity));
        // The printer holds 256 x 1024 bytes and 256 comes back here, so both capacities are
        // counted in units of 1024 bytes.
        assertEquals(256, capacity[0]);
        assertEquals(1, HPRTPrinterHelper.QueryNVStoreRemainingCapacity(capacity));
        assertEquals(256, capacity[0]);

        // 128 x 128 takes 2048 bytes, two packets of 1024; 16 x 16 one packet
        List<String> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), message ->
        {
            messages.add(message.what + "/" + message.arg1);
            return true;
        });
        String[] files = {Png(Filled(128, 128, Color.BLACK)).getPath(), Png(Filled(16, 16, Color.BLACK)).getPath()};
        assertEquals(1, HPRTPrinterHelper.DefineNVImage(files, handler));
        shadowOf(Looper.getMainLooper()).idle();
        // One message with what 3, then one with what 0 for each 1024-byte packet, arg1 counting
        // from 0 within an image: 0 and 1 for the 2048-byte image, then 0 for the 32-byte one.
        assertEquals(Arrays.asList("3/0", "0/0", "0/1", "0/0"), messages);
        List<byte[]> keys = new ArrayList<>();
        assertEquals(1, HPRTPrinterHelper.RefreshImageList(keys));
        assertEquals(2, keys.size());
        assertArrayEquals("01".getBytes(), keys.get(0));
        assertArrayEquals("02".getBytes(), keys.get(1));
        // (2048 + 11 + 32 + 11) bytes stored
        assertEquals(1, HPRTPrinterHelper.QueryNVStoreRemainingCapacity(capacity));
        // (262144 - 2102) / 1024 gives 253 in integer division.
        assertEquals((256 * 1024 - 2102) / 1024, capacity[0]);

        // 01 and 02 are taken, so the downloaded image gets 03
        assertEquals(1, HPRTPrinterHelper.DownLoadNVImage(Filled(8, 8, Color.BLACK)));
        assertEquals(Arrays.asList("01", "02", "03"), printer.Images());
        printer.TakeReceived();
        HPRTPrinterHelper.PrintNVImage("03", 3);
        // GS ( L with pL 6: m 48, fn 69, key code 03, then 2 and 2 for the mode 3 passed in.
        AssertReceived(29, 40, 76, 6, 0, 48, 69, '0', '3', 2, 2);
        HPRTPrinterHelper.DeleteSpecifiedNVImage("01");
        assertEquals(Arrays.asList("02", "03"), printer.Images());
        HPRTPrinterHelper.DeleteAllNVImage();
        assertEquals(Arrays.asList(), printer.Images());
        // 72 x 912 + 11 bytes, over 65535: the length takes four bytes (GS 8 L)
        assertEquals(1, HPRTPrinterHelper.DownLoadNVImage(Filled(576, 912, Color.BLACK)));
        assertEquals(Arrays.asList("01"), printer.Images());
    }

    @Test
    public void RendersChosenPdfPages() throws Exception
    {
        File pdf = File.createTempFile("pages", ".pdf");
        try (PDDocument document = new PDDocument())
        {
            PDPage first = new PDPage(new PDRectangle(200, 100));
            document.addPage(first);
            document.addPage(new PDPage(new PDRectangle(100, 200)));
            // a black box on the top-left quarter of page 1
            try (PDPageContentStream content = new PDPageContentStream(document, first))
            {
                // PDF y grows upward, so this rectangle from y 50 to y 100 covers the top-left
                // quarter of the 200 x 100 page.
                content.addRect(0, 50, 100, 50);
                content.fill();
            }
            document.save(pdf);
        }
        // Page 2, pages 1 to 2 and page 5 give two bitmaps, page 2 then page 1. Each page comes
        // once, in the order first named, and page 5, past the end, is left out.
        List<Bitmap> pages = HPRTPrinterHelper.PrintPDF(RuntimeEnvironment.getApplication(), pdf, "2,1-2,5", 384);
        assertEquals(2, pages.size());
        Bitmap second = pages.get(0);
        Bitmap first = pages.get(1);
        // Each page is scaled to 384 dots wide: page 2 by 3.84 to 384 x 768, page 1 by 1.92 to 384
        // x 192.
        assertEquals(Arrays.asList(384, 768, 384, 192),
                Arrays.asList(second.getWidth(), second.getHeight(), first.getWidth(), first.getHeight()));
        // The OR forces full alpha so only the colour is compared; (50, 50) lies inside the black
        // 192 x 96 quarter and (300, 150) lies outside it.
        assertEquals(Color.BLACK, first.getPixel(50, 50) | 0xFF000000);
        assertEquals(Color.WHITE, first.getPixel(300, 150));
        int[] pixels = new int[384 * 768];
        second.getPixels(pixels, 0, 384, 0, 0, 384, 768);
        assertTrue(Arrays.stream(pixels).allMatch(pixel -> pixel == Color.WHITE));

        HPRTPrinterHelper.PrintBitmap(second, (byte) 0, (byte) 0, 384);
        byte[] sent = printer.TakeReceived();
        // 384 dots make 48 bytes a row, and 768 rows is 0x0300, sent as yL 0, yH 3.
        assertArrayEquals(new byte[]{29, 118, 48, 0, 48, 0, 0, 3}, Arrays.copyOf(sent, 8));
        assertEquals(8 + 48 * 768, sent.length);
    }
}
