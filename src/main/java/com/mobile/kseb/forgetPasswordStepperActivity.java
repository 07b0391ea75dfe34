/*
 * Hosts the first step of the forgot-password flow in a stepper layout. onCreate shows the step
 * counter, hides the previous button, and puts a ForgotPasswordFragment into contentLayout on the
 * back stack. Back removes the current fragment when more than one fragment is attached, and
 * otherwise falls through to the default activity handling.
 */
package com.mobile.kseb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class forgetPasswordStepperActivity extends AppCompatActivity {
    /**
     * currentStep is only set here, so onCreate always shows "1 of 2" and hides the previous
     * button.
     */
    private int currentStep = 1;
    private Button nextButton, prevButton;
    private TextView stepNumberView;
    private int totalSteps = 2;

    @Override
    public void onBackPressed() {

        // The fragment is removed and the back stack popped only when more than one fragment is
        // attached.
        if (getSupportFragmentManager().getFragments().size() > 1) {

            androidx.fragment.app.Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.contentLayout);

            if (currentFragment != null) {

                getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();

                getSupportFragmentManager().popBackStack();

            }
        } else {
            // With one fragment or none attached, back is handed to the default handling.
            super.onBackPressed();
            super.onBackPressed();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_stepper);

        nextButton = findViewById(R.id.nextButton);
        prevButton = findViewById(R.id.prevButton);
        stepNumberView = findViewById(R.id.imageNoTextView);

        // Set step number text to 1 of 2 initially
        stepNumberView.setText(currentStep + " of " + totalSteps);

        // Hide the buttons based on currentStep value
        if (currentStep == 1) {
            prevButton.setVisibility(View.GONE);
        } else if (currentStep == totalSteps) {
            nextButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        try {
            // replace clears anything already in contentLayout before adding the fragment. The
            // transaction is recorded on the back stack under "back_frag".
            getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, fragment).addToBackStack("back_frag").commit();
        } catch (Exception e) {
            // A failed commit is only logged, and the step content stays empty.
            e.printStackTrace();
        }
    }
}
