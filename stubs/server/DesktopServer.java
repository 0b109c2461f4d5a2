// Stand-in for the desktop server and its system-service part (loopback only); not the real server.
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Listens on 127.0.0.1:SERVER_PORT for the phone, greets it with "Server <build>", prints what the
 * phone sends and sends packets for typed commands. On ValuePacket(1) it also plays the phone's
 * system service: it accepts one link on 127.0.0.1:SERVICE_PORT and prints the events it would
 * inject. Every event is one line on the given PrintStream.
 */
public class DesktopServer {
    public static final int SERVER_PORT = 39340;
    public static final int SERVICE_PORT = 39344;
    public static final int DEFAULT_BUILD = 12;
    private static final int MAX_FRAME = 64 * 1024 * 1024;

    private final int build;
    private final PrintStream out;
    private final File outputDir;
    private final Object sendLock = new Object();

    private ServerSocket server;
    private Thread acceptThread;
    private volatile boolean closed;
    private volatile Socket phone;
    private DataOutputStream phoneOut;
    private volatile String deviceId;
    private ServerSocket serviceListener;
    private Socket serviceSocket;
    private Thread serviceThread;
    private int lastX;
    private int lastY;

    public DesktopServer(int build, PrintStream out, File outputDir) {
        this.build = build;
        this.out = out;
        this.outputDir = outputDir;
    }

    private static InetAddress loopback() {
        try {
            return InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(loopback(), port));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    /** Binds 127.0.0.1:SERVER_PORT now and accepts phones one after another on a daemon thread. */
    public void start() {
        try {
            server = listen(SERVER_PORT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.println("listening 127.0.0.1:" + SERVER_PORT);
        acceptThread = new Thread(this::acceptLoop, "DesktopServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void close() {
        closed = true;
        closeQuietly(server);
        closeQuietly(phone);
        closeService();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isConnected() {
        Socket s = phone;
        return s != null && !s.isClosed();
    }

    public synchronized boolean isServiceConnected() {
        return serviceSocket != null && !serviceSocket.isClosed();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                servePhone(server.accept());
            } catch (IOException e) {
                return; // server socket closed
            }
        }
    }

    private void servePhone(Socket socket) {
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            synchronized (sendLock) {
                phoneOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                deviceId = null;
                phone = socket;
            }
            out.println("phone connected");
            if (!sendFrame(("Server " + build).getBytes(StandardCharsets.UTF_8))) {
                throw new IOException("greeting failed");
            }
            out.println("sent Server " + build);
            out.println("hello " + text(readFrame(in)));
            out.println("package " + text(readFrame(in)));
            deviceId = text(readFrame(in));
            out.println("device " + deviceId);
            while (!closed) {
                handlePhonePacket(readFrame(in));
            }
        } catch (IOException | RuntimeException e) {
            // a dropped link ends quietly
        } finally {
            synchronized (sendLock) {
                phone = null;
                phoneOut = null;
            }
            closeQuietly(socket);
            closeService();
            out.println("phone disconnected");
        }
    }

    private static byte[] readFrame(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > MAX_FRAME) {
            throw new IOException("bad frame length " + length);
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    private boolean sendFrame(byte[] data) {
        synchronized (sendLock) {
            if (phoneOut == null) {
                return false;
            }
            try {
                phoneOut.writeInt(data.length);
                phoneOut.write(data);
                phoneOut.flush();
                return true;
            } catch (IOException e) {
                closeQuietly(phone); // the reader then ends the link
                return false;
            }
        }
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    private static String readString(ByteBuffer b) {
        byte[] data = new byte[b.getInt()];
        b.get(data);
        return text(data);
    }

    // ---- what the phone sends on the main link ----

    private void handlePhonePacket(byte[] frame) {
        if (frame.length == 0) {
            out.println("empty frame");
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(frame);
        int type = b.get();
        try {
            switch (type) {
                case 1:
                    int code = b.getInt();
                    handleValue(code, b.remaining() >= 4 ? readString(b) : null);
                    break;
                case 2:
                    printInput("", b);
                    break;
                case 3:
                    out.println("config width=" + b.getInt() + " height=" + b.getInt()
                            + " dpi=" + b.getInt() + " speed=" + b.getInt());
                    break;
                case 4:
                    String from = readString(b);
                    String name = readString(b);
                    String host = readString(b);
                    int port = b.getInt();
                    String fields = "from=" + from + " name=" + name + " host=" + host;
                    if (port == 1) {
                        out.println("handler " + fields);
                    } else if (port == 2) {
                        out.println("supply failed " + fields);
                    } else {
                        out.println("info " + fields + " port=" + port);
                    }
                    break;
                case 5:
                    readString(b); // from
                    readString(b); // title
                    String label = readString(b);
                    boolean first = b.get() != 0;
                    boolean last = b.get() != 0;
                    byte[] payload = new byte[b.getInt()];
                    b.get(payload);
                    handleChunk(label, payload, first, last);
                    break;
                default:
                    out.println("unknown packet type=" + type);
            }
        } catch (RuntimeException e) {
            out.println("bad packet type=" + type + " " + e);
        }
    }

    private void handleValue(int code, String text) {
        switch (code) {
            case 1:
                out.println("start control apk=" + text);
                startService();
                break;
            case 3:
                out.println("mode network ip=" + text);
                break;
            case 4:
                out.println("mode usb");
                break;
            case 5:
                out.println("screenshot");
                break;
            default:
                out.println("value code=" + code + (text == null ? "" : " text=" + text));
        }
    }

    private void handleChunk(String label, byte[] payload, boolean first, boolean last) {
        String name = label.substring(label.lastIndexOf('/') + 1).replace('\\', '_');
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "unnamed";
        }
        File file = new File(outputDir, name);
        try {
            outputDir.mkdirs();
            try (OutputStream o = new FileOutputStream(file, !first)) {
                o.write(payload);
            }
        } catch (IOException e) {
            out.println("file error " + file.getPath() + " " + e.getMessage());
            return;
        }
        out.println("chunk " + label + " " + payload.length + " bytes first=" + first + " last=" + last);
        if (last) {
            out.println("file " + file.getPath() + " complete " + file.length() + " bytes");
        }
    }

    /** Decodes one input packet (type byte first) and prints it with the given prefix. */
    private void printInput(String prefix, ByteBuffer b) {
        int type = b.get();
        switch (type) {
            case 0:
                out.println(prefix + "state " + (b.get() != 0 ? "on" : "off"));
                break;
            case 1:
                byte[] rest = new byte[b.remaining()];
                b.get(rest);
                out.println(prefix + "clipboard " + text(rest));
                break;
            case 2:
                int code = b.getInt();
                char c = b.getChar();
                boolean pressed = b.get() != 0;
                String shown = c > 0x20 && c != 0x7f ? String.valueOf(c) : "0x" + Integer.toHexString(c);
                out.println(prefix + "key code=" + code + (pressed ? " down" : " up") + " char=" + shown);
                break;
            case 3:
                int x = b.getInt();
                int y = b.getInt();
                b.getInt(); // reserved
                out.println(prefix + "move x=" + x + " y=" + y);
                break;
            case 4:
                int button = b.getInt();
                boolean down = b.get() != 0;
                out.println(prefix + "button " + button + (down ? " down" : " up")
                        + " x=" + b.getInt() + " y=" + b.getInt());
                break;
            case 5:
                out.println(prefix + "region startX=" + b.getInt() + " startY=" + b.getInt()
                        + " endX=" + b.getInt() + " endY=" + b.getInt());
                break;
            case 6:
                int count = b.getInt();
                out.println(prefix + "shared " + count + " entries");
                for (int i = 0; i < count; i++) {
                    out.println(prefix + "entry source=" + readString(b) + " mime=" + readString(b)
                            + " name=" + readString(b) + " size=" + b.getLong());
                }
                break;
            case 7:
                String t = readString(b);
                out.println(prefix + "compose flag=" + (b.get() != 0) + " text=" + t);
                break;
            default:
                out.println(prefix + "unknown input type=" + type);
        }
    }

    // ---- the system-service part ----

    private void startService() {
        closeService();
        ServerSocket listener;
        try {
            listener = listen(SERVICE_PORT);
        } catch (IOException e) {
            out.println("service error " + e.getMessage());
            return;
        }
        out.println("service listening 127.0.0.1:" + SERVICE_PORT);
        Thread t = new Thread(() -> serveService(listener), "DesktopServer-service");
        t.setDaemon(true);
        synchronized (this) {
            serviceListener = listener;
            serviceThread = t;
        }
        t.start();
    }

    private void serveService(ServerSocket listener) {
        Socket socket = null;
        boolean connected = false;
        try {
            socket = listener.accept();
            synchronized (this) {
                if (serviceListener != listener) {
                    return; // replaced or closed meanwhile
                }
                serviceSocket = socket;
            }
            connected = true;
            out.println("service connected");
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                byte[] frame = readFrame(in);
                if (frame.length == 0) {
                    continue;
                }
                ByteBuffer b = ByteBuffer.wrap(frame);
                int type = b.get();
                try {
                    if (type == 2) {
                        printInput("inject ", b);
                    } else if (type == 1) {
                        int code = b.getInt();
                        out.println("service value code=" + code
                                + (b.remaining() >= 4 ? " text=" + readString(b) : ""));
                    } else {
                        out.println("service unknown packet type=" + type);
                    }
                } catch (RuntimeException e) {
                    out.println("service bad packet type=" + type + " " + e);
                }
            }
        } catch (IOException e) {
            // link or listener closed
        } finally {
            closeQuietly(socket);
            closeQuietly(listener);
            synchronized (this) {
                if (serviceListener == listener) {
                    serviceListener = null;
                    serviceSocket = null;
                    serviceThread = null;
                }
            }
            if (connected) {
                out.println("service disconnected");
            }
        }
    }

    /** Closes the service link and listener and waits for their thread, so its lines come first. */
    private void closeService() {
        Thread t;
        synchronized (this) {
            closeQuietly(serviceSocket);
            closeQuietly(serviceListener);
            serviceSocket = null;
            serviceListener = null;
            t = serviceThread;
            serviceThread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    // ---- typed commands ----

    private static final String USAGE = "commands: move X Y | down B [X Y] | up B [X Y] | scroll DX DY"
            + " | scroll SX SY EX EY | key CODE CHAR down|up | state on|off | clip TEXT | drop PATH..."
            + " | request PATH | compose [--flag=true|false] TEXT | quit";

    /** Runs one typed command; false if it is unknown, malformed or no phone is connected. */
    public boolean command(String line) {
        if (line == null || line.isBlank()) {
            return false;
        }
        line = line.strip();
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).strip();
        if (w[0].equals("quit")) {
            close();
            return true;
        }
        if (w[0].equals("help")) {
            out.println(USAGE);
            return true;
        }
        if (!isConnected()) {
            out.println("not connected: " + line);
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        try {
            if (w[0].equals("request")) {
                String id = deviceId;
                if (id == null || rest.isEmpty()) {
                    throw new IllegalArgumentException();
                }
                d.writeByte(4);
                writeString(d, "desktop");
                writeString(d, id);
                writeString(d, id + "/" + rest);
                d.writeInt(1);
            } else {
                d.writeByte(2); // NestedPacket around the input packet
                switch (w[0]) {
                    case "move":
                        lastX = Integer.parseInt(w[1]);
                        lastY = Integer.parseInt(w[2]);
                        d.writeByte(3);
                        d.writeInt(lastX);
                        d.writeInt(lastY);
                        d.writeInt(0);
                        break;
                    case "down":
                    case "up":
                        d.writeByte(4);
                        d.writeInt(Integer.parseInt(w[1]));
                        d.writeBoolean(w[0].equals("down"));
                        d.writeInt(w.length > 3 ? Integer.parseInt(w[2]) : lastX);
                        d.writeInt(w.length > 3 ? Integer.parseInt(w[3]) : lastY);
                        break;
                    case "scroll":
                        boolean full = w.length > 4;
                        d.writeByte(5);
                        d.writeInt(full ? Integer.parseInt(w[1]) : 0);
                        d.writeInt(full ? Integer.parseInt(w[2]) : 0);
                        d.writeInt(Integer.parseInt(w[full ? 3 : 1]));
                        d.writeInt(Integer.parseInt(w[full ? 4 : 2]));
                        break;
                    case "key":
                        if (!w[3].equals("down") && !w[3].equals("up")) {
                            throw new IllegalArgumentException();
                        }
                        d.writeByte(2);
                        d.writeInt(Integer.parseInt(w[1]));
                        d.writeChar(parseChar(w[2]));
                        d.writeBoolean(w[3].equals("down"));
                        break;
                    case "state":
                        if (!w[1].equals("on") && !w[1].equals("off")) {
                            throw new IllegalArgumentException();
                        }
                        d.writeByte(0);
                        d.writeBoolean(w[1].equals("on"));
                        break;
                    case "clip":
                        d.writeByte(1);
                        d.write(rest.getBytes(StandardCharsets.UTF_8));
                        break;
                    case "drop":
                        if (w.length < 2) {
                            throw new IllegalArgumentException();
                        }
                        d.writeByte(6);
                        d.writeInt(w.length - 1);
                        for (int i = 1; i < w.length; i++) {
                            File f = new File(w[i]);
                            writeString(d, w[i]);
                            writeString(d, guessMime(f));
                            writeString(d, f.getName());
                            d.writeLong(f.length());
                        }
                        break;
                    case "compose":
                        boolean flag = true;
                        if (rest.startsWith("--flag=")) {
                            flag = Boolean.parseBoolean(w[1].substring("--flag=".length()));
                            rest = rest.substring(w[1].length()).strip();
                        }
                        d.writeByte(7);
                        writeString(d, rest);
                        d.writeBoolean(flag);
                        break;
                    default:
                        out.println("unknown command: " + line + " (" + USAGE + ")");
                        return false;
                }
            }
        } catch (RuntimeException | IOException e) {
            out.println("bad command: " + line + " (" + USAGE + ")");
            return false;
        }
        if (!sendFrame(bytes.toByteArray())) {
            out.println("not connected: " + line);
            return false;
        }
        out.println("sent " + line);
        return true;
    }

    /** One character as itself, or a code: 0x41, U+0041 or decimal (two or more digits), or "none". */
    private static char parseChar(String s) {
        if (s.length() == 1) {
            return s.charAt(0);
        }
        if (s.equals("none")) {
            return 0;
        }
        if (s.startsWith("0x") || s.startsWith("U+") || s.startsWith("u+")) {
            return (char) Integer.parseInt(s.substring(2), 16);
        }
        return (char) Integer.parseInt(s);
    }

    private static String guessMime(File f) {
        String mime = URLConnection.guessContentTypeFromName(f.getName());
        if (mime == null) {
            try {
                mime = Files.probeContentType(f.toPath());
            } catch (IOException | RuntimeException ignored) {
                // fall through to the default
            }
        }
        return mime != null ? mime : "application/octet-stream";
    }

    private static void writeString(DataOutputStream d, String s) throws IOException {
        byte[] data = s.getBytes(StandardCharsets.UTF_8);
        d.writeInt(data.length);
        d.write(data);
    }

    public static void main(String[] args) throws Exception {
        int build = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_BUILD;
        File dir = new File(args.length > 1 ? args[1] : "received");
        DesktopServer server = new DesktopServer(build, System.out, dir);
        server.start();
        System.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.strip().equals("quit")) {
                server.close();
                return;
            }
            if (!line.isBlank()) {
                server.command(line);
            }
        }
        server.acceptThread.join(); // stdin ended: serve until killed
    }
}
