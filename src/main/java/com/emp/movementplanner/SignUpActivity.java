/*
 * Reads a phone number and refuses an empty one with a toast. Otherwise it signs in to Firebase
 * Auth anonymously, so the number itself is only passed along. On success it opens SignIn_Form_Act
 * with the returned user and the number, then finishes. On failure it shows the error and stays,
 * so the user can try again.
 */
package com.emp.movementplanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.emp.movementplanner.SignInForm.SignIn_Form_Act;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Phone sign-up: signs the user in to Firebase Auth and opens the profile form with the user and
 * the number entered.
 */
public class SignUpActivity extends AppCompatActivity {

    EditText mobile_number;
    Button sign_up;
    FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        firebaseAuth = FirebaseAuth.getInstance();
        mobile_number = findViewById(R.id.mobile_number);
        sign_up = findViewById(R.id.sign_up);

        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time and made final so the success callback, which runs later, can
                // use it.
                final String number = mobile_number.getText().toString();
                // Only the exactly empty string is refused; a number of spaces passes on to
                // sign-in.
                if (number.equals("")) {
                    Toast.makeText(SignUpActivity.this, "Please enter phone number", Toast.LENGTH_SHORT).show();
                    return;
                }
                firebaseAuth.signInAnonymously().addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        Intent intent = new Intent(SignUpActivity.this, SignIn_Form_Act.class);
                        // The receiving screen must read these two keys: the FirebaseUser, which
                        // is Parcelable, and the raw number text.
                        intent.putExtra("Current User", authResult.getUser());
                        intent.putExtra("Mobile Number", number);
                        startActivity(intent);
                        // The form's back press brings this screen back anew.
                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The button stays active, so another tap starts a new sign-in attempt.
                        Toast.makeText(SignUpActivity.this, "Sign up failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
