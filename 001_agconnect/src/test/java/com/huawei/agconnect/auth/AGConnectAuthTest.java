/*
 * Runs sign-in, verification-code, account-update and token flows through AGConnectAuth against
 * the local gateway that start launches. AuthGateway.codeSentTo reads back the code the gateway
 * sent to an address. Each test makes random emails and phone numbers, so accounts from other
 * tests do not clash. done waits for a task while idling the main looper and asserts success;
 * failure waits and returns the AGCException code. restarted builds a new AGConnectAuthImpl to
 * check what survives in local storage.
 */
package com.huawei.agconnect.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.Gateway;
import com.huawei.agconnect.auth.internal.AGConnectAuthImpl;
import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;
import com.huawei.agconnect.exception.AGCException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import standin.AuthGateway;

/**
 * The sign-in and account jobs through AGConnectAuth and AGConnectUser, against the gateway
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AGConnectAuthTest {
    private AGConnectAuth auth;

    @Before
    public void start() throws Exception {
        // Gateway.start ignores a port that is already bound, so each test can call it.
        Gateway.start();
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication());
        auth = AGConnectAuth.getInstance();
    }

    @Test
    public void signInAnonymously() throws Exception {
        AGConnectUser user = done(auth.signInAnonymously()).getUser();
        assertTrue(user.isAnonymous());
        assertEquals("0", user.getProviderId());
        assertNotNull(user.getUid());
        assertSame("an anonymous user is returned again without a call", user,
                done(auth.signInAnonymously()).getUser());
    }

    @Test
    public void requestVerifyCode() throws Exception {
        String email = newEmail();
        VerifyCodeResult result = done(auth.requestVerifyCode(email, VerifyCodeSettings.newBuilder()
                .action(VerifyCodeSettings.ACTION_REGISTER_LOGIN).locale(Locale.US).sendInterval(60).build()));
        assertEquals("60", result.getShortestInterval());
        assertEquals("300", result.getValidityPeriod());
        assertNotNull(AuthGateway.codeSentTo(email));
    }

    @Test
    public void createEmailAndPhoneUsers() throws Exception {
        String email = newEmail();
        AGConnectUser user = createEmailUser(email, "secret1");
        // createUser also signs the new user in, which makes it the current user.
        assertSame(user, auth.getCurrentUser());
        assertEquals(email, user.getEmail());
        assertEquals("12", user.getProviderId());
        // The email was proved by the code, so it counts as verified; a password was given, so
        // getPasswordSetted is 1.
        assertEquals(1, user.getEmailVerified());
        assertEquals(1, user.getPasswordSetted());
        assertEquals(email, user.getProviderInfo().get(0).get("email"));

        // Signing out first, because signing in while a user is signed in fails with
        // ALREADY_SIGN_IN_USER.
        auth.signOut();
        String phone = newPhone();
        // A null password leaves getPasswordSetted at 0 for this phone user.
        AGConnectUser phoneUser = createPhoneUser(phone, null);
        // Phone numbers come back as "+", country code, "-", number.
        assertEquals("+86-" + phone, phoneUser.getPhone());
        assertEquals("11", phoneUser.getProviderId());
        assertEquals(0, phoneUser.getPasswordSetted());
    }

    @Test
    public void signInWithEmailAndPassword() throws Exception {
        String email = newEmail();
        String uid = createEmailUser(email, "secret1").getUid();
        auth.signOut();
        AGConnectUser user = done(auth.signIn(EmailAuthProvider.credentialWithPassword(email, "secret1"))).getUser();
        assertEquals(uid, user.getUid());
        assertEquals(email, user.getEmail());
        assertEquals("12", user.getProviderId());
    }

    @Test
    public void signInWithPhoneAndPassword() throws Exception {
        String phone = newPhone();
        String uid = createPhoneUser(phone, "secret1").getUid();
        auth.signOut();
        AGConnectUser user = done(auth.signIn(PhoneAuthProvider.credentialWithPassword("86", phone, "secret1")))
                .getUser();
        assertEquals(uid, user.getUid());
        assertEquals("+86-" + phone, user.getPhone());
        assertEquals("11", user.getProviderId());
    }

    @Test
    public void signInWithVerifyCode() throws Exception {
        String email = newEmail();
        String uid = createEmailUser(email, "secret1").getUid();
        auth.signOut();
        // The account already exists, so a register-login code with a null password signs into it,
        // and the uid matches.
        String code = sendCode(email, VerifyCodeSettings.ACTION_REGISTER_LOGIN);
        assertEquals(uid,
                done(auth.signIn(EmailAuthProvider.credentialWithVerifyCode(email, null, code))).getUser().getUid());
    }

    @Test
    public void signInWithThirdPartyProvider() throws Exception {
        // Facebook is the only supported provider, matching the one AuthApi component. QQ has no
        // component, so its sign-in fails with AUTH_MODE_NOT_SUPPORTED.
        assertEquals(Collections.singletonList(AGConnectAuthCredential.Facebook_Provider),
                auth.getSupportedAuthList());
        // Third-party sign-in takes an Activity, so a fully set-up one is built.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AGConnectUser user = done(auth.signIn(activity, AGConnectAuthCredential.Facebook_Provider)).getUser();
        assertEquals("2", user.getProviderId());
        assertFalse(user.isAnonymous());
        assertSame(user, auth.getCurrentUser());
        assertEquals(AGCAuthException.AUTH_MODE_NOT_SUPPORTED,
                failure(auth.signIn(activity, AGConnectAuthCredential.QQ_Provider)));
    }

    @Test
    public void resetPassword() throws Exception {
        String email = newEmail();
        createEmailUser(email, "old1");
        auth.signOut();
        String code = sendCode(email, VerifyCodeSettings.ACTION_RESET_PASSWORD);
        done(auth.resetPassword(email, "new1", code));
        // After the reset, which used a code sent for ACTION_RESET_PASSWORD, the old password is
        // refused and the new one signs in.
        assertEquals(AGCAuthException.SIGNIN_USER_PASSWORD_ERROR,
                failure(auth.signIn(EmailAuthProvider.credentialWithPassword(email, "old1"))));
        done(auth.signIn(EmailAuthProvider.credentialWithPassword(email, "new1")));
    }

    @Test
    public void signOut() throws Exception {
        done(auth.signInAnonymously());
        auth.signOut();
        assertNull(auth.getCurrentUser());
        // A fresh impl reads only local storage, so null shows that sign-out also cleared the
        // stored user.
        assertNull("no user is kept", restarted().getCurrentUser());
    }

    @Test
    public void deleteUser() throws Exception {
        String email = newEmail();
        createEmailUser(email, "secret1");
        // The task's result is set before the user is cleared; SIGNED_OUT is told after it.
        TaskCompletionSource<Void> signedOut = new TaskCompletionSource<>();
        OnTokenListener listener = snapshot -> {
            if (snapshot.getState() == TokenSnapshot.State.SIGNED_OUT) {
                signedOut.setResult(null);
            }
        };
        // The listener is removed in finally, so it does not stay attached to the shared auth
        // object after this test.
        auth.addTokenListener(listener);
        try {
            done(auth.deleteUser());
            // Waiting for SIGNED_OUT too is needed because deleteUser's task can finish while the
            // user is still set, so checking getCurrentUser at once could fail.
            done(signedOut.getTask());
        } finally {
            auth.removeTokenListener(listener);
        }
        assertNull(auth.getCurrentUser());
        // Once deleted, the email no longer has an account on the gateway.
        assertEquals(AGCAuthException.USER_NOT_REGISTERED,
                failure(auth.signIn(EmailAuthProvider.credentialWithPassword(email, "secret1"))));
    }

    @Test
    public void currentUserIsKeptAcrossRestart() throws Exception {
        String email = newEmail();
        AGConnectUser user = createEmailUser(email, "secret1");
        // A new AGConnectAuthImpl loads the saved user. Its uid, email, provider, provider info
        // and cached token must equal the live user's.
        AGConnectUser again = restarted().getCurrentUser();
        assertEquals(user.getUid(), again.getUid());
        assertEquals(email, again.getEmail());
        assertEquals("12", again.getProviderId());
        assertEquals(user.getProviderInfo(), again.getProviderInfo());
        assertEquals(done(user.getToken(false)).getToken(), done(again.getToken(false)).getToken());

        Bundle extras = new Bundle();
        extras.putString("note", "sent after other values");
        extras.putParcelable("user", (AGConnectDefaultUser) again);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(extras);
        parcel.setDataPosition(0);
        // The user travels inside a Bundle next to another value and is read back with
        // AGConnectDefaultUser's class loader, so the Bundle can find its CREATOR. This checks
        // that the Parcelable form keeps uid and email.
        AGConnectUser carried = parcel.readBundle(AGConnectDefaultUser.class.getClassLoader()).getParcelable("user");
        parcel.recycle();
        assertEquals(user.getUid(), carried.getUid());
        assertEquals(email, carried.getEmail());
    }

    @Test
    public void tokensAreRefreshedAndListenersTold() throws Exception {
        // Records each TokenSnapshot in the order it is delivered.
        List<TokenSnapshot> seen = new ArrayList<>();
        OnTokenListener listener = seen::add;
        auth.addTokenListener(listener);
        try {
            AGConnectUser user = done(auth.signInAnonymously()).getUser();
            TokenResult first = done(user.getToken(false));
            assertEquals(AuthGateway.TOKEN_SECONDS, first.getExpirePeriod());
            // getToken(true) forces a new token. A later getToken(false) then returns that
            // refreshed token, not the first one.
            String refreshed = done(user.getToken(true)).getToken();
            assertNotEquals(first.getToken(), refreshed);
            assertEquals(refreshed, done(user.getToken(false)).getToken());
            // The AuthProvider service gives other components the same current token and uid as
            // the user object.
            AuthProvider provider = AGConnectInstance.getInstance().getService(AuthProvider.class);
            assertEquals(refreshed, done(provider.getTokens()).getTokenString());
            assertEquals(user.getUid(), provider.getUid());
            auth.signOut();
            // Runs anything queued on the main looper before the snapshots are counted.
            shadowOf(Looper.getMainLooper()).idle();

            // Three events are expected: sign-in with the first token, update with the refreshed
            // one, and sign-out with a null token. The getToken(false) calls add none.
            assertEquals(3, seen.size());
            assertEquals(TokenSnapshot.State.SIGNED_IN, seen.get(0).getState());
            assertEquals(first.getToken(), seen.get(0).getToken());
            assertEquals(TokenSnapshot.State.TOKEN_UPDATED, seen.get(1).getState());
            assertEquals(refreshed, seen.get(1).getToken());
            assertEquals(TokenSnapshot.State.SIGNED_OUT, seen.get(2).getState());
            assertNull(seen.get(2).getToken());
        } finally {
            auth.removeTokenListener(listener);
        }
    }

    @Test
    public void userExtra() throws Exception {
        AGConnectUser user = createEmailUser(newEmail(), "secret1");
        AGConnectUserExtra extra = done(user.getUserExtra());
        assertNotNull(extra.getCreateTime());
        assertNotNull(extra.getLastSignInTime());
        // Fetching the user extra leaves the verified and password flags as createUser set them.
        assertEquals(1, user.getEmailVerified());
        assertEquals(1, user.getPasswordSetted());
    }

    @Test
    public void updateProfile() throws Exception {
        AGConnectUser user = done(auth.signInAnonymously()).getUser();
        done(user.updateProfile(new ProfileRequest.Builder().setDisplayName("Ann").setPhotoUrl("http://p/ann.png")
                .build()));
        assertEquals("Ann", user.getDisplayName());
        done(user.getUserExtra());
        // Checked after getUserExtra has read the account back, so the photo URL must have reached
        // the gateway.
        assertEquals("the gateway keeps it", "http://p/ann.png", user.getPhotoUrl());
        // The new display name is also in local storage, since a fresh impl reads it.
        assertEquals("Ann", restarted().getCurrentUser().getDisplayName());
    }

    @Test
    public void updateEmailAndPhone() throws Exception {
        AGConnectUser user = createEmailUser(newEmail(), "secret1");
        String email = newEmail();
        // Changing the email needs a code sent to the new address; the provider info entry follows
        // the change.
        done(user.updateEmail(email, sendCode(email, VerifyCodeSettings.ACTION_REGISTER_LOGIN)));
        assertEquals(email, user.getEmail());
        assertEquals(email, user.getProviderInfo().get(0).get("email"));
        String phone = newPhone();
        done(user.updatePhone("86", phone, sendPhoneCode(phone)));
        assertEquals("+86-" + phone, user.getPhone());

        auth.signOut();
        // Both new identifiers sign in with the original password, so the password also applies to
        // the added phone.
        done(auth.signIn(EmailAuthProvider.credentialWithPassword(email, "secret1")));
        auth.signOut();
        done(auth.signIn(PhoneAuthProvider.credentialWithPassword("86", phone, "secret1")));
    }

    @Test
    public void updatePassword() throws Exception {
        String phone = newPhone();
        AGConnectUser user = createPhoneUser(phone, null);
        // Setting a phone user's password needs a code sent to that phone and the provider it
        // applies to; afterwards getPasswordSetted becomes 1.
        done(user.updatePassword("secret2", sendPhoneCode(phone), AGConnectAuthCredential.Phone_Provider));
        assertEquals(1, user.getPasswordSetted());
        auth.signOut();
        done(auth.signIn(PhoneAuthProvider.credentialWithPassword("86", phone, "secret2")));
    }

    @Test
    public void linkAndUnlinkProviders() throws Exception {
        AGConnectUser user = done(auth.signInAnonymously()).getUser();
        String email = newEmail();
        String code = sendCode(email, VerifyCodeSettings.ACTION_REGISTER_LOGIN);
        // Linking an email credential with a code and password turns the anonymous user into an
        // email user with a password.
        done(user.link(EmailAuthProvider.credentialWithVerifyCode(email, "secret1", code)));
        assertFalse(user.isAnonymous());
        assertEquals(email, user.getEmail());
        assertEquals(1, user.getPasswordSetted());

        done(user.link(SelfBuildProvider.credentialWithToken(UUID.randomUUID().toString())));
        // Provider info lists the providers in the order they were linked: email, then self-build.
        assertEquals(Arrays.asList("12", "10"), providerIds(user));
        done(user.unlink(AGConnectAuthCredential.SelfBuild_Provider));
        assertEquals(Collections.singletonList("12"), providerIds(user));
        // The user's last remaining provider cannot be unlinked.
        assertEquals(AGCAuthException.CANNOT_UNLINK_ONE_PROVIDER_USER,
                failure(user.unlink(AGConnectAuthCredential.Email_Provider)));

        auth.signOut();
        // The email signs in to the same uid, so the anonymous account itself was converted, not
        // replaced.
        assertEquals(user.getUid(),
                done(auth.signIn(EmailAuthProvider.credentialWithPassword(email, "secret1"))).getUser().getUid());
    }

    @Test
    public void reauthenticate() throws Exception {
        // A second account exists so that reauthenticating with its credentials can be shown to
        // fail with FAIL_GET_PROVIDER_USER.
        String other = newEmail();
        createEmailUser(other, "other1");
        auth.signOut();
        String email = newEmail();
        AGConnectUser user = createEmailUser(email, "secret1");
        String before = done(user.getToken(false)).getToken();
        // Reauthenticating returns the same user object but issues a new token.
        assertSame(user, done(user.reauthenticate(EmailAuthProvider.credentialWithPassword(email, "secret1")))
                .getUser());
        assertNotEquals(before, done(user.getToken(false)).getToken());
        assertEquals(AGCAuthException.FAIL_GET_PROVIDER_USER,
                failure(user.reauthenticate(EmailAuthProvider.credentialWithPassword(other, "other1"))));
    }

    @Test
    public void checksGiveTheirErrorCodes() throws Exception {
        // Each case fails with its own code: no signed-in user, missing email, missing email code,
        // empty phone code, and a wrong code.
        assertEquals(AGCAuthException.NOT_SIGN_IN, failure(auth.deleteUser()));
        assertEquals(AGCAuthException.INVALID_EMAIL,
                failure(auth.createUser(new EmailUser.Builder().setVerifyCode("123456").build())));
        assertEquals(AGCAuthException.EMAIL_VERIFICATION_IS_EMPTY,
                failure(auth.createUser(new EmailUser.Builder().setEmail(newEmail()).build())));
        assertEquals(AGCAuthException.PHONE_VERIFICATION_IS_EMPTY, failure(auth.resetPassword("86", newPhone(), "p", "")));
        assertEquals(AGCAuthException.VERIFY_CODE_ERROR, failure(auth.createUser(
                new EmailUser.Builder().setEmail(newEmail()).setVerifyCode("wrong").build())));

        AGConnectUser anonymous = done(auth.signInAnonymously()).getUser();
        // The anonymous user has no email provider linked, so unlinking it gives USER_UNLINKED.
        assertEquals(AGCAuthException.USER_UNLINKED, failure(anonymous.unlink(AGConnectAuthCredential.Email_Provider)));
        AGConnectUser user = createEmailUser(newEmail(), "secret1");
        // Once a user is signed in, both anonymous and password sign-in are refused.
        assertEquals(AGCAuthException.ALREADY_SIGN_IN_USER, failure(auth.signInAnonymously()));
        assertEquals(AGCAuthException.ALREADY_SIGN_IN_USER,
                failure(auth.signIn(EmailAuthProvider.credentialWithPassword(user.getEmail(), "secret1"))));
    }

    private AGConnectAuth restarted() {
        // Built directly, so it loads state from storage instead of reusing the singleton's
        // in-memory user.
        return new AGConnectAuthImpl(RuntimeEnvironment.getApplication(), AGConnectInstance.getInstance());
    }

    private AGConnectUser createEmailUser(String email, String password) throws Exception {
        // The code is requested first, then read back from the gateway's record of what it sent.
        String code = sendCode(email, VerifyCodeSettings.ACTION_REGISTER_LOGIN);
        return done(auth.createUser(new EmailUser.Builder().setEmail(email).setPassword(password).setVerifyCode(code)
                .build())).getUser();
    }

    private AGConnectUser createPhoneUser(String phone, String password) throws Exception {
        return done(auth.createUser(new PhoneUser.Builder().setCountryCode("86").setPhoneNumber(phone)
                .setPassword(password).setVerifyCode(sendPhoneCode(phone)).build())).getUser();
    }

    private String sendCode(String email, int action) throws Exception {
        done(auth.requestVerifyCode(email, VerifyCodeSettings.newBuilder().action(action).build()));
        return AuthGateway.codeSentTo(email);
    }

    private String sendPhoneCode(String phone) throws Exception {
        done(auth.requestVerifyCode("86", phone,
                VerifyCodeSettings.newBuilder().action(VerifyCodeSettings.ACTION_REGISTER_LOGIN).build()));
        // Phone codes are recorded under the "+86-" form of the number.
        return AuthGateway.codeSentTo("+86-" + phone);
    }

    private static List<String> providerIds(AGConnectUser user) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> provider : user.getProviderInfo()) {
            ids.add(provider.get("provider"));
        }
        return ids;
    }

    private static String newEmail() {
        // A random UUID gives an address that no earlier test has registered.
        return UUID.randomUUID() + "@example.com";
    }

    private static String newPhone() {
        // The mask keeps 30 bits (0..1073741823), which are added to 13000000000. This gives an
        // 11-digit number from 13000000000 to 14073741823.
        return String.valueOf(13000000000L + (UUID.randomUUID().getLeastSignificantBits() & 0x3fffffffL));
    }

    private static <T> T done(Task<T> task) throws InterruptedException {
        Gateway.await(task);
        // The message is the task's exception text, so a failing task shows why.
        assertTrue(String.valueOf(task.getException()), task.isSuccessful());
        // Idling after completion lets callbacks the task queued run before its result is used.
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }

    private static int failure(Task<?> task) throws InterruptedException {
        Gateway.await(task);
        assertFalse("the task fails", task.isSuccessful());
        // Each failure expected here is an AGCException; any other exception would make this cast
        // throw ClassCastException.
        return ((AGCException) task.getException()).getCode();
    }
}
