// Stand-in for the Aliyun player SDK (com.aliyun.player): a requested video definition.
package com.aliyun.player.source;

public enum Definition {
    DEFINITION_AUTO("AUTO");

    private final String name;

    Definition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
