/*
 * Displays a fixed screen: onCreate only calls the base class and inflates the
 * activity_receive_sucess layout.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.os.Bundle;

import com.example.app.wms.R;

public class ReceiveSucessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_sucess);
	}

}
