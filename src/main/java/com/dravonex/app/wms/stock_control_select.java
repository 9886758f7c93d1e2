/*
 * Stock and weight menu of the branch named in Branch.BranchName. Five buttons each start one
 * report screen with a plain intent carrying no extras, and back closes the menu.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.app.wms.R;

/**
 * Stock menu of the chosen branch: opens the stock and weight report screens.
 */
public class stock_control_select extends Activity implements View.OnClickListener {
    TextView branchname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_control_select);

        branchname = (TextView) findViewById(R.id.branch_name);
        // Read once at creation, so a later change to Branch.BranchName shows only when the menu
        // is opened again.
        branchname.setText(Branch.BranchName);

        findViewById(R.id.bt_stock_log).setOnClickListener(this);
        findViewById(R.id.bt_stock_wood).setOnClickListener(this);
        findViewById(R.id.bt_stock_cus_type).setOnClickListener(this);
        findViewById(R.id.bt_weight_daily).setOnClickListener(this);
        findViewById(R.id.bt_weight_search).setOnClickListener(this);
        findViewById(R.id.bnt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // None of the intents carries extras; the only branch data this menu touches is
        // Branch.BranchName, for its title.
        switch (v.getId()) {
            case R.id.bt_stock_log:
                startActivity(new Intent(this, StockMainLog.class));
                break;
            case R.id.bt_stock_wood:
                startActivity(new Intent(this, wood_stock.class));
                break;
            case R.id.bt_stock_cus_type:
                startActivity(new Intent(this, stock_by_cus_type.class));
                break;
            case R.id.bt_weight_daily:
                startActivity(new Intent(this, weight_daily.class));
                break;
            case R.id.bt_weight_search:
                startActivity(new Intent(this, weight_search_data.class));
                break;
            // Finishing returns to the screen that opened this menu.
            case R.id.bnt_back:
                finish();
                break;
        }
    }
}
