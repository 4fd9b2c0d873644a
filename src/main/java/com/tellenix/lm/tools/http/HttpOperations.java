/*
 * Wraps the server's REST endpoints in blocking Java calls so that callers pass and receive plain
 * values and model objects, never raw JSON or URLs. setBaseUrl must succeed first. It normalizes
 * and validates the base URL, derives the server-wide (global) URL from it, builds the
 * RetrofitController, and probes the health endpoint to record the server type and security state
 * in the shared CommandOptions. Each later method has the same shape: it creates a nested Retrofit
 * interface through the controller, adds the bearer token from options, executes synchronously,
 * checks the response through HttpHelpers, and extracts the body. Any IOException is rethrown as
 * an HttpException naming the request.
 */
package com.tellenix.lm.tools.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellenix.lm.binary.ActivationId;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.ServerHostInfo;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.exceptions.BaseUrlException;
import com.tellenix.lm.tools.exceptions.HttpException;
import com.tellenix.lm.tools.json.AccessKeyResponse;
import com.tellenix.lm.tools.json.AuthRequest;
import com.tellenix.lm.tools.json.AuthResponse;
import com.tellenix.lm.tools.json.Client;
import com.tellenix.lm.tools.json.ConfigurationGroupMetaData;
import com.tellenix.lm.tools.json.ConfigurationItem;
import com.tellenix.lm.tools.json.JsonHostId;
import com.tellenix.lm.tools.json.JsonHostIdConfiguration;
import com.tellenix.lm.tools.json.JsonStatusList;
import com.tellenix.lm.tools.json.Partition;
import com.tellenix.lm.tools.json.PutHostId;
import com.tellenix.lm.tools.json.Reservation;
import com.tellenix.lm.tools.json.ReservationGroup;
import com.tellenix.lm.tools.json.ReservationOutcome;
import com.tellenix.lm.tools.json.ServerFeature;
import com.tellenix.lm.tools.json.ServerInstance;
import com.tellenix.lm.tools.json.Usage;
import com.tellenix.lm.tools.json.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * This class provides a relatively raw interface to the Licensing Service. It is not expected
 * that the caller deal with JSON or url issues.
 */
public class HttpOperations {

    /**
     * Shared with the rest of the tool in both directions: this object registers itself here,
     * reads the bearer token and ObjectMapper from it, and writes host info and server state back
     * into it.
     */
    private final CommandOptions options;
    /**
     * Passed unchanged to every RetrofitController that setBaseUrl creates, so a changed base URL
     * keeps the same trust settings.
     */
    private final String customTrustPath;

    private String baseUrl;
    private String globalBaseUrl;

    /**
     * Replaced on every setBaseUrl. It is null until a base URL has been set, so every request
     * method depends on setBaseUrl having run first.
     */
    private RetrofitController retrofitController;

    static {
        // The UrlValidator will fail local URLs that don't fit proper URL form. Therefore,
        // configure the DomainValidator the tool uses explicitly so that a URL
        // of the form "localhost:1234" will pass.
        String[] domainExtensions = new String[]{"local"};
        // Runs once when the class loads, before setBaseUrl builds its first UrlValidator. It adds
        // "local" to the local-domain list so that hosts under that suffix validate alongside
        // ALLOW_LOCAL_URLS.
        DomainValidator.updateTLDOverride(DomainValidator.ArrayType.LOCAL_PLUS, domainExtensions);
    }

    /**
     * Leaves the object unusable for requests unless FLEXNETLS_BASEURL is set or the caller later
     * calls setBaseUrl. A non-blank variable triggers the full validation and health probe during
     * construction, so construction can throw BaseUrlException, ArgumentUsageException or
     * HttpException.
     */
    public HttpOperations(final CommandOptions o, String customTrustPath) {
        options = o;
        this.customTrustPath = customTrustPath;
        // Registers itself before any base URL processing, because setBaseUrl and testConnection
        // write host info and server state back into options.
        options.setHttp(this);

        // base url represents an interesting startup case. We allow an env variable present.
        final String envBaseUrl = System.getenv("FLEXNETLS_BASEURL");
        // isBlank treats null, "" and whitespace-only values alike, so an unset variable and an
        // empty one both skip the base URL setup.
        if (!StringUtils.isBlank(envBaseUrl)) {
            setBaseUrl(envBaseUrl);
        }
    }

    public void setBaseUrl(final String burl) {
        /* The baseUrl option value is a complex enough item, we need to deal with this here. */
        String url;
        // The trailing slash matters because Retrofit resolves relative paths such as "rules"
        // against this URL. Without the slash, the last segment (the instance) would be replaced
        // instead of extended.
        if (!burl.endsWith("/")) {
            url = burl + "/";
        } else {
            url = burl;
        }

        // Detect common usage error of not giving a protocol (http) prefix value.
        String candidate;
        if (url.startsWith("http://", 0) || url.startsWith("https://", 0)) {
            candidate = url;
        } else {
            // Input with no scheme is assumed to be plain http, and the prefix is added before
            // validation so the validator sees a full URL.
            candidate = "http://" + url;
        }

        // Accepts only http and https schemes. ALLOW_LOCAL_URLS lets hosts such as "localhost"
        // pass, which strict domain checking would otherwise reject.
        UrlValidator validator = new UrlValidator(new String[]{"http", "https"}, UrlValidator.ALLOW_LOCAL_URLS);

        // The "/instances/" check is what later lets constructGlobalEndpoint find a split point. A
        // URL that is syntactically valid but lacks it is rejected here.
        if (!validator.isValid(candidate) || !candidate.contains("/instances/")) {
            throw new BaseUrlException(candidate);
        }
        baseUrl = candidate;

        // Records host details derived from the validated URL in the shared options before any
        // request is made.
        options.setHostInfo(new ServerHostInfo(baseUrl));

        /* Create the global endpoint URL. This is the baseUrl up through and including the
           /instances/ part of the url */
        globalBaseUrl = constructGlobalEndpoint();

        // Built only after validation, so a rejected URL never gets a controller. All nested API
        // interfaces are created from this one.
        if (retrofitController != null) {
            retrofitController.shutdown();
        }
        retrofitController = new RetrofitController(baseUrl, customTrustPath);

        /* Try the remote endpoint. This lets us have a saved state about the server type
         * (GLS vs LLS) immediately, instead of having to deal with it later. When we do this
         * test, we also want the server security state.
         */
        testConnection();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Constructs the URL endpoint for the Server (_not_ the instance). Simply uses the baseUrl up
     * through and including the "/instances/" part.
     *
     * @return The Server URL endpoint.
     */
    private String constructGlobalEndpoint() {
        int pos = baseUrl.indexOf("/instances/");
        if (pos == -1) {
            throw new ArgumentUsageException("The base url is in unexpected form: no /instances found.");
        }
        return baseUrl.substring(0, pos + 1);
    }

    /**
     * Sets the server-type and security flags in options from the health JSON, so commands know
     * them without another request. Example: {"LLS":{"security":"Enabled"}} gives
     * serverIsCls=false and serverIsSecured=true. {"GLS":{}} gives true and true.
     */
    private void testConnection() {
        String health = getHealth();
        if (health != null) {
            JSONObject rootObject = new JSONObject(health);
            // Any body without an "LLS" key is treated as the other server type. getJSONObject
            // then throws JSONException if "GLS" is missing as well.
            boolean serverIsCls = !rootObject.has("LLS");
            JSONObject info = serverIsCls ? rootObject.getJSONObject("GLS") : rootObject.getJSONObject("LLS");
            // An absent "security" field counts as secured. Only a value equal to "enabled" in any
            // letter case keeps it true, and every other value sets it false.
            boolean serverIsSecured = true;
            if (info.has("security")) {
                String securityState = info.getString("security");
                serverIsSecured = "enabled".equalsIgnoreCase(securityState);
            }
            // A null health string fails the base URL setup with an ArgumentUsageException instead
            // of leaving the server state unset.
            options.setServerState(serverIsCls, serverIsSecured);
        } else {
            throw new ArgumentUsageException("Unable to access health endpoint. Check base url value.");
        }
    }

    /**
     * Sends no Authorization header, so this works before any login and is used by testConnection
     * during setBaseUrl.
     */
    public String getHealth() {
        HealthAPI healthAPI = this.retrofitController.createAPI(HealthAPI.class);
        // "health" is a relative @Url, so it resolves beneath the instance baseUrl and not the
        // global one.
        Call<ResponseBody> rules = healthAPI.getHealth("health");
        String retval;
        try {
            Response<ResponseBody> response = rules.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            // try-with-resources closes the body after string() has read it completely, which
            // releases the connection even when reading fails.
            try (ResponseBody body = HttpHelpers.extractBody(response)) {
                retval = body.string();
            }
        } catch (IOException ie) {
            throw new HttpException("GET on /health failed", ie);
        }

        return retval;
    }

    /**
     * Request the rule string from the server.
     *
     * @return String representing the rule string.
     */
    public String getRules() {
        // Returns the server's rule text unchanged as a string. The Accept header allows plain
        // text or JSON.
        RulesAPI rulesApi = this.retrofitController.createAPI(RulesAPI.class);
        Call<ResponseBody> rules = rulesApi.getRules(options.getBearerToken());

        String retval;
        try {
            Response<ResponseBody> response = rules.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            try (ResponseBody body = HttpHelpers.extractBody(response)) {
                retval = body.string();
            }
        } catch (IOException ie) {
            throw new HttpException("GET on /rules failed", ie);
        }

        return retval;
    }

    /**
     * Sets the Rule String value on the Licensing Service.
     *
     * @param rulesText String containing the text content for the rule string.
     */
    public void postRules(final String rulesText) {

        RulesAPI rulesApi = this.retrofitController.createAPI(RulesAPI.class);
        // The text is sent as-is with a text/plain media type whose charset parameter is UTF-8. No
        // parsing or validation happens on this side.
        RequestBody body = RequestBody.create(rulesText, MediaType.parse("text/plain; charset=\"UTF-8\""));
        Call<Void> rules = rulesApi.postRules(body, options.getBearerToken());

        try {
            Response<Void> response = rules.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
        } catch (IOException ie) {
            throw new HttpException("POST on /rules failed", ie);
        }
    }

    /**
     * Deletes the Rule String value on Licensing Service.
     */
    public void deleteRules() {
        // Sends no body. Success or failure is decided only by the status check, and nothing is
        // returned.
        RulesAPI rulesApi = this.retrofitController.createAPI(RulesAPI.class);
        Call<Void> rules = rulesApi.deleteRules(options.getBearerToken());

        try {
            Response<Void> response = rules.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
        } catch (IOException ie) {
            throw new HttpException("DELETE on /rules failed", ie);
        }
    }

    /**
     * List the checkout script saved on the service.
     * @return content of script file
     */
    public String listCheckoutScript() {
        // Returns the stored checkout script verbatim as text, reading the whole body before the
        // body is closed.
        ScriptAPI scriptAPI = this.retrofitController.createAPI(ScriptAPI.class);
        Call<ResponseBody> script = scriptAPI.getScript(options.getBearerToken());

        String retval;
        try {
            Response<ResponseBody> response = script.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            try (ResponseBody body = HttpHelpers.extractBody(response)) {
                retval = body.string();
            }
        } catch (IOException ie) {
            throw new HttpException("GET on /scripts/checkout failed", ie);
        }

        return retval;
    }

    /**
     * Upload the checkout script directly (no file naming involved)
     * @param scriptText content of the script file
     */
    public void putCheckoutScript(final String scriptText) {
        ScriptAPI scriptApi = this.retrofitController.createAPI(ScriptAPI.class);
        // Uploads the text as the full script with a PUT to scripts/checkout. The server holds one
        // checkout script, and this call replaces it.
        RequestBody body = RequestBody.create(scriptText, MediaType.parse("text/plain; charset=\"UTF-8\""));
        Call<Void> rules = scriptApi.putScript(body, options.getBearerToken());

        try {
            Response<Void> response = rules.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
        } catch (IOException ie) {
            throw new HttpException("POST on /scripts/checkout failed", ie);
        }
    }

    /**
     * Delete(!) the existing checkout script.
     */
    public void deleteCheckoutScript() {
        // Removes the stored checkout script. Like the other Void calls, only the status check
        // decides success.
        ScriptAPI rulesApi = this.retrofitController.createAPI(ScriptAPI.class);
        Call<Void> rules = rulesApi.deleteScript(options.getBearerToken());

        try {
            Response<Void> response = rules.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
        } catch (IOException ie) {
            throw new HttpException("DELETE on /scripts/checkout failed", ie);
        }
    }

    /**
     * Get all user records.
     *
     * @return List of user record objects returned from the server.
     */
    public List<User> getUsers() {
        UsersAPI usersAPI = this.retrofitController.createAPI(UsersAPI.class);
        // The query is fixed in the UsersAPI annotation as page=0&size=100, so this issues exactly
        // one request and does not page further.
        Call<List<User>> userRequest = usersAPI.getUsers(options.getBearerToken());

        List<User> userList;
        try {
            Response<List<User>> response = userRequest.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            userList = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /users failed", ie);
        }

        return userList;
    }

    /**
     * Get the specified user.
     *
     * @param userName String containing username to match
     * @return Optional mapping containing user details for the requested user.
     */
    public Optional<User> getNamedUser(String userName) {
        UsersAPI usersAPI = this.retrofitController.createAPI(UsersAPI.class);

        Call<List<User>> userRequest;
        // The literal name "operator" is looked up on the server-wide users endpoint
        // (globalBaseUrl + "users"). Every other name is looked up under the current instance.
        if ("operator".equals(userName)) {
            String url = globalBaseUrl + "users";
            userRequest = usersAPI.getNamedUser(url, userName, options.getBearerToken());
        } else {
            userRequest = usersAPI.getNamedUser(userName, options.getBearerToken());
        }

        List<User> users;
        try {
            Response<List<User>> response = userRequest.execute();
            // Passing 404 lets that status come back as the result code, and the branch below
            // turns it into an empty list and so an empty Optional.
            int code = HttpHelpers.checkServerResponse(this.retrofitController, response, 404);

            if (code == 404) {
                users = Collections.emptyList();
            } else {
                users = HttpHelpers.extractBody(response);
            }
        } catch (IOException ie) {
            throw new HttpException("GET on /users failed", ie);
        }

        // return empty to indicate user is missing.
        if (users.size() == 1) {
            return Optional.of(users.get(0));
        }
        // Reached for zero matches and also for more than one match, so several users with the
        // same name also give an empty result here.
        return Optional.empty();
    }

    /**
     * Deletes the user specified by the provided id.
     *
     * @param id Long identifier for the user to delete.
     */
    public void deleteUser(Long id) {
        // The id is put into the "users/{id}" path. A null id cannot fill the path.
        UsersAPI usersAPI = this.retrofitController.createAPI(UsersAPI.class);
        Call<Void> request = usersAPI.deleteUser(id, options.getBearerToken());

        try {
            Response<Void> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
        } catch (IOException ie) {
            throw new HttpException("DELETE on /users/" + id + " failed", ie);
        }
    }

    /**
     * Create a user entry.
     *
     * @param user User object to use as the template for the new user.
     * @return User containing the user entry created on the server.
     */
    public User createUser(User user) {
        UsersAPI usersAPI = this.retrofitController.createAPI(UsersAPI.class);
        // The template user is serialized as the JSON body. The returned object is the server's
        // version, including any fields the server fills in.
        Call<User> request = usersAPI.createUser(user, options.getBearerToken());

        User newUser;
        try {
            Response<User> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            newUser = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("POST on /users failed", ie);
        }

        return newUser;
    }

    /**
     * Edit a user entry.
     *
     * @param id   Long id representing the user to be modified.
     * @param user User object containing the information the user will be modified to.
     * @return User containing the modified user entry.
     */
    public User editUser(Long id, User user) {
        UsersAPI usersAPI = this.retrofitController.createAPI(UsersAPI.class);
        // PUT to users/{id}. The returned entry is the server's stored result after the edit, not
        // the object passed in.
        Call<User> request = usersAPI.editUser(id, user, options.getBearerToken());

        User modifiedUser;
        try {
            Response<User> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            modifiedUser = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("PUT on /users failed", ie);
        }

        return modifiedUser;
    }

    /**
     * Get a authorization token for use with other requests.
     *
     * @param user     String representing the user to authenticate
     * @param password String representing the password for the user
     * @return String token to be included in other requests
     */
    public String authorize(String user, String password) {
        HttpOperations.AuthorizeAPI authorizeApi = this.retrofitController.createAPI(HttpOperations.AuthorizeAPI.class);
        AuthRequest request = new AuthRequest(user, password);
        Call<AuthResponse> auth;

        // Mirrors getNamedUser: "operator" authenticates against globalBaseUrl + "authorize", and
        // other users authenticate under the instance. A null user throws NullPointerException
        // here.
        if (user.equals("operator")) {
            String url = globalBaseUrl + "authorize";
            auth = authorizeApi.getBearerToken(url, request);
        } else {
            auth = authorizeApi.getBearerToken(request);
        }

        String retVal;
        try {
            Response<AuthResponse> response = auth.execute();
            HttpHelpers.checkServerResponse(retrofitController, response);
            // Only the token field of the AuthResponse is kept. Callers are expected to store it
            // so that options.getBearerToken() can supply it to later requests.
            retVal = HttpHelpers.extractBody(response).getToken();
        } catch (IOException ie) {
            throw new HttpException("GET on /authorize failed", ie);
        }

        return retVal;
    }

    public List<ConfigurationItem> getConfiguration() {
        // A null matcher omits the "match" query parameter entirely, because Retrofit skips null
        // @Query values, so the server returns every item.
        return getConfigurationWithMatcher(null);
    }

    public List<ConfigurationItem> getConfigurationWithMatcher(String matcher) {
        ConfigurationAPI configurationApi = this.retrofitController.createAPI(ConfigurationAPI.class);
        // The matcher goes into the "match" query parameter as given. How it is matched is decided
        // by the server.
        Call<List<ConfigurationItem>> config = configurationApi.getConfiguration(matcher, options.getBearerToken());

        List<ConfigurationItem> out;
        try {
            Response<List<ConfigurationItem>> response = config.execute();

            HttpHelpers.checkServerResponse(retrofitController, response);
            out = HttpHelpers.extractBody(response);

        } catch (IOException e) {
            throw new HttpException("GET on /configuration failed", e);
        }

        return out;
    }

    /**
     * Extracts the configuration meta data, which includes a list of all configuration values
     * supported by the server along with any detailed data about the config item.
     *
     * @return List of ConfigurationGroupMetaData filled with configuration item data.
     */
    public List<ConfigurationGroupMetaData> getConfigurationMetaData(@Nullable String role) {
        ConfigurationAPI configurationApi = this.retrofitController.createAPI(ConfigurationAPI.class);
        // Retrofit drops a null role from the query, so a null role requests metadata without a
        // role filter.
        Call<List<ConfigurationGroupMetaData>> request = configurationApi.getConfigurationMetaData(role, options.getBearerToken());

        List<ConfigurationGroupMetaData> cfgList;
        try {
            Response<List<ConfigurationGroupMetaData>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            cfgList = HttpHelpers.extractBody(response);
        } catch (IOException e) {
            throw new HttpException("GET on /configuration/metadata failed", e);
        }

        return cfgList;
    }

    /**
     * Extracts the configuration meta data, which includes a list of all configuration values
     * supported by the server along with any detailed data about the config item.
     *
     * @return List of ConfigurationGroupMetaData filled with configuration item data.
     */
    public List<ConfigurationGroupMetaData> getGlobalConfigurationMetaData(@Nullable String role) {
        // Same request as getConfigurationMetaData, but sent to the server-wide endpoint:
        // globalBaseUrl + "configuration/metadata" is passed as an absolute @Url, bypassing the
        // instance path.
        String url = globalBaseUrl + "configuration/metadata";
        ConfigurationAPI configurationApi = this.retrofitController.createAPI(ConfigurationAPI.class);
        Call<List<ConfigurationGroupMetaData>> request = configurationApi.getConfigurationMetaData(url, role, options.getBearerToken());

        List<ConfigurationGroupMetaData> cfgList;
        try {
            Response<List<ConfigurationGroupMetaData>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            cfgList = HttpHelpers.extractBody(response);
        } catch (IOException e) {
            throw new HttpException("GET on /configuration/metadata failed", e);
        }

        return cfgList;
    }

    /**
     * Update the server configuration to match the values found in the mapping
     *
     * @param values Map{String, Object} containing configuration values to change.
     * @return List representing all known configuration values.
     */
    public List<ConfigurationItem> putConfiguration(Map<String, Object> values) {
        ConfigurationAPI configurationApi = this.retrofitController.createAPI(ConfigurationAPI.class);
        // Only the keys in the map are sent as the JSON body. The reply is the full configuration
        // list after the update, not just the changed items.
        Call<List<ConfigurationItem>> config = configurationApi.putConfiguration(values, options.getBearerToken());

        List<ConfigurationItem> out;
        try {
            Response<List<ConfigurationItem>> response = config.execute();
            HttpHelpers.checkServerResponse(retrofitController, response);
            out = HttpHelpers.extractBody(response);
        } catch (IOException e) {
            throw new HttpException("PUT on /configuration failed", e);
        }

        return out;
    }

    /**
     * Update the server configuration to match the values found in the mapping. The operation
     * must be on the Server, not a specific instance.
     *
     * @param values Map{String, Object} containing configuration values to change.
     * @return List representing all known configuration values.
     */
    public List<ConfigurationItem> putGlobalConfiguration(Map<String, Object> values) {
        ConfigurationAPI configurationApi = this.retrofitController.createAPI(ConfigurationAPI.class);
        String url = globalBaseUrl + "configuration";
        Call<List<ConfigurationItem>> config = configurationApi.putConfiguration(url, values, options.getBearerToken());

        List<ConfigurationItem> out;
        try {
            Response<List<ConfigurationItem>> response = config.execute();
            HttpHelpers.checkServerResponse(retrofitController, response);
            out = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("PUT on " + url + " failed", ie);
        }

        return out;
    }

    /**
     * Returns the ServerInstance object representing values associated with the instance.
     *
     * @return ServerInstance object representing instance values.
     */
    public ServerInstance getInstanceState() {
        InstanceAPI instanceApi = this.retrofitController.createAPI(InstanceAPI.class);
        // Passing baseUrl itself as @Url makes the GET target the instance resource, with no extra
        // path segment.
        Call<ServerInstance> request = instanceApi.getInstanceState(baseUrl, options.getBearerToken());

        ServerInstance instance;
        try {
            Response<ServerInstance> response = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, response);
            instance = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on instance failed", ie);
        }

        return instance;
    }

    /**
     * Sets the suspension state of the Instance.
     *
     * @param suspendState boolean representing the suspend state to set.
     * @return ServerInstance object returned by the server.
     */
    public ServerInstance setInstanceSuspendState(final boolean suspendState) {
        InstanceAPI instanceApi = this.retrofitController.createAPI(InstanceAPI.class);
        // The flag travels as the integer 1 or 0 in the request body of a PUT to "suspended".
        // Example: suspendState=true sends 1.
        int numericState = suspendState ? 1 : 0;
        Call<ServerInstance> request = instanceApi.setSuspendedState(numericState, options.getBearerToken());

        ServerInstance instance;
        try {
            Response<ServerInstance> response = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, response);
            instance = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("PUT on /suspended failed", ie);
        }

        return instance;
    }

    public List<ServerFeature> getFeaturePage(int page, int size) {
        FeaturesAPI featuresAPI = this.retrofitController.createAPI(FeaturesAPI.class);
        // Fetches one page of features, with page and size sent as query parameters. The caller is
        // responsible for iterating pages.
        Call<List<ServerFeature>> request = featuresAPI.getFeatures(options.getBearerToken(), page, size);

        List<ServerFeature> featureList;
        try {
            Response<List<ServerFeature>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            featureList = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /features failed", ie);
        }

        return featureList;
    }

    public long getFeatureRecordCount() {
        FeaturesAPI featuresAPI = this.retrofitController.createAPI(FeaturesAPI.class);
        Call<Void> request = featuresAPI.getFeatureRecordCount(options.getBearerToken());

        long recordCount;
        try {
            Response<Void> response = request.execute();
            // Uses a HEAD request, so only headers come back. The record count is taken from the
            // first Total-Elements header value.
            HttpHelpers.checkServerResponseCode(response);
            List<String> count = response.headers().values("Total-Elements");
            if (count.isEmpty()) {
                throw new HttpException("Unable to get Total-Elements from /features");
            }
            // A non-numeric header value throws NumberFormatException, which is not caught here
            // because it is not an IOException.
            recordCount = Long.parseLong(count.get(0));
        } catch (IOException ie) {
            throw new HttpException("HEAD on /features failed", ie);
        }

        return recordCount;
    }

    public long getActiveFeaturesRecordCount() {
        // Counts by downloading and parsing the entire feature stream, so the cost grows with the
        // number of features.
        return this.getFeaturesFromStream().size();
    }

    public List<Client> getClientsFromStream() {
        ClientStreamAPI clientStreamAPI = this.retrofitController.createAPI(ClientStreamAPI.class);
        Call<ResponseBody> request = clientStreamAPI.getClientStream(options.getBearerToken());

        List<Client> featureList;
        try {
            // Each line of clients.stream is parsed into a Client. Parse or read errors arrive as
            // IOException and are wrapped as HttpException here.
            featureList = this.processStreamRequest(request, Client.class);
        } catch (IOException ie) {
            throw new HttpException("GET on /clients.stream failed", ie);
        }

        return featureList;
    }

    public long getUnexpiredClientsCount() {
        ClientReportAPI clientReportAPI = this.retrofitController.createAPI(ClientReportAPI.class);
        Call<Map<String, Integer>> request = clientReportAPI.getUnexpiredClientRecordCount(options.getBearerToken());
        long recordCount = 0;
        try {
            Response<Map<String, Integer>> response = request.execute();
            HttpHelpers.checkServerResponseCode(response);
            assert (response.body() != null);
            // The count comes from the "count" key of a JSON object, defaults to 0 if that key is
            // absent, and is widened from Integer to long.
            recordCount = response.body().getOrDefault("count", 0);
        } catch (IOException ie) {
            throw new HttpException("GET on /reports/client-unexpired-count", ie);
        }

        return recordCount;
    }


    public List<ServerFeature> getFeaturesFromStream() {
        FeatureStreamAPI featureStreamAPI = this.retrofitController.createAPI(FeatureStreamAPI.class);
        Call<ResponseBody> request = featureStreamAPI.getFeatureStream(options.getBearerToken());

        List<ServerFeature> featureList;
        try {
            // Same streaming pattern as getClientsFromStream, but each line becomes a
            // ServerFeature.
            featureList = this.processStreamRequest(request, ServerFeature.class);
        } catch (IOException ie) {
            throw new HttpException("GET on /features.stream failed", ie);
        }

        return featureList;
    }

    /**
     * Turns a line-delimited JSON response into a list kept in stream order. Every line must hold
     * one complete value of valueType. A line that fails to parse, including a blank one, makes
     * readValue throw, and the IOException goes to the caller. All items are held in memory
     * together.
     */
    public <T> List<T> processStreamRequest(Call<ResponseBody> request, Class<T> valueType) throws IOException {
        List<T> items = new ArrayList<>();
        InputStream is;

        Response<ResponseBody> response = request.execute();
        // Checks the status before the body is read, so an error response is not fed to the JSON
        // parser.
        HttpHelpers.checkServerResponseCode(response);

        try (ResponseBody body = response.body()) {
            is = body.byteStream();
            // Uses the tool's shared ObjectMapper, so parsing follows the same configuration as
            // other JSON handling in options.
            ObjectMapper jsonMapper = this.options.getObjectMapper();

            // Each line of the stream holds one JSON object.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String line;
                // readLine returns null only at the end of the stream. Closing the reader and then
                // the body ends the streamed response.
                while ((line = reader.readLine()) != null) {
                    items.add(jsonMapper.readValue(line, valueType));
                }
            }
        }

        return items;
    }

    public long getClientRecordCount() {
        ClientAPI clientAPI = this.retrofitController.createAPI(ClientAPI.class);
        // HEAD on "clients": like getFeatureRecordCount, the total is read from the first
        // Total-Elements header instead of a body.
        Call<Void> request = clientAPI.getClientRecordCount(options.getBearerToken());

        long recordCount;
        try {
            Response<Void> response = request.execute();
            HttpHelpers.checkServerResponseCode(response);
            List<String> count = response.headers().values("Total-Elements");
            if (count.isEmpty()) {
                throw new HttpException("Unable to get Total-Elements from /clients");
            }
            recordCount = Long.parseLong(count.get(0));
        } catch (IOException ie) {
            throw new HttpException("HEAD on /clients failed", ie);
        }

        return recordCount;
    }

    public List<Client> getAllClientUsage(int page, int size) {
        List<Client> clientList;
        try {
            AllClientUsageAPI allClientUsageAPI = this.retrofitController.createAPI(AllClientUsageAPI.class);
            // Client usage arrives one page at a time. The page number is included in the error
            // message so a failure can be traced to the page that failed.
            Call<List<Client>> request = allClientUsageAPI.getAllClientUsage(page, size, options.getBearerToken());

            Response<List<Client>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            clientList = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /clients/features failed for page " + page, ie);
        }

        return clientList;
    }

    /**
     * Obtain offline activation request(s) for the provided activation rights
     *
     * @param rights List of {@link ActivationId} representing the rights to activate
     * @return byte[] containing the bytes making up the activation request
     */
    public byte[] offlineActivate(List<ActivationId> rights) {
        ActivationAPI activationAPI = this.retrofitController.createAPI(ActivationAPI.class);
        // The rights list is sent as JSON, and the reply is an octet-stream payload, not JSON.
        Call<ResponseBody> request = activationAPI.postOfflineActivation(rights, options.getBearerToken());

        byte[] retval;
        try {
            Response<ResponseBody> response = request.execute();
            HttpHelpers.checkServerResponseCode(response);

            ResponseBody body = HttpHelpers.extractBody(response);
            // bytes() reads the entire payload into memory. The caller receives it unchanged,
            // ready to write out.
            retval = body.bytes();
        } catch (IOException ie) {
            throw new HttpException("POST on /activation_request/offline failed", ie);
        }

        return retval;
    }

    public JsonStatusList activate(List<ActivationId> rights) {
        ActivationAPI activationAPI = this.retrofitController.createAPI(ActivationAPI.class);
        // Online activation of the same kind of rights list. Here the server replies with a JSON
        // status list instead of a binary request.
        Call<JsonStatusList> request = activationAPI.postActivation(rights, options.getBearerToken());

        JsonStatusList statusList;
        try {
            Response<JsonStatusList> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            statusList = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("POST on /activation_request failed", ie);
        }

        return statusList;
    }

    /**
     * Processes the binary contents of a capability response file using the proper endpoint
     * operation.
     *
     * @param activation byte[] representing the contents of the activation(capability response)
     * @return Map filled with values from the JSON result.
     */
    public Map<String, Object> activateFromFile(byte[] activation) {
        Map<String, Object> map;
        ActivationAPI activationAPI = this.retrofitController.createAPI(ActivationAPI.class);
        // The file contents are posted as raw octet-stream bytes with no encoding. The JSON reply
        // is parsed into a generic map.
        RequestBody body = RequestBody.create(activation, MediaType.parse("application/octet-stream"));

        Call<Map<String, Object>> request = activationAPI.postCapabilityResponse(body, options.getBearerToken());
        try {
            Response<Map<String, Object>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            map = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("POST on /capability_response failed", ie);
        }

        return map;
    }

    /**
     * Request a list of all reservation groups the user has access to.
     *
     * @return List(!null) of ReservationGroup objects.
     */
    public List<ReservationGroup> getAllReservationGroups() {
        // Collects every group by requesting pages of 100 starting at page 0, and stops only at
        // the first empty page. Example: 250 groups take pages 0, 1 and 2 (100+100+50) plus an
        // empty page 3, so four requests return 250 entries. A short page does not end the loop.
        List<ReservationGroup> groups = new ArrayList<>();

        int page = 0;
        do {
            List<ReservationGroup> groupPage = getAllReservationGroupsPage(page++, 100);
            if (groupPage.isEmpty()) {
                break;
            }
            groups.addAll(groupPage);
        } while (true);

        return groups;
    }

    /**
     * Request a page of Reservation groups from the Server.
     *
     * @return List of ReservationGroup objects.
     */
    public List<ReservationGroup> getAllReservationGroupsPage(int page, int size) {
        // page and size are passed as strings through a query map, giving for example
        // "reservationgroups?page=2&size=100".
        ReservationsAPI reservationsAPI = this.retrofitController.createAPI(ReservationsAPI.class);
        Map<String, String> queryArgs = new HashMap<>();
        queryArgs.put("page", Integer.toString(page));
        queryArgs.put("size", Integer.toString(size));

        Call<List<ReservationGroup>> request = reservationsAPI.reservationGroups(queryArgs, options.getBearerToken());

        List<ReservationGroup> groups;
        try {
            Response<List<ReservationGroup>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            groups = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /reservationgroups failed", ie);
        }

        return groups;
    }

    /**
     * Request the reservation group specified by the groupId.
     *
     * @param groupId long identifier for the group to obtain.
     * @return ReservationGroup with server contents.
     */
    public ReservationGroup getReservationGroup(long groupId) {
        ReservationsAPI reservationsAPI = this.retrofitController.createAPI(ReservationsAPI.class);
        // The group id goes into the path. The return value is the single group object from the
        // server.
        Call<ReservationGroup> request = reservationsAPI.reservationGroupById(groupId, options.getBearerToken());

        ReservationGroup group;
        try {
            Response<ReservationGroup> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            group = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /reservationgroups/" + groupId + " failed", ie);
        }

        return group;
    }

    /**
     * Request the reservation group specified by the name.
     *
     * @param name String value of the group to request.
     * @return Optional<ReservationGroup> object, could be empty.
     */
    public Optional<ReservationGroup> getNamedReservationGroup(@NotNull String name) {
        ReservationsAPI reservationsAPI = this.retrofitController.createAPI(ReservationsAPI.class);
        // Filters by name through the same list endpoint as paging, so the server replies with a
        // list even though at most one match is expected.
        Map<String, String> queryArgs = Collections.singletonMap("name", name);

        Call<List<ReservationGroup>> request = reservationsAPI.reservationGroups(queryArgs, options.getBearerToken());

        List<ReservationGroup> groups;
        try {
            Response<List<ReservationGroup>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            groups = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /reservationgroups failed", ie);
        }

        // No match gives an empty Optional. More than one match throws instead of picking one, so
        // callers never act on an ambiguous name.
        if (groups.isEmpty()) {
            return Optional.empty();
        } else if (groups.size() != 1) {
            throw new HttpException("GET on /reservationgroups returned multiple groups with the same name?");
        }
        return Optional.of(groups.get(0));
    }

    /**
     * List all the reservations in a group. Note that this could potentially be a while operation.
     *
     * @param groupId long GroupId value.
     * @return List of Reservation entries - this list may be long.
     */
    public List<Reservation> getAllReservationsForGroup(long groupId) {
        List<Reservation> reservations = new ArrayList<>();

        int page = 0;
        do {
            // Same paging pattern as getAllReservationGroups, with pages of 100 from page 0 until
            // an empty page, here scoped to one group.
            List<Reservation> reservationPage = getReservationsPageForGroup(groupId, page++, 100);
            if (reservationPage.isEmpty()) {
                break;
            }
            reservations.addAll(reservationPage);
        } while (true);

        return reservations;
    }

    /**
     * Retrieve a single page of reservations from the specified reservation group. Page value
     * starts at 0.
     *
     * @param groupId long Identifier for the group to query.
     * @return List of Reservation objects - this list may be long.
     */
    public List<Reservation> getReservationsPageForGroup(long groupId, int page, int size) {
        ReservationsAPI reservationsAPI = this.retrofitController.createAPI(ReservationsAPI.class);
        Map<String, String> queryArgs = new HashMap<>();
        queryArgs.put("page", Integer.toString(page));
        queryArgs.put("size", Integer.toString(size));

        // Builds "reservationgroups/{groupId}/reservations" with page and size as query
        // parameters.
        Call<List<Reservation>> request = reservationsAPI.reservationsByGroupId(groupId, queryArgs, options.getBearerToken());
        List<Reservation> reservations;
        try {
            Response<List<Reservation>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            reservations = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /reservationgroups/" + groupId + "/reservations failed", ie);
        }

        return reservations;
    }

    /**
     * Deletes the referenced ReservationGroup from the Server.
     *
     * @param groupId long identifier for the group to delete.
     */
    public void deleteReservationGroup(long groupId) {
        ReservationsAPI reservationsAPI = this.retrofitController.createAPI(ReservationsAPI.class);
        // Deletes the whole group by id. Only the status check decides success.
        Call<Void> request = reservationsAPI.deleteReservationGroup(groupId, options.getBearerToken());

        try {
            Response<Void> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
        } catch (IOException ie) {
            throw new HttpException("DELETE on /reservationgroups/" + groupId + " failed", ie);
        }
    }

    /**
     * POST a new reservation group entry to the server.
     *
     * @param json String content in JSON format representing a valid JSON group
     * @return ReservationOutcome object containing data about what was posted to the server
     */
    public ReservationOutcome postReservationGroup(final String json) {
        // An empty query map adds no query parameters, so the JSON is posted to plain
        // "reservationgroups".
        return postReservationGroup(Collections.emptyMap(), json);
    }

    public ReservationOutcome postReservationGroup(Map<String, String> queryOpts, final String json) {
        ReservationsAPI reservationsAPI = retrofitController.createAPI(ReservationsAPI.class);
        // The caller's JSON string is sent verbatim as application/json and is not parsed or
        // checked here. queryOpts become query parameters.
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<ReservationOutcome> request = reservationsAPI.postReservationGroup(queryOpts, body, options.getBearerToken());

        ReservationOutcome outcome;
        try {
            Response<ReservationOutcome> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            outcome = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("POST on /reservationgroups failed", ie);
        }
        return outcome;
    }

    /**
     * Deletes the specified reservation from the server.
     *
     * @param groupId       long identifier for the group containing the reservation to delete.
     * @param reservationId long identifier for the reservation to delete.
     */
    public void deleteReservation(long groupId, long reservationId) {
        ReservationsAPI reservationsAPI = this.retrofitController.createAPI(ReservationsAPI.class);
        // Both ids fill the path "reservationgroups/{groupId}/reservations/{reservationId}", and
        // both are included in the error message.
        Call<Void> request = reservationsAPI.deleteReservation(groupId, reservationId, options.getBearerToken());

        try {
            Response<Void> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
        } catch (IOException ie) {
            throw new HttpException(
                    "DELETE on /reservationgroups/" + groupId + "/reservations/" + reservationId + " failed"
                    , ie);
        }
    }

    /**
     * Requests the binding values using the global binding endpoint and return them as a map.
     *
     * @return Map containing binding values key/value settings.
     */
    public Map<String, String> getBinding() {
        BindingAPI bindingAPI = this.retrofitController.createAPI(BindingAPI.class);
        // Binding is read from the server-wide endpoint, globalBaseUrl + "binding", not from the
        // instance.
        Call<Map<String, String>> request = bindingAPI.getBinding(this.globalBaseUrl + "binding", options.getBearerToken());
        Map<String, String> bindingState;
        try {
            Response<Map<String, String>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            bindingState = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /binding failed", ie);
        }

        return bindingState;
    }

    public AccessKeyResponse postAccessKey(byte[] accessKey) {
        AccessKeyAPI accessKeyAPI = this.retrofitController.createAPI(AccessKeyAPI.class);
        // The access key bytes are posted raw as octet-stream. The JSON reply is mapped to
        // AccessKeyResponse.
        RequestBody body = RequestBody.create(accessKey, MediaType.parse("application/octet-stream"));

        Call<AccessKeyResponse> request = accessKeyAPI.postAccessKey(body, options.getBearerToken());
        AccessKeyResponse response;
        try {
            Response<AccessKeyResponse> r = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, r);
            response = HttpHelpers.extractBody(r);
        } catch (IOException ie) {
            throw new HttpException("POST on /import_access_key failed", ie);
        }

        return response;
    }

    /**
     * Return a list of all partitions available.
     *
     * @return List of Partition objects
     */
    public List<Partition> getPartitions() {
        List<Partition> clients = new ArrayList<>();

        int pageNo = 0;
        do {
            // Pages of 100 from page 0, stopping at the first empty page. Example: 30 partitions
            // take page 0 (30 items) and an empty page 1, so two requests return 30 entries.
            List<Partition> clientPage = getPartitionPage(pageNo++, 100);
            if (clientPage.isEmpty()) {
                break;
            }
            clients.addAll(clientPage);
        } while (true);

        return clients;
    }

    /**
     * Return a page filled with Partition values.
     *
     * @param page int value of first page, starting at 0
     * @param size int value of number of items expected in each page
     * @return List of Partition objects
     */
    public List<Partition> getPartitionPage(int page, int size) {
        PartitionsAPI partitionsAPI = this.retrofitController.createAPI(PartitionsAPI.class);
        Map<String, String> queryArgs = new HashMap<>();
        queryArgs.put("page", Integer.toString(page));
        queryArgs.put("size", Integer.toString(size));

        // page and size go through a query map, for example "partitions?page=0&size=100".
        Call<List<Partition>> request = partitionsAPI.getPartitionPage(queryArgs, options.getBearerToken());

        List<Partition> entries;
        try {
            Response<List<Partition>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            entries = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /partitions failed", ie);
        }

        return entries;
    }

    /**
     * Return the client sync count report.
     *
     * @return Map containing the sync counts returned by the server
     */
    public Map<String, Integer> getSyncReport() {
        SyncReportAPI syncReportAPI = this.retrofitController.createAPI(SyncReportAPI.class);
        // The report is a flat JSON object whose values map to Integer. Keys are kept exactly as
        // the server sends them.
        Call<Map<String, Integer>> request = syncReportAPI.getSyncReport(options.getBearerToken());

        Map<String, Integer> history;
        try {
            Response<Map<String, Integer>> response = request.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            history = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /reports/client-sync-count failed", ie);
        }

        return history;
    }

    /******** Host ID endpoints *********/

    /**
     * GET /hostids (not using /instances/* path)
     *
     * @return JSON object hostids
     */
    public JsonHostIdConfiguration getHostIds() {
        ActiveHostIdAPI hostIdAPI = this.retrofitController.createAPI(ActiveHostIdAPI.class);
        // Host ids are server-wide, so the absolute URL globalBaseUrl + "hostids" is used rather
        // than a path under the instance.
        Call<JsonHostIdConfiguration> hostIdsReq = hostIdAPI.getHostIds(this.globalBaseUrl + "hostids", options.getBearerToken());
        JsonHostIdConfiguration hostIdConfig;
        try {
            Response<JsonHostIdConfiguration> response = hostIdsReq.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            hostIdConfig = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /hostids failed", ie);
        }

        return hostIdConfig;
    }

    /**
     * Obtain a single hostid value.
     *
     * @return JsonHostId object with a single host id value.
     */
    public JsonHostId getSelectedHostId() {
        ActiveHostIdAPI hostIdAPI = this.retrofitController.createAPI(ActiveHostIdAPI.class);
        // Reads only the currently selected host id, from globalBaseUrl + "hostids/selected".
        Call<JsonHostId> hostIdsReq = hostIdAPI.getSelectedHostId(this.globalBaseUrl + "hostids/selected", options.getBearerToken());
        JsonHostId hostId;
        try {
            Response<JsonHostId> response = hostIdsReq.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            hostId = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("GET on /hostids/selected failed", ie);
        }

        return hostId;
    }

    public JsonHostIdConfiguration updateSelectedHostId(final PutHostId hostId) {
        ActiveHostIdAPI hostIdAPI = this.retrofitController.createAPI(ActiveHostIdAPI.class);
        // Sends the PutHostId as a JSON body with a PUT to the server-wide "hostids/selected". The
        // reply is the full host id configuration after the change.
        Call<JsonHostIdConfiguration> hostIdsReq = hostIdAPI.updateSelectedHostId(this.globalBaseUrl + "hostids/selected", hostId, options.getBearerToken());
        JsonHostIdConfiguration r;
        try {
            Response<JsonHostIdConfiguration> response = hostIdsReq.execute();
            HttpHelpers.checkServerResponse(this.retrofitController, response);
            r = HttpHelpers.extractBody(response);
        } catch (IOException ie) {
            throw new HttpException("PUT on /hostids/selected failed", ie);
        }

        return r;
    }

    /**
     * Close the http controller down.
     */
    public void shutdown() {
        // The null check covers an instance whose base URL was never set, so shutdown is always
        // safe to call during cleanup.
        if (this.retrofitController != null) {
            this.retrofitController.shutdown();
        }
    }

    public interface HealthAPI {
        @Headers("Accept: application/json")
        @GET
        Call<ResponseBody> getHealth(@Url String url);
    }

    public interface AuthorizeAPI {
        @Headers("Accept: application/json")
        @POST("authorize")
        Call<AuthResponse> getBearerToken(@Body AuthRequest request);

        /**
         * Unlike the relative form, this one carries no Accept header annotation.
         */
        @POST
        Call<AuthResponse> getBearerToken(@Url String url, @Body AuthRequest request);
    }

    public interface InstanceAPI {
        /**
         * The suspend flag is the whole request body, a bare integer, sent to the relative
         * "suspended".
         */
        @PUT("suspended")
        Call<ServerInstance> setSuspendedState(@Body Integer error_code, @Header("Authorization") String token);

        /**
         * Callers pass the instance base URL itself here to read the instance resource.
         */
        @GET
        Call<ServerInstance> getInstanceState(@Url String url, @Header("Authorization") String token);
    }

    public interface FeaturesAPI {
        /**
         * page and size are sent as query parameters on each call.
         */
        @GET("features")
        Call<List<ServerFeature>> getFeatures(@Header("Authorization") String token,
                                              @Query("page") int page,
                                              @Query("size") int size);

        /**
         * HEAD returns only headers, which is why the return type is Void and the count is read
         * from a header.
         */
        @HEAD("features")
        Call<Void> getFeatureRecordCount(@Header("Authorization") String token);
    }

    public interface FeatureStreamAPI {
        @GET("features.stream")
        @Streaming
        Call<ResponseBody> getFeatureStream(@Header("Authorization") String token);
    }

    public interface RulesAPI {
        /**
         * The GET accepts plain text or JSON. The POST sends its body as UTF-8 text.
         */
        @Headers("Accept: text/plain, application/json")
        @GET("rules")
        Call<ResponseBody> getRules(@Header("Authorization") String token);

        @Headers({"Content-Type: text/plain;charset=\"UTF-8\"", "Accept: application/json, text/plain"})
        @POST("rules")
        Call<Void> postRules(@Body RequestBody body, @Header("Authorization") String token);

        @DELETE("rules")
        Call<Void> deleteRules(@Header("Authorization") String token);
    }

    public interface ScriptAPI {
        /**
         * Text-only interface to the single checkout script at "scripts/checkout": read, replace
         * or delete it.
         */
        @Headers("Accept: text/plain")
        @GET("scripts/checkout")
        Call<ResponseBody> getScript(@Header("Authorization") String token);

        @Headers({"Content-Type: text/plain;charset=\"UTF-8\"", "Accept: text/plain"})
        @PUT("scripts/checkout")
        Call<Void> putScript(@Body RequestBody body, @Header("Authorization") String token);

        @DELETE("scripts/checkout")
        Call<Void> deleteScript(@Header("Authorization") String token);
    }

    public interface UsersAPI {
        /**
         * The page and size query is part of the path literal, so callers cannot change it.
         */
        @GET("users?page=0&size=100")
        Call<List<User>> getUsers(@Header("Authorization") String token);

        @GET("users")
        Call<List<User>> getNamedUser(@Query("name") String userName, @Header("Authorization") String token);

        /**
         * The absolute-URL variant lets the "operator" lookup reach the server-wide users
         * endpoint, with the name still added as a query parameter.
         */
        @GET
        Call<List<User>> getNamedUser(@Url String url, @Query("name") String userName, @Header("Authorization") String token);

        @POST("users")
        Call<User> createUser(@Body User user, @Header("Authorization") String token);

        /**
         * The id fills {id}, and the User is serialized as the JSON body.
         */
        @PUT("users/{id}")
        Call<User> editUser(@Path("id") Long userId, @Body User user, @Header("Authorization") String header);

        @DELETE("users/{id}")
        Call<Void> deleteUser(@Path("id") Long id, @Header("Authorization") String token);
    }

    /**
     * All three methods take absolute URLs, which callers build from globalBaseUrl.
     */
    public interface ActiveHostIdAPI {
        @Headers("Accept: text/plain, application/json")
        @GET
        Call<JsonHostIdConfiguration> getHostIds(@Url String url, @Header("Authorization") String token);

        @Headers("Accept: text/plain, application/json")
        @GET
        Call<JsonHostId> getSelectedHostId(@Url String url, @Header("Authorization") String token);

        @Headers({"Content-Type: application/json;charset=\"UTF-8\"", "Accept: application/json, text/plain"})
        @PUT
        Call<JsonHostIdConfiguration> updateSelectedHostId(@Url String url, @Body PutHostId hostId, @Header("Authorization") String token);
    }

    public interface ConfigurationAPI {
        @GET("configuration")
        Call<List<ConfigurationItem>> getConfiguration(@Query("match") String matcher, @Header("Authorization") String token);

        @GET("configuration/metadata")
        Call<List<ConfigurationGroupMetaData>> getConfigurationMetaData(@Query("role") String role,
                                                                        @Header("Authorization") String token);

        /**
         * The role query parameter is still added to the absolute URL, and Retrofit omits it when
         * the role is null.
         */
        @GET
        Call<List<ConfigurationGroupMetaData>> getConfigurationMetaData(@Url String url, @Query("role") String role,
                                                                        @Header("Authorization") String token);

        @PUT("configuration")
        Call<List<ConfigurationItem>> putConfiguration(@Body Map<String, Object> values, @Header("Authorization") String token);

        /**
         * Same body and token as the relative PUT, sent to an absolute URL.
         */
        @PUT
        Call<List<ConfigurationItem>> putConfiguration(@Url String url, @Body Map<String, Object> values, @Header("Authorization") String token);
    }

    public interface ActivationAPI {
        /**
         * The three calls share the "activation_request" and "capability_response" paths. Each
         * annotation sets the Content-Type and Accept types it expects.
         */
        @Headers({"Accept: application/octet-stream", "Content-Type: application/json"})
        @POST("activation_request/offline")
        Call<ResponseBody> postOfflineActivation(@Body List<ActivationId> acrights, @Header("Authorization") String token);

        @Headers({"Accept: application/json", "Content-Type: application/json"})
        @POST("activation_request")
        Call<JsonStatusList> postActivation(@Body List<ActivationId> acrights, @Header("Authorization") String token);

        @Headers({"Accept: application/json", "Content-Type: application/octet-stream"})
        @POST("capability_response")
        Call<Map<String, Object>> postCapabilityResponse(@Body RequestBody response, @Header("Authorization") String token);
    }

    public interface ReservationsAPI {
        /**
         * Group listing, name lookup and paging all go through this one method. The query map
         * decides which of them is done.
         */
        @GET("reservationgroups")
        Call<List<ReservationGroup>> reservationGroups(@QueryMap Map<String, String> queryOpts, @Header("Authorization") String token);


        /**
         * The body is a prebuilt RequestBody, so the JSON text is sent without further conversion.
         */
        @POST("reservationgroups")
        Call<ReservationOutcome> postReservationGroup(@QueryMap Map<String, String> queryOpts, @Body RequestBody groupJson, @Header("Authorization") String token);

        @GET("reservationgroups/{groupId}")
        Call<ReservationGroup> reservationGroupById(@Path("groupId") Long groupId, @Header("Authorization") String token);

        /**
         * The group id fills the path, and paging arguments come from the query map.
         */
        @GET("reservationgroups/{groupId}/reservations")
        Call<List<Reservation>> reservationsByGroupId(@Path("groupId") Long groupId, @QueryMap Map<String, String> queryOpts, @Header("Authorization") String token);

        @DELETE("reservationgroups/{groupId}")
        Call<Void> deleteReservationGroup(@Path("groupId") Long groupId, @Header("Authorization") String token);

        @DELETE("reservationgroups/{groupId}/reservations/{reservationId}")
        Call<Void> deleteReservation(@Path("groupId") Long groupId, @Path("reservationId") Long reservationId, @Header("Authorization") String token);
    }

    public interface BindingAPI {
        /**
         * Only an absolute-URL form exists, so the binding request always goes to the URL the
         * caller supplies.
         */
        @GET
        Call<Map<String, String>> getBinding(@Url String url, @Header("Authorization") String token);
    }

    public interface ClientAPI {
        /**
         * Both methods use the relative "clients" path under the instance. The HEAD form returns
         * only headers.
         */
        @GET("clients")
        Call<List<Client>> getClientPage(@QueryMap Map<String, String> queryOpts, @Header("Authorization") String token);

        @HEAD("clients")
        Call<Void> getClientRecordCount(@Header("Authorization") String token);
    }

    public interface ClientStreamAPI {
        /**
         * Streams line-delimited Client records without buffering the whole body.
         */
        @GET("clients.stream")
        @Streaming
        Call<ResponseBody> getClientStream(@Header("Authorization") String token);
    }

    public interface ClientReportAPI {
        /**
         * Returns a small JSON object whose "count" entry holds the number of unexpired clients.
         */
        @GET("reports/client-unexpired-count")
        Call<Map<String, Integer>> getUnexpiredClientRecordCount(@Header("Authorization") String token);
    }

    @SuppressWarnings("unused")
    public interface UsageAPI {
        /**
         * The client id fills the path, and the reply is a list of Usage records for that client.
         */
        @GET("clients/{clientId}/features")
        Call<List<Usage>> getUsages(@Path("clientId") Long clientId, @Header("Authorization") String token);
    }

    public interface AllClientUsageAPI {
        /**
         * page and size are individual query parameters, not a query map.
         */
        @GET("clients/features")
        Call<List<Client>> getAllClientUsage(@Query("page") int page, @Query("size") int size, @Header("Authorization") String token);
    }

    public interface AccessKeyAPI {
        /**
         * The body is the raw access key supplied by the caller.
         */
        @POST("import_access_key")
        Call<AccessKeyResponse> postAccessKey(@Body RequestBody body, @Header("Authorization") String token);
    }

    public interface PartitionsAPI {
        /**
         * Paging arguments come from the caller's query map.
         */
        @GET("partitions")
        Call<List<Partition>> getPartitionPage(@QueryMap Map<String, String> queryOpts, @Header("Authorization") String token);
    }

    public interface SyncReportAPI {
        /**
         * Returns the sync-count report as a JSON object of Integer values.
         */
        @GET("reports/client-sync-count")
        Call<Map<String, Integer>> getSyncReport(@Header("Authorization") String token);
    }

}
