/*
 * Shows a per-date queue grid with summary counts, and fetches its data through a background
 * service. The date starts as today and can be changed in a date picker. The search button starts
 * WebService with the date and the data type from the launching intent, and shows a progress
 * dialog. Local broadcasts "QueueWood" and "QueueSum" carry JSON replies back: one fills the row
 * list behind the ListView adapter, the other fills the count labels. The receiver dismisses the
 * dialog that the search click shows. Tapping a row opens queue_detail for that row's time.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the search button. The date fields, dataType and MyArrList are
 * shared state, read by the adapter, the receiver and the click handlers.
 */
public class Queue_Display_Main extends Activity implements View.OnClickListener {
    /**
     * Shown in onClick just before the service starts, and dismissed first thing in every
     * onReceive of either action.
     */
    ProgressDialog pd;
    TextView queue_sum, queue_wait, queue_in, queue_out, queue_late, queue_name;
    EditText TruckNo;
    /**
     * dataType comes from the "SendData" extra and is passed on as "DataType" to the service and
     * as "Type" to queue_detail. mDate is rebuilt as year-month-day with a 1-based month and no
     * zero padding. For example, mmonth 0 and mday 5 give a string ending in "-1-5".
     */
    String dataType,mDate;
    MyReceiver myReceiverObj;
    private TextView mDateDisplay;
    Button btSearch_st;
    /**
     * The only id onCreateDialog answers; showDialog in the date click listener passes it in.
     */
    static final int DATE_PICKER_ID = 1111;
    /**
     * Together with mmonth and mday this is the selected date. mmonth is zero-based, as Calendar
     * and DatePicker give it, so 1 is added wherever the month is shown or sent.
     */
    private int myear;
    private int mmonth;
    private int mday;
    /**
     * One map per JSON row, keyed "Times" and "Cols1" to "Cols10". It is replaced on each
     * QueueWood reply, and both the adapter and the row click listener read it by position.
     */
    ArrayList<HashMap<String, String>> MyArrList;
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue__display__main);
        // One receiver instance serves both broadcast actions, so its onReceive tells them apart
        // by the intent action.
        myReceiverObj = new MyReceiver();
        // The same receiver listens for both actions, and the single unregister call in onDestroy
        // removes it from both.
        IntentFilter filter = new IntentFilter("QueueWood");
        LocalBroadcastManager.getInstance(Queue_Display_Main.this).registerReceiver(myReceiverObj, filter);
        IntentFilter queueSumFilter = new IntentFilter("QueueSum");
        LocalBroadcastManager.getInstance(Queue_Display_Main.this).registerReceiver(myReceiverObj, queueSumFilter);
        btSearch_st = (Button) findViewById(R.id.bt_search_st);
        queue_sum = (TextView) findViewById(R.id.txt_queue_sum);
        queue_in = (TextView) findViewById(R.id.txt_queue_in);
        queue_out = (TextView) findViewById(R.id.txt_queue_out);
        queue_late = (TextView) findViewById(R.id.txt_queue_late);
        queue_wait = (TextView) findViewById(R.id.txt_queue_wait);
        queue_name = (TextView) findViewById(R.id.txt_queue_type);
        TruckNo = (EditText) findViewById(R.id.txt_truck_no);
        btSearch_st.setOnClickListener(this);
        mDateDisplay = (TextView) findViewById(R.id.dateDisplay);

        Calendar calendar = Calendar.getInstance();

       /* start with the system date */

        myear = calendar.get(Calendar.YEAR);
        mmonth = calendar.get(Calendar.MONTH);
        mday = calendar.get(Calendar.DAY_OF_MONTH);

       /*display  mmonth according to the system date at startup*/

        mDateDisplay.setText(new StringBuilder().append(mday).append("-")
                .append((mmonth + 1)).append("-").append(myear).append(" "));

       /*clicking the date opens a date picker dialog*/
        mDateDisplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The Activity routes this id to onCreateDialog, which builds the picker from the
                // current date fields.
                showDialog(DATE_PICKER_ID);
            }
        });

        // The launching intent supplies the data type and the title shown in queue_name.
        Intent in = getIntent();
        // Any exception while reading the extras is swallowed, so dataType and the title keep
        // their previous values.
        try {
            dataType = in.getStringExtra("SendData");
            String Name = in.getStringExtra("NameData");
            queue_name.setText(Name);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        // The receiver stays registered until the screen is destroyed, so a reply that arrives
        // while paused still fills the grid and dismisses the progress dialog.
        LocalBroadcastManager.getInstance(Queue_Display_Main.this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    /**
     * Adapter over MyArrList. It reads the outer field on every call rather than a copy, so it
     * always sees whichever list the receiver last assigned.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {

            this.context = context;

        }
        @Override
        public int getCount() {
            return MyArrList.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map; callers use
            // MyArrList.get(position) to get the data.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            TextView Time, Cols1, Cols2, Cols3, Cols4, Cols5, Cols6, Cols7, Cols8, Cols9, Cols10;
            String cellTruckNo = "";

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    LAYOUT_INFLATER_SERVICE);
            View vi = v;
            if (v == null) {
                // Inflating with a null parent means the row layout's root layout parameters are
                // not applied against the ListView.
                vi = inflater.inflate(R.layout.acitvity_display, null);
            }

            Time = (TextView) vi.findViewById(R.id.times);
            // Padding is cleared on every cell each time, so recycled views look the same as fresh
            // ones.
            Time.setPadding(0, 0, 0, 0);
            Time.setText(MyArrList.get(position).get("Times"));

            Cols1 = (TextView) vi.findViewById(R.id.Q1);
            Cols1.setPadding(0, 0, 0, 0);
            Cols1.setText(MyArrList.get(position).get("Cols1"));

            Cols2 = (TextView) vi.findViewById(R.id.Q2);
            Cols2.setPadding(0, 0, 0, 0);
            Cols2.setText(MyArrList.get(position).get("Cols2"));

            Cols3= (TextView) vi.findViewById(R.id.Q3);
            Cols3.setPadding(0, 0, 0, 0);
            Cols3.setText(MyArrList.get(position).get("Cols3"));

            Cols4 = (TextView) vi.findViewById(R.id.Q4);
            Cols4.setPadding(0, 0, 0, 0);
            Cols4.setText(MyArrList.get(position).get("Cols4"));

            Cols5 = (TextView) vi.findViewById(R.id.Q5);
            Cols5.setPadding(0, 0, 0, 0);
            Cols5.setText(MyArrList.get(position).get("Cols5"));

            Cols6 = (TextView) vi.findViewById(R.id.Q6);
            Cols6.setPadding(0, 0, 0, 0);
            Cols6.setText(MyArrList.get(position).get("Cols6"));

            Cols7 = (TextView) vi.findViewById(R.id.Q7);
            Cols7.setPadding(0, 0, 0, 0);
            Cols7.setText(MyArrList.get(position).get("Cols7"));

            Cols8 = (TextView) vi.findViewById(R.id.Q8);
            Cols8.setPadding(0, 0, 0, 0);
            Cols8.setText(MyArrList.get(position).get("Cols8"));

            Cols9 = (TextView) vi.findViewById(R.id.Q9);
            Cols9.setPadding(0, 0, 0, 0);
            Cols9.setText(MyArrList.get(position).get("Cols9"));

            Cols10 = (TextView) vi.findViewById(R.id.Q10);
            Cols10.setPadding(0, 0, 0, 0);
            Cols10.setText(MyArrList.get(position).get("Cols10"));


            // The same ten values are fetched again here for the colour decisions that follow.
            String C1 = MyArrList.get(position).get("Cols1");
            String C2 = MyArrList.get(position).get("Cols2");
            String C3 = MyArrList.get(position).get("Cols3");
            String C4 = MyArrList.get(position).get("Cols4");
            String C5 = MyArrList.get(position).get("Cols5");
            String C6 = MyArrList.get(position).get("Cols6");
            String C7 = MyArrList.get(position).get("Cols7");
            String C8 = MyArrList.get(position).get("Cols8");
            String C9 = MyArrList.get(position).get("Cols9");
            String C10 = MyArrList.get(position).get("Cols10");

            String status = "";
            String Equal_Status = "";
            // The truck number is read when each row is drawn, so the orange highlight reflects
            // the text present at draw time. Editing the field does not repaint rows that are
            // already on screen.
            String TruckNoStr = TruckNo.getText().toString();

            Log.d("Response", C1.toString());

            // A cell holding "-", nothing or the text "null" shows as empty with the window
            // background colour.
            if (!C1.equals("-") && !C1.equals("") && !C1.equals("null")) {

                if (!TruckNoStr.equals("")) {
                    // Takes characters 0 to 6 of the cell. A cell such as "AB12345:I" gives
                    // "AB12345", and only an exact, case-sensitive seven-character entry can match
                    // it.
                    cellTruckNo = C1.substring(0, 7);
                    Log.d("Response", C1);
                }
                // When no truck number is entered, cellTruckNo stays empty and the match test below is
                // always false, leaving only the status colours.
                Equal_Status = cellTruckNo;

                // The non-short-circuit & evaluates both sides. A match paints the cell orange and
                // skips the status colours entirely.
                if (Equal_Status.equals(TruckNoStr) & (!TruckNoStr.equals("")))
                {
                    Cols1.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    // The status is the piece after the first colon. For "AB12345:L" it is "L",
                    // which paints the cell red.
                    status = String.valueOf(C1.split(":")[1]);

                    if (status.equals("I")) {
                        Cols1.setBackgroundColor(getResources().getColor(R.color.Green2));
                    } else if (status.equals("L")) {
                        Cols1.setBackgroundColor(getResources().getColor(R.color.Red));
                    } else if (status.equals("O")) {
                        Cols1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (status.equals("R")) {
                        Cols1.setBackgroundColor(getResources().getColor(R.color.Yellow));
                    } else {
                        Cols1.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    }
                }

            } else {
                Cols1.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                // cellTruckNo is shared by all ten columns of the row, so it is reset here before the
                // next column reads it.
                cellTruckNo = "";
            }
            ////////////////////////////////Row 2
            if (!C2.equals("-") && !C2.equals("") && !C2.equals("null")) {
                // Columns 2 to 10 repeat column 1's rules. Whenever a truck number is entered,
                // cellTruckNo is overwritten before the comparison, so values left by earlier
                // columns never decide the match.
                if (!TruckNoStr.equals("")) {
                    cellTruckNo = C2.substring(0, 7);
                }
                Equal_Status = cellTruckNo;
                if (Equal_Status.equals(TruckNoStr) & (!TruckNoStr.equals(""))) {
                    Cols2.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    status = String.valueOf(C2.split(":")[1]);
                    if (status.equals("I")) {
                        Cols2.setBackgroundColor(getResources().getColor(R.color.Green2));
                    } else if (status.equals("L")) {
                        Cols2.setBackgroundColor(getResources().getColor(R.color.Red));
                    } else if (status.equals("O")) {
                        Cols2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (status.equals("R")) {
                        Cols2.setBackgroundColor(getResources().getColor(R.color.Yellow));
                    } else {
                        Cols2.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    }
                }
            } else {
                Cols2.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            }
            ////////////////////////////////////Row3
            if (!C3.equals("-") && !C3.equals("") && !C3.equals("null")) {
                if (!TruckNoStr.equals("")) {
                    cellTruckNo = C3.substring(0, 7);
                }
                Equal_Status = cellTruckNo;
                if (Equal_Status.equals(TruckNoStr) & (!TruckNoStr.equals(""))) {
                    Cols3.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    status = String.valueOf(C3.split(":")[1]);
                    if (status.equals("I")) {
                        Cols3.setBackgroundColor(getResources().getColor(R.color.Green2));
                    } else if (status.equals("L")) {
                        Cols3.setBackgroundColor(getResources().getColor(R.color.Red));
                    } else if (status.equals("O")) {
                        Cols3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (status.equals("R")) {
                        Cols3.setBackgroundColor(getResources().getColor(R.color.Yellow));
                    } else {
                        Cols3.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    }
                }
            } else {
                Cols3.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            }
            /////////////////////////////////////////Row4
            if (!C4.equals("-") && !C4.equals("") && !C4.equals("null")) {
                if (!TruckNoStr.equals("")) {
                    cellTruckNo = C4.substring(0, 7);
                }
                Equal_Status = cellTruckNo;
                if (Equal_Status.equals(TruckNoStr) & (!TruckNoStr.equals(""))) {
                    Cols4.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    status = String.valueOf(C4.split(":")[1]);
                    if (status.equals("I")) {
                        Cols4.setBackgroundColor(getResources().getColor(R.color.Green2));
                    } else if (status.equals("L")) {
                        Cols4.setBackgroundColor(getResources().getColor(R.color.Red));
                    } else if (status.equals("O")) {
                        Cols4.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (status.equals("R")) {
                        Cols4.setBackgroundColor(getResources().getColor(R.color.Yellow));
                    } else {
                        Cols4.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    }
                }
            } else {
                Cols4.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            }
            /////////////////////////////Row5
            if (!C5.equals("-") && !C5.equals("") && !C5.equals("null")) {
                if (!TruckNoStr.equals("")) {
                    cellTruckNo = C5.substring(0, 7);
                }
                Equal_Status = cellTruckNo;
                if (Equal_Status.equals(TruckNoStr) & (!TruckNoStr.equals(""))) {
                    Cols5.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    status = String.valueOf(C5.split(":")[1]);
                    // Logs the parsed status of column 5 only.
                    Log.d("Response", status);
                    if (status.equals("I")) {
                        Cols5.setBackgroundColor(getResources().getColor(R.color.Green2));
                    } else if (status.equals("L")) {
                        Cols5.setBackgroundColor(getResources().getColor(R.color.Red));
                    } else if (status.equals("O")) {
                        Cols5.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (status.equals("R")) {
                        Cols5.setBackgroundColor(getResources().getColor(R.color.Yellow));
                    } else {
                        Cols5.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    }
                }
            } else {
                Cols5.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            }
            //////////////////////////Row6
            if (!C6.equals("-") && !C6.equals("") && !C6.equals("null")) {
                if (!TruckNoStr.equals("")) {
                    cellTruckNo = C6.substring(0, 7);
                }
                Equal_Status = cellTruckNo;
                if (Equal_Status.equals(TruckNoStr) & (!TruckNoStr.equals(""))) {
                    Cols6.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    status = String.valueOf(C6.split(":")[1]);
                    if (status.equals("I")) {
                        Cols6.setBackgroundColor(getResources().getColor(R.color.Green2));
                    } else if (status.equals("L")) {
                        Cols6.setBackgroundColor(getResources().getColor(R.color.Red));
                    } else if (status.equals("O")) {
                        Cols6.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (status.equals("R")) {
                        Cols6.setBackgroundColor(getResources().getColor(R.color.Yellow));
                    } else {
                        Cols6.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    }
                }
            } else {
                Cols6.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            }
//////////////////////////Row7
            if (!C7.equals("-") && !C7.equals("") && !C7.equals("null")) {
                if (!TruckNoStr.equals("")) {
                    cellTruckNo = C7.substring(0, 7);
                }
                Equal_Status = cellTruckNo;
                if (Equal_Status.equals(TruckNoStr) & (!TruckNoStr.equals(""))) {
                    Cols7.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    status = String.valueOf(C7.split(":")[1]);
                    if (status.equals("I")) {
                        Cols7.setBackgroundColor(getResources().getColor(R.color.Green2));
                    } else if (status.equals("L")) {
                        Cols7.setBackgroundColor(getResources().getColor(R.color.Red));
                    } else if (status.equals("O")) {
                        Cols7.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (status.equals("R")) {
                        Cols7.setBackgroundColor(getResources().getColor(R.color.Yellow));
                    } else {
                        Cols7.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    }
                }
            } else {
                Cols7.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            }
//////////////////////////Row8
            if (!C8.equals("-") && !C8.equals("") && !C8.equals("null")) {
                if (!TruckNoStr.equals("")) {
                    cellTruckNo = C8.substring(0, 7);
                }
                Equal_Status = cellTruckNo;
                if (Equal_Status.equals(TruckNoStr) & (!TruckNoStr.equals(""))) {
                    Cols8.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    status = String.valueOf(C8.split(":")[1]);
                    if (status.equals("I")) {
                        Cols8.setBackgroundColor(getResources().getColor(R.color.Green2));
                    } else if (status.equals("L")) {
                        Cols8.setBackgroundColor(getResources().getColor(R.color.Red));
                    } else if (status.equals("O")) {
                        Cols8.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (status.equals("R")) {
                        Cols8.setBackgroundColor(getResources().getColor(R.color.Yellow));
                    } else {
                        Cols8.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    }
                }
            } else {
                Cols8.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            }
//////////////////////////Row9
            if (!C9.equals("-") && !C9.equals("") && !C9.equals("null")) {
                if (!TruckNoStr.equals("")) {
                    cellTruckNo = C9.substring(0, 7);
                }
                Equal_Status = cellTruckNo;
                if (Equal_Status.equals(TruckNoStr) & (!TruckNoStr.equals(""))) {
                    Cols9.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    status = String.valueOf(C9.split(":")[1]);
                    if (status.equals("I")) {
                        Cols9.setBackgroundColor(getResources().getColor(R.color.Green2));
                    } else if (status.equals("L")) {
                        Cols9.setBackgroundColor(getResources().getColor(R.color.Red));
                    } else if (status.equals("O")) {
                        Cols9.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (status.equals("R")) {
                        Cols9.setBackgroundColor(getResources().getColor(R.color.Yellow));
                    } else {
                        Cols9.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    }
                }
            } else {
                Cols9.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            }

//////////////////////////Row10
            if (!C10.equals("-") && !C10.equals("") && !C10.equals("null")) {
                if (!TruckNoStr.equals("")) {
                    cellTruckNo = C10.substring(0, 7);
                    // Logs the seven-character prefix of column 10 only.
                    Log.d("Response", cellTruckNo);
                }
                Equal_Status = cellTruckNo;
                if (Equal_Status.equals(TruckNoStr) & (!TruckNoStr.equals(""))) {
                    Cols10.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    status = String.valueOf(C10.split(":")[1]);
                    if (status.equals("I")) {
                        Cols10.setBackgroundColor(getResources().getColor(R.color.Green2));
                    } else if (status.equals("L")) {
                        Cols10.setBackgroundColor(getResources().getColor(R.color.Red));
                    } else if (status.equals("O")) {
                        Cols10.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (status.equals("R")) {
                        Cols10.setBackgroundColor(getResources().getColor(R.color.Yellow));
                    } else {
                        Cols10.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    }
                }
            } else {
                Cols10.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            }

            // Every branch above sets a background on each of the ten cells. A recycled row
            // therefore never keeps the colours of the row it showed before.
            return vi;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the search button is registered with this listener, so other ids fall through with
        // no action.
        switch (v.getId()) {
            case R.id.bt_search_st:
                // Converts the zero-based month before building the date. For example, mmonth 11
                // is sent as 12.
                int month = mmonth + 1;
                mDate = myear + "-" + (month) + "-" + mday;
                Intent in = new Intent(this, WebService.class);
                // The service receives the data type, the year-month-day date and the fixed
                // request name "QueueDisplay".
                in.putExtra("DataType", dataType.toString());
                in.putExtra("date", mDate.toString());
                in.putExtra("Result", "QueueDisplay");
                // The dialog is assigned before the service starts, so the receiver has one to
                // dismiss when a reply comes in.
                pd = ProgressDialog.show(this, "Waiting", "Connect Internet");
                startService(in);
           break;
        }

    }

    /**
     * Handles both registered actions in one onReceive. The two action checks are independent ifs,
     * and each checks for the literal "Error" in the "data" extra before parsing it as a JSON
     * array.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs before the action or payload is checked, so an error reply or a parse failure
            // also closes the dialog.
            pd.dismiss();
            if (intent.getAction().equals("QueueWood")) {
                if (intent.getStringExtra("data").equals("Error")) {
                    Toast.makeText(Queue_Display_Main.this, "Error", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONArray arrJson = new JSONArray(intent.getStringExtra("data"));
                        // A fresh list replaces the old one, so rows from an earlier date are not
                        // mixed with the new reply.
                        MyArrList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < arrJson.length(); i++) {
                            JSONObject row = arrJson.getJSONObject(i);

                            // getString throws JSONException when a key is missing. That ends the
                            // loop in the catch below, with the rows parsed so far already in
                            // MyArrList.
                            String Times = row.getString("Times");
                            String Cols1 = row.getString("Cols1");
                            String Cols2 = row.getString("Cols2");
                            String Cols3 = row.getString("Cols3");
                            String Cols4 = row.getString("Cols4");
                            String Cols5 = row.getString("Cols5");
                            String Cols6 = row.getString("Cols6");
                            String Cols7 = row.getString("Cols7");
                            String Cols8 = row.getString("Cols8");
                            String Cols9 = row.getString("Cols9");
                            String Cols10 = row.getString("Cols10");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Times", Times);
                            map.put("Cols1", Cols1);
                            map.put("Cols2", Cols2);
                            map.put("Cols3", Cols3);
                            map.put("Cols4", Cols4);
                            map.put("Cols5", Cols5);
                            map.put("Cols6", Cols6);
                            map.put("Cols7", Cols7);
                            map.put("Cols8", Cols8);
                            map.put("Cols9", Cols9);
                            map.put("Cols10", Cols10);
                            MyArrList.add(map);

                            // These calls sit inside the row loop, so the adapter and click
                            // listener are set again after each row; the last pass leaves all
                            // parsed rows on screen. With an empty array, no adapter is set by
                            // this reply.
                            lv = (ListView) findViewById(R.id.lvQueueDisplay);
                            lv.setAdapter(new ImageAdapter(Queue_Display_Main.this));
                            registerForContextMenu(lv);
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                                    // Sends the tapped row's "Times" value, the currently selected
                                    // date in year-month-day form, and dataType to queue_detail.
                                    String str = MyArrList.get(position).get("Times");
                                    int month = mmonth + 1;
                                    mDate = myear + "-" + month + "-" + mday;
                                    Intent intent = new Intent(Queue_Display_Main.this, queue_detail.class);
                                    intent.putExtra("Times", str);
                                    intent.putExtra("Date", mDate);
                                    intent.putExtra("Type", dataType);
                                    startActivity(intent);

                                }
                            });
                        }
                    } catch (JSONException e) {
                        Toast.makeText(Queue_Display_Main.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
            if (intent.getAction().equals("QueueSum")) {
                if (intent.getStringExtra("data").equals("Error")) {
                    Toast.makeText(Queue_Display_Main.this, "Error", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONArray arrJson = new JSONArray(intent.getStringExtra("data"));
                            for (int i = 0; i < arrJson.length(); i++) {
                                // Each status_id fills one label: 4 is the total, 0 waiting, 1 in,
                                // 2 out and 3 late. Other ids are ignored, a repeated id leaves
                                // the later row's value, and a missing id leaves its label
                                // unchanged.
                                if (arrJson.getJSONObject(i).getString("status_id").equals("4")) {
                                    queue_sum.setText(arrJson.getJSONObject(i).getString("queue_no"));
                                }
                                if (arrJson.getJSONObject(i).getString("status_id").equals("0")) {
                                    queue_wait.setText(arrJson.getJSONObject(i).getString("queue_no"));
                                }
                                if (arrJson.getJSONObject(i).getString("status_id").equals("1")) {
                                    queue_in.setText(arrJson.getJSONObject(i).getString("queue_no"));
                                }
                                if (arrJson.getJSONObject(i).getString("status_id").equals("2")) {
                                    queue_out.setText(arrJson.getJSONObject(i).getString("queue_no"));
                                }
                                if (arrJson.getJSONObject(i).getString("status_id").equals("3")) {
                                    queue_late.setText(arrJson.getJSONObject(i).getString("queue_no"));
                                }
                            }

                    } catch (JSONException e) {
                        Toast.makeText(Queue_Display_Main.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Builds the date picker seeded with the current date fields. Any id other than DATE_PICKER_ID
     * gets null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                return new DatePickerDialog(this, pickerListener, myear, mmonth, mday);
        }
        return null;
    }
    /**
     * Stores the picked date, whose month is zero-based, and refreshes the label. The grid and
     * counts are not reloaded until search is pressed again.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            myear = selectedYear;
            mmonth = selectedMonth;
            mday = selectedDay;
            mDateDisplay.setText(new StringBuilder().append(mday).append("-").append(mmonth + 1).append("-").append(myear).append(" "));
        }
    };

}
