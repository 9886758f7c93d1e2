package com.dravonex.app.wms;

/**
 * Process-wide static state shared by the screens. Screens assign the string values from
 * literals and some compare them with ==, so keep assigning literals.
 */
public class Branch {
    // Version shown on the start screen; CurrentVersion is the one the server reports.
    public static String UserVersion = "1.0";
    /**
     * Empty until the server reports a version.
     */
    public static String CurrentVersion = "";
    public static String Url = "";
    // App mode: "W", "S", "Q" or "V".
    public static String AppCode = "";
    public static String EmpID = "";
    public static String ThempBranch = "";
    public static String BranchID = "";
    public static String BranchName = "";
    public static String CID = "";
    public static String FirstName = "";
    public static String CompanyID = "";
    public static String OwnerCompanyID = "";
    public static String WebID = "";
    public static String ReceiveType = "";
    /**
     * MainShowCamara reuses any non-empty ImageStr1-6 without checking this id, so those pictures
     * belong to whatever delivery was loaded last.
     */
    public static String DeliveryID = "";
    /**
     * Camera number 1-6 as text; used only when no "CameraNo" extra is passed.
     */
    public static String CamNoID = "";
    public static String Server_Date = "";
    public static String Server_Time = "";
    // Weighbridge camera pictures 1-6 (Base64) of the delivery in DeliveryID.
    public static String ImageStr1 = "", ImageStr2 = "", ImageStr3 = "", ImageStr4 = "", ImageStr5 = "", ImageStr6 = "";

    // Privileges and the branch's options.
    public static boolean HV, Authen, Queue, Stock, PAdd, PEdit, PDelete;
}
