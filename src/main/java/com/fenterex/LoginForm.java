/*
 * Holds two fields. fill sets both; account() trims surrounding spaces, while password() keeps
 * them, so spaces in a password count.
 */
package com.fenterex;

import android.widget.EditText;

/** The account and password fields of page 5. */
public class LoginForm {
    private final EditText account;
    private final EditText password;

    public LoginForm(EditText account, EditText password) {
        this.account = account;
        this.password = password;
    }

    public void fill(String account, String password) {
        this.account.setText(account);
        this.password.setText(password);
    }

    public String account() {
        return account.getText().toString().trim();
    }

    public String password() {
        return password.getText().toString();
    }
}
