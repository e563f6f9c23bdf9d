/*
 * First welcome step of setup; its next button opens FeaturesActivity.
 */
package com.jallazo.android.spo2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class BasicSetupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_setup);
        setTitle("Welcome");

        Button nextButton = findViewById(R.id.setup_step_1_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished here, so pressing Back in FeaturesActivity returns
                // to it.
                Intent intent = new Intent(BasicSetupActivity.this, FeaturesActivity.class);
                startActivity(intent);
            }
        });
    }
}
