/*
 * Temperature converter with two linked fields: typing in the Fahrenheit or Celsius field rewrites
 * the other through AppLib's conversion methods. Both fields get a DecimalDigitsInputFilter built
 * from the digit limits in Constants. One watcher type serves both fields. It acts only for the
 * field that has focus, which keeps the programmatic setText on the other field from converting
 * back.
 */
package com.jallazo.android.spo2;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jallazo.android.spo2.common.AppLib;
import com.jallazo.android.spo2.common.CommonLib;
import com.jallazo.android.spo2.common.DecimalDigitsInputFilter;

public class ConversionActivity extends AppCompatActivity {
    private EditText farhInputField;
    private EditText celcInputField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversion);
        setTitle(R.string.settings_temperature_converter_title);

        farhInputField = findViewById(R.id.convert_farh_edit_text);
        celcInputField = findViewById(R.id.convert_celc_edit_text);

        // setFilters replaces any filters set in the layout, such as a maxLength, so these filters
        // are the only ones in force.
        farhInputField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(Constants.MAX_ALLOWED_DIGITS, Constants.MAX_ALLOWED_FLOATINGS)});
        celcInputField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(Constants.MAX_ALLOWED_DIGITS, Constants.MAX_ALLOWED_FLOATINGS)});


        addTextChangeListener(farhInputField);
        addTextChangeListener(celcInputField);
    }

    private void addTextChangeListener (final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputString = CommonLib.fetchFilteredString(editText.getText().toString());
                // An empty field, a lone "-" or a lone "." counts as 0, so parseDouble does not
                // throw while a number is being typed.
                if (inputString.length() == 0) {
                    inputString = "0";
                }

                if (inputString.equalsIgnoreCase("-") || inputString.equals(".")) {
                    inputString = "0";
                }

                // For example, typing 212 in Fahrenheit sets the Celsius text; that fires the
                // Celsius watcher too, but Celsius lacks focus, so the Fahrenheit field is not
                // rewritten and no loop starts.
                if (editText == farhInputField && farhInputField.hasFocus()) {
                    String convertedString = AppLib.convertFarToCelc(Double.parseDouble(inputString));
                    celcInputField.setText(convertedString);
                }
                // The same rule applies the other way, so only the field that has focus drives a
                // conversion.
                if (editText == celcInputField && celcInputField.hasFocus()) {
                    String convertedString = AppLib.convertCelcToFar(Double.parseDouble(inputString));
                    farhInputField.setText(convertedString);
                }

            }
        });
    }
}
