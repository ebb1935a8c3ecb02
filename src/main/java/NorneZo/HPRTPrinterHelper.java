/*
 * Wraps one static printer connection and turns method calls into ESC/POS-style byte commands sent
 * through it. PortOpen builds a Bluetooth, WiFi, serial or USB IPort from a comma-separated
 * descriptor or a UsbDevice and stores it in the static port field, which the command methods then
 * write to. The two-argument constructor only records the shared context and address that PortOpen
 * hands to those port objects, so it has to run first. Most methods build a small byte array and
 * return the port's write result unchanged. The query methods write a request, read with a 1000 ms
 * timeout, retry once on an empty reply and then parse the bytes, and some drain pending input
 * first. Methods that use port directly throw NullPointerException before a port exists, while
 * WriteData and ReadData return -1 and null instead.
 */
package NorneZo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import print.PublicFunction;

/**
 * 使用ESC/POS指令进行打印的封装类
 *
 * @设置当前链接的语言编码
 * LanguageEncode = "";
 *
 *
 * @输出调试日志
 * isLog = true;
 */
public class HPRTPrinterHelper implements Serializable
{
    /**
     * Static, so it is shared by every instance: each two-argument constructor call replaces it,
     * and PortOpen passes it to the port objects it creates.
     */
    private static Context context;
    /**
     * Passed through validateAddress and handed to the Bluetooth, WiFi and USB operators; the
     * serial branch of PortOpen passes its own descriptor field instead.
     */
    private static String address;

    /**
     * The one connection the command methods write to. Every PortOpen call that reaches a
     * recognised type with the right field count replaces it, before it knows whether the open
     * succeeds.
     */
    private static IPort port;
    /**
     * Set from the open result in PortOpen and to the negation of the close result in PortClose;
     * IsOpened returns it without asking the port.
     */
    private static boolean opened;
    /**
     * Used only by the six-argument PrintBarCode to join its three setting commands into one
     * buffer.
     */
    private static PublicFunction publicFunction = new PublicFunction();

    //----------------------------------- 打印前封装类属性设置----------------------------------------
    public static String LanguageEncode = "GBK";//GBK  GB2312  BIG5   WINDOWS-1251 ISO8859-1
    public static int BetweenWriteAndReadDelay = 1500;
    private static int mode;
    /**
     * Stays empty until a PortOpen branch sets Bluetooth, WiFi, Serial or USB; it is set even when
     * that open fails.
     */
    private static String portType = "";
    /**
     * Read only at the moment the Bluetooth operator is built, so IsBLEType must be called before
     * PortOpen for it to have any effect.
     */
    private static boolean isBleType = false;
    /**
     * The last value passed to SetCharacterSet, returned by CharacterSet; it is a local copy and
     * is never read back from the printer.
     */
    private static byte characterSet = 0;
    /**
     * When true, logcat prints its message to standard output; otherwise logcat does nothing.
     */
    public static boolean isLog = false;
    public static boolean isWriteLog = false;
    public static boolean isHex = false;

    //==========================================================================================
    public static final int HPRT_MODEL_TP801 = 0x1001;
    public static final int HPRT_MODEL_TP805 = 0x1002;
    public static final int HPRT_MODEL_TP806 = 0x1003;
    public static final int HPRT_MODEL_DT210 = 0x1006;
    public static final int HPRT_MODEL_PPT2_A = 0x1011;
    public static final int HPRT_MODEL_PPT2_UR = 0x1012;
    public static final int HPRT_MODEL_PPTD3 = 0x1021;
    public static final int HPRT_MODEL_MPT2 = 0x1101;
    public static final int HPRT_MODEL_MPT3 = 0x1102;
    public static final int HPRT_MODEL_MLP2 = 0x1103;
    public static final int HPRT_MODEL_MPS3 = 0x1104;
    public static final int HPRT_MODEL_MPD2 = 0x1131;
    public static final int HPRT_MODEL_MPT_E2 = 0x1151;
    public static final int HPRT_MODEL_MPT8 = 0x1191;
    public static final int HPRT_MODEL_PT541 = 0x1541;
    public static final int HPRT_MODEL_PT562 = 0x1562;
    public static final int HPRT_MODEL_PT721 = 0x1721;
    public static final int HPRT_MODEL_LP106B = 0x9101;
    public static final int HPRT_MODEL_LPQ58 = 0x9601;
    public static final int HPRT_MODEL_LPQ80 = 0x9602;
    public static final int HPRT_MODEL_UNKNOWN = -1;
    public static final int HPRT_MODEL_INVALID = -1;
    public static final int HPRT_MODEL_MAX = 0x001F;
    /**
     * HPRT_FULL_CUT and HPRT_PARTIAL_CUT are also the bytes that CutPaper(int) sends as given.
     * CutPaper(int, int) only compares its Type against HPRT_PARTIAL_CUT and always sends one of
     * the two feed variants.
     */
    public static final byte HPRT_FULL_CUT = 0x00;
    public static final byte HPRT_FULL_CUT_FEED = 0x41;
    public static final byte HPRT_PARTIAL_CUT = 0x01;
    public static final byte HPRT_PARTIAL_CUT_FEED = 0x42;
    public static final int HPRT_MODEL_PROPERTY_KEY_ID = 0x0001;
    public static final int HPRT_MODEL_PROPERTY_KEY_NAME = 0x0002;
    public static final int HPRT_MODEL_PROPERTY_PRINTER_CLASS = 0x0003;
    public static final int HPRT_MODEL_PROPERTY_CONNECT_TYPE = 0x0004;
    public static final int HPRT_MODEL_PROPERTY_KEY_MANUFACTURE = 0x0021;
    public static final int HPRT_MODEL_PROPERTY_KEY_IDENTITY = 0x0022;
    public static final int HPRT_MODEL_PROPERTY_KEY_DESCRIPTION = 0x0023;
    public static final int HPRT_MODEL_PROPERTY_KEY_WIDTH = 0x0024;
    public static final int HPRT_MODEL_PROPERTY_KEY_VID = 0x0025;
    public static final int HPRT_MODEL_PROPERTY_KEY_PID = 0x0026;
    public static final int HPRT_MODEL_PROPERTY_KEY_FONTS = 0x0031;
    public static final int HPRT_MODEL_PROPERTY_KEY_BOLD = 0x0032;
    public static final int HPRT_MODEL_PROPERTY_KEY_UNDERLINE = 0x0033;
    public static final int HPRT_MODEL_PROPERTY_KEY_MAX_FONT_SCALE_SIZE = 0x0034;
    public static final int HPRT_MODEL_PROPERTY_KEY_DPI = 0x0041;
    public static final int HPRT_MODEL_PROPERTY_KEY_MOTION_V = 0x0042;
    public static final int HPRT_MODEL_PROPERTY_KEY_MOTION_H = 0x0043;
    public static final int HPRT_MODEL_PROPERTY_KEY_COMPRESS_MODE = 0x0071;
    public static final int HPRT_MODEL_PROPERTY_KEY_PAGEMODE = 0x0081;
    public static final int HPRT_MODEL_PROPERTY_KEY_PAGEMODE_AREA = 0x0082;
    public static final int HPRT_MODEL_PROPERTY_KEY_PRINT_RECEIPT = 0x0082;
    public static final int HPRT_MODEL_PROPERTY_KEY_DRAWER = 0x0091;
    public static final int HPRT_MODEL_PROPERTY_KEY_BEEP = 0x0092;
    public static final int HPRT_MODEL_PROPERTY_KEY_CUT = 0x0093;
    public static final int HPRT_MODEL_PROPERTY_KEY_CUT_SPACING = 0x0094;
    public static final int HPRT_MODEL_PROPERTY_KEY_TEAR_SPACING = 0x0095;
    public static final int HPRT_MODEL_PROPERTY_KEY_BARCODE = 0x0096;
    public static final int HPRT_MODEL_PROPERTY_KEY_BITMAPMODE = 0x0097;
    public static final int HPRT_MODEL_PROPERTY_KEY_GET_REMAINING_POWER = 0x0098;
    public static final int HPRT_MODEL_PROPERTY_KEY_STATUS_MODEL = 0x0099;
    public static final int HPRT_MODEL_PROPERTY_TYPE_BOOL = 0x0001;
    public static final int HPRT_MODEL_PROPERTY_TYPE_STRING = 0x0002;
    public static final int HPRT_MODEL_PROPERTY_TYPE_INT = 0x0003;
    public static final int HPRT_MODEL_PROPERTY_TYPE_BYTE = 0x0004;
    public static final int ACTIVITY_IMAGE_FILE = 0x0001;
    public static final int ACTIVITY_PRNFILE = 0x0002;
    public static final int ACTIVITY_CONNECT_BT = 0x0003;
    public static final int ACTIVITY_CONNECT_WIFI = 0x0004;
    /**
     * Barcode type bytes 'A' to 'I' (65 to 73). Both PrintBarCode overloads send them followed by
     * a single length byte, so content longer than 255 bytes wraps in that byte.
     */
    public static final int BC_UPCA = 'A';
    public static final int BC_UPCE = 'B';
    public static final int BC_EAN13 = 'C';
    public static final int BC_EAN8 = 'D';
    public static final int BC_CODE39 = 'E';
    public static final int BC_ITF = 'F';
    public static final int BC_CODEBAR = 'G';
    public static final int BC_CODE93 = 'H';
    public static final int BC_CODE128 = 'I';
    public static final int PRINTER_REAL_TIME_STATUS_ITEM_PRINTER = 0x0001;
    public static final int PRINTER_REAL_TIME_STATUS_ITEM_ONOFFLINE = 0x0002;
    public static final int PRINTER_REAL_TIME_STATUS_ITEM_ERROR = 0x0003;
    public static final int PRINTER_REAL_TIME_STATUS_ITEM_PAPER = 0x0004;
    public int BitmapWidth = 0;

    public int PrintDataHeight = 0;

    /**
     * Leaves the shared context and address untouched, so a later PortOpen uses whatever an
     * earlier two-argument constructor stored, or null if none ran.
     */
    public HPRTPrinterHelper()
    {

    }

    /**
     * Stores the context and address in static fields, so the most recent instance's values apply
     * to every later PortOpen call, whichever instance makes it. Then it runs init.
     */
    public HPRTPrinterHelper(Context pcontext, String paddress)
    {
        context = pcontext;
        address = paddress;
        init();
    }

    /**
     * Called only from the two-argument constructor: it passes the stored address through
     * validateAddress and assigns mode.
     */
    private void init()
    {
        address = validateAddress(address);
        mode = (33554944 | 1);
    }

    private String validateAddress(String address)
    {
        if (("").contains(address))
        {
            return "";
        }
        if (("").contains(address))
        {
            return "";
        }
        return address;
    }


    /**
     * Sends a 3-byte query and reads the reply with a 1000 ms timeout, writing and reading once
     * more if nothing arrives. The reply is only logged as hex; the caller gets just its length,
     * capped at the 82-byte local buffer, in BufferLength[0]. Returns -1 when the first write
     * returns zero or less or when both reads are empty, otherwise 1. The result of the retried
     * write is not checked.
     */
    public static int GetPrinterVersion(int[] BufferLength) throws Exception
    {
        byte[] m_printData = new byte[3];
        byte[] m_realTimeData = new byte[82];
        int[] LengthRealTime = new int[1];
        m_printData[0] = 29;
        m_printData[1] = 73;
        m_printData[2] = 65;
        if ((port.WriteData(m_printData) <= 0))
        {
            return -1;
        }
        byte[] bytes = port.ReadData(1000);
        if ((bytes.length == 0))
        {
            port.WriteData(m_printData);
            bytes = port.ReadData(1000);
            if ((bytes.length == 0))
            {
                return -1;
            }
        }
        logcat("GetPrinterVersion:" + bytetohex(bytes));
        // The copy into m_realTimeData is bounded by both lengths, so a reply longer than 82 bytes
        // is cut to 82 rather than overflowing the array.
        LengthRealTime[0] = Math.min(bytes.length, m_realTimeData.length);
        System.arraycopy(bytes, 0, m_realTimeData, 0, LengthRealTime[0]);
        BufferLength[0] = LengthRealTime[0];
        return 1;
    }

    /**
     * Sends the single byte 10 and returns the port's write result unchanged, as the other
     * one-command methods in this class do.
     */
    public static int PrintAndLineFeed() throws Exception
    {
        return (port.WriteData(new byte[]{10}));
    }

    public static int PrintAndReturnStandardMode() throws Exception
    {
        return (port.WriteData(new byte[]{12}));
    }

    public static int PrintAndCarriageReturn() throws Exception
    {
        return (port.WriteData(new byte[]{13}));
    }

    /**
     * A two-byte command; no page-mode state is kept here, so SelectPageMode and the area setters
     * must already have been sent for it to apply.
     */
    public static int PrintDataInPageMode() throws Exception
    {
        return (port.WriteData(new byte[]{27, 12}));
    }

    /**
     * Each feed command carries one count byte, so the feed is split into pieces of at most 255
     * dots. len is the piece count rounded up, and each count is the remaining dots capped at 255.
     * For nDots 600, len is 599/255+1 = 3 and the counts are 255, 255 and 90, sent in one 9-byte
     * write. Zero returns 0 without writing anything.
     */
    public static int PrintAndFeed(int nDots) throws Exception
    {
        if (nDots == 0)
            return 0;
        int len = (nDots - 1) / 255 + 1;
        byte[] m_printData = new byte[3 * len];
        for (int i = 0; i < len; i++)
        {
            m_printData[3 * i] = 27;
            m_printData[3 * i + 1] = 74;
            m_printData[3 * i + 2] = (byte) Math.min(255, nDots - 255 * i);
        }
        return (port.WriteData(m_printData));
    }

    /**
     * Uses the same chunking as PrintAndFeed with the reverse-feed byte, but has no zero check.
     * For nDots 0, (0-1)/255 truncates to 0, so len is 1 and one command with count 0 is still
     * sent.
     */
    public static int PrintAndReverseFeed(int nDots) throws Exception
    {
        int len = (nDots - 1) / 255 + 1;
        byte[] m_printData = new byte[3 * len];
        for (int i = 0; i < len; i++)
        {
            m_printData[3 * i] = 27;
            m_printData[3 * i + 1] = 75;
            m_printData[3 * i + 2] = (byte) Math.min(255, nDots - 255 * i);
        }
        return (port.WriteData(m_printData));
    }

    /**
     * FeedLines goes out as one raw byte, so a single call covers at most 255 lines when the
     * printer reads it as unsigned.
     */
    public static int PrintAndFeedNLine(byte FeedLines) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 27;
        m_printData[1] = 100;
        m_printData[2] = FeedLines;
        return (port.WriteData(m_printData));

    }

    /**
     * The int is cast to byte, so only its low 8 bits are sent: 300 becomes 44.
     */
    public static int PrintAndReverseFeedNLine(int RevFeedLines) throws Exception
    {
        return (port.WriteData(new byte[]{27, 101, (byte) RevFeedLines}));

    }

    public static int SetDefaultTextLineSpace() throws Exception
    {
        return (port.WriteData(new byte[]{27, 50}));
    }

    /**
     * linespace is sent as given; SetDefaultTextLineSpace goes back to the printer's default
     * value.
     */
    public static int SetTextLineSpace(byte linespace) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 27;
        m_printData[1] = 51;
        m_printData[2] = linespace;
        return (port.WriteData(m_printData));

    }

    public static int SetRightSideCharacterSpacing(byte CharaSpace) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 27;
        m_printData[1] = 32;
        m_printData[2] = CharaSpace;
        return (port.WriteData(m_printData));
    }

    /**
     * flag is the raw mode byte. Both PrintText overloads build this same command from their own
     * format arguments, which replaces whatever was set here.
     */
    public static int SetPrintMode(byte flag) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 27;
        m_printData[1] = 33;
        m_printData[2] = flag;
        return (port.WriteData(m_printData));
    }

    /**
     * The boolean becomes parameter byte 1 or 0, the same pattern the other on/off setters below
     * follow.
     */
    public static int SetUnderlineMode(boolean flag) throws Exception
    {
        return (port.WriteData(new byte[]{27, 45, (byte) (flag ? 1 : 0)}));
    }

    public static int SetBoldMode(boolean flag) throws Exception
    {
        return (port.WriteData(new byte[]{27, 69, (byte) (flag ? 1 : 0)}));
    }

    public static int SetDoubleStrikeMode(boolean flag) throws Exception
    {
        return (port.WriteData(new byte[]{27, 71, (byte) (flag ? 1 : 0)}));
    }

    /**
     * Unlike the boolean setters, this passes flag through as a raw byte, so values other than 0
     * and 1 reach the printer unchanged.
     */
    public static int SetTurn90ClockwiseRotationMode(byte flag) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 27;
        m_printData[1] = 86;
        m_printData[2] = flag;
        return (port.WriteData(m_printData));
    }

    public static int SetUpsideDownPrintMode(boolean flag) throws Exception
    {
        return (port.WriteData(new byte[]{27, 123, (byte) (flag ? 1 : 0)}));
    }


    public static int SetOppositeColor(boolean flag) throws Exception
    {
        return (port.WriteData(new byte[]{29, 66, (byte) (flag ? 1 : 0)}));
    }

    public static int SetSmoothingMode(boolean flag) throws Exception
    {
        return (port.WriteData(new byte[]{29, 98, (byte) (flag ? 1 : 0)}));
    }

    /**
     * The size table in PrintText calls this with 0 or 1, together with SelectCNCharacterFont
     * using the same number.
     */
    public static int SelectCharacterFont(byte font) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 27;
        m_printData[1] = 77;
        m_printData[2] = font;
        return (port.WriteData(m_printData));
    }

    public static int SelectInternationalCharacterSet(byte charset) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 27;
        m_printData[1] = 82;
        m_printData[2] = charset;
        return (port.WriteData(m_printData));
    }

    /**
     * The cached characterSet is updated before the write, so it changes even when the write
     * fails.
     */
    public static int SetCharacterSet(byte charset) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 27;
        m_printData[1] = 116;
        m_printData[2] = charset;
        characterSet = charset;
        return (port.WriteData(m_printData));
    }

    /**
     * PrintText's size table passes 0x00, 0x11, 0x22, 0x33 and 0x44. In this ESC/POS command the
     * high nibble is the width multiplier minus one and the low nibble is the height multiplier
     * minus one, so 0x11 means double width and double height.
     */
    public static int SetCharacterSize(byte fontsize) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 29;
        m_printData[1] = 33;
        m_printData[2] = fontsize;
        return (port.WriteData(m_printData));
    }

    /**
     * Renders text as an image instead of sending characters. It splits the text into rows of
     * maxwidth characters, draws them in black on a transparent ARGB bitmap, turns the transparent
     * pixels white and prints the result at width 200. For a 25-character text with maxwidth 10
     * and fontsize 24, the rows hold 10, 10 and 5 characters, so the bitmap is 240+xOffset wide
     * and (24+2)*3 = 78 high. The row array holds 1024 entries, which caps the text length at
     * about 1024 times maxwidth.
     */
    public static void Printtextbitmap(int xOffset, String text, int fontsize, int maxwidth) throws Exception
    {
        int len = text.length();
        String[] arrstring = new String[1024];
        int k = 0;
        // The loop takes full rows while a whole row still fits. When the length is an exact
        // multiple, for example 20 characters with maxwidth 10, the tail step adds an empty third
        // row, which makes the bitmap one row taller.
        if (len > maxwidth)
        {
            int i = 0;
            while ((i + maxwidth) <= text.length())
            {
                arrstring[k] = text.substring(i, i + maxwidth);
                i = i + maxwidth;
                k++;
            }
            arrstring[k] = text.substring(i, text.length());
            k = k + 1;
        } else
        {
            k = 1;
            arrstring[0] = text;
        }


        // A text shorter than maxwidth narrows the bitmap to its own character count, so short
        // texts do not get a full-width image.
        if (text.length() <= maxwidth)
        {
            maxwidth = text.length();
        }
        // The width allows fontsize pixels per character and the height allows fontsize plus a
        // tenth per row. Glyphs wider than fontsize can be clipped at the right edge.
        Bitmap Printbitmap = Bitmap.createBitmap((fontsize * (maxwidth)+xOffset), (fontsize + fontsize / 10) * k, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(Printbitmap);
        Paint mPaint = new Paint();
        mPaint.setTextSize(fontsize);
        for (int t = 0; t < k; t++)
        {
            // The y coordinate is the text baseline, so row t sits at fontsize*(t+1) and the first
            // row's glyphs reach up to the top edge.
            mCanvas.drawText(arrstring[t], xOffset, fontsize * (t + 1), mPaint);
        }
        mCanvas.save();
        mCanvas.restore();
        // Only fully transparent pixels become white; the black text and its antialiased edge
        // pixels keep their colours.
        Bitmap replaceBitmap = replaceBitmapColor(Printbitmap, 0x00000000, 0xFFFFFFFF);
        PrintBitmap(replaceBitmap, (byte) 0, (byte) 0, 200);
    }

    /**
     * Returns a mutable ARGB_8888 copy in which every pixel exactly equal to oldColor is replaced
     * by newColor, leaving the input bitmap as it is. The comparison uses the full 32-bit ARGB
     * value, so a nearly transparent pixel does not match 0x00000000. Pixels are read and written
     * one at a time, so the cost grows with width times height.
     */
    public static Bitmap replaceBitmapColor(Bitmap oldBitmap, int oldColor, int newColor)
    {
        Bitmap mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int mBitmapWidth = mBitmap.getWidth();
        int mBitmapHeight = mBitmap.getHeight();
        for (int i = 0; i < mBitmapHeight; i++)
        {
            for (int j = 0; j < mBitmapWidth; j++)
            {
                int color = mBitmap.getPixel(j, i);
                if (color == oldColor)
                {
                    mBitmap.setPixel(j, i, newColor);
                }
            }
        }
        return mBitmap;
    }

    /**
     * alignment is cast to a byte. PrintText, the barcode methods and the QR method send this
     * before their data, so the alignment they choose also applies to later output until it is
     * changed.
     */
    public static int SetJustification(int alignment) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 27;
        m_printData[1] = 97;
        m_printData[2] = (byte) alignment;
        return (port.WriteData(m_printData));
    }

    /**
     * The margin is sent as a 16-bit little-endian value: 300 becomes the bytes 44 and 1. Values
     * above 65535 lose their upper bits.
     */
    public static int SetLeftMargin(int margin) throws Exception
    {
        byte[] m_printData = new byte[4];
        m_printData[0] = 29;
        m_printData[1] = 76;
        m_printData[2] = (byte) (margin & 0xFF);
        m_printData[3] = (byte) ((margin >> 8) & 0xFF);
        return (port.WriteData(m_printData));
    }

    /**
     * Each of the four values is sent as a 16-bit little-endian pair in the order left, top,
     * width, height, making a fixed 10-byte command.
     */
    public static int SetPageModePrintArea(int nLeft,int nTop,int nWidth,int nHeight) throws Exception
    {
        byte[] m_printData = new byte[10];
        m_printData[0] = 27;
        m_printData[1] = 87;
        m_printData[2] = (byte) (nLeft & 0xFF);
        m_printData[3] = (byte) ((nLeft >> 8) & 0xFF);
        m_printData[4] = (byte) (nTop & 0xFF);
        m_printData[5] = (byte) ((nTop >> 8) & 0xFF);
        m_printData[6] = (byte) (nWidth & 0xFF);
        m_printData[7] = (byte) ((nWidth >> 8) & 0xFF);
        m_printData[8] = (byte) (nHeight & 0xFF);
        m_printData[9] = (byte) ((nHeight >> 8) & 0xFF);
        return (port.WriteData(m_printData));
    }

    /**
     * Sends the single byte 24, the same byte CancelTrackCardReaderMode sends.
     */
    public static int ClearPageModePrintAreaData() throws Exception
    {
        return (port.WriteData(new byte[]{24}));
    }

    public static int SetPageModePrintDirection(int Direction) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 27;
        m_printData[1] = 84;
        m_printData[2] = (byte) Direction;
        return (port.WriteData(m_printData));
    }

    /**
     * Sends the x position and the y position as two separate commands, each with a 16-bit
     * little-endian value. Only the second write's result is returned, so a failed x write goes
     * unreported.
     */
    public static int SetPageModeAbsolutePosition(int x, int y) throws Exception
    {
        byte[] m_printData = new byte[4];
        m_printData[0] = 27;
        m_printData[1] = 36;
        m_printData[2] = (byte) (x & 0xFF);
        m_printData[3] = (byte) ((x >> 8) & 0xFF);
        port.WriteData(m_printData);
        m_printData = new byte[4];
        m_printData[0] = 29;
        m_printData[1] = 36;
        m_printData[2] = (byte) (y & 0xFF);
        m_printData[3] = (byte) ((y >> 8) & 0xFF);
        return port.WriteData(m_printData);
    }

    /**
     * capacity[0] is set to -1 first, so any early return leaves -1. After the write, a 1000 ms
     * read and one retry, the bytes from index 2 up to but not including the last byte are decoded
     * with the platform default charset and parsed as a decimal number, then divided by 1024 with
     * integer division. For a 10-byte reply, indexes 2 to 8 are parsed, and text 1048576 gives
     * 1024. If those bytes are not digits, Integer.valueOf throws NumberFormatException to the
     * caller.
     */
    public static int QueryNVStoreCapacity(int[] capacity) throws Exception
    {
        byte[] bytes = new byte[7];
        capacity[0] = -1;
        byte[] m_printData = new byte[]{29, 40, 76, 2, 0, 48, 48};
        if ((port.WriteData(m_printData) <= 0))
        {
            return -1;
        }
        bytes = port.ReadData(1000);
        if ((bytes.length == 0))
        {
            port.WriteData(new byte[]{29, 40, 76, 2, 0, 48, 48});
            bytes = port.ReadData(1000);
            if ((bytes.length == 0))
            {
                return -1;
            }
        }
        logcat("QueryNVStoreCapacity:" + bytetohex(bytes));
        String m_strCapacity = "";
        byte[] m_bCapacity = new byte[bytes.length - 3];
        int n = 0;
        for (int i = 0; (i < m_bCapacity.length); i++)
        {
            m_bCapacity[i] = bytes[2 + n];
            n++;
        }
        m_strCapacity = new String(m_bCapacity);
        int totalStorage = Integer.valueOf(m_strCapacity) / 1024;
        capacity[0] = totalStorage;
        return 1;
    }

    /**
     * Uses the same request framing, retry and parsing as QueryNVStoreCapacity with a different
     * last command byte, and does not log the reply.
     */
    public static int QueryNVStoreRemainingCapacity(int[] capacity) throws Exception
    {
        byte[] m_printData = new byte[7];
        m_printData[0] = 29;
        m_printData[1] = 40;
        m_printData[2] = 76;
        m_printData[3] = 2;
        m_printData[4] = 0;
        m_printData[5] = 48;
        m_printData[6] = 51;
        byte[] bytes = new byte[7];
        capacity[0] = -1;
        if ((port.WriteData(m_printData) <= 0))
        {
            return -1;
        }
        bytes = port.ReadData(1000);
        if ((bytes.length == 0))
        {
            port.WriteData(m_printData);
            bytes = port.ReadData(1000);
            if ((bytes.length == 0))
            {
                return -1;
            }
        }
        String m_strCapacity = "";
        byte[] m_bCapacity = new byte[bytes.length - 3];
        int n = 0;
        for (int i = 0; (i < m_bCapacity.length); i++)
        {
            m_bCapacity[i] = bytes[2 + n];
            n++;
        }
        m_strCapacity = new String(m_bCapacity);
        int remainingStorage = Integer.valueOf(m_strCapacity) / 1024;
        capacity[0] = remainingStorage;
        return 1;
    }

    /**
     * Appends the two-byte codes of the stored images to list_image and does not clear it first,
     * so entries already in the list are kept. Returns 1 for a 4-byte reply, which adds no
     * entries. Returns -1 when the write fails, when both reads are empty, or when the reply is
     * shorter than 5 bytes.
     */
    public static int RefreshImageList(List<byte[]> list_image) throws Exception
    {
        // Reads with a 500 ms timeout until a read returns nothing, so leftover bytes from earlier
        // commands are not taken as this reply. The loop continues for as long as the printer
        // keeps sending.
        do
        {
        } while (!(port.ReadData(500).length <= 0));
        byte[] m_printData = new byte[]{29, 40, 76, 4, 0, 48, 64, 75, 67};
        byte[] bytes = new byte[9];
        if ((port.WriteData(m_printData) <= 0))
        {
            return -1;
        }
        bytes = port.ReadData(1000);
        if ((bytes.length == 0))
        {
            port.WriteData(new byte[]{29, 40, 76, 4, 0, 48, 64, 75, 67});
            bytes = port.ReadData(1000);
            if ((bytes.length == 0))
            {
                return -1;
            }
        }
        logcat("RefreshImageList:" + bytetoString(bytes));
        if ((bytes.length == 4))
        {
            return 1;
        }
        if ((bytes.length < 5))
        {
            return -1;
        }
        // 从第4个字节起每两个字节为一个图像编号
        int n = 0;
        // The loop stops once n+3 reaches the last index. For an 8-byte reply it takes the pairs
        // at 3–4 and 5–6 and never reads byte 7. For a 7-byte reply it takes 3–4 and 5–6.
        do
        {
            byte[] itmp = new byte[2];
            itmp[0] = bytes[0 + n + 3];
            n++;
            itmp[1] = bytes[0 + n + 3];
            n++;
            list_image.add(itmp);
        } while (n + 3 < (bytes.length - 1));
        return 1;
    }

    public static int DeleteAllNVImage() throws Exception
    {
        return (port.WriteData(new byte[]{29, 40, 76, 5, 0, 48, 65, 67, 76, 82}));
    }

    /**
     * Only the first two bytes of strImageNo, encoded with the platform default charset, are sent.
     * A shorter string throws ArrayIndexOutOfBoundsException, and anything after the second byte
     * is ignored. The codes have the same two-byte form that RefreshImageList returns and
     * CreateNewImageNo picks.
     */
    public static int DeleteSpecifiedNVImage(String strImageNo) throws Exception
    {
        byte[] m_printData = new byte[9];
        byte[] m_bImageNo = strImageNo.getBytes();
        m_printData[0] = 29;
        m_printData[1] = 40;
        m_printData[2] = 76;
        m_printData[3] = 4;
        m_printData[4] = 0;
        m_printData[5] = 48;
        m_printData[6] = 66;
        m_printData[7] = m_bImageNo[0];
        m_printData[8] = m_bImageNo[1];
        return (port.WriteData(m_printData));
    }

    /**
     * Stores each listed image file on the printer under its own code and reports progress through
     * handler. A first pass decodes every file to estimate the total number of 1024-byte packets,
     * sent once as the what field of a message. The second pass decodes each file again, picks a
     * free code, writes the header and sends the formatted raster data in chunks, posting one
     * message per chunk with arg1 set to the chunk index within that image and what left at 0. An
     * empty path array returns -1. A chunk write returning 0 also returns -1, leaving the images
     * before it already stored.
     */
    public static int DefineNVImage(String[] bitmapFilePath,Handler handler) throws Exception
    {
        if ((bitmapFilePath.length == 0))
        {
            return -1;
        }
        int nPackMaxSize = 1024;
        int nPackAllCount = 0;
        // Width and height are rounded up to multiples of 8 for the estimate: 100×50 becomes
        // 104×56, which is 13*56 = 728 bytes and one packet. The 11-byte header is not counted
        // here.
        for (int j = 0; (j < bitmapFilePath.length); j++)
        {
            Bitmap bmp = BitmapFactory.decodeFile(bitmapFilePath[j]);
            int Width = bmp.getWidth();
            int Height = bmp.getHeight();
            int WidthTmp = Width;
            if ((WidthTmp % 8) != 0)
            {
                WidthTmp = (WidthTmp / 8 * 8) + 8;
            }
            int HeightTmp = Height;
            if ((HeightTmp % 8) != 0)
            {
                HeightTmp = (HeightTmp / 8 * 8) + 8;
            }
            int DataSize = (WidthTmp / 8) * HeightTmp;
            nPackAllCount += (DataSize + nPackMaxSize - 1) / nPackMaxSize;
        }
        // Sent before any data, so the handler can size a progress display before the first chunk
        // message arrives.
        Message countMessage = new Message();
        countMessage.what = nPackAllCount;
        handler.sendMessage(countMessage);
        for (int h = 0; (h < bitmapFilePath.length); h++)
        {
            Bitmap bmp = BitmapFactory.decodeFile(bitmapFilePath[h]);
            int Width = bmp.getWidth();
            int Height = bmp.getHeight();
            int WidthTmp = Width;
            if ((WidthTmp % 8) != 0)
            {
                WidthTmp = (WidthTmp / 8 * 8) + 8;
            }
            int HeightTmp = Height;
            if ((HeightTmp % 8) != 0)
            {
                HeightTmp = (HeightTmp / 8 * 8) + 8;
            }
            // 图像头: 48 67 48 编号(2) 1 宽(2) 高(2) 49
            int HeaderSize = 11;
            // The declared length covers the rounded raster bytes plus the 11 header bytes that
            // follow the length field. For a 100×50 image it is 728+11 = 739.
            int DataSize = (WidthTmp / 8) * HeightTmp + HeaderSize;
            int BufLen = 16;
            // A length above 65535 needs the command form with a 4-byte length, which makes the
            // buffer two bytes longer: 3+4+11 = 18 instead of 3+2+11 = 16.
            if (DataSize > (256 * 256 - 1))
            {
                BufLen += 2;
            }
            // The suggested code is the image's 1-based position as two ASCII digits, "01" for the
            // first file. CreateNewImageNo then moves it past any code the printer already holds,
            // which costs a drain and query round trip per image.
            byte[] info = String.format("%02d", h + 1).getBytes();
            CreateNewImageNo(info);
            byte[] buf = new byte[BufLen];
            int ix = 0;
            if (DataSize > (256 * 256 - 1))
            {
                buf[ix++] = 29;
                buf[ix++] = 56;
                buf[ix++] = 76;
                // Subtraction binds tighter than &, so each mask is 255. For 739 the length bytes
                // are 227 and 2.
                buf[ix++] = (byte) (DataSize & 256 - 1);
                buf[ix++] = (byte) ((DataSize >> 8) & 256 - 1);
                buf[ix++] = (byte) ((DataSize >> 16) & 256 - 1);
                buf[ix++] = (byte) ((DataSize >> 24) & 256 - 1);
            } else
            {
                buf[ix++] = 29;
                buf[ix++] = 40;
                buf[ix++] = 76;
                buf[ix++] = (byte) (DataSize & 256 - 1);
                buf[ix++] = (byte) ((DataSize >> 8) & 256 - 1);
            }
            buf[ix++] = 48;
            buf[ix++] = 67;
            buf[ix++] = 48;
            {
                buf[ix++] = info[0];
                buf[ix++] = info[1];
            }
            buf[ix++] = 1;
            // The header carries the decoded width and height, not the values rounded up to
            // multiples of 8 that were used for the length.
            buf[ix++] = (byte) (Width & 256 - 1);
            buf[ix++] = (byte) ((Width >> 8) & 256 - 1);
            buf[ix++] = (byte) (Height & 256 - 1);
            buf[ix++] = (byte) ((Height >> 8) & 256 - 1);
            buf[ix++] = 49;
            // The header write's result is not checked; only the data chunk writes below can end
            // the method with -1.
            port.WriteData(buf);
            PrinterDataCore ihprt = new PrinterDataCore();
            ihprt.HalftoneMode = 0;
            ihprt.ScaleMode = 0;
            ihprt.CompressMode = 2;
            // The raster data comes from PrinterDataCore with halftone 0, scale 0, compress mode 2
            // and width 200, and it is this byte array that gets chunked. Its length decides how
            // many chunk messages follow, which need not match the first-pass estimate.
            byte[] bitmapdata = ihprt.PrintDataFormat(bmp, 200);
            int count = 0;
            if (bitmapdata.length % nPackMaxSize == 0)
            {
                count = bitmapdata.length / nPackMaxSize;
            } else
            {
                count = bitmapdata.length / nPackMaxSize + 1;
            }
            byte[] buffer = new byte[1024];
            int n = 0;
            // Every chunk is 1024 bytes except the last, which takes the remainder. For 2500 bytes
            // the chunks are 1024, 1024 and 452.
            for (int i = 0; i < count; i++)
            {
                if ((n + nPackMaxSize) > (bitmapdata.length))
                {
                    buffer = new byte[bitmapdata.length - n];
                } else
                {
                    buffer = new byte[nPackMaxSize];
                }
                int tmpn = n;
                n = n + buffer.length;
                byte[] tmpbt = Arrays.copyOfRange(bitmapdata, tmpn, n);
                // Only a write result of exactly 0 aborts; negative results are passed over and
                // sending continues.
                if ((port.WriteData(tmpbt) == 0))
                {
                    return -1;
                }
                Message progressMessage = new Message();
                progressMessage.arg1 = i;
                handler.sendMessage(progressMessage);
            }
        }
        return 1;
    }

    /**
     * Stores one bitmap on the printer with the same header, length rule and 1024-byte chunking as
     * DefineNVImage, without progress messages. Its code starts from "01" and is moved by
     * CreateNewImageNo past codes already in use. A null bitmap returns -1. A chunk write
     * returning 0 also returns -1, while the header write's result is ignored.
     */
    public static int DownLoadNVImage(Bitmap bmp) throws Exception
    {
        int nPackMaxSize = 1024;
        if (bmp == null)
        {
            return -1;
        }
        int Width = bmp.getWidth();
        int Height = bmp.getHeight();
        int WidthTmp = Width;
        if ((WidthTmp % 8) != 0)
        {
            WidthTmp = (WidthTmp / 8 * 8) + 8;
        }
        int HeightTmp = Height;
        if ((HeightTmp % 8) != 0)
        {
            HeightTmp = (HeightTmp / 8 * 8) + 8;
        }
        // 图像头: 48 67 48 编号(2) 1 宽(2) 高(2) 49
        int HeaderSize = 11;
        // For a 640×480 bitmap this is 80*480+11 = 38411, below 65536, so the shorter 2-byte
        // length form is used.
        int DataSize = (WidthTmp / 8) * HeightTmp + HeaderSize;
        int BufLen = 16;
        if (DataSize > (256 * 256 - 1))
        {
            BufLen += 2;
        }
        byte[] info = String.format("%02d", 1).getBytes();
        CreateNewImageNo(info);
        byte[] buf = new byte[BufLen];
        int ix = 0;
        if (DataSize > (256 * 256 - 1))
        {
            buf[ix++] = 29;
            buf[ix++] = 56;
            buf[ix++] = 76;
            buf[ix++] = (byte) (DataSize & 256 - 1);
            buf[ix++] = (byte) ((DataSize >> 8) & 256 - 1);
            buf[ix++] = (byte) ((DataSize >> 16) & 256 - 1);
            buf[ix++] = (byte) ((DataSize >> 24) & 256 - 1);
        } else
        {
            buf[ix++] = 29;
            buf[ix++] = 40;
            buf[ix++] = 76;
            buf[ix++] = (byte) (DataSize & 256 - 1);
            buf[ix++] = (byte) ((DataSize >> 8) & 256 - 1);
        }
        buf[ix++] = 48;
        buf[ix++] = 67;
        buf[ix++] = 48;
        {
            buf[ix++] = info[0];
            buf[ix++] = info[1];
        }
        buf[ix++] = 1;
        buf[ix++] = (byte) (Width & 256 - 1);
        buf[ix++] = (byte) ((Width >> 8) & 256 - 1);
        buf[ix++] = (byte) (Height & 256 - 1);
        buf[ix++] = (byte) ((Height >> 8) & 256 - 1);
        buf[ix++] = 49;
        port.WriteData(buf);
        PrinterDataCore ihprt = new PrinterDataCore();
        ihprt.HalftoneMode = 0;
        ihprt.ScaleMode = 0;
        ihprt.CompressMode = 2;
        byte[] bitmapdata = ihprt.PrintDataFormat(bmp, 200);
        int count = 0;
        if (bitmapdata.length % nPackMaxSize == 0)
        {
            count = bitmapdata.length / nPackMaxSize;
        } else
        {
            count = bitmapdata.length / nPackMaxSize + 1;
        }
        byte[] buffer = new byte[1024];
        int n = 0;
        for (int i = 0; i < count; i++)
        {
            if ((n + nPackMaxSize) > (bitmapdata.length))
            {
                buffer = new byte[bitmapdata.length - n];
            } else
            {
                buffer = new byte[nPackMaxSize];
            }
            int tmpn = n;
            n = n + buffer.length;
            byte[] tmpbt = Arrays.copyOfRange(bitmapdata, tmpn, n);
            if ((port.WriteData(tmpbt) == 0))
            {
                return -1;
            }
        }
        return 1;
    }

    /**
     * The first two bytes of strImageNo select the stored image, and Num picks the scaling bytes:
     * 1 doubles x only, 2 doubles y only, 3 doubles both, and any other value leaves both at 1.
     * For Num 3 the last two command bytes are 2 and 2.
     */
    public static int PrintNVImage(String strImageNo, int Num) throws Exception
    {
        byte[] m_printData = new byte[11];
        byte[] m_bImageNo = strImageNo.getBytes();
        byte xm = (byte) (((Num == 1) || (Num == 3)) ? 2 : 1);
        byte ym = (byte) (((Num == 2) || (Num == 3)) ? 2 : 1);
        m_printData[0] = 29;
        m_printData[1] = 40;
        m_printData[2] = 76;
        m_printData[3] = 6;
        m_printData[4] = 0;
        m_printData[5] = 48;
        m_printData[6] = 69;
        m_printData[7] = m_bImageNo[0];
        m_printData[8] = m_bImageNo[1];
        m_printData[9] = xm;
        m_printData[10] = ym;
        return (port.WriteData(m_printData));
    }

    /**
     * The parameter n is sent as the fourth command byte. Stale input is drained first, then one
     * write, a 1000 ms read and one retry. Returns the raw reply, or an empty array when the write
     * returns -1 or both reads are empty. Other negative write results still go on to the read.
     */
    public static byte[] GetTransmitStatus(int n) throws Exception
    {
        int result = 0;
        byte[] status = new byte[0];
        do
        {
        } while (!(port.ReadData(500).length <= 0));
        byte[] temp = new byte[4];
        temp[0] = 29;
        temp[1] = 114;
        temp[2] = 1;
        temp[3] = (byte) n;
        result = port.WriteData(temp);
        if ((result == -1))
        {
            return status;
        }
        status = port.ReadData(1000);
        if ((status.length == 0))
        {
            port.WriteData(temp);
            status = port.ReadData(1000);
            if ((status.length == 0))
            {
                return status;
            }
        }
        return status;
    }

    /**
     * Follows the same drain, write, read and single-retry sequence as GetTransmitStatus with a
     * 3-byte real-time request. The caller gets the raw reply bytes, or an empty array when
     * nothing came back.
     */
    public static byte[] GetRealTimeStatus(byte status_Type) throws Exception
    {
        int result = 0;
        byte[] status = new byte[0];
        do
        {
        } while (!(port.ReadData(500).length <= 0));
        byte[] temp = new byte[3];
        temp[0] = 16;
        temp[1] = 4;
        temp[2] = status_Type;
        result = port.WriteData(temp);
        if ((result == -1))
        {
            return status;
        }
        status = port.ReadData(1000);
        if ((status.length == 0))
        {
            port.WriteData(temp);
            status = port.ReadData(1000);
            if ((status.length == 0))
            {
                return status;
            }
        }
        return status;
    }

    //==========================================================================================
    public static String PortType()
    {
        return portType;
    }

    //==========================================================================================
    public static boolean IsOpened()
    {
        return opened;
    }


    /**
     * portString is split on commas: "Bluetooth,<x>" needs exactly two fields, while
     * "WiFi,<a>,<b>" and "Serial,<a>,<b>" need exactly three, and a wrong count returns -5. A
     * descriptor of four or fewer characters after trimming, or an unknown first field, returns -1
     * without touching port. Bluetooth returns the operator's own code, with 0 meaning open. WiFi
     * and serial map their boolean result to 0 or -1.
     */
    public static int PortOpen(String portString) throws Exception
    {
        if (portString.trim().length() > 4)
        {
            // The split works on the untrimmed string, so leading spaces are kept in the first
            // field and stop it matching any type name.
            String[] sArray = portString.split(",");
            if (sArray[0].equals("Bluetooth"))
            {
                if (sArray.length != 2)
                {
                    return -5;
                }
                // The Bluetooth operator is built with the shared context and address and is told
                // the BLE flag before it opens, so IsBLEType must have been called by now.
                port = new BTOperator(context, address);
                port.IsBLEType(isBleType);
                int result = port.OpenPort(sArray[1]);
                portType = "Bluetooth";
                if (result == 0)
                {
                    opened = true;
                    return 0;
                } else
                {
                    opened = false;
                    return result;
                }
            } else if (sArray[0].equals("WiFi"))
            {
                if (sArray.length != 3)
                {
                    return -5;
                }
                port = new WiFiOperator(context, address);
                // The two extra fields are passed to OpenPort in descriptor order, and its boolean
                // becomes opened directly.
                opened = port.OpenPort(sArray[1], sArray[2]);
                portType = "WiFi";
                if (opened)
                {
                    return 0;
                } else
                {
                    return -1;
                }
            } else if (sArray[0].equals("Serial"))
            {
                if (sArray.length != 3)
                {
                    return -5;
                }

                // The serial operator gets the second field as its constructor argument instead of
                // the shared address, and that field is passed again to OpenPort.
                port = new SerialOperator(context, sArray[1]);
                opened = port.OpenPort(sArray[1], sArray[2]);
                portType = "Serial";

                if (opened)
                {
                    return 0;
                } else
                {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * A null device returns -1 without replacing port. Otherwise a USB operator is built with the
     * shared context and address and opened on the device, and the result is 0 only when OpenPort
     * reports success.
     */
    public static int PortOpen(UsbDevice device) throws Exception
    {
        if (device != null)
        {
            port = new USBOperator(context, address);
            opened = port.OpenPort(device);
            portType = "USB";
            if (opened)
            {
                return 0;
            }
        }
        return -1;
    }


    /**
     * With no port yet, flag stays true, so opened becomes false and true is returned. Otherwise
     * opened is the negation of ClosePort's result. The port field is kept, so later command calls
     * still write to the closed port object.
     */
    public static boolean PortClose() throws Exception
    {

        boolean flag = true;

        if (port != null)
        {
            flag = port.ClosePort();
        }
        opened = !flag;
        return flag;
    }

    /**
     * Two-byte printer reset. Printer-side settings such as alignment and text mode go back to
     * their defaults, while the local characterSet copy is not changed.
     */
    public static int Initialize() throws Exception
    {
        return (port.WriteData(new byte[]{27, 64}));
    }

    /**
     * Density and Speed share one 7-byte command form and differ only in the function byte, 49 or
     * 50.
     */
    public static int SetPrintDensity(byte Density) throws Exception
    {
        return (port.WriteData(new byte[]{29, 40, 75, 2, 0, 49, Density}));
    }

    public static int SetPrintSpeed(byte Speed) throws Exception
    {
        return (port.WriteData(new byte[]{29, 40, 75, 2, 0, 50, Speed}));

    }

    /**
     * Always sends a cut-with-feed command with Feed as its last byte, cast to byte. Only Type
     * equal to HPRT_PARTIAL_CUT selects the partial variant; any other value, including
     * HPRT_PARTIAL_CUT_FEED, gives the full cut.
     */
    public static int CutPaper(int Type, int Feed) throws Exception
    {
        byte[] m_printData = new byte[4];
        m_printData[0] = 29;
        m_printData[1] = 86;
        m_printData[2] = HPRT_FULL_CUT_FEED;
        m_printData[3] = (byte) Feed;
        if (Type == HPRT_PARTIAL_CUT)
        {
            m_printData[2] = HPRT_PARTIAL_CUT_FEED;
        }
        return (port.WriteData(m_printData));
    }

    /**
     * Type is sent as given, so the four cut constants all work here, and without a feed byte.
     */
    public static int CutPaper(int Type) throws Exception
    {
        byte[] m_printData = new byte[3];
        m_printData[0] = 29;
        m_printData[1] = 86;
        m_printData[2] = (byte) Type;
        return (port.WriteData(m_printData));
    }

    /**
     * pin 0 and pin 1 send one pulse command each, and pin 2 sends both in turn but returns only
     * the second write's result. Any other pin writes nothing and returns -1. The two timing bytes
     * are fixed at 60 and 120.
     */
    public static int OpenCashdrawer(int pin) throws Exception
    {
        int result = -1;
        if (pin == 0)
        {
            result = port.WriteData(new byte[]{27, 112, 0, 60, 120});
        }
        if (pin == 1)
        {
            result = port.WriteData(new byte[]{27, 112, 1, 60, 120});
        }
        if (pin == 2)
        {
            port.WriteData(new byte[]{27, 112, 0, 60, 120});
            result = port.WriteData(new byte[]{27, 112, 1, 60, 120});
        }
        return result;
    }

    /**
     * Sends one fixed 10-byte command whose last three bytes are OnTime, OffTime and cycle as
     * given; no range check is made.
     */
    public static int BeepBuzzer(byte OnTime, byte OffTime, byte cycle) throws Exception
    {
        byte[] m_printData = new byte[10];
        m_printData[0] = 27;
        m_printData[1] = 40;
        m_printData[2] = 65;
        m_printData[3] = 5;
        m_printData[4] = 0;
        m_printData[5] = 97;
        m_printData[6] = 100;
        m_printData[7] = OnTime;
        m_printData[8] = OffTime;
        m_printData[9] = cycle;
        return (port.WriteData(m_printData));
    }

    /**
     * Sends alignment, a mode byte built from format, the txtsize byte, a reverse flag, and then
     * the text with "\r\n" appended, each as its own write. Only the text write's result is
     * returned. format bits map onto mode bits: 1 to 1, 2 to 8, 4 to 128, 16 to 16 and 32 to 32,
     * while bit 8 drives the separate reverse command. For format 10 the mode byte is 8 and the
     * reverse byte is 1. Bits not listed here are ignored.
     */
    public static int PrintText(String prSent, int align, int format, int txtsize) throws Exception
    {
        int result = 0;

        String strPrData = prSent + "\r\n";
        SetJustification(align);
        int m_fmt = 0;
        if ((format & 1) == 1)
        {
            m_fmt = m_fmt | 1;
        }

        if ((format & 2) == 2)
        {
            m_fmt = m_fmt | 8;
        }

        if ((format & 4) == 4)
        {
            m_fmt = m_fmt | 128;
        }

        if ((format & 16) == 16)
        {
            m_fmt = m_fmt | 16;
        }

        if ((format & 32) == 32)
        {
            m_fmt = m_fmt | 32;
        }

        port.WriteData(new byte[]
                {0x1B, 0x21, (byte) m_fmt});
        // txtsize is cast to a byte and sent unchanged; no range check is made here.
        port.WriteData(new byte[]
                {0x1D, 0x15, (byte) txtsize});
        port.WriteData(new byte[]
                {0x1D, 0x42, (byte) ((format & 8) == 8 ? 1 : 0)});

        // With this encoding the text write is bracketed by the Khmer calls on print.Print. If the
        // write throws, the closing setKhmerEnd and setKhmerSwitch(false) calls are skipped.
        if ("UnicodeBigUnmarked".equals(LanguageEncode))
        {
            print.Print.setKhmerSwitch(true);
            print.Print.setKhmerOrder();
        }
        // The encoding name comes from LanguageEncode; an unsupported name makes getBytes throw
        // UnsupportedEncodingException before anything is written.
        byte[] textByte = strPrData.getBytes(LanguageEncode);
        result = port.WriteData(textByte, textByte.length);
        if ("UnicodeBigUnmarked".equals(LanguageEncode))
        {
            print.Print.setKhmerEnd();
            print.Print.setKhmerSwitch(false);
        }
        return result;
    }

    /**
     * Sends alignment, a mode byte, an underline on/off command, the font and size commands for
     * size, and then prndata with "\r\n" appended. Only the text write's result is returned. Bold
     * sets mode bit 8 and anti sets bit 128, and any previous mode bits are cleared because the
     * whole byte is replaced.
     */
    public static int PrintText(int align, boolean Bold, boolean anti, boolean Line, int size, String prndata) throws Exception
    {
        SetJustification(align);
        int m_fmt = 0;
        if (Bold == true)
        {
            m_fmt = m_fmt | 8;
        }

        if (anti == true)
        {
            m_fmt = m_fmt | 128;

        }
        port.WriteData(new byte[]
                {0x1B, 0x21, (byte) m_fmt});
        if (Line == true)
        {
            port.WriteData(new byte[]{27, 45, 1});
        } else
        {
            port.WriteData(new byte[]{27, 45, 0});
        }

        // Odd sizes select font 1 and even sizes font 0, and the size byte grows by pairs: 1 and 2
        // use 0x00, 3 and 4 use 0x11, 5 uses 0x33, 6 uses 0x22, 7 uses 0x44 and 8 uses 0x33. Each
        // case sends both font commands so the two fonts stay matched.
        switch (size)
        {

            case 1:
            {
                SelectCharacterFont((byte) 1);
                SelectCNCharacterFont(1);
                SetCharacterSize((byte) (0x00));
                break;
            }

            case 2:
            {
                SelectCharacterFont((byte) 0x0);
                SelectCNCharacterFont(0);
                SetCharacterSize((byte) (0x00));
                break;
            }
            case 3:
            {
                SelectCharacterFont((byte) 1);
                SelectCNCharacterFont(1);
                SetCharacterSize((byte) (0x11));
                break;
            }
            case 4:
            {
                SelectCharacterFont((byte) 0x0);
                SelectCNCharacterFont(0);
                SetCharacterSize((byte) (0x11));
                break;
            }
            case 5:
            {
                SelectCharacterFont((byte) 1);
                SelectCNCharacterFont(1);
                SetCharacterSize((byte) (0x33));
                break;
            }
            case 6:
            {
                SelectCharacterFont((byte) 0x0);
                SelectCNCharacterFont(0);
                SetCharacterSize((byte) (0x22));
                break;
            }
            case 7:
            {
                SelectCharacterFont((byte) 1);
                SelectCNCharacterFont(1);
                SetCharacterSize((byte) (0x44));
                break;
            }
            case 8:
            {
                SelectCharacterFont((byte) 0x0);
                SelectCNCharacterFont(0);
                SetCharacterSize((byte) (0x33));
                break;
            }
            // Sizes outside 1 to 8 send no font or size command, so the previous font and size
            // stay in force.
            default:
            {
                break;
            }
        }

        byte[] prText = (prndata + "\r\n").getBytes(LanguageEncode);
        return (port.WriteData(prText));
    }

    /**
     * n is sent as the last byte of a fixed 7-byte command; the size table in PrintText passes
     * only 0 and 1.
     */
    public static int SelectCNCharacterFont(int n) throws Exception
    {
        return (port.WriteData(new byte[]{28, 40, 65, 2, 0, 48, (byte) n}));
    }

    /**
     * Appends no line ending and sends no formatting, unlike the other overloads, so the text is
     * sent under whatever mode and alignment are already set.
     */
    public static int PrintText(String prndata) throws Exception
    {
        byte[] printByte = prndata.getBytes(LanguageEncode);
        return (port.WriteData(printByte, printByte.length));
    }

    /**
     * Writes the buffer as it is, with its full length; a null buffer throws NullPointerException.
     */
    public static int PrintData(byte[] buffer) throws Exception
    {
        return (port.WriteData(buffer, buffer.length));
    }

    /**
     * Sends alignment, then one write holding three 3-byte commands for HRI position, module width
     * and height, then the barcode command with type and length, then the content. Offsets 0, 3
     * and 6 in the ArrayCopy calls place each setting after the previous one. Content is encoded
     * as ASCII. Only the content write's result is returned.
     */
    public static int PrintBarCode(int barcode_type, String content, int width, int height, int HRI_Position, int alignment) throws Exception
    {
        byte[] m_printData = new byte[3];
        byte[] contentBytes = content.getBytes("ASCII");
        SetJustification(alignment);

        byte[] tmpdata = null;
        m_printData[0] = 29;
        m_printData[1] = 72;
        m_printData[2] = (byte) HRI_Position;
        tmpdata = publicFunction.ArrayCopy(tmpdata, 0, m_printData, 0, m_printData.length);

        m_printData[0] = 29;
        m_printData[1] = 119;
        m_printData[2] = (byte) width;
        tmpdata = publicFunction.ArrayCopy(tmpdata, 3, m_printData, 0, m_printData.length);

        m_printData[0] = 29;
        m_printData[1] = 104;
        m_printData[2] = (byte) height;
        tmpdata = publicFunction.ArrayCopy(tmpdata, 6, m_printData, 0, m_printData.length);
        port.WriteData(tmpdata);


        m_printData = new byte[4];
        m_printData[0] = 29;
        m_printData[1] = 107;
        m_printData[2] = (byte) barcode_type;
        // The length is a single byte, so content over 255 bytes wraps: 300 bytes are announced as
        // 44.
        m_printData[3] = (byte) contentBytes.length;
        port.WriteData(m_printData);
        return port.WriteData(contentBytes);
    }

    /**
     * Sends only the barcode command and content, encoded with LanguageEncode, so HRI, width,
     * height and alignment stay as earlier calls left them.
     */
    public static int PrintBarCode(int barcode_type, String content) throws Exception
    {
        byte[] contentBytes = content.getBytes(LanguageEncode);

        byte[] m_printData = new byte[4];
        m_printData[0] = 29;
        m_printData[1] = 107;
        m_printData[2] = (byte) barcode_type;
        m_printData[3] = (byte) contentBytes.length;
        port.WriteData(m_printData);
        return port.WriteData(contentBytes);
    }

    /**
     * Sends alignment, then the model and size setting commands, then the stored-data command with
     * a 16-bit length equal to the content bytes plus 3, then the UTF-8 content, and finally the
     * print command. Only the content write's result is returned. Model and Zoomratio are cast to
     * single bytes without a range check.
     */
    public static int PrintQRCode(String Content, int Model, int Zoomratio, int align) throws Exception
    {
        int result = 0;
        byte[] m_printData = new byte[8];
        byte[] contentBytes = Content.getBytes("UTF-8");

        SetJustification(align);
        port.WriteData(new byte[]{29, 40, 107, 4, 0, 49, 65, (byte) Model, 0});
        port.WriteData(new byte[]{29, 40, 107, 3, 0, 49, 67, (byte) Zoomratio});

        m_printData[0] = 29;
        m_printData[1] = 40;
        m_printData[2] = 107;
        // The +3 counts the three function bytes that follow the length in the same command. For
        // 300 content bytes the length is 303, sent as 47 and 1.
        m_printData[3] = (byte) ((contentBytes.length + 3) & 0xff);
        m_printData[4] = (byte) (((contentBytes.length + 3) >> 8) & 0xff);
        m_printData[5] = 49;
        m_printData[6] = 80;
        m_printData[7] = 48;
        port.WriteData(m_printData);

        result = port.WriteData(contentBytes);

        // The final command prints the stored symbol; without it the data would only sit in the
        // printer's symbol buffer.
        port.WriteData(new byte[]{29, 40, 107, 3, 0, 49, 81, 48});
        return result;
    }

    /**
     * Skips the model, size and alignment commands, so the symbol uses whatever settings the
     * printer already has.
     */
    public static int PrintQRCode(String Content) throws Exception
    {
        int result = 0;
        byte[] contentBytes = Content.getBytes("UTF-8");

        byte[] m_printData = new byte[8];
        m_printData[0] = 29;
        m_printData[1] = 40;
        m_printData[2] = 107;
        m_printData[3] = (byte) ((contentBytes.length + 3) & 0xff);
        m_printData[4] = (byte) (((contentBytes.length + 3) >> 8) & 0xff);
        m_printData[5] = 49;
        m_printData[6] = 80;
        m_printData[7] = 48;
        port.WriteData(m_printData);

        result = port.WriteData(contentBytes);

        port.WriteData(new byte[]{29, 40, 107, 3, 0, 49, 81, 48});
        return result;
    }

    /**
     * Sends column, row, module width and row height ratio settings, the error correction setting,
     * alignment, the stored data with a 16-bit length of content plus 3, the content, and a print
     * command. Only the content write's result is returned. Content uses LanguageEncode rather
     * than UTF-8.
     */
    public static int PrintPDF417(String Content, byte columnnum, byte rownum, byte widthbar, byte widthratio, byte errorCorrectionMode, byte errorCorrection, byte align) throws Exception
    {
        int result = 0;
        byte[] contentBytes = Content.getBytes(LanguageEncode);
        port.WriteData(new byte[]{29, 40, 107, 3, 0, 48, 65, columnnum});
        port.WriteData(new byte[]{29, 40, 107, 3, 0, 48, 66, rownum});
        port.WriteData(new byte[]{29, 40, 107, 3, 0, 48, 67, widthbar});
        port.WriteData(new byte[]{29, 40, 107, 3, 0, 48, 68, widthratio});
        // The error correction mode must be 48 or 49. This check runs after the four setting
        // commands are already sent, so a rejected call still changes those settings before
        // returning -1.
        if (errorCorrectionMode != 48)
        {
            if (errorCorrectionMode != 49)
            {
                return -1;
            }
        }
        byte[] m_printData = new byte[9];
        m_printData[0] = 29;
        m_printData[1] = 40;
        m_printData[2] = 107;
        m_printData[3] = 4;
        m_printData[4] = 0;
        m_printData[5] = 48;
        m_printData[6] = 69;
        m_printData[7] = errorCorrectionMode;
        m_printData[8] = errorCorrection;
        port.WriteData(m_printData);

        // Alignment is sent as a raw command here rather than through SetJustification, and it
        // comes after the symbol settings.
        port.WriteData(new byte[]{27, 97, align});


        m_printData = new byte[8];
        m_printData[0] = 29;
        m_printData[1] = 40;
        m_printData[2] = 107;
        m_printData[3] = (byte) ((contentBytes.length + 3) & 0xff);
        m_printData[4] = (byte) (((contentBytes.length + 3) >> 8) & 0xff);
        m_printData[5] = 48;
        m_printData[6] = 80;
        m_printData[7] = 48;
        port.WriteData(m_printData);

        result = port.WriteData(contentBytes);

        port.WriteData(new byte[]{29, 40, 107, 3, 0, 48, 81, 48});
        return result;
    }


    /**
     * Takes a two-byte ASCII digit code in Id and changes it in place until it matches no code the
     * printer reports. Each repeat increments the low digit, carries into the high digit after '9'
     * and wraps "99" to "00". If the printer holds "01" and "02" and Id is "01", the code moves to
     * "02" and then "03". When RefreshImageList fails, the list stays empty and Id is returned
     * unchanged.
     */
    public static void CreateNewImageNo(byte[] Id) throws Exception
    {
        int MinChar = 0x30;
        int MaxChar = 0x39;

        byte byteH = Id[0];
        byte byteL = Id[1];

        List<byte[]> info = new ArrayList<>();

        // This drains the port and queries the printer, so every call costs a round trip and
        // discards any unread input.
        RefreshImageList(info);
        boolean bRepeat = false;
        do
        {
            if (bRepeat)
            {
                byteL++;
                if (byteL > MaxChar)
                {
                    byteL = (byte) MinChar;
                    byteH++;
                    if (byteH > MaxChar)
                    {
                        byteH = (byte) MinChar;
                    }
                }
            }
            bRepeat = false;
            // Comparison is byte by byte against each reported pair, so it only finds clashes in
            // the same two-byte form RefreshImageList produces.
            for (int k = 0; (k < info.size()); k++)
            {
                byte[] thisinfo = info.get(k);
                if (((thisinfo[0] == byteH)) && ((thisinfo[1] == byteL)))
                {
                    bRepeat = true;
                    break;
                }
            }
        } while (bRepeat);
        Id[0] = byteH;
        Id[1] = byteL;
    }


    /**
     * Two-byte command; the area, direction and position setters and PrintDataInPageMode are meant
     * to follow it.
     */
    public static int SelectPageMode() throws Exception
    {
        return (port.WriteData(new byte[]{27, 76}));
    }

    /**
     * Returns -1 instead of throwing when no port has been opened; otherwise passes the port's
     * write result through.
     */
    public static int WriteData(byte[] buffer) throws Exception
    {
        if (port == null)
        {
            return -1;
        } else
        {
            return (port.WriteData(buffer));
        }
    }

    /**
     * Returns null when no port has been opened, which differs from the empty arrays that the
     * query methods return on a missing reply.
     */
    public static byte[] ReadData(int TimeOut) throws Exception
    {
        if (port == null)
        {
            return null;
        } else
        {
            return (port.ReadData(TimeOut));
        }
    }


    /**
     * Two-byte command with no wait for the printer, and no check that label media is loaded.
     */
    public static int GotoNextLabel() throws Exception
    {
        return (port.WriteData(new byte[]{29, 12}));
    }


    /**
     * Formats the bitmap at a fixed width of 200 and sends it. The write result is discarded and
     * true is always returned once no exception is thrown.
     */
    public static boolean FillBitmapToBufferOfPageMode(Bitmap bitmap, byte Halftonemode, byte Scalemode) throws Exception
    {
        printBitmapData(bitmap, Halftonemode, Scalemode, 200);
        return true;
    }

    /**
     * Passes straight through to printBitmapData, so width is the target width handed to
     * PrinterDataCore.
     */
    public static int PrintBitmap(Bitmap bitmap, byte Halftonemode, byte Scalemode, int width) throws Exception
    {
        return printBitmapData(bitmap, Halftonemode, Scalemode, width);
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, and that null is
     * passed on unchanged to the formatting step.
     */
    public static int PrintImage(String filePath, byte Halftonemode, byte Scalemode, int width) throws Exception
    {
        Bitmap curBitmap = BitmapFactory.decodeFile(filePath);
        return PrintBitmap(curBitmap, Halftonemode, Scalemode, width);
    }


    /**
     * Formats the bitmap with PrinterDataCore using the given halftone and scale modes and
     * compress mode 1, then sends the whole result in one write and returns that write's result.
     */
    private static int printBitmapData(Bitmap bitmap, byte Halftonemode, byte Scalemode, int width)
    {
        PrinterDataCore ihprt = new PrinterDataCore();
        ihprt.HalftoneMode = Halftonemode;
        ihprt.ScaleMode = Scalemode;
        ihprt.CompressMode = 1;
        byte[] bitmapData = ihprt.PrintDataFormat(bitmap, width);
        return port.WriteData(bitmapData);
    }

    /**
     * widthBytes is the bitmap width in bytes rounded up, so 385 pixels give 49. It is passed with
     * the height to SubcontractingLzo along with data formatted with compress mode 2. The result
     * is sent through WriteData, so a missing port returns -1. Any other write result, including
     * 0, is reported as 1.
     */
    public static int PrintBitmapLZO(Bitmap bitmap, int Halftonemode, int width) throws Exception
    {
        int widthBytes;
        if (bitmap.getWidth() % 8 == 0)
        {
            widthBytes = bitmap.getWidth() / 8;
        } else
        {
            widthBytes = bitmap.getWidth() / 8 + 1;
        }
        int height = bitmap.getHeight();
        PrinterDataCore ihprt = new PrinterDataCore();
        ihprt.HalftoneMode = (byte) Halftonemode;
        ihprt.ScaleMode = 0;
        ihprt.CompressMode = 2;
        byte[] bitmapData;
        bitmapData = ihprt.PrintDataFormat(bitmap, width);
        byte[] bb = ihprt.SubcontractingLzo(bitmapData, widthBytes, height);
        if (WriteData(bb) == -1)
        {
            return -1;
        } else
        {
            return 1;
        }
    }


    /**
     * Sends the whole file in one write. Returns false only when the file could not be read; the
     * write result itself is not checked.
     */
    public static boolean PrintBinaryFile(String filePath) throws Exception
    {
        byte[] data = readFileBytes(filePath);
        if (data == null)
        {
            return false;
        }
        port.WriteData(data);
        return true;
    }

    // -------------------------------------------------------------------------------------------------------
    //读取二进制文件
    // -------------------------------------------------------------------------------------------------------
    private static byte[] readFileBytes(String filePath)
    {
        // Returns the full file contents, or null when the path is null or names something that is
        // missing, not a regular file or not readable. An I/O error during reading is printed and
        // also gives null, because bytes is assigned only after the loop finishes.
        File file = null;
        byte[] bytes = null;
        try
        {
            file = new File(filePath);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

        if (file == null || !file.exists() || !file.isFile() || !file.canRead())
        {
            return null;
        }
        ByteArrayOutputStream bt = null;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
            bt = new java.io.ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int n;
            // The loop ends when read returns -1 at end of file; a read of 0 bytes would also end
            // it, which FileInputStream does not return for a non-empty buffer.
            while ((n = in.read(buff)) > 0)
            {
                bt.write(buff, 0, n);
            }
            bytes = bt.toByteArray();
            in.close();
            bt.flush();
            bt.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return bytes;
    }


    /**
     * Draws up to 7 horizontal line segments in one command. Each segment takes two ints from
     * XSite_and_Length, each sent low byte then high byte, so the array must hold at least
     * 2*LineNum values. LineNum outside 0 to 7 returns -1 without writing. For LineNum 2 the
     * command is 3+4*2 = 11 bytes. A value of 300 becomes the bytes 44 and 1.
     */
    public static int PrintHLines(int LineNum, int[] XSite_and_Length) throws Exception
    {
        int result = 0;
        if ((LineNum >= 0) && (LineNum < 8))
        {
            int HlinesSize = 3 + 4 * LineNum;
            byte[] HlinesCMD = new byte[HlinesSize];
            HlinesCMD[0] = 29;
            HlinesCMD[1] = 39;
            HlinesCMD[2] = (byte) LineNum;

            for (int i = 0, j = 3; i < LineNum * 2; i++)
            {
                HlinesCMD[j++] = (byte) (XSite_and_Length[i] % 256);
                HlinesCMD[j++] = (byte) (XSite_and_Length[i] / 256);
            }
            result = (port.WriteData(HlinesCMD, HlinesSize));

        } else
        {
            result = -1;
        }
        return result;
    }

    /**
     * The command is the header, the angle byte, the 16-bit width (low byte first), the text
     * encoded with LanguageEncode, and a terminating 0 byte. For a 4-byte text, n is 4+5+1 = 10.
     */
    public static int PrintCurveText(int AngleValue, int Width, String text) throws Exception
    {
        int result = 0;
        byte[] bt = text.getBytes(LanguageEncode);
        int n = bt.length + 5 + 1;
        byte[] CurveText = new byte[n];
        CurveText[0] = 29;
        CurveText[1] = 34;
        CurveText[2] = (byte) AngleValue;
        CurveText[3] = (byte) (Width % 256);
        CurveText[4] = (byte) (Width / 256);
        for (int i = 0, j = 5; i < bt.length; i++)
        {
            CurveText[j++] = bt[i];
        }
        CurveText[n - 1] = 0;

        result = (port.WriteData(CurveText, n));

        return result;
    }

    /**
     * The mode bytes act as track bitmasks: 1 for track 1, 2 for track 2, 3 for tracks 1 and 2, 4
     * for track 3 and 7 for all three.
     */
    public static int Set1TrackCardReaderMode() throws Exception
    {
        return port.WriteData(new byte[]{27, 63, 1});
    }


    public static int Set2TrackCardReaderMode() throws Exception
    {
        return port.WriteData(new byte[]{27, 63, 2});

    }

    public static int Set12TrackCardReaderMode() throws Exception
    {
        return port.WriteData(new byte[]{27, 63, 3});
    }

    public static int Set123TrackCardReaderMode() throws Exception
    {
        return port.WriteData(new byte[]{27, 63, 7});
    }

    public static int Set3TrackCardReaderMode() throws Exception
    {
        return port.WriteData(new byte[]{27, 63, 4});
    }


    /**
     * Sends the single byte 24, the same byte ClearPageModePrintAreaData sends.
     */
    public static int CancelTrackCardReaderMode() throws Exception
    {
        return port.WriteData(new byte[]{24});
    }

    /**
     * 查打印机IP: US I P R {31, 73, 80, 82}, 打印机回复 13 字节 (IP 4, 掩码 4, 网关 4, DHCP 1)
     */
    public static boolean ReadIP(byte[] fix_IP) throws Exception
    {
        // A write returning zero or less fails at once; an empty first reply gets one more write
        // and read, each checked.
        if (port.WriteData(new byte[]{31, 73, 80, 82}) <= 0)
        {
            return false;
        }
        byte[] data_ret = port.ReadData(1000);
        if ((data_ret.length == 0))
        {
            if (port.WriteData(new byte[]{31, 73, 80, 82}) <= 0)
            {
                return false;
            }
            data_ret = port.ReadData(1000);
            if ((data_ret.length == 0))
            {
                return false;
            }
        }
        // Copies as many bytes as both arrays allow, so a short reply leaves the end of fix_IP
        // unchanged, and a 23-byte buffer from setIP accepts a reply longer than 13 bytes.
        System.arraycopy(data_ret, 0, fix_IP, 0, Math.min(data_ret.length, fix_IP.length));
        return true;
    }


    /**
     * 给打印机设置IP: US I P W {31, 73, 80, 87}, 后跟 fix_IP 的 13 字节
     */
    public static boolean setIP(byte[] fix_IP) throws Exception
    {
        // The current settings are read into a scratch buffer only to confirm the printer answers,
        // and that buffer is then discarded. A failed read stops the method before the new
        // settings are checked or sent.
        byte[] data_ret = new byte[23];
        if (!ReadIP(data_ret))
        {
            return false;
        }
        // Exactly 13 bytes are required, matching the reply layout in the comment above; the
        // length is checked only after the read has already gone out.
        if (fix_IP.length != 13)
        {
            return false;
        }
        // The 4-byte header and the 13 data bytes go out as two separate writes; true means both
        // write calls returned a positive value.
        if (port.WriteData(new byte[]{31, 73, 80, 87}) <= 0)
        {
            return false;
        }
        if (port.WriteData(fix_IP) <= 0)
        {
            return false;
        }
        return true;
    }


    /**
     * Lists each byte as a signed decimal followed by a space: {-1, 10} gives "-1 10 ". A null
     * array gives "".
     */
    public static String bytetoString(byte[] src)
    {
        String str = "";
        if (src != null)
        {
            for (int i = 0, len = src.length; i < len; i++)
                str += src[i] + " ";
        }
        return str;
    }

    /**
     * Two uppercase hex digits per byte with no separator: {10, -1} gives "0AFF", since the
     * formatter treats a Byte argument as 8 bits.
     */
    public static String bytetohex(byte[] bytes)
    {
        final StringBuilder buf = new StringBuilder(bytes.length);
        for (byte b : bytes)
            buf.append(String.format("%02X", b));
        return buf.toString();
    }

    /**
     * Only writes to standard output, not to the Android log, and only while isLog is true.
     */
    public static void logcat(String msg)
    {
        if (isLog == true)
        {
            System.out.println(msg);
        }
    }

    /**
     * Twelve bytes: header, the blackPercent byte, then start x, start y, width and height, each
     * split into low and high bytes by %256 and /256. The command goes through WriteData, so a
     * missing port returns -1. PrintPageLine uses the same layout with a different third byte.
     */
    public static int PrintPageRectangle(int startx, int starty, int wide, int high, int blackPercent) throws Exception
    {
        byte[] writedata = new byte[12];
        writedata[0] = 0x1E;
        writedata[1] = 0x70;
        writedata[2] = 0x62;
        writedata[3] = (byte) blackPercent;
        writedata[4] = (byte) (startx % 256);
        writedata[5] = (byte) (startx / 256);
        writedata[6] = (byte) (starty % 256);
        writedata[7] = (byte) (starty / 256);
        writedata[8] = (byte) (wide % 256);
        writedata[9] = (byte) (wide / 256);
        writedata[10] = (byte) (high % 256);
        writedata[11] = (byte) (high / 256);
        return WriteData(writedata);
    }


    /**
     * Same layout and byte order as PrintPageRectangle; only the third command byte differs.
     */
    public static int PrintPageLine(int startx, int starty, int wide, int high, int blackPercent) throws Exception
    {
        byte[] writedata = new byte[12];
        writedata[0] = 0x1E;
        writedata[1] = 0x70;
        writedata[2] = 0x6C;
        writedata[3] = (byte) blackPercent;
        writedata[4] = (byte) (startx % 256);
        writedata[5] = (byte) (startx / 256);
        writedata[6] = (byte) (starty % 256);
        writedata[7] = (byte) (starty / 256);
        writedata[8] = (byte) (wide % 256);
        writedata[9] = (byte) (wide / 256);
        writedata[10] = (byte) (high % 256);
        writedata[11] = (byte) (high / 256);
        return WriteData(writedata);
    }

    /**
     * Renders chosen PDF pages to bitmaps for the caller to print and sends nothing to the printer
     * itself. pageset is a comma list of page numbers and ranges such as "1-3,5", which gives
     * pages 1, 2, 3 and 5 in that order. Each page is width pixels wide, with its height scaled
     * from the page's aspect ratio. Any exception, such as a non-numeric entry or an unreadable
     * file, returns the bitmaps made so far.
     */
    public static List<Bitmap> PrintPDF(Context context, File pdfFile, String pageset, int width)
    {
        List<Bitmap> bitmapList = new ArrayList<>();
        PdfiumCore pdfiumCore = null;
        PdfDocument pdfDocument = null;
        try
        {
            List<String> pageNumbers = new ArrayList<String>();
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfiumCore = new PdfiumCore(context);

            pdfDocument = pdfiumCore.newDocument(fileDescriptor);
            int pagecount = pdfiumCore.getPageCount(pdfDocument);

            String[] pagesets = pageset.split(",");
            for (int i = 0; i < pagesets.length; i++)
            {
                String[] sp = pagesets[i].split("-");
                // A reversed range such as "5-3" gives num -2, so the loop adds nothing for it.
                // Entries like "1-2-3" that split into three parts go through the single-number
                // branch and fail to parse later.
                if (sp.length == 2)
                {
                    int max = Integer.valueOf(sp[1]);
                    int min = Integer.valueOf(sp[0]);
                    int num = max - min;

                    for (int n = 0; n < num + 1; n++)
                    {
                        if (!pageNumbers.contains((min + n) + ""))
                        {
                            pageNumbers.add((min + n) + "");
                        }
                    }
                } else
                {
                    // Duplicates are found by string comparison, so "01" and "1" are both kept and
                    // page 1 is rendered twice.
                    if (!pageNumbers.contains(sp[0]))
                    {
                        pageNumbers.add(sp[0]);
                    }
                }
            }

            if (pageNumbers.size() == 0)
            {
                return bitmapList;
            }
            for (int i = 0; i < pageNumbers.size(); i++)
            {
                int pageNumber = Integer.valueOf(pageNumbers.get(i));
                // Page numbers are 1-based in pageset and 0-based for Pdfium; numbers outside 1 to
                // pagecount are skipped without error.
                if (pageNumber > 0 && pageNumber <= pagecount)
                {
                    pdfiumCore.openPage(pdfDocument, pageNumber - 1);

                    int pageWidth = pdfiumCore.getPageWidthPoint(pdfDocument, pageNumber - 1);
                    int pageHeight = pdfiumCore.getPageHeightPoint(pdfDocument, pageNumber - 1);
                    // Keeps the aspect ratio: width 384 on a 612 × 792 point page gives
                    // (384/612)*792 = 496.9, truncated to 496 pixels.
                    pageHeight = (int) (((double) width / pageWidth) * pageHeight);

                    Bitmap pdfBitmap = Bitmap.createBitmap(width, pageHeight, Bitmap.Config.ARGB_8888);
                    pdfiumCore.renderPageBitmap(pdfDocument, pdfBitmap, pageNumber - 1,
                            0, 0, width, pageHeight);
                    bitmapList.add(pdfBitmap);
                }
            }

            return bitmapList;
        } catch (Exception e)
        {
            return bitmapList;
        } finally
        {
            // Closes the Pdfium document on every path, including the early return for an empty
            // page list and the exception path.
            if (pdfDocument != null)
            {
                pdfiumCore.closeDocument(pdfDocument);
            }
        }
    }


    /**
     * Sends one of two fixed command arrays, changed at a few bytes per case, and returns the
     * write result. Both arrays are rebuilt on every call, so the changes made in a case do not
     * carry into later calls. Cases 1, 2, 3 and 26 send ANSI_CMD, and cases 0 and 4 to 25 send
     * Z_CMD. Any other value writes nothing and returns 0.
     */
    public static int setCodePage(int CodePage) throws Exception
    {
        int result = 0;
        // ESC FS & V1 setval "code_page" "936"
        byte[] ANSI_CMD = new byte[]
                {
                        (byte) 0x12, (byte) 0x27, (byte) 0x77, (byte) 0xE0, (byte) 0x00, (byte) 0x1B, (byte) 0x1C, (byte) 0x26, (byte) 0x20,
                        (byte) 0x56, (byte) 0x31, (byte) 0x20, (byte) 0x73, (byte) 0x65, (byte) 0x74, (byte) 0x76, (byte) 0x61, (byte) 0x6C,
                        (byte) 0x20, (byte) 0x22, (byte) 0x63, (byte) 0x6F, (byte) 0x64, (byte) 0x65, (byte) 0x5F, (byte) 0x70, (byte) 0x61,
                        (byte) 0x67, (byte) 0x65, (byte) 0x22, (byte) 0x20, (byte) 0x22, (byte) 0x39, (byte) 0x33, (byte) 0x36, (byte) 0x22,
                        (byte) 0x0D, (byte) 0x0A,};

        byte[] Z_CMD = new byte[]
                {
                        (byte) 0x12, (byte) 0x27, (byte) 0x77, (byte) 0xE0, (byte) 0x01, (byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x3,
                        (byte) 0x0, (byte) 0x1, (byte) 0x49, (byte) 0x4E, (byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x4,
                        (byte) 0x0, (byte) 0x5, (byte) 0x9, (byte) 0x0, (byte) 0x0, (byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x4,
                        (byte) 0x0, (byte) 0x2, (byte) 0x4F, (byte) 0x55, (byte) 0x54,};

        switch (CodePage)
        {
            case 0:
            {
                // Case 0 sends Z_CMD exactly as declared.
                result = WriteData(Z_CMD);
                break;
            }
            case 1:
            {
                result = WriteData(ANSI_CMD);
                break;
            }
            case 2:
            {        //"950"
                // Overwrites ANSI_CMD bytes 33 and 34 before sending; cases 3 and 26 change the
                // same positions, and case 3 changes only byte 34.
                ANSI_CMD[33] = '5';
                ANSI_CMD[34] = '0';
                result = WriteData(ANSI_CMD);
                break;
            }
            case 3:
            {        //"932"
                ANSI_CMD[34] = '2';
                result = WriteData(ANSI_CMD);
                break;
            }
            case 4:
            {
                // Case 4 changes only Z_CMD byte 20. Cases 5 to 25 also set byte 19 to 8 and give
                // byte 20 a value of their own.
                Z_CMD[20] = 1;
                result = WriteData(Z_CMD);
                break;
            }
            case 5:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 1;
                result = WriteData(Z_CMD);
                break;
            }
            case 6:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 2;
                result = WriteData(Z_CMD);
                break;
            }
            case 7:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 3;
                result = WriteData(Z_CMD);
                break;
            }
            case 8:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 4;
                result = WriteData(Z_CMD);
                break;
            }
            case 9:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 5;
                result = WriteData(Z_CMD);
                break;
            }
            case 10:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 13;
                result = WriteData(Z_CMD);
                break;
            }
            case 11:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 14;
                result = WriteData(Z_CMD);
                break;
            }
            case 12:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 16;
                result = WriteData(Z_CMD);
                break;
            }
            case 13:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 17;
                result = WriteData(Z_CMD);
                break;
            }
            case 14:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 18;
                result = WriteData(Z_CMD);
                break;
            }
            case 15:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 19;
                result = WriteData(Z_CMD);
                break;
            }
            case 16:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 33;
                result = WriteData(Z_CMD);
                break;
            }
            case 17:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 34;
                result = WriteData(Z_CMD);
                break;
            }
            case 18:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 36;
                result = WriteData(Z_CMD);
                break;
            }
            case 19:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 37;
                result = WriteData(Z_CMD);
                break;
            }
            case 20:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 46;
                result = WriteData(Z_CMD);
                break;
            }
            case 21:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 47;
                result = WriteData(Z_CMD);
                break;
            }
            case 22:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 48;
                result = WriteData(Z_CMD);
                break;
            }
            case 23:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 49;
                result = WriteData(Z_CMD);
                break;
            }
            case 24:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 50;
                result = WriteData(Z_CMD);
                break;
            }
            case 25:
            {
                Z_CMD[19] = 8;
                Z_CMD[20] = 51;
                result = WriteData(Z_CMD);
                break;
            }
            case 26:
            {        //"949"
                ANSI_CMD[33] = '4';
                ANSI_CMD[34] = '9';
                result = WriteData(ANSI_CMD);
                break;
            }
            // An unknown CodePage leaves result at 0, which a caller cannot tell apart from a
            // write that returned 0.
            default:
            {
                break;
            }
        }


        return result;
    }

    /**
     * Both values must fit in 0 to 255, since each is sent as one byte; out-of-range values return
     * -2 without writing. The command goes through WriteData, so a missing port returns -1.
     */
    public static int setPrintResolution(int x, int y) throws Exception
    {
        byte[] cmd = new byte[4];
        if ((x > 0xff) || (x < 0))
        {
            return -2;
        }
        if ((y < 0) || (y > 0xff))
        {
            return -2;
        }
        cmd[0] = 29;
        cmd[1] = 80;
        cmd[2] = (byte) x;
        cmd[3] = (byte) y;
        return WriteData(cmd);
    }

    /**
     * An instance method that sets a static flag, so it affects every later Bluetooth PortOpen
     * call, not only this instance's.
     */
    public void IsBLEType(boolean value)
    {
        isBleType = value;
    }

    /**
     * Returns the cached byte as an int with sign extension, so a charset value of 0x80 or above
     * comes back negative.
     */
    public int CharacterSet()
    {
        return characterSet;
    }
}
