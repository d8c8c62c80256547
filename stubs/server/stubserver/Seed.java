package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in: the seed data and the small files it serves (drawn or generated
 * at start, nothing read from disk).
 *
 * Region tree (codes the schools are filed under; common/my/schoolList?code= takes a district
 * code, or a city/province code and then lists every school below it):
 *   110000 北京市 (province)
 *     110100 北京市市辖区 (city)
 *       110101 东城区: 1101010001 北京市第一中学, 1101010002 东城实验小学
 *       110108 海淀区: 1101080001 海淀区第二中学
 *
 * Users: teacher 1000000001 (李老师, identity 1: the app refuses it at sign-in); students
 * 2000000001 (王小明, in both classrooms, has results in every state) and 2000000002 (李华, in
 * classroom 12 only). Any other uid becomes a new student at its first call.
 * Classrooms: 12 "初二(3)班 语文" join code K7Q2PX; 13 "初二(3)班 数学" join code M4T8ZD.
 * Tasks (released before start, T = start time): 501 背诵 (room 12, open, .wav attachment), 502 作文
 * (room 12, open, .png + .txt + link), 503 练习 (room 13, open, .png with printed equations), 504
 * 阅读 (room 12, closed), 505 作业 (room 13, closed). Cloud files: folders 10 课件 and 15 练习 with
 * files inside, and files at the root.
 */
final class Seed {
    private Seed() {
    }

    private static final long DAY = 86400;

    static void seed(Backend b) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        long now = Backend.now();
        for (String[] row : new String[][] {{"1101010001", "北京市第一中学"}, {"1101010002", "东城实验小学"}, {"1101080001", "海淀区第二中学"}}) {
            b.schools.put(Long.parseLong(row[0]), new Backend.School(Long.parseLong(row[0]), row[1], row[0].substring(0, 6)));
        }

        Backend.User teacher = b.newUser("1000000001", 1, "李老师");
        teacher.realName = "李芳";
        Backend.User s1 = b.newUser("2000000001", 2, "小明");
        s1.realName = "王小明";
        s1.sex = 1;
        s1.schoolId = 1101010001L;
        Backend.User s2 = b.newUser("2000000002", 2, "小华");
        s2.realName = "李华";
        s2.sex = 2;
        s2.schoolId = 1101010001L;
        b.files.put("/files/medal.png", png(64, 64, new Color(0xFFC107), null));

        Backend.Room chinese = room(b, 12, "K7Q2PX", "初二(3)班 语文", teacher, now - 30 * DAY, s1, s2);
        Backend.Room math = room(b, 13, "M4T8ZD", "初二(3)班 数学", teacher, now - 30 * DAY, s1);

        Backend.Task recite = task(b, 501, chinese, "语文", "背诵", "背诵《春》", "背诵课文第一、二段并录音上传。", now - 3 * DAY, now + 2 * DAY, 1);
        recite.atts.add(b.newAtt("范读.wav", wav(1.5, 440), null));
        Backend.Task essay = task(b, 502, chinese, "语文", "作文", "作文：我的家乡", "不少于600字，可拍照上传。", now - DAY, now + 3 * DAY, 1);
        essay.atts.add(b.newAtt("写作提示.png", png(360, 120, Color.WHITE, "Theme: my home town\nAt least 600 words"), null));
        essay.atts.add(b.newAtt("范文.txt", "我的家乡在北方的一座小城。\n春天，柳树发芽……\n".getBytes(StandardCharsets.UTF_8), null));
        essay.atts.add(b.newAtt("写作指导", null, b.url("/files/att/" + essay.atts.get(1).id + "/范文.txt")));
        Backend.Task drill = task(b, 503, math, "数学", "练习", "一元二次方程练习", "解下列方程，写出步骤。", now - 2 * DAY, now + DAY, 2);
        drill.atts.add(b.newAtt("习题.png", png(420, 130, Color.WHITE, "x^2 - 5x + 6 = 0\n2x^2 + 3x - 2 = 0\n(x - 1)(x + 4) = 6"), null));
        Backend.Task reading = task(b, 504, chinese, "语文", "阅读", "阅读《背影》并写读后感", "读后感300字。", now - 40 * DAY, now - 33 * DAY, 2);
        Backend.Task graph = task(b, 505, math, "数学", "作业", "函数图像作业", "画出 y=2x+1 的图像。", now - 10 * DAY, now - 5 * DAY, 3);

        // 501: both submitted and public; 李华's is graded 优 (2), with praise, stores and comments.
        Backend.Result r1 = result(b, recite, s1, "我已经背熟了，录音在附件里。", now - 2 * DAY, 0);
        r1.atts.add(b.newAtt("我的朗读.wav", wav(1.0, 523), null));
        r1.publicTag = 2;
        Backend.Result r2 = result(b, recite, s2, "背诵完成。", now - 2 * DAY + 3600, 0);
        r2.publicTag = 2;
        grade(r2, 5, 2, "背得很流利", now - DAY);
        r1.admirers.put(s2.id, now - DAY);
        r1.storers.put(s2.id, now - DAY);
        r2.admirers.put(s1.id, now - DAY);
        r2.storers.put(s1.id, now - DAY);
        comment(b, r2, s1, "读得真好！", "", now - DAY);
        comment(b, r2, s2, "谢谢~", s1.id, now - DAY + 60);
        // 502: to do for both.
        b.newMap(s1.id, essay);
        b.newMap(s2.id, essay);
        // 503: 王小明's first try was returned with advice.
        Backend.TaskMap m = b.newMap(s1.id, drill);
        Backend.Back back = new Backend.Back();
        back.content = "x=2, x=3";
        back.advice = "第2、3题没有做，请补全步骤后重新提交。";
        back.duration = 600;
        back.at = now - DAY;
        back.atts = java.util.List.of();
        m.backs.add(back);
        m.status = 2;
        // 504: 王小明 95 (excellent, public), 李华 set as submitted by the teacher.
        Backend.Result r4 = result(b, reading, s1, "父亲的背影让我想起了……", now - 35 * DAY, 0);
        r4.publicTag = 2;
        grade(r4, 5, 95, "感悟真切", now - 32 * DAY);
        b.newMap(s2.id, reading).status = 6;
        // 505: 王小明 never submitted.
        b.newMap(s1.id, graph);

        cloud(b, 10, 0, "课件", null, now - 20 * DAY);
        cloud(b, 11, 10, "第一单元讲义.txt", "第一单元：现代文阅读\n1. 朱自清《春》\n2. 老舍《济南的冬天》\n".getBytes(StandardCharsets.UTF_8), now - 20 * DAY);
        cloud(b, 12, 10, "板书.png", png(320, 120, new Color(0x2E7D32), "Unit 1 notes"), now - 19 * DAY);
        cloud(b, 13, 0, "朗读示范.wav", wav(2.0, 392), now - 18 * DAY);
        cloud(b, 14, 0, "错题本.txt", "错题：2x+3=11 → x=4\n".getBytes(StandardCharsets.UTF_8), now - 10 * DAY);
        cloud(b, 15, 0, "练习", null, now - 9 * DAY);
        cloud(b, 16, 15, "练习一.txt", "1. 解方程 x^2-4=0\n2. 解方程 x^2+2x+1=0\n".getBytes(StandardCharsets.UTF_8), now - 9 * DAY);
    }

    private static Backend.Room room(Backend b, long id, String code, String name, Backend.User teacher, long joined, Backend.User... members) {
        Backend.Room r = new Backend.Room();
        r.id = id;
        r.code = code;
        r.name = name;
        r.teacher = teacher;
        for (Backend.User u : members) {
            r.members.put(u.id, joined);
        }
        b.rooms.put(id, r);
        return r;
    }

    static Backend.Task task(Backend b, long id, Backend.Room room, String subject, String type, String title, String desc,
                                     long release, long deadline, int evalType) {
        Backend.Task t = new Backend.Task();
        t.id = id;
        t.room = room;
        t.subject = subject;
        t.type = type;
        t.title = title;
        t.desc = desc;
        t.releaseAt = release;
        t.deadlineAt = deadline;
        t.evalType = evalType;
        b.tasks.put(id, t);
        return t;
    }

    private static Backend.Result result(Backend b, Backend.Task t, Backend.User u, String content, long at, int late) {
        Backend.TaskMap m = b.newMap(u.id, t);
        Backend.Result r = b.newResult(m);
        r.content = content;
        r.duration = 900;
        r.firstAt = r.submitAt = at;
        r.late = late;
        r.open = false;
        r.canCancel = 1;
        m.status = 3;
        return r;
    }

    private static void grade(Backend.Result r, int status, int value, String advice, long at) {
        r.map.status = status;
        r.value = value;
        r.advice = advice;
        r.gradedAt = at;
        r.canCancel = 0;
    }

    private static void comment(Backend b, Backend.Result r, Backend.User u, String text, String replyUid, long at) {
        Backend.Comment c = new Backend.Comment();
        c.id = Backend.nextId(b.comments, 31);
        c.result = r;
        c.uid = u.id;
        c.content = text;
        c.replyUid = replyUid;
        c.at = at;
        b.comments.put(c.id, c);
    }

    private static void cloud(Backend b, long id, long parent, String name, byte[] data, long at) {
        Backend.Cloud f = new Backend.Cloud();
        f.id = id;
        f.parent = parent;
        f.name = name;
        f.folder = data == null;
        f.at = at;
        if (data != null) {
            f.path = "/files/cloud/" + id + "/" + name;
            f.size = data.length;
            f.type = name.endsWith(".png") ? 1 : name.endsWith(".wav") ? 2 : 3;
            b.files.put(f.path, data);
        }
        b.cloud.put(id, f);
    }

    /** A PNG: lines of (ASCII) text on the colour, or a disc when text is null. */
    static byte[] png(int w, int h, Color bg, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (text == null) {
            g.setColor(bg.brighter());
            g.fillOval(w / 4, h / 4, w / 2, h / 2);
        } else {
            try {
                g.setColor(bg.getRed() + bg.getGreen() + bg.getBlue() > 382 ? Color.BLACK : Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 26));
                int y = 36;
                for (String line : text.split("\n")) {
                    g.drawString(line, 14, y);
                    y += 36;
                }
            } catch (RuntimeException | Error e) {
                // No usable font: the picture stays plain.
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A WAV: 8 kHz, 8-bit mono sine tone. */
    static byte[] wav(double seconds, double hz) {
        int rate = 8000, n = (int) (rate * seconds);
        ByteBuffer bb = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            bb.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return bb.array();
    }
}
