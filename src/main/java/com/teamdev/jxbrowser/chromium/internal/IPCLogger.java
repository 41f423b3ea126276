package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Logger that can suppress IPC logging per message type; checks happen through
 * isMessageTypeEnabled.
 */
public class IPCLogger extends Logger {
    /**
     * A plain HashSet with no synchronisation; changes from several threads are not coordinated.
     */
    private final Set<MessageType> disabledTypes = new HashSet<MessageType>();

    /**
     * Constructs a logger for a named subsystem. High-frequency message types
     * are disabled initially.
     *
     * @param name               A name for the logger.  This should
     *                           be a dot-separated name and should normally
     *                           be based on the package name or class name
     *                           of the subsystem, such as java.net
     *                           or javax.swing.  It may be null for anonymous Loggers.
     * @param resourceBundleName name of ResourceBundle to be used for localizing
     *                           messages for this logger.  May be null if none
     *                           of the messages require localization.
     * @throws java.util.MissingResourceException
     *          if the resourceBundleName is non-null and
     *          no corresponding resource can be found.
     */
    public IPCLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);

        // These types are disabled from the start so that input and paint traffic does not flood
        // the log; re-enable them with setMessageTypeEnabled.
        disabledTypes.add(MessageType.OnPaint);
        disabledTypes.add(MessageType.ForwardMouse);
        disabledTypes.add(MessageType.ForwardMouseWheel);
        disabledTypes.add(MessageType.ForwardKeyboard);

        disabledTypes.add(MessageType.OnCursorChange);
        disabledTypes.add(MessageType.OnTooltipChange);

        disabledTypes.add(MessageType.OnKeyEvent);
        disabledTypes.add(MessageType.OnHandleKeyEvent);

        disabledTypes.add(MessageType.OnHandleMouseEvent);
    }

    public boolean isMessageTypeEnabled(MessageType messageType) {
        if (!disabledTypes.contains(messageType)) {
            return true;
        }
        return false;
    }

    public void setMessageTypeEnabled(MessageType messageType, boolean enabled) {
        if (enabled) {
            disabledTypes.remove(messageType);
        } else {
            disabledTypes.add(messageType);
        }
    }
}
