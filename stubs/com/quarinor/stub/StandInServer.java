/*
 * Stand-in for the app's backend (network/HHApi.kt names https://api.readingapp.example/api/v1/, which
 * can't be had here). A small working server on the JDK's HTTP server, state in memory: accounts and
 * guests, activation and reset codes (written to the log, where a mail would go), bearer tokens that
 * expire, refresh and logout, profile fields and avatars, reading progress per verse with chapter, book
 * and testament progress computed from the book list that the app ships, the timeline per day and the
 * latest logs. Run: StandInServer [port] [assets folder], the port also from -Dstub.port (8080 by default);
 * -Dstub.tokenSeconds sets how long a token lives.
 */
package com.quarinor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public final class StandInServer {
    private static final Logger LOG = Logger.getLogger("stand-in");
    private static final String PREFIX = "/api/v1/";
    private static final Gson GSON = new Gson();

    /** A mail the server would have sent: the activation and reset codes go out this way. */
    public static final class Mail {
        public final String to;
        public final String code;

        Mail(String to, String code) {
            this.to = to;
            this.code = code;
        }
    }

    private static final class User {
        int id;
        String username;
        String email;
        String password;
        boolean active;
        boolean guest;
        String fullName;
        String nationality;
        Integer gender;
        String birthday;
        String langProfile = "en";
        String langBible = "in";
        String avatar;
        byte[] avatarBytes;
        String joinAt = LocalDate.now().toString();
        String activationCode;
        final Set<Long> read = new TreeSet<>();
        final TreeMap<String, String> timeline = new TreeMap<>();
        final List<String[]> logs = new ArrayList<>();
    }

    private static final class Token {
        final int userId;
        final long expiresAt;
        boolean revoked;

        Token(int userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    /** One book of the shipped list: names by content language and verse counts per chapter. */
    private static final class Book {
        int id;
        int testament;
        final Map<String, String[]> names = new HashMap<>();
        int[] verses;
    }

    private final HttpServer server;
    private final Map<Integer, Book> books = new TreeMap<>();
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final List<Mail> mailbox = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    public StandInServer(int port, Path assets) throws IOException {
        loadBooks(assets.resolve("data-en.json"), "en");
        loadBooks(assets.resolve("data-in.json"), "in");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
        Path assets = Paths.get(args.length > 1 ? args[1] : "src/main/assets");
        StandInServer stub = new StandInServer(port, assets).start();
        LOG.info("stand-in backend at " + stub.url());
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app takes as its system property quarinor.api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    /** The mails sent so far, oldest first. */
    public synchronized List<Mail> mailbox() {
        return new ArrayList<>(mailbox);
    }

    private void loadBooks(Path file, String language) throws IOException {
        JsonObject root = GSON.fromJson(Files.readString(file), JsonObject.class);
        for (JsonElement element : root.getAsJsonArray("data")) {
            JsonObject data = element.getAsJsonObject();
            Book book = books.computeIfAbsent(data.get("id").getAsInt(), id -> new Book());
            book.id = data.get("id").getAsInt();
            book.testament = data.get("testament_id").getAsInt();
            book.names.put(language, new String[]{data.get("name").getAsString(), data.get("abbreviation").getAsString()});
            JsonArray clauses = data.getAsJsonArray("clauses");
            book.verses = new int[clauses.size()];
            for (int i = 0; i < clauses.size(); i++) {
                book.verses[i] = clauses.get(i).getAsJsonObject().get("verses").getAsInt();
            }
        }
    }

    private static final class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(PREFIX)) {
                reply = new Reply(404, message("Not found."));
            } else {
                reply = route(exchange, exchange.getRequestMethod(), path.substring(PREFIX.length()));
            }
        } catch (RuntimeException e) {
            LOG.warning("failed: " + e);
            reply = new Reply(500, message("Server error."));
        }
        byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Reply route(HttpExchange exchange, String method, String path) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = type.startsWith("application/x-www-form-urlencoded") ? parseForm(raw) : Map.of();
        String[] parts = path.split("/");
        if (method.equals("POST")) {
            switch (path) {
                case "public/auth/register": return register(exchange, form);
                case "public/auth/activate-account": return activate(form);
                case "public/auth/resend-activation-code": return resend(form);
                case "public/auth/login": return login(form);
                case "public/auth/guest/register": return guest();
                case "public/auth/login/merge": return merge(exchange, form);
                case "public/auth/refresh": return refresh(exchange);
                case "public/auth/send-reset-code": return sendResetCode(form);
                default: break;
            }
        }
        User user = authorized(exchange);
        if (user == null) {
            return new Reply(401, message("Unauthenticated."));
        }
        if (method.equals("POST")) {
            switch (path) {
                case "private/auth/logout": return logout(exchange);
                case "private/auth/update": return update(user, form);
                case "private/auth/reset-email": return resetEmail(user, form);
                case "private/auth/change/password": return changePassword(user, form);
                case "private/auth/upload/avatar": return uploadAvatar(user, type, raw);
                case "save/progress": return saveProgress(user, new String(raw, StandardCharsets.UTF_8));
                case "completed/progress":
                    user.read.clear();
                    return new Reply(200, Map.of("messages", "Progress was reset."));
                default: break;
            }
        } else if (method.equals("GET")) {
            if (path.equals("home")) return new Reply(200, home(user));
            if (path.equals("private/auth/latest/logs")) return new Reply(200, latestLogs(user));
            if (parts.length == 3 && path.startsWith("list/testament/")) return new Reply(200, testament(user, Integer.parseInt(parts[2])));
            if (parts.length == 3 && path.startsWith("list/scriptures/")) return new Reply(200, chapters(user, Integer.parseInt(parts[2])));
            if (parts.length == 4 && path.startsWith("list/scriptures/")) {
                return new Reply(200, verses(user, Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
            }
            if (parts.length == 4 && path.startsWith("list/progress/")) {
                return new Reply(200, timeline(user, Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
            }
        }
        return new Reply(404, message("Not found."));
    }

    // ---- accounts ----

    private Reply register(HttpExchange exchange, Map<String, String> form) {
        String username = form.getOrDefault("username", "").trim();
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        String password = form.getOrDefault("password", "");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (username.isEmpty()) errors.put("username", List.of("The username field is required."));
        else if (findByName(username) != null) errors.put("username", List.of("The username has already been taken."));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", List.of("The email must be a valid email address."));
        else if (findByEmail(email) != null) errors.put("email", List.of("The email has already been taken."));
        if (password.length() < 8) errors.put("password", List.of("The password must be at least 8 characters."));
        else if (!password.equals(form.get("password_confirmation"))) errors.put("password", List.of("The password confirmation does not match."));
        if (!errors.isEmpty()) return invalid(errors);
        User user = new User();
        user.id = ids.incrementAndGet();
        user.username = username;
        user.email = email;
        user.password = password;
        User guest = authorized(exchange);
        if (guest != null && guest.guest) {
            moveProgress(guest, user);
        }
        users.put(user.id, user);
        sendActivationCode(user);
        return new Reply(200, status("Registered. The activation code was sent to " + email + "."));
    }

    private Reply activate(Map<String, String> form) {
        User user = findByEmail(decodeEmail(form.get("email")));
        if (user == null) return invalid(Map.of("email", List.of("We can't find a user with that e-mail address.")));
        if (user.active) return invalid(Map.of("email", List.of("The account is already active.")));
        if (!String.valueOf(form.get("activation_code")).equals(user.activationCode)) {
            return invalid(Map.of("email", List.of("The activation code is invalid.")));
        }
        user.active = true;
        user.activationCode = null;
        return new Reply(200, authentication(user));
    }

    private Reply resend(Map<String, String> form) {
        User user = findByEmail(decodeEmail(form.get("email")));
        if (user == null) return invalid(Map.of("email", List.of("We can't find a user with that e-mail address.")));
        if (user.active) return invalid(Map.of("email", List.of("The account is already active.")));
        sendActivationCode(user);
        return new Reply(200, status("A new activation code was sent to " + user.email + "."));
    }

    private Reply login(Map<String, String> form) {
        User user = findByEmail(form.getOrDefault("login", "").trim().toLowerCase());
        if (user == null || !user.password.equals(form.get("password"))) {
            return new Reply(401, message("These credentials do not match our records."));
        }
        if (!user.active) return new Reply(403, message("Please activate your account first."));
        return new Reply(200, authentication(user));
    }

    private Reply guest() {
        User user = new User();
        user.id = ids.incrementAndGet();
        user.guest = true;
        user.active = true;
        user.username = "Guest " + user.id;
        users.put(user.id, user);
        return new Reply(200, authentication(user));
    }

    private Reply merge(HttpExchange exchange, Map<String, String> form) {
        User guest = authorized(exchange);
        if (guest == null) return new Reply(401, message("Unauthenticated."));
        Reply login = login(form);
        if (login.code != 200) return login;
        User user = findByEmail(form.get("login").trim().toLowerCase());
        if (guest.guest && guest != user) {
            moveProgress(guest, user);
            users.remove(guest.id);
        }
        tokens.get(bearer(exchange)).revoked = true;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("merge_from_user_id", guest.id);
        body.put("merged_to_user_id", user.id);
        body.put("message", "Signed in.");
        body.put("token", issueToken(user));
        return new Reply(200, body);
    }

    private Reply refresh(HttpExchange exchange) {
        Token old = tokens.get(String.valueOf(bearer(exchange)));
        if (old == null || old.revoked || !users.containsKey(old.userId)) {
            return new Reply(401, message("The token can't be refreshed."));
        }
        old.revoked = true;
        return new Reply(200, authentication(users.get(old.userId)));
    }

    private Reply logout(HttpExchange exchange) {
        tokens.get(bearer(exchange)).revoked = true;
        return new Reply(200, status("Signed out."));
    }

    private Reply sendResetCode(Map<String, String> form) {
        User user = findByEmail(form.getOrDefault("email", "").trim().toLowerCase());
        if (user == null || user.guest) return invalid(Map.of("email", List.of("We can't find a user with that e-mail address.")));
        mail(user.email, code());
        return new Reply(200, status("We have sent a password reset code to " + user.email + "."));
    }

    private Reply update(User user, Map<String, String> form) {
        if (form.containsKey("username")) {
            User other = findByName(form.get("username"));
            if (other != null && other != user) return invalid(Map.of("username", List.of("The username has already been taken.")));
            user.username = form.get("username");
        }
        if (form.containsKey("full_name")) user.fullName = form.get("full_name");
        if (form.containsKey("nationality")) user.nationality = form.get("nationality");
        if (form.containsKey("gender")) user.gender = Integer.parseInt(form.get("gender"));
        if (form.containsKey("birthday")) user.birthday = form.get("birthday");
        if (form.containsKey("lang_profile")) user.langProfile = form.get("lang_profile");
        if (form.containsKey("lang_bible")) user.langBible = form.get("lang_bible");
        return new Reply(200, status("Your profile was updated."));
    }

    private Reply resetEmail(User user, Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return invalid(Map.of("email", List.of("The email must be a valid email address.")));
        User other = findByEmail(email);
        if (other != null && other != user) return invalid(Map.of("email", List.of("The email has already been taken.")));
        user.email = email;
        return new Reply(200, status("Your e-mail was changed."));
    }

    private Reply changePassword(User user, Map<String, String> form) {
        if (!user.password.equals(form.get("old_password"))) return invalid(Map.of("password", List.of("The old password is incorrect.")));
        String password = form.getOrDefault("new_password", "");
        if (password.length() < 8) return invalid(Map.of("password", List.of("The password must be at least 8 characters.")));
        if (!password.equals(form.get("new_password_confirmation"))) return invalid(Map.of("password", List.of("The password confirmation does not match.")));
        user.password = password;
        return new Reply(200, status("Your password was changed."));
    }

    private Reply uploadAvatar(User user, String type, byte[] raw) {
        int at = type.indexOf("boundary=");
        if (at < 0) return invalid(Map.of("file", List.of("The file is required.")));
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.contains("name=\"file\"")) continue;
            String head = part.substring(0, end);
            String content = part.substring(end + 4, part.length() - 2);
            int name = head.indexOf("filename=\"");
            String fileName = name < 0 ? "avatar" : head.substring(name + 10, head.indexOf('"', name + 10));
            user.avatarBytes = content.getBytes(StandardCharsets.ISO_8859_1);
            user.avatar = "avatars/" + user.id + "/" + fileName;
            return new Reply(200, status("Your picture was uploaded."));
        }
        return invalid(Map.of("file", List.of("The file is required.")));
    }

    // ---- progress ----

    private Reply saveProgress(User user, String json) {
        JsonObject body = GSON.fromJson(json, JsonObject.class);
        for (JsonElement scriptureElement : body.getAsJsonArray("scriptures")) {
            JsonObject scripture = scriptureElement.getAsJsonObject();
            Book book = books.get(scripture.get("id").getAsInt());
            if (book == null) return invalid(Map.of("scriptures", List.of("The book does not exist.")));
            JsonArray clauses = scripture.getAsJsonArray("clauses");
            for (int chapter = 1; clauses.size() == 0 && chapter <= book.verses.length; chapter++) {
                markChapter(user, book, chapter);
            }
            for (JsonElement clauseElement : clauses) {
                JsonObject clause = clauseElement.getAsJsonObject();
                int chapter = clause.get("id").getAsInt();
                if (chapter < 1 || chapter > book.verses.length) return invalid(Map.of("scriptures", List.of("The chapter does not exist.")));
                JsonArray verses = clause.getAsJsonArray("verses");
                if (verses.size() == 0) markChapter(user, book, chapter);
                for (JsonElement verse : verses) {
                    int number = verse.getAsInt();
                    if (number >= 1 && number <= book.verses[chapter - 1]) user.read.add(key(book.id, chapter, number));
                }
            }
        }
        String text = body.get("text").getAsString();
        String today = LocalDate.now().toString();
        user.timeline.merge(today, text, (old, added) -> old + ";" + added);
        user.logs.add(0, new String[]{text, today});
        return new Reply(200, Map.of("messages", "Progress saved."));
    }

    private void markChapter(User user, Book book, int chapter) {
        for (int verse = 1; verse <= book.verses[chapter - 1]; verse++) user.read.add(key(book.id, chapter, verse));
    }

    private Map<String, Object> home(User user) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("avatar", user.avatar);
        body.put("email", user.guest ? "" : user.email);
        body.put("birthday", user.birthday);
        body.put("commit_days", daysInARow(user));
        body.put("full_name", user.fullName);
        body.put("gender", user.gender == null ? null : String.valueOf(user.gender));
        body.put("gender_type", user.gender == null ? null : user.gender == 1 ? "Male" : "Female");
        body.put("join_at", user.joinAt);
        body.put("lang_bible", user.langBible);
        body.put("lang_profile", user.langProfile);
        body.put("name", user.username);
        body.put("nationality", user.nationality);
        body.put("new_testament_progress", percent(readIn(user, 2, 0, 0), versesIn(2, 0, 0)));
        body.put("old_testament_progress", percent(readIn(user, 1, 0, 0), versesIn(1, 0, 0)));
        body.put("total_progress", percent(readIn(user, 0, 0, 0), versesIn(0, 0, 0)));
        return body;
    }

    private Map<String, Object> testament(User user, int testament) {
        List<Object> data = new ArrayList<>();
        for (Book book : books.values()) {
            if (book.testament != testament) continue;
            String[] name = book.names.getOrDefault(user.langBible, book.names.get("en"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", book.id);
            item.put("testament_id", book.testament);
            item.put("scripture", name[0]);
            item.put("abbreviation", name[1]);
            item.put("progress", percent(readIn(user, 0, book.id, 0), versesIn(0, book.id, 0)));
            data.add(item);
        }
        return Map.of("data", data);
    }

    private Map<String, Object> chapters(User user, int bookId) {
        List<Object> data = new ArrayList<>();
        Book book = books.get(bookId);
        for (int chapter = 1; book != null && chapter <= book.verses.length; chapter++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("scripture_id", bookId);
            item.put("clause", chapter);
            item.put("progress", percent(readIn(user, 0, bookId, chapter), book.verses[chapter - 1]));
            data.add(item);
        }
        return Map.of("data", data);
    }

    private Map<String, Object> verses(User user, int bookId, int chapter) {
        List<Object> data = new ArrayList<>();
        Book book = books.get(bookId);
        if (book != null && chapter >= 1 && chapter <= book.verses.length) {
            for (int verse = 1; verse <= book.verses[chapter - 1]; verse++) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", bookId);
                item.put("testament_id", book.testament);
                item.put("scripture_id", bookId);
                item.put("clause", chapter);
                item.put("verse_number", verse);
                item.put("is_read", user.read.contains(key(bookId, chapter, verse)));
                item.put("counter", user.read.contains(key(bookId, chapter, verse)) ? 1 : 0);
                data.add(item);
            }
        }
        return Map.of("data", data);
    }

    private Map<String, Object> timeline(User user, int year, int month) {
        String prefix = String.format("%04d-%02d-", year, month);
        List<Object> data = new ArrayList<>();
        user.timeline.forEach((day, details) -> {
            if (day.startsWith(prefix)) data.add(Map.of("details", details, "read_at", day));
        });
        return Map.of("data", data);
    }

    private Map<String, Object> latestLogs(User user) {
        List<Object> data = new ArrayList<>();
        for (String[] log : user.logs.subList(0, Math.min(3, user.logs.size()))) {
            data.add(Map.of("detail", log[0], "updated_at", log[1]));
        }
        return Map.of("data", data);
    }

    private int daysInARow(User user) {
        LocalDate day = LocalDate.now();
        if (!user.timeline.containsKey(day.toString())) day = day.minusDays(1);
        int days = 0;
        while (user.timeline.containsKey(day.toString())) {
            days++;
            day = day.minusDays(1);
        }
        return days;
    }

    /** Verses read by the user, narrowed to a testament, a book and a chapter where those are not 0. */
    private int readIn(User user, int testament, int bookId, int chapter) {
        int count = 0;
        for (long key : user.read) {
            int b = (int) (key / 1_000_000);
            if (testament != 0 && books.get(b).testament != testament) continue;
            if (bookId != 0 && b != bookId) continue;
            if (chapter != 0 && (key / 1000) % 1000 != chapter) continue;
            count++;
        }
        return count;
    }

    private int versesIn(int testament, int bookId, int chapter) {
        int count = 0;
        for (Book book : books.values()) {
            if ((testament != 0 && book.testament != testament) || (bookId != 0 && book.id != bookId)) continue;
            for (int i = 0; i < book.verses.length; i++) {
                if (chapter == 0 || chapter == i + 1) count += book.verses[i];
            }
        }
        return count;
    }

    private static double percent(int read, int all) {
        return all == 0 ? 0.0 : BigDecimal.valueOf(read * 100.0 / all).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static long key(int book, int chapter, int verse) {
        return book * 1_000_000L + chapter * 1000L + verse;
    }

    private static void moveProgress(User from, User to) {
        to.read.addAll(from.read);
        from.timeline.forEach((day, details) -> to.timeline.merge(day, details, (a, b) -> a + ";" + b));
        to.logs.addAll(0, from.logs);
    }

    // ---- helpers ----

    private User authorized(HttpExchange exchange) {
        Token token = tokens.get(String.valueOf(bearer(exchange)));
        if (token == null || token.revoked || token.expiresAt < System.currentTimeMillis()) return null;
        return users.get(token.userId);
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private Map<String, Object> authentication(User user) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("access_token", issueToken(user));
        body.put("expires_in", String.valueOf(tokenSeconds()));
        body.put("token_type", "bearer");
        body.put("user_id", user.id);
        body.put("name", user.username);
        return body;
    }

    private String issueToken(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, new Token(user.id, System.currentTimeMillis() + tokenSeconds() * 1000));
        return token;
    }

    private void sendActivationCode(User user) {
        user.activationCode = code();
        mail(user.email, user.activationCode);
    }

    /** How long a new token lives: the system property stub.tokenSeconds, an hour by default. */
    private static long tokenSeconds() {
        return Long.getLong("stub.tokenSeconds", 3600);
    }

    private String code() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private synchronized void mail(String to, String code) {
        mailbox.add(new Mail(to, code));
        LOG.info("mail to " + to + ": your code is " + code);
    }

    private User findByEmail(String email) {
        for (User user : users.values()) if (!user.guest && user.email.equalsIgnoreCase(String.valueOf(email))) return user;
        return null;
    }

    private User findByName(String name) {
        for (User user : users.values()) if (user.username.equalsIgnoreCase(name)) return user;
        return null;
    }

    /** The app sends the e-mail of activate and resend as URL-safe Base64, padded, with a newline. */
    private static String decodeEmail(String encoded) {
        try {
            return new String(Base64.getUrlDecoder().decode(String.valueOf(encoded).trim()), StandardCharsets.UTF_8).trim().toLowerCase();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static Reply invalid(Map<String, List<String>> errors) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", errors.values().iterator().next().get(0));
        body.put("errors", errors);
        return new Reply(422, body);
    }

    private static Map<String, Object> message(String text) {
        return Map.of("message", text);
    }

    private static Map<String, Object> status(String text) {
        return Map.of("status", "success", "message", text);
    }

    private static Map<String, String> parseForm(byte[] raw) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(raw, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
