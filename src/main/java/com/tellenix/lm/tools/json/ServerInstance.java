package com.tellenix.lm.tools.json;

/**
 * The state of the license server instance.
 */
public class ServerInstance {

    private String id;
    private boolean suspended;

    public ServerInstance() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }
}
