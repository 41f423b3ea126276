package standin;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.BeforeDisposeBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetTitleMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidCommitProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFinishLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidStartProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDocumentAvailableInMainFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDocumentLoadedInFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewCreatedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTitleChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PingMessage;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): what it
 * does with each message the library sends, one case per message type. A request the library
 * posts is answered with a message of the same type and uid whose fields are computed from the
 * request and from the state earlier messages left. Types without a case are only logged; each
 * later job adds its own cases here.
 */
final class Dispatch implements Connection.Handler {

    /**
     * Chromium's page transition for an address the user typed: loads the library asks for.
     */
    private static final int TRANSITION_TYPED = 1;
    private static final long NO_PARENT_FRAME = -1;

    private final ChromiumStandIn process;

    Dispatch(ChromiumStandIn process) {
        this.process = process;
    }

    @Override
    public void onMessage(Connection channel, Message message) {
        BrowserState browser = process.browser(channel);
        switch (message.getType()) {
            case CreateBrowser:
                process.openBrowser((CreateBrowserMessage) message);
                break;
            case Shutdown:
                process.shutdown();
                break;
            case LoadURL:
                loadURL(browser, channel, (LoadURLMessage) message);
                break;
            case GetURL:
                channel.send(new GetURLMessage(message.getUID(), browser.url));
                break;
            case GetTitle:
                channel.send(new GetTitleMessage(message.getUID(), browser.title));
                break;
            case Ping:
                channel.send(new PingMessage(message.getUID(),
                        browser != null && !browser.disposing));
                break;
            case BeforeDisposeBrowser:
                browser.disposing = true;
                channel.send(new BeforeDisposeBrowserMessage(message.getUID()));
                break;
            case DisposeBrowser:
                process.closeBrowser(browser);
                break;
            default:
                ChromiumStandIn.log("no case for " + message + " on " + channel);
        }
    }

    /**
     * Nothing is fetched or rendered: the page is empty and its title is its URL, as in Chromium
     * for a page without a title. The Render channel opens with the browser's first load.
     */
    private void loadURL(BrowserState browser, Connection channel, LoadURLMessage message) {
        long frameId = message.getFrameId();
        if (frameId != Browser.MAIN_FRAME_ID && frameId != Browser.FOCUSED_FRAME_ID
                && frameId != browser.mainFrameId) {
            ChromiumStandIn.log("no frame " + frameId + " in browser " + browser.id);
            return;
        }
        if (browser.renderChannel == null) {
            process.openRenderChannel(browser);
            channel.send(new OnRenderViewCreatedMessage(uid()));
        }
        long frame = browser.mainFrameId;
        String url = message.getURL();
        browser.url = url;
        browser.title = url;
        channel.send(new OnDidStartProvisionalLoadForFrameMessage(uid(), frame, NO_PARENT_FRAME,
                true, url, false));
        channel.send(new OnDidCommitProvisionalLoadForFrameMessage(uid(), frame, url, true,
                TRANSITION_TYPED));
        channel.send(new OnDocumentAvailableInMainFrameMessage(uid()));
        channel.send(new OnDocumentLoadedInFrameMessage(uid(), frame, true));
        channel.send(new OnTitleChangeMessage(uid(), browser.title));
        channel.send(new OnDidFinishLoadMessage(uid(), frame, url, true));
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}
