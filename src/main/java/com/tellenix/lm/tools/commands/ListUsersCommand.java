package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.User;
import com.tellenix.lm.tools.utils.Render;
import com.tellenix.lm.tools.utils.Table;
import java.util.List;

/*
 * Lists the users, as JSON or as a table.
 */
public class ListUsersCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        List<User> users = http.getUsers();
        if (options.isJsonModeEnabled()) {
            Render.renderAsJson(options, users);
        } else {
            Table table = Table.create().withSeparator(' ')
                    .addColumn("ID", "id", 8).addColumn("Name", "name", 24).addColumn("Roles", "roles", 60).build();
            StringBuilder sb = new StringBuilder(table.renderHeader('-')).append("\n");
            for (User user : users) {
                sb.append(table.render(user)).append("\n");
            }
            Render.emitText(options, sb.toString());
        }
    }
}
