/*
 * Runs PrintSettingsRequestHandler against a mocked Browser and checks two results: the PrintJob
 * it hands to the PrintHandler is stored in the browser's printJobs map under the message's
 * request id, and a non-cancelling reply with that id is sent back.
 */
package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPrintSettingsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RequestPrintSettingsReplyMessage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class PrintSettingsRequestHandlerTest {

    @Test
    void printJobIsKeptUnderTheIdThatPrintingDoneBrings() throws Exception {
        // no browser is started: a mock stands for it, holding the job map the handler fills
        Browser browser = mock(Browser.class);
        Map<Integer, PrintJob> printJobs = new HashMap<Integer, PrintJob>();
        // The map is put into the mock by reflection, since a Mockito mock does not run Browser's
        // constructor or field initialisers.
        Field field = Browser.class.getDeclaredField("printJobs");
        field.setAccessible(true);
        field.set(browser, printJobs);
        PrintJob[] asked = new PrintJob[1];
        browser.printHandler = job -> {
            asked[0] = job;
            return PrintStatus.CONTINUE;
        };

        // run() is called directly on the test thread and the checks follow at once, without any
        // waiting.
        new PrintSettingsRequestHandler(browser, new OnRequestPrintSettingsMessage(1, 41, "Office printer",
                0, 0, 0, 0, 0, 0, 0, false, true, false, 2, 2, 0, false, "1,2:")).run();

        // OnPrintingDone for request 41 removes the job under 41 (the first commit stored it under 42)
        assertSame(asked[0], printJobs.remove(41));
        ArgumentCaptor<RequestPrintSettingsReplyMessage> reply =
                ArgumentCaptor.forClass(RequestPrintSettingsReplyMessage.class);
        verify(browser).send(reply.capture());
        assertEquals(41, reply.getValue().getRequestId());
        // CONTINUE from the handler yields a reply that is not a cancel.
        assertFalse(reply.getValue().isCancel());
    }

    @Test
    void newSettingsHaveNoPageRanges() {
        // A fresh PrintSettings gives an empty list of page ranges, not null.
        assertEquals(0, new PrintSettings().getPageRanges().size());
    }
}
