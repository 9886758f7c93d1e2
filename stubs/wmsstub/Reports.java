// Stands in for the app's web servers (*.example) for tests and the start example:
// weighing lists, sums and counts, transfers from other branches, and stock figures,
// all computed from the store's weighing, transfer and stock rows.
package wmsstub;

import static wmsstub.Store.*;

import java.time.LocalDate;
import java.util.*;
import java.util.function.Function;
import wmsstub.WmsStub.Req;

final class Reports {
    private Reports() {}

    static Store s() { return WmsStub.store; }

    static final Boolean FINISHED = true, IN_PROCESS = false, ANY = null;
    static final String SUM = "amount WeightIn weightout weightnet", WEIGHTS = " WeightIn weightout weightcut weightnet amount";
    static final String PROW = "RESULT productcode Product_ID=ProductID ProductName" + WEIGHTS;
    static final String DROW = "RESULT No DeliveryID Delivery_No Receive_queueno ProductName Weight_no store_name aim_name driven_no Customer_Name"
            + " DateRegister=datein receive_Timein=timein receive_TimeOut=tout receive_weightin receive_weightout receive_weightnet CustomerTypeName CycleTime";

    static void register() {
        String w = "/WS2/api/getWeight/", sw = "/WS2/api/getSumWeight/";
        WmsStub.route(w + "SumweightFinish", r -> grouped(r, FINISHED, x -> x.get("ProductID") + "|" + x.get("aim_no"), PROW + " aim_name aim_no"));
        WmsStub.route(w + "SumWeightOnprocess", r -> grouped(r, IN_PROCESS, x -> x.get("ProductID") + "|" + x.get("aim_no"), PROW + " aim_name aim_no"));
        WmsStub.route(sw + "SumWeightAll", r -> grouped(r, ANY, x -> x.get("ProductID"), PROW));
        WmsStub.route(w + "GroupWeightFinish", r -> grouped(r, FINISHED, x -> x.get("Group2"), "RESULT CustomerType_Group2=Group2" + WEIGHTS));
        WmsStub.route(w + "Group1WeightNet", r -> grouped(r, FINISHED, x -> x.get("10".equals(r.p("type_id")) ? "Customer_id" : "CustomerType_ID"),
                "RESULT CustomerTypeName customer_name=Customer_Name Customer_code" + WEIGHTS));
        for (String p : new String[] {sw + "SumWeightTotalFinish", sw + "Group1WeightNet", sw + "SumWeightFinish", sw + "SumWeightFinish_Cust", w + "SumWeightNet"})
            WmsStub.route(p, r -> grouped(r, FINISHED, null, SUM));
        WmsStub.route(w + "CountOnprocess", r -> grouped(r, IN_PROCESS, null, "amount"));
        WmsStub.route(w + "weight_details", r -> each(r, FINISHED, DROW));
        WmsStub.route(w + "weight_details_Cust", r -> each(r, FINISHED, DROW));
        WmsStub.route(w + "weight_details_onProcess", r -> each(r, IN_PROCESS, DROW));
        WmsStub.route(w + "weight_details_branch", r -> each(r, ANY, "RESULT NO=No Delivery_No Weight_no ProductName First_driven_no=driven_no"
                + " Second_driven_no=second_driven_no truck_typename Customer_Name FromBranch receive_weightin1=weightin1 receive_weightout1=weightout1"
                + " receive_weightnet1=net1 receive_datein1=datein1 receive_timein1=timein1 receive_dateout1=dateout1 receive_timeout1=timeout1"
                + " receive_weightin receive_weightout receive_weightnet receive_datein=datein receive_timein=timein receive_dateout=odate"
                + " receive_timeout=tout TimeTransfer Remark diff"));
        WmsStub.route(w + "weight_sum_branch", r -> {
            List<Map<String, String>> l = filter(r, ANY);
            return l == null ? "Error" : "[" + obj("RESULT", "OK", "amount", "" + l.stream().filter(x -> x.containsKey("FromBranch")).count()) + "]";
        });
        WmsStub.route("/WS2/api/Stock/MainStockLog", Reports::mainStock);
        WmsStub.route("/WS2/api/Stock/SumByCusType", r -> byCusType(r, false));
        WmsStub.route("/WS2/api/Stock/SumTotalByCusType", r -> byCusType(r, true));
        WmsStub.route("/WS2/api/getStockTime/StockTime", r -> stockTime(r, false));
        WmsStub.route("/WS2/api/getStockTime/GetSum", r -> stockTime(r, true));
    }

    static boolean eq(String want, String have) {
        return all(want) || want.trim().equalsIgnoreCase(have);
    }

    /** Weighings (as Store.x views, with their transfer's columns, net1 and diff when transferred in)
     *  kept by the common filter: DateStart/DateEnd (or start/endTime) on the weigh-in date, type_id,
     *  ProductID, aim_no, supplierid, BranchID, truckno (contains), customertype (a customer type name
     *  or customer code), customertype_group; finished TRUE = weighed out, FALSE = weighed in only,
     *  null = both. Null for a bad date. */
    static List<Map<String, String>> filter(Req r, Boolean finished) {
        String from = r.p("DateStart", r.p("start")), to = r.p("DateEnd", r.p("endTime")), ct = r.p("customertype");
        String truck = all(r.p("truckno")) ? "" : r.p("truckno");
        if (!validDate(from) || !validDate(to)) return null;
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> w : s().table("weighing")) {
            Map<String, String> x = s().x(w);
            if (finished != null && finished != finished(w) || !inRange(w.get("datein"), from, to) || !eq(r.p("BranchID"), w.get("BranchID"))
                    || !eq(r.p("type_id"), w.get("type_id")) || !eq(r.p("ProductID"), w.get("ProductID")) || !eq(r.p("aim_no"), w.get("aim_no"))
                    || !eq(r.p("supplierid"), w.get("Customer_id")) || !eq(r.p("customertype_group"), x.get("Group2"))
                    || !(w.get("driven_no") + " " + w.get("second_driven_no")).contains(truck)
                    || !eq(ct, x.get("CustomerTypeName")) && !eq(ct, x.get("Customer_code"))) continue;
            Map<String, String> t = s().find("transfer", "DeliveryID", w.get("DeliveryID"));
            if (t != null) {
                x.putAll(t);
                long net1 = Math.abs(num(t.get("weightin1")) - num(t.get("weightout1")));
                x.put("net1", "" + net1);
                x.put("diff", "" + (net(w) - net1));
            }
            out.add(x);
        }
        out.sort(Comparator.comparing(x -> x.get("din")));
        return out;
    }

    /** One row per weighing, numbered. */
    static String each(Req r, Boolean finished, String spec) {
        List<Map<String, String>> l = filter(r, finished);
        if (l == null) return "Error";
        if (spec.contains("FromBranch")) l.removeIf(x -> !x.containsKey("FromBranch"));
        List<String> out = new ArrayList<>();
        for (Map<String, String> x : l) {
            x.put("No", "" + (out.size() + 1));
            out.add(out(x, spec));
        }
        return arr(out);
    }

    /** One row per group of weighings (key null: a single total row, even over no weighings), with the
     *  group's first weighing's columns and its sums: amount (count), WeightIn, weightout, weightcut, weightnet. */
    static String grouped(Req r, Boolean finished, Function<Map<String, String>, String> key, String spec) {
        List<Map<String, String>> l = filter(r, finished);
        if (l == null) return "Error";
        Map<String, Map<String, String>> g = new LinkedHashMap<>();
        Map<String, long[]> sums = new HashMap<>();
        if (key == null) g.put("", Map.of());
        for (Map<String, String> x : l) {
            String kk = key == null ? "" : key.apply(x);
            g.putIfAbsent(kk, x);
            long[] t = sums.computeIfAbsent(kk, z -> new long[5]), v = {1, num(x.get("weightin")), num(x.get("weightout")), finished(x) ? num(x.get("weightcut")) : 0, net(x)};
            for (int i = 0; i < 5; i++) t[i] += v[i];
        }
        List<String> out = new ArrayList<>();
        g.forEach((kk, first) -> {
            Map<String, String> m = new HashMap<>(first);
            long[] t = sums.getOrDefault(kk, new long[5]);
            String[] k = {"amount", "WeightIn", "weightout", "weightcut", "weightnet"};
            for (int i = 0; i < 5; i++) m.put(k[i], "" + t[i]);
            out.add(out(m, spec));
        });
        return arr(out);
    }

    // ---------- stock ----------

    /** Pile balances: the opening Balance, plus the net of finished stock-in (flow S) and minus stock-out (flow O) of that pile. */
    static String mainStock(Req r) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> st : s().table("stock")) {
            if (!eq(r.p("BranchID"), st.get("BranchID"))) continue;
            long bal = num(st.get("Balance"));
            for (Map<String, String> w : s().table("weighing"))
                if (w.get("BranchID").equals(st.get("BranchID")) && w.get("pile").equals(st.get("ID"))) bal += ("S".equals(w.get("flow")) ? 1 : "O".equals(w.get("flow")) ? -1 : 0) * net(w);
            out.add(obj("RESULT", "OK", "ID", st.get("ID"), "Balance", "" + bal));
        }
        return arr(out);
    }

    /** A product type's weighings per customer type (or in total): counts, weights, direct (flow D), orders (O), stock (S). */
    static String byCusType(Req r, boolean total) {
        String from = r.p("DateStart"), to = r.p("DateEnd");
        if (!validDate(from) || !validDate(to)) return "Error";
        Map<String, long[]> g = new LinkedHashMap<>();
        for (Map<String, String> w : s().table("weighing")) {
            if (!inRange(w.get("datein"), from, to) || !eq(r.p("BranchID"), w.get("BranchID")) || !eq(r.p("DataType"), w.get("type_id"))) continue;
            long[] v = g.computeIfAbsent(total ? "" : s().x(w).get("CustomerTypeName"), k -> new long[8]);
            long n = net(w);
            long[] add = {1, num(w.get("weightin")), num(w.get("weightout")), n, "D".equals(w.get("flow")) ? n : 0, "O".equals(w.get("flow")) ? n : 0,
                    "S".equals(w.get("flow")) ? n : 0, finished(w) ? 0 : 1};
            for (int i = 0; i < 8; i++) v[i] += add[i];
        }
        if (total && g.isEmpty()) g.put("", new long[8]);
        List<String> out = new ArrayList<>();
        g.forEach((k, v) -> out.add(total ? obj("RESULT", "OK", "Amount", "" + v[0], "WeithtIn", "" + v[1], "Weithtout", "" + v[2], "WeithtNet", "" + v[3],
                "Direct", "" + v[4], "Order", "" + v[5], "Stock", "" + v[6])
                : obj("CustomerTypeName", k, "Amount", "" + v[0], "WeithtIn", "" + v[1], "Weithtout", "" + v[2], "WeithtNet", "" + v[3], "Direct", "" + v[4],
                "Orders", "" + v[5], "SumInProcess", "" + v[7], "Stock", "" + v[6], "Diff", "" + (v[3] - v[4] - v[5] - v[6]))));
        return arr(out);
    }

    /** Finished weighings of one day per hour of weigh-out: DirectIN (flow D), StockIN (S), StockOUT (O),
     *  TotalIN = direct + stock in, TotalOUT = direct + stock out; GetSum gives the day's sums. */
    static String stockTime(Req r, boolean sumOnly) {
        LocalDate d = date(r.p("Date"));
        if (d == null) return "Error";
        TreeMap<String, long[]> g = new TreeMap<>();
        if (sumOnly) g.put("", new long[3]);
        for (Map<String, String> w : s().table("weighing")) {
            int i = "DSO".indexOf(w.get("flow"));
            if (!finished(w) || i < 0 || !d.equals(date(w.get("dateout"))) || !eq(r.p("BranchID"), w.get("BranchID")) || !eq(r.p("Typeid"), w.get("type_id"))) continue;
            int h = (int) num(w.get("timeout").split(":")[0]);
            g.computeIfAbsent(sumOnly ? "" : String.format("%02d:00-%02d:00", h, (h + 1) % 24), k -> new long[3])[i] += net(w);
        }
        List<String> out = new ArrayList<>();
        g.forEach((k, v) -> {
            Map<String, String> m = new HashMap<>(Map.of("RESULT", "OK", "Times", k, "DirectIN", "" + v[0], "StockIN", "" + v[1], "TotalIN", "" + (v[0] + v[1]),
                    "StockOUT", "" + v[2], "TotalOUT", "" + (v[0] + v[2])));
            out.add(out(m, (sumOnly ? "RESULT" : "RESULT Times") + " DirectIN StockIN TotalIN StockOUT TotalOUT"));
        });
        return arr(out);
    }
}
