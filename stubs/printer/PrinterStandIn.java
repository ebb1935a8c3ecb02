/*
 * A plain stand-in of an ESC/POS receipt printer (a device, which can't be had here), for the tests and
 * the example. Run: java stubs/printer/PrinterStandIn.java [port | serial device path]   (port 9100 by default)
 * It listens on a loopback TCP port, or on a serial line, keeps every byte it receives, prints each command
 * as one readable line (hex, text as text) and answers the library's queries from its own state:
 * status, firmware version, NV image memory and the stored images, the network settings.
 */
package printer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrinterStandIn
{
    public static final int DEFAULT_PORT = 9100;
    static final int NV_MEMORY = 256 * 1024;
    static final String FIRMWARE = "StandIn V1.0";

    private final PrintStream log;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int taken = 0;
    private volatile long lastByteAt = 0;
    // NV images: key code -> size in bytes
    private final Map<String, Integer> images = new LinkedHashMap<>();
    // IP 4, mask 4, gateway 4, DHCP 1
    private byte[] network = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
    private ServerSocket server;
    private InputStream in;
    private OutputStream out;
    private ByteArrayOutputStream text = new ByteArrayOutputStream();
    private boolean twoByte = false;

    public PrinterStandIn(PrintStream log)
    {
        this.log = log;
    }

    public static void main(String[] args) throws Exception
    {
        String where = args.length > 0 ? args[0] : String.valueOf(DEFAULT_PORT);
        PrinterStandIn printer = new PrinterStandIn(System.out);
        if (where.matches("\\d+"))
        {
            printer.Listen(Integer.parseInt(where)).join();
        } else
        {
            printer.OpenSerial(where).join();
        }
    }

    // TCP on loopback; port 0 takes a free one, see Port()
    public Thread Listen(int port) throws IOException
    {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Say("listening on " + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort());
        return Start(() ->
        {
            while (!server.isClosed())
            {
                try (Socket socket = server.accept())
                {
                    Serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e)
                {
                    // connection ended
                }
            }
        });
    }

    public int Port()
    {
        return server.getLocalPort();
    }

    // the printer's end of a serial line
    public Thread OpenSerial(String path) throws IOException, InterruptedException
    {
        new ProcessBuilder("stty", "-F", path, "raw", "-echo").inheritIO().start().waitFor();
        FileInputStream lineIn = new FileInputStream(path);
        FileOutputStream lineOut = new FileOutputStream(path);
        Say("reading serial line " + path);
        return Start(() ->
        {
            try
            {
                Serve(lineIn, lineOut);
            } catch (IOException e)
            {
                // line closed
            }
        });
    }

    public void Close() throws IOException
    {
        if (server != null)
        {
            server.close();
        }
    }

    // the bytes received since the last call, once 200 ms have passed with nothing new
    public byte[] TakeReceived() throws InterruptedException
    {
        AwaitQuiet();
        synchronized (received)
        {
            byte[] all = received.toByteArray();
            int from = taken;
            taken = all.length;
            return Arrays.copyOfRange(all, from, all.length);
        }
    }

    // the key codes of the stored images, once 200 ms have passed with nothing new
    public List<String> Images() throws InterruptedException
    {
        AwaitQuiet();
        synchronized (images)
        {
            return new ArrayList<>(images.keySet());
        }
    }

    private void AwaitQuiet() throws InterruptedException
    {
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() - Math.max(since, lastByteAt) < 200)
        {
            Thread.sleep(20);
        }
    }

    private Thread Start(Runnable work)
    {
        Thread thread = new Thread(work, "printer stand-in");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    void Serve(InputStream input, OutputStream output) throws IOException
    {
        in = new BufferedInputStream(input);
        out = output;
        twoByte = false;
        while (true)
        {
            int b = Next();
            if (twoByte)
            {
                int low = Next();
                if (b == 0x1C && low == 0x2E)
                {
                    FlushText("UTF-16BE");
                    twoByte = false;
                    Say("1C 2E  leave two-byte characters");
                } else
                {
                    text.write(b);
                    text.write(low);
                }
            } else if (b >= 0x20)
            {
                text.write(b);
                if (in.available() == 0)
                {
                    FlushText("GBK");
                }
            } else
            {
                FlushText("GBK");
                Command(b);
            }
        }
    }

    private int Next() throws IOException
    {
        int b = in.read();
        if (b < 0)
        {
            throw new EOFException();
        }
        synchronized (received)
        {
            received.write(b);
        }
        lastByteAt = System.currentTimeMillis();
        return b;
    }

    private byte[] Next(int count) throws IOException
    {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++)
        {
            bytes[i] = (byte) Next();
        }
        return bytes;
    }

    private void Reply(byte[] bytes) throws IOException
    {
        out.write(bytes);
        out.flush();
    }

    private void Command(int b) throws IOException
    {
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        cmd.write(b);
        String note = "";
        if (b == 0x10 || b == 0x1B || b == 0x1C || b == 0x1D || b == 0x1E || b == 0x1F)
        {
            int c = Next();
            cmd.write(c);
            note = Escape(b, c, cmd);
        } else if (b == 0x12)
        {
            // DC2 ' w E0 n: set-up prefix of setCodePage
            cmd.write(Next(4));
        }
        Say(Hex(cmd.toByteArray()) + (note.isEmpty() ? "" : "  " + note));
    }

    // the rest of a command that starts with DLE, ESC, FS, GS, RS or US
    private String Escape(int b, int c, ByteArrayOutputStream cmd) throws IOException
    {
        String key = (b == 0x10 ? "DLE " : b == 0x1B ? "ESC " : b == 0x1C ? "FS " : b == 0x1D ? "GS " : b == 0x1E ? "RS " : "US ")
                + (c < 0x20 ? String.format("%02X", c) : String.valueOf((char) c));
        if (b == 0x10 && c == 4)
        {
            cmd.write(Next());
            // Always answers 0x12, whatever n asks for. An ESC/POS printer answers DLE EOT n with
            // the printer, offline, error or paper status that n selects.
            Reply(new byte[]{0x12});
            return "real-time status: online, paper present";
        }
        if (c == '(' && b != 0x1E && b != 0x1F)
        {
            // ESC/FS/GS ( x pL pH and pL + 256 pH bytes
            int fn = Next();
            byte[] size = Next(2);
            byte[] param = Next((size[0] & 0xFF) + ((size[1] & 0xFF) << 8));
            cmd.write(fn);
            cmd.write(size, 0, 2);
            if (b == 0x1D && fn == 'L')
            {
                return NvImage(param, cmd);
            }
            cmd.write(param, 0, param.length);
            return key + (char) fn + (b == 0x1D && fn == 'k' && param.length > 3 && param[1] == 'P'
                    ? " data \"" + new String(param, 3, param.length - 3, Charset.forName("UTF-8")) + "\"" : "");
        }
        if (b == 0x1D && c == '8')
        {
            // GS 8 L p1 p2 p3 p4: GS ( L with a four-byte length
            int fn = Next();
            byte[] size = Next(4);
            cmd.write(fn);
            cmd.write(size, 0, 4);
            return NvImage(Next((size[0] & 0xFF) | (size[1] & 0xFF) << 8 | (size[2] & 0xFF) << 16 | (size[3] & 0xFF) << 24), cmd);
        }
        if (b == 0x1D && c == 'v')
        {
            // GS v 0 m xL xH yL yH and the raster
            byte[] head = Next(6);
            cmd.write(head, 0, 6);
            int x = (head[2] & 0xFF) + ((head[3] & 0xFF) << 8);
            int y = (head[4] & 0xFF) + ((head[5] & 0xFF) << 8);
            byte[] raster = Next(x * y);
            StringBuilder art = new StringBuilder("raster " + x * 8 + " x " + y + " dots");
            for (int row = 0; row < y; row++)
            {
                art.append("\n    ");
                for (int dot = 0; dot < x * 8; dot++)
                {
                    art.append((raster[row * x + dot / 8] & (0x80 >> (dot % 8))) != 0 ? '#' : '.');
                }
            }
            return art.toString();
        }
        if (b == 0x1F && c == 0x10)
        {
            // US DLE xL xH yL yH n1 n2 n3 n4 and n LZO bytes
            byte[] head = Next(8);
            cmd.write(head, 0, 8);
            int n = (head[4] & 0xFF) | (head[5] & 0xFF) << 8 | (head[6] & 0xFF) << 16 | (head[7] & 0xFF) << 24;
            Next(n);
            return "LZO band of " + ((head[2] & 0xFF) + ((head[3] & 0xFF) << 8)) + " rows, " + n + " bytes";
        }
        if (b == 0x1F && c == 'I')
        {
            byte[] rest = Next(2);
            cmd.write(rest, 0, 2);
            if (rest[1] == 'W')
            {
                network = Next(13);
                cmd.write(network, 0, 13);
                return "network settings written";
            }
            Reply(network);
            return "network settings read";
        }
        if (b == 0x1D && c == 'k')
        {
            int m = Next();
            cmd.write(m);
            byte[] data;
            if (m >= 65)
            {
                data = Next(Next());
            } else
            {
                ByteArrayOutputStream nul = new ByteArrayOutputStream();
                for (int d = Next(); d != 0; d = Next())
                {
                    nul.write(d);
                }
                data = nul.toByteArray();
            }
            return "barcode " + (char) m + " \"" + new String(data, Charset.forName("ISO-8859-1")) + "\"";
        }
        if (b == 0x1D && c == '"')
        {
            cmd.write(Next(3));
            ByteArrayOutputStream curve = new ByteArrayOutputStream();
            for (int d = Next(); d != 0; d = Next())
            {
                curve.write(d);
            }
            return "curve text \"" + curve.toString("GBK") + "\"";
        }
        if (b == 0x1D && c == '\'')
        {
            int n = Next();
            cmd.write(n);
            cmd.write(Next(4 * n));
            return key;
        }
        if (b == 0x1E && c == 'p')
        {
            cmd.write(Next(10));
            return key;
        }
        if (b == 0x1C && (c == '&' || c == '.'))
        {
            twoByte = c == '&';
            return twoByte ? "enter two-byte characters" : "leave two-byte characters";
        }
        // two-byte commands
        if ((b == 0x1B && "@2L\f<\u001C".indexOf(c) >= 0) || (b == 0x1D && c == '\f') || b == 0x1E || b == 0x1F)
        {
            return key;
        }
        // four-, five- and ten-byte commands
        int rest = 1;
        if ((b == 0x1B && c == '$') || (b == 0x1D && "L$PW".indexOf(c) >= 0) || (b == 0x1C && c == 'p'))
        {
            rest = 2;
        } else if (b == 0x1B && c == 'p')
        {
            rest = 3;
        } else if (b == 0x1B && c == 'W')
        {
            rest = 8;
        }
        byte[] args = Next(rest);
        cmd.write(args, 0, rest);
        if (b == 0x1D && c == 'V' && (args[0] == 65 || args[0] == 66))
        {
            cmd.write(Next());
        }
        if (b == 0x1D && c == 'I' && args[0] == 65)
        {
            ByteArrayOutputStream version = new ByteArrayOutputStream();
            version.write(0x5F);
            version.write(FIRMWARE.getBytes(Charset.forName("US-ASCII")), 0, FIRMWARE.length());
            version.write(0);
            Reply(version.toByteArray());
            return "firmware version";
        }
        if (b == 0x1D && c == 'r')
        {
            // Always answers 0, whatever n is. In ESC/POS, GS r n reports the paper sensor or
            // drawer connector state that n selects.
            Reply(new byte[]{0});
            return "transmit status";
        }
        return key;
    }

    // GS ( L m fn ...: NV image memory
    private String NvImage(byte[] param, ByteArrayOutputStream cmd) throws IOException
    {
        int fn = param.length > 1 ? param[1] : 0;
        cmd.write(param, 0, Math.min(param.length, 11));
        synchronized (images)
        {
            int used = 0;
            for (int size : images.values())
            {
                used += size;
            }
            if (fn == 48 || fn == 51)
            {
                // The total is always the fixed NV_MEMORY, not a device's real memory. The
                // remaining count subtracts each stored image's whole parameter block, its 11
                // header bytes included.
                Reply(("\u0037" + (fn == 48 ? "0" : "1") + (fn == 48 ? NV_MEMORY : NV_MEMORY - used) + "\0")
                        .getBytes(Charset.forName("US-ASCII")));
                return fn == 48 ? "NV memory total" : "NV memory remaining";
            }
            String keyCode = param.length > 4 ? new String(param, 3, 2, Charset.forName("ISO-8859-1")) : "";
            if (fn == 64)
            {
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                list.write(new byte[]{0x37, 0x72, 0x40}, 0, 3);
                for (String key : images.keySet())
                {
                    list.write(key.getBytes(Charset.forName("ISO-8859-1")), 0, 2);
                }
                list.write(0);
                Reply(list.toByteArray());
                return "NV key codes " + images.keySet();
            }
            if (fn == 67)
            {
                images.put(keyCode, param.length);
                return "NV image " + keyCode + " stored, " + (param.length - 11) + " bytes";
            }
            keyCode = param.length > 3 ? new String(param, 2, 2, Charset.forName("ISO-8859-1")) : "";
            if (fn == 66)
            {
                images.remove(keyCode);
                return "NV image " + keyCode + " deleted";
            }
            if (fn == 65)
            {
                images.clear();
                return "all NV images deleted";
            }
            if (fn == 69)
            {
                return "print NV image " + keyCode + (images.containsKey(keyCode) ? "" : " (not stored)");
            }
            return "NV function " + fn;
        }
    }

    private void FlushText(String charset) throws IOException
    {
        if (text.size() > 0)
        {
            Say("text \"" + text.toString(charset) + "\"");
            text.reset();
        }
    }

    private void Say(String line)
    {
        if (log != null)
        {
            log.println(line);
        }
    }

    static String Hex(byte[] bytes)
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
        {
            hex.append(hex.length() > 0 ? " " : "").append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
