/*
 * Displays the activity_receive_chem04 layout and has no logic of its own: no views are bound or
 * handled.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.os.Bundle;

import com.example.app.wms.R;

public class receive_chem04 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_chem04);
	}
}
