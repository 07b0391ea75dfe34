package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends SignedInTest {
    @Test
    public void changedPasswordIsTheOneThatSignsIn() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditProfile.class)
                .putExtra("userId", "consumer01");
        EditProfile screen = Robolectric.buildActivity(EditProfile.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editOldPwd)).setText("Secret@123");
        ((EditText) screen.findViewById(R.id.editNewPwd)).setText("Newer@2025x");
        ((EditText) screen.findViewById(R.id.editConfirmNewPwd)).setText("Newer@2025x");
        screen.UpdatePwdClick(null);
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) instanceof TextView);
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("User Password Changed successfully", done.getText().toString());

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((EditText) main.findViewById(R.id.login_uname)).setText("consumer01");
        ((EditText) main.findViewById(R.id.login_pword)).setText("Newer@2025x");
        main.findViewById(R.id.login_login_btn).performClick();
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalDetailsAreCheckedThenSavedAndGivenAtTheNextSignIn() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditProfile.class)
                .putExtra("userId", "consumer01");
        EditProfile screen = Robolectric.buildActivity(EditProfile.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.editName);
        assertEquals("Asha Menon", name.getText().toString());
        name.setText("Asha K Menon");
        ((EditText) screen.findViewById(R.id.editMob)).setText("94000");
        screen.UpdateProfile(null);
        assertEquals("\n Enter valid Mobile Number", Backend.dialogText(R.id.customInfoMessageTextView));

        ((EditText) screen.findViewById(R.id.editMob)).setText("9400000009");
        screen.UpdateProfile(null);
        assertEquals("User Profile Updated successfully", Backend.dialogText(R.id.content));
        assertEquals("Asha K Menon", Backend.signIn().getStringExtra("Name"));
    }
}
