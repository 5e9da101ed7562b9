package com.emp.movementplanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The login page: shown with no saved login and after logout. Its one button opens the phone
 * sign-up.
 */
public class MainPageActivity extends AppCompatActivity {

    Button phone_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);

        phone_signup = findViewById(R.id.phone_signup);
        phone_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainPageActivity.this, SignUpActivity.class));
            }
        });
    }
}
