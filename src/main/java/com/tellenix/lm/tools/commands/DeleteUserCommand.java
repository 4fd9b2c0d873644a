package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.User;

/*
 * Deletes a user, found by name.
 */
public class DeleteUserCommand implements CommandExecutor {
    private final String userName;

    public DeleteUserCommand(String userName) {
        this.userName = userName;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        User existing = http.getNamedUser(userName)
                .orElseThrow(() -> new ArgumentUsageException("No user named " + userName));
        http.deleteUser(existing.getId());
    }
}
