/*
 * Tests the two tabs of the profile editing screen. On the password tab, the password is changed
 * and the login screen then accepts the new one. The details tab is shown first. It loads the
 * user's name, refuses a mobile number that is too short, then saves, after which the next sign-in
 * hands Home the new name.
 */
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
        // The password tab has to be chosen first; the tab assert checks that its background turns
        // red and the other tab's stays blue.
        Backend.tap(screen.findViewById(R.id.home_pwd));
        HomeTest.assertTabs(screen.findViewById(R.id.home_pwd), screen.findViewById(R.id.home_comm));
        Backend.type(screen, R.id.editOldPwd, "Secret@123");
        Backend.type(screen, R.id.editNewPwd, "Newer@2025x");
        Backend.type(screen, R.id.editConfirmNewPwd, "Newer@2025x");
        Backend.tap(screen, "Change password");
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) instanceof TextView);
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("User Password Changed successfully", done.getText().toString());

        // Reaching Home by signing in with the new password shows that the server took the change.
        assertEquals(Home.class.getName(), Backend.signIn("consumer01", "Newer@2025x").getComponent().getClassName());
    }

    @Test
    public void personalDetailsAreCheckedThenSavedAndGivenAtTheNextSignIn() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditProfile.class)
                .putExtra("userId", "consumer01");
        EditProfile screen = Robolectric.buildActivity(EditProfile.class, intent).setup().get();
        // With no tap yet, the communication tab is the selected one, so its fields are the ones
        // shown.
        HomeTest.assertTabs(screen.findViewById(R.id.home_comm), screen.findViewById(R.id.home_pwd));
        EditText name = screen.findViewById(R.id.editName);
        assertEquals("Asha Menon", name.getText().toString());
        Backend.type(name, "Asha K Menon");
        // A five-digit number fails the mobile check and is shown as a warning dialog.
        Backend.type(screen, R.id.editMob, "94000");
        Backend.tap(screen, "Update");
        assertEquals("\n Enter valid Mobile Number", Backend.dialogText(R.id.customInfoMessageTextView));

        // Ten digits pass, and the name typed earlier is saved along with the number.
        Backend.type(screen, R.id.editMob, "9400000009");
        Backend.tap(screen, "Update");
        assertEquals("User Profile Updated successfully", Backend.dialogText(R.id.content));
        // The Name extra of the intent that opens Home carries the saved name.
        assertEquals("Asha K Menon", Backend.signIn().getStringExtra("Name"));
    }
}
