package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.dom.DOMOptionElement;
import com.teamdev.jxbrowser.chromium.dom.DOMSelectElement;
import com.teamdev.jxbrowser.chromium.dom.DOMTextAreaElement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * B5: the DOM and XPath through the library and the Chromium stand-in, on a page the test loads.
 */
class DomTest {

    /**
     * Two p elements share class item, and only the second has name 'second'. The first option is
     * selected because it comes first. The button's onclick rewrites its own text, so a click can
     * be seen in the DOM.
     */
    private static final String PAGE = "<html><head><title>DOM</title></head><body>"
            + "<div id='main'><p class='item'>one</p>"
            + "<p class='item note' name='second'>two</p></div>"
            + "<select id='size'><option value='s'>Small</option><option value='m'>Medium</option>"
            + "</select><textarea id='notes'>first</textarea>"
            + "<button id='go' onclick=\"this.textContent = 'clicked'\">Go</button></body></html>";
    /**
     * One browser serves every test, while each test gets a fresh document.
     */
    private static Browser browser;
    private DOMDocument document;

    @BeforeAll
    static void start() throws Exception {
        BehindLicence.start();
        browser = new Browser();
    }

    @AfterAll
    static void stop() {
        browser.dispose();
    }

    @BeforeEach
    void load() {
        // Reloading PAGE before each test undoes the text, attribute, node and selection changes
        // the previous test made. The last argument bounds the wait for the load to finish.
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML(PAGE), 20);
        // Read after the load, because every load replaces the document.
        document = browser.getDocument();
    }

    @Test
    void findsReadsAndChangesTheDocument() {
        assertEquals(DOMNodeType.DOCUMENT_NODE, document.getNodeType());
        assertEquals("HTML", document.getDocumentElement().getNodeName());
        DOMElement main = document.findElement(By.id("main"));
        List<DOMElement> items = document.findElements(By.className("item"));
        assertEquals(2, items.size());
        // List equality also checks order, so each lookup must return the two paragraphs in
        // document order.
        assertEquals(items, document.findElements(By.tagName("p")));
        assertEquals(items, main.findElements(By.cssSelector("div > p")));
        assertEquals(items, document.findElements(By.xpath("//div[@id='main']/p")));
        assertEquals(items.get(1), document.findElement(By.name("second")));
        // Nothing matches, and a broken expression finds nothing.
        assertNull(document.findElement(By.cssSelector(".missing")));
        // A malformed XPath gives an empty list rather than an exception.
        assertTrue(document.findElements(By.xpath("//p[")).isEmpty());

        DOMNode text = items.get(0).getChildren().get(0);
        assertEquals(DOMNodeType.TEXT_NODE, text.getNodeType());
        assertEquals("#text", text.getNodeName());
        assertEquals("one", text.getNodeValue());
        // Changing the text node's value changes its element's text content.
        text.setNodeValue("uno");
        assertEquals("uno", items.get(0).getTextContent());
        assertEquals(main, items.get(0).getParent());
        assertEquals(items.get(1), items.get(0).getNextSibling());
        // The first paragraph is the div's first child, so it has no previous sibling.
        assertNull(items.get(0).getPreviousSibling());

        DOMElement second = items.get(1);
        assertEquals("item note", second.getAttribute("class"));
        assertTrue(second.setAttribute("title", "Second"));
        assertTrue(second.hasAttribute("title"));
        assertTrue(second.removeAttribute("name"));
        assertFalse(second.hasAttribute("name"));

        DOMElement span = document.createElement("span");
        assertTrue(span.appendChild(document.createTextNode("new")));
        // The span goes before the first paragraph: span, uno, two. Replacing the second then
        // gives span, uno, em, and removing the first leaves span, em.
        assertTrue(main.insertChild(span, items.get(0)));
        DOMElement em = document.createElement("em");
        em.setTextContent("two!");
        assertTrue(main.replaceChild(em, second));
        assertTrue(main.removeChild(items.get(0)));
        // The node is no longer a child, so removing it again reports false.
        assertFalse(main.removeChild(items.get(0)));
        assertEquals("<span>new</span><em>two!</em>", main.getInnerHTML());
        // The serialized HTML quotes attributes with double quotes, even though PAGE uses single
        // ones.
        assertTrue(browser.getHTML()
                .contains("<div id=\"main\"><span>new</span><em>two!</em></div>"));
        // Changes made through the Java DOM are visible to page JavaScript.
        assertEquals("new", browser.executeJavaScriptAndReturnValue(
                "document.querySelector('#main span').textContent").getStringValue());

        DOMElement go = document.findElement(By.id("go"));
        go.click();
        assertEquals("clicked", go.getInnerText());
        DOMNodeAtPoint point = browser.getNodeAtPoint(20, 30);
        assertEquals("BODY", point.getNode().getNodeName());
        // The local point is the page point minus the body's default 8-pixel margin: 20 - 8 = 12
        // and 30 - 8 = 22.
        assertEquals(new Point(12, 22), point.getLocalPoint());
    }

    @Test
    void selectOptionAndTextareaValues() {
        DOMSelectElement select = (DOMSelectElement) document.findElement(By.id("size"));
        List<DOMOptionElement> options = select.getOptions();
        assertEquals(2, options.size());
        assertTrue(options.get(0).isSelected());
        assertEquals("s", select.getValue());
        // In a single select, choosing one option deselects the other.
        options.get(1).setSelected(true);
        assertFalse(options.get(0).isSelected());
        assertEquals("m", select.getValue());
        select.setValue("s");
        assertTrue(options.get(0).isSelected());
        assertFalse(select.isMultiple());
        select.setMultiple(true);
        assertTrue(select.isMultiple());

        DOMTextAreaElement notes = (DOMTextAreaElement) document.findElement(By.id("notes"));
        assertEquals("first", notes.getValue());
        notes.setValue("second");
        assertEquals("second", browser.executeJavaScriptAndReturnValue(
                "document.getElementById('notes').value").getStringValue());
    }

    @Test
    void aValueNoOptionHasSelectsNone() {
        DOMSelectElement select = (DOMSelectElement) document.findElement(By.id("size"));
        // A value no option carries leaves nothing selected, so the value reads empty both here
        // and from JavaScript.
        select.setValue("xl");
        assertEquals("", select.getValue());
        assertFalse(select.getOptions().get(0).isSelected());
        assertEquals("", browser.executeJavaScriptAndReturnValue(
                "document.getElementById('size').value").getStringValue());
    }

    @Test
    void aClickOnALinkNavigates(@TempDir Path dir) throws Exception {
        // The link's target is written first so it exists when the click follows the link.
        Files.writeString(dir.resolve("next.html"), "<title>Next</title>");
        Path page = Files.writeString(dir.resolve("links.html"),
                "<a href='next.html'><b id='go'>next</b></a>");
        Browser.invokeAndWaitFinishLoadingMainFrame(browser,
                b -> b.loadURL(page.toUri().toString()), 20);
        DOMElement go = browser.getDocument().findElement(By.id("go"));
        // The click lands on the b inside the link and still navigates. Wrapping it in the wait
        // lets the test see the load it starts.
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> go.click(), 20);
        assertTrue(browser.getURL().endsWith("/next.html"), browser.getURL());
        assertEquals("Next", browser.getTitle());
    }

    @Test
    void xpathResultsOfEachKind() {
        // A number result read as a string gives an empty string, not a conversion.
        XPathResult count = document.evaluate("count(//option)");
        assertTrue(count.isNumber());
        assertEquals(2.0, count.getNumber());
        assertEquals("", count.getString());
        assertTrue(count.isError());
        assertEquals("Medium", document.evaluate("string(//option[2])").getString());
        assertTrue(document.evaluate("count(//option) > 1").getBoolean());
        // Asking for STRING_TYPE turns the matched attribute into its text.
        assertEquals("m", document.evaluate("//option[2]/@value", XPathResultType.STRING_TYPE)
                .getString());

        XPathResult first = document.evaluate("//option", XPathResultType.FIRST_ORDERED_NODE_TYPE);
        assertTrue(first.isSingleNode());
        assertEquals("Small", first.getSingleNode().getTextContent());
        XPathIterator iterator = document.evaluate("//option").getIterator();
        assertEquals("Small", iterator.getNextItem().getNode().getTextContent());
        assertEquals("Medium", iterator.getNextItem().getNode().getTextContent());
        // Past the last match the iterator still returns an item, but its node is null.
        assertNull(iterator.getNextItem().getNode());
        DOMElement select = document.findElement(By.id("size"));
        // The relative expression is evaluated with the select as its context node.
        assertEquals(2, select.evaluate("option", XPathResultType.ORDERED_NODE_SNAPSHOT_TYPE)
                .getSnapshotNodes().size());

        XPathResult notNodes = document.evaluate("1 + 1",
                XPathResultType.ORDERED_NODE_SNAPSHOT_TYPE);
        // Asking for a node snapshot of a number reports an error message instead of throwing.
        assertTrue(notNodes.getErrorMessage().contains("not a node set"));
        // A broken expression yields an error result: number 0, no iterator and an empty snapshot.
        XPathResult broken = document.evaluate("//option[");
        assertTrue(broken.isError());
        assertEquals(0.0, broken.getNumber());
        assertNull(broken.getIterator());
        assertTrue(broken.getSnapshotNodes().isEmpty());
    }

    @Test
    void domCallsCheckTheirArguments() {
        DOMElement main = document.findElement(By.id("main"));
        assertThrows(IllegalArgumentException.class, () -> main.appendChild(null));
        assertThrows(IllegalArgumentException.class, () -> main.setTextContent(null));
        assertThrows(IllegalArgumentException.class, () -> main.evaluate(""));
        assertThrows(IllegalArgumentException.class, () -> main.evaluate("p", null));
        assertThrows(IllegalArgumentException.class, () -> browser.getNodeAtPoint(null));
        // A point outside the view gives a result whose node is null, not a null result.
        assertNull(browser.getNodeAtPoint(-1, 5).getNode());
    }
}
