/*
 * The constructor registers one handler per API path and then calls Seed.seed. call finds the
 * handler for a path, wraps what it returns as result 0 with the data, turns a Fail thrown inside
 * it into an error map with that code, and answers an unknown path with 404; because it is
 * synchronized, only one handler runs at a time. Every handler but common/my/schoolList is given
 * the caller through Call.user, which needs user_id and refuses with code 100 without it. New ids
 * come from nextId: one past the table's largest key, never below that table's first value.
 */
package stubserver;

import static stubserver.Json.obj;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Part of the backend stand-in (see StubServer): the in-memory state and the work of each API
 * path. The caller is the user named by the user_id parameter; a uid not seen yet becomes a
 * student (identity 2) on its first call. Times are epoch seconds.
 *
 * Task rules: releasing a task gives every member of its classroom a task map (status 1 to do).
 * A student who joins later gets maps for the classroom's tasks that are still open (no deadline
 * or deadline not passed); the closed ones count as missed (history_num, missedTaskList) until
 * student/taskMap/new takes one on. map_status: 1 to do, 2 returned, 3 submitted, 4/5 graded,
 * 6 set as submitted by the teacher. Returning and grading happen only in the seed.
 */
final class Backend {
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class User { String id, name, realName = "", qq = "", token; int identity = 2, sex; long schoolId; }
    record School(long id, String name, String region) { }
    static final class Room { long id; String code, name; User teacher; final Map<String, Long> members = new LinkedHashMap<>(); }
    static final class Task { long id, releaseAt, deadlineAt; Room room; String subject, type, title, desc; int evalType; final List<Att> atts = new ArrayList<>(); }
    static final class TaskMap { long id; Task task; String uid; int status = 1, urged; Result result; final List<Back> backs = new ArrayList<>(); }
    static final class Result {
        long id, duration, firstAt, submitAt, gradedAt;
        TaskMap map;
        String content = "", advice = "";
        int late, value, publicTag = 1, canCancel;
        boolean open = true;
        final Map<String, Long> admirers = new LinkedHashMap<>(), storers = new LinkedHashMap<>();
        final List<Att> atts = new ArrayList<>();
    }
    static final class Back { String content, advice; long duration, at; int late; List<Att> atts; }
    static final class Att { long id, size; int type = 1, category; String name, path, link; }
    static final class Comment { long id, at; Result result; String uid, content, replyUid; }
    static final class Cloud { long id, parent, at, size; String name, path; boolean folder; int type; }

    final String base;
    /** Served files by decoded path ("/files/..."). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final TreeMap<Long, School> schools = new TreeMap<>();
    final TreeMap<Long, Room> rooms = new TreeMap<>();
    final TreeMap<Long, Task> tasks = new TreeMap<>();
    final TreeMap<Long, TaskMap> maps = new TreeMap<>();
    final TreeMap<Long, Result> results = new TreeMap<>();
    final TreeMap<Long, Att> atts = new TreeMap<>();
    final TreeMap<Long, Comment> comments = new TreeMap<>();
    final TreeMap<Long, Cloud> cloud = new TreeMap<>();
    final List<Object> feedback = new ArrayList<>();
    private final Map<String, BiFunction<Call, User, Object>> routes = new HashMap<>();

    Backend(String base) {
        this.base = base;
        routes();
        Seed.seed(this);
    }

    static Map<String, Object> error(int code, String msg) {
        return obj("result", code, "description", msg, "message", msg, "data", null);
    }

    synchronized Object call(String path, StubServer.Req req) {
        BiFunction<Call, User, Object> h = routes.get(path);
        if (h == null) {
            return error(404, "no such api: " + path);
        }
        Call c = new Call(req);
        try {
            return obj("result", 0, "description", "ok", "data", h.apply(c, path.equals("common/my/schoolList") ? null : c.user()));
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        }
    }

    /** Throws the refusal when bad holds. */
    static void refuse(boolean bad, int code, String msg) {
        if (bad) {
            throw new Fail(code, msg);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static <T> long nextId(TreeMap<Long, T> m, long first) {
        return m.isEmpty() ? first : Math.max(first, m.lastKey() + 1);
    }

    /** One request's parameters, with the checks every path shares. */
    final class Call {
        final StubServer.Req req;

        Call(StubServer.Req req) {
            this.req = req;
        }

        String str(String k) {
            String v = req.p.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return !str(k).isEmpty();
        }

        long num(String k) {
            try {
                return has(k) ? Long.parseLong(str(k)) : 0;
            } catch (NumberFormatException e) {
                throw new Fail(100, "参数错误: " + k);
            }
        }

        String need(String k) {
            refuse(!has(k), 100, "缺少参数: " + k);
            return str(k);
        }

        /** The caller: a uid not seen yet is a new student, as the sign-in service knows each signed-in user. */
        User user() {
            return userOrNew(need("user_id"));
        }

        /** access_time in seconds (ms accepted); none means no limit. */
        long at() {
            long a = num("access_time");
            a = a > 100000000000L ? a / 1000 : a;
            return a <= 0 ? Long.MAX_VALUE : a;
        }

        Map<String, Object> page(List<?> all) {
            int limit = (int) (num("limit") > 0 ? num("limit") : 20);
            int from = (int) Math.min(all.size(), (Math.max(1, num("page")) - 1) * limit);
            return obj("total_num", all.size(), "list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))));
        }

        Task task(User u) {
            Task t = tasks.get(num("task_id"));
            refuse(t == null, 102, "任务不存在");
            refuse(!t.room.members.containsKey(u.id), 2004, "你不在这个任务的课堂中");
            return t;
        }

        Room room(User u) {
            Room r = rooms.get(num("classroom_id"));
            refuse(r == null || !r.members.containsKey(u.id), 2004, "你不在这个课堂中");
            return r;
        }

        /** The result named by result_id, if the caller may see it (own, or submitted and public). */
        Result visible(User u) {
            Result r = results.get(num("result_id"));
            refuse(r == null || r.open || !(r.map.uid.equals(u.id) || r.publicTag == 2), 102, "作业结果不存在或未公开");
            return r;
        }

        /** The caller's open draft for task_id (instance_id for uploads names it directly). */
        Result draft(User u) {
            Result r = results.get(num("instance_id"));
            refuse(r == null || !r.map.uid.equals(u.id) || !r.open, 4001, "作业不存在或已提交");
            return r;
        }
    }

    // ---- views ----

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    String url(String path) {
        return path == null ? "" : base + Arrays.stream(path.split("/")).map(Backend::enc).collect(Collectors.joining("/"));
    }

    String avatar(User u) {
        return url("/files/avatar/" + u.id + ".png");
    }

    Map<String, Object> account(User u) {
        return obj("user_id", u.id, "identity", u.identity, "name", u.name, "nickname", u.name,
                "real_name", u.realName, "sex", u.sex, "avatar", avatar(u));
    }

    Map<String, Object> detail(User u) {
        Map<String, Object> m = account(u);
        School s = schools.get(u.schoolId);
        m.putAll(obj("token", u.token, "qq", u.qq, "school_id", u.schoolId, "school_name", s == null ? "" : s.name()));
        return m;
    }

    Map<String, Object> room(Room r, User u) {
        return obj("id", r.id, "code", r.code, "name", r.name, "creator_user_id", r.teacher.id,
                "creator_user_name", r.teacher.name, "creator_avatar", avatar(r.teacher), "student_num", r.members.size(),
                "unsubmited_task_num", mapsOf(u, r, Long.MAX_VALUE, 1).size(), "back_task_num", mapsOf(u, r, Long.MAX_VALUE, 2).size());
    }

    Map<String, Object> att(Att a) {
        return obj("attachmentId", String.valueOf(a.id), "id", String.valueOf(a.id), "aid", a.id, "name", a.name,
                "type", a.type, "category", a.category, "category_extend", "", "url", a.type == 2 ? a.link : url(a.path), "size", a.size);
    }

    List<Object> atts(List<Att> l) {
        return l.stream().map(this::att).collect(Collectors.toList());
    }

    Map<String, Object> task(Task t, TaskMap m) {
        int status = m == null ? 1 : m.status;
        return obj("id", t.id, "task_map_id", m == null ? 0 : m.id, "title", t.title, "subject_name", t.subject,
                "type_name", t.type, "desc", t.desc, "content", t.desc, "urged_num", m == null ? 0 : m.urged,
                "release_at", t.releaseAt, "deadline_at", t.deadlineAt, "evaluate_type", t.evalType,
                "map_status", status, "status", status,
                "result_evaluate_value", m != null && m.result != null && !m.result.open ? m.result.value : 0,
                "classroom_id", t.room.id, "classroom_name", t.room.name);
    }

    private static final Result NONE = new Result();

    Map<String, Object> result(TaskMap m, User viewer) {
        Task t = m.task;
        Result r = m.result != null ? m.result : NONE;
        User owner = users.get(m.uid);
        String advice = !r.advice.isEmpty() || m.backs.isEmpty() ? r.advice : m.backs.get(m.backs.size() - 1).advice;
        return obj("task_result_id", r.id, "id", r.id, "result_id", r.id, "task_id", t.id, "task_map_id", m.id,
                "user_id", owner.id, "task_title", t.title, "task_desc", t.desc, "task_release_at", t.releaseAt,
                "task_deadline_at", t.deadlineAt, "task_type_name", t.type, "task_type_subject_name", t.subject,
                "task_result_public_tag", r.publicTag, "user_name", name(owner), "user_avatar", avatar(owner),
                "duration_num", r.duration, "first_submited_at", r.firstAt, "submited_at", r.submitAt,
                "admired_num", r.admirers.size(), "stored_num", r.storers.size(),
                "comments_num", comments.values().stream().filter(c -> c.result == r).count(),
                "is_admired", r.admirers.containsKey(viewer.id) ? 1 : 0, "is_stored", r.storers.containsKey(viewer.id) ? 1 : 0,
                "content", r.content, "map_status", m.status, "can_cancel", r.canCancel, "advice", advice,
                "evaluate_type", t.evalType, "evaluate_value", r.value, "is_late", r.late, "attachments", atts(r.atts));
    }

    static String name(User u) {
        return u.realName.isEmpty() ? u.name : u.realName;
    }

    Map<String, Object> taskModel(Result r, int value) {
        return obj("task_id", r.map.task.id, "task_map_id", r.map.id, "result_id", r.id, "title", r.map.task.title, "value", value);
    }

    Map<String, Object> comment(Comment c) {
        User u = users.get(c.uid), to = users.get(c.replyUid);
        return obj("id", c.id, "result_id", c.result.id, "user_id", c.uid, "name", name(u), "avatar", avatar(u), "content", c.content,
                "reply_uid", to == null ? "" : to.id, "reply_name", to == null ? "" : name(to), "created_at", c.at);
    }

    // ---- lookups ----

    User newUser(String id, int identity, String name) {
        User u = new User();
        u.id = id;
        u.identity = identity;
        u.name = name;
        u.token = "t-" + Long.toHexString(id.hashCode() * 2654435761L);
        files.put("/files/avatar/" + id + ".png", Seed.png(64, 64, new java.awt.Color(0x3F51B5 ^ (id.hashCode() & 0xC0C0C0)), null));
        users.put(id, u);
        return u;
    }

    synchronized User userOrNew(String uid) {
        User known = users.get(uid);
        return known != null ? known : newUser(uid, 2, "同学" + uid.substring(Math.max(0, uid.length() - 4)));
    }

    TaskMap mapOf(String uid, Task t) {
        return maps.values().stream().filter(m -> m.task == t && m.uid.equals(uid)).findFirst().orElse(null);
    }

    TaskMap newMap(String uid, Task t) {
        TaskMap m = new TaskMap();
        m.id = nextId(maps, 9001);
        m.task = t;
        m.uid = uid;
        maps.put(m.id, m);
        return m;
    }

    Result newResult(TaskMap m) {
        Result r = new Result();
        r.id = nextId(results, 7001);
        r.map = m;
        m.result = r;
        results.put(r.id, r);
        return r;
    }

    Att newAtt(String name, byte[] data, String link) {
        Att a = new Att();
        a.id = nextId(atts, 71);
        a.name = name;
        if (data != null) {
            a.path = "/files/att/" + a.id + "/" + name;
            a.size = data.length;
            files.put(a.path, data);
        } else {
            a.type = 2;
            a.link = link;
        }
        atts.put(a.id, a);
        return a;
    }

    /** The caller's maps (in classrooms the caller is in, or in only), released by at, with one of the statuses (none = any). */
    List<TaskMap> mapsOf(User u, Room only, long at, Integer... statuses) {
        List<Integer> st = Arrays.asList(statuses);
        return maps.values().stream()
                .filter(m -> m.uid.equals(u.id) && m.task.room.members.containsKey(u.id) && (only == null || m.task.room == only)
                        && m.task.releaseAt <= at && (st.isEmpty() || st.contains(m.status)))
                .sorted(Comparator.comparingLong((TaskMap m) -> -m.task.releaseAt).thenComparingLong(m -> -m.task.id))
                .collect(Collectors.toList());
    }

    List<Task> missed(User u, Room only, long at) {
        return tasks.values().stream()
                .filter(t -> t.room.members.containsKey(u.id) && (only == null || t.room == only) && t.releaseAt <= at && mapOf(u.id, t) == null)
                .sorted(Comparator.comparingLong((Task t) -> -t.releaseAt))
                .collect(Collectors.toList());
    }

    Object taskPage(Call c, User u, Room only, List<TaskMap> ms) {
        Map<String, Object> p = c.page(ms.stream().map(m -> task(m.task, m)).collect(Collectors.toList()));
        p.put("history_num", missed(u, only, c.at()).size());
        return p;
    }

    Object missedPage(Call c, User u, Room only) {
        List<Task> l = missed(u, only, c.at());
        Map<String, Object> p = c.page(l.stream().map(t -> task(t, null)).collect(Collectors.toList()));
        p.put("history_num", l.size());
        return p;
    }

    static boolean excellent(Result r) {
        int type = r.map.task.evalType;
        return (r.map.status == 4 || r.map.status == 5) && !r.open
                && (type == 1 && r.value >= 1 && r.value <= 3 || type == 2 && r.value >= 90);
    }

    /** Per cent of full marks, as the score-rate chart reads it: scores are out of 100, grades run 1 (优+) to 12 (差-). */
    static double rate(Result r) {
        return r.map.task.evalType == 2 ? r.value : (13 - r.value) * 100 / 12.0;
    }

    List<Result> mine(User u, List<Room> rs) {
        return maps.values().stream().filter(m -> m.uid.equals(u.id) && rs.contains(m.task.room) && m.result != null
                && !m.result.open && m.status >= 3 && m.status <= 5).map(m -> m.result).collect(Collectors.toList());
    }

    /** Counts and monthly series for the caller over the given classrooms, from the stored maps and results. */
    Object stats(User u, List<Room> rs) {
        TreeMap<Integer, double[]> months = new TreeMap<>(); // my sum, my n, all sum, all n, my excellent, all excellent
        for (TaskMap m : maps.values()) {
            Result r = m.result;
            if (rs.contains(m.task.room) && r != null && !r.open && (m.status == 4 || m.status == 5) && m.task.evalType <= 2) {
                ZonedDateTime d = ZonedDateTime.ofInstant(Instant.ofEpochSecond(m.task.releaseAt), ZoneId.systemDefault());
                double[] s = months.computeIfAbsent(d.getYear() * 100 + d.getMonthValue(), k -> new double[6]);
                int own = m.uid.equals(u.id) ? 1 : 0;
                double e = excellent(r) ? 1 : 0;
                s[0] += own * rate(r);
                s[1] += own;
                s[2] += rate(r);
                s[3]++;
                s[4] += own * e;
                s[5] += e;
            }
        }
        long students = rs.stream().flatMap(r -> r.members.keySet().stream()).distinct().count();
        List<Object> labels = new ArrayList<>(), myRate = new ArrayList<>(), avgRate = new ArrayList<>(), myExc = new ArrayList<>(), avgExc = new ArrayList<>();
        months.forEach((k, s) -> {
            labels.add(k % 100 + "月");
            myRate.add(s[1] == 0 ? 0.0 : s[0] / s[1]);
            avgRate.add(s[2] / s[3]);
            myExc.add(s[4]);
            avgExc.add(s[5] / Math.max(1, students));
        });
        List<Result> mine = mine(u, rs);
        List<TaskMap> own = maps.values().stream().filter(m -> m.uid.equals(u.id) && rs.contains(m.task.room)).collect(Collectors.toList());
        long late = mine.stream().filter(r -> r.late == 1).count(), pub = mine.stream().filter(r -> r.publicTag == 2).count();
        Map<String, Object> ts = obj("on_time_num", mine.size() - late, "unsubmited_num", own.stream().filter(m -> m.status <= 2).count(),
                "late_num", late, "manual_submited_num", own.stream().filter(m -> m.status == 6).count());
        return obj("task_statistic", ts, "task_statistics", ts,
                "public_task_statistic", obj("private_num", mine.size() - pub, "public_num", pub),
                "public_statistics", obj("private_count", mine.size() - pub, "public_count", pub),
                "score_rate_statistic", obj("label_list", labels, "my_list", myRate, "average_list", avgRate),
                "excellent_statistic", obj("label_list", labels, "my_list", myExc, "average_list", avgExc),
                "stored_top_list", top(mine, true, 5), "admired_top_list", top(mine, false, 5));
    }

    List<Object> top(List<Result> mine, boolean stored, int n) {
        Function<Result, Integer> v = r -> (stored ? r.storers : r.admirers).size();
        return mine.stream().filter(r -> v.apply(r) > 0).sorted(Comparator.comparing(v).reversed())
                .limit(n).map(r -> taskModel(r, v.apply(r))).collect(Collectors.toList());
    }

    // ---- paths ----

    /** Registers a path; its handler gets the caller (from user_id) but for the school list. */
    private void on(String path, BiFunction<Call, User, Object> h) {
        routes.put(path, h);
    }

    private void routes() {
        on("common/login", (c, u) -> account(u));
        on("common/logout", (c, u) -> obj("user_id", u.id));
        on("common/my/info", (c, u) -> detail(u));
        on("common/my/saveInfo", (c, u) -> {
            long sex = c.num("sex"), school = c.num("school_id");
            refuse(sex < 0 || sex > 2 || school != 0 && !schools.containsKey(school), 100, "性别或学校参数错误");
            if (c.has("real_name")) {
                u.realName = c.str("real_name");
            }
            if (c.req.p.containsKey("sex")) {
                u.sex = (int) sex;
            }
            if (c.req.p.containsKey("qq")) {
                u.qq = c.str("qq");
            }
            u.schoolId = school != 0 ? school : u.schoolId;
            return detail(u);
        });
        on("student/realName/save", (c, u) -> {
            String n = c.need("real_name");
            refuse(n.length() > 20, 100, "姓名太长");
            u.realName = n;
            return account(u);
        });
        on("common/my/schoolList", (c, u) -> {
            String p = c.need("code");
            while (p.length() > 2 && p.endsWith("00")) {
                p = p.substring(0, p.length() - 2);
            }
            String prefix = p;
            return schools.values().stream().filter(s -> s.region().startsWith(prefix))
                    .map(s -> obj("id", s.id(), "name", s.name(), "region_code", s.region())).collect(Collectors.toList());
        });
        on("student/classroom/list", (c, u) -> rooms.values().stream().filter(r -> r.members.containsKey(u.id))
                .sorted(Comparator.comparingLong(r -> -r.members.get(u.id))).map(r -> room(r, u)).collect(Collectors.toList()));
        on("student/classroom/join", (c, u) -> {
            String code = c.need("classroom_code").toUpperCase().replaceAll(".*[=/]", "").trim();
            Room r = rooms.values().stream().filter(x -> x.code.equals(code)).findFirst()
                    .orElseThrow(() -> new Fail(2001, "课堂码不存在，请确认后重试"));
            refuse(u.identity == 1, 2003, "老师不能加入课堂");
            refuse(r.members.containsKey(u.id), 2002, "你已经在这个课堂中了");
            r.members.put(u.id, now());
            tasks.values().stream().filter(t -> t.room == r && t.releaseAt <= now() && (t.deadlineAt == 0 || t.deadlineAt > now())
                    && mapOf(u.id, t) == null).forEach(t -> newMap(u.id, t));
            return room(r, u);
        });
        on("student/taskList", (c, u) -> taskPage(c, u, null, mapsOf(u, null, c.at(), 1, 2)));
        on("student/classroom/taskList", (c, u) -> taskPage(c, u, c.room(u), mapsOf(u, c.room(u), c.at())));
        on("student/classroom/unsubmitedTaskList", (c, u) -> taskPage(c, u, c.room(u), mapsOf(u, c.room(u), c.at(), 1, 2)));
        on("student/missedTaskList", (c, u) -> missedPage(c, u, null));
        on("student/classroom/missedTaskList", (c, u) -> missedPage(c, u, c.room(u)));
        on("student/taskMap/new", (c, u) -> {
            Task t = c.task(u);
            TaskMap m = mapOf(u.id, t);
            return obj("task_map_id", (m != null ? m : newMap(u.id, t)).id);
        });
        on("student/task/detail", (c, u) -> {
            Task t = c.task(u);
            Map<String, Object> m = task(t, mapOf(u.id, t));
            m.put("attachments", atts(t.atts));
            m.put("is_missed", mapOf(u.id, t) == null ? 1 : 2);
            return m;
        });
        on("student/taskResult/backList", (c, u) -> {
            TaskMap m = mapOf(u.id, c.task(u));
            List<Object> l = new ArrayList<>();
            for (int i = m == null ? -1 : m.backs.size() - 1; i >= 0; i--) {
                Back b = m.backs.get(i);
                l.add(obj("id", i + 1, "content", b.content, "duration_num", b.duration, "submited_at", b.at, "is_late", b.late,
                        "advice", b.advice, "attachments", atts(b.atts)));
            }
            return l;
        });
        on("student/taskResult/newId", (c, u) -> obj("id", openDraft(c, u).id));
        on("student/taskResult/save", (c, u) -> {
            Result r = openDraft(c, u);
            r.content = c.str("content");
            r.duration = c.num("duration");
            return obj("id", r.id);
        });
        on("student/taskResult/submit", (c, u) -> {
            Result r = openDraft(c, u);
            refuse(!c.has("content") && r.atts.isEmpty(), 4002, "请填写作业内容或添加附件");
            long now = now();
            Task t = r.map.task;
            r.content = c.str("content");
            r.duration = c.num("duration");
            r.submitAt = now;
            r.firstAt = r.firstAt == 0 ? now : r.firstAt;
            r.late = t.deadlineAt > 0 && now > t.deadlineAt ? 1 : 0;
            r.open = false;
            r.canCancel = 1;
            r.map.status = 3;
            return obj("id", r.id, "task_map_id", r.map.id, "is_late", r.late, "submited_at", now);
        });
        on("student/taskResult/cancel", (c, u) -> {
            TaskMap m = mapOf(u.id, c.task(u));
            refuse(m == null || m.status != 3 || m.result == null || m.result.canCancel != 1, 4003, "老师已经开始批改，不能撤回了~");
            m.status = 1;
            m.result.open = true;
            m.result.canCancel = 0;
            return obj("id", m.result.id, "task_map_id", m.id);
        });
        on("student/taskResult/detail", (c, u) -> {
            TaskMap m = c.num("task_map_id") > 0 ? maps.get(c.num("task_map_id")) : mapOf(u.id, c.task(u));
            refuse(m == null, 102, "没有找到作业");
            refuse(!m.uid.equals(u.id) && (m.result == null || m.result.open || m.result.publicTag != 2), 4004, "该作业未公开");
            return result(m, u);
        });
        on("student/taskResult/publicList", (c, u) -> {
            Task t = c.task(u);
            long at = c.at();
            return c.page(results.values().stream().filter(r -> r.map.task == t && !r.open && r.publicTag == 2 && r.submitAt <= at)
                    .sorted(Comparator.comparingLong(r -> -r.submitAt)).map(r -> result(r.map, u)).collect(Collectors.toList()));
        });
        on("common/result/admire", (c, u) -> {
            Result r = c.visible(u);
            refuse(r.admirers.putIfAbsent(u.id, now()) != null, 3001, "你已经赞过了");
            return obj("count", r.admirers.size(), "admired_num", r.admirers.size(), "is_admired", 1);
        });
        on("common/result/store", (c, u) -> {
            Result r = c.visible(u);
            if (c.num("tag_id") == 1) {
                r.storers.putIfAbsent(u.id, now());
            } else {
                r.storers.remove(u.id);
            }
            return obj("count", r.storers.size(), "stored_num", r.storers.size(), "is_stored", r.storers.containsKey(u.id) ? 1 : 0);
        });
        on("common/my/stored", (c, u) -> {
            long at = c.at();
            Map<Task, List<Result>> groups = new LinkedHashMap<>();
            results.values().stream().filter(r -> r.storers.containsKey(u.id) && r.storers.get(u.id) <= at)
                    .sorted(Comparator.comparingLong(r -> -r.storers.get(u.id)))
                    .forEach(r -> groups.computeIfAbsent(r.map.task, k -> new ArrayList<>()).add(r));
            List<Object> l = new ArrayList<>();
            groups.forEach((t, rs) -> l.add(obj("task_id", t.id, "title", t.title, "count", rs.size(), "records",
                    rs.stream().map(r -> obj("result_id", r.id, "task_id", t.id, "task_map_id", r.map.id,
                            "user_name", name(users.get(r.map.uid)), "user_avatar", avatar(users.get(r.map.uid)),
                            "content", r.content, "duration_num", r.duration, "created_at", r.submitAt,
                            "attachment_num", r.atts.size())).collect(Collectors.toList()))));
            return c.page(l);
        });
        on("common/comment/list", (c, u) -> {
            Result r = c.visible(u);
            long at = c.at();
            return c.page(comments.values().stream().filter(x -> x.result == r && x.at <= at).map(this::comment).collect(Collectors.toList()));
        });
        on("common/comment/publish", (c, u) -> {
            Result r = c.visible(u);
            String text = c.need("content");
            refuse(text.length() > 200, 3002, "评论不能超过200字");
            refuse(c.has("reply_uid") && !users.containsKey(c.str("reply_uid")), 102, "回复的用户不存在");
            Comment x = new Comment();
            x.id = nextId(comments, 31);
            x.result = r;
            x.uid = u.id;
            x.content = text;
            x.replyUid = c.str("reply_uid");
            x.at = now();
            comments.put(x.id, x);
            return comment(x);
        });
        on("common/comment/del", (c, u) -> {
            Comment x = comments.get(c.num("comment_id"));
            refuse(x == null, 102, "评论不存在");
            refuse(!x.uid.equals(u.id), 3003, "只能删除自己的评论");
            comments.remove(x.id);
            return obj("id", x.id);
        });
        on("common/my/fileList", (c, u) -> {
            long parent = c.num("parent_id"), type = c.num("file_type"), at = c.at();
            refuse(parent != 0 && (cloud.get(parent) == null || !cloud.get(parent).folder), 102, "文件夹不存在");
            return c.page(cloud.values().stream().filter(f -> f.parent == parent && f.at <= at && (type == 0 || f.folder || f.type == type))
                    .sorted(Comparator.comparing((Cloud f) -> !f.folder).thenComparing(f -> f.name))
                    .map(f -> obj("id", f.id, "parentId", f.parent, "parent_id", f.parent, "name", f.name, "type", f.type,
                            "size", String.valueOf(f.size), "is_folder", f.folder ? 1 : 0, "url", f.folder ? "" : url(f.path),
                            "updated_at", f.at, "file_num", cloud.values().stream().filter(x -> x.parent == f.id).count()))
                    .collect(Collectors.toList()));
        });
        on("feedback/publish", (c, u) -> {
            String text = c.need("content");
            refuse(text.length() > 500 || !c.str("mobile").matches("[0-9+\\- ]{0,20}"), 100, text.length() > 500 ? "反馈内容太长" : "手机号格式不正确");
            feedback.add(obj("id", feedback.size() + 1, "user_id", u.id, "mobile", c.str("mobile"), "content", text, "created_at", now()));
            return obj("id", feedback.size());
        });
        on("student/classroom/situation", (c, u) -> stats(u, c.num("classroom_id") == 0 ? joined(u) : List.of(c.room(u))));
        on("student/situation", (c, u) -> stats(u, joined(u)));
        on("student/classroom/medalList", (c, u) -> {
            List<Room> rs = c.num("classroom_id") == 0 ? joined(u) : List.of(c.room(u));
            long at = c.at();
            return c.page(mine(u, rs).stream().filter(r -> excellent(r) && r.gradedAt <= at)
                    .sorted(Comparator.comparingLong(r -> -r.gradedAt))
                    .map(r -> obj("id", r.id, "title", "优秀作业", "icon", url("/files/medal.png"), "classroom_id", r.map.task.room.id,
                            "classroom_name", r.map.task.room.name, "task_id", r.map.task.id, "task_map_id", r.map.id,
                            "task_title", r.map.task.title, "created_at", r.gradedAt)).collect(Collectors.toList()));
        });
        for (boolean stored : new boolean[] {false, true}) {
            on(stored ? "student/classroom/storedList" : "student/classroom/admiredList", (c, u) -> c.page(top(mine(u, List.of(c.room(u))), stored, Integer.MAX_VALUE)));
        }
        on("attachment/upload", (c, u) -> {
            Result r = c.draft(u);
            Att a;
            if (!c.req.files.isEmpty()) {
                StubServer.Part p = c.req.files.get(0);
                a = newAtt(p.filename().isEmpty() ? "file" : p.filename(), p.data(), null);
            } else if (c.num("file_id") > 0) {
                Cloud f = cloud.get(c.num("file_id"));
                refuse(f == null || f.folder, 102, "云文件不存在");
                a = newAtt(f.name, files.get(f.path), null);
            } else if (c.str("content").matches("https?://\\S+")) {
                a = newAtt(c.str("content"), null, c.str("content"));
            } else {
                throw new Fail(100, "没有上传文件");
            }
            a.category = (int) c.num("category");
            r.atts.add(a);
            return att(a);
        });
        on("attachment/del", (c, u) -> {
            Result r = c.draft(u);
            Att a = atts.get(c.num("attachment_id"));
            refuse(a == null || !r.atts.remove(a), 102, "附件不存在");
            atts.remove(a.id);
            if (a.path != null) {
                files.remove(a.path);
            }
            return "ok";
        });
    }

    /** Releases count more tasks to the classroom now, open for a week, as the seed does: every member gets one to do. */
    synchronized void release(long roomId, int count) {
        Room r = rooms.get(roomId);
        String subject = tasks.values().stream().filter(t -> t.room == r).map(t -> t.subject).findFirst().orElse("");
        for (int i = 0; i < count; i++) {
            Task t = Seed.task(this, nextId(tasks, 501), r, subject, "练习", "练习", "", now(), now() + 7 * 86400, 2);
            r.members.keySet().forEach(uid -> newMap(uid, t));
        }
    }

    List<Room> joined(User u) {
        return rooms.values().stream().filter(r -> r.members.containsKey(u.id)).collect(Collectors.toList());
    }

    /** The caller's open draft for task_id: the existing one (kept across withdraw), else a new one; refused once submitted. */
    private Result openDraft(Call c, User u) {
        TaskMap m = mapOf(u.id, c.task(u));
        refuse(m == null, 4005, "请先领取这个任务");
        if (m.result != null && m.result.open) {
            return m.result;
        }
        refuse(m.status != 1 && m.status != 2, 4006, "作业已经提交了");
        return newResult(m);
    }
}
