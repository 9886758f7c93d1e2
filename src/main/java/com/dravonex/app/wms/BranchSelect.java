package com.dravonex.app.wms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.app.wms.R;

/**
 * Entry of goods receiving. For now it only opens and goes back.
 */
public class BranchSelect extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_select);
        findViewById(R.id.bnt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnt_back:
                finish();
                break;
        }
    }
}
