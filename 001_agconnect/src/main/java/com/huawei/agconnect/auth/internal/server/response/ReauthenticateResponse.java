package com.huawei.agconnect.auth.internal.server.response;

/**
 * The reply to a reauthentication: the user and new tokens, as a sign-in answers them.
 */
public class ReauthenticateResponse extends CredentialSignInResponse {
}
