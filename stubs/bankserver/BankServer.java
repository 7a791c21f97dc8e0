/*
 * Stands in for the bank's server behind R.string.url (/wallet) and R.string.upi_url (/upi): an
 * HTTP server on 127.0.0.1, port 8765 (strings.xml points there), run inside the app's own JVM. It
 * answers what ServerRequestTask posts (body key=value&..., not encoded) in the two forms the app
 * reads: the encoded "CAT*OP*..." replies of ResponseParser.handleServerMessage (made with the app's
 * WalletUtils.encodeRequestId) and the {"output":{"response":{...}}} JSON of parseResponse. It keeps
 * the nonces it issued and saw attested, sessions, the OTPs it sent and the registered users, and
 * computes every answer from the request. The pages under /wap/ are not served.
 *
 * Use: BankServer.start() (one server a JVM; a later start reuses the port), stop(),
 * addUser(mobile, mpin, name, sha1) (sha1: the login asks for the Sha1/Sha512 round),
 * lastSms(mobile), lastOtp(mobile), tokenKey(appid). The user 9000000001 with MPIN 1234 is there
 * from the start; users' VPA is mobile@bank.
 * An OTP "sent by SMS" is kept for lastSms/lastOtp and appended to target/bank-sms.txt as
 * "time<TAB>mobile<TAB>text", worded as OtpSmsReceiver reads it.
 * Settings (system properties, read on each request): bank.minVersionCode (1; a lower
 * VERSION_CODE gets "update").
 */
package bankserver;

import com.braletec.wallet.menu.Crypto;
import com.braletec.wallet.menu.WalletUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;


public final class BankServer {

    private static final String ALPHABET = " &'()*+,-./0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZ|~[];?_{}@\"\\=";
    private static final String UPDATE = "PLEASE UPDATE TO LATEST APP AND TRY TO LOGIN";
    private static final Pattern VPA = Pattern.compile("[A-Za-z0-9._-]+@[A-Za-z][A-Za-z0-9.-]*");
    private static final Pattern IFSC_ACCOUNT = Pattern.compile("[A-Z]{4}0[A-Z0-9]{6}\\d{6,18}");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static BankServer running;
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> issued = new HashMap<>();    // device_id -> nonce to attest
    private static final Map<String, String> attested = new HashMap<>();  // nonce -> device_id
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, String> tokenKeys = new HashMap<>(); // session -> AES key
    private static final Map<String, String[]> sms = new HashMap<>();     // mobile -> {text, otp}
    private static KeyPair rsa;
    private static boolean seeded;

    private final HttpServer http;
    private final HttpHandler handler = BankServer::serve;

    private static final class User {
        String mpin, name, device;
        boolean sha1;
    }

    private static final class Session {
        String id, mobile, purpose;
        boolean awaitingSha1;
    }

    private BankServer(HttpServer http) {
        this.http = http;
    }

    /**
     * Starts the server, or reuses a running one: a server this JVM already has on the port (e.g.
     * from another Robolectric sandbox) is kept and answers through this class's handler.
     */
    public static synchronized BankServer start() throws IOException {
        final int port = 8765;
        final String key = "bankserver.http." + port;
        if (running != null) {
            // Another sandbox may since have put its own handler on the server, or replaced the
            // server: then this sandbox's handler (and state) goes onto the current one again.
            if (System.getProperties().get(key) == running.http
                    && System.getProperties().get(key + ".owner") == running.handler) {
                return running;
            }
            running = null;
        }
        seed();
        Object existing = System.getProperties().get(key);
        HttpServer http;
        if (existing instanceof HttpServer) {
            http = (HttpServer) existing;
            http.removeContext("/");
        } else {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            startDaemon(http);
            System.getProperties().put(key, http);
        }
        running = new BankServer(http);
        http.createContext("/", running.handler);
        System.getProperties().put(key + ".owner", running.handler);
        return running;
    }

    /** Stops the server if this class's handler is the one serving it, and forgets all state. */
    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        final int port = running.http.getAddress().getPort();
        if (System.getProperties().get("bankserver.http." + port + ".owner") == running.handler) {
            System.getProperties().remove("bankserver.http." + port);
            System.getProperties().remove("bankserver.http." + port + ".owner");
            running.http.stop(0);
        }
        running = null;
        for (Map<?, ?> map : new Map<?, ?>[] {users, issued, attested, sessions, tokenKeys, sms}) {
            map.clear();
        }
        seeded = false;
    }

    // The dispatcher thread takes its daemon flag from the thread that starts it, so an unstopped
    // server never keeps the JVM alive.
    private static void startDaemon(final HttpServer http) throws IOException {
        Thread starter = new Thread(http::start, "bank-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void addUser(String mobile, String mpin, String name, boolean sha1) {
        User user = new User();
        user.mpin = mpin;
        user.name = name;
        user.sha1 = sha1;
        users.put(mobile, user);
    }

    /** The last SMS sent to the mobile, as the phone receives it, or null. */
    public static synchronized String lastSms(String mobile) {
        return sms.containsKey(mobile) ? sms.get(mobile)[0] : null;
    }

    /** The OTP of the last SMS sent to the mobile, or null. */
    public static synchronized String lastOtp(String mobile) {
        return sms.containsKey(mobile) ? sms.get(mobile)[1] : null;
    }

    /** The AES key GET_TOKEN gave the session (appid), Base64, or null. */
    public static synchronized String tokenKey(String session) {
        return tokenKeys.get(session);
    }

    private static synchronized void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        addUser("9000000001", "1234", "DEMO USER", false);
    }

    private static KeyPair rsaKeys() throws Exception {
        if (rsa == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, RANDOM);
            rsa = generator.generateKeyPair();
        }
        return rsa;
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply = new byte[0];
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/wallet") || path.equals("/upi"))) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String text;
            try {
                synchronized (BankServer.class) {
                    text = answer(parse(body), path.equals("/upi"));
                }
            } catch (Exception e) {
                text = "{\"output\":{\"response\":{\"Errmsg\":\"FAILURE\",\"HandleID\":\"\"}}}";
            }
            reply = text.getBytes(StandardCharsets.ISO_8859_1);
            status = 200;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** Splits key=value&... where a value may itself hold '&' (a QR code), unless a key follows. */
    private static Map<String, String> parse(String body) {
        Map<String, String> request = new HashMap<>();
        for (String part : body.trim().split("&(?=[A-Za-z_][A-Za-z0-9_]*=)")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                request.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return request;
    }

    private static String answer(Map<String, String> req, boolean upi) throws Exception {
        String handle = value(req, "HandleID");
        switch (handle) {
            case "SAFETY_START": return safetyStart(req);
            case "NONCE_VALUE": return nonceValue(req);
            case "WALLET_LOGIN": return encoded(req, login(req));
            case "WALLET_VERIFY_MOB_NO": return encoded(req, verifyMobile(req, false));
            case "WALLET_VERIFY_MOB_NO_FOG": return encoded(req, verifyMobile(req, true));
            case "WALLET_OTP_RESEND": return encoded(req, resendOtp(req));
            case "BRT_QR_DECODE": return qrDecode(URLDecoder.decode(value(req, "QR_CODE"), "UTF-8"));
            case "DEEPLINK": return deepLink(value(req, "PAYEE_ADDRESS"));
            case "GET_TOKEN": return token(value(req, "gettoken_data"));
            case "OTP": return queryUser(req);
            case "APP_START": return appStart(req);
            case "LIST_KEYS": return listKeys();
            default: return upi ? json(response("FAILURE", handle)) : encoded(req, "F*X*INVALID REQUEST");
        }
    }

    private static String value(Map<String, String> req, String key) {
        String v = req.get(key);
        return v == null ? "" : v.trim();
    }

    private static int versionCode(Map<String, String> req) {
        return value(req, "VERSION_CODE").matches("\\d{1,9}") ? Integer.parseInt(value(req, "VERSION_CODE")) : 0;
    }

    // ---------------------------------------------------------------- JSON replies (parseResponse)

    private static JSONObject response(String errmsg, String handle) throws Exception {
        return new JSONObject().put("Errmsg", errmsg).put("HandleID", handle);
    }

    private static String json(JSONObject response) throws Exception {
        return json(response, new JSONObject());
    }

    /** Wraps as {"output":{...,"response":...}}; the reply is read as ISO-8859-1, so the rest is escaped. */
    private static String json(JSONObject response, JSONObject output) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (char c : new JSONObject().put("output", output.put("response", response)).toString().toCharArray()) {
            sb.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String accessToken(String nonce) {
        return Crypto.hash(Crypto.hash("000" + nonce));
    }

    private static String safetyStart(Map<String, String> req) throws Exception {
        String device = value(req, "device_id");
        if (versionCode(req) < Integer.getInteger("bank.minVersionCode", 1)) {
            return json(response("update", "SAFETY_START"));
        }
        String nonce = newToken();
        issued.put(device, nonce);
        JSONObject r = response("SUCCESS", "SAFETY_START");
        return json(r.put("nonce_value", nonce).put("access_token", accessToken(nonce)));
    }

    /** The JWS must be signed as the attestation service signs and carry the nonce issued to the device. */
    private static String nonceValue(Map<String, String> req) throws Exception {
        String device = value(req, "device_id");
        String nonce = issued.remove(device);
        if (nonce == null || !attests(value(req, "jws_result"), nonce)) {
            return json(response("FAILURE", "NONCE_VALUE"));
        }
        attested.put(nonce, device);
        String token = newToken();
        JSONObject r = response("SUCCESS", "NONCE_VALUE");
        return json(r.put("nonce_value", token).put("access_token", accessToken(token)));
    }

    private static boolean attests(String jws, String nonce) {
        try {
            String[] part = jws.split("\\.");
            if (part.length != 3) {
                return false;
            }
            Base64.Decoder url = Base64.getUrlDecoder();
            byte[] signed = MessageDigest.getInstance("SHA-256")
                    .digest((part[0] + "." + part[1]).getBytes(StandardCharsets.US_ASCII));
            if (!MessageDigest.isEqual(url.decode(part[2]), signed)) {
                return false;
            }
            JSONObject payload = new JSONObject(new String(url.decode(part[1]), StandardCharsets.UTF_8));
            String attestedNonce = new String(Base64.getDecoder().decode(payload.getString("nonce")), StandardCharsets.UTF_8);
            return attestedNonce.equals(nonce)
                    && payload.optBoolean("basicIntegrity", true) && payload.optBoolean("ctsProfileMatch", true);
        } catch (Exception e) {
            return false;
        }
    }

    private static String qrDecode(String qr) throws Exception {
        Map<String, String> tags = tlv(qr);
        if (tags == null || !"01".equals(tags.get("00")) || !crcMatches(qr, tags)
                || (tags.containsKey("54") && !tags.get("54").matches("\\d+(\\.\\d{1,2})?"))) {
            return json(response("FAILURE", "BRT_QR_DECODE"));
        }
        String vpa = null, ifsc = null, account = null, aadhaar = null;
        for (int tag = 26; tag <= 51; tag++) {
            Map<String, String> sub = tlv(tags.get(String.valueOf(tag)));
            if (sub == null) {
                continue;
            }
            for (Map.Entry<String, String> e : sub.entrySet()) {
                String v = e.getValue().trim();
                if (e.getKey().equals("00")) {
                    continue;
                } else if (vpa == null && VPA.matcher(v).matches()) {
                    vpa = v;
                } else if (account == null && IFSC_ACCOUNT.matcher(v).matches()) {
                    ifsc = v.substring(0, 11);
                    account = v.substring(11);
                } else if (aadhaar == null && v.matches("\\d{12}")) {
                    aadhaar = v;
                }
            }
        }
        String type = vpa != null ? "vpa" : account != null ? "account" : aadhaar != null ? "aadhaar" : "";
        String name = tags.containsKey("59") ? tags.get("59").trim() : "";
        boolean status = type.length() > 0 && name.length() > 0;
        JSONObject r = response("SUCCESS", "BRT_QR_DECODE");
        if (status) {
            Map<String, String> extra = tlv(tags.get("62"));
            r.put("payee_name", name).putOpt("virtualAddress", vpa).putOpt("merchantAccount", account).putOpt("ifsc", ifsc)
                    .putOpt("aadhaar", aadhaar).putOpt("amount", tags.get("54"))
                    .putOpt("remarks", extra == null || !extra.containsKey("08") ? null : extra.get("08").trim());
        }
        return json(r, new JSONObject().put("type", type).put("status", status));
    }

    /** EMV tag-length-value: two-digit tag, two-digit length, value; null when it does not parse. */
    private static Map<String, String> tlv(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        Map<String, String> tags = new LinkedHashMap<>();
        int i = 0;
        while (i < s.length()) {
            if (i + 4 > s.length() || !s.substring(i, i + 4).matches("\\d{4}")) {
                return null;
            }
            int end = i + 4 + Integer.parseInt(s.substring(i + 2, i + 4));
            if (end > s.length()) {
                return null;
            }
            tags.put(s.substring(i, i + 2), s.substring(i + 4, end));
            i = end;
        }
        return tags;
    }

    /** Tag 63, when present, is last and holds the CRC-16/CCITT (0x1021, start 0xFFFF) of all before it. */
    private static boolean crcMatches(String qr, Map<String, String> tags) {
        String crc = tags.get("63");
        if (crc == null) {
            return true;
        }
        if (crc.length() != 4 || !qr.endsWith("6304" + crc)) {
            return false;
        }
        int sum = 0xFFFF;
        for (byte b : qr.substring(0, qr.length() - 4).getBytes(StandardCharsets.ISO_8859_1)) {
            sum ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                sum = (sum & 0x8000) != 0 ? (sum << 1) ^ 0x1021 : sum << 1;
            }
        }
        return String.format("%04X", sum & 0xFFFF).equalsIgnoreCase(crc);
    }

    /** Well formed; an address on this bank's handle must also belong to a user. */
    private static String deepLink(String address) throws Exception {
        boolean valid = VPA.matcher(address).matches();
        if (valid && address.substring(address.indexOf('@') + 1).equalsIgnoreCase("bank")) {
            valid = users.containsKey(address.substring(0, address.indexOf('@')));
        }
        return json(response("SUCCESS", "DEEPLINK").put("valid_vpa", valid ? "Yes" : "No"));
    }

    /** gettoken_data is URL-encoded device|session|mobile|challenge. */
    private static String token(String data) throws Exception {
        String[] f = URLDecoder.decode(data, "UTF-8").split("\\|");
        if (f.length != 4 || f[0].isEmpty() || f[1].isEmpty() || f[2].isEmpty() || f[3].isEmpty()) {
            return json(response("FAILURE", "GET_TOKEN"));
        }
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        String keyBase64 = Base64.getEncoder().encodeToString(key);
        tokenKeys.put(f[1], keyBase64);
        JSONArray list = new JSONArray().put(new JSONObject().put("keyvalue", keyBase64));
        return json(response("SUCCESS", "GET_TOKEN").put("ListKeys", list));
    }

    /**
     * HandleID OTP, SubHandleID VAL_DEVICE: the SIM binding (the text the phone also sends by SMS),
     * answered as QUERY_USER. A registered user is bound to the device; DEVICE says
     * it was bound to another one.
     */
    private static String queryUser(Map<String, String> req) throws Exception {
        String mobile = mobile(value(req, "mobile_number"));
        String message = value(req, "Message");
        if (!value(req, "SubHandleID").equals("VAL_DEVICE") || !message.matches("cubupi \\S+") || mobile.isEmpty()) {
            return json(response("FAILURE", "QUERY_USER"));
        }
        User user = users.get(mobile);
        String status = "NO", vpa = "";
        if (user != null) {
            String device = value(req, "device_id");
            status = user.device == null || user.device.equals(device) ? "YES" : "DEVICE";
            user.device = device;
            vpa = mobile + "@bank";
        }
        JSONObject r = response("SUCCESS", "QUERY_USER");
        r.put("mobile_number", mobile).put("isRegistered", status).put("bank_vpa", vpa)
                .put("user_name", user == null ? "" : user.name).put("vaddr", vpa);
        return json(r);
    }

    /** UPIUserFlag Y when the mobile (buildRegisterRequest) is a user bound to this device. */
    private static String appStart(Map<String, String> req) throws Exception {
        User user = users.get(mobile(value(req, "mobile_number")));
        boolean bound = user != null && value(req, "device_id").equals(user.device);
        JSONObject r = response("SUCCESS", "APP_START");
        return json(r.put("AppVersion", "100").put("UPIUserFlag", bound ? "Y" : "N"));
    }

    /**
     * A mobile as digits (a leading + or 91 dropped), or as the app sends it in mobile_number:
     * encodeRequestId("ISO" + mobile) (WebViewActivityClient sets encodedMobile so); "" if neither.
     */
    private static String mobile(String value) {
        String v = value.replace("+", "");
        if (!v.matches("\\d+")) {
            String s = v.length() % 2 == 1 ? new StringBuilder(v).reverse().toString() : v;
            if (s.length() < 4 || !s.substring(3).matches("[A-Za-z0-9]+")) {
                return "";
            }
            for (int i = 0; i < 3; i++) {
                if ("ISO".charAt(i) - s.charAt(i) < 0 || "ISO".charAt(i) - s.charAt(i) > 9) {
                    return "";
                }
            }
            // buildClientKey marks the app's error state when it cannot decode; that is not the app's.
            boolean reported = WalletUtils.errorReported;
            String key = WalletUtils.buildClientKey(v);
            WalletUtils.errorReported = reported;
            v = key.length() > 4 ? key.substring(4) : "";
        }
        return v.length() == 12 && v.startsWith("91") ? v.substring(2) : v.matches("\\d{10}") ? v : "";
    }

    private static String listKeys() throws Exception {
        String key = Base64.getEncoder().encodeToString(rsaKeys().getPublic().getEncoded());
        String xml = "<keyList><key code=\"NPCI\" ki=\"20150822\" owner=\"NPCI\" type=\"PKI\"><keyValue>"
                + key + "</keyValue></key></keyList>";
        JSONArray list = new JSONArray().put(new JSONObject().put("keyvalue", key));
        return json(response("SUCCESS", "LIST_KEYS").put("respXml", xml).put("ListKeysLocal", list));
    }

    // ---------------------------------------------------------------- encoded replies (handleServerMessage)

    /**
     * reply is "S*OP*..." or "F*X*MESSAGE"; an F gets the request's OPCODE as its op. Each field is
     * kept to the alphabet encodeRequestId accepts, upper case.
     */
    private static String encoded(Map<String, String> req, String reply) {
        String[] fields = reply.split("\\*", -1);
        if (fields[0].equals("F")) {
            String op = value(req, "OPCODE").matches("\\d{2}") ? value(req, "OPCODE") : "00";
            fields = new String[] {"F", op, fields[1], fields[2]};
        }
        StringBuilder plain = new StringBuilder(clean(value(req, "HandleID").replace('|', ' '))).append('|');
        for (int i = 0; i < fields.length; i++) {
            plain.append(i == 0 ? "" : "*").append(clean(fields[i]).replace('*', ' ').replace('|', ' '));
        }
        return WalletUtils.encodeRequestId("ISO" + plain, plain.toString(), true);
    }

    private static String clean(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toUpperCase().toCharArray()) {
            sb.append(ALPHABET.indexOf(c) >= 0 ? c : ' ');
        }
        return sb.toString();
    }

    /** Nonce attested by this server and a current app, else the F message; null when both hold. */
    private static String gate(Map<String, String> req) {
        if (!attested.containsKey(value(req, "nonce_value"))) {
            return "F*X*SESSION EXPIRED. PLEASE RESTART THE APPLICATION";
        }
        if (versionCode(req) < Integer.getInteger("bank.minVersionCode", 1)) {
            return "F*X*" + UPDATE;
        }
        return null;
    }

    /**
     * Pin round (buildQrLoginRequest): Pin = hex(sha512(hex(sha512(MobNo+MPIN+"TELKey"))+RandNumber)).
     * Sha1 round (buildLoginRequest, after "SHA1 REQUIRED"): Sha1 = hex(sha1(hex(sha1(MobNo+MPIN+
     * "TELKey"))+RandNumber)) and Sha512 = hex(sha512(MobNo+MPIN+"TELKey")).
     */
    private static String login(Map<String, String> req) {
        String mobile = value(req, "MobNo");
        User user = users.get(mobile);
        String seed = mobile + (user == null ? "" : user.mpin) + "TELKey";
        String rand = value(req, "RandNumber");
        if (req.containsKey("Sha1")) {
            Session session = null;
            for (Session s : sessions.values()) {
                if (s.awaitingSha1 && s.mobile.equals(mobile)) {
                    session = s;
                }
            }
            if (session == null || user == null || rand.isEmpty()) {
                return "F*X*INVALID REQUEST";
            }
            if (!value(req, "Sha1").equals(hex(Crypto.digest(hex(Crypto.digest(seed)) + rand)))
                    || !value(req, "Sha512").equals(hex(Crypto.digestSha512(seed)))) {
                return "F*X*INVALID WALLET PIN";
            }
            session.awaitingSha1 = false;
            sendOtp(session);
            return "S*29*OTP SENT TO YOUR REGISTERED MOBILE NUMBER*" + session.id;
        }
        String refused = gate(req);
        if (refused != null) {
            return refused;
        }
        if (user == null) {
            return "F*X*MOBILE NUMBER NOT REGISTERED";
        }
        if (rand.isEmpty() || !value(req, "Pin").equals(hex(Crypto.digestSha512(hex(Crypto.digestSha512(seed)) + rand)))) {
            return "F*X*INVALID WALLET PIN";
        }
        Session session = newSession(mobile, "Login");
        if (user.sha1) {
            session.awaitingSha1 = true;
            return "S*29*SHA1 REQUIRED*" + session.id;
        }
        // A scan-and-pay or payment-link login goes straight on to UPI, with no OTP screen.
        if (req.containsKey("QR_CODE") || req.containsKey("DEEP_LINK")) {
            return "S*29*LOGIN SUCCESSFUL*" + session.id;
        }
        sendOtp(session);
        return "S*29*OTP SENT TO YOUR REGISTERED MOBILE NUMBER*" + session.id;
    }

    /** Registration wants a new mobile, forgot-MPIN a registered one; either gets an OTP. */
    private static String verifyMobile(Map<String, String> req, boolean forgot) {
        String refused = gate(req);
        if (refused != null) {
            return refused;
        }
        String mobile = value(req, "MobNo");
        if (!mobile.matches("\\d{10}")) {
            return "F*X*INVALID MOBILE NUMBER";
        }
        if (forgot != users.containsKey(mobile)) {
            return forgot ? "F*X*MOBILE NUMBER NOT REGISTERED" : "F*X*MOBILE NUMBER ALREADY REGISTERED";
        }
        Session session = newSession(mobile, forgot ? "Forgot Password" : "Registration");
        sendOtp(session);
        return "S*29*OTP SENT TO YOUR MOBILE NUMBER*" + session.id;
    }

    /** A new OTP for the session named by appid, of the same purpose as TRANTYPE says. */
    private static String resendOtp(Map<String, String> req) {
        Session session = sessions.get(value(req, "appid"));
        String tranType = value(req, "TRANTYPE");
        String purpose = tranType.equals("LOG_SMS") ? "Login" : tranType.equals("REG_SMS") ? "Registration" : "Forgot Password";
        if (session == null || session.awaitingSha1 || !session.mobile.equals(value(req, "MobNo"))
                || !session.purpose.equals(purpose)) {
            return "F*X*INVALID SESSION. PLEASE TRY AGAIN";
        }
        sendOtp(session);
        return "S*29*OTP RESENT*" + session.id;
    }

    private static Session newSession(String mobile, String purpose) {
        Session session = new Session();
        session.id = newToken().substring(0, 16).toUpperCase();
        session.mobile = mobile;
        session.purpose = purpose;
        sessions.put(session.id, session);
        return session;
    }

    /** Worded as OtpSmsReceiver reads it: the code right after "<purpose> is ". */
    private static void sendOtp(Session session) {
        String otp = String.format("%08d", RANDOM.nextInt(100000000));
        String text = "Your Code for CUB Ewallet " + session.purpose + " is " + otp;
        sms.put(session.mobile, new String[] {text, otp});
        try {
            Path file = Paths.get("target/bank-sms.txt");
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.write(file, (java.time.LocalDateTime.now() + "\t" + session.mobile + "\t" + text + "\n")
                    .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Lower-case hex, two digits a byte, as RequestBuilder.toHex. */
    private static String hex(byte[] bytes) {
        return String.format("%0" + 2 * bytes.length + "x", new BigInteger(1, bytes));
    }
}
