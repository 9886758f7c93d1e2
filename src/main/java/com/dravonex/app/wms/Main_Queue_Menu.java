/*
 * Menu for the queues of the branch named in Branch.BranchName. Four buttons each pass a fixed
 * type code and a title from string resources to Queue_Display_Main through openQueue; the
 * truck-number button opens frm_truckno, and back closes the menu.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.app.wms.R;

/**
 * Queue menu of the chosen branch: one button per queue type opens Queue_Display_Main with the
 * type code ("SendData") and its title ("NameData"); another opens the truck-number screen.
 */
public class Main_Queue_Menu extends Activity implements View.OnClickListener {
    TextView branchname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_queue_menu);

        branchname = (TextView) findViewById(R.id.branch_name);
        // The name is read once here, so a change to Branch.BranchName while the menu is open
        // shows only when the menu is created again.
        branchname.setText(Branch.BranchName);

        findViewById(R.id.bt_queue_chip).setOnClickListener(this);
        findViewById(R.id.bt_queue_log).setOnClickListener(this);
        findViewById(R.id.bt_queue_che).setOnClickListener(this);
        findViewById(R.id.bt_queue_fuel).setOnClickListener(this);
        findViewById(R.id.bt_queue_truckno).setOnClickListener(this);
        findViewById(R.id.bnt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_queue_chip:
                openQueue("Chip", getString(R.string.TypeNameChip));
                break;
            case R.id.bt_queue_log:
                openQueue("Log", getString(R.string.TypeNameLog));
                break;
            case R.id.bt_queue_che:
                openQueue("Che", getString(R.string.TypeNameChe));
                break;
            case R.id.bt_queue_fuel:
                openQueue("Fuel", getString(R.string.TypeNameFuel));
                break;
            case R.id.bt_queue_truckno:
                startActivity(new Intent(this, frm_truckno.class));
                break;
            case R.id.bnt_back:
                finish();
                break;
        }
    }

    /**
     * The extra keys "SendData" and "NameData" must match what Queue_Display_Main reads; type is
     * the code, for example "Fuel", and name is the title shown.
     */
    void openQueue(String type, String name) {
        Intent intent = new Intent(this, Queue_Display_Main.class);
        intent.putExtra("SendData", type);
        intent.putExtra("NameData", name);
        startActivity(intent);
    }
}
