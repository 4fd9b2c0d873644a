/*
 * Turns the program's argument array into an ordered queue of CommandExecutor objects, then runs
 * that queue against a CommandOptions and an HttpOperations. The constructor walks the arguments
 * through one ArgumentHelper cursor. It maps each option to a lower-case key and lets small reader
 * helpers consume the values that follow it, so each option's values must appear in the order its
 * case reads them. Every command passes through enqueue, which keeps server commands at the head,
 * keeps one authorize, output-path and JSON-mode command each near the head, and appends
 * everything else in argument order. Any invalid argument throws a usage exception at once, and
 * run checks that a server base URL exists before executing the queue.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.binary.ActivationId;
import com.tellenix.lm.tools.commands.ActivateCommand;
import com.tellenix.lm.tools.commands.AuthorizeCommand;
import com.tellenix.lm.tools.commands.BindingCommand;
import com.tellenix.lm.tools.commands.CommandExecutor;
import com.tellenix.lm.tools.commands.CreateEditUserCommand;
import com.tellenix.lm.tools.commands.DeleteCheckoutScriptCommand;
import com.tellenix.lm.tools.commands.DeleteModelCommand;
import com.tellenix.lm.tools.commands.DeleteReservationCommand;
import com.tellenix.lm.tools.commands.DeleteReservationGroupCommand;
import com.tellenix.lm.tools.commands.DeleteUserCommand;
import com.tellenix.lm.tools.commands.FeaturesCommand;
import com.tellenix.lm.tools.commands.FileActivateCommand;
import com.tellenix.lm.tools.commands.GenerateJsonReservationCommand;
import com.tellenix.lm.tools.commands.ImportAccessKeyCommand;
import com.tellenix.lm.tools.commands.InstanceStatusCommand;
import com.tellenix.lm.tools.commands.JsonModeCommand;
import com.tellenix.lm.tools.commands.KeyValueToMapGenerator;
import com.tellenix.lm.tools.commands.LicenseCommand;
import com.tellenix.lm.tools.commands.ListActiveHostIdsCommand;
import com.tellenix.lm.tools.commands.ListCheckoutScriptCommand;
import com.tellenix.lm.tools.commands.ListConfigurationCommand;
import com.tellenix.lm.tools.commands.ListModelCommand;
import com.tellenix.lm.tools.commands.ListReservationsCommand;
import com.tellenix.lm.tools.commands.ListReservationsGroupCommand;
import com.tellenix.lm.tools.commands.ListUsersCommand;
import com.tellenix.lm.tools.commands.LoadConfigurationCommand;
import com.tellenix.lm.tools.commands.LoadReservationsCommand;
import com.tellenix.lm.tools.commands.OutputPathCommand;
import com.tellenix.lm.tools.commands.PartitionsCommand;
import com.tellenix.lm.tools.commands.PostModelCommand;
import com.tellenix.lm.tools.commands.PutCheckoutScriptCommand;
import com.tellenix.lm.tools.commands.ResetConfigurationCommand;
import com.tellenix.lm.tools.commands.SelectedActiveHostIdCommand;
import com.tellenix.lm.tools.commands.ServerCommand;
import com.tellenix.lm.tools.commands.SetActiveHostIdCommand;
import com.tellenix.lm.tools.commands.SetConfigurationCommand;
import com.tellenix.lm.tools.commands.VersionCommand;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.exceptions.BaseUrlException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.PutHostId;
import com.tellenix.lm.tools.utils.ResourceUtils;
import com.tellenix.lm.tools.utils.RoleParser;
import com.tellenix.lm.tools.utils.SetUtils;

import java.io.IOError;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

/**
 * Implements the execution of input command line arguments.  Marshals the data for each argument into
 * a CommandExecutor, which is later bound to a CommandOptions and executed.  The ArgumentExecutor
 * eliminates duplicate configurations by consolidating them into one.
 */
public class ArgumentExecutor {
    /**
     * Categories accepted by -config -filter. Arguments are lowercased with the English locale
     * before the lookup and before they reach ListConfigurationCommand, so SYNC means sync.
     */
    private static final Set<String> validCategories = SetUtils.createSet(new String[]{"none", "sync", "log", "security", "license-policy", "failover", "capability", "general"});
    /**
     * Single cursor over argv, shared by the constructor and every reader helper. Each read
     * advances it, so the order in which helpers are called decides which argument each value
     * comes from.
     */
    private final ArgumentHelper ah;
    /**
     * Commands in execution order: server commands at the head, then authorize, output-path and
     * JSON-mode commands inserted near the head, then everything else in command-line order.
     */
    private final LinkedList<CommandExecutor> executors  = new LinkedList<>();
    //  Set once a -server command is queued (always in the first position) or the base URL has been checked.
    private boolean hasServerCmd = false;
    /**
     * Certificate path from -custom-trust, kept here instead of being queued as a command. It is
     * null unless that option was given, and a repeated option overwrites it.
     */
    private String customTrustPath;

    /**
     * Replaces a prior instance of the provided command class, or otherwise inserts the command
     * in the first position, after any server command.
     *
     * @param cmd The CommandExecutor to insert/replace
     */
    private void insertOrUpdate(CommandExecutor cmd) {
        if (executors.isEmpty()) {
            executors.addFirst(cmd);
        } else {
            // Matching is by exact runtime class, so one instance per command type is kept and the
            // later occurrence wins. Example: -o a.txt -o b.txt leaves a single OutputPathCommand
            // for b.txt in the slot the first one took.
            final Optional<CommandExecutor> existing = executors.stream().filter(e -> e.getClass().equals(cmd.getClass())).findFirst();
            if (existing.isPresent()) {
                final int pos = executors.indexOf(existing.get());
                // indexOf compares with equals. If it cannot locate the instance the stream just
                // found, parsing stops with a usage exception instead of silently dropping the
                // command.
                if (pos == -1) {
                    throw new ArgumentUsageException("Argument list processing failed");
                }
                executors.set(pos, cmd);
            } else if (executors.get(0) instanceof ServerCommand) {
                executors.add(1, cmd);
            } else {
                executors.addFirst(cmd);
            }
        }
    }

    /**
     * Appends the command executor to the queue, or inserts /replaces it in the first position.
     *
     * @param cmd The CommandExecutor to append/modify
     */
    private void enqueue(CommandExecutor cmd) {
        // A server command always goes to the head, even when it appears after other options, and
        // the flag tells preflight not to check the base URL. A second -server adds another head
        // entry rather than replacing the first.
        if (cmd instanceof ServerCommand) {
            executors.addFirst(cmd);
            hasServerCmd = true;
        } else if (cmd instanceof AuthorizeCommand || cmd instanceof OutputPathCommand || cmd instanceof JsonModeCommand) {
            insertOrUpdate(cmd);
        } else {
            // All other commands keep the order they were given in, and repeats are kept as
            // separate entries.
            executors.addLast(cmd);
        }
    }

    /**
     * With no queued server command, the HttpOperations base URL must be non-blank;
     * StringUtils.isBlank treats null, empty and whitespace-only text as blank. Setting the flag
     * afterwards means a later call skips the check.
     */
    private void preflight(String baseUrl) {
        if (!hasServerCmd) {
            if (StringUtils.isBlank(baseUrl)) {
                throw new BaseUrlException(null);
            }
            hasServerCmd = true;
        }
    }

    /**
     * Parses all arguments and marshals an instance of CommandExecutor
     *
     * @param argv Program arguments
     */
    public ArgumentExecutor(String[] argv) {
        ah = new ArgumentHelper(argv);
        // Each pass asks ah for the next option and maps it with optionToKey, so -Version,
        // --version and -VERSION all reach the same case. A null from getNextOption ends the loop.
        while (nonNull(ah.getNextOption())) {
            final String optKey = optionToKey(ah.getOption());

            switch (optKey) {
                case "o":
                    // -o takes one path. Because the output command is deduplicated, only the last
                    // -o on the line counts.
                    Optional<String> filePath = getNext();
                    if (filePath.isPresent()) {
                        enqueue(new OutputPathCommand(filePath.get()));
                    } else {
                        throw new ArgumentUsageException("Required output file argument is missing.");
                    }
                    break;
                case "nocertcheck":
                    // Accepted only to print a notice and the HTTPS help text to standard error.
                    // Nothing is queued, and parsing continues with the next argument.
                    System.err.println("The -nocertcheck option is no longer supported, and has been replaced by full HTTPS support.");
                    Optional<String> httpsHelp = ResourceUtils.createHttpsHelpText();
                    httpsHelp.ifPresent(System.err::println);
                    break;
                case "custom-trust":
                    if (ah.haveNext(1)) {
                        // The argument after -custom-trust is taken as the path without checking
                        // whether it looks like an option.
                        customTrustPath = ah.getNext();
                    } else {
                        throw new ArgumentUsageException("Required certificate path is missing.");
                    }
                    break;
                case "authorize":
                    if (ah.haveNext(2)) {
                        // A username and password must follow. getAccount also takes a role
                        // expression, but only when the next argument is not an option.
                        final Optional<Account> account = getAccount();
                        if (account.isPresent()) {
                            enqueue(new AuthorizeCommand(account.get()));
                        } else {
                            throw new ArgumentUsageException("Required username and password arguments are missing.");
                        }
                    } else {
                        throw new ArgumentUsageException("Required username argument is missing.");
                    }
                    break;
                case "users":
                    // With no create, edit or delete sub-option the users are listed. An unrelated
                    // option that follows, as in -users -json, is left unread for the main loop.
                    final Optional<String> subOption = getNextOptionFrom("create", "edit", "delete");
                    if (subOption.isPresent()) {
                        final String subOptionKey = optionToKey(subOption.get());
                        switch (subOptionKey) {
                            case "create":
                                // The arguments are user, password, then an optional role
                                // expression. A new user given no role expression gets ROLE_READ.
                                final Optional<Account> account = getAccountWithRoles(Collections.singleton("ROLE_READ"));
                                if (account.isPresent()) {
                                    enqueue(new CreateEditUserCommand(account.get(), CreateEditUserCommand.UserAction.CREATE));
                                } else {
                                    throw new ArgumentUsageException("Required username and password arguments are missing.");
                                }
                                break;
                            case "delete":
                                final Optional<String> userName = getNext();
                                if (userName.isPresent()) {
                                    enqueue(new DeleteUserCommand(userName.get()));
                                } else {
                                    throw new ArgumentUsageException("Required username is missing.");
                                }
                                break;
                            case "edit":
                                // Editing without a role expression passes an empty role set
                                // rather than ROLE_READ.
                                final Optional<Account> editAccount = getAccountWithRoles(Collections.emptySet());
                                if (editAccount.isPresent()) {
                                    enqueue(new CreateEditUserCommand(editAccount.get(), CreateEditUserCommand.UserAction.EDIT));
                                } else {
                                    throw new ArgumentUsageException("Required username and password are missing.");
                                }
                                break;
                            default:
                                throw new ArgumentUsageException("Unknown option " + subOption.get());
                        }
                    } else {
                        enqueue(new ListUsersCommand());
                    }
                    break;
                case "hostid":
                    final Optional<String> subOptionValue = getNextOptionFrom("setactive", "selected");
                    if (subOptionValue.isPresent()) {
                        final String subOptionKey = optionToKey(subOptionValue.get());
                        switch (subOptionKey) {
                            case "selected":
                                enqueue(new SelectedActiveHostIdCommand());
                                break;
                            case "setactive":
                                // The value is read before the type, but PutHostId takes the type
                                // first: -hostid -setactive v1 t1 builds PutHostId(t1, v1).
                                final Optional<String> hostIdValue = getNext();
                                final Optional<String> hostIdType = getNext();
                                if (hostIdValue.isPresent() && hostIdType.isPresent()) {
                                    final PutHostId hostId = new PutHostId(hostIdType.get(), hostIdValue.get());
                                    enqueue(new SetActiveHostIdCommand(hostId));
                                } else {
                                    throw new ArgumentUsageException("Required host id value and host id " +
                                            "type are missing.");
                                }
                                break;
                            default:
                                throw new ArgumentUsageException("Unknown option " + subOptionValue.get());

                        }
                    } else {
                        enqueue(new ListActiveHostIdsCommand());
                    }
                    break;
                case "version":
                    enqueue(new VersionCommand());
                    break;
                case "config":
                    final Optional<String> configCmd = getNextOptionFrom("filter", "set", "load", "reset");
                    if (configCmd.isPresent()) {
                        switch (configCmd.get()) {
                            case "filter":
                                // filter consumes arguments up to the next option, and each one
                                // must be a known category, compared case-insensitively and passed
                                // on in lower case. An empty list is accepted and gives the same
                                // command as plain -config.
                                final List<String> categories = new ArrayList<>();
                                for (final String category : getRemaining()) {
                                    if (!validCategories.contains(category.toLowerCase(Locale.ENGLISH))) {
                                        throw new ArgumentUsageException("Invalid -config category: " + category);
                                    }
                                    categories.add(category.toLowerCase(Locale.ENGLISH));
                                }
                                enqueue(new ListConfigurationCommand(categories));
                                break;
                            case "set": {
                                // The remaining arguments are parsed as key=value pairs, and the
                                // braces scope kv to this case. An empty map, for example -config
                                // -set directly followed by another option, is rejected.
                                final Map<String, Object> kv = getRemainingKeyValues();
                                if (kv.isEmpty()) {
                                    throw new ArgumentUsageException("-config -set expects key=value arguments");
                                }
                                enqueue(new SetConfigurationCommand(kv));
                            }
                            break;
                            case "load":
                                final Optional<String> path = getNext();
                                if (path.isPresent()) {
                                    enqueue(new LoadConfigurationCommand(path.get()));
                                } else {
                                    throw new ArgumentUsageException("-config -load expects a file argument");
                                }
                                break;
                            case "reset":
                                // reset takes every following non-option argument as a property
                                // name and needs at least one.
                                final List<String> keys = getRemaining();
                                if (!keys.isEmpty()) {
                                    enqueue(new ResetConfigurationCommand(keys));
                                } else {
                                    throw new ArgumentUsageException("-config -reset expects property names to reset.");
                                }
                                break;
                            default:
                                throw new ArgumentUsageException("Unknown config option " + configCmd.get());
                        }
                    } else {
                        enqueue(new ListConfigurationCommand(Collections.emptyList()));
                    }
                    break;
                case "status":
                    // Without a sub-option the status is shown. getNextOptionFrom matches suspend
                    // and resume case-insensitively and returns them lowercased.
                    final Optional<String> arg = getNextOptionFrom("suspend", "resume");
                    if (arg.isPresent()) {
                        switch (arg.get()) {
                            case "suspend":
                                enqueue(new InstanceStatusCommand(InstanceStatusCommand.StatusCommand.SUSPEND));
                                break;
                            case "resume":
                                enqueue(new InstanceStatusCommand(InstanceStatusCommand.StatusCommand.RESUME));
                                break;
                        }
                    } else {
                        enqueue(new InstanceStatusCommand(InstanceStatusCommand.StatusCommand.SHOW));
                    }
                    break;
                case "licenses":
                    final Optional<String> arg2 = getNextOptionFrom("verbose");
                    // Only the presence of -verbose matters. It is consumed here, so the main loop
                    // never sees it.
                    final boolean verbose = arg2.isPresent();
                    enqueue(new LicenseCommand(verbose));
                    break;
                case "activate":
                    final Optional<String> loadArg = getNextOptionFrom("load");
                    // -activate -load reads from a file. Otherwise at least one -id pair must
                    // follow, collected by getRemainingRightsIds.
                    if (loadArg.isPresent()) {
                        final Optional<String> path = getNext();
                        if (path.isPresent()) {
                            enqueue(new FileActivateCommand(path.get()));
                        } else {
                            throw new ArgumentUsageException("-activate -load expected a file argument");
                        }
                    } else {
                        final List<ActivationId> rightsIds = getRemainingRightsIds();
                        if (rightsIds.isEmpty()) {
                            throw new ArgumentUsageException("No rights were specified for activation");
                        }
                        enqueue(new ActivateCommand(rightsIds));
                    }
                    break;
                case "uploadpublickey":
                    final Optional<String> path = getNext();
                    if (path.isPresent()) {
                        enqueue(new ImportAccessKeyCommand(path.get()));
                    } else {
                        throw new ArgumentUsageException("-uploadPublicKey expected a file argument");
                    }
                    break;
                case "binding":
                    enqueue(new BindingCommand());
                    break;
                case "features":
                    enqueue(new FeaturesCommand());
                    break;
                case "h":
                case "help":
                    // Help is reported by throwing, so parsing stops, no ArgumentExecutor is built
                    // and no queued command runs.
                    throw new ArgumentUsageException("Manages the REST end points through command line", true);
                case "server":
                    final Optional<String> base = getNext();
                    if (base.isPresent()) {
                        // The base URL given here is queued at the head by enqueue.
                        enqueue(new ServerCommand(base.get()));
                    } else {
                        throw new ArgumentUsageException("-server requires a base url argument");
                    }
                    break;
                case "reservations":
                    final Optional<String> reservationsOption = getNextOptionFrom("group", "genjson", "load", "delete");
                    if (reservationsOption.isPresent()) {
                        switch (reservationsOption.get()) {
                            case "group":
                                try {
                                    // getNextLong throws NumberFormatException for a non-numeric
                                    // ID, which is turned into a usage error here. A missing ID
                                    // gives the other message.
                                    final Optional<Long> groupId = getNextLong();
                                    if (groupId.isPresent()) {
                                        enqueue(new ListReservationsGroupCommand(groupId.get()));
                                    } else {
                                        throw new ArgumentUsageException("-reservations -group is missing a groupID");
                                    }
                                } catch (final NumberFormatException ignored) {
                                    throw new ArgumentUsageException("-reservations -group ID should be numeric");
                                }
                                break;
                            case "genjson":
                                // genjson and load each take one file path, read without checking
                                // whether it looks like an option.
                                final Optional<String> jsonFile = getNext();
                                if (jsonFile.isPresent()) {
                                    enqueue(new GenerateJsonReservationCommand(jsonFile.get()));
                                } else {
                                    throw new ArgumentUsageException("-reservations -genjson is missing a file path");
                                }
                                break;
                            case "load":
                                final Optional<String> loadFile = getNext();
                                if (loadFile.isPresent()) {
                                    enqueue(new LoadReservationsCommand(loadFile.get()));
                                } else {
                                    throw new ArgumentUsageException("-reservations -load is missing a file path");
                                }
                                break;
                            case "delete":
                                // delete needs -group N and accepts an optional -reservation M
                                // after it. Example: -reservations -delete -group 5 -reservation 7
                                // queues DeleteReservationCommand(5, 7), while -reservations
                                // -delete -group 5 queues DeleteReservationGroupCommand(5).
                                final Optional<Long> groupIdArg = getNextOptionLongPair("group");
                                if (!groupIdArg.isPresent()) {
                                    throw new ArgumentUsageException("-reservations -delete is missing a group-id argument");
                                }
                                final Optional<Long> reservationIdArg = getNextOptionLongPair("reservation");
                                if (reservationIdArg.isPresent()) {
                                    enqueue(new DeleteReservationCommand(groupIdArg.get(), reservationIdArg.get()));
                                } else {
                                    enqueue(new DeleteReservationGroupCommand(groupIdArg.get()));
                                }
                                break;
                            default:
                                throw new ArgumentUsageException("-reservations was followed by an unexpected option: " + reservationsOption.get());
                        }
                    } else {
                        enqueue(new ListReservationsCommand());
                    }
                    break;
                case "model":
                    // Without load or delete, ListModelCommand is queued.
                    final Optional<String> modelCmd = getNextOptionFrom("load", "delete");
                    if (modelCmd.isPresent()) {
                        switch (modelCmd.get()) {
                            case "load":
                                final Optional<String> pathArg = getNext();
                                if (pathArg.isPresent()) {
                                    enqueue(new PostModelCommand(pathArg.get()));
                                } else {
                                    throw new ArgumentUsageException("A file path is expected after -model -load");
                                }
                                break;
                            case "delete":
                                enqueue(new DeleteModelCommand());
                                break;
                        }
                    } else {
                        enqueue(new ListModelCommand());
                    }
                    break;
                case "script":
                    // Without a sub-option, ListCheckoutScriptCommand is queued.
                    final Optional<String> scriptCmd = getNextOptionFrom("list", "load", "delete");
                    if (scriptCmd.isPresent()) {
                        switch (scriptCmd.get()) {
                            case "load":
                                final Optional<String> pathArg = getNext();
                                if (pathArg.isPresent()) {
                                    enqueue(new PutCheckoutScriptCommand(pathArg.get()));
                                } else {
                                    throw new ArgumentUsageException("A file path is expected after -script -load");
                                }
                                break;
                            case "delete":
                                enqueue(new DeleteCheckoutScriptCommand());
                                break;
                            case "list":
                                enqueue(new ListCheckoutScriptCommand());
                                break;
                        }
                    } else {
                        enqueue(new ListCheckoutScriptCommand());
                    }
                    break;
                case "json":
                    enqueue(new JsonModeCommand());
                    break;
                case "partitions":
                    enqueue(new PartitionsCommand());
                    break;
                default:
                    // Any option without a case above ends parsing, and the message shows the
                    // option as it was typed.
                    throw new ArgumentUsageException("Unknown option: " + ah.getOption());
            }
        }
    }

    /**
     * Runs all the executors that were marshaled.
     *
     * @param options Struck with specifics from the command line
     * @param http Used to communicate with the server
     */
    public void run(final CommandOptions options, final HttpOperations http) {
        // The base URL check runs before any command, so a missing server fails before anything is
        // sent. The executors then run in queue order, all sharing the same options and http.
        preflight(http.getBaseUrl());
        for (final CommandExecutor executor : executors) {
            executor.execute(options, http);
        }
    }

    /**
     * Returns the commands that were marshaled from input arguments
     * @return The marshaled commands
     */
    public List<CommandExecutor> getExecutors() {
        // The internal list itself is returned, not a copy, so a caller's changes alter what run
        // executes.
        return executors;
    }

    public String getCustomTrustPath() {
        // Null unless -custom-trust was given.
        return customTrustPath;
    }

    /**
     * Retrieves the next argument value.  This method does not check for prefix/option.
     *
     * @return Next value, or empty optional if none exists
     */
    private Optional<String> getNext() {
        // A null from ah once the arguments are exhausted becomes an empty Optional.
        return Optional.ofNullable(ah.getNext());
    }

    /**
     * Looks for a pair of arguments, first: a prefixed option, second: numeric value.  If the
     * key is found but the second argument is missing or cannot be parsed as a number, an
     * exception is thrown to indicate invalid option usage.
     *
     * @param key The key, expected to precede the numeric value (not case sensitive)
     * @return The numeric value following the provided key, or empty optional if key is not found
     */
    private Optional<Long> getNextOptionLongPair(String key) {
        final Optional<String> nextOption = getNextOptionFrom(key);
        // If the next argument is not the key option, nothing is consumed and the caller gets
        // empty.
        if (!nextOption.isPresent()) return Optional.empty();

        try {
            final Optional<Long> value = getNextLong();
            if (value.isPresent()) {
                return value;
            }
            // Reached when the key is the last argument. This exception passes through the catch
            // below, which handles only NumberFormatException. Example: -group x gives the numeric
            // message, while -group at the end gives "-group is missing a value".
            throw new ArgumentUsageException("-" + key +  " is missing a value");
        } catch (final NumberFormatException ignored) {
            throw new ArgumentUsageException("A numeric ID argument was expected.");
        }
    }

    private String evaluatePassword(String password) {
        // A password argument spelled exactly -passwordConsoleInput or --passwordConsoleInput, as
        // the whole string, asks for the password on the console instead. Any other value is used
        // as given.
        if (password.matches("-{1,2}passwordConsoleInput")) {
            try {
                // System.console() is null when the process has no interactive console, for
                // example when input or output is redirected, so prompting is impossible.
                if (System.console() == null) {
                    throw new ArgumentUsageException("Unable to prompt for password");
                }
                final char[] prompted = System.console().readPassword();
                // readPassword returns null at end of input, and an I/O failure surfaces as
                // IOError, which is caught below.
                if (prompted == null) {
                    throw new ArgumentUsageException("Password not supplied");
                } else {
                    return new String(prompted);
                }
            } catch (final IOError e) {
                throw new ArgumentUsageException("Unable to prompt for password");
            }
        }
        return password;
    }

    private Optional<Account> getAccountWithRoles(final Set<String> defaultRoles) {
        // Reads the user, the password and then the next argument as the role expression, unless
        // it is an option. defaultRoles applies when no role expression is read.
        Optional<String> userName = getNext();
        Optional<String> password = getNext();
        if (!userName.isPresent() || !password.isPresent()) {
            return Optional.empty();
        }
        password = Optional.of(evaluatePassword(password.get()));

        final Optional<String> roleExpression = (haveNextOption()) ? Optional.empty() : getNext();
        final Set<String> roles = roleExpression.map(RoleParser::asRoles).orElse(defaultRoles);
        return Optional.of(new Account(userName.get(), password.get(), roles));
    }

    private Optional<Account> getAccount() {
        Optional<String> userName = getNext();
        Optional<String> password = getNext();
        if (!userName.isPresent() || !password.isPresent()) {
            return Optional.empty();
        }
        password = Optional.of(evaluatePassword(password.get()));

        // The role expression is skipped when the next argument is an option, so -authorize u p
        // -json leaves -json for the main loop and the account gets an empty role set.
        Optional<String> roleExpression = (haveNextOption()) ? Optional.empty() : getNext();
        final Set<String> roles = roleExpression.map(RoleParser::asRoles).orElse(Collections.emptySet());
        return Optional.of(new Account(userName.get(), password.get(), roles));
    }

    /**
     * Retrieves the next argument value in Long form
     *
     * @throws NumberFormatException When a value exists but cannot be parsed as a Long
     * @return Next value in Long form, or empty optional when no more exist
     */
    private Optional<Long> getNextLong() {
        final String arg = ah.getNext();
        if (isNull(arg)) return Optional.empty();
        // Long.parseLong throws NumberFormatException for text such as 12a or a value beyond the
        // long range, and callers convert it into a usage error.
        return Optional.of(Long.parseLong(arg));
    }

    private Optional<Integer> getNextInteger() {
        final String arg = ah.getNext();
        if (isNull(arg)) return Optional.empty();
        // Same as getNextLong but limited to the int range, so a count such as 3000000000 fails
        // with NumberFormatException.
        return Optional.of(Integer.parseInt(arg));
    }

    /**
     * Marshals all remaining argument values into a List
     *
     * @return All remaining arguments until an option is found
     */
    private List<String> getRemaining() {
        final List<String> remaining = new ArrayList<>();
        String arg;
        // Stops before the first option-like argument, leaving it unread for the caller, or when
        // the arguments run out. Example: -config -filter sync log -json gives [sync, log].
        while ( !haveNextOption() && ( nonNull((arg = ah.getNextOption())))) {
            remaining.add(arg);
        }
        return remaining;
    }

    /**
     * Retrieves all remaining values in the argument list, then performs a split operation on
     * each of the values (expecting '=' for key/value separator).
     *
     * @return Mapping of remaining arguments into key and value sets
     */
    private Map<String, Object> getRemainingKeyValues() {
        // The list from getRemaining is handed to KeyValueToMapGenerator, which does the splitting
        // of each pair.
        return KeyValueToMapGenerator.constructKeyValueMap(getRemaining());
    }

    private List<ActivationId> getRemainingRightsIds() {
        final List<ActivationId> theRights = new ArrayList<>();
        // Each pass reads one -id VALUE with an optional -count N, and the loop ends at the first
        // argument that is not -id. Example: -id A -count 3 -id B yields A with 3 and B with 1.
        for (;;) {
            final Optional<String> id = getNextOptionFrom("id");
            if (!id.isPresent()) return theRights;
            final Optional<String> activation = getNext();
            if (!activation.isPresent()) {
                throw new ArgumentUsageException("A value is expected after -activate -id");
            }
            final Optional<String> count = getNextOptionFrom("count");
            Optional<Integer> countValue = Optional.empty();
            if (count.isPresent()) {
                try {
                    countValue = getNextInteger();
                } catch (final NumberFormatException ignored) {
                    throw new ArgumentUsageException("The rights ID count should be numeric");
                }
                if (!countValue.isPresent()) {
                    throw new ArgumentUsageException("A value is expected after -activate -count");
                }
            }
            // A missing -count means a count of one.
            final int theCount = countValue.orElse(1);
            theRights.add(new ActivationId(activation.get(), theCount));
        }
    }

    /**
     * Looks for an optional command that starts with '-' or '--'.
     *
     * @return True when an argument can be parsed that starts with '-' or '--'
     */
    private boolean haveNextOption() {
        // An option is one or two dashes, then characters other than whitespace or '=', then an
        // optional =value. So -o, --json and -key=v all qualify, and so does a negative number
        // such as -5.
        return ah.haveNext() && ah.haveNextMatching("-?(-[^\\s=]+)(=(.+))?");
    }

    private Optional<String> getNextOptionFrom(final String...candidates) {
        if ( haveNextOption()) {
            // Candidates are tried in order, and the argument is consumed only on a match. If none
            // matches, the argument stays unread for the caller.
            for (final String candidate : candidates) {
                // Matches the candidate case-insensitively after one or more dashes, optionally
                // followed by =value, so -Load, --load and ---load all select load.
                final String caseIndependentWithPrefixMatch =  "(?i:-+" + candidate + ")(=(.+))?";
                if (ah.haveNextMatching(caseIndependentWithPrefixMatch)) {
                    final String value = ah.getNextOption();
                    // An empty string from getNextOption is treated as no sub-option.
                    if (value.isEmpty()) {
                        return Optional.empty();
                    }
                    return Optional.of(optionToKey(value));
                }
            }
        }
        return Optional.empty();
    }

    private String optionToKey(final String opt) {
        // Strips all leading dashes and lowercases with a fixed locale, so keys compare the same
        // under any default locale: --HostId becomes hostid.
        return opt.replaceAll("^-+", "").toLowerCase(Locale.ENGLISH);
    }

}
