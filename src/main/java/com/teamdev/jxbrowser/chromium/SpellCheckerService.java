package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.EnableSpellCheckerMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetSpellCheckerLanguageMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsSpellCheckerEnabledMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetSpellCheckerLanguageMessage;

/**
 * The class, controls the SpellChecker functionality - a spelling correction tool.
 */
public final class SpellCheckerService {
    private final int contextId;
    /**
     * Not final: MainChannelTracker replaces the channel when the main channel is added and sets
     * it to null when it is removed. Volatile, since that happens on the IPC listener thread.
     */
    private volatile Channel channel;

    SpellCheckerService(int contextId, IPC ipc) {
        this.contextId = contextId;
        // May be null if no main channel exists yet; the tracker fills it in later.
        this.channel = ipc.getMainChannel();

        // The tracker keeps the channel field up to date after construction.
        ipc.addIPCChannelListener(new MainChannelTracker());
    }

    /**
     * Checks if the SpellChecker is enabled.
     *
     * @return <code>true</code> if Spell Checker is set, <code>false</code> - otherwise.
     */
    public final boolean isEnabled() {
        // post waits for a reply message and reads the state from it, unlike send in setEnabled.
        IsSpellCheckerEnabledMessage message =
                channel.post(new IsSpellCheckerEnabledMessage(MessageUIDGenerator.generate(),
                        contextId));

        return message.isEnabled();
    }

    /**
     * Enables or disables the SpellChecker.
     *
     * @param enabled a value that indicates the need to set
     *                the Spell Checker
     */
    public final void setEnabled(boolean enabled) {
        // Uses send with no reply, so there is no confirmation that the change took effect.
        channel.send(new EnableSpellCheckerMessage(MessageUIDGenerator.generate(), contextId, enabled));
    }

    /**
     * Sets the language, which is used for the spell-checking.
     *
     * @param language the name of language (e.g. en-US, de-DE, ru-RU, etc.)
     * @throws IllegalArgumentException if {@code language} is {@code null} or empty
     * @see #getLanguage()
     */
    public final void setLanguage(String language) {
        // Null or empty is rejected before any message is sent; the format of the language tag is
        // not checked.
        if (language == null || language.isEmpty()) {
            throw new IllegalArgumentException(
                    "The language parameter can't be null or " + "empty.");
        }

        channel.send(new SetSpellCheckerLanguageMessage(MessageUIDGenerator.generate(), contextId,
                        language));
    }

    /**
     * Returns the name of language, which SpellChecker has as the current.
     *
     * @return the name of the current language that is used for the spell-checking
     * @see #setLanguage(String)
     */
    public final String getLanguage() {
        GetSpellCheckerLanguageMessage message =
                channel.post(new GetSpellCheckerLanguageMessage(MessageUIDGenerator.generate(),
                        contextId));

        return message.getLanguage();
    }

    /**
     * Tracks the main channel instance.
     */
    final class MainChannelTracker extends IPCChannelAdapter {

        @Override
        public final void onMainChannelAdded(Channel mainChannel) {
            // Written from the IPC listener thread; the field is volatile, so callers see it.
            channel = mainChannel;
        }

        @Override
        public final void onMainChannelRemoved(Channel mainChannel) {
            channel = null;
        }
    }
}
