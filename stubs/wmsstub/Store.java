// Stands in for the app's web servers (*.example) for tests and the start example:
// the in-memory store (tables of text rows loaded from the seed file) and small helpers.
package wmsstub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.*;
import javax.imageio.ImageIO;

final class Store {
    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    static final String JPEG = makeJpeg();
    static final Set<String> BOOLS = Set.of("HV", "Queue", "StockControl", "AddRegis", "EditRegis", "DeleteRegis");
    static final String[] STATUS = {"Waiting", "In", "Out", "Late"};

    /** Seed format: "[table]", then a header line of column names, then rows; cells split by '|'.
     *  '#' lines and blank lines are skipped. In a column whose name contains "date", +N / -N is a
     *  day offset from today (stored as yyyy-MM-dd). "jpg" in Image1..6 / PersonImageMB becomes a
     *  small real JPEG in Base64. */
    static Store load(Path seed) throws IOException {
        Store s = new Store();
        List<Map<String, String>> cur = null;
        String[] head = null;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String t = line.strip();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (t.startsWith("[") && t.endsWith("]")) {
                cur = s.table(t.substring(1, t.length() - 1).trim());
                head = null;
            } else if (cur != null && head == null) {
                head = t.split("\\s*\\|\\s*", -1);
            } else if (cur != null) {
                String[] v = t.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < head.length; i++) {
                    String c = i < v.length ? v[i].trim() : "", h = head[i];
                    if (h.toLowerCase().contains("date") && c.matches("[+-]\\d+")) c = LocalDate.now().plusDays(Integer.parseInt(c)).toString();
                    if (c.equals("jpg") && (h.startsWith("Image") || h.equals("PersonImageMB"))) c = JPEG;
                    row.put(h, c);
                }
                cur.add(row);
            }
        }
        return s;
    }

    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<>());
    }

    /** First row whose columns equal the given name/value pairs, or null. */
    Map<String, String> find(String table, String... kv) {
        for (Map<String, String> r : table(table)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) ok &= kv[i + 1] != null && kv[i + 1].equals(r.get(kv[i]));
            if (ok) return r;
        }
        return null;
    }

    /** A column of the first row whose keyCol equals key, or "". */
    String name(String table, String keyCol, String key, String col) {
        Map<String, String> r = find(table, keyCol, key);
        return r == null ? "" : r.getOrDefault(col, "");
    }

    // look-up table, its id column, its name column, and the column naming that id in other rows
    private static final String[][] NAMES = {{"product", "Product_ID", "ProductName", "ProductID"}, {"product", "Product_ID", "productcode", "ProductID"},
            {"producttype", "Type_ID", "type_name", "type_id"}, {"aim", "aim_no", "aim_name", "aim_no"},
            {"trucktype", "truck_typeid", "truck_typename", "truck_typeid"}, {"store", "store_id", "store_name", "store_id"},
            {"customer", "Customer_id", "Customer_Name", "Customer_id"}, {"customer", "Customer_id", "Customer_code", "Customer_id"},
            {"customer", "Customer_id", "CustomerType_ID", "Customer_id"}, {"customertype", "CustomerType_ID", "CustomerTypeName", "CustomerType_ID"},
            {"customertype", "CustomerType_ID", "Group2", "CustomerType_ID"}};

    /** A copy of a row with RESULT OK, the names of its ids, and for a weighing: net, din / dout
     *  (weigh-in / weigh-out "date time", "-" if not out), tout, CycleTime, receive_weight*. */
    Map<String, String> x(Map<String, String> r) {
        Map<String, String> m = new HashMap<>(r);
        m.put("RESULT", "OK");
        for (String[] n : NAMES) {
            Map<String, String> f = m.containsKey(n[3]) ? find(n[0], n[1], m.get(n[3])) : null;
            if (f != null) m.putIfAbsent(n[2], f.get(n[1]).equals("0") && n[0].equals("store") ? "-" : f.get(n[2]));
        }
        if (r.containsKey("weightin")) {
            boolean fin = finished(r);
            m.put("net", "" + net(r));
            m.put("din", r.get("datein") + " " + r.get("timein"));
            m.put("dout", fin ? r.get("dateout") + " " + r.get("timeout") : "-");
            m.put("odate", fin ? r.get("dateout") : "-");
            m.put("tout", fin ? r.get("timeout") : "-");
            m.put("CycleTime", fin ? minutes(r.get("timein"), r.get("timeout")) : "-");
            m.put("receive_weightin", r.get("weightin"));
            m.put("receive_weightout", r.get("weightout"));
            m.put("receive_weightnet", m.get("net"));
        }
        return m;
    }

    static boolean finished(Map<String, String> w) {
        return !w.getOrDefault("dateout", "").isEmpty();
    }

    /** Net weight: |in - out| - cut once weighed out, 0 while in process. */
    static long net(Map<String, String> w) {
        return finished(w) ? Math.max(0, Math.abs(num(w.get("weightin")) - num(w.get("weightout"))) - num(w.get("weightcut"))) : 0;
    }

    /** A filter value meaning "all": missing, empty, null, 0, 00. */
    static boolean all(String v) {
        return v == null || v.isBlank() || v.equals("0") || v.equals("00") || v.equalsIgnoreCase("null");
    }

    /** Lenient date: yyyy-M-d (padded or not, '-' '/' or '.'), or d-M-yyyy; a time part is ignored. */
    static LocalDate date(String v) {
        if (all(v)) return null;
        try {
            String[] p = v.trim().split("[ T]")[0].split("[-/.]");
            int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
            return p[0].length() == 4 ? LocalDate.of(a, b, c) : LocalDate.of(c, b, a);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean validDate(String v) {
        return all(v) || date(v) != null;
    }

    /** d within [from, to]; a missing bound is open. */
    static boolean inRange(String d, String from, String to) {
        LocalDate x = date(d), a = date(from), b = date(to);
        return x != null && (a == null || !x.isBefore(a)) && (b == null || !x.isAfter(b));
    }

    static long num(String v) {
        try {
            return Math.round(Double.parseDouble(v.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String minutes(String a, String b) {
        try {
            long m = Math.floorMod(Duration.between(LocalTime.parse(a), LocalTime.parse(b)).toMinutes(), 24 * 60);
            return String.format("%02d:%02d", m / 60, m % 60);
        } catch (RuntimeException e) {
            return "-";
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- one-line JSON ----

    /** An object from a row: spec is space-separated keys, "key=column" takes another column's value;
     *  missing values are ""; the keys in BOOLS are written as bare true/false. */
    static String out(Map<String, String> m, String spec) {
        List<String> kv = new ArrayList<>();
        for (String t : spec.trim().split("\\s+")) {
            int i = t.indexOf('=');
            kv.add(i < 0 ? t : t.substring(0, i));
            kv.add(m.getOrDefault(i < 0 ? t : t.substring(i + 1), ""));
        }
        return obj(kv.toArray(new String[0]));
    }

    /** An object from name/value pairs. */
    static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            String v = kv[i + 1] == null ? "" : kv[i + 1];
            b.append(i > 0 ? "," : "").append(q(kv[i])).append(':').append(BOOLS.contains(kv[i]) ? String.valueOf(Boolean.parseBoolean(v)) : q(v));
        }
        return b.append('}').toString();
    }

    static String arr(List<String> objs) {
        return "[" + String.join(",", objs) + "]";
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        return b.append('"').toString();
    }

    private static String makeJpeg() {
        try {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, (i % 8 + i / 8) % 2 == 0 ? 0xFFA500 : 0x0000FF);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", o);
            return Base64.getEncoder().encodeToString(o.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
