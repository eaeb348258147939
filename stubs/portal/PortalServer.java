// Stand-in for the document portal the app talks to: a small HTTP server on
// 127.0.0.1 serving the portal URLs from the data files in its data directory (stubs/portal/data), in the
// formats the app's parsers read. "${BASE}" in a served text file becomes the address the request came to
// (server address + environment folder). It checks passwords, keeps sessions in the APAL cookie (anything that
// needs one answers cmd:authenticate without it), changes passwords, stores settings, push tokens, posted data,
// QR data and uploads, counts unread notifications, steps through report criteria, filters interest places by
// distance and answers directions (Google Directions JSON) at /maps/api/directions/json.
// Run: java portal.PortalServer [port] [dataDir]; the app finds it through the system properties
// portal.licences (getUrl()+"AvailableCountries.xml") and portal.directions (getUrl()+"maps/api/directions/json").
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PortalServer {

    /** A file received by a multipart POST, with the text fields of the same request. */
    public static class Upload {
        public String user, path, name, fileName, contentType;
        public byte[] data;
        public Map<String, String> fields = new LinkedHashMap<String, String>();
    }

    private static final String COOKIE = "APAL";
    private static final String SESSION_EXPIRED = "<html><head><script>location.replace('cmd:authenticate{}');</script></head>"
            + "<body><a href='cmd:authenticate{}'>cmd:authenticate</a></body></html>";
    private static final String[][] SETTING_FIELDS = {{"Currency", "UserCurrency"}, {"DateFormat", "UserTransfertDateFormat"},
            {"VolumeUnit", "UserVolumeUnit"}, {"DistanceUnit", "UserDistantUnit"}, {"DataSeparator", "UserTransfertDataSeparator"},
            {"DecimalSeparator", "UserTransfertDecimalSeparator"}, {"GroupingSeparator", "UserTransfertGroupingSeparator"}};

    private final File dir;
    private final int port;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Element> users = new HashMap<String, Element>();
    private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, Map<String, String>> reportAnswers = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    private final Set<String> readNotifications = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> pushTokens = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<Map<String, String>> posted = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> qrData = Collections.synchronizedList(new ArrayList<String>());
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private Document catalog, reports, categories, places, notifications, languages;

    public PortalServer(File dataDir, int port) {
        this.dir = dataDir;
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        PortalServer s = new PortalServer(new File(args.length > 1 ? args[1] : "stubs/portal/data"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Portal at " + s.getUrl() + " (licence list " + s.getUrl() + "AvailableCountries.xml)");
    }

    public synchronized PortalServer start() throws Exception {
        for (Element u : children(xml(read("users.xml")).getDocumentElement(), "UserContext"))
            users.put(text(u, "userName").toLowerCase(Locale.ROOT), u);
        catalog = xml(read("catalog.xml"));
        reports = xml(read("report.xml"));
        categories = xml(read("geo_categories.xml"));
        places = xml(read("places.xml"));
        notifications = xml(read("notifications.xml"));
        languages = xml(read("languages.xml"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/xml", error("500", "PortalServer", String.valueOf(e), "Server error"));
            } finally {
                ex.close();
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String getPushToken(String user) { return pushTokens.get(user.toLowerCase(Locale.ROOT)); }
    public List<Map<String, String>> getPosted() { return new ArrayList<Map<String, String>>(posted); }
    public List<String> getQrData() { return new ArrayList<String>(qrData); }
    public List<Upload> getUploads() { return new ArrayList<Upload>(uploads); }
    public synchronized String getPassword(String user) { Element u = users.get(user.toLowerCase(Locale.ROOT)); return u == null ? null : u.getAttribute("password"); }
    /** Drops every session, as when the portal's sessions time out. */
    public void expireSessions() { sessions.clear(); }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        String base = getUrl() + path.substring(1, path.lastIndexOf('/') + 1);
        byte[] body = readAll(ex);
        Map<String, List<String>> q = params(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/");
        if (!multipart) q.putAll(params(new String(body, StandardCharsets.UTF_8)));
        boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
        String token = cookie(ex), user = token == null ? null : sessions.get(token);
        String cmd = p(q, "cmd");

        int files = path.indexOf("/files/");
        if (files >= 0) { file(ex, path.substring(files + 1)); return; }
        if (path.endsWith("/maps/api/directions/json")) { send(ex, 200, "application/json", directions(q)); return; }
        switch (page) {
            case "AvailableCountries.xml": sendXml(ex, sub(read("AvailableCountries.xml"), base)); return;
            case "MobilityConfig.asp": sendXml(ex, sub(config(path.substring(1, Math.max(1, path.lastIndexOf('/')))), base)); return;
            case "activportalmessage.asp": {
                String lan = p(q, "Language").replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
                sendXml(ex, read(new File(dir, "labels_" + lan + ".xml").isFile() ? "labels_" + lan + ".xml" : "labels_EN.xml"));
                return;
            }
            case "MobilityAuthentication.asp": login(ex, q, user, token); return;
            case "MobilityAuthenticationExternal.asp":
                if (post) login(ex, q, user, token);
                else if (user == null) sendHtml(ex, loginPage(base, page, ""));
                else sendHtml(ex, "<html><head><script>location.replace('cmd:externalauthenticationvalidated{}');</script></head>"
                        + "<body><a href='cmd:externalauthenticationvalidated{}'>Continue</a></body></html>");
                return;
            case "login.asp": case "": webLogin(ex, q, base, post); return;
            case "LostPassword.asp": lostPassword(ex, q, base, post); return;
            case "MobilityProvider.asp":
                if ("getpolicies".equalsIgnoreCase(cmd)) { send(ex, 200, "text/plain", read("policy.txt")); return; }
                if (cmd.toLowerCase(Locale.ROOT).endsWith("changepassword")) { changePassword(ex, q); return; }
                break;
            case "MobilitySetting.asp":
                if ("languagelist".equalsIgnoreCase(cmd)) { sendXml(ex, read("languages.xml")); return; }
                break;
            case "dashboard.asp":
                if ("2".equals(p(q, "flushcache"))) {
                    if (token != null) sessions.remove(token);
                    ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
                    sendHtml(ex, "<html><body><p>Signed out.</p></body></html>");
                    return;
                }
                break;
        }
        if (user == null) { sendHtml(ex, SESSION_EXPIRED); return; }
        synchronized (this) {
            switch (page) {
                case "MobilitySetting.asp":
                    if (post) { settings(q, user); sendXml(ex, userContext(user)); }
                    else sendXml(ex, read("settings.xml"));
                    return;
                case "CatalogItemMobile.asp": sendXml(ex, read("catalog.xml")); return;
                case "dcview.asp": document(ex, q, user, token, base); return;
                case "dashboard.asp": document(ex, Collections.singletonMap("DocumentID", Arrays.asList(p(q, "dashboardid"))), user, token, base); return;
                case "updateprofile.asp": sendHtml(ex, page("pages/account.html", base, user)); return;
                case "MobilityProvider.asp":
                    if ("getNotificationCount".equalsIgnoreCase(cmd)) { sendXml(ex, "<Response><Result>" + unread(user, null).size() + "</Result></Response>"); return; }
                    break;
                case "MobilityCatalogNotif.asp": {
                    Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
                    for (Element n : visibleNotifications(user)) counts.put(n.getAttribute("URLSuffix"), 0);
                    for (Element n : unread(user, null)) counts.merge(n.getAttribute("URLSuffix"), 1, Integer::sum);
                    StringBuilder sb = new StringBuilder("<Notifications>");
                    for (Map.Entry<String, Integer> c : counts.entrySet())
                        sb.append("<Notification URLSuffix=\"").append(esc(c.getKey())).append("\" Count=\"").append(c.getValue()).append("\"/>");
                    sendXml(ex, sb.append("</Notifications>").toString());
                    return;
                }
                case "MobilityNotificationPush.asp": {
                    StringBuilder sb = new StringBuilder();
                    for (Element n : visibleNotifications(user)) {
                        sb.append("<li><a href='cmd:launchCatalogItem{\"url\":\"").append(esc(n.getAttribute("URLSuffix"))).append("\"}'>")
                                .append(esc(n.getAttribute("Title"))).append("</a> ").append(esc(n.getAttribute("Date"))).append("<br>")
                                .append(esc(n.getTextContent())).append("</li>");
                        readNotifications.add(user + "|" + n.getAttribute("Id"));
                    }
                    sendHtml(ex, page("pages/notifications.html", base, user).replace("${NOTIFICATIONS}", sb.length() == 0 ? "<li>-</li>" : sb.toString()));
                    return;
                }
                case "ExecuteMobilityReport.asp": sendXml(ex, report(q, token)); return;
                case "geolocationprovider.asp": geo(ex, q); return;
            }
        }
        if (post && page.endsWith(".asp")) { keep(ex, q, user, page, body, type, multipart); return; }
        send(ex, 404, "text/xml", error("404", page, "Not found: " + path, "Error"));
    }

    // ------------------------------------------------------------------ accounts

    private synchronized void login(HttpExchange ex, Map<String, List<String>> q, String user, String token) throws Exception {
        String name = p(q, "userName");
        if (!name.isEmpty()) {
            Element u = users.get(name.toLowerCase(Locale.ROOT));
            if (u == null || !u.getAttribute("password").equals(p(q, "passWord"))) {
                sendXml(ex, error("InvalidCredentials", "MobilityAuthentication.asp", "Wrong login or password", "Authentication"));
                return;
            }
            if ("true".equals(u.getAttribute("mustChangePassword"))) {
                sendXml(ex, error("MustChangePassword", "MobilityAuthentication.asp", "You must change your password", "Password"));
                return;
            }
            user = text(u, "userName");
            token = "token_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            sessions.put(token, user);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        } else if (user == null) {
            sendHtml(ex, SESSION_EXPIRED);
            return;
        }
        if (!p(q, "mobilitypushtoken").isEmpty()) pushTokens.put(user.toLowerCase(Locale.ROOT), p(q, "mobilitypushtoken"));
        Element lang = language(p(q, "userLanguage"));
        if (user.equalsIgnoreCase("anonymous") && lang != null) setLanguage(users.get("anonymous"), lang);
        sendXml(ex, userContext(user));
    }

    private synchronized void webLogin(HttpExchange ex, Map<String, List<String>> q, String base, boolean post) throws Exception {
        String redirect = p(q, "PageRedirect");
        if (!post) { sendHtml(ex, loginPage(base, redirect, "")); return; }
        Element u = users.get(p(q, "userName").toLowerCase(Locale.ROOT));
        if (u == null || !u.getAttribute("password").equals(p(q, "passWord"))) { sendHtml(ex, loginPage(base, redirect, "Wrong login or password")); return; }
        String token = "token_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(token, text(u, "userName"));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        String next = "true".equals(u.getAttribute("mustChangePassword")) ? "cmd:mustchangepassword{}"
                : redirect.isEmpty() ? "cmd:refreshprofile{}" : null;
        if (next == null) {
            ex.getResponseHeaders().add("Location", base + redirect.replaceAll("^[/.]+", ""));
            send(ex, 302, "text/html", "");
        } else sendHtml(ex, "<html><head><script>location.replace('" + next + "');</script></head><body><a href='" + next + "'>Continue</a></body></html>");
    }

    private String loginPage(String base, String redirect, String message) throws IOException {
        return sub(read("pages/login.html"), base).replace("${REDIRECT}", esc(redirect)).replace("${MESSAGE}", esc(message));
    }

    private void lostPassword(HttpExchange ex, Map<String, List<String>> q, String base, boolean post) throws IOException {
        String msg = !post ? "" : users.containsKey(p(q, "userName").toLowerCase(Locale.ROOT))
                ? "A new password has been sent to the e-mail address of " + p(q, "userName") + "." : "Unknown login.";
        sendHtml(ex, "<html><head><meta charset='utf-8'><title>Lost password</title></head><body><h1>Lost password</h1><p>" + esc(msg)
                + "</p><form method='post' action='" + base + "LostPassword.asp'><input type='hidden' name='userLanguage' value='"
                + esc(p(q, "userLanguage")) + "'><p>Login <input name='userName'></p><p><input type='submit' value='Send'></p></form></body></html>");
    }

    private synchronized void changePassword(HttpExchange ex, Map<String, List<String>> q) throws Exception {
        Element u = users.get(p(q, "Login").toLowerCase(Locale.ROOT));
        String old = p(q, "OldPassword"), pwd = p(q, "NewPassword");
        String err = u == null || !u.getAttribute("password").equals(old) ? "InvalidPassword|The old password is wrong"
                : !pwd.equals(p(q, "ConfirmPassword")) ? "PasswordMismatch|The new passwords differ"
                : pwd.length() < 6 || pwd.equals(old) ? "PasswordPolicy|" + read("policy.txt").trim() : null;
        if (err != null) {
            sendXml(ex, error(err.substring(0, err.indexOf('|')), "MobilityProvider.asp", err.substring(err.indexOf('|') + 1), "Password"));
            return;
        }
        u.setAttribute("password", pwd);
        u.removeAttribute("mustChangePassword");
        sendXml(ex, "<Result>OK</Result>");
    }

    private void settings(Map<String, List<String>> q, String user) {
        Element u = users.get(user.toLowerCase(Locale.ROOT));
        for (String[] f : SETTING_FIELDS)
            if (q.containsKey(f[0])) setText(u, f[1], p(q, f[0]));
        for (String key : q.keySet()) {
            Element lang = language(key.equalsIgnoreCase("DataLanguage") ? p(q, key) : key);
            if (lang != null) setLanguage(u, lang);
        }
    }

    private Element language(String ccoId) {
        for (Element l : children(languages.getDocumentElement(), "CultureCode"))
            if (l.getAttribute("CCO_ID").equalsIgnoreCase(ccoId)) return l;
        return null;
    }

    private void setLanguage(Element u, Element lang) {
        setText(u, "userDataLang", lang.getAttribute("CCO_ID"));
        setText(u, "userProductLang", lang.getAttribute("LAN_ID"));
    }

    private String userContext(String user) throws Exception {
        Element u = (Element) users.get(user.toLowerCase(Locale.ROOT)).cloneNode(true);
        u.removeAttribute("password");
        u.removeAttribute("mustChangePassword");
        return serialize(u);
    }

    // ------------------------------------------------------------------ documents, notifications, reports

    private void document(HttpExchange ex, Map<String, List<String>> q, String user, String token, String base) throws Exception {
        String id = p(q, "DocumentID");
        Element item = null;
        for (Element e : children(catalog.getDocumentElement(), "URL"))
            if (e.getAttribute("URLSuffix").equals(id) && !e.getAttribute("file").isEmpty()) item = e;
        if (item == null) { send(ex, 404, "text/xml", error("404", "dcview.asp", "Unknown document " + id, "Error")); return; }
        for (Element n : unread(user, id)) readNotifications.add(user + "|" + n.getAttribute("Id"));
        String file = item.getAttribute("file");
        if (!file.endsWith(".html")) { file(ex, file); return; }
        StringBuilder answers = new StringBuilder();
        Map<String, String> a = reportAnswers.get(token);
        if (a != null) for (Map.Entry<String, String> e : a.entrySet())
            answers.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
        sendHtml(ex, page(file, base, user).replace("${ANSWERS}", answers.length() == 0 ? "<li>-</li>" : answers.toString()));
    }

    private String page(String file, String base, String user) throws IOException {
        Element u = users.get(user.toLowerCase(Locale.ROOT));
        return sub(read(file), base).replace("${USER}", esc(text(u, "userFullName"))).replace("${LOGIN}", esc(user))
                .replace("${UNREAD}", String.valueOf(unread(user, null).size()));
    }

    private List<Element> visibleNotifications(String user) {
        List<Element> list = new ArrayList<Element>();
        if (!user.equalsIgnoreCase("anonymous"))
            for (Element n : children(notifications.getDocumentElement(), "Notification"))
                if (!n.hasAttribute("User") || n.getAttribute("User").equalsIgnoreCase(user)) list.add(n);
        return list;
    }

    private List<Element> unread(String user, String urlSuffix) {
        List<Element> list = new ArrayList<Element>();
        for (Element n : visibleNotifications(user))
            if (!readNotifications.contains(user + "|" + n.getAttribute("Id")) && (urlSuffix == null || urlSuffix.equals(n.getAttribute("URLSuffix"))))
                list.add(n);
        return list;
    }

    /** Cmd 3 starts (first criterion), 0 stores the answer in xmlProps and gives the next, 1 the previous, 2 the same. */
    private String report(Map<String, List<String>> q, String token) throws Exception {
        List<Element> criteria = new ArrayList<Element>();
        for (Element l : children(reports.getDocumentElement(), "CriterionList"))
            if (l.getAttribute("URLSuffix").equals(p(q, "URLSuffix"))) criteria = children(l, "Criterion");
        Map<String, String> answers = reportAnswers.computeIfAbsent(token, k -> new LinkedHashMap<String, String>());
        String cmd = p(q, "Cmd"), id = p(q, "IdCriteria");
        int index = 0;
        if (cmd.equals("3")) answers.clear();
        else {
            if (cmd.equals("0") && !p(q, "xmlProps").isEmpty()) {
                Element answer = children(xml(p(q, "xmlProps")).getDocumentElement(), "Criterion").get(0);
                id = answer.getAttribute("IDCriterion");
                List<String> values = new ArrayList<String>();
                for (Element v : children(answer, "Value")) values.add(v.getTextContent());
                for (Element c : criteria)
                    if (c.getAttribute("IDCriterion").equals(id))
                        answers.put(c.getAttribute("Label"), "1".equals(answer.getAttribute("Ignore")) ? "(ignored)"
                                : (answer.getAttribute("Operator") + " " + String.join(", ", values)).trim());
            }
            for (int i = 0; i < criteria.size(); i++)
                if (criteria.get(i).getAttribute("IDCriterion").equals(id)) index = i;
            index += cmd.equals("0") ? 1 : cmd.equals("1") ? -1 : 0;
        }
        if (index >= criteria.size()) return "<CriterionList/>";
        return "<CriterionList Count=\"" + criteria.size() + "\">" + serialize(criteria.get(Math.max(index, 0))) + "</CriterionList>";
    }

    // ------------------------------------------------------------------ geolocation

    private void geo(HttpExchange ex, Map<String, List<String>> q) throws Exception {
        String cmd = p(q, "cmd");
        if (cmd.equalsIgnoreCase("getimage")) { file(ex, "files/marker" + p(q, "IMAG_ID").replaceAll("[^0-9]", "") + ".png"); return; }
        Document doc = (Document) (cmd.equalsIgnoreCase("getcategories") ? categories : places).cloneNode(true);
        List<String> ids = q.containsKey("ID") ? q.get("ID") : new ArrayList<String>();
        for (Element e : children(doc.getDocumentElement(), null)) {
            boolean keep;
            if (cmd.equalsIgnoreCase("getcategories")) {
                keep = ids.isEmpty() || ids.contains("-1") || ids.contains(e.getAttribute("Id")) || ids.contains(e.getAttribute("IDParent"));
            } else {
                keep = p(q, "POINT_ID").isEmpty() || p(q, "POINT_ID").equals(e.getAttribute("Id"));
                if (!ids.isEmpty()) keep &= !Collections.disjoint(ids, Arrays.asList(e.getAttribute("IDs").split(",")));
                if (!p(q, "Latitude").isEmpty() && !p(q, "Distance").isEmpty())
                    keep &= km(num(p(q, "Latitude")), num(p(q, "Longitude")), num(e.getAttribute("Latitude")), num(e.getAttribute("Longitude"))) <= num(p(q, "Distance"));
                e.removeAttribute("IDs");
            }
            if (!keep) e.getParentNode().removeChild(e);
        }
        sendXml(ex, serialize(doc.getDocumentElement()));
    }

    /** A route in two legs (along the meridian, then along the parallel) in the Google Directions JSON format. */
    private String directions(Map<String, List<String>> q) {
        double[] a, b;
        try {
            // Only "lat,lng" pairs are read; an address, which the Directions service would
            // geocode, gives INVALID_REQUEST here.
            a = point(p(q, "origin"));
            b = point(p(q, "destination"));
        } catch (RuntimeException e) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        String mode = p(q, "mode").toLowerCase(Locale.ROOT);
        // Durations come from a fixed speed per mode in km/h (driving and any unknown mode at 40),
        // not from roads or timetables as in the Directions service; 10 km walking gives 7200 s,
        // shown as "120 mins".
        double speed = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : mode.equals("transit") ? 25 : 40;
        double d1 = km(a[0], a[1], b[0], a[1]), d2 = km(b[0], a[1], b[0], b[1]);
        boolean north = b[0] >= a[0], east = b[1] >= a[1];
        String start = a[0] + "," + a[1], end = b[0] + "," + b[1];
        return "{\"status\":\"OK\",\"routes\":[{\"summary\":\"" + mode + "\",\"legs\":[{\"start_address\":\"" + start + "\",\"end_address\":\"" + end
                + "\",\"distance\":{\"text\":\"" + dist(d1 + d2) + "\",\"value\":" + Math.round((d1 + d2) * 1000) + "},\"duration\":{\"text\":\""
                + mins(d1 + d2, speed) + "\",\"value\":" + Math.round((d1 + d2) / speed * 3600) + "},\"steps\":["
                + step(d1, speed, "Head <b>" + (north ? "north" : "south") + "</b>")
                + "," + step(d2, speed, "Turn <b>" + (north == east ? "right" : "left") + "</b> toward <b>" + end + "</b>")
                + "]}],\"overview_polyline\":{\"points\":\"" + polyline(a[0], a[1], b[0], a[1], b[0], b[1]).replace("\\", "\\\\") + "\"}}]}";
    }

    /**
     * Steps carry only distance, duration and html_instructions; the Directions service also gives
     * each step its start and end location, polyline and travel mode.
     */
    private static String step(double km, double speed, String html) {
        return "{\"distance\":{\"text\":\"" + dist(km) + "\",\"value\":" + Math.round(km * 1000) + "},\"duration\":{\"text\":\"" + mins(km, speed)
                + "\",\"value\":" + Math.round(km / speed * 3600) + "},\"html_instructions\":\"" + html.replace("\"", "\\\"") + "\"}";
    }

    private static String dist(double km) { return km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.ROOT, "%.1f km", km); }
    private static String mins(double km, double speed) { long m = Math.max(1, Math.round(km / speed * 60)); return m + (m == 1 ? " min" : " mins"); }

    private static double[] point(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Haversine distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Google's encoded polyline of lat,lng pairs. */
    private static String polyline(double... latLng) {
        StringBuilder sb = new StringBuilder();
        long last = 0, lastLng = 0;
        for (int i = 0; i < latLng.length; i++) {
            long v = Math.round(latLng[i] * 1e5), d = v - (i % 2 == 0 ? last : lastLng);
            if (i % 2 == 0) last = v; else lastLng = v;
            d = d < 0 ? ~(d << 1) : d << 1;
            while (d >= 0x20) { sb.append((char) ((0x20 | (d & 0x1f)) + 63)); d >>= 5; }
            sb.append((char) (d + 63));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ posted data and uploads

    private void keep(HttpExchange ex, Map<String, List<String>> q, String user, String page, byte[] body, String type, boolean multipart) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("_path", page);
        form.put("_user", user);
        for (String k : q.keySet()) form.put(k, p(q, k));
        if (multipart) {
            List<Upload> files = new ArrayList<Upload>();
            byte[] delim = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            for (int at = indexOf(data, delim, 0); at >= 0; ) {
                int start = at + delim.length;
                if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) break;
                int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(data, delim, headEnd + 4);
                if (headEnd < 0 || next < 0) break;
                String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
                String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    Upload u = new Upload();
                    u.user = user;
                    u.path = page;
                    u.name = name;
                    u.fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    u.contentType = head.matches("(?is).*content-type:.*") ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "";
                    u.data = content;
                    files.add(u);
                } else form.put(name, new String(content, StandardCharsets.UTF_8));
                at = next;
            }
            for (Upload u : files) u.fields.putAll(form);
            uploads.addAll(files);
            form.put("_files", String.valueOf(files.size()));
        }
        if (form.containsKey("qrdata")) qrData.add(form.get("qrdata"));
        posted.add(form);
        send(ex, 200, "text/plain", "OK");
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    /** MobilityConfig.xml, with the elements of MobilityConfig_<environment folder>.xml (when there is one) put over it. */
    private String config(String env) throws Exception {
        File over = new File(dir, "MobilityConfig_" + env.replace('/', '_') + ".xml");
        if (env.isEmpty() || !over.isFile()) return read("MobilityConfig.xml");
        Document doc = xml(read("MobilityConfig.xml"));
        for (Element e : children(xml(read(over.getName())).getDocumentElement(), null)) {
            List<Element> old = children(doc.getDocumentElement(), e.getTagName());
            if (old.isEmpty()) doc.getDocumentElement().appendChild(doc.importNode(e, true));
            else old.get(0).setTextContent(e.getTextContent());
        }
        return serialize(doc);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String sub(String text, String base) { return text.replace("${BASE}", base); }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(dir, name);
        if (name.contains("..") || !f.isFile()) { send(ex, 404, "text/xml", error("404", name, "No such file", "Error")); return; }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("png") ? "image/png" : ext.equals("pdf") ? "application/pdf" : ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static String error(String code, String source, String description, String title) {
        return "<Error><Code>" + esc(code) + "</Code><Source>" + esc(source) + "</Source><Description>" + esc(description)
                + "</Description><Title>" + esc(title) + "</Title></Error>";
    }

    private static void sendXml(HttpExchange ex, String xml) throws IOException { send(ex, 200, "text/xml", xml); }
    private static void sendHtml(HttpExchange ex, String html) throws IOException { send(ex, 200, "text/html", html); }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    private static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) for (String h : headers)
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv[0].equals(COOKIE) && kv.length > 1 && !kv[1].isEmpty()) return kv[1];
            }
        return null;
    }

    private static Map<String, List<String>> params(String query) {
        Map<String, List<String>> m = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        if (query != null && !query.isEmpty())
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].isEmpty()) continue;
                m.computeIfAbsent(decode(kv[0]), k -> new ArrayList<String>()).add(kv.length > 1 ? decode(kv[1]) : "");
            }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String p(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    private static String serialize(Node node) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(node), new StreamResult(w));
        return w.toString();
    }

    /** Element children with the given name (any name when null), at any depth. */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        if (name != null) {
            NodeList nl = parent.getElementsByTagName(name);
            for (int i = 0; i < nl.getLength(); i++) list.add((Element) nl.item(i));
        } else
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) list.add((Element) n);
        return list;
    }

    private static String text(Element e, String name) {
        List<Element> l = children(e, name);
        return l.isEmpty() ? "" : l.get(0).getTextContent();
    }

    private static void setText(Element e, String name, String value) {
        List<Element> l = children(e, name);
        if (!l.isEmpty()) l.get(0).setTextContent(value);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
