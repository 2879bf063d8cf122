/*
 * Stand-in for Xiaomi MiPush's MiPushCommandMessage (com.xiaomi.mipush.sdk): the result of a
 * command such as register.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final long resultCode;
    private final String reason;
    private final List<String> commandArguments;

    MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.commandArguments = commandArguments;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
