package com.adventnet.me.opmanager.topodb;

/**
 * Stand-in for the host's managed object: a device by its name.
 */
public class OpManagerObject {
    private final String name;

    public OpManagerObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
