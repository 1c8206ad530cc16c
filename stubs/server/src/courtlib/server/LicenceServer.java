/*
 * Stand-in for the e-book licence server (IDS) that the app reaches over a plain socket at
 * url_yes24_ebook, port 8080: it reads each HTTP POST of /license/service.jsp, takes the command
 * from the request XML (<IDSRequest command="..">) and refuses it with an IDSResponse whose
 * ResultCode is not "000". No key, licence or book is ever handed out.
 */
package courtlib.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every licence command gets a refusal. A daemon thread accepts each connection on localhost,
 * reads the header up to the blank line and then Content-Length bytes of body, and adds the
 * command attribute to the shared list that commands() copies. It answers HTTP 200 with ResultCode
 * 403, or 900 when no command is found.
 */
public final class LicenceServer {

    public static final int PORT = 8080;
    private static final Pattern COMMAND = Pattern.compile("command=\"([^\"]*)\"");
    private static final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private static boolean started;

    private LicenceServer() {
    }

    /** The commands received so far, oldest first. */
    public static List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    static synchronized void start() {
        if (started) return;
        started = true;
        try {
            ServerSocket listener = new ServerSocket(PORT, 50, InetAddress.getByName("localhost"));
            Thread thread = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = listener.accept();
                        answer(socket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, "stub-licence-server");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            System.err.println("licence server stand-in could not listen on " + PORT + ": " + e);
        }
    }

    private static void answer(Socket socket) throws IOException {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String header = readHeader(in);
            int length = 0;
            for (String line : header.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            Matcher m = COMMAND.matcher(new String(body, StandardCharsets.UTF_8));
            String command = m.find() ? m.group(1) : "";
            commands.add(command);

            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<IDSResponse>"
                    + "<ResultCode>" + (command.isEmpty() ? "900" : "403") + "</ResultCode>"
                    + "<ResultMessage>" + (command.isEmpty() ? "요청을 읽을 수 없습니다." : "라이선스 서비스를 이용할 수 없습니다: " + command)
                    + "</ResultMessage></IDSResponse>";
            byte[] reply = xml.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: " + reply.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply);
            out.flush();
        }
    }

    private static String readHeader(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int last4 = 0;
        int b;
        while (last4 != 0x0D0A0D0A && (b = in.read()) >= 0) {
            buf.write(b);
            last4 = (last4 << 8) | b;
        }
        return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
