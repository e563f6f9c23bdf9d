/*
 * Lets the user enter or edit one oxygen, pulse and temperature reading with optional symptoms,
 * and writes it as a row of spo2_logs. onCreate reads the user and log IDs from the launching
 * intent; when a log ID is present the stored row is copied into the fields, and saving later
 * updates that row instead of inserting a new one. Symptoms live in symptomsSelectedArray, which
 * is filled from the stored row, passed to AddSymptomsActivity and replaced by what that screen
 * returns. Saving checks each non-empty reading against fixed ranges, stores blanks as zero and
 * keeps the temperature in both Celsius and Fahrenheit columns.
 */
package com.jallazo.android.spo2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.imageview.ShapeableImageView;
import com.jallazo.android.spo2.common.AppLib;
import com.jallazo.android.spo2.common.CommonLib;
import com.jallazo.android.spo2.common.DecimalDigitsInputFilter;
import com.jallazo.android.spo2.common.SharedInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class AddRecordActivity extends AppCompatActivity {

    /**
     * Current symptom titles: filled from the stored row in edit mode, passed out to the symptom
     * picker, replaced by its result and joined with Constants.SYMPTOM_SEPERATOR when saved.
     */
    private ArrayList<String> symptomsSelectedArray = new ArrayList<>();

    /**
     * Row being edited; null means saveLog inserts a new row instead of updating one.
     */
    private String logID;
    /**
     * Owner of the record, written to log_UserID only on insert and used by loadUserInfo to find
     * the name and photo for the header.
     */
    private String userID;

    /**
     * Opens AddSymptomsActivity; loadSymptomView launches it and the callback registered in
     * onCreate receives the picked titles.
     */
    ActivityResultLauncher<Intent> launchSymptomActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record);
        setTitle(R.string.add_record_title);
        Bundle bundle = getIntent().getExtras();

        // A log ID switches the screen to edit mode: the title changes and the stored values are
        // copied into the fields. initView runs afterwards but sets only listeners, filters and
        // the unit icon, so it leaves that text in place.
        if (bundle != null) {
            if (bundle.getString("log_UserID") != null) {
                userID = bundle.getString("log_UserID");
            }

            if (bundle.getString("log_ID") != null) {
                logID = bundle.getString("log_ID");
                setTitle(R.string.edit_record_title);
                showLogDataOnLoadIfEdit();
            }
        }

        initView();
        loadUserInfo();

        // Registered during onCreate, before the activity is started, as the result API requires.
        // The result code is not checked: any returned intent replaces the whole selection, while
        // a return without data, such as pressing back, keeps the previous one.
        launchSymptomActivity = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        Intent data = result.getData();
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            // The picker returns only its checked chips, so an empty list joins to
                            // an empty string and clears the text view.
                            symptomsSelectedArray = bundle.getStringArrayList("symptoms");
                            String str  = TextUtils.join(", ", symptomsSelectedArray);
                            TextView symptomTextView = findViewById(R.id.add_record_symptom_text_view);
                            symptomTextView.setText(str);
                        }
                    }
                });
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
            // The screen closes only on success; when saveLog shows an alert and returns false the
            // user stays on the form to correct the input.
            if(saveLog()) {
                Toast.makeText(this, "Record saved successfully.",Toast.LENGTH_LONG).show();
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the stored row into the form. Zero values, which saveLog writes for blank readings,
     * are shown as empty fields. The temperature comes from the column that matches the current
     * unit setting, while the Celsius column alone decides whether it is blank, since a blank
     * reading stores zero in both.
     */
    private void showLogDataOnLoadIfEdit() {

        if(logID == null) {
            return;
        }

        int tempUnit =  Integer.parseInt(SharedInfo.getInstance().settingsDictionary.get("set_TempUnit"));
        EditText spo2EditText = findViewById(R.id.add_record_oxygen_input_field);
        EditText pulseEditText = findViewById(R.id.add_record_pulse_input_field);
        EditText tempEditText = findViewById(R.id.add_record_temperature_input_field);
        TextView symptomTextView = findViewById(R.id.add_record_symptom_text_view);
        SQLiteDatabase db = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME).database;

        Cursor cursor = db.rawQuery("SELECT * FROM spo2_logs WHERE log_ID=?", new String[]{logID});
        if(cursor!=null) {
            try {
                // A log ID is looked up as one row; if several rows matched, the last one's values
                // would be left in the fields.
                while (cursor.moveToNext()) {
                    String spo2 = cursor.getString(cursor.getColumnIndex("log_SPO2"));
                    String pulse = cursor.getString(cursor.getColumnIndex("log_HeartRate"));
                    String tempCel = cursor.getString(cursor.getColumnIndex("log_TempCelcius"));
                    String tempFar = cursor.getString(cursor.getColumnIndex("log_TempFahren"));
                    String symptoms = cursor.getString(cursor.getColumnIndex("log_Symptoms"));
                    symptoms = CommonLib.fetchFilteredString(symptoms);
                    // Symptoms were saved joined with SYMPTOM_SEPERATOR and are split back into
                    // the list here; an empty value leaves the selection and its text view
                    // untouched.
                    if(symptoms.length()>0) {
                        final String[] tempArray = TextUtils.split(symptoms, Constants.SYMPTOM_SEPERATOR);
                        symptomsSelectedArray.clear();
                        Collections.addAll(symptomsSelectedArray, tempArray);
                        symptomTextView.setText(TextUtils.join(", ", symptomsSelectedArray));
                    }

                    // Example: a row saved with only a pulse of 72 has log_SPO2 "0.0", so the
                    // oxygen field is left empty here.
                    if(Double.parseDouble(spo2)==0) {
                        spo2 = "";
                    }
                    spo2EditText.setText(spo2);

                    if(Double.parseDouble(pulse)==0) {
                        pulse = "";
                    }
                    pulseEditText.setText(pulse);

                    if(Double.parseDouble(tempCel)==0) {
                        tempEditText.setText("");
                    } else {
                        String tempValue = tempCel;
                        // Any unit value other than Celsius reads the Fahrenheit column.
                        if(tempUnit!= Constants.TEMPERATURE_CELCIUS) {
                            tempValue = tempFar;
                        }

                        tempEditText.setText(tempValue);
                    }
                }
            }
            finally {
                cursor.close();
            }
        }
    }

    /**
     * Checks the three fields and writes the row. Returns false after showing an alert when every
     * field is empty or a non-empty reading is out of range, and nothing is written in that case;
     * otherwise it updates or inserts and returns true.
     */
    private boolean saveLog() {

        EditText spo2EditText = findViewById(R.id.add_record_oxygen_input_field);
        EditText pulseEditText = findViewById(R.id.add_record_pulse_input_field);
        EditText tempEditText = findViewById(R.id.add_record_temperature_input_field);

        String spo2String = spo2EditText.getText().toString();
        spo2String = CommonLib.fetchFilteredString(spo2String);

        String pulseString = pulseEditText.getText().toString();
        pulseString = CommonLib.fetchFilteredString(pulseString);

        String tempString = tempEditText.getText().toString();
        tempString = CommonLib.fetchFilteredString(tempString);

        // At least one reading is required; any of the three may be left blank.
        if(spo2String.length()==0&&pulseString.length()==0&&tempString.length()==0) {
            CommonLib.showNativeAlert("Alert","Please enter at-least one reading.",this);
            return false;
        }

        // Empty readings are stored as zero
        if(spo2String.length()==0) {
            spo2String = "0.0";
        }

        if(pulseString.length()==0) {
            pulseString = "0.0";
        }

        if(tempString.length()==0) {
            tempString = "0.0";
        }
        // Blanks have already been replaced with "0.0", so an empty field never reaches
        // parseDouble.
        double spo2Value = Double.parseDouble(spo2String);
        double pulseValue = Double.parseDouble(pulseString);
        double tempValue = Double.parseDouble(tempString);

        // The range check applies only to positive values, so the zero placeholder passes.
        // Example: an oxygen value of 35 is refused because it is below 40, while a blank field,
        // now 0.0, is accepted.
        if(!validateSPO2Value(spo2Value)&&spo2Value>0) {
            CommonLib.showNativeAlert("Alert","Please enter valid oxygen saturation (Between 40 to 100).",this);
            return false;
        }

        if(!isValidPulse(pulseValue)&&pulseValue>0) {
            CommonLib.showNativeAlert("Alert","Please enter valid pulse (Between 35 to 150).",this);
            return false;
        }

        // Unlike initView and showLogDataOnLoadIfEdit, this falls back to Celsius when the unit
        // setting is missing.
        String tempUnitString = SharedInfo.getInstance().settingsDictionary.get("set_TempUnit");
        int tempUnit;
        if(tempUnitString!=null) {
            tempUnit = Integer.parseInt(tempUnitString);
        } else {
            tempUnit = Constants.TEMPERATURE_CELCIUS;
        }

        // The Fahrenheit bounds 93.2 and 111.2 are the Celsius bounds 34 and 44 converted with x *
        // 9 / 5 + 32.
        if(!isValidTemperature(tempValue, tempUnit)&&tempValue>0) {
            String alertMessage = "Please enter valid temperature";
            if(tempUnit == Constants.TEMPERATURE_CELCIUS) {
                alertMessage = alertMessage.concat(" (Between 34 to 44).");
            } else {
                alertMessage = alertMessage.concat(" (Between 93.2 to 111.2).");
            }
            CommonLib.showNativeAlert("Alert",alertMessage,this);
            return false;
        }

        // Puts the entered value in its own unit's column and a converted value in the other; a
        // zero reading stays "0" in both.
        HashMap<String, String> tempMap = fetchTemperatureInBothUnits(tempValue, tempUnit);
        String tempCel = tempMap.get("log_TempCelcius");
        String tempFar = tempMap.get("log_TempFahren");
        // An empty selection is stored as an empty string, which showLogDataOnLoadIfEdit skips
        // when reloading.
        String symptomString = TextUtils.join(Constants.SYMPTOM_SEPERATOR, symptomsSelectedArray);

        // All good. Start saving
        SQLiteDatabase db = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME).database;
        ContentValues values = new ContentValues();
        // Readings are stored as the filtered strings rather than the parsed doubles, so a blank
        // field is stored as "0.0".
        values.put("log_SPO2", spo2String);
        values.put("log_HeartRate", pulseString);
        values.put("log_TempCelcius", tempCel);
        values.put("log_TempFahren", tempFar);
        values.put("log_Symptoms", symptomString);

        // An edit changes only the readings and symptoms, keeping the owner and original date. A
        // new row also gets the owner from the intent and the current time formatted with
        // databaseDateAndTimeFormatter.
        if (logID != null) {
            db.update("spo2_logs", values, "log_ID=?", new String[]{logID});
        } else {
            String addDateString = SharedInfo.getInstance().databaseDateAndTimeFormatter.format(new Date());
            values.put("log_UserID", userID);
            values.put("log_Date", addDateString);
            db.insert("spo2_logs", null, values);
        }

        return true;
    }

    /**
     * Both ranges are inclusive; any unit other than Celsius is checked against the Fahrenheit
     * range.
     */
    private boolean isValidTemperature(double tempValue, int inputTempType) {
        boolean returnStatus = false;
        if(inputTempType==Constants.TEMPERATURE_CELCIUS) {
            if(tempValue>= 34 && tempValue<=44) {
                returnStatus = true;
            }
        } else {
            if(tempValue>= 93.2 && tempValue<=111.2) {
                returnStatus = true;
            }
        }
        return returnStatus;
    }

    /**
     * Example: 38.0 entered in Celsius gives log_TempCelcius "38.0" and the Fahrenheit text from
     * AppLib.convertCelcToFar. Zero is handled first so a blank reading is not converted into a
     * nonzero value, such as 0 °C becoming 32 °F.
     */
    private HashMap<String, String> fetchTemperatureInBothUnits(double tempValue, int inputTempType) {

        String tempInCel;
        String tempInFar;

        if(tempValue == 0) {
            tempInCel = "0";
            tempInFar = "0";
        } else if(inputTempType == Constants.TEMPERATURE_CELCIUS) {
            tempInCel = String.valueOf(tempValue);
            tempInFar = AppLib.convertCelcToFar(tempValue);
        } else {
            tempInFar = String.valueOf(tempValue);
            tempInCel = AppLib.convertFarToCelc(tempValue);
        }

        HashMap<String, String> returnHashMap = new HashMap<>();
        returnHashMap.put("log_TempCelcius", tempInCel);
        returnHashMap.put("log_TempFahren", tempInFar);

        return returnHashMap;
    }

    /**
     * Sends both the symptom text and the add button to the same picker, shows a unit icon on the
     * temperature field and sets digit filters on each field. It reads the unit with
     * Integer.parseInt, so it expects set_TempUnit to be present.
     */
    private void initView() {

        TextView symptomTextView = findViewById(R.id.add_record_symptom_text_view);
        symptomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSymptomView();
            }
        });

        ImageButton addSymptomButton = findViewById(R.id.add_record_add_symptom_button);
        addSymptomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSymptomView();
            }
        });

        EditText spo2ReadingField = findViewById(R.id.add_record_oxygen_input_field);
        EditText temperatureReadingField = findViewById(R.id.add_record_temperature_input_field);
        EditText pulseReadingField = findViewById(R.id.add_record_pulse_input_field);

        String tempUnitString = SharedInfo.getInstance().settingsDictionary.get("set_TempUnit");
        int tempUnit = Integer.parseInt(tempUnitString);

        int drawableID = R.drawable.ic_celcius;
        if(tempUnit == Constants.TEMPERATURE_FAHRENHEIT) {
            drawableID = R.drawable.ic_farenheit;
        }

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableID, null);
        temperatureReadingField.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        spo2ReadingField.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2)});
        temperatureReadingField.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2)});
        pulseReadingField.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,0)});

        temperatureReadingField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done on the temperature field only drops its focus; returning false lets the
                // default action for the key run as well.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    temperatureReadingField.clearFocus();
                }
                return false;
            }
        });
    }

    /**
     * Symptom editing depends on the stored subscription flag; a missing preference counts as not
     * active and opens SubscriptionActivity instead of the picker.
     */
    private void loadSymptomView() {
        if (CommonLib.fetchSharedPreferenceObject(getApplicationContext()).getInt(Constants.KEY_SUB_PREF, Constants.SUBSCRIPTION_NOT_ACTIVE) != Constants.SUBSCRIPTION_ACTIVE) {
            Toast.makeText(this, R.string.subscribe_to_use_premium, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, SubscriptionActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AddSymptomsActivity.class);
            // The current selection is sent along so the picker can pre-check chips with matching
            // titles.
            intent.putStringArrayListExtra("symptoms", symptomsSelectedArray);
            launchSymptomActivity.launch(intent);
        }
    }

    /**
     * Fills the header with the name and photo from userID's row; if no row matches, the header
     * keeps its layout defaults.
     */
    private void loadUserInfo() {

        String userName;
        String userPhoto;
        SQLiteDatabase db = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME).database;
        Cursor cursor = db.rawQuery("SELECT * FROM spo2_users WHERE user_ID=?", new String[]{userID});
        if(cursor!=null) {
            try {
                while (cursor.moveToNext()) {
                    userName = cursor.getString(cursor.getColumnIndex("user_Name"));
                    TextView userNameTextView = findViewById(R.id.add_record_user_name);
                    userNameTextView.setText(userName);

                    userPhoto = cursor.getString(cursor.getColumnIndex("user_Photo"));
                    Bitmap bitmapImg = AppLib.fetchUserImage(userPhoto, this);
                    ShapeableImageView userImageView = findViewById(R.id.add_record_uer_image);
                    userImageView.setImageBitmap(bitmapImg);
                }
            }
            finally {
                cursor.close();
            }
        }
    }

    /**
     * Inclusive range of 35 to 150, matching the alert text in saveLog.
     */
    private boolean isValidPulse(double pulseVal) {
        if (pulseVal >= 35 && pulseVal <= 150) return true;
        return false;
    }


    /**
     * Inclusive range of 40 to 100, matching the alert text in saveLog.
     */
    private boolean validateSPO2Value(double spo2Value) {
        if(spo2Value>=40&&spo2Value<=100) {
            return true;
        }
        return false;
    }
}
