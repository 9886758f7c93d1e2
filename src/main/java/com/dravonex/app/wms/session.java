/*
 * Keeps data shared across screens in public static fields: the signed-in employee, the current
 * request and customer, driver and truck details, purchase order and material fields, photo flags
 * and two photo bitmaps. Any class can read or write them directly, and there is one copy per
 * process. clear_session resets only the request, customer, truck and photo fields, plus
 * Branch.WebID, and leaves the rest unchanged.
 */
package com.dravonex.app.wms;

import android.graphics.Bitmap;

public class session {
        /**
         * gps_Date, gps_Time and gps_Time_Zone start as empty strings, while the other fields on
         * this line stay null until they are assigned.
         */
        public static  String gps_Date="",gps_Time="",gps_Time_Zone="",receive_id,weight_no,mDate,truck_no,comment,rwebID;
        public static Bitmap  ReceivePhoto1,ReceivePhoto2;
        /**
         * EmpPosition is the employee's position; EmpPositon is an old spelling that nothing uses.
         */
        public static String EmpName="",EmpId="",EmpPositon="",EmpPosition="",EmpCompany="",EmpDepartment="",EmpPhone="";
        public static String AddressText1="",AddressText2="",AddressText3="";
        // Request Type & Customer
        public static String rProductType,rProductID,rCustomerID,rCustomerType,rStoreID,rTime,rOrderID;
        // Seller Driver Details.
        public static String rCompany,rDrivenName,rDrivenTel,rProvince,rTailProvince,rFistDrivenFull,rLastDrivenFull,rProvinceName;
        public static String customer_name = "",customer_type_name="",product_type_name="",product_name="";
        public static String CamID = "";
        public static String PO_Scan="", DO,progress="";
    public static String MAT_CODE="",MAT_DESC="", PO_NO="",PO_ITEM="",VEND_CODE="",VEND_DESC="",PO_QTY ="",PO_UNIT="",REMAIN_QTY="",LGORT="",GR_TYPE="";
    public static String Weight, Density="";

        public static boolean rCheckHarvester = false;

        //Photo
        public static Boolean SaveImage = false;
        public static Boolean CHKPSource = false;
        public static Boolean CHKCSource = false;
        public static Boolean CHKTreeType = false;

    public static boolean IsDataUpdate = false;
    public static String PLANT="";
        // Clear Data Session.
        public static void clear_session(){
                // Cleared fields are set to empty strings rather than null. rTime, rOrderID,
                // weight_no, mDate, rwebID and the employee and purchase order fields keep their
                // values.
                rProductType = ""; rProductID = ""; rCustomerID = ""; rCustomerType = ""; rStoreID = "";
                customer_name = ""; customer_type_name = ""; product_type_name = ""; product_name = "";
                truck_no = ""; comment = "";
                receive_id = "";
                Branch.WebID ="";
                // recycle frees the bitmap's pixels, so no view may still be drawing it. Setting
                // the field to null afterwards makes a second call skip this step.
                if(ReceivePhoto1 !=null) {
                    session.ReceivePhoto1.recycle();
                    ReceivePhoto1 = null;
                }
                if(ReceivePhoto2 != null) {
                    session.ReceivePhoto2.recycle();
                    ReceivePhoto2 = null;
                }
        }
}
