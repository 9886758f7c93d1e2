// Stands in for the app's web servers (*.example) for tests and the start example:
// version, log-ins, look-ups, queue and registration, receiving and the image uploads.
package wmsstub;

import static wmsstub.Store.*;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.*;
import wmsstub.WmsStub.Req;

final class Api {
    private Api() {}

    static Store s() { return WmsStub.store; }

    static void route(String path, WmsStub.Handler h) { WmsStub.route(path, h); }

    static void register() {
        String g = "/WS2/api/General/", qu = "/WS2/api/Queue/", img = "/WS2/api/Image/";
        route(g + "GetVersion", r -> list(s().table("version"), "RESULT Version Url"));
        route("/ws/api/idms/authentication/", r -> {
            Map<String, String> a = s().find("account", "System", "IDMS", "account", r.p("account"));
            return a != null && md5(a.get("password")).equalsIgnoreCase(r.p("password", "")) ? obj("Result", "OK", "EmpId", a.get("EmpID"), "Message", "Success")
                    : obj("Result", "Fail", "Message", "Invalid account or password");
        });
        route(g + "AuthenHRMS", r -> {
            Map<String, String> a = s().find("account", "System", "HRMS", "account", r.p("UserName"));
            return a != null && a.get("password").equals(r.p("PassWord")) ? "[" + obj("RESULT", "OK", "EmpID", a.get("EmpID")) + "]" : "[]";
        });
        route(g + "AuthenBranch", r -> {
            Map<String, String> x = rights(r.p("EmpID"), r.p("BranchID"));
            return x == null ? "[" + obj("RESULT", "NO", "EmpID", r.p("EmpID"), "Message", "No permission") + "]"
                    : "[" + obj("RESULT", "OK", "EmpID", r.p("EmpID"), "Queue", x.get("Queue"), "StockControl", x.get("StockControl"), "Level", x.get("Level")) + "]";
        });
        route(g + "Authen", r -> {
            Map<String, String> x = rights(r.p("EmpID"), r.p("BranchID")), e = s().find("employee", "EmpID", r.p("EmpID"));
            if (x == null || e == null) return "[]";
            Map<String, String> m = new HashMap<>(e);
            m.putAll(x);
            return "[" + out(m, "AddRegis EditRegis DeleteRegis C_ID FirstName OwnerCompany") + "]";
        });
        route(g + "AuthenHV", r -> one("employee", "EmpID", r.p("EmpID"), "RESULT HV"));
        route("/ws/api/HRMSData/GetEmployeeData/", r -> one("employee", "EmpID", r.p("empid"), "RESULT EmpID nameEN position company department PersonImageMB"));
        route(g + "CheckOwnerCompany", r -> {
            Map<String, String> x = rights(r.p("EmpID"), r.p("BranchID"));
            return "CompanyID: " + (x == null ? "" : x.get("OwnerCompany"));
        });
        route(g + "GetTime", r -> "[" + obj("RESULT", "OK", "DateNow", LocalDate.now().toString(), "TimeNow", LocalTime.now().withNano(0).toString()) + "]");

        // look-ups: rows(table, request, "param=column ..." filters), then the reply keys
        route(g + "ProductType", r -> list(rows("producttype", r, "BranchID"), "RESULT Type_ID type_name"));
        route(g + "Product", r -> list(rows("product", r, "type_id=Type_ID BranchID"), "RESULT Product_ID ProductName Type_ID"));
        route(g + "CustomerID", r -> list(rows("customer", r, "BranchID"), "RESULT Customer_id Customer_Name Customer_code"));
        route(g + "CustomerName", r -> {
            List<Map<String, String>> l = rows("customer", r, "BranchID");
            l.removeIf(c -> !placeholder(c) && !c.get("Customer_Name").toLowerCase().contains(r.p("customername", "").toLowerCase()));
            return list(l, "RESULT Customer_id Customer_Name Customer_code");
        });
        route(g + "CustomerType", r -> list(rows("customertype", r, "BranchID"), "RESULT CustomerType_ID CustomerTypeName"));
        route(g + "Inorder", r -> list(rows("aim", r, "BranchID"), "RESULT aim_no aim_name"));
        route(g + "GetSourceProduct", r -> orEmpty(rows("source", r, "BranchID"), "RESULT source_id Source_name"));
        route(g + "GetSourceProductByCustomer", r -> orEmpty(rows("source", r, "BranchID CustomerID=Customer_id"), "RESULT source_id Source_name"));
        route(g + "CHKSourceProduct", r -> {
            List<Map<String, String>> l = rows("source", r, "BranchID ProductID");
            l.removeIf(Api::placeholder);
            return list(l, "Result=RESULT source_id Source_name");
        });
        route(g + "GetComDest", r -> list(rows("company", r, "BranchID"), "RESULT company_id=company_no CompanyNameT=company_name"));
        route(g + "Company", r -> list(rows("company", r, "BranchID"), "RESULT company_no company_name"));
        route(g + "GetTreeType", r -> list(rows("treetype", r, "BranchID"), "RESULT type_id type_name"));
        route(g + "TruckType", r -> list(rows("trucktype", r, "BranchID"), "RESULT truck_typeid truck_typename chkTail"));
        route(g + "Province", r -> list(rows("province", r, ""), "RESULT ProvinceID ProvinceName"));
        route(g + "OwnerTruck", r -> list(rows("ownertruck", r, "BranchID"), "RESULT Truck_ID Truck_Name"));
        route(g + "OwnerTruckList", r -> list(rows("ownerlist", r, "BranchID"), "RESULT axcode vendor_name"));
        route(g + "GetStore", r -> list(rows("store", r, "BranchID"), "RESULT store_id store_name"));
        route(g + "Store", r -> list(rows("store", r, "BranchID TypeName"), "RESULT Store_id=store_id store_name"));
        route(g + "GetBreak", r -> list(rows("breaktime", r, "type_id BranchID"), "RESULT time_break_name BreakTimeEnd HourDiff"));
        route("/WS2/api/Chemical/GetStorage", r -> orEmpty(rows("storage", r, "PlantNo"), "RESULT StorageID Description"));
        route("/WS2/api/AndroidApp/CheckHarvester", r -> list(s().table("harvester"), "RESULT HVCode HVLicense"));
        route("/WS2/api/Chemical/GetPO", r -> all(r.p("PO_NO")) ? "[]" : list(rows("po", r, "PO_NO BranchID"),
                "RESULT PO_NO PO_ITEM MAT_CODE MAT_DESC VEND_CODE VEND_DESC PO_QTY PO_UNIT REMAIN_QTY LGORT GR_TYPE PLANT Weight_no"));
        route(g + "ConfirmMultiCompany", r -> "" + Boolean.parseBoolean(s().name("product", "Product_ID", r.p("ProductID"), "MultiCom")));
        route(g + "SAP_code", r -> "" + (s().find("customertype", "CustomerType_ID", r.p("CustomerType")) != null
                && !s().name("product", "Product_ID", r.p("ProductID"), "SAP").isEmpty()));
        route(g + "full_driven", r -> {
            Map<String, String> last = null;
            for (Map<String, String> q : regs(r.p("BranchID")))
                if (q.get("first_driven_no").equals(r.p("driven_no"))) last = q;
            if (last == null) return "[]";
            Map<String, String> m = new HashMap<>(last);
            m.put("tail", last.get("second_driven_no").replace("-", "").isEmpty() ? "" : last.get("second_driven_no"));
            return "[" + out(m, "truckType=truck_typeid Second_driven_no=tail First_Driven_Prov=first_driven_prov Second_driven_prov=second_driven_prov") + "]";
        });
        route(g + "GetImage", r -> {
            Map<String, String> w = s().find("weighing", "DeliveryID", r.p("DeliveryID"));
            if (w == null || !match(r.p("BranchID"), w.get("BranchID"))) return "[]";
            Map<String, String> m = s().x(w);
            for (int i = 1; i <= 6; i++) if (m.getOrDefault("Image" + i, "").isEmpty()) m.put("Image" + i, "null");
            return "[" + out(m, "RESULT DeliveryID Image1 Image2 Image3 Image4 Image5 Image6") + "]";
        });

        // queue and registration
        route(qu + "WebRegister", r -> {
            if (r.q.containsKey("webid")) {
                Map<String, String> q = reg(r.p("webid"), r.p("BranchID"));
                return q == null ? "[]" : "[" + out(qx(q), "RESULT AutoID FirstDriven=first_driven_no TailDriven=second_driven_no TruckType=truck_typename"
                        + " CustomerTypeName customername=Customer_Name aim_name queue_date queue_time producttype=type_name productname=ProductName DO driver_name"
                        + " driver_tel EmpID type_id ProductID receive_aim=aim_no supplier_id=Customer_id customerType_id=CustomerType_ID first_driven_prov"
                        + " second_driven_prov trucktype1=truck_typeid company_id=Company2 first_driven_no second_driven_no TruckOwner AXTruckCode store_id") + "]";
            }
            if (!validDate(r.p("DateStart")) || !validDate(r.p("DateEnd"))) return "Error";
            String plate = all(r.p("driven_no")) ? "" : r.p("driven_no");
            List<String> out = new ArrayList<>();
            for (Map<String, String> q : regs(r.p("BranchID")))
                if (q.get("first_driven_no").contains(plate) && inRange(q.get("queue_date"), r.p("DateStart"), r.p("DateEnd"))) {
                    Map<String, String> m = qx(q);
                    m.put("No", "" + (out.size() + 1));
                    out.add(out(m, "RESULT AutoID No DateRecord DO queue_date queue_time truck_typename Driven_no=first_driven_no ProductName Customer_Name Weight_no"
                            + " aim_name CustomerTypeName receive_weightin receive_weightout receive_weightnet receive_datein=din receive_dateout=dout"));
                }
            return arr(out);
        });
        route("/WS2/api/queue/Queue_Time", r -> free(r.p("Date"), r.p("BranchID"), typeOfProduct(r.p("ProductID"))));
        route("/WS2/api/queue/Queue_Time_TT_log", r -> free(r.p("Date"), r.p("BranchID", "501"), "2"));
        route("/WS2/api/queue/Queue_Time_TT_Fuel", r -> free(r.p("Date"), r.p("BranchID", "501"), "5"));
        route("/WS2/api/queue/Queue_Time_TT_Chem", r -> free(r.p("Date"), r.p("BranchID", "501"), "11"));
        route("/WS2/api/getWeight/Queue_TT", r -> free(r.p("Date"), "501", "10"));
        route(qu + "RegisterOnline", r -> register(r, null));
        route(qu + "UpdateRegister", r -> register(r, reg(r.p("WebID"), r.p("BranchID"))));
        route(qu + "CancelWebRegister", r -> {
            Map<String, String> q = reg(r.p("WebID"), r.p("BranchID"));
            String why = editable(q, r.p("EmpID"));
            return why != null ? "Cancel:fail:" + why : s().table("queue").remove(q) ? "Cancel:OK:Cancelled" : "Cancel:fail:Not found";
        });
        route(qu + "CheckChangeFirstTail", r -> String.valueOf(editable(reg(r.p("WebID"), r.p("BranchID")), r.p("EmpID")) == null));
        route(qu + "GetFirstDrivenToTail", r -> list(rows("tail", r, "BranchID"), "Result=RESULT AutoID First_Driven_No"));
        route(qu + "GetOldTailData", r -> {
            Map<String, String> q = reg(r.p("WebID"), r.p("BranchID"));
            return q == null ? "[]" : "[" + out(qx(q), "RESULT FirstDriven=first_driven_no TailDriven=second_driven_no queue_date queue_tiem=queue_time") + "]";
        });
        route(qu, r -> { // the bare Queue/ of edit_tail: sets the registration's tail
            Map<String, String> q = reg(r.p("WebID"), r.p("BranchID")), t = s().find("tail", "AutoID", r.p("TailID"));
            if (q == null || t == null || placeholder(t)) return "false";
            q.put("second_driven_no", t.get("First_Driven_No"));
            if (!all(r.p("NewFirstDrivenNo"))) q.put("first_driven_no", r.p("NewFirstDrivenNo"));
            if (!all(r.p("NewFirstDrivenProv"))) q.put("first_driven_prov", r.p("NewFirstDrivenProv"));
            return "true";
        });
        route("/WS2/api/getQueue", r -> {
            List<String> out = new ArrayList<>();
            for (Map<String, String> q : regs(r.p("BranchID")))
                if (q.get("first_driven_no").contains(r.p("driven", "")))
                    out.add(out(qx(q), "RESULT queue_date queue_time queue_driven_no=first_driven_no ProductName CustomerName=Customer_Name queue_status=status_name"
                            + " receive_datein=din receive_dateout=dout receive_weightin receive_weightout receive_weightnet"));
            return out.isEmpty() ? "[" + obj("RESULT", "NO") + "]" : arr(out);
        });
        route(qu + "GetDisplay2", r -> grid(r.p("Date"), r.p("Branch"), typeOf(r.p("DataType"))));
        route(qu + "QueueMonitorNPS", r -> grid(r.p("Date"), r.p("BranchID", "503"), null));
        route(qu + "getSumQueue", r -> {
            List<Map<String, String>> l = queue(r.p("Date"), r.p("Branch"), "503".equals(r.p("Branch")) ? null : typeOf(r.p("DataType")), null);
            if (l == null) return "Error";
            int[] n = new int[5];
            for (Map<String, String> q : l) n[status(q)]++;
            n[4] = l.size();
            List<String> out = new ArrayList<>();
            for (int i : new int[] {4, 0, 1, 2, 3}) out.add(obj("status_id", "" + i, "queue_no", "" + n[i]));
            return arr(out);
        });
        route("/WS2/api/queue/queue_details", r -> {
            List<Map<String, String>> l = queue(r.p("DateStart"), r.p("BranchID"), typeOf(r.p("type")), r.p("time"));
            if (l == null) return "Error";
            List<String> out = new ArrayList<>();
            for (Map<String, String> q : l)
                out.add(out(qx(q), "queue_time queue_no driven_no=first_driven_no truck_typename queue_group=Group2 CustomerTypeName FirstName"
                        + " date_record=DateRecord Driver_Name=driver_name Driver_tel=driver_tel queue_status=status ProductName Customer_Name"));
            return arr(out);
        });

        // receiving
        route("/WS2/api/Receive/ReceiveList", r -> {
            if (!validDate(r.p("StartDate")) || !validDate(r.p("EndDate"))) return "Error";
            List<String> out = new ArrayList<>();
            for (Map<String, String> x : s().table("receive")) {
                Map<String, String> w = s().find("weighing", "DeliveryID", x.get("DeliveryID"));
                if (w == null || !match(r.p("BranchID"), x.get("BranchID")) || !inRange(x.get("ReceiveDate"), r.p("StartDate"), r.p("EndDate"))) continue;
                Map<String, String> m = s().x(w);
                m.putAll(x);
                m.put("No", "" + (out.size() + 1));
                out.add(out(m, "RESULT ReceiveID No ReceiveDate DO=Delivery_No Customer_code type_name ProductName Customer_Name status_receive aim_name"
                        + " receive_weightin receive_weightout weight_no=Weight_no receive_weightnet receive_datein=din receive_dateout=dout CheckInBy"
                        + " First_Driven_No=driven_no Second_driven_no=second_driven_no ReceiveStatus"));
            }
            return arr(out);
        });
        route("/WS2/api/Receive/ConfirmReceiveOut", r -> {
            Map<String, String> x = s().find("receive", "ReceiveID", r.p("ReceiveID"));
            if (x == null || !match(r.p("BranchID"), x.get("BranchID"))) return "Update:fail:Receipt not found";
            if (!"1".equals(x.get("status_receive"))) return "Update:fail:Receipt is not checked in";
            x.putAll(Map.of("status_receive", "2", "ReceiveStatus", "CHECK_OUT", "CheckOutBy", r.p("EmpID", "")));
            return "Update:OK:Checked out";
        });
        route("/WS2/api/Receive/LoadRegister", r -> {
            Map<String, String> w = s().find("weighing", "DeliveryID", r.p("deliveryID"));
            return w == null ? "[]" : "[" + out(s().x(w), "RESULT DeliveryID Customer_Name CustomerTypeName type_name ProductName receive_datein=din ProductID"
                    + " store_ID=store_id Weight_no Delivery_No") + "]";
        });

        // image uploads (POST, form-encoded)
        route(img + "ReceiveImage", r -> {
            Map<String, String> u = upload("ReceiveImage", r, "WeightNo VEND_CODE PO_ITEM MAT_DESC PO_QTY PO_NO MAT_CODE REMAIN_QTY PLANT DO");
            return u == null ? "Upload:fail:Bad image data" : keep(u, s().find("po", "PO_NO", u.get("PO_NO")) != null) ? "Upload:OK:Saved"
                    : "Upload:fail:Unknown PO " + u.get("PO_NO");
        });
        route(img + "ReceiveImageExtendE85", r -> {
            Map<String, String> u = upload("ReceiveImageExtendE85", r, "WeightNo");
            return u == null ? "Upload:fail:Bad image data" : keep(u, s().find("weighing", "Weight_no", u.get("WeightNo")) != null) ? "Upload:OK:Saved"
                    : "Upload:fail:Unknown weight no " + u.get("WeightNo");
        });
        route(img + "CheckInImage", r -> {
            Map<String, String> u = upload("CheckInImage", r, "WeightNo");
            if (u == null) return "CheckIn:fail:Bad image data";
            Map<String, String> w = s().find("weighing", "Weight_no", u.get("WeightNo"), "BranchID", r.p("BranchID"));
            if (!keep(u, w != null)) return "CheckIn:fail:Unknown weight no " + u.get("WeightNo");
            Map<String, String> x = s().find("receive", "DeliveryID", w.get("DeliveryID"));
            if (x == null) {
                x = new LinkedHashMap<>(Map.of("ReceiveID", "" + (max("receive", "ReceiveID") + 1), "BranchID", w.get("BranchID"), "DeliveryID",
                        w.get("DeliveryID"), "ReceiveDate", LocalDate.now().toString(), "CheckOutBy", ""));
                s().table("receive").add(x);
            }
            x.putAll(Map.of("status_receive", r.p("StatusID", "1"), "ReceiveStatus", "CHECK_IN", "CheckInBy", u.getOrDefault("EmpID", "")));
            return "CheckIn:OK:Checked in";
        });
        route(img + "CHKHV", r -> {
            Map<String, String> x = new LinkedHashMap<>();
            int n = 0;
            try {
                for (String[] f : r.form) x.put(f[0].equals("ImageData") ? "Image" + (++n) : f[0], f[0].equals("ImageData") ? image(f[1]) : f[1]);
            } catch (IllegalArgumentException e) {
                return "CHKHV:fail:Bad image data";
            }
            if (x.getOrDefault("FirstDriven", "").replace("-", "").isBlank()) return "CHKHV:fail:No plate";
            if (s().find("employee", "EmpID", x.get("EmpID")) == null) return "CHKHV:fail:Unknown employee";
            x.put("ImageCount", "" + n);
            x.put("CheckoutTime", LocalDateTime.now().withNano(0).toString());
            s().table("hvcheckout").add(x);
            return "CHKHV:OK:Saved";
        });
    }

    // ---------- helpers ----------

    /** The employee's rights for a branch (a rights row with BranchID * covers every branch), or null. */
    static Map<String, String> rights(String emp, String branch) {
        Map<String, String> x = s().find("rights", "EmpID", emp, "BranchID", branch);
        return x != null ? x : s().find("rights", "EmpID", emp, "BranchID", "*");
    }

    static String one(String table, String col, String val, String spec) {
        Map<String, String> m = s().find(table, col, val);
        return m == null ? "[]" : "[" + out(s().x(m), spec) + "]";
    }

    /** A placeholder row (first column 0 or 00): it passes every filter. */
    static boolean placeholder(Map<String, String> row) {
        String v = row.values().iterator().next();
        return v.equals("0") || v.equals("00");
    }

    /** A filter value against a row value: "all" values, and row values 0 or *, match anything. */
    static boolean match(String want, String have) {
        return all(want) || "0".equals(have) || "*".equals(have) || want.trim().equalsIgnoreCase(have);
    }

    /** Rows of a table kept by "param=column" filters (a bare name is both). */
    static List<Map<String, String>> rows(String table, Req r, String filters) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : s().table(table)) {
            boolean ok = true;
            for (String f : filters.isBlank() ? new String[0] : filters.trim().split("\\s+")) {
                String[] pc = f.split("=");
                ok &= placeholder(row) || match(r.p(pc[0]), row.getOrDefault(pc[pc.length - 1], ""));
            }
            if (ok) out.add(row);
        }
        return out;
    }

    static String list(List<Map<String, String>> rows, String spec) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> m = new HashMap<>(row);
            m.put("RESULT", "OK");
            out.add(out(m, spec));
        }
        return arr(out);
    }

    /** Like list, but the literal [] when nothing but a placeholder is left. */
    static String orEmpty(List<Map<String, String>> rows, String spec) {
        return rows.stream().allMatch(Api::placeholder) ? "[]" : list(rows, spec);
    }

    static long max(String table, String col) {
        return s().table(table).stream().mapToLong(x -> num(x.get(col))).max().orElse(0);
    }

    static String typeOfProduct(String id) {
        Map<String, String> p = s().find("product", "Product_ID", id);
        return p == null ? null : p.get("Type_ID");
    }

    /** DataType Chip/Log/Che/Fuel (or a type id) to a product type id; null = all. */
    static String typeOf(String t) {
        if (all(t)) return null;
        String i = Map.of("chip", "10", "log", "2", "wood", "2", "che", "11", "chem", "11", "fuel", "5").get(t.trim().toLowerCase());
        return i != null ? i : t.trim();
    }

    static int status(Map<String, String> q) {
        int n = (int) num(q.get("status"));
        return n < 0 || n > 3 ? 0 : n;
    }

    /** Registrations (queue rows) of a branch, by date and time. */
    static List<Map<String, String>> regs(String branch) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> q : s().table("queue")) if (match(branch, q.get("BranchID"))) l.add(q);
        l.sort(Comparator.comparing((Map<String, String> q) -> q.get("queue_date") + q.get("queue_time")).thenComparingLong(q -> num(q.get("queue_no"))));
        return l;
    }

    static Map<String, String> reg(String webId, String branch) {
        Map<String, String> q = s().find("queue", "AutoID", webId);
        return q != null && match(branch, q.get("BranchID")) ? q : null;
    }

    /** A registration as shown: names, plus its weighing (Weight_no, weights, din/dout) or
     *  Weight_no "-", weights 0 and din = its queue status (Waiting, In, Out, Late). */
    static Map<String, String> qx(Map<String, String> q) {
        Map<String, String> m = s().x(q), w = weighingOf(q);
        m.put("status_name", STATUS[status(q)]);
        if (w != null) {
            Map<String, String> wx = s().x(w);
            for (String k : new String[] {"Weight_no", "receive_weightin", "receive_weightout", "receive_weightnet", "din", "dout"}) m.put(k, wx.get(k));
        } else {
            m.putAll(Map.of("Weight_no", "-", "receive_weightin", "0", "receive_weightout", "0", "receive_weightnet", "0", "din", STATUS[status(q)], "dout", "-"));
        }
        return m;
    }

    static Map<String, String> weighingOf(Map<String, String> q) {
        return q.getOrDefault("DeliveryID", "").isEmpty() ? null : s().find("weighing", "DeliveryID", q.get("DeliveryID"));
    }

    /** Why this employee may not change the registration, or null when they may. */
    static String editable(Map<String, String> q, String emp) {
        if (q == null) return "Registration not found";
        if (status(q) != 0 || weighingOf(q) != null) return "Truck already weighed";
        return q.get("EmpID").equals(emp) ? null : "Registered by another user";
    }

    /** Queue rows of a date and branch, optionally of one product type and time slot; null for a bad date. */
    static List<Map<String, String>> queue(String date, String branch, String type, String times) {
        LocalDate d = date(date);
        if (d == null) return null;
        List<Map<String, String>> l = regs(branch);
        l.removeIf(q -> !d.equals(date(q.get("queue_date"))) || type != null && !q.get("type_id").equals(type) || !all(times) && !q.get("queue_time").equals(times));
        return l;
    }

    /** The time slots of a branch for a product type (slot type 0 = any), without repeats. */
    static List<Map<String, String>> slots(String branch, String type) {
        Set<String> seen = new HashSet<>();
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> t : s().table("timeslot"))
            if (t.get("BranchID").equals(branch) && (type == null || match(type, t.get("type_id"))) && seen.add(t.get("Times"))) l.add(t);
        return l;
    }

    /** Queue_Time*: the slots with fewer registrations than their Max. */
    static String free(String date, String branch, String type) {
        if (date(date) == null) return "Error";
        List<String> out = new ArrayList<>();
        for (Map<String, String> t : slots(branch, type))
            if (queue(date, branch, all(t.get("type_id")) ? null : t.get("type_id"), t.get("Times")).size() < num(t.get("Max"))) out.add(obj("Times", t.get("Times")));
        return arr(out);
    }

    /** GetDisplay2 / QueueMonitorNPS: per slot, up to 10 cells "<plate, at least 7 chars>:<R|I|O|L>" or "-". */
    static String grid(String date, String branch, String type) {
        if (date(date) == null) return "Error";
        List<String> out = new ArrayList<>();
        for (Map<String, String> t : slots(branch, type)) {
            List<Map<String, String>> l = queue(date, branch, type, t.get("Times"));
            String[] kv = new String[22];
            kv[0] = "Times";
            kv[1] = t.get("Times");
            for (int i = 0; i < 10; i++) {
                kv[2 + 2 * i] = "Cols" + (i + 1);
                kv[3 + 2 * i] = i < l.size() ? String.format("%-7s:%c", l.get(i).get("first_driven_no"), "RIOL".charAt(status(l.get(i)))) : "-";
            }
            out.add(obj(kv));
        }
        return arr(out);
    }

    /** RegisterOnline (q == null, a new record) and UpdateRegister (q = the record, null if unknown). */
    static String register(Req r, Map<String, String> q) {
        boolean update = r.q.containsKey("WebID");
        String branch = r.p("BranchID", ""), emp = r.p("EmpID", ""), plate = r.p(update ? "driven_no" : "first_driven_no", "");
        LocalDate d = date(r.p(update ? "NewDate" : "Date"));
        Map<String, String> x = rights(emp, branch);
        String why = update ? editable(q, emp) : x == null || !Boolean.parseBoolean(x.get("AddRegis")) ? "No permission to register" : null;
        if (why == null && d == null) why = "Bad date";
        if (why == null && !plate.matches("[^-]+-.*[^-].*")) why = "Plate required";
        if (why == null && typeOfProduct(r.p("productid")) == null) why = "Unknown product";
        for (Map<String, String> o : s().table("queue"))
            if (why == null && o != q && o.get("first_driven_no").equals(plate) && d.toString().equals(o.get("queue_date")) && o.get("BranchID").equals(branch)
                    && status(o) == 0) why = "Truck " + plate + " already registered on " + d;
        if (why != null) return "Register:fail:" + why;
        if (q == null) {
            q = new LinkedHashMap<>(Map.of("AutoID", "" + (max("queue", "AutoID") + 1), "BranchID", branch, "status", "0", "EmpID", emp, "DeliveryID", "",
                    "DateRecord", LocalDate.now().toString(), "store_id", r.p("store_id", ""), "around", r.p("around", ""), "WoodType_ID", r.p("WoodType_ID", "")));
            s().table("queue").add(q);
        }
        String time = r.p(update ? "newQueuetime" : "Queuetime", ""), slot = q.get("queue_date") + q.get("queue_time");
        if (!update || !all(time)) q.put("queue_time", all(time) ? "-" : time);
        q.put("queue_date", d.toString());
        q.put("first_driven_no", plate);
        String[] cols = ("type_id=producttype ProductID=productid Customer_id=customerid CustomerType_ID=customertype aim_no=aim_no truck_typeid=trucktype"
                + " first_driven_prov=first_driven_prov second_driven_no=tail_driven_no second_driven_prov=tail_driven_prov driver_name=drivenname"
                + " driver_tel=driventel DO=DeliveyNo FirstName=FistName C_ID=CID Company=Company Company2=Company2 TruckOwner=TruckOwner"
                + " AXTruckCode=AXTruckCode SourceProduct=SourceProduct").split(" ");
        for (String c : cols) q.put(c.split("=")[0], r.p(c.split("=")[1], ""));
        if (!slot.equals(q.get("queue_date") + q.get("queue_time"))) q.put("queue_no", "" + queue(d.toString(), branch, null, q.get("queue_time")).size());
        return update ? "Register:OK:Updated" : "Register:OK:Saved";
    }

    /** Stores an upload row: Kind, query, form fields (the named ones decoded a second time, UTF-8),
     *  ImageData<N> / ImageTag<N> as Image<N> (Base64 of the decoded bytes) / Tag<N>; null if a picture is bad. */
    static Map<String, String> upload(String kind, Req r, String twice) {
        Map<String, String> u = new LinkedHashMap<>(Map.of("Kind", kind));
        u.putAll(r.q);
        List<String> tw = List.of(twice.split(" "));
        try {
            for (String[] f : r.form)
                if (f[0].startsWith("ImageData")) u.put("Image" + f[0].substring(9), image(f[1]));
                else if (f[0].startsWith("ImageTag")) u.put("Tag" + f[0].substring(8), f[1]);
                else u.put(f[0], tw.contains(f[0]) ? WmsStub.dec(f[1], StandardCharsets.UTF_8) : f[1]);
        } catch (IllegalArgumentException e) {
            return null;
        }
        u.put("Received", LocalDateTime.now().withNano(0).toString());
        s().table("upload").add(u);
        return u;
    }

    /** Keeps the upload when ok, else takes it back out of the store. */
    static boolean keep(Map<String, String> u, boolean ok) {
        if (!ok) s().table("upload").remove(u);
        return ok;
    }

    /** The app's Base64 (line breaks allowed), given back as plain Base64 of the decoded bytes. */
    static String image(String b64) {
        byte[] b = Base64.getDecoder().decode(b64.replaceAll("\\s", ""));
        if (b.length == 0) throw new IllegalArgumentException("empty image");
        return Base64.getEncoder().encodeToString(b);
    }
}
