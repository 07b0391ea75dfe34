/*
 * Runs a three-step registration wizard: each Next or Previous press changes currentStep,
 * refreshes the step label and buttons through updateButtons, and swaps the fragment in
 * contentLayout. Step 1 shows ConsumerFragment and steps 2 and 3 show VerificationStepFragment.
 * Starting the activity clears the user_profile preferences.
 */
package com.mobile.kseb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class RegistrationStepperActivity extends AppCompatActivity {

    private Button nextButton;
    private Button prevButton;
    private TextView stepLabel;
    /**
     * Counts from 1; the Next and Previous handlers keep it between 1 and totalSteps.
     */
    int currentStep = 1;
    int totalSteps = 3;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each swap replaces the shown fragment and is pushed on the back stack under one shared name;
     * failures such as committing after state is saved are printed, not rethrown.
     */
    private void showFragment(androidx.fragment.app.Fragment fragment) {
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, fragment).addToBackStack("back_frag").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With 3 steps, step 1 hides Previous, step 2 shows both buttons, and step 3 hides Next. A
     * hidden button is GONE, so it takes no space. On the last step Previous is left as step 2 set
     * it.
     */
    final void updateButtons() {
        stepLabel.setText(currentStep + " of " + totalSteps);
        Button button;
        int visibility = View.GONE;
        if (currentStep == 1) button = prevButton;
        else {
            if (currentStep != totalSteps) {
                prevButton.setVisibility(View.VISIBLE);
                visibility = View.VISIBLE;
            }
            button = nextButton;
        }
        button.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // With more than one fragment held, back removes the shown fragment and pops the last
        // transaction; currentStep and the buttons stay as they are.
        if (getSupportFragmentManager().getFragments().size() > 1) {
            final androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentLayout);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                getSupportFragmentManager().popBackStack();
            }
        } else {
            super.onBackPressed();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_stepper);
        // commit writes the cleared preferences synchronously, before any step fragment is shown.
        final SharedPreferences.Editor edit = getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        this.nextButton = (Button) findViewById(R.id.nextButton);
        this.prevButton = (Button) findViewById(R.id.prevButton);
        this.stepLabel = (TextView) findViewById(R.id.imageNoTextView);
        // Called before the first fragment so step 1 starts with Previous hidden and the label
        // reading 1 of 3.
        updateButtons();
        showFragment(new ConsumerFragment());

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Next moves step 1 to 2 or 2 to 3; on step 3 it only shows a toast.
                if (RegistrationStepperActivity.this.currentStep < RegistrationStepperActivity.this.totalSteps) {
                    RegistrationStepperActivity.this.currentStep++;
                    RegistrationStepperActivity.this.updateButtons();
                    showFragment(new VerificationStepFragment());
                } else {
                    Toast.makeText(RegistrationStepperActivity.this.getApplicationContext(), "No more step",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (RegistrationStepperActivity.this.currentStep > 1) {
                    RegistrationStepperActivity.this.currentStep--;
                    RegistrationStepperActivity.this.updateButtons();
                    // Returning to step 1 shows a fresh ConsumerFragment; returning to step 2
                    // shows a fresh VerificationStepFragment.
                    showFragment(currentStep == 1 ? new ConsumerFragment() : new VerificationStepFragment());
                } else {
                    Toast.makeText(RegistrationStepperActivity.this.getApplicationContext(), "No more step",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button closes the activity, any other item shows its title, and super is called
        // in both cases.
        if (itemId == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(),
                    Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
