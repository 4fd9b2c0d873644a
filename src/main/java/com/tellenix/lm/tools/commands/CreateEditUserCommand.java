package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.Account;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.User;
import com.tellenix.lm.tools.utils.Render;

/*
 * Creates a user, or changes the password and roles of one.
 */
public class CreateEditUserCommand implements CommandExecutor {
    public enum UserAction { CREATE, EDIT }

    private final Account account;
    private final UserAction action;

    public CreateEditUserCommand(Account account, UserAction action) {
        this.account = account;
        this.action = action;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        User user = new User(account.getUser(), account.getPassword(), account.getRoles());
        User result;
        if (action == UserAction.CREATE) {
            result = http.createUser(user);
        } else {
            User existing = http.getNamedUser(account.getUser())
                    .orElseThrow(() -> new ArgumentUsageException("No user named " + account.getUser()));
            result = http.editUser(existing.getId(), user);
        }
        result.setPassword(null);
        Render.renderAsJson(options, result);
    }
}
