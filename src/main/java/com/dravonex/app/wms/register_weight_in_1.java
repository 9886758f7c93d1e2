/*
 * Runs the first screen of a weigh-in registration. It loads lookup lists for product type,
 * customer type, customers, products and in-orders (plus product sources on one branch) by
 * starting WebServiceReturn with a URL and a returnCode, and MyReceiver handles each reply under
 * the action of the same name. Each reply fills a spinner whose selection listener stores the
 * chosen id in a g-prefixed field and may start follow-up requests, such as the product list for a
 * type, a source check, a multi-company check or the tree-type list. The Next button checks those
 * fields in a fixed order, then either asks for an SAP code check or opens register_weight_in_2
 * with the ids as extras. When started with a WebID extra, a stored web registration is fetched,
 * its values preselect the spinners and they travel on to the next screen, while the activity
 * fields and the static Branch and session flags carry state between listeners and checks.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//AIM Order  -- Customer --  type name --- Product name

public class register_weight_in_1 extends Activity implements View.OnClickListener {



    /**
     * All three buttons route to onClick, which tells them apart by view id.
     */
    Button btBack,search,btNext;
    EditText tCustomerSearch;
    /**
     * A progress dialog is shown when a request starts and dismissed by the MyReceiver branch that
     * handles its reply, so the field a handler dismisses must be the one shown for that
     * returnCode.
     */
    ProgressDialog pd,pdSAP, pdType,pdProduct, pdCus,pdAim,pdCusType,pdProductSource,pdWebRegister,pdMultiCom;
    TextView branchname,lblTypeCustomer,tvProductSource,tvCompanyDestID;
    /**
     * Ids of the current choices. The g-prefixed ones are written by spinner listeners or by the
     * WebRegister reply, and read by the Next checks and the extras. Only gProductSource starts as
     * an empty string; the other g fields start null until a selection or reply sets them.
     * pProductID holds the product id from a web registration so the product list, which arrives
     * later, can preselect it.
     */
    String gProductType, gProduct ,gCustomer, gOrderID, gCustomerType,gSAPCode2 ,pProductID
            ,msgMatSAP ,msgSelectCHKTreeType,gTreeType,msgSelectCompanyDesc  ,txtTreeType,txtCompany,gProductSource="",pProductSource
            ,gCompanyDestID,msgSelectProductSource,msgSelectCustomerType, msgSelectCustomer ,msgSelectInorder ,msgSelectProductType ,msgSelectProduct ;
    /**
     * pMuliCompany starts false and is switched by the MultiCom reply, or cleared by choosing
     * order 06 or 07 on branch 503; while true, Next demands a destination company and sends
     * CompanyDestID instead of TreeTypeID. chkProductSource records whether the layout chosen in
     * onCreate shows the source spinner.
     */
    Boolean gSAPCode,pMuliCompany=false,chkProductSource=false;

    /**
     * spCompanyDestID is shared: it shows destination companies after a MultiCom reply and tree
     * types after certain product types on branch 501, and whichever list was bound last decides
     * whether its listener writes gCompanyDestID or gTreeType.
     */
    Spinner spProductType,spProduct, spCustomer ,spCompanyDestID, spAim, spCusTomerType, spProductSource;


    /**
     * Filled only from the WebRegister reply and forwarded unchanged to register_weight_in_2 when
     * a web registration is being completed.
     */
    String webID,gTruckType,gProvince,gTailProvince,gTime,gCompany,gDrivenName,gDrivenTel,gFistDrivenFull,gLastDrivenFull,gDO,gTruckOwnerID,gTruckListID;
    /**
     * Registered for every reply action in onCreate and removed in onDestroy.
     */
    MyReceiver myReceiverObj;

    /**
     * Builds the screen, chooses which optional fields to show, starts all initial lookups at once
     * and then registers the receiver. The lookups run in parallel, so their replies may come back
     * in any order; a handler that depends on another list, such as WebRegister preselecting
     * spinners, only finds rows that have already arrived.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_weight_in_1);

        btBack = (Button) findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);

        // The search field feeds the customer-name request; an empty field reloads the full
        // customer list instead.
        search = (Button)findViewById(R.id.bt_search);
        tCustomerSearch = (EditText)findViewById(R.id.txt_customer_search);
        search.setOnClickListener(this);

        btNext = (Button) findViewById(R.id.btn_next);
        btNext.setOnClickListener(this);

        branchname = (TextView) findViewById(R.id.branch_name);
        // Branch is static state filled before this screen opens; its BranchID, EmpID and
        // OwnerCompanyID steer almost every request and visibility choice below.
        branchname.setText(Branch.BranchName);

        lblTypeCustomer = (TextView) findViewById(R.id.lblTypeCustomer);
        tvProductSource = (TextView) findViewById(R.id.tv_product_source);
        tvCompanyDestID = (TextView) findViewById(R.id.tv_company_dest_id);


        // Prompt texts are looked up once here so the Next checks and the receiver can show them
        // directly.
        msgSelectCustomerType = getResources().getString(R.string.msgSelectCustomerType);
        msgSelectCustomer = getResources().getString(R.string.msgSelectCustomer);
        msgSelectInorder = getResources().getString(R.string.msgSelectInorder);
        msgSelectProductType = getResources().getString(R.string.msgSelectProductType);
        msgSelectProductSource = getResources().getString(R.string.msgSelectProductSource);
        msgSelectProduct = getResources().getString(R.string.msgSelectProduct);
        msgMatSAP = getResources().getString(R.string.msgMatSAP);
        txtTreeType = getResources().getString(R.string.txtTreeType);
        txtCompany = getResources().getString(R.string.txtCompany);
        msgSelectCompanyDesc = getResources().getString(R.string.msgSelectCompanyDesc);
        msgSelectCHKTreeType = getResources().getString(R.string.msgSelectCHKTreeType);

        spCusTomerType = (Spinner) findViewById(R.id.lv_customer_type);
        spCustomer = (Spinner) findViewById(R.id.lv_customer_name);
        spProductType = (Spinner) findViewById(R.id.lv_product_type);
        spProduct = (Spinner) findViewById(R.id.lv_product);
        spAim = (Spinner) findViewById(R.id.lv_aim);
        spProductSource = (Spinner) findViewById(R.id.spinner_product_source);
        spCompanyDestID = (Spinner) findViewById(R.id.spinner_company_dest_id);


        // Keeps the soft keyboard closed when the screen opens, even though the screen has a
        // search box.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The shared company or tree-type spinner starts hidden; a MultiCom reply or a
        // product-type choice on branch 501 reveals it.
        tvCompanyDestID.setVisibility(View.GONE);
        spCompanyDestID.setVisibility(View.GONE);

        // Three layouts: the first hides customer type and shows product source, the second shows
        // both, and the fallback shows customer type only. The product-type listener may later
        // change source visibility again.
        if(Branch.BranchID == "502" || Branch.BranchID == "503"){
            lblTypeCustomer.setVisibility(View.GONE);
            spCusTomerType.setVisibility(View.GONE);
            tvProductSource.setVisibility(View.VISIBLE);
            spProductSource.setVisibility(View.VISIBLE);
            chkProductSource = true;
        }else if (Branch.BranchID == "501" && Branch.OwnerCompanyID == "5"){
            lblTypeCustomer.setVisibility(View.VISIBLE);
            spCusTomerType.setVisibility(View.VISIBLE);
            tvProductSource.setVisibility(View.VISIBLE);
            spProductSource.setVisibility(View.VISIBLE);
            chkProductSource = true;
        }else{
            lblTypeCustomer.setVisibility(View.VISIBLE);
            spCusTomerType.setVisibility(View.VISIBLE);
            tvProductSource.setVisibility(View.GONE);
            spProductSource.setVisibility(View.GONE);
            chkProductSource = false;
        }

        String url;

        // Five lookups start here without waiting for each other. Each passes a returnCode that
        // becomes the broadcast action MyReceiver switches on, so a returnCode and its filter and
        // handler must keep the same name or the reply goes unhandled and its dialog stays open.
        pdType = ProgressDialog.show(this, "Waiting", "Loading ProductType...");
        Intent productType = new Intent(this, WebServiceReturn.class);
        url= "https://warehouse.example/WS2/api/General/ProductType?BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID;
        productType.putExtra("url",url);
        productType.putExtra("returnCode","productType");
        startService(productType);


        // The customer-type list is fetched even when its spinner is hidden; on 502 and 503 Next
        // later overwrites gCustomerType with "01".
        pdCusType = ProgressDialog.show(this, "Waiting", "Loading CustomerType ...");
        // Start service -->
        Intent ct = new Intent(this, WebServiceReturn.class);
        url= "https://warehouse.example/WS2/api/General/CustomerType?BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID;
        ct.putExtra("url",url);
        ct.putExtra("returnCode","CustomerType");
        startService(ct);


        pdCus = ProgressDialog.show(this, "Waiting", "Loading Customer ...");
        // Start service -->
        Intent intent = new Intent(this, WebServiceReturn.class);
        // Loads the full customer list; a later search replaces it through the CustomerName reply.
        url= "https://warehouse.example/WS2/api/General/CustomerID?BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID;
        intent.putExtra("url",url);
        intent.putExtra("returnCode","Customer");
        startService(intent);


        pdProduct = ProgressDialog.show(this, "Waiting", "Loading Product ...");
        // Start service -->
        Intent p = new Intent(this, WebServiceReturn.class);
        // type_id=0 asks for products before any type is chosen; the product-type listener repeats
        // this request with the chosen id, and the Product handler rebuilds the spinner each time.
        url= "https://warehouse.example/WS2/api/General/Product?type_id=0"+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID;
        p.putExtra("url",url);
        p.putExtra("returnCode","Product");
        startService(p);


        // In-orders fill spAim; their aim_no ids are compared as text such as "00", "01" or "06"
        // by the Next checks and the in-order listener.
        pdAim = ProgressDialog.show(this, "Waiting", "Loading Inorder...");
        Intent aim = new Intent(this, WebServiceReturn.class);
        url= "https://warehouse.example/WS2/api/General/Inorder?BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID;
        aim.putExtra("url",url);
        aim.putExtra("returnCode","InOrders");
        startService(aim);

        // Only branch 503 loads a branch-wide source list up front; elsewhere the source list is
        // fetched per customer once session.CHKPSource is set.
        if(Branch.BranchID.equals("503")){
            pdProductSource = ProgressDialog.show(this, "Waiting", "Loading ProductSource...");
            Intent pProductSource = new Intent(this, WebServiceReturn.class);
            url= "https://warehouse.example/WS2/api/General/GetSourceProduct?BranchID="+Branch.BranchID;
            pProductSource.putExtra("url",url);
            pProductSource.putExtra("returnCode","productSource");
            startService(pProductSource);
        }

        // When the WebID extra is absent, getStringExtra returns null and the equals call throws;
        // the empty catch swallows that, leaving webID null and skipping the web-registration
        // load. An empty WebID also skips it.
        Intent ii = getIntent();
        try {
            webID = ii.getStringExtra("WebID");
            if (!webID.equals("")){
                url = "https://warehouse.example/WS2/api/Queue/WebRegister?webid="+webID+"&BranchID="+Branch.BranchID;
                pdWebRegister = ProgressDialog.show(this, "Waiting", "Loading Data...");
                Intent webRegister = new Intent(this, WebServiceReturn.class);
                webRegister.putExtra("url",url);
                webRegister.putExtra("returnCode","WebRegister");
                startService(webRegister);
            }
        }catch (Exception e){

        }
        // The receiver is created after all requests start; their replies come back on the main
        // thread after it is registered here, and it stays registered until onDestroy.
        myReceiverObj = new MyReceiver();
        // One receiver serves every action below. Each filter name must equal a returnCode handed
        // to WebServiceReturn; ReturnData has no branch of its own in onReceive and so ends in its
        // final else.
        IntentFilter customerNameFilter = new IntentFilter("CustomerName");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, customerNameFilter);
        IntentFilter productFilter = new IntentFilter("Product");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, productFilter);

        IntentFilter inOrdersFilter = new IntentFilter("InOrders");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, inOrdersFilter);

        IntentFilter customerFilter = new IntentFilter("Customer");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, customerFilter);

        IntentFilter returnDataFilter = new IntentFilter("ReturnData");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, returnDataFilter);

        IntentFilter customerTypeFilter = new IntentFilter("CustomerType");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, customerTypeFilter);

        IntentFilter productTypeFilter = new IntentFilter("productType");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, productTypeFilter);

        IntentFilter sapCodeFilter = new IntentFilter("SAP_code");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, sapCodeFilter);

        IntentFilter webRegisterFilter = new IntentFilter("WebRegister");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, webRegisterFilter);

        IntentFilter productSourceFilter = new IntentFilter("productSource");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, productSourceFilter);

        // CHKPSource, MultiCom, ComDest and TreeType are follow-up replies started from spinner
        // listeners rather than from onCreate.
        IntentFilter chkPSourceFilter = new IntentFilter("CHKPSource");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, chkPSourceFilter);

        IntentFilter multiComFilter = new IntentFilter("MultiCom");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, multiComFilter);

        IntentFilter comDestFilter = new IntentFilter("ComDest");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, comDestFilter);

        IntentFilter treeTypeFilter = new IntentFilter("TreeType");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, treeTypeFilter);
    }


    @Override
    protected void onDestroy() {
        // Unregistering only in onDestroy means replies that arrive while the screen is hidden
        // are still handled, and their progress dialogs closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }
    /**
     * Back closes the screen, search reloads the customer spinner from the typed text, and Next
     * validates the current choices before moving on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnt_back:
                finish();
                break;
            case R.id.bt_search:
                // Encodes the typed text for the query string; if encoding fails the text counts
                // as empty and the full customer list is requested instead.
                String encodedQuery="";
                try {
                   encodedQuery = URLEncoder.encode(  tCustomerSearch.getText().toString(), "UTF-8");
                }catch (Exception e ){

                }
                // Both the search and the empty-query fallback use returnCode CustomerName, so the
                // reply goes to the CustomerName branch, which fills spCustomer with its own row
                // layout and dismisses pd.
                pd = ProgressDialog.show(this, "Waiting", "Loading CustomerName ...");
                // Start service -->
                Intent intent = new Intent(this, WebServiceReturn.class);
                String url = "";
                if(encodedQuery.equals("")) {
                    url = "https://warehouse.example/WS2/api/General/CustomerID?BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID;
                }
                else{
                    url = "https://warehouse.example/WS2/api/General/CustomerName?customername="+ encodedQuery+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID;
                }
                intent.putExtra("url",url);
                intent.putExtra("returnCode","CustomerName");
                startService(intent);
                break;
            case R.id.btn_next:
                 // Checks run in order and stop at the first miss, showing its prompt. An id of
                 // "0" for product type, product or customer, or "00" for customer type or
                 // in-order, triggers the prompt. For example, product type "3" with product "0"
                 // shows msgSelectProduct and nothing else runs.
                 if (gProductType.equals("0") ) {
                    Toast.makeText(register_weight_in_1.this, msgSelectProductType, Toast.LENGTH_SHORT).show();
                } else if (gProduct.equals("0")) {
                    Toast.makeText(register_weight_in_1.this, msgSelectProduct, Toast.LENGTH_SHORT).show();
                } else if (gCustomer.equals("0")) {
                    Toast.makeText(register_weight_in_1.this, msgSelectCustomer, Toast.LENGTH_SHORT).show();
                } else if (((!Branch.BranchID.equals("502")) && (!Branch.BranchID.equals("503"))) && gCustomerType.equals("00")) {
                    Toast.makeText(register_weight_in_1.this, msgSelectCustomerType, Toast.LENGTH_SHORT).show();
                } else if (gOrderID.equals("00")) {
                    Toast.makeText(register_weight_in_1.this,msgSelectInorder, Toast.LENGTH_SHORT).show();
                } else if ((Branch.BranchID.equals("501")) && (session.CHKCSource) && (session.CHKPSource) && (gProductSource.equals("") || gProductSource.equals("0"))) {
                    Toast.makeText(register_weight_in_1.this, msgSelectProductSource, Toast.LENGTH_SHORT).show();
                } else if ((Branch.BranchID.equals("501")) && (session.CHKTreeType) && (gTreeType.equals("") || gTreeType.equals("0"))) {
                    Toast.makeText(register_weight_in_1.this, msgSelectCHKTreeType, Toast.LENGTH_SHORT).show();
                } else if ((Branch.BranchID.equals("503")) && (gProductSource.equals("0") || gProductSource.equals("0"))) {
                    Toast.makeText(register_weight_in_1.this, msgSelectProductSource, Toast.LENGTH_SHORT).show();
                } else if ((pMuliCompany) && (gCompanyDestID.equals("") || gCompanyDestID.equals("0"))) {
                    Toast.makeText(register_weight_in_1.this, msgSelectCompanyDesc, Toast.LENGTH_SHORT).show();

                } else if ((Branch.BranchID.equals("501")) && (gOrderID.equals("01") || gOrderID.equals("03")) && (gProductType.equals("2"))) {
                    pdSAP = ProgressDialog.show(this, "Waiting", "Loading CheckSAP Code ...");
                    // Start service -->
                    Intent checksap = new Intent(this, WebServiceReturn.class);
                    url = "https://warehouse.example/WS2/api/General/SAP_code?CustomerType="+gCustomerType+"&ProductID="+gProduct+"&BranchID="+Branch.BranchID;
                    checksap.putExtra("url", url);
                    checksap.putExtra("returnCode", "SAP_code");
                    startService(checksap);
                } else {
                    // All checks passed, so the current choices are packed as extras for
                    // register_weight_in_2.
                    Intent ii = new Intent(this, register_weight_in_2.class);
                    // The customer-type spinner's choice is replaced with "01" on these branches
                    // before it is sent.
                    if ((Branch.BranchID.equals("502")) || (Branch.BranchID.equals("503"))) {
                        gCustomerType = "01";
                    }
                    // An empty product source is sent as "0" so the next screen always gets a
                    // value.
                    if(gProductSource.equals("") || gProductSource.equals(null)){
                        gProductSource = "0";
                    }
                    ii.putExtra("ProductType", gProductType);
                    ii.putExtra("ProductID", gProduct);
                    ii.putExtra("aim_no", gOrderID.toString());
                    ii.putExtra("customer", gCustomer.toString());
                    ii.putExtra("customerType", gCustomerType.toString());
                    ii.putExtra("ProductSource", gProductSource.toString());
                    // CompanyDestID takes precedence: TreeTypeID is added only when no destination
                    // company applies. Both come from the shared spCompanyDestID, so at most one
                    // of them holds a current choice.
                    if ((pMuliCompany.equals(true)) && (!gCompanyDestID.equals(""))) {
                        ii.putExtra("CompanyDestID", gCompanyDestID.toString());
                    }else if ((session.CHKTreeType) && (!gTreeType.equals(""))){
                        ii.putExtra("TreeTypeID", gTreeType.toString());
                    }
                    ii.putExtra("Result", "OK");

                    // The values loaded by the WebRegister reply travel with the form so the next
                    // screen can prefill them.
                    if(webID != "") {
                        ii.putExtra("webID", webID);
                        ii.putExtra("TruckType",gTruckType);
                        ii.putExtra("Province",gProvince);
                        ii.putExtra("TailProvince",gTailProvince);
                        ii.putExtra("Time",gTime);
                        ii.putExtra("Company",gCompany);
                        ii.putExtra("DrivenName",gDrivenName);
                        ii.putExtra("DrivenTel",gDrivenTel);
                        ii.putExtra("FistDrivenFull",gFistDrivenFull);
                        ii.putExtra("LastDrivenFull",gLastDrivenFull);
                        ii.putExtra("DO",gDO);
                        if ((Branch.BranchID == "502") || (Branch.BranchID == "503")){
                            ii.putExtra("TruckOwner",gTruckOwnerID);
                            ii.putExtra("AXTruckCode",gTruckListID);
                        }
                    }
                    startActivity(ii);
                }
                break;
        }
    }
    /**
     * Handles every reply broadcast by WebServiceReturn. LocalBroadcastManager delivers on the
     * main thread, so the handlers update views and shared fields directly. List replies share one
     * pattern: parse the data extra as a JSON array, keep rows whose RESULT is OK, bind them to a
     * spinner and attach a listener that copies the chosen row's id into a field.
     */
    private class MyReceiver extends BroadcastReceiver {

        /**
         * Dispatches on the action, which equals the returnCode of the request; an action with no
         * branch shows a generic Error toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {


            // Boolean.valueOf gives true only for the text "true" in any letter case; "false", any
            // other text or a missing extra give false, which hides the company spinner again.
            if (intent.getAction().equals("MultiCom")) {
                String dataJson = intent.getStringExtra("data");
                pMuliCompany = Boolean.valueOf(dataJson);
                String url;
                if(pMuliCompany == true){
                    tvCompanyDestID.setVisibility(View.VISIBLE);
                    spCompanyDestID.setVisibility(View.VISIBLE);
                    // The shared spinner is relabelled for companies and filled by the ComDest
                    // reply; its listener then writes gCompanyDestID.
                    tvCompanyDestID.setText(txtCompany);
                    url = "https://warehouse.example/WS2/api/General/GetComDest?BranchID="+Branch.BranchID;

                    Intent ComDest = new Intent(register_weight_in_1.this, WebServiceReturn.class);
                    ComDest.putExtra("url", url);
                    ComDest.putExtra("returnCode", "ComDest");
                    startService(ComDest);
                }else {
                    tvCompanyDestID.setVisibility(View.GONE);
                    spCompanyDestID.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("TreeType")) {

                try {
                    String dataJson = intent.getStringExtra("data");
                    // A reply that is not a JSON array, or a row missing RESULT, type_id or
                    // type_name, throws JSONException and is reported as a toast; rows bound
                    // before it stay on the spinner.
                    JSONArray chkDataJsonArray = new JSONArray(dataJson);

                    // Rows collect here and the adapter is rebuilt after each OK row, so the
                    // spinner ends up showing every OK row; a row with another RESULT is skipped
                    // with a Data not found toast.
                    final ArrayList MyArrList = new ArrayList();

                    for (int i = 0; i < chkDataJsonArray.length(); i++) {
                        if (chkDataJsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                            JSONObject jsonObject = chkDataJsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("type_id", jsonObject.getString("type_id"));
                            map.put("type_name", jsonObject.getString("type_name"));
                            MyArrList.add(map);

                            SimpleAdapter sAdepter = new SimpleAdapter(register_weight_in_1.this, MyArrList, R.layout.custom_spiner, new String[]{"type_id", "type_name"}, new int[]{R.id.sp_id, R.id.sp_name});
                            spCompanyDestID.setAdapter(sAdepter);
                            // Set on each OK row, so the tree-type check on Next applies whenever
                            // at least one tree type arrived.
                            session.CHKTreeType = true;
                            AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(register_weight_in_1.this);

                            // A Spinner reports its first row as selected once the adapter is laid
                            // out, so gTreeType takes the first row's id without a user touch.
                            spCompanyDestID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    String treeTypeID = ((HashMap<String, String>) MyArrList.get(pos)).get("type_id").toString();
                                    String treeTypeName = ((HashMap<String, String>) MyArrList.get(pos)).get("type_name").toString();
                                    gTreeType = treeTypeID;

                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    Toast.makeText(register_weight_in_1.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(register_weight_in_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            else if (intent.getAction().equals("ComDest")) {

                try {
                    String dataJson = intent.getStringExtra("data");
                    // Same list pattern as TreeType, but the rows are destination companies bound
                    // to the same spinner; after this reply its listener writes gCompanyDestID,
                    // and a later TreeType reply would take the spinner back.
                    JSONArray chkDataJsonArray = new JSONArray(dataJson);

                    final ArrayList MyArrList = new ArrayList();

                    for (int i = 0; i < chkDataJsonArray.length(); i++) {
                        if (chkDataJsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                            JSONObject jsonObject = chkDataJsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("company_id", jsonObject.getString("company_id"));
                            map.put("CompanyNameT", jsonObject.getString("CompanyNameT"));
                            MyArrList.add(map);

                            SimpleAdapter sAdepter = new SimpleAdapter(register_weight_in_1.this, MyArrList, R.layout.custom_spiner, new String[]{"company_id", "CompanyNameT"}, new int[]{R.id.sp_id, R.id.sp_name});
                            spCompanyDestID.setAdapter(sAdepter);

                            AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(register_weight_in_1.this);

                            spCompanyDestID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    String companyID = ((HashMap<String, String>) MyArrList.get(pos)).get("company_id").toString();
                                    String companyName = ((HashMap<String, String>) MyArrList.get(pos)).get("CompanyNameT").toString();
                                    // While multi-company is on, this value goes out as
                                    // CompanyDestID and suppresses TreeTypeID.
                                    gCompanyDestID = companyID;

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    Toast.makeText(register_weight_in_1.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(register_weight_in_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }


            else if (intent.getAction().equals("productType")) {
                // The dialog is closed before parsing, so a parse error still clears it.
                pdType.dismiss();
                    try {
                        String dataJson = intent.getStringExtra("data");
                        JSONArray chkDataJsonArray = new JSONArray(dataJson);

                        final ArrayList MyArrList = new ArrayList();

                        for (int i = 0; i < chkDataJsonArray.length(); i++) {
                            if (chkDataJsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                                JSONObject jsonObject = chkDataJsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // Type_ID is read as an int and turned into text, so a value given
                                // as "05" becomes "5"; the listener and Next checks compare
                                // against this unpadded text.
                                map.put("Type_ID", String.valueOf(jsonObject.getInt("Type_ID")));
                                map.put("type_name", jsonObject.getString("type_name"));
                                MyArrList.add(map);


                                SimpleAdapter sAdepter = new SimpleAdapter(register_weight_in_1.this, MyArrList, R.layout.custom_spiner, new String[]{"Type_ID", "type_name"}, new int[]{R.id.sp_id,R.id.sp_name});
                                spProductType.setAdapter(sAdepter);

                                AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(register_weight_in_1.this);

                                spProductType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        // Besides recording the type, this listener decides which
                                        // optional fields show and always requests the product
                                        // list for the new type, whose reply rebuilds spProduct
                                        // and resets the product choice to its first row.
                                        String TypeID = ((HashMap<String, String>) MyArrList.get(pos)).get("Type_ID").toString();
                                        String TypeName = ((HashMap<String, String>) MyArrList.get(pos)).get("type_name").toString();
                                        gProductType = TypeID;

                                        String url ;
                                        // Type 5 on branch 501 shows the source spinner and drops
                                        // the tree-type requirement.
                                        if(Branch.BranchID.equals("501") && gProductType.equals("5")){
                                            tvProductSource.setVisibility(View.VISIBLE);
                                            spProductSource.setVisibility(View.VISIBLE);
                                            session.CHKTreeType = false;

                                             }
                                        else if((Branch.BranchID == "501") && ((gProductType.equals("10"))||(gProductType.equals("2")))){
                                            // Types 10 and 2 reuse the shared spinner for tree
                                            // types and request them; the TreeType reply turns
                                            // session.CHKTreeType on.
                                            spCompanyDestID.setVisibility(View.VISIBLE);
                                            tvCompanyDestID.setVisibility(View.VISIBLE);
                                            tvCompanyDestID.setText(txtTreeType);

                                            tvProductSource.setVisibility(View.GONE);
                                            spProductSource.setVisibility(View.GONE);

                                            url = "https://warehouse.example/WS2/api/General/GetTreeType?BranchID="+Branch.BranchID;
                                            Intent TreeType = new Intent(register_weight_in_1.this, WebServiceReturn.class);
                                            TreeType.putExtra("url", url);
                                            TreeType.putExtra("returnCode", "TreeType");
                                            startService(TreeType);

                                        }
                                        else if((Branch.BranchID == "501") && (TypeID != "5")){
                                            // This arm hides both optional spinners and clears the
                                            // tree-type requirement.
                                            tvProductSource.setVisibility(View.GONE);
                                            spProductSource.setVisibility(View.GONE);
                                            session.CHKTreeType = false;

                                            tvCompanyDestID.setVisibility(View.GONE);
                                            spCompanyDestID.setVisibility(View.GONE);
                                        }
                                        else if((Branch.BranchID == "502") || (Branch.BranchID == "503")){
                                            // This arm keeps the source spinner visible and clears
                                            // the tree-type requirement.
                                            tvProductSource.setVisibility(View.VISIBLE);
                                            spProductSource.setVisibility(View.VISIBLE);
                                            session.CHKTreeType = false;


                                        }
                                        if(webID == ""){
                                            url = "https://warehouse.example/WS2/api/General/Product?type_id="+gProductType+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID;
                                        }else{
                                            url = "https://warehouse.example/WS2/api/General/Product?type_id="+gProductType+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID;
                                        }
                                        // This request and the one from onCreate share returnCode
                                        // Product, so whichever reply arrives last decides the
                                        // product list.
                                        Intent product = new Intent(register_weight_in_1.this, WebServiceReturn.class);
                                        product.putExtra("url", url);
                                        product.putExtra("returnCode", "Product");
                                        startService(product);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        Toast.makeText(register_weight_in_1.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(register_weight_in_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

            } else if (intent.getAction().equals("Product")) {
                pdProduct.dismiss();
                    try {
                        String dataJson = intent.getStringExtra("data");
                        JSONArray chkDataJsonArray = new JSONArray(dataJson);

                        final ArrayList MyArrList = new ArrayList();

                        for (int i = 0; i < chkDataJsonArray.length(); i++) {
                            if (chkDataJsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                                JSONObject jsonObject = chkDataJsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // Product_ID goes through getInt, so pProductID from a web
                                // registration must equal that unpadded text for preselection to
                                // find it.
                                map.put("Product_ID", String.valueOf(jsonObject.getInt("Product_ID")));
                                map.put("ProductName", jsonObject.getString("ProductName"));
                                MyArrList.add(map);


                                SimpleAdapter sAdepter = new SimpleAdapter(register_weight_in_1.this, MyArrList, R.layout.custom_spiner, new String[]{"Product_ID", "ProductName"}, new int[]{R.id.sp_id,R.id.sp_name});
                                spProduct.setAdapter(sAdepter);

                                AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(register_weight_in_1.this);
                                spProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        String ProductID = ((HashMap<String, String>) MyArrList.get(pos)).get("Product_ID").toString();
                                        String ProductName = ((HashMap<String, String>) MyArrList.get(pos)).get("ProductName").toString();
                                        // Choosing a product clears session.CHKPSource first, so
                                        // the source requirement follows the current product and
                                        // stays off unless its check reply sets it.
                                        gProduct = ProductID;
                                        session.CHKPSource = false;
                                        // This arm asks the server whether the chosen product
                                        // needs a source; the CHKPSource reply sets the flag.
                                        if ((Branch.BranchID == "501") && (gProductType.equals("5"))){
                                            Intent PSource = new Intent(register_weight_in_1.this, WebServiceReturn.class);
                                            String url = "https://warehouse.example/WS2/api/General/CHKSourceProduct?BranchID="+Branch.BranchID+"&ProductID="+gProduct;
                                            PSource.putExtra("url", url);
                                            PSource.putExtra("returnCode", "CHKPSource");
                                            startService(PSource);
                                        } else if(Branch.BranchID.equals("503")){
                                            Intent MultiCom = new Intent(register_weight_in_1.this, WebServiceReturn.class);
                                            String url = "https://warehouse.example/WS2/api/General/ConfirmMultiCompany?BranchID="+Branch.BranchID+"&ProductID="+gProduct;
                                            MultiCom.putExtra("url", url);
                                            MultiCom.putExtra("returnCode", "MultiCom");
                                            startService(MultiCom);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        Toast.makeText(register_weight_in_1.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // Restores the product from a web registration; while pProductID
                                // is null no row matches and the first row stays selected. The
                                // scan runs after each OK row, so it finds the product as soon as
                                // its row is bound.
                                for (int j = 0; j < spProduct.getCount(); j++) {
                                    if ( ((HashMap<String, String>)spProduct.getItemAtPosition(j)).get("Product_ID").equals( pProductID)) {
                                        spProduct.setSelection(j);
                                        break;
                                    }
                                }
                            } else {
                                Toast.makeText(register_weight_in_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

            }
            else if (intent.getAction().equals("productSource")) {
                pdProductSource.dismiss();
                // An empty array clears the source spinner; gProductSource keeps its previous
                // value.
                if (intent.getStringExtra("data").equals("[]")) {

                    spProductSource = (Spinner)findViewById(R.id.spinner_product_source);

                    spProductSource.setAdapter(null);


                } else {
                    try {
                        String dataJson = intent.getStringExtra("data");
                        JSONArray chkDataJsonArray = new JSONArray(dataJson);

                        final ArrayList MyArrList = new ArrayList();

                        for (int i = 0; i < chkDataJsonArray.length(); i++) {
                            if (chkDataJsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {

                                // session.CHKCSource ends up set by the last row processed: for
                                // rows [OK, OK], index 0 sets false and index 1 sets true, so it
                                // ends true; a single OK row leaves it false, and a non-OK last
                                // row sets it false.
                                if( i >=1 ){
                                    session.CHKCSource = true;
                                }else{
                                    session.CHKCSource = false;
                                }


                                JSONObject jsonObject = chkDataJsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("source_id", String.valueOf(jsonObject.getInt("source_id")));
                                map.put("Source_name", jsonObject.getString("Source_name"));
                                MyArrList.add(map);


                                SimpleAdapter sAdepter = new SimpleAdapter(register_weight_in_1.this, MyArrList, R.layout.custom_spiner, new String[]{"source_id", "Source_name"}, new int[]{R.id.sp_id,R.id.sp_name});
                                spProductSource.setAdapter(sAdepter);

                                AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(register_weight_in_1.this);

                                spProductSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        String PSourceID = ((HashMap<String, String>) MyArrList.get(pos)).get("source_id").toString();
                                        String PSourceName = ((HashMap<String, String>) MyArrList.get(pos)).get("Source_name").toString();
                                        gProductSource = PSourceID;
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        Toast.makeText(register_weight_in_1.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
                                    }
                                });


                                // When pProductSource matches a row's source_id, that row is
                                // selected, which also updates gProductSource through the
                                // listener.
                                for (int j = 0; j < spProductSource.getCount(); j++) {
                                    if ( ((HashMap<String, String>)spProductSource.getItemAtPosition(j)).get("source_id").equals( pProductSource)) {
                                        spProductSource.setSelection(j);
                                        break;
                                    }
                                }


                            } else {
                                session.CHKCSource = false;
                                // A non-OK row clears CHKCSource as well as showing the toast.
                                Toast.makeText(register_weight_in_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }

            }
            else if (intent.getAction().equals("CHKPSource")) {

                // No rows means the product needs no source. This request shows no progress
                // dialog, so there is none to dismiss.
                if(intent.getStringExtra("data").equals("[]") ){
                    session.CHKPSource = false;
                }
                else {
                    try {
                        String dataJson = intent.getStringExtra("data");
                        JSONArray chkDataJsonArray = new JSONArray(dataJson);

                        // Shows the raw reply as a short toast before reading it.
                        Toast.makeText(register_weight_in_1.this, "Your data" + intent.getStringExtra("data"), Toast.LENGTH_SHORT).show();


                        final ArrayList MyArrList = new ArrayList();

                        for (int i = 0; i < chkDataJsonArray.length(); i++) {
                            // This reply's key is Result, not RESULT as in the list replies. The
                            // last row decides: a trailing non-OK row turns the requirement off
                            // even after earlier OK rows.
                            if (chkDataJsonArray.getJSONObject(i).getString("Result").equals("OK")) {
                                session.CHKPSource = true;
                            } else {
                                session.CHKPSource = false;
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }

            }
            else if (intent.getAction().equals("InOrders")) {
                pdAim.dismiss();
                    try {
                        String dataJson = intent.getStringExtra("data");
                        JSONArray chkDataJsonArray = new JSONArray(dataJson);

                        final ArrayList MyArrList = new ArrayList();

                        for (int i = 0; i < chkDataJsonArray.length(); i++) {
                            if (chkDataJsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                                JSONObject jsonObject = chkDataJsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // aim_no is kept as text, so ids like "01" and "06" keep their
                                // leading zero for the checks that compare them.
                                map.put("aim_no", jsonObject.getString("aim_no"));
                                map.put("aim_name", jsonObject.getString("aim_name"));
                                MyArrList.add(map);


                                SimpleAdapter sAdepter = new SimpleAdapter(register_weight_in_1.this, MyArrList, R.layout.custom_spiner, new String[]{"aim_no", "aim_name"}, new int[]{R.id.sp_id,R.id.sp_name});
                                spAim.setAdapter(sAdepter);

                                AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(register_weight_in_1.this);

                                spAim.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        String AimID = ((HashMap<String, String>) MyArrList.get(pos)).get("aim_no").toString();
                                        String AimName = ((HashMap<String, String>) MyArrList.get(pos)).get("aim_name").toString();
                                        // On 503, orders 06 and 07 drop any destination-company
                                        // requirement; other orders re-ask the multi-company check
                                        // with the current gProduct, and that reply may show the
                                        // company spinner again.
                                        gOrderID = AimID;
                                        if(  Branch.BranchID.equals("503")){

                                            if( gOrderID.equals("06") ||  gOrderID.equals("07") ){
                                                tvCompanyDestID.setVisibility(View.GONE);
                                                spCompanyDestID.setVisibility(View.GONE);
                                                pMuliCompany = false;
                                            }
                                            else{
                                                Intent MultiCom = new Intent(register_weight_in_1.this, WebServiceReturn.class);
                                                String url = "https://warehouse.example/WS2/api/General/ConfirmMultiCompany?BranchID="+Branch.BranchID+"&ProductID="+gProduct;
                                                MultiCom.putExtra("url", url);
                                                MultiCom.putExtra("returnCode", "MultiCom");
                                                startService(MultiCom);

                                            }

                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        Toast.makeText(register_weight_in_1.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
                                    }
                                });


                            } else {
                                Toast.makeText(register_weight_in_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

            }
            else if (intent.getAction().equals("Customer")) {
                pdCus.dismiss();
                    try {
                        String dataJson = intent.getStringExtra("data");
                        JSONArray chkDataJsonArray = new JSONArray(dataJson);

                        final ArrayList MyArrList = new ArrayList();

                        for (int i = 0; i < chkDataJsonArray.length(); i++) {
                            if (chkDataJsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                                JSONObject jsonObject = chkDataJsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // Customer_id goes through getInt; gCustomer and the web
                                // registration's supplier_id are compared as that text.
                                map.put("Customer_id", String.valueOf(jsonObject.getInt("Customer_id")));
                                map.put("Customer_Name", jsonObject.getString("Customer_Name"));
                                MyArrList.add(map);


                                SimpleAdapter sAdepter = new SimpleAdapter(register_weight_in_1.this, MyArrList, R.layout.custom_spiner, new String[]{"Customer_id", "Customer_Name"}, new int[]{R.id.sp_id,R.id.sp_name});
                                spCustomer.setAdapter(sAdepter);

                                AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(register_weight_in_1.this);

                                spCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        String CustomerID = ((HashMap<String, String>) MyArrList.get(pos)).get("Customer_id").toString();
                                        String CustomerName = ((HashMap<String, String>) MyArrList.get(pos)).get("Customer_Name").toString();
                                        gCustomer = CustomerID;

                                        // When the current product needs a source, the source list
                                        // is reloaded for this customer; the productSource reply
                                        // also recomputes session.CHKCSource.
                                        if (session.CHKPSource){
                                            pdProductSource = ProgressDialog.show(register_weight_in_1.this, "Waiting", "Loading ProductSource...");
                                            Intent pSource = new Intent(register_weight_in_1.this, WebServiceReturn.class);
                                            String url = "https://warehouse.example/WS2/api/General/GetSourceProductByCustomer?BranchID="+Branch.BranchID+"&CustomerID="+gCustomer;
                                            pSource.putExtra("url",url);
                                            pSource.putExtra("returnCode","productSource");
                                            startService(pSource);

                                        }


                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        Toast.makeText(register_weight_in_1.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
                                    }
                                });


                            } else {
                                Toast.makeText(register_weight_in_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

            }
            else if (intent.getAction().equals("CustomerType")) {
                pdCusType.dismiss();
                    try {
                        String dataJson = intent.getStringExtra("data");
                        JSONArray chkDataJsonArray = new JSONArray(dataJson);

                        final ArrayList MyArrList = new ArrayList();

                        for (int i = 0; i < chkDataJsonArray.length(); i++) {
                            if (chkDataJsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                                JSONObject jsonObject = chkDataJsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // CustomerType_ID is read with getString, so values like "00" and
                                // "01" keep their form; Next compares gCustomerType with "00" and
                                // the SAP request sends it as is.
                                map.put("CustomerType_ID", String.valueOf(jsonObject.getString("CustomerType_ID")));
                                map.put("CustomerTypeName", jsonObject.getString("CustomerTypeName"));
                                MyArrList.add(map);

                                SimpleAdapter sAdepter = new SimpleAdapter(register_weight_in_1.this, MyArrList, R.layout.custom_spiner, new String[]{"CustomerType_ID", "CustomerTypeName"}, new int[]{R.id.sp_id,R.id.sp_name});
                                spCusTomerType.setAdapter(sAdepter);

                                AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(register_weight_in_1.this);
                                spCusTomerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        String CustomerTypeID = ((HashMap<String, String>) MyArrList.get(pos)).get("CustomerType_ID").toString();
                                        String CustomerTypeName = ((HashMap<String, String>) MyArrList.get(pos)).get("CustomerTypeName").toString();
                                        gCustomerType = CustomerTypeID;
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        Toast.makeText(register_weight_in_1.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(register_weight_in_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

            }else if (intent.getAction().equals("CustomerName")) {
                // Same handling as the Customer branch but fed by the search button and bound with
                // the custom_spiner_cutomer row layout; it replaces whatever customer list was
                // bound before.
                pd.dismiss();
                    try {
                        String dataJson = intent.getStringExtra("data");
                        JSONArray chkDataJsonArray = new JSONArray(dataJson);

                        final ArrayList MyArrList = new ArrayList();

                        for (int i = 0; i < chkDataJsonArray.length(); i++) {
                            if (chkDataJsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                                JSONObject jsonObject = chkDataJsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("Customer_id", String.valueOf(jsonObject.getInt("Customer_id")));
                                map.put("Customer_Name", jsonObject.getString("Customer_Name"));
                                MyArrList.add(map);


                                SimpleAdapter sAdepter = new SimpleAdapter(register_weight_in_1.this, MyArrList, R.layout.custom_spiner_cutomer, new String[]{"Customer_id", "Customer_Name"}, new int[]{R.id.sp_id, R.id.sp_name});
                                spCustomer.setAdapter(sAdepter);

                                AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(register_weight_in_1.this);

                                spCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        String CustomerID = ((HashMap<String, String>) MyArrList.get(pos)).get("Customer_id").toString();
                                        String CustomerName = ((HashMap<String, String>) MyArrList.get(pos)).get("Customer_Name").toString();
                                        gCustomer = CustomerID;
                                        if (session.CHKPSource){
                                            pdProductSource = ProgressDialog.show(register_weight_in_1.this, "Waiting", "Loading ProductSource...");
                                            Intent pSource = new Intent(register_weight_in_1.this, WebServiceReturn.class);
                                            String url = "https://warehouse.example/WS2/api/General/GetSourceProductByCustomer?BranchID="+Branch.BranchID+"&CustomerID="+gCustomer;
                                            pSource.putExtra("url",url);
                                            pSource.putExtra("returnCode","productSource");
                                            startService(pSource);


                                        }

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        Toast.makeText(register_weight_in_1.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
                                    }
                                });


                            } else {
                                Toast.makeText(register_weight_in_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

            }else if (intent.getAction().equals("SAP_code")) {
                pdSAP.dismiss();
                gSAPCode2 = intent.getStringExtra("data");
                // gSAPCode reads the same extra as a boolean; the decision below uses only the
                // text form in gSAPCode2.
                gSAPCode = intent.getBooleanExtra("data", false);

                // Only the text "true" lets the flow go on; like the Next button path, this path
                // passes product source, company or tree type to the next screen.
                if (gSAPCode2.equals("true")) {
                    Intent ii = new Intent(register_weight_in_1.this, register_weight_in_2.class);
                    ii.putExtra("ProductType", gProductType);
                    ii.putExtra("ProductID", gProduct);
                    ii.putExtra("aim_no", gOrderID.toString());
                    ii.putExtra("customer", gCustomer.toString());
                    ii.putExtra("customerType", gCustomerType.toString());
                    // Unlike the Next path, the empty-source default is applied inline and
                    // gProductSource itself keeps its value.
                    ii.putExtra("ProductSource", gProductSource.equals("") ? "0" : gProductSource);
                    if ((pMuliCompany.equals(true)) && (!gCompanyDestID.equals(""))) {
                        ii.putExtra("CompanyDestID", gCompanyDestID.toString());
                    }else if ((session.CHKTreeType) && (!gTreeType.equals(""))){
                        ii.putExtra("TreeTypeID", gTreeType.toString());
                    }
                    ii.putExtra("Result",  "OK");
                    if(webID != "") {
                        // Only this path stores webID in Branch.WebID; the Next-button path passes
                        // it solely as an extra.
                        Branch.WebID = webID;
                        ii.putExtra("webID", webID);
                        ii.putExtra("TruckType",gTruckType);
                        ii.putExtra("Province",gProvince);
                        ii.putExtra("TailProvince",gTailProvince);
                        ii.putExtra("Time",gTime);
                        ii.putExtra("Company",gCompany);
                        ii.putExtra("DrivenName",gDrivenName);
                        ii.putExtra("DrivenTel",gDrivenTel);
                        ii.putExtra("FistDrivenFull",gFistDrivenFull);
                        ii.putExtra("LastDrivenFull",gLastDrivenFull);
                        ii.putExtra("DO",gDO);
                        if ((Branch.BranchID.equals("502")) || (Branch.BranchID.equals("503"))){
                            ii.putExtra("TruckOwner",gTruckOwnerID);
                            ii.putExtra("AXTruckCode",gTruckListID);
                        }
                    }
                    startActivity(ii);
                }else{
                    Toast.makeText(register_weight_in_1.this, msgMatSAP, Toast.LENGTH_LONG).show();
                }
            }else if (intent.getAction().equals("WebRegister")) {
                pdWebRegister.dismiss();
                // An empty array means the WebID matched nothing; the form stays as loaded.
                if( intent.getStringExtra("data").equals("[]") ){
                    Toast.makeText(register_weight_in_1.this,"No Data",Toast.LENGTH_LONG).show();
                } else {
                    try {
                        String dataJson = intent.getStringExtra("data");
                        JSONArray chkDataJsonArray = new JSONArray(dataJson);

                        // Only the first row is used. A row missing any of these keys throws
                        // JSONException and stops the copy at that key, leaving later fields as
                        // they were.
                        gProductType = chkDataJsonArray.getJSONObject(0).getString("type_id");
                        // The product id goes to pProductID, not gProduct, so the Product handler
                        // can select it once a list for the new type arrives; gProduct is then set
                        // by that selection.
                        pProductID = chkDataJsonArray.getJSONObject(0).getString("ProductID");
                        gOrderID = chkDataJsonArray.getJSONObject(0).getString("receive_aim");
                        gCustomer = chkDataJsonArray.getJSONObject(0).getString("supplier_id");
                        gCustomerType = chkDataJsonArray.getJSONObject(0).getString("customerType_id");
                        gTailProvince = chkDataJsonArray.getJSONObject(0).getString("second_driven_prov");
                        gTruckType = chkDataJsonArray.getJSONObject(0).getString("trucktype1");
                        gProvince = chkDataJsonArray.getJSONObject(0).getString("first_driven_prov");
                        gTime = chkDataJsonArray.getJSONObject(0).getString("queue_time");
                        gCompany = chkDataJsonArray.getJSONObject(0).getString("company_id");
                        gDrivenName = chkDataJsonArray.getJSONObject(0).getString("driver_name");
                        gDrivenTel = chkDataJsonArray.getJSONObject(0).getString("driver_tel");
                        gFistDrivenFull = chkDataJsonArray.getJSONObject(0).getString("first_driven_no");
                        gLastDrivenFull = chkDataJsonArray.getJSONObject(0).getString("second_driven_no");
                        gDO = chkDataJsonArray.getJSONObject(0).getString("DO");
                        // TruckOwner and AXTruckCode are read only on 502 and 503.
                        if ((Branch.BranchID.equals("502")) || (Branch.BranchID.equals("503"))){
                            gTruckOwnerID = chkDataJsonArray.getJSONObject(0).getString("TruckOwner");
                            gTruckListID = chkDataJsonArray.getJSONObject(0).getString("AXTruckCode");
                        }

                        // Selects the matching row in each spinner already filled; a list whose
                        // reply has not arrived yet has no rows, so its choice is not restored
                        // here. setSelection fires the spinner's listener when the position
                        // changes, so choosing the product type here also requests its product
                        // list, whose handler then picks pProductID.
                        for (int j = 0; j < spProductType.getCount(); j++) {
                            if ( ((HashMap<String, String>)spProductType.getItemAtPosition(j)).get("Type_ID").equals( gProductType)) {
                                spProductType.setSelection(j);
                                break;
                            }
                        }

                        for (int j = 0; j < spProduct.getCount(); j++) {
                            if ( ((HashMap<String, String>)spProduct.getItemAtPosition(j)).get("Product_ID").equals( pProductID)) {
                                spProduct.setSelection(j);
                                break;
                            }
                        }


                        // Picking the order also runs its listener, which on 503 restarts the
                        // multi-company check.
                        for (int j = 0; j < spAim.getCount(); j++) {
                            if ( ((HashMap<String, String>)spAim.getItemAtPosition(j)).get("aim_no").equals( gOrderID)) {
                                spAim.setSelection(j);
                                break;
                            }
                        }
                        for (int j = 0; j < spCusTomerType.getCount(); j++) {
                            if ( ((HashMap<String, String>)spCusTomerType.getItemAtPosition(j)).get("CustomerType_ID").equals( gCustomerType)) {
                                spCusTomerType.setSelection(j);
                                break;
                            }
                        }

                        // The customer is matched against the list currently bound, which may be
                        // the full list or the last search result.
                        for (int j = 0; j < spCustomer.getCount(); j++) {
                            if ( ((HashMap<String, String>)spCustomer.getItemAtPosition(j)).get("Customer_id").equals( gCustomer)) {
                                spCustomer.setSelection(j);
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(register_weight_in_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            }
            else {
                // Reached by any registered action without a branch of its own, such as
                // ReturnData.
                Toast.makeText(register_weight_in_1.this, "Error", Toast.LENGTH_LONG).show();
            }

        }
    }

}
