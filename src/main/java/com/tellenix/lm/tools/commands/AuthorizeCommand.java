package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.Account;
import com.tellenix.lm.tools.json.User;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/*
 * Logs in and keeps the token (sent as "Bearer token") and the user's roles for the later calls.
 */
public class AuthorizeCommand implements CommandExecutor {
    private final Account account;

    public AuthorizeCommand(Account account) {
        this.account = account;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        options.setBearerToken("Bearer " + http.authorize(account.getUser(), account.getPassword()));
        // The roles are the ones the server holds for the user.
        options.setUserRoles(http.getNamedUser(account.getUser()).map(User::getRoles).orElse(account.getRoles()));
    }
}
