package standin;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): what
 * the stand-in knows of one browser. Its id is the channel id the library chose in
 * CreateBrowserMessage; the Browser and Render channels both carry it as their browser id.
 */
final class BrowserState {

    final int id;
    final int contextId;
    final long mainFrameId;
    Connection browserChannel;
    Connection renderChannel;
    String url = "";
    String title = "";
    boolean disposing;

    BrowserState(int id, int contextId, long mainFrameId) {
        this.id = id;
        this.contextId = contextId;
        this.mainFrameId = mainFrameId;
    }
}
