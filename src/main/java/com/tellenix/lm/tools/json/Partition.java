package com.tellenix.lm.tools.json;

/**
 * A partition of the license server.
 */
public class Partition {

    private Long id;
    private String name;

    public Partition() {}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
