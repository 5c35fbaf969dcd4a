// Stand-in for a third-party provider's sign-in SDK (Facebook's) as an auth plug-in: signs one account in, with no screen.
package standin;

import android.app.Activity;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.api.component.Component;
import com.huawei.agconnect.api.component.ComponentRegistrar;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.FacebookAuthProvider;
import com.huawei.agconnect.auth.api.AuthApi;
import com.huawei.agconnect.auth.api.AuthLoginListener;

import java.util.Collections;
import java.util.List;

/**
 * Registers, through META-INF/services, the AuthApi component "facebook" that
 * AGConnectAuth.signIn(activity, AGConnectAuthCredential.Facebook_Provider) and link(activity, ...)
 * use. Its login hands over at once a credential with the token of the one account it signs in,
 * ACCOUNT_TOKEN; the gateway stand-in creates the user on first sign-in.
 */
public class FacebookSignIn implements ComponentRegistrar {
    public static final String ACCOUNT_TOKEN = "facebook-standin-account";

    @Override
    public List<Component<?>> getComponents() {
        return Collections.<Component<?>>singletonList(Component.<AuthApi>newBuilder().setName("facebook")
                .setApi(AuthApi.class).setCreator(FacebookAuthApi::new).build());
    }

    static class FacebookAuthApi implements AuthApi {
        @Override
        public void login(Activity context, AGConnectInstance connectInstance, AuthLoginListener listener) {
            listener.loginSuccess(FacebookAuthProvider.credentialWithToken(ACCOUNT_TOKEN));
        }

        /**
         * The stand-in keeps no session, so there is nothing to end.
         */
        @Override
        public void logout() {
        }

        @Override
        public int providerId() {
            return AGConnectAuthCredential.Facebook_Provider;
        }
    }
}
