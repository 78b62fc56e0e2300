/*
 * Stand-in for the app's backend, which cannot be had: the state and rules behind BackendServer's
 * endpoints. Accounts, sessions, spaces with their folder trees, uploaded files, the release and the
 * front-end error log are kept in memory; file contents are written to the storage folder.
 */
package com.alranix.stub.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Handles each request through the synchronized handle method, which sends a known path to its
 * private method and gives null for any other path; the session methods find the account through
 * the sid cookie that wechatLogin sets, and the public synchronized methods at the end prepare and
 * read back the same state.
 */
public class Backend {

    /** err values: 0 success, 1 no or expired session (RequestController.SESSION_TIMEOUT). */
    static final int OK = 0, NO_SESSION = 1, BAD_REQUEST = 2, REFUSED = 3, NOT_FOUND = 4, NOT_READY = 5;

    public static class Request {
        public String baseUrl;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public static class Reply {
        int err;
        String msg;
        Object data;
        final List<String> cookies = new ArrayList<>();

        Reply(int err, String msg, Object data) {
            this.err = err;
            this.msg = msg;
            this.data = data;
        }
    }

    static class HeldFile {
        final File file;
        final String name;

        HeldFile(File file, String name) {
            this.file = file;
            this.name = name;
        }
    }

    static class Account {
        int passportId;
        String phone, password, name, avatarUrl, wechatCode;
        Space personal;
        int lastVisit;
        String officeSort = "";
    }

    static class Space {
        int quqiId, quqiType;
        String name, iconUrl;
        boolean team;
        Account admin;
        final Set<Account> members = new LinkedHashSet<>();
        final Map<Integer, Node> nodes = new LinkedHashMap<>();
        int nextNode = 1;
        int vodQuality = 1, vodSize = 100, vodTime = 60;
    }

    static class Node {
        int nid, parentId, version = 1;
        String name, fileKey;
        boolean dir;
        long size;
    }

    static class Ticket {
        Space space;
        int parentId;
        String name;
        Node replace;
        long size;
    }

    static class Release {
        String appVer, changeLog, fileKey;
        int build;
        boolean force;
    }

    static class Session {
        Account account;
        final Set<String> clientIds = new LinkedHashSet<>();
    }

    static final int TREE_ID = 1;
    static final int ROOT_NODE = 0;

    private final File storageDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<Integer, Space> spaces = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> usedWechatCodes = new HashSet<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, HeldFile> heldFiles = new HashMap<>();
    private final Map<String, Release> releases = new HashMap<>();
    private final List<String> errorLogs = new ArrayList<>();
    private int nextPassportId = 10001;
    private int nextSpaceId = 50001;

    Backend(File storageDir) {
        this.storageDir = storageDir;
        storageDir.mkdirs();
    }

    synchronized Reply handle(String path, Request r) throws IOException {
        switch (path) {
            case "/auth/code": return verifyCode(r);
            case "/auth/person/register/check": return registerCheck(r);
            case "/auth/person/register": return register(r);
            case "/api/checkpassportsync": return checkPassport(r);
            case "/auth/wechat/mobile/login": return wechatLogin(r);
            case "/push/bindappclientid": return bindClient(r, true);
            case "/push/unbindappclientid": return bindClient(r, false);
            case "/auth/initdata": return initData(r);
            case "/auth/getPriorityVisitQuqiId": return lastVisit(r);
            case "/api/dir/ls": return listDir(r);
            case "/api/dir/mkDir": return makeDir(r);
            case "/api/doc/checkUploadFile": return checkUpload(r);
            case "/api/doc/upload": return upload(r);
            case "/auth/account/setavatarurl": return setAvatar(r, true);
            case "/auth/company/setIcon": return setAvatar(r, false);
            case "/api/vod/getVodQuality": return videoParams(r);
            case "/task/getFrontErrorLog": return errorLog(r);
            case "/api/checkUpdate": return checkUpdate(r);
            default: return null;
        }
    }

    // ---- accounts ----

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private Reply verifyCode(Request r) {
        String phone = r.get("phone");
        if (!isPhone(phone)) return new Reply(BAD_REQUEST, "手机号格式不正确", null);
        if ("register".equals(r.get("type")) && accountsByPhone.containsKey(phone)) {
            return new Reply(REFUSED, "该手机号已注册", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(phone, code);
        // The code is only printed to standard output and kept for sentCode to read back; no SMS
        // goes out, unlike the real service, whose code the user gets by SMS.
        System.out.println("[backend] verify code for " + phone + ": " + code);
        return new Reply(OK, "验证码已发送", null);
    }

    private Reply registerCheck(Request r) {
        String phone = r.get("phone");
        if (!isPhone(phone)) return new Reply(BAD_REQUEST, "手机号格式不正确", null);
        if (accountsByPhone.containsKey(phone)) return new Reply(REFUSED, "该手机号已注册", null);
        return new Reply(OK, "可以注册", null);
    }

    private Reply register(Request r) {
        String phone = r.get("phone");
        String code = verifyCodes.get(phone);
        if (accountsByPhone.containsKey(phone)) return new Reply(REFUSED, "该手机号已注册", null);
        if (code == null || !code.equals(r.get("validate_code"))) return new Reply(REFUSED, "验证码错误", null);
        String name = r.get("name").trim();
        if (name.isEmpty() || name.length() > 20) return new Reply(BAD_REQUEST, "姓名不正确", null);
        String password = r.get("password");
        if (password.length() < 6) return new Reply(BAD_REQUEST, "密码至少6位", null);
        if (!password.equals(r.get("confirm_password"))) return new Reply(BAD_REQUEST, "两次密码输入不一致", null);
        verifyCodes.remove(phone);
        Account account = createAccount(name);
        account.phone = phone;
        account.password = password;
        accountsByPhone.put(phone, account);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("personal_quqi_id", String.valueOf(account.personal.quqiId));
        return new Reply(OK, "注册成功", data);
    }

    private Account createAccount(String name) {
        Account account = new Account();
        account.passportId = nextPassportId++;
        account.name = name;
        accounts.put(account.passportId, account);
        account.personal = createSpace(name, 0, false, account);
        account.lastVisit = account.personal.quqiId;
        return account;
    }

    private Space createSpace(String name, int quqiType, boolean team, Account admin) {
        Space space = new Space();
        space.quqiId = nextSpaceId++;
        space.name = name;
        space.quqiType = quqiType;
        space.team = team;
        space.admin = admin;
        space.members.add(admin);
        Node root = new Node();
        root.nid = ROOT_NODE;
        root.parentId = -1;
        root.dir = true;
        root.name = name;
        space.nodes.put(ROOT_NODE, root);
        spaces.put(space.quqiId, space);
        return space;
    }

    private Reply checkPassport(Request r) {
        Space space = spaces.get(r.getInt("quqi_id", -1));
        if (space == null || space.team) return new Reply(NOT_READY, "账户同步中", null);
        return new Reply(OK, "ok", null);
    }

    private Reply wechatLogin(Request r) {
        String code = r.get("code");
        int appId = r.getInt("wechat_app_id", -1);
        if (appId < 3000 || appId > 3002) return new Reply(BAD_REQUEST, "未知的应用", null);
        if (code.isEmpty() || "null".equals(code)) return new Reply(BAD_REQUEST, "缺少code", null);
        // Any non-empty code that has not been used before is accepted and tied to an account
        // here; it is never redeemed with WeChat's servers, which a real WeChat login needs to
        // learn who the user is.
        if (!usedWechatCodes.add(code)) return new Reply(REFUSED, "code已使用", null);
        Account account = null;
        for (Account a : accounts.values()) {
            if (code.equals(a.wechatCode)) account = a;
        }
        if (account == null) {
            account = createAccount("微信用户" + nextPassportId);
            account.wechatCode = code;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session();
        session.account = account;
        sessions.put(sid, session);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("passport_id", account.passportId);
        data.put("name", account.name);
        Reply reply = new Reply(OK, "登录成功", data);
        reply.cookies.add("sid=" + sid + "; Path=/; HttpOnly");
        reply.cookies.add("passport_id=" + account.passportId + "; Path=/");
        return reply;
    }

    private Session session(Request r) {
        String sid = r.cookies.get("sid");
        return sid == null ? null : sessions.get(sid);
    }

    private static Reply noSession() {
        return new Reply(NO_SESSION, "请先登录", null);
    }

    private Reply bindClient(Request r, boolean bind) {
        Session session = session(r);
        if (session == null) return noSession();
        String clientId = r.get("client_id");
        if (clientId.isEmpty()) return new Reply(BAD_REQUEST, "缺少client_id", null);
        if (bind) {
            session.clientIds.add(clientId);
        } else {
            session.clientIds.remove(clientId);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("client_ids", new ArrayList<>(session.clientIds));
        return new Reply(OK, "ok", data);
    }

    // ---- spaces and folders ----

    private Reply initData(Request r) {
        Session session = session(r);
        if (session == null) return noSession();
        Account account = session.account;
        Map<String, Object> personal = new LinkedHashMap<>();
        personal.put("name", account.name);
        personal.put("quqi_id", account.personal.quqiId);
        personal.put("is_admin", true);
        List<Object> teams = new ArrayList<>();
        for (Space space : spaces.values()) {
            if (!space.team || !space.members.contains(account)) continue;
            Map<String, Object> team = new LinkedHashMap<>();
            team.put("quqi_type", space.quqiType);
            team.put("name", space.name);
            team.put("quqi_id", space.quqiId);
            team.put("company_id", space.quqiId);
            team.put("user_name", account.name);
            team.put("icon_url", space.iconUrl);
            team.put("is_admin", space.admin == account);
            teams.add(team);
        }
        Map<String, Object> nodeInfo = new LinkedHashMap<>();
        nodeInfo.put("quqi_id", account.lastVisit);
        nodeInfo.put("node_id", ROOT_NODE);
        nodeInfo.put("tree_id", TREE_ID);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("passport_id", account.passportId);
        data.put("passport_name", account.name);
        data.put("personal", personal);
        data.put("public", teams);
        data.put("last_visit_quqi_id", account.lastVisit);
        data.put("node_info", nodeInfo);
        data.put("quqi_office_sort", account.officeSort);
        data.put("is_new_register", false);
        return new Reply(OK, "ok", data);
    }

    private Reply lastVisit(Request r) {
        Session session = session(r);
        if (session == null) return noSession();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("quqi_id", session.account.lastVisit);
        return new Reply(OK, "ok", data);
    }

    /** The space named by quqi_id, when the session's account is a member; null otherwise. */
    private Space memberSpace(Session session, Request r) {
        Space space = spaces.get(r.getInt("quqi_id", -1));
        if (space == null || !space.members.contains(session.account)) return null;
        session.account.lastVisit = space.quqiId;
        return space;
    }

    private static Node folder(Space space, Request r, String key) {
        if (r.getInt("tree_id", TREE_ID) != TREE_ID) return null;
        Node node = space.nodes.get(r.getInt(key, ROOT_NODE));
        return node != null && node.dir ? node : null;
    }

    private static Node child(Space space, int parentId, String name) {
        for (Node node : space.nodes.values()) {
            if (node.parentId == parentId && node.name.equals(name)) return node;
        }
        return null;
    }

    private static Map<String, Object> listing(Space space, Node folder) {
        List<Object> dirs = new ArrayList<>();
        for (Node node : space.nodes.values()) {
            if (node.parentId != folder.nid || !node.dir) continue;
            Map<String, Object> dir = new LinkedHashMap<>();
            dir.put("parent_id", node.parentId);
            dir.put("nid", node.nid);
            dir.put("tid", TREE_ID);
            dir.put("name", node.name);
            dir.put("is_dir", 1);
            dirs.add(dir);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("parent_id", folder.parentId);
        data.put("name", folder.name);
        data.put("node_name", folder.name);
        data.put("dir", dirs);
        return data;
    }

    private Reply listDir(Request r) {
        Session session = session(r);
        if (session == null) return noSession();
        Space space = memberSpace(session, r);
        if (space == null) return new Reply(REFUSED, "没有访问权限", null);
        Node folder = folder(space, r, "node_id");
        if (folder == null) return new Reply(NOT_FOUND, "文件夹不存在", null);
        return new Reply(OK, "ok", listing(space, folder));
    }

    private Reply makeDir(Request r) {
        Session session = session(r);
        if (session == null) return noSession();
        Space space = memberSpace(session, r);
        if (space == null) return new Reply(REFUSED, "没有访问权限", null);
        Node parent = folder(space, r, "parent_id");
        if (parent == null) return new Reply(NOT_FOUND, "文件夹不存在", null);
        String name = r.get("name").trim();
        if (name.isEmpty() || name.contains("/")) return new Reply(BAD_REQUEST, "文件夹名不正确", null);
        if (child(space, parent.nid, name) != null) return new Reply(REFUSED, "文件夹已存在", null);
        Node dir = new Node();
        dir.nid = space.nextNode++;
        dir.parentId = parent.nid;
        dir.name = name;
        dir.dir = true;
        space.nodes.put(dir.nid, dir);
        return new Reply(OK, "ok", listing(space, parent));
    }

    // ---- files ----

    /**
     * Without upload_select a same-named file is reported (check_node_name 1) and no token is given;
     * 1 replaces it as a new version, 2 keeps both and names the new one "name(n).ext".
     */
    private Reply checkUpload(Request r) {
        Session session = session(r);
        if (session == null) return noSession();
        Space space = memberSpace(session, r);
        if (space == null) return new Reply(REFUSED, "没有访问权限", null);
        Node parent = folder(space, r, "parent_id");
        if (parent == null) return new Reply(NOT_FOUND, "文件夹不存在", null);
        String name = r.get("filename");
        if (name.isEmpty() || name.contains("/")) return new Reply(BAD_REQUEST, "文件名不正确", null);
        Ticket ticket = new Ticket();
        ticket.space = space;
        ticket.parentId = parent.nid;
        ticket.name = name;
        ticket.size = r.getInt("size", 0);
        Node same = child(space, parent.nid, name);
        int select = r.getInt("upload_select", -1);
        Map<String, Object> data = new LinkedHashMap<>();
        if (same != null && select == -1) {
            data.put("check_node_name", 1);
            return new Reply(OK, "存在同名文件", data);
        }
        if (same != null && select == 1) {
            if (same.dir) return new Reply(REFUSED, "存在同名文件夹", null);
            ticket.replace = same;
        } else if (same != null) {
            int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
            for (int n = 1; child(space, parent.nid, ticket.name) != null; n++) {
                ticket.name = name.substring(0, dot) + "(" + n + ")" + name.substring(dot);
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tickets.put(token, ticket);
        data.put("token", token);
        data.put("url", r.baseUrl);
        data.put("check_node_name", 0);
        return new Reply(OK, "ok", data);
    }

    private Reply upload(Request r) throws IOException {
        Ticket ticket = tickets.get(r.get("t"));
        if (ticket == null) return new Reply(REFUSED, "上传凭证无效", null);
        if (r.getInt("quqi_id", -1) != ticket.space.quqiId || r.getInt("parent_id", -1) != ticket.parentId) {
            return new Reply(REFUSED, "上传凭证与目标不符", null);
        }
        byte[] content = r.files.get("files");
        if (content == null) return new Reply(BAD_REQUEST, "缺少文件", null);
        tickets.remove(r.get("t"));
        Node node = ticket.replace;
        if (node == null) {
            node = new Node();
            node.nid = ticket.space.nextNode++;
            node.parentId = ticket.parentId;
            node.name = ticket.name;
            ticket.space.nodes.put(node.nid, node);
        } else {
            node.version++;
        }
        node.size = content.length;
        node.fileKey = hold(node.name, content);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("node_id", String.valueOf(node.nid));
        data.put("quqi_id", String.valueOf(ticket.space.quqiId));
        data.put("node_name", node.name);
        data.put("tree_id", String.valueOf(TREE_ID));
        data.put("parent_id", String.valueOf(node.parentId));
        data.put("version", node.version);
        data.put("url", r.baseUrl + "/files/" + node.fileKey);
        return new Reply(OK, "上传成功", data);
    }

    private Reply setAvatar(Request r, boolean account) throws IOException {
        Session session = session(r);
        if (session == null) return noSession();
        String uri = r.get("files");
        int comma = uri.indexOf(',');
        if (!uri.startsWith("data:image/") || comma < 0 || !uri.substring(0, comma).endsWith(";base64")) {
            return new Reply(BAD_REQUEST, "图片格式不正确", null);
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(uri.substring(comma + 1));
        } catch (IllegalArgumentException e) {
            return new Reply(BAD_REQUEST, "图片格式不正确", null);
        }
        Space team = null;
        if (!account) {
            team = spaces.get(r.getInt("quqi_id", -1));
            if (team == null || !team.team || team.admin != session.account) return new Reply(REFUSED, "没有修改权限", null);
        }
        String url = r.baseUrl + "/files/" + hold((account ? "avatar-" : "icon-") + System.nanoTime() + ".png", image);
        Map<String, Object> data = new LinkedHashMap<>();
        if (account) {
            session.account.avatarUrl = url;
            data.put("avatar_url", url);
        } else {
            team.iconUrl = url;
            data.put("icon_url", url);
        }
        return new Reply(OK, "ok", data);
    }

    private Reply videoParams(Request r) {
        Space space = spaces.get(r.getInt("quqi_id", -1));
        if (space == null) return new Reply(NOT_FOUND, "空间不存在", null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vod_quality", space.vodQuality);
        data.put("vod_size", space.vodSize);
        data.put("vod_time", space.vodTime);
        return new Reply(OK, "ok", data);
    }

    private Reply errorLog(Request r) throws IOException {
        String content = r.get("content");
        if (content.isEmpty()) return new Reply(BAD_REQUEST, "内容为空", null);
        errorLogs.add(content);
        try (OutputStream out = new FileOutputStream(new File(storageDir, "front-error.log"), true)) {
            out.write((content + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(OK, "ok", null);
    }

    /** isUpdate: 1 when the build sent is the held release's or newer, 3 for a forced update, else 2. */
    private Reply checkUpdate(Request r) {
        Release release = releases.get(r.get("packageName"));
        int build = r.getInt("build", 0);
        Map<String, Object> data = new LinkedHashMap<>();
        if (release == null || build >= release.build) {
            data.put("isUpdate", 1);
            return new Reply(OK, "已是最新版本", data);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("appVer", release.appVer);
        info.put("build", release.build);
        info.put("changeLog", release.changeLog);
        info.put("filePath", r.baseUrl + "/files/" + release.fileKey);
        data.put("isUpdate", release.force ? 3 : 2);
        data.put("versionInfo", info);
        return new Reply(OK, "ok", data);
    }

    private String hold(String name, byte[] content) throws IOException {
        String key = UUID.randomUUID().toString().replace("-", "");
        File file = new File(storageDir, key);
        Files.write(file.toPath(), content);
        heldFiles.put(key, new HeldFile(file, name));
        return key;
    }

    synchronized HeldFile heldFile(String key) {
        return heldFiles.get(key);
    }

    // ---- set up and read back by the command line and by tests ----

    /** Holds a file for download at the returned URL path (/files/key), sent under the given name. */
    public synchronized String putFile(String name, byte[] content) throws IOException {
        return "/files/" + hold(name, content);
    }

    /** Holds a release of the package; its apk is served for download. */
    public synchronized void putRelease(String packageName, String appVer, int build, String changeLog, boolean force, byte[] apk) throws IOException {
        Release release = new Release();
        release.appVer = appVer;
        release.build = build;
        release.changeLog = changeLog;
        release.force = force;
        release.fileKey = hold("app-" + appVer + ".apk", apk);
        releases.put(packageName, release);
    }

    /** The last verify code sent to the phone, as the SMS would carry it. */
    public synchronized String sentCode(String phone) {
        return verifyCodes.get(phone);
    }

    public synchronized int passportIdOf(String phone) {
        Account account = accountsByPhone.get(phone);
        return account == null ? -1 : account.passportId;
    }

    /** The account a WeChat code logged in. */
    public synchronized int passportIdOfWechat(String code) {
        for (Account account : accounts.values()) {
            if (code.equals(account.wechatCode)) return account.passportId;
        }
        return -1;
    }

    /** Creates a team space administered by the account; returns its quqi_id. */
    public synchronized int createTeam(int passportId, String name, int quqiType) {
        return createSpace(name, quqiType, true, accounts.get(passportId)).quqiId;
    }

    /** The team ids, joined by commas, that initdata sends as quqi_office_sort. */
    public synchronized void setOfficeSort(int passportId, String sort) {
        accounts.get(passportId).officeSort = sort;
    }

    public synchronized int personalSpaceOf(int passportId) {
        return accounts.get(passportId).personal.quqiId;
    }

    public synchronized void setVideoParams(int quqiId, int quality, int size, int time) {
        Space space = spaces.get(quqiId);
        space.vodQuality = quality;
        space.vodSize = size;
        space.vodTime = time;
    }

    /** Client ids bound by all sessions of the account. */
    public synchronized List<String> clientIdsOf(int passportId) {
        List<String> ids = new ArrayList<>();
        for (Session session : sessions.values()) {
            if (session.account.passportId == passportId) ids.addAll(session.clientIds);
        }
        return ids;
    }

    /** Names of the files in a folder of a space, with their stored contents. */
    public synchronized Map<String, byte[]> filesIn(int quqiId, int folderId) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (Node node : spaces.get(quqiId).nodes.values()) {
            if (node.parentId == folderId && !node.dir) {
                files.put(node.name, Files.readAllBytes(heldFiles.get(node.fileKey).file.toPath()));
            }
        }
        return files;
    }

    public synchronized String avatarUrlOf(int passportId) {
        return accounts.get(passportId).avatarUrl;
    }

    public synchronized List<String> errorLogs() {
        return new ArrayList<>(errorLogs);
    }
}
