/*
 * Holds the settings and server state that every command shares during one run, and hands out the
 * JSON mapper used to read and write server data. Arguments and server probes fill it through the
 * setters; commands read it back through the getters. It also forwards the server base URL to an
 * HttpOperations object, which must be attached first with setHttp. HttpOperations is built with
 * these options, so it is attached afterwards rather than passed to a constructor.
 */
package com.tellenix.lm.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.StdObjectMapper;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Command Options is a class holding all of the options for the execution of this application. Each data
 * member is either an option or state of the servers environment
 */
public class CommandOptions {
    /**
     * Not part of toString and only read by setBaseUrl; stays null until setHttp is called.
     */
    private HttpOperations http;

    private String outputPath;          // output path (file)
    private String bearerToken;         // JWT Bearer Token
    private ServerHostInfo hostInfo;    // LM Server Host Information
    private boolean serverIsCls;        // true if LM server is CLS
    private boolean serverIsSecured;    // true if LM server is secured
    /**
     * Starts as an empty set, so role checks such as contains work before any roles are loaded;
     * the setter stores the caller's set as given, with no copy.
     */
    private Set<String> userRoles = new HashSet<>(); // ROLE as returned by LM server
    /**
     * Created once per options object and shared by every caller of getObjectMapper.
     */
    private final ObjectMapper objectMapper = StdObjectMapper.create();
    private boolean jsonModeEnabled = false;

    public boolean isServerCls() {
        return serverIsCls;
    }

    public boolean isServerSecured() {
        return serverIsSecured;
    }

    /**
     * Wrapped in Optional so callers must handle the case where no output path was given.
     */
    public Optional<String> getOutputPath() {
        return Optional.ofNullable(outputPath);
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getBearerToken() {
        return bearerToken;
    }

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    public ServerHostInfo getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(ServerHostInfo hostInfo) {
        this.hostInfo = hostInfo;
    }

    public boolean isJsonModeEnabled() {
        return jsonModeEnabled;
    }

    public void setJsonModeEnabled(boolean jsonModeEnabled) {
        this.jsonModeEnabled = jsonModeEnabled;
    }

    public Set<String> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(Set<String> userRoles) {
        this.userRoles = userRoles;
    }

    /**
     * Set the {@link HttpOperations} object. This is needed because of the limitation where {@link HttpOperations}
     * needs {@link CommandOptions}. This is a method of updating {@link HttpOperations}
     * @param http {@link HttpOperations}
     */
    public void setHttp(HttpOperations http) {
        // Replaces any earlier instance; later setBaseUrl calls go to this object.
        this.http = http;
    }

    /**
     * Pass Base URL to the {@link HttpOperations} object.
     * @param baseUrl base url for the LM Server
     */
    public void setBaseUrl(String baseUrl) {
        // Fails fast with a NullPointerException carrying this message if setHttp has not been
        // called yet.
        Objects.requireNonNull(http, "Command Options needs a HttpOperations object")
                .setBaseUrl(baseUrl);
    }

    /**
     * Set the Server State data
     * @param serverIsCls - true if Server is CLS
     * @param serverIsSecured - true if Server requires Auth
     */
    public void setServerState(boolean serverIsCls, boolean serverIsSecured) {
        // Both flags are set together, so callers always supply the CLS and secured state as one
        // pair.
        this.serverIsCls = serverIsCls;
        this.serverIsSecured = serverIsSecured;
    }

    /**
     * JSON Object Mapper used for serialization / de-serialization of JSON data
     * @return JSON Object Mapper
     */
    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    @Override
    public String toString() {
        return "CommandOptions{" +
                ", outputPath='" + outputPath + '\'' +
                ", bearerToken='" + bearerToken + '\'' +
                ", hostInfo=" + hostInfo +
                ", serverIsCls=" + serverIsCls +
                ", serverIsSecured=" + serverIsSecured +
                ", userRoles=" + userRoles +
                ", jsonModeEnabled=" + jsonModeEnabled +
                '}';
    }

}
