/*
 * The attest shadow ignores apiKey and contacts no server, while the real SafetyNet client sends
 * the nonce and key to Google's attestation service and can fail.
 */
package playservices;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the device's Play services app (a host that isn't here): SafetyNet attestation
 * completes at once with an unsigned statement that carries the nonce it was given.
 */
@Implements(SafetyNetClient.class)
public class ShadowSafetyNetClient {
    @Implementation
    protected Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        String payload = "{\"nonce\":\"" + Base64.getEncoder().encodeToString(nonce) + "\",\"apkPackageName\":\"com.mobile.kseb\"}";
        final String jws = "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
        SafetyNetApi.AttestationResponse response = new SafetyNetApi.AttestationResponse();
        response.setResult(new Attestation(jws));
        return Tasks.forResult(response);
    }

    private static final class Attestation implements SafetyNetApi.zza {
        private final String jws;

        Attestation(String jws) {
            this.jws = jws;
        }

        @Override
        public String getJwsResult() {
            return jws;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }
}
