package com.jallazo.android.spo2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Second setup screen listing what the app does. Next opens SubscriptionActivity; Back returns to
 * the Welcome screen.
 */
public class FeaturesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features);
        setTitle(R.string.features_title);

        Button nextButton = findViewById(R.id.features_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FeaturesActivity.this, SubscriptionActivity.class));
            }
        });
    }
}
