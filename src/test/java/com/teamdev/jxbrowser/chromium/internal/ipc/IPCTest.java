package com.teamdev.jxbrowser.chromium.internal.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.teamdev.jxbrowser.chromium.BehindLicence;
import com.teamdev.jxbrowser.chromium.BrowserCore;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IPCTest {

    @Test
    void reportsAProcessThatExitsBeforeItConnects(@TempDir Path dir) throws Exception {
        // The stand-in's chromium dir, with a launcher that fails at once.
        for (File file : new File(BrowserPreferences.getChromiumDir()).listFiles(File::isFile)) {
            Files.copy(file.toPath(), dir.resolve(file.getName()), LinkOption.NOFOLLOW_LINKS);
        }
        Files.createDirectory(dir.resolve("locales"));
        Files.writeString(dir.resolve("jxbrowser-chromium"), "#!/bin/sh\nexit 3\n");
        dir.resolve("jxbrowser-chromium").toFile().setExecutable(true);
        BrowserPreferences.setChromiumDir(dir.toString());
        BehindLicence.start();

        IPCException e = assertThrows(IPCException.class, BrowserCore::initialize);
        assertEquals("IPC process exited. Exit code: 3", e.getMessage());
    }
}
