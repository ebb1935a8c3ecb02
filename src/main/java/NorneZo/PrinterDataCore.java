package NorneZo;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoCompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;

import java.io.ByteArrayOutputStream;

/**
 * 把位图转成打印机的点阵数据
 */
public class PrinterDataCore
{
    // 0: 阈值, 1: 误差扩散
    public byte HalftoneMode = 0;
    // 0: 原尺寸, 1: 缩放到 width 点宽
    public byte ScaleMode = 0;
    // 1: 完整的 GS v 0 打印指令, 2: 仅点阵行 (高补齐到 8 的倍数)
    public int CompressMode = 1;

    public byte[] PrintDataFormat(Bitmap bitmap, int width)
    {
        if (ScaleMode == 1)
        {
            int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bytesPerRow = (w + 7) / 8;
        int rows = CompressMode == 2 ? (h + 7) / 8 * 8 : h;
        // 灰度, 不计 alpha
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] gray = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
        {
            int c = pixels[i];
            gray[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        }
        byte[] data = new byte[bytesPerRow * rows];
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                int old = gray[y * w + x];
                boolean black = old < 128;
                if (black)
                {
                    data[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
                if (HalftoneMode == 1)
                {
                    // Floyd-Steinberg
                    int error = old - (black ? 0 : 255);
                    Spread(gray, w, h, x + 1, y, error * 7 / 16);
                    Spread(gray, w, h, x - 1, y + 1, error * 3 / 16);
                    Spread(gray, w, h, x, y + 1, error * 5 / 16);
                    Spread(gray, w, h, x + 1, y + 1, error / 16);
                }
            }
        }
        if (CompressMode == 2)
        {
            return data;
        }
        byte[] command = new byte[8 + data.length];
        command[0] = 29;
        command[1] = 118;
        command[2] = 48;
        command[3] = 0;
        command[4] = (byte) (bytesPerRow & 0xFF);
        command[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        command[6] = (byte) (h & 0xFF);
        command[7] = (byte) ((h >> 8) & 0xFF);
        System.arraycopy(data, 0, command, 8, data.length);
        return command;
    }

    private static void Spread(int[] gray, int w, int h, int x, int y, int error)
    {
        if (x >= 0 && x < w && y < h)
        {
            gray[y * w + x] += error;
        }
    }

    /**
     * 前 rows 行按每段至多 64 行切开, 每段用 LZO1X 压缩, 每段输出:
     * US DLE xL xH yL yH n1 n2 n3 n4 (每行字节数, 本段行数, 压缩后长度, 低字节在前) 及压缩数据
     */
    public byte[] SubcontractingLzo(byte[] data, int bytesPerRow, int rows)
    {
        LzoCompressor compressor = LzoLibrary.getInstance().newCompressor(LzoAlgorithm.LZO1X, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int row = 0; row < rows; row += 64)
        {
            int bandRows = Math.min(64, rows - row);
            int length = bandRows * bytesPerRow;
            byte[] compressed = new byte[length + length / 16 + 64 + 3];
            lzo_uintp compressedLength = new lzo_uintp();
            compressor.compress(data, row * bytesPerRow, length, compressed, 0, compressedLength);
            int n = compressedLength.value;
            out.write(new byte[]{31, 16, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) bandRows, (byte) (bandRows >> 8),
                    (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)}, 0, 10);
            out.write(compressed, 0, n);
        }
        return out.toByteArray();
    }
}
