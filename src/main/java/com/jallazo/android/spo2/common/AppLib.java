/*
 * Helpers for three jobs: loading a user's picture from the app's private files with a bundled
 * placeholder as fallback, converting temperatures between Fahrenheit and Celsius as two-decimal
 * strings, and reading a text asset into one string. Each method is static and stands alone.
 */
package com.jallazo.android.spo2.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jallazo.android.spo2.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

public class AppLib {

    public static Bitmap fetchUserImage(String user_image, Context context){
        // The placeholder is decoded first and replaced only when the trimmed name is non-empty
        // and a file of that name exists in the app's files directory.
        Bitmap image_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.unselected_user);

        if(CommonLib.filterInputString(user_image).length() > 0){
            File file = new File(context.getFilesDir(), user_image);
            if(file.exists()) {
                image_bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }

        return image_bitmap;
    }

    public static String convertFarToCelc(double value){
        BigDecimal fahrenheitInput = new BigDecimal(value);
        BigDecimal multiplier = new BigDecimal("0.5556");
        // The difference is rounded to two places before the 4-significant-digit multiply, then
        // set to two places again; e.g. 98.6 gives 66.60, times 0.5556 is 37.00296, held as 37.00,
        // so "37.00".
        BigDecimal response = fahrenheitInput.subtract(new BigDecimal("32.0")).setScale(2, RoundingMode.HALF_EVEN).multiply(multiplier, new MathContext(4, RoundingMode.HALF_EVEN)).setScale(2, RoundingMode.HALF_EVEN);

        return response.toString();
    }

    public static String convertCelcToFar(double value){
        //Celcius input
        BigDecimal celciusInput = new BigDecimal(value);
        BigDecimal multiplier = new BigDecimal("1.8");
        // E.g. 36.67 times 1.8 is 66.006, held to 4 significant digits as 66.01, plus 32 gives
        // "98.01".
        BigDecimal response = celciusInput.multiply(multiplier, new MathContext(4, RoundingMode.HALF_EVEN)).setScale(2, RoundingMode.HALF_EVEN).add(new BigDecimal("32.0")).setScale(2, RoundingMode.HALF_EVEN);

        return response.toString();
    }

    public static String readFromAssets(Context context, String name) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();

        // readLine drops line endings and nothing puts them back, so the lines come out joined
        // with no separator.
        String mLine = reader.readLine();
        while (mLine != null) {
            sb.append(mLine); // process line
            mLine = reader.readLine();
        }

        reader.close();
        return sb.toString();
    }
}
