// Stand-in for Huawei AGConnect Auth (a sign-in service no registry serves): phone accounts kept
// in memory for the life of the process; tasks complete before they are returned.
package com.huawei.agconnect.auth;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.hmf.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Accounts live in two maps keyed by the credential's "+code-number" string. createUser stores the
 * account under the uid "uid" plus the new account count, so the first is uid1, and then signs in
 * through signIn. signOut clears only the current user and keeps every account.
 */
public class AGConnectAuth {
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();

    private final Map<String, AGConnectUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private AGConnectUser currentUser;

    /** Null until AGConnectInstance.initialize has run. */
    public static AGConnectAuth getInstance() {
        return AGConnectInstance.getInstance() == null ? null : INSTANCE;
    }

    public synchronized AGConnectUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<SignInResult> signIn(AGConnectAuthCredential credential) {
        String phone = credential.getPhone();
        if (!users.containsKey(phone) || !passwords.get(phone).equals(credential.getPassword())) {
            return Task.failure(new AGCAuthException("wrong phone number or password",
                    AGCAuthException.WRONG_PHONE_OR_PASSWORD));
        }
        currentUser = users.get(phone);
        return Task.success(new SignInResult(currentUser));
    }

    /** Creates the account of a phone credential and signs it in. */
    public synchronized Task<SignInResult> createUser(AGConnectAuthCredential credential) {
        String phone = credential.getPhone();
        if (users.containsKey(phone)) {
            return Task.failure(new AGCAuthException("account already registered",
                    AGCAuthException.ALREADY_REGISTERED));
        }
        users.put(phone, new AGConnectUser("uid" + (users.size() + 1), phone));
        passwords.put(phone, credential.getPassword());
        return signIn(credential);
    }

    public synchronized Task<Void> resetPassword(String countryCode, String phoneNumber, String newPassword) {
        String phone = new AGConnectAuthCredential(countryCode, phoneNumber, newPassword).getPhone();
        if (!users.containsKey(phone)) {
            return Task.failure(new AGCAuthException("account not registered",
                    AGCAuthException.WRONG_PHONE_OR_PASSWORD));
        }
        passwords.put(phone, newPassword);
        return Task.success(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
