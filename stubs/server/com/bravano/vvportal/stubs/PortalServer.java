// Stand-in for the VV portal's API and file server (data in stubs/data), used by the tests and the start command.
// It follows the protocol the app's ApiClient is written against; state lives in memory per instance.
package com.bravano.vvportal.stubs;

import com.SafetyFile.StsFSCNativeClass;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PortalServer {
    private static final long FOREVER = 9999999999L;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final byte[] PACKAGE_KEY = "vvportal-package".getBytes(StandardCharsets.UTF_8);
    private static final List<String> ENCRYPTED_FILES = Arrays.asList("menu.txt", "media.txt");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File resDir;
    private final Map<String, Object> settings;
    private final Map<String, Object> catalogue;
    private final Map<String, Object> codes;
    private final Map<Long, Map<String, Object>> accounts = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> books = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> series = new LinkedHashMap<>();
    private final Map<Long, List<Map<String, Object>>> records = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Set<String>> notes = new HashMap<>();
    private final Map<Long, byte[]> authKeys = new HashMap<>();
    private final List<Map<String, Object>> cards = new ArrayList<>();
    private final Map<Long, Set<Long>> doneItems = new HashMap<>();
    private final Map<String, List<Object>> received = new HashMap<>();
    private int orderCount;

    @SuppressWarnings("unchecked")
    private PortalServer(File dataDir) throws IOException {
        resDir = new File(dataDir, "res");
        settings = (Map<String, Object>) load(dataDir, "server.json");
        catalogue = (Map<String, Object>) load(dataDir, "catalogue.json");
        codes = (Map<String, Object>) load(dataDir, "codes.json");
        for (Object o : (List<Object>) catalogue.get("books")) {
            books.put(num(((Map<String, Object>) o).get("book_id")), (Map<String, Object>) o);
        }
        for (Map<String, Object> book : books.values()) {
            Map<String, Object> names = (Map<String, Object>) book.get("book_parse_file_name");
            File dir = new File(dataDir, "packages/" + book.get("book_identifier"));
            if (names != null && dir.isDirectory()) {
                uploads.put("files/" + book.get("company_identifier") + "/pdf/" + book.get("book_identifier") + "/"
                        + names.get("media_nm"), zip(dir));
            }
        }
        for (Map<String, Object> book : books.values()) {
            File pages = new File(dataDir, "books/" + book.get("book_identifier") + ".txt");
            Map<String, Object> names = (Map<String, Object>) book.get("book_parse_file_name");
            if (pages.isFile() && num(book.get("book_type")) == 3) epubBook(book, names, pages);
            else if (pages.isFile()) pdfBook(book, names, pages);
        }
        for (Object o : (List<Object>) catalogue.get("series")) {
            series.put(num(((Map<String, Object>) o).get("series_id")), (Map<String, Object>) o);
        }
        addMedia(dataDir);
        for (Object o : (List<Object>) load(dataDir, "accounts.json")) {
            Map<String, Object> account = (Map<String, Object>) o;
            long id = num(account.get("member_id"));
            accounts.put(id, account);
            records.put(id, new ArrayList<Map<String, Object>>());
            for (Object ref : (List<Object>) account.remove("owned")) {
                own(id, (Map<String, Object>) ref);
            }
        }
        for (Object o : (List<Object>) load(dataDir, "courses.json")) {
            cards.add((Map<String, Object>) o);
            buildCard((Map<String, Object>) o);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", guard(this::api));
        http.createContext("/res/", guard(this::resource));
        http.createContext("/res/hls/", guard(this::hls));
        http.setExecutor(executor);
        http.start();
    }

    public static PortalServer start() throws IOException {
        return new PortalServer(new File("stubs/data"));
    }

    public static void main(String[] args) throws IOException {
        PortalServer server = start();
        System.out.println("API " + server.apiUrl());
        System.out.println("Resources " + server.resourceUrl());
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public String resourceUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/res";
    }

    public synchronized List<Object> received(String path) {
        return new ArrayList<>(received.computeIfAbsent(path, k -> new ArrayList<>()));
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    public void confirmPayment(String orderNo) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(apiUrl() + "/pay/notify").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("order_no=" + URLEncoder.encode(orderNo, "UTF-8") + "&sign=" + sign(orderNo))
                    .getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> answer;
        try (InputStream in = c.getInputStream()) {
            answer = (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        }
        if (num(answer.get("code")) != 1) throw new IOException("pay/notify: " + answer.get("msg"));
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        byte[] file = readForm(ex, form);
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        if (path.equals("book") || path.equals("book/update") || path.equals("book/pair")) {
            book(ex, path, form);
            return;
        }
        if (path.equals("data/getAuthKey")) {
            Map<String, String> headers = new HashMap<>();
            for (String name : new String[]{"book_id", "user_id", "token", "X-TS"}) {
                headers.put(name, ex.getRequestHeaders().getFirst(name));
            }
            byte[] body;
            synchronized (this) {
                body = authKey(headers);
            }
            send(ex, body == null ? 403 : 200, "application/octet-stream", body == null ? new byte[0] : body);
            return;
        }
        Map<String, Object> answer;
        try {
            synchronized (this) {
                answer = map("code", 1, "msg", "ok", "data", call(path, form, file));
            }
        } catch (ApiError e) {
            answer = map("code", e.code, "msg", e.getMessage(), "data", new LinkedHashMap<>());
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private Object call(String path, Map<String, String> f, byte[] file) {
        switch (path) {
            case "user/login": {
                Map<String, Object> a = byName(f.get("name"));
                if (a == null || !sha256(text(f, "password")).equals(a.get("password_sha256"))) {
                    throw new ApiError(1001, "wrong name or password");
                }
                return member(a, issueToken(num(a.get("member_id"))));
            }
            case "user/register": {
                String name = text(f, "name");
                if (name.isEmpty() || text(f, "password").isEmpty()) throw new ApiError(1001, "wrong name or password");
                if (byName(name) != null) throw new ApiError(1002, "name already registered");
                long id = Collections.max(accounts.keySet()) + 1;
                accounts.put(id, map("member_id", id, "member_type", 1, "group_id", 1, "role", 1, "name", name,
                        "nickname", name, "avatar", "", "password_sha256", sha256(text(f, "password")),
                        "messages", new ArrayList<>(), "services", new ArrayList<>()));
                records.put(id, new ArrayList<Map<String, Object>>());
                return member(accounts.get(id), issueToken(id));
            }
            case "user/check":
                auth(f);
                return map("valid", true);
            case "user/status":
                return member(accounts.get(auth(f)), f.get("token"));
            case "user/logout":
                auth(f);
                tokens.remove(f.get("token"));
                return new LinkedHashMap<>();
            case "user/edit": {
                long id = auth(f);
                long type = num(f.get("type"));
                String value = text(f, "value");
                if (type == 2 && file != null) {
                    value = "avatar/" + id + ".png";
                    uploads.put(value, file);
                }
                if (type == 1 || type == 2) accounts.get(id).put(type == 1 ? "nickname" : "avatar", value);
                return map("type", type, "value", value);
            }
            case "personal/data": {
                long id = auth(f);
                for (String field : new String[]{"nickname", "avatar"}) {
                    if (f.containsKey(field)) accounts.get(id).put(field, f.get(field));
                }
                return member(accounts.get(id), f.get("token"));
            }
            case "page": {
                List<Object> refs = (List<Object>) ((Map<String, Object>) catalogue.get("pages")).get(text(f, "id"));
                List<Object> items = new ArrayList<>();
                for (Object ref : refs == null ? new ArrayList<>() : refs) {
                    Map<String, Object> r = (Map<String, Object>) ref;
                    items.add(item(tokens.get(f.get("token")), num(r.get("item_type")), num(r.get("id"))));
                }
                return map("page_id", num(f.get("id")), "items", items);
            }
            case "more": {
                List<Object> ids = (List<Object>) ((Map<String, Object>) catalogue.get("more")).get(text(f, "id"));
                List<Object> list = new ArrayList<>();
                for (Object id : ids == null ? new ArrayList<>() : ids) list.add(books.get(num(id)));
                return list;
            }
            case "search/keywords": {
                String keyword = text(f, "keyword").toLowerCase(Locale.ROOT);
                if (keyword.isEmpty()) return catalogue.get("hot_keywords");
                List<Object> names = new ArrayList<>();
                for (Map<String, Object> b : books.values()) addIfContains(names, (String) b.get("book_name"), keyword);
                for (Map<String, Object> s : series.values()) addIfContains(names, (String) s.get("series_name"), keyword);
                return names;
            }
            case "search": {
                String keyword = text(f, "keyword").toLowerCase(Locale.ROOT);
                if (keyword.isEmpty()) throw new ApiError(3001, "empty keyword");
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> b : books.values()) {
                    String name = ((String) b.get("book_name")).toLowerCase(Locale.ROOT);
                    String author = ((String) b.get("book_author")).toLowerCase(Locale.ROOT);
                    if (name.contains(keyword) || author.contains(keyword)) found.add(b);
                }
                return found;
            }
            case "buy_list":
            case "order/status":
                return records.get(auth(f));
            case "personal": {
                long id = auth(f);
                switch ((int) num(f.get("service"))) {
                    case 80:
                        return member(accounts.get(id), f.get("token"));
                    case 81:
                        return accounts.get(id).get("messages");
                    case 82:
                        return records.get(id);
                    case 83: {
                        List<Object> personal = new ArrayList<>();
                        for (Object m : (List<Object>) accounts.get(id).get("messages")) {
                            if (num(((Map<String, Object>) m).get("type")) == 2) personal.add(m);
                        }
                        return personal;
                    }
                    default:
                        throw new ApiError(404, "unknown service");
                }
            }
            case "personal/page": {
                long id = auth(f);
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> r : records.get(id)) items.add(item(id, num(r.get("type")), num(r.get("id"))));
                return map("id", num(f.get("id")), "items", items, "ts", now());
            }
            case "service":
                return accounts.get(auth(f)).get("services");
            case "message/list": {
                List<Object> messages = (List<Object>) accounts.get(auth(f)).get("messages");
                int start = (int) Math.min(Math.max(num(f.get("start")), 0), messages.size());
                return map("start", start, "messages",
                        new ArrayList<>(messages.subList(start, Math.min(start + 10, messages.size()))));
            }
            case "activate": {
                long id = auth(f);
                String code = text(f, "code");
                Map<String, Object> ref = (Map<String, Object>) codes.get(code);
                if (ref == null) throw new ApiError(2002, "unknown activation code");
                if (!usedCodes.add(code)) throw new ApiError(2001, "activation code already used");
                own(id, ref);
                return map("item", item(id, num(ref.get("item_type")), num(ref.get("id"))));
            }
            case "note/upload": {
                String key = auth(f) + "/" + num(f.get("book_id")) + "/" + num(f.get("lesson_id"));
                Set<String> kept = notes.computeIfAbsent(key, k -> new LinkedHashSet<>());
                kept.addAll(ids(f, "added"));
                kept.addAll(ids(f, "updated"));
                kept.removeAll(ids(f, "deleted"));
                return map("notes", new ArrayList<>(kept));
            }
            case "order/create":
                return createOrder(auth(f), f);
            case "order/verify":
                return map("status", num(order(auth(f), f.get("order_no")).get("pay_status")) == 2 ? 1 : 0);
            case "order/verify2":
                order(auth(f), f.get("order_no"));
                return map("status", 1);
            case "order/query": {
                long id = auth(f);
                for (Map<String, Object> o : orders.values()) {
                    if (num(o.get("member_id")) == id && text(f, "cp_order_id").equals(o.get("cp_order_id"))) return o;
                }
                throw new ApiError(5002, "unknown order");
            }
            case "order/list": {
                long id = auth(f);
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> o : orders.values()) {
                    if (num(o.get("member_id")) == id) list.add(o);
                }
                return list;
            }
            case "pay/notify": {
                String orderNo = text(f, "order_no");
                if (!sign(orderNo).equals(f.get("sign"))) throw new ApiError(5003, "bad sign");
                Map<String, Object> o = orders.get(orderNo);
                if (o == null) throw new ApiError(5002, "unknown order");
                if (num(o.get("pay_status")) != 2) {
                    o.put("pay_status", 2);
                    own(num(o.get("member_id")), o);
                }
                return o;
            }
            case "course/card": {
                long id = auth(f);
                Map<String, Object> c = card("lesson_id", num(f.get("course_id")));
                if (c == null || !owns(id, num(f.get("book_id")))) throw new ApiError(4012, "course not available");
                return map("id", c.get("id"), "card_id", c.get("card_id"), "course_id", c.get("course_id"),
                        "card_name", c.get("card_name"), "update_time", c.get("update_time"),
                        "base_url", resourceUrl() + "/course/" + c.get("id") + "/", "header_name", "header.txt",
                        "footer_name", "footer.txt", "index_name", "index.dat", "zip_urls", Arrays.asList("items.dat"));
            }
            case "course/items": {
                long id = auth(f);
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> c : cards) {
                    if (num(c.get("course_id")) == num(f.get("course_id"))) items.addAll(cardItems(id, c));
                }
                return items;
            }
            case "course/card/items": {
                Map<String, Object> c = card("id", num(f.get("record_id")));
                if (c == null) throw new ApiError(6002, "unknown card");
                return cardItems(auth(f), c);
            }
            case "course/item/submit": {
                long id = auth(f);
                long itemId = num(f.get("item_id"));
                for (Map<String, Object> c : cards) {
                    for (Object item : (List<Object>) c.get("items")) {
                        if (num(((Map<String, Object>) item).get("item_id")) == itemId) {
                            doneItems.computeIfAbsent(id, k -> new HashSet<>()).add(itemId);
                            return map("item_id", itemId, "state", 1);
                        }
                    }
                }
                throw new ApiError(6001, "unknown item");
            }
            case "statistic/upload":
                auth(f);
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(Json.parse(text(f, "data")));
                return new LinkedHashMap<>();
            case "record/upload":
                auth(f);
                received.computeIfAbsent(path, k -> new ArrayList<>()).addAll((List<Object>) Json.parse(text(f, "records")));
                return new LinkedHashMap<>();
            default:
                throw new ApiError(404, "unknown path");
        }
    }

    private void book(HttpExchange ex, String path, Map<String, String> f) throws IOException {
        Map<String, Object> answer;
        try {
            synchronized (this) {
                answer = bookAnswer(path, f);
            }
        } catch (ApiError e) {
            answer = map("code", e.code, "msg", e.getMessage());
        }
        byte[] json = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "text/plain", Base64.getEncoder().encode(xor(json, text(f, "token").getBytes(StandardCharsets.UTF_8))));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> bookAnswer(String path, Map<String, String> f) {
        long memberId = auth(f);
        if (path.equals("book/pair")) return map("code", 1, "msg", "ok", "pair", sign("pair/" + memberId));
        long id = num(f.get("book_id"));
        Map<String, Object> b = books.get(id);
        if (b == null || num(b.get("book_trial")) == 0 && !owns(memberId, id)) throw new ApiError(4012, "book not available");
        Map<String, Object> answer = map("code", 1, "msg", "ok", "book_id", id);
        if (path.equals("book") || num(b.get("update_time")) > num(f.get("update_time"))) {
            Map<String, Object> book = new LinkedHashMap<>(b);
            book.put("book_intr", b.get("book_intro"));
            book.put("book_page", b.get("book_page_count"));
            book.put("book_bgm_update_time", b.get("update_time"));
            book.put("book_periods", periods(memberId, 1, id, b.get("book_periods")));
            answer.put("book", book);
        }
        return answer;
    }

    // A goods' period plans, each with the member's buy records of that plan.
    @SuppressWarnings("unchecked")
    private List<Object> periods(long memberId, long type, long id, Object plans) {
        List<Object> periods = new ArrayList<>();
        for (Object o : plans == null ? new ArrayList<>() : (List<Object>) plans) {
            Map<String, Object> period = new LinkedHashMap<>((Map<String, Object>) o);
            List<Object> bought = new ArrayList<>();
            for (Map<String, Object> r : records.get(memberId)) {
                if (num(r.get("type")) == type && num(r.get("id")) == id
                        && num(r.get("period_goods_id")) == num(period.get("period_goods_id"))) bought.add(r);
            }
            period.put("buy_records", bought);
            periods.add(period);
        }
        return periods;
    }

    private boolean owns(long memberId, long bookId) {
        for (Map<String, Object> r : records.get(memberId)) {
            if (num(r.get("type")) == 1 && num(r.get("id")) == bookId) return true;
            if (num(r.get("type")) == 2 && Arrays.asList(String.valueOf(series.get(num(r.get("id"))).get("series_book_id"))
                    .split(",")).contains(String.valueOf(bookId))) return true;
        }
        return false;
    }

    // A PDF book: each text line of books/<identifier>.txt is a page, ciphered with its 16-byte part of the auth key;
    // the keya archive holds the page and auth byte-range maps, the full auth archive the whole auth key.
    private void pdfBook(Map<String, Object> book, Map<String, Object> names, File pages) throws IOException {
        String folder = "files/" + book.get("company_identifier") + (num(book.get("book_type")) == 5 ? "/course_pdf/" : "/pdf/")
                + book.get("book_identifier");
        File font = new File(pages.getPath().replace(".txt", ".font"));
        if (font.isFile()) {
            byte[] data = Files.readAllBytes(font.toPath());
            names.put("font_nm", hex(digest("MD5", data)) + ".font");
            uploads.put(folder + "/" + names.get("font_nm"), data);
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        ByteArrayOutputStream auth = new ByteArrayOutputStream();
        List<Object> pdfMap = new ArrayList<>();
        List<Object> authMap = new ArrayList<>();
        for (String line : Files.readAllLines(pages.toPath(), StandardCharsets.UTF_8)) {
            byte[] key = Arrays.copyOf(digest("SHA-256", (folder + "#" + authMap.size()).getBytes(StandardCharsets.UTF_8)), 16);
            byte[] page = xor(line.getBytes(StandardCharsets.UTF_8), key);
            authMap.add(Arrays.asList(auth.size(), auth.size() + key.length - 1));
            pdfMap.add(Arrays.asList(pdf.size(), pdf.size() + page.length - 1));
            auth.write(key);
            pdf.write(page);
        }
        String pdfPath = folder + "/" + names.get("pdf_nm");
        authKeys.put(num(book.get("book_id")), auth.toByteArray());
        uploads.put(pdfPath, pdf.toByteArray());
        uploads.put(folder + "/" + names.get("keya_nm"), zip(map(names.get("pdf_mapping_nm"), xor(Json.write(pdfMap).getBytes(
                StandardCharsets.UTF_8), PACKAGE_KEY), names.get("auth_mapping_nm"), xor(Json.write(authMap).getBytes(
                StandardCharsets.UTF_8), PACKAGE_KEY))));
        uploads.put(folder + "/" + pdfPath, zip(map(pdfPath, auth.toByteArray())));
    }

    // An EPUB book: its whole and trial files zip the pages of books/<identifier>.txt (all, or the trial ones), each
    // ciphered as a PDF book's page is with its part of the auth key; its json file lists the page files.
    private void epubBook(Map<String, Object> book, Map<String, Object> names, File pages) throws IOException {
        String folder = "files/" + book.get("company_identifier") + "/epub/" + book.get("book_identifier");
        ByteArrayOutputStream auth = new ByteArrayOutputStream();
        Map<String, Object> all = new LinkedHashMap<>();
        Map<String, Object> trial = new LinkedHashMap<>();
        for (String line : Files.readAllLines(pages.toPath(), StandardCharsets.UTF_8)) {
            byte[] key = Arrays.copyOf(digest("SHA-256", (folder + "#" + all.size()).getBytes(StandardCharsets.UTF_8)), 16);
            String name = (all.size() + 1) + ".txt";
            all.put(name, xor(line.getBytes(StandardCharsets.UTF_8), key));
            if (all.size() <= num(book.get("book_trial"))) trial.put(name, all.get(name));
            auth.write(key);
        }
        authKeys.put(num(book.get("book_id")), auth.toByteArray());
        uploads.put(folder + "/" + names.get("epub_all"), zip(all));
        uploads.put(folder + "/" + names.get("epub_trial"), zip(trial));
        uploads.put(folder + "/" + names.get("epub_json"), Json.write(new ArrayList<>(all.keySet())).getBytes(StandardCharsets.UTF_8));
    }

    // The whole auth key for a member who owns the book or when it is not a paid one, else the part of its trial pages.
    private byte[] authKey(Map<String, String> f) {
        Long memberId = tokens.get(f.get("token"));
        long id = num(f.get("book_id"));
        byte[] key = authKeys.get(id);
        if (memberId == null || memberId != num(f.get("user_id")) || key == null || text(f, "X-TS").isEmpty()) return null;
        long trial = num(books.get(id).get("book_trial"));
        if (!owns(memberId, id) && num(books.get(id).get("book_category_id")) == 3) key = Arrays.copyOf(key, (int) trial * 16);
        return Json.write(map("auth", Base64.getEncoder().encodeToString(key))).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(Map<String, Object> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write((byte[]) entry.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private Map<String, Object> card(String key, long value) {
        for (Map<String, Object> c : cards) {
            if (num(c.get(key)) == value) return c;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Object> cardItems(long memberId, Map<String, Object> c) {
        List<Object> items = new ArrayList<>();
        for (Object o : (List<Object>) c.get("items")) {
            long itemId = num(((Map<String, Object>) o).get("item_id"));
            items.add(map("record_id", c.get("id"), "card_id", c.get("card_id"), "item_id", itemId,
                    "state", doneItems.getOrDefault(memberId, Collections.emptySet()).contains(itemId) ? 1 : 0));
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private void buildCard(Map<String, Object> c) throws IOException {
        String key = "SALT_PLACEHOLDER" + hex(digest("MD5", (num(c.get("course_id")) + (String) c.get("card_name")
                + num(c.get("update_time"))).getBytes(StandardCharsets.UTF_8)));
        String dir = "course/" + c.get("id") + "/";
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        List<Object> index = new ArrayList<>();
        for (Object o : (List<Object>) c.get("items")) {
            Map<String, Object> item = (Map<String, Object>) o;
            Map<String, Object> position = new LinkedHashMap<>();
            for (String side : new String[]{"front", "reverse"}) {
                byte[] segment = cipher(zip(side + ".txt", (String) item.get(side)), key);
                position.put(side, map("start", blob.size(), "length", segment.length));
                blob.write(segment);
            }
            index.add(map("item_id", item.get("item_id"), "item_name", item.get("item_name"), "position", position,
                    "zip_url", "items.dat", "front", 1, "reverse", 1));
        }
        uploads.put(dir + "items.dat", blob.toByteArray());
        uploads.put(dir + "index.dat", cipher(zip("index.json", Json.write(index)), key));
        uploads.put(dir + "header.txt", ((String) c.get("header")).getBytes(StandardCharsets.UTF_8));
        uploads.put(dir + "footer.txt", ((String) c.get("footer")).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] cipher(byte[] data, String key) {
        return StsFSCNativeClass.getDeCryptData(data, data.length, key + key);
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File file : dir.listFiles()) {
                byte[] data = Files.readAllBytes(file.toPath());
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(ENCRYPTED_FILES.contains(file.getName()) ? xor(data, PACKAGE_KEY) : data);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ key[i % key.length]);
        return out;
    }

    public synchronized List<String> notes(long memberId, long bookId, long lessonId) {
        Set<String> kept = notes.get(memberId + "/" + bookId + "/" + lessonId);
        return kept == null ? new ArrayList<String>() : new ArrayList<>(kept);
    }

    private static List<String> ids(Map<String, String> f, String key) {
        return text(f, key).isEmpty() ? new ArrayList<String>() : Arrays.asList(text(f, key).split(","));
    }

    private Map<String, Object> createOrder(long memberId, Map<String, String> f) {
        long type = num(f.get("item_type"));
        long itemId = num(f.get("item_id"));
        Map<String, Object> goods = goods(type, itemId);
        if (goods == null) throw new ApiError(5001, "unknown item");
        String p = type == 1 ? "book_" : "series_";
        String orderNo = String.format(Locale.ROOT, "VV%d%04d", now(), ++orderCount);
        String priceText = text(f, "price");
        double price = priceText.matches("\\d+(\\.\\d+)?")
                ? Double.parseDouble(priceText) : ((Number) goods.get(p + "price")).doubleValue();
        String info = "app_id=" + settings.get("app_id") + "&out_trade_no=" + orderNo
                + "&total_amount=" + String.format(Locale.ROOT, "%.2f", price) + "&subject=" + goods.get(p + "name");
        Map<String, Object> o = map("order_no", orderNo, "member_id", memberId, "item_id", itemId, "item_type", type,
                "item_identifier", goods.get(p + "identifier"), "company_id", goods.get("company_id"),
                "company_identifier", goods.get("company_identifier"), "name", goods.get(p + "name"), "price", price,
                "period_goods_id", num(f.get("period_goods_id")), "pay_channel", num(f.get("pay_channel")),
                "pay_status", 0, "time", now(), "cp_order_id", text(f, "cp_order_id"), "page_id", num(f.get("page_id")),
                "order_info", info, "sign", sign(info), "sign_type", "RSA2", "partner_id", settings.get("partner_id"),
                "prepay_id", "wx" + randomHex(8), "package_value", "Sign=WXPay", "nonce_str", randomHex(16),
                "timestamp", now());
        orders.put(orderNo, o);
        return o;
    }

    private Map<String, Object> order(long memberId, String orderNo) {
        Map<String, Object> o = orders.get(orderNo);
        if (o == null || num(o.get("member_id")) != memberId) throw new ApiError(5002, "unknown order");
        return o;
    }

    private void own(long memberId, Map<String, Object> ref) {
        long type = num(ref.get("item_type"));
        long id = num(ref.get(ref.containsKey("item_id") ? "item_id" : "id"));
        Map<String, Object> g = goods(type, id);
        for (Map<String, Object> r : records.get(memberId)) {
            if (num(r.get("type")) == type && num(r.get("id")) == id) return;
        }
        String p = type == 1 ? "book_" : "series_";
        records.get(memberId).add(map("id", id, "type", type, "identifier", g.get(p + "identifier"),
                "company_id", g.get("company_id"), "company_identifier", g.get("company_identifier"),
                "name", g.get(p + "name"), "price", g.get(p + "price"), "cover", g.get(p + "cover"),
                "author", type == 1 ? g.get("book_author") : "", "goods_type", g.get(p + "type"), "time", now(),
                "start_time", now(), "expiration_time", FOREVER, "period_goods_id", num(ref.get("period_goods_id"))));
    }

    private Map<String, Object> goods(long type, long id) {
        return type == 1 ? books.get(id) : type == 2 ? series.get(id) : null;
    }

    // A series carries its period plans with the member's buy records; none when no member is signed in.
    private Map<String, Object> item(Long memberId, long type, long id) {
        Map<String, Object> item = map("item_type", type, type == 1 ? "book" : "series", goods(type, id));
        if (type == 2) {
            Map<String, Object> s = new LinkedHashMap<>(series.get(id));
            s.put("series_periods", memberId == null ? new ArrayList<>() : periods(memberId, 2, id, s.get("series_periods")));
            item.put("series", s);
            List<Object> list = new ArrayList<>();
            for (String bookId : String.valueOf(series.get(id).get("series_book_id")).split(",")) {
                list.add(books.get(Long.parseLong(bookId.trim())));
            }
            item.put("books", list);
        }
        return item;
    }

    private Map<String, Object> member(Map<String, Object> a, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : new String[]{"member_id", "member_type", "group_id", "role", "name", "nickname", "avatar"}) {
            m.put(key, a.get(key));
        }
        m.put("token", token);
        List<Object> shelf = new ArrayList<>();
        long id = num(a.get("member_id"));
        for (Map<String, Object> r : records.get(id)) shelf.add(item(id, num(r.get("type")), num(r.get("id"))));
        m.put("shelf", shelf);
        return m;
    }

    private Map<String, Object> byName(String name) {
        for (Map<String, Object> a : accounts.values()) {
            if (a.get("name").equals(name)) return a;
        }
        return null;
    }

    private String issueToken(long memberId) {
        String token = randomHex(16);
        tokens.put(token, memberId);
        return token;
    }

    private long auth(Map<String, String> f) {
        Long id = tokens.get(f.get("token"));
        if (id == null || id != num(f.get("member_id"))) throw new ApiError(1003, "not signed in");
        return id;
    }

    private void resource(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/res/".length());
        byte[] data = uploads.get(path);
        File file = new File(resDir, path);
        if (data == null && !path.contains("..") && file.isFile()) data = Files.readAllBytes(file.toPath());
        if (data == null) {
            send(ex, 404, null, new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (!m.matches()) {
            send(ex, 200, type == null ? "application/octet-stream" : type, data);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, null, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, type == null ? "application/octet-stream" : type,
                Arrays.copyOfRange(data, (int) from, (int) to + 1));
    }

    private static byte[] readForm(HttpExchange ex, Map<String, String> form) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        readUrlEncoded(ex.getRequestURI().getRawQuery(), form);
        if (type == null || !type.startsWith("multipart/form-data")) {
            readUrlEncoded(body, form);
            return null;
        }
        byte[] file = null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            if (part.substring(0, head).contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static void readUrlEncoded(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static HttpHandler guard(HttpHandler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        };
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(((String) settings.get("sign_key")).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) {
        return hex(digest("SHA-256", text.getBytes(StandardCharsets.UTF_8)));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }

    private static void addIfContains(List<Object> names, String name, String keyword) {
        if (name.toLowerCase(Locale.ROOT).contains(keyword)) names.add(name);
    }

    private static Object load(File dir, String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String text(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static long num(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private void addMedia(File dataDir) throws IOException {
        Map<String, Object> media = (Map<String, Object>) load(dataDir, "media.json");
        for (Object o : (List<Object>) media.get("books")) {
            books.put(num(((Map<String, Object>) o).get("book_id")), (Map<String, Object>) o);
        }
        codes.putAll((Map<String, Object>) media.get("codes"));
    }

    // HLS videos of the media books: /res/hls/<book>/<lesson>.m3u8 and .key need the owner's token as "key"; the
    // segments /res/hls/<book>/<lesson>/<n>.ts are AES-128 encrypted with that key, and <lesson>.zip holds them all.
    @SuppressWarnings("unchecked")
    private void hls(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/res/hls/".length()).split("/");
        Map<String, String> query = new HashMap<>();
        readUrlEncoded(ex.getRequestURI().getRawQuery(), query);
        long bookId = num(path[0]);
        String name = path[path.length - 1];
        long lessonId = num(path[1].replaceAll("\\..*", ""));
        List<Object> segments = null;
        Map<String, Object> book = books.get(bookId);
        for (Object o : book == null || book.get("lessons") == null ? new ArrayList<>() : (List<Object>) book.get("lessons")) {
            if (num(((Map<String, Object>) o).get("lesson_id")) == lessonId) segments = (List<Object>) ((Map<String, Object>) o).get("segments");
        }
        boolean owner = false;
        synchronized (this) {
            Long member = tokens.get(query.get("key"));
            for (Map<String, Object> r : member == null ? new ArrayList<Map<String, Object>>() : records.get(member)) {
                owner |= num(r.get("type")) == 1 && num(r.get("id")) == bookId;
            }
        }
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/res/hls/" + bookId + "/" + lessonId;
        byte[] key = Arrays.copyOf(sign("hls/" + bookId + "/" + lessonId).getBytes(StandardCharsets.UTF_8), 16);
        if (segments == null) {
            send(ex, 404, null, new byte[0]);
        } else if (path.length == 3 && name.matches("\\d+\\.ts") && num(name.replace(".ts", "")) < segments.size()) {
            send(ex, 200, "video/mp2t", segment(key, lessonId, name));
        } else if (name.endsWith(".zip")) {
            Map<String, Object> files = new LinkedHashMap<>();
            for (int i = 0; i < segments.size(); i++) files.put(i + ".ts", segment(key, lessonId, i + ".ts"));
            send(ex, 200, "application/zip", zip(files));
        } else if (path.length == 2 && !owner) {
            send(ex, 403, null, new byte[0]);
        } else if (name.endsWith(".key")) {
            send(ex, 200, "application/octet-stream", key);
        } else if (name.endsWith(".m3u8")) {
            StringBuilder lines = new StringBuilder();
            double longest = 0;
            for (int i = 0; i < segments.size(); i++) {
                double seconds = ((Number) segments.get(i)).doubleValue();
                longest = Math.max(longest, seconds);
                lines.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%s/%d.ts\n", seconds, base, i));
            }
            String m3u8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(longest)
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-KEY:METHOD=AES-128,URI=\"" + base + ".key?key=" + query.get("key")
                    + "\",IV=0x00000000000000000000000000000000\n" + lines + "#EXT-X-ENDLIST\n";
            send(ex, 200, "application/vnd.apple.mpegurl", m3u8.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, null, new byte[0]);
        }
    }

    private static byte[] segment(byte[] key, long lessonId, String name) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(("lesson " + lessonId + " " + name).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
