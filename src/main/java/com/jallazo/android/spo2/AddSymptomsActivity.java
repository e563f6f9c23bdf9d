/*
 * Shows every active symptom as a checkable chip, lets the user add a custom symptom, and returns
 * the checked titles to its caller. Titles received in the "symptoms" extra are pre-checked when a
 * chip with the same text is built. A custom symptom is inserted into spo2_symptoms, added as the
 * last chip and checked after a short delay. The Done item collects chip titles in display order
 * and finishes with result code 1001; leaving any other way returns no data.
 */
package com.jallazo.android.spo2;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.jallazo.android.spo2.common.CommonLib;

import java.util.ArrayList;

public class AddSymptomsActivity extends AppCompatActivity {

    /**
     * The dialog's text field, copied here when Add Symptom is pressed so collectSymptomInput can
     * read it.
     */
    EditText symptomInputOuter;

    /**
     * Pre-selection from the caller; it is read only while chips are built and is not updated when
     * chips are toggled.
     */
    private ArrayList<String> symptomsSelectedArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_symptoms);
        setTitle(R.string.add_symptoms_string);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            if(bundle.getStringArrayList("symptoms")!=null) {
                symptomsSelectedArray = bundle.getStringArrayList("symptoms");
            }
        }

        Button addSymptomButton = findViewById(R.id.add_symptom_custom_add_button);
        addSymptomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customSymptomButtonClicked();
            }
        });

        addSymptomTags();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int selId = item.getItemId();
        if (selId == R.id.menu_done_button) {

            ChipGroup symptomCloud = findViewById(R.id.add_symptom_symptom_chip_cloud);
            ArrayList<String> selectedTagArray = new ArrayList<>();

            // Every child is cast to Chip, so the group must hold only chips; titles come out in
            // display order.
            for(int i=0;i<symptomCloud.getChildCount();i++) {

                Chip childChip = (Chip) symptomCloud.getChildAt(i);
                if(childChip.isChecked()) {
                    String chipTitle = childChip.getText().toString();
                    selectedTagArray.add(chipTitle);
                }
            }

            // Sending updated symptoms in intent
            Intent intent_return = new Intent();
            intent_return.putStringArrayListExtra("symptoms", selectedTagArray);
            // 1001 is not RESULT_OK; AddRecordActivity's callback checks only that data is
            // present.
            setResult(1001, intent_return);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void addSymptomTags() {

        ChipGroup symptomCloudView = findViewById(R.id.add_symptom_symptom_chip_cloud);
        String symptomTitle;
        Chip childChip;
        SQLiteDatabase db = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME).database;
        Cursor cursor = db.rawQuery("SELECT * FROM spo2_symptoms WHERE sym_Status=? ORDER BY sym_ID ASC", new String[]{String.valueOf(Constants.STATUS_ACTIVE)});
        if(cursor!=null) {
            try {
                while (cursor.moveToNext()) {
                    symptomTitle = cursor.getString(cursor.getColumnIndex("sym_Title"));

                    // Inflated without a parent; the chip takes its layout params from the group
                    // when it is added.
                    childChip = (Chip) getLayoutInflater().inflate(R.layout.symptom_chip_category, null, false);
                    childChip.setText(symptomTitle);
                    symptomCloudView.addView(childChip);

                    // Only titles that match a built chip can come back checked, so a received
                    // title with no active symptom of that name is left out of the result.
                    if(symptomsSelectedArray.contains(symptomTitle)) {
                        childChip.setChecked(true);
                    }
                }
            }
            finally {
                cursor.close();
            }
        }
    }

    /**
     * Empty input after filtering only shows an alert; the dialog has already closed, so the user
     * must open it again.
     */
    private void collectSymptomInput() {

        String symptomString = symptomInputOuter.getText().toString();
        symptomString = CommonLib.fetchFilteredString(symptomString);
        if(symptomString.length()>0) {

            // Saving symptom into database
            SQLiteDatabase db = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME).database;
            ContentValues values = new ContentValues();
            // Only the title is written; no other column of the new row is set here.
            values.put("sym_Title", symptomString);
            db.insert("spo2_symptoms", null, values);

            // Adding new symptom into the chip view
            ChipGroup symptomCloudView = findViewById(R.id.add_symptom_symptom_chip_cloud);
            Chip childChip = (Chip) getLayoutInflater().inflate(R.layout.symptom_chip_category, null, false);
            childChip.setText(symptomString);
            symptomCloudView.addView(childChip);

            // The check is deferred by 500 ms on the current thread's looper and then targets
            // whichever chip is last at that moment, which is the one just added.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectChipAfterAdding();
                }
            }, 500);
        } else {
            CommonLib.showNativeAlert("Alert", "Please enter symptom title", this);
        }
    }

    private void selectChipAfterAdding() {

        ChipGroup symptomCloudView = findViewById(R.id.add_symptom_symptom_chip_cloud);
        int chipCount = symptomCloudView.getChildCount();
        // Expects a non-empty group; after collectSymptomInput it holds at least the new chip.
        Chip symptomChip = (Chip) symptomCloudView.getChildAt(chipCount-1);
        symptomChip.setChecked(true);
    }

    private void customSymptomButtonClicked() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText symptomInputTextField = new EditText(this);
        symptomInputTextField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        builder.setTitle(R.string.add_record_add_custom_symptoms_title);
        builder.setView(symptomInputTextField);

        LinearLayout layout = new LinearLayout(AddSymptomsActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(symptomInputTextField);
        // The field is wrapped in a vertical LinearLayout so the margins below take effect; this
        // second setView replaces the first one.
        builder.setView(layout);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(20,10,20,10);
        symptomInputTextField.setLayoutParams(params);

        // Opening keyboard automatically
        symptomInputTextField.requestFocus();
        InputMethodManager imMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imMgr.showSoftInput(symptomInputTextField, InputMethodManager.SHOW_IMPLICIT);

        builder.setPositiveButton("Add Symptom", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog's final local is kept in the field so collectSymptomInput, a separate
                // method, can read its text.
                symptomInputOuter = symptomInputTextField;
                collectSymptomInput();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
}
