/*
 * Answers the library's DOM and XPath messages against the page's jsoup tree. onMessage queues
 * each message on the browser's Renderer thread, and handle runs SimulateClick outside the
 * browser's lock and every other message through answer under it. Unless the message is one that
 * is only sent, handle then returns it with its result fields written by Storage.set. Nodes travel
 * as PageState numbers, resolved by page.node and listed by info and infos. XPath outcomes are
 * kept per page in xpathResults under an id from PageState.next, and later GetXPathRequestResult
 * messages read them part by part, with an iterator's position held in XPathState.next.
 */
package standin;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.AppendChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateElementMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateTextNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DOMFormControlMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DOMOptionMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DOMSelectMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ElementGetSetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.EvaluateXPathMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetDocumentElementMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetDocumentMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetElementsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeAtPointMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeDataMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeSiblingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetTextContentMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetXPathRequestResultMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.InsertChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.NodeEqualsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.QuerySelectorAllMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RemoveChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReplaceChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetNodeValueMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetTextContentMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SimulateClickMessage;

import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.CDataNode;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.DocumentType;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.nodes.XmlDeclaration;
import org.jsoup.select.Selector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathEvaluationResult;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathNodes;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the DOM
 * of the page, over the document jsoup parsed (org.jsoup), so that what the library changes shows
 * in getHTML() and in the page's scripts. The library names nodes by the numbers their PageState
 * gave them and reads them as "ptr,type,name" entries (";" between entries, "" for none). XPath
 * runs on the JDK's javax.xml.xpath over a W3C copy of the document (jsoup's W3CDom), whose nodes
 * lead back to jsoup's. The operations below are also the ones ScriptDom gives the scripts;
 * callers hold the browser's lock.
 */
final class Dom {

    /* Chromium's messages for XPath failures. */
    private static final String NOT_A_NODE_SET = "Failed to execute 'evaluate' on 'Document': The "
            + "result is not a node set, and therefore cannot be converted to the desired type.";
    /* XPathResult's request kinds (the library's XPathResult.RequestType). */
    private static final int RESULT_TYPE = 0;
    private static final int NUMBER_VALUE = 1;
    private static final int BOOLEAN_VALUE = 2;
    private static final int STRING_VALUE = 3;
    private static final int SINGLE_NODE_VALUE = 4;
    private static final int NEXT_ITEM = 5;
    /* XPathResultType values. */
    private static final int ANY_TYPE = 0;
    private static final int NUMBER_TYPE = 1;
    private static final int STRING_TYPE = 2;
    private static final int BOOLEAN_TYPE = 3;
    private static final int UNORDERED_NODE_ITERATOR_TYPE = 4;
    private static final int ORDERED_NODE_ITERATOR_TYPE = 5;
    private static final int UNORDERED_NODE_SNAPSHOT_TYPE = 6;
    private static final int ORDERED_NODE_SNAPSHOT_TYPE = 7;
    /* The mark of a select whose value was set to one no option has (jsoup's user data). */
    private static final String NO_SELECTION = "standin.noSelection";
    /* Chromium's default margin of the body, in pixels. */
    private static final int BODY_MARGIN = 8;

    private Dom() {
    }

    /**
     * Answers the DOM messages the library posts with the same message, its result fields set;
     * the ones it only sends (SetNodeValue, SimulateClick, setting an option) get no answer. They
     * run on the browser's Renderer thread, in turn with the page's scripts.
     */
    static void onMessage(BrowserState browser, Connection channel, Message message) {
        Renderer.of(browser).execute(() -> handle(browser, channel, message));
    }

    private static void handle(BrowserState browser, Connection channel, Message message) {
        PageState page = PageState.of(browser);
        if (message instanceof SimulateClickMessage) {
            long ptr = ((SimulateClickMessage) message).getNodePtr();
            Node node = page == null ? null : page.node(ptr);
            if (node != null) {
                Scripting.click(page.page(frame -> frame.document == node.ownerDocument()), node);
            }
            return;
        }
        synchronized (browser) {
            if (page == null) {
                ChromiumStandIn.log("no page for " + message + " in browser " + browser.id);
            } else {
                answer(browser, page, message);
            }
        }
        boolean sentOnly = message instanceof SetNodeValueMessage
                || message instanceof DOMOptionMessage && ((DOMOptionMessage) message).getFlag()
                == DOMOptionMessage.Flag.SET_SELECTED;
        if (!sentOnly) {
            channel.send(message);
        }
    }

    /**
     * Does what the message asks and sets the answer's fields.
     */
    private static void answer(BrowserState browser, PageState page, Message message) {
        switch (message.getType()) {
            case GetDocument:
                Document document = document(browser, ((GetDocumentMessage) message).getFrameId());
                Storage.set(message, "documentPtr", document == null ? 0L : page.nodePtr(document));
                break;
            case GetDocumentElement:
                GetDocumentElementMessage root = (GetDocumentElementMessage) message;
                Node documentNode = page.node(root.getDocumentPtr());
                Storage.set(message, "elementPtr", documentNode instanceof Document
                        ? info(page, ((Document) documentNode).firstElementChild()) : "");
                break;
            case GetNodeData:
                GetNodeDataMessage data = (GetNodeDataMessage) message;
                Storage.set(message, "result", nodeData(page, page.node(data.getNodePtr()),
                        data.getFlag()));
                break;
            case SetNodeValue:
                SetNodeValueMessage value = (SetNodeValueMessage) message;
                setNodeValue(page.node(value.getNodePtr()), value.getNodeValue());
                break;
            case GetNodeSibling:
                GetNodeSiblingMessage sibling = (GetNodeSiblingMessage) message;
                Node node = page.node(sibling.getNodePtr());
                Node next = node == null ? null
                        : sibling.isNext() ? node.nextSibling() : node.previousSibling();
                Storage.set(message, "result", info(page, next));
                break;
            case NodeEquals:
                NodeEqualsMessage equals = (NodeEqualsMessage) message;
                Node first = page.node(equals.getFirstNodePtr());
                Storage.set(message, "result", first != null
                        && first == page.node(equals.getSecondNodePtr()));
                break;
            case GetTextContent:
                Node textNode = page.node(((GetTextContentMessage) message).getNodePtr());
                Storage.set(message, "textContent", textNode == null ? "" : textContent(textNode));
                break;
            case SetTextContent:
                SetTextContentMessage text = (SetTextContentMessage) message;
                setTextContent(page.node(text.getNodePtr()), text.getTextContent());
                break;
            case ElementGetSet:
                elementGetSet(page, (ElementGetSetMessage) message);
                break;
            case GetElements:
                GetElementsMessage elements = (GetElementsMessage) message;
                Storage.set(message, "elementPointers", infos(page, elements(
                        page.node(elements.getNodePtr()), Storage.field(message, "flag"),
                        elements.getTagName())));
                break;
            case QuerySelectorAll:
                QuerySelectorAllMessage query = (QuerySelectorAllMessage) message;
                List<Element> found;
                try {
                    found = select(page.node(query.getNodePtr()), query.getSelectors());
                } catch (Selector.SelectorParseException e) {
                    found = new ArrayList<>();
                }
                Storage.set(message, "resultNodes", infos(page, found));
                break;
            case CreateElement:
                CreateElementMessage create = (CreateElementMessage) message;
                Node owner = page.node(create.getDocumentPtr());
                Storage.set(message, "elementPtr", owner instanceof Document
                        ? info(page, ((Document) owner).createElement(create.getTagName())) : "");
                break;
            case CreateTextNode:
                CreateTextNodeMessage createText = (CreateTextNodeMessage) message;
                Storage.set(message, "nodePtr", page.node(createText.getDocumentPtr()) != null
                        ? info(page, new TextNode(createText.getText())) : "");
                break;
            case AppendChildNode:
                AppendChildNodeMessage appending = (AppendChildNodeMessage) message;
                Storage.set(message, "result", append(page.node(appending.getNodePtr()),
                        page.node(appending.getChildNodePtr())));
                break;
            case InsertChildNode:
                InsertChildNodeMessage inserting = (InsertChildNodeMessage) message;
                Storage.set(message, "result", insert(page.node(inserting.getNodePtr()),
                        page.node(inserting.getChildNodePtr()),
                        page.node(inserting.getRefNodePtr())));
                break;
            case ReplaceChildNode:
                ReplaceChildNodeMessage replacing = (ReplaceChildNodeMessage) message;
                Storage.set(message, "result", replace(page.node(replacing.getNodePtr()),
                        page.node(replacing.getChildNodePtr()),
                        page.node(replacing.getRefNodePtr())));
                break;
            case RemoveChildNode:
                RemoveChildNodeMessage removing = (RemoveChildNodeMessage) message;
                Storage.set(message, "result", remove(page.node(removing.getNodePtr()),
                        page.node(removing.getChildNodePtr())));
                break;
            case DOMSelect:
                DOMSelectMessage selectMessage = (DOMSelectMessage) message;
                Element selectElement = element(page.node(selectMessage.getSelectPtr()));
                if (selectElement == null) {
                    break;
                }
                if (selectMessage.getFlag() == DOMSelectMessage.Flag.GET_OPTIONS) {
                    Storage.set(message, "options", infos(page, options(selectElement)));
                } else if (selectMessage.getFlag() == DOMSelectMessage.Flag.GET_MULTIPLE) {
                    Storage.set(message, "multiple", selectElement.hasAttr("multiple"));
                } else if (selectMessage.isMultiple()) {
                    selectElement.attr("multiple", true);
                } else {
                    selectElement.removeAttr("multiple");
                }
                break;
            case DOMOption:
                DOMOptionMessage option = (DOMOptionMessage) message;
                Element optionElement = element(page.node(option.getOptionPtr()));
                if (option.getFlag() == DOMOptionMessage.Flag.SET_SELECTED) {
                    if (optionElement != null) {
                        setSelected(optionElement, option.isSelected());
                    }
                    break;
                }
                Storage.set(message, "selected", optionElement != null && selected(optionElement));
                break;
            case DOMFormControl:
                DOMFormControlMessage control = (DOMFormControlMessage) message;
                Element controlElement = element(page.node(control.getElementPtr()));
                if (controlElement == null) {
                    break;
                }
                if (control.getFlag() == DOMFormControlMessage.Flag.GET_VALUE) {
                    Storage.set(message, "value", value(controlElement));
                } else {
                    setValue(controlElement, control.getValue());
                }
                break;
            case GetNodeAtPoint:
                nodeAtPoint(page, (GetNodeAtPointMessage) message);
                break;
            case EvaluateXPath:
                evaluate(page, (EvaluateXPathMessage) message);
                break;
            case GetXPathRequestResult:
                xpathRequest(page, (GetXPathRequestResultMessage) message);
                break;
            default:
                ChromiumStandIn.log("no DOM case for " + message);
        }
    }

    /**
     * The document of a frame: the main (or focused) frame's, or a sub-frame's.
     */
    static Document document(BrowserState browser, long frameId) {
        return Loader.isMainFrame(browser, frameId) ? browser.document
                : browser.frames.get(frameId);
    }

    /**
     * The node's entry "ptr,type,name"; "" for no node.
     */
    static String info(PageState page, Node node) {
        return node == null ? "" : page.nodePtr(node) + "," + nodeType(node) + "," + nodeName(node);
    }

    static String infos(PageState page, List<? extends Node> nodes) {
        List<String> entries = new ArrayList<>();
        for (Node node : nodes) {
            entries.add(info(page, node));
        }
        return String.join(";", entries);
    }

    private static String nodeData(PageState page, Node node, GetNodeDataMessage.Flag flag) {
        if (node == null) {
            return "";
        }
        switch (flag) {
            case GetNodeName:
                return nodeName(node);
            case GetNodeValue:
                String value = nodeValue(node);
                return value == null ? "" : value;
            case GetParent:
                return info(page, node.parent());
            default:
                return infos(page, node.childNodes());
        }
    }

    private static void elementGetSet(PageState page, ElementGetSetMessage message) {
        Element element = element(page.node(message.getElementPtr()));
        if (element == null) {
            return;
        }
        String name = message.getAttrName();
        // The value to set comes in returnValue.
        String value = message.getReturnValue();
        switch (message.getFlag()) {
            case GetAttr:
                Storage.set(message, "returnValue", element.attr(name));
                Storage.set(message, "success", element.hasAttr(name));
                break;
            case SetAttr:
                element.attr(name, value);
                Storage.set(message, "success", true);
                break;
            case RemoveAttr:
                Storage.set(message, "success", element.hasAttr(name));
                element.removeAttr(name);
                break;
            case HasAttr:
                Storage.set(message, "success", element.hasAttr(name));
                break;
            case GetInnerHTML:
                Storage.set(message, "returnValue", element.html());
                break;
            case SetInnerHTML:
                element.html(value);
                Storage.set(message, "success", true);
                break;
            case GetInnerText:
                // jsoup's text() collapses whitespace without any layout, whereas the DOM's
                // innerText follows rendering. Setting the text below puts in one text node,
                // whereas the DOM's innerText setter turns line breaks into br elements.
                Storage.set(message, "returnValue", element.text());
                break;
            case SetInnerText:
                element.text(value);
                Storage.set(message, "success", true);
                break;
            default:
                // GetAttributes: "name=value" entries, one a line.
                List<String> attributes = new ArrayList<>();
                element.attributes().forEach(a -> attributes.add(a.getKey() + "=" + a.getValue()));
                Storage.set(message, "returnValue", String.join("\n", attributes));
        }
    }

    private static List<Element> elements(Node root, int flag, String value) {
        switch (GetElementsMessage.Flag.valueOf(flag)) {
            case GetElementsByTagName:
                return byTagName(root, value);
            case GetElementsByName:
                return byName(root, value);
            default:
                return byClassName(root, value);
        }
    }

    static Element element(Node node) {
        return node instanceof Element && !(node instanceof Document) ? (Element) node
                : null;
    }

    static int nodeType(Node node) {
        if (node instanceof Document) {
            return 9;
        }
        if (node instanceof Element) {
            return 1;
        }
        if (node instanceof CDataNode) {
            return 4;
        }
        if (node instanceof TextNode || node instanceof DataNode) {
            return 3;
        }
        if (node instanceof Comment) {
            return 8;
        }
        if (node instanceof DocumentType) {
            return 10;
        }
        if (node instanceof XmlDeclaration) {
            return 7;
        }
        return 11;
    }

    /**
     * The DOM's node name: the tag name in capitals for an HTML element.
     */
    static String nodeName(Node node) {
        switch (nodeType(node)) {
            case 1:
                return ((Element) node).tagName().toUpperCase(Locale.ROOT);
            case 3:
                return "#text";
            case 4:
                return "#cdata-section";
            case 8:
                return "#comment";
            case 9:
                return "#document";
            case 10:
                return ((DocumentType) node).name();
            default:
                return node.nodeName();
        }
    }

    /**
     * The character data of a text or comment node; null for the others, as in the DOM.
     */
    static String nodeValue(Node node) {
        if (node instanceof TextNode) {
            return ((TextNode) node).getWholeText();
        }
        if (node instanceof DataNode) {
            return ((DataNode) node).getWholeData();
        }
        if (node instanceof Comment) {
            return ((Comment) node).getData();
        }
        return null;
    }

    static void setNodeValue(Node node, String value) {
        if (node instanceof TextNode) {
            ((TextNode) node).text(value);
        } else if (node instanceof DataNode) {
            ((DataNode) node).setWholeData(value);
        } else if (node instanceof Comment) {
            ((Comment) node).setData(value);
        }
    }

    /**
     * The text of the node and all its descendants, as it is in the source; "" for the document.
     */
    static String textContent(Node node) {
        // In the DOM a document's textContent is null; here it is the empty string.
        if (node instanceof Document) {
            return "";
        }
        String value = nodeValue(node);
        if (value != null) {
            return value;
        }
        StringBuilder text = new StringBuilder();
        for (Node child : node.childNodes()) {
            if (!(child instanceof Comment)) {
                text.append(textContent(child));
            }
        }
        return text.toString();
    }

    /**
     * An element's children become the one text node; a text or comment node takes the text.
     */
    static void setTextContent(Node node, String text) {
        if (node instanceof Element && !(node instanceof Document)) {
            ((Element) node).empty();
            if (!text.isEmpty()) {
                ((Element) node).appendChild(new TextNode(text));
            }
        } else {
            setNodeValue(node, text);
        }
    }

    /**
     * The descendants of the node (not the node itself) with the tag, "*" for all.
     */
    static List<Element> byTagName(Node root, String tag) {
        List<Element> found = new ArrayList<>();
        for (Element element : descendants(root)) {
            if (tag.equals("*") || element.tagName().equalsIgnoreCase(tag)) {
                found.add(element);
            }
        }
        return found;
    }

    static List<Element> byName(Node root, String name) {
        List<Element> found = new ArrayList<>();
        for (Element element : descendants(root)) {
            if (element.hasAttr("name") && element.attr("name").equals(name)) {
                found.add(element);
            }
        }
        return found;
    }

    /**
     * The descendants that have every class of the space-separated list.
     */
    static List<Element> byClassName(Node root, String classNames) {
        List<String> wanted = Arrays.asList(classNames.trim().split("\\s+"));
        List<Element> found = new ArrayList<>();
        if (classNames.isBlank()) {
            return found;
        }
        for (Element element : descendants(root)) {
            if (element.classNames().containsAll(wanted)) {
                found.add(element);
            }
        }
        return found;
    }

    /**
     * The descendants that match the CSS selector; a selector jsoup cannot read throws
     * Selector.SelectorParseException.
     */
    static List<Element> select(Node root, String selector) {
        List<Element> found = new ArrayList<>();
        if (root instanceof Element) {
            for (Element element : ((Element) root).select(selector)) {
                if (element != root) {
                    found.add(element);
                }
            }
        }
        return found;
    }

    private static List<Element> descendants(Node root) {
        List<Element> found = new ArrayList<>();
        if (root instanceof Element) {
            for (Element element : ((Element) root).getAllElements()) {
                if (element != root) {
                    found.add(element);
                }
            }
        }
        return found;
    }

    /**
     * Whether the child may go into the parent: only elements and documents hold children, and a
     * node cannot go into itself or its own descendant.
     */
    private static boolean canHold(Node parent, Node child) {
        if (!(parent instanceof Element) || child == null || child instanceof Document) {
            return false;
        }
        for (Node node = parent; node != null; node = node.parent()) {
            if (node == child) {
                return false;
            }
        }
        return true;
    }

    static boolean append(Node parent, Node child) {
        if (!canHold(parent, child)) {
            return false;
        }
        ((Element) parent).appendChild(child);
        return true;
    }

    /**
     * Inserts the child before the reference node, which must be a child of the parent.
     */
    static boolean insert(Node parent, Node child, Node ref) {
        // Unlike the DOM's insertBefore, which appends when the reference node is null and accepts
        // a child that is its own reference, both cases return false here and leave the tree
        // unchanged.
        if (!canHold(parent, child) || ref == null || ref.parent() != parent || ref == child) {
            return false;
        }
        child.remove();
        ref.before(child);
        return true;
    }

    static boolean replace(Node parent, Node child, Node old) {
        if (!canHold(parent, child) || old == null || old.parent() != parent) {
            return false;
        }
        if (child != old) {
            child.remove();
            old.replaceWith(child);
        }
        return true;
    }

    static boolean remove(Node parent, Node child) {
        if (parent == null || child == null || child.parent() != parent) {
            return false;
        }
        child.remove();
        return true;
    }

    static List<Element> options(Element select) {
        return byTagName(select, "option");
    }

    private static Element selectOf(Element option) {
        for (Element parent = option.parent(); parent != null; parent = parent.parent()) {
            if (parent.normalName().equals("select")) {
                return parent;
            }
        }
        return null;
    }

    /**
     * An option is selected by its selected attribute; in a single select with none so marked,
     * the first option is, unless the select's value was set to one no option has.
     */
    static boolean selected(Element option) {
        if (option.hasAttr("selected")) {
            return true;
        }
        Element select = selectOf(option);
        if (select == null || select.hasAttr("multiple")
                || select.attributes().userData(NO_SELECTION) != null) {
            return false;
        }
        // An HTML select picks the first option that is not disabled, and only when its display
        // size is 1; this takes the first option whatever its disabled attribute or the select's
        // size attribute.
        List<Element> options = options(select);
        for (Element other : options) {
            if (other.hasAttr("selected")) {
                return false;
            }
        }
        return options.get(0) == option;
    }

    /**
     * Selecting an option of a single select unselects the others.
     */
    static void setSelected(Element option, boolean selected) {
        Element select = selectOf(option);
        if (selected && select != null && !select.hasAttr("multiple")) {
            for (Element other : options(select)) {
                other.removeAttr("selected");
            }
        }
        if (selected) {
            // Selectedness is kept in the selected attribute, so it shows in getHTML(); in the
            // DOM, setting an option's selected property changes only its selectedness and leaves
            // the attribute alone.
            option.attr("selected", true);
        } else {
            option.removeAttr("selected");
        }
    }

    /**
     * The value of a form control: a textarea's text, the value of a select's (first) selected
     * option, an option's value or else its text, an input's value attribute.
     */
    static String value(Element element) {
        switch (element.normalName()) {
            case "textarea":
                return textContent(element);
            case "select":
                for (Element option : options(element)) {
                    if (selected(option)) {
                        return value(option);
                    }
                }
                return "";
            case "option":
                return element.hasAttr("value") ? element.attr("value") : element.text();
            default:
                // An input's value here is only its value attribute, so a checkbox or radio
                // without one reads as the empty string, where the DOM gives "on".
                return element.attr("value");
        }
    }

    /**
     * Setting a select's value selects the first option of that value (none when no option has
     * it).
     */
    static void setValue(Element element, String value) {
        switch (element.normalName()) {
            case "textarea":
                // Writing a textarea's value here replaces its children and so changes the markup;
                // in the DOM, setting value leaves the textarea's default text untouched.
                setTextContent(element, value);
                break;
            case "select":
                Element chosen = null;
                for (Element option : options(element)) {
                    if (chosen == null && value(option).equals(value)) {
                        chosen = option;
                    }
                    option.removeAttr("selected");
                }
                if (chosen != null) {
                    chosen.attr("selected", true);
                }
                element.attributes().userData(NO_SELECTION, chosen == null ? true : null);
                break;
            default:
                // Setting an input's value rewrites its value attribute, which the DOM's value
                // property does not do.
                element.attr("value", value);
        }
    }

    /**
     * Plain hit testing, as no layout is made: a point inside Chromium's 8-pixel body margin is on
     * the html element, any other point of the view on the body; its local point is relative to
     * that element. A link or image around the node gives the URLs.
     */
    private static void nodeAtPoint(PageState page, GetNodeAtPointMessage message) {
        int x = message.getX();
        int y = message.getY();
        Document document = page.document;
        Element html = document.firstElementChild();
        if (x < 0 || y < 0 || html == null) {
            return;
        }
        boolean margin = x < BODY_MARGIN || y < BODY_MARGIN || document.body() == null;
        Element node = margin ? html : document.body();
        Storage.set(message, "nodeInfo", info(page, node));
        Storage.set(message, "localX", margin ? x : x - BODY_MARGIN);
        Storage.set(message, "localY", margin ? y : y - BODY_MARGIN);
        Element link = node.closest("a[href]");
        Storage.set(message, "urlElementInfo", info(page, link));
        Storage.set(message, "absoluteLinkURL", link == null ? "" : link.absUrl("href"));
        Storage.set(message, "absoluteImageURL", node.normalName().equals("img")
                ? node.absUrl("src") : "");
    }

    /**
     * The outcome of one evaluation, kept for the library's XPathResult to read: its type, its
     * value and its nodes in document order (read on by an iterator).
     */
    static final class XPathState {
        int type;
        double number;
        String string = "";
        boolean bool;
        List<Node> nodes = new ArrayList<>();
        int next;
    }

    /**
     * Evaluates the expression on its context node. A node-set result takes the node type asked
     * for (ANY_TYPE gives an unordered iterator); the other types convert the result as XPath's
     * number(), string() and boolean() do. An expression that cannot be read, or a result that is
     * no node set where nodes are asked for, gives no result (id -1) and Chromium's error text.
     */
    private static void evaluate(PageState page, EvaluateXPathMessage message) {
        Node context = page.node(message.getContextNodePtr());
        int type = message.getResultType();
        XPathState state = new XPathState();
        String error = "";
        try {
            if (context == null) {
                throw new XPathExpressionException("no context node");
            }
            W3CDom w3c = new W3CDom().namespaceAware(false);
            Node root = context.root();
            org.w3c.dom.Document w3cDocument = root instanceof Document
                    ? w3c.fromJsoup((Document) root) : w3c.fromJsoup((Element) root);
            org.w3c.dom.Node w3cContext = find(w3cDocument, context);
            XPathExpression expression = XPathFactory.newInstance().newXPath()
                    .compile(message.getExpression());
            XPathEvaluationResult<?> result = expression.evaluateExpression(w3cContext);
            boolean nodeSet = result.type() == XPathEvaluationResult.XPathResultType.NODESET
                    || result.type() == XPathEvaluationResult.XPathResultType.NODE;
            if (type == ANY_TYPE) {
                XPathEvaluationResult.XPathResultType natural = result.type();
                type = nodeSet ? UNORDERED_NODE_ITERATOR_TYPE
                        : natural == XPathEvaluationResult.XPathResultType.NUMBER ? NUMBER_TYPE
                        : natural == XPathEvaluationResult.XPathResultType.STRING ? STRING_TYPE
                        : BOOLEAN_TYPE;
            }
            state.type = type;
            if (type == NUMBER_TYPE) {
                state.number = (Double) expression.evaluate(w3cContext, XPathConstants.NUMBER);
            } else if (type == STRING_TYPE) {
                state.string = (String) expression.evaluate(w3cContext, XPathConstants.STRING);
            } else if (type == BOOLEAN_TYPE) {
                state.bool = (Boolean) expression.evaluate(w3cContext, XPathConstants.BOOLEAN);
            } else if (!nodeSet) {
                error = NOT_A_NODE_SET;
            } else {
                for (org.w3c.dom.Node w3cNode : expression.evaluateExpression(w3cContext,
                        XPathNodes.class)) {
                    state.nodes.add(source(w3cNode, root));
                }
            }
        } catch (XPathExpressionException | RuntimeException e) {
            error = "Failed to execute 'evaluate' on 'Document': The string '"
                    + message.getExpression() + "' is not a valid XPath expression.";
        }
        long id = -1;
        if (error.isEmpty()) {
            id = PageState.next();
            synchronized (page.xpathResults) {
                page.xpathResults.put(id, state);
            }
        }
        Storage.set(message, "resultId", id);
        Storage.set(message, "errorMsg", error);
    }

    /**
     * The W3C node copied from the jsoup node: the W3C document for the jsoup one.
     */
    private static org.w3c.dom.Node find(org.w3c.dom.Node w3cNode, Node node) {
        if (w3cNode.getNodeType() == org.w3c.dom.Node.DOCUMENT_NODE ? node instanceof Document
                : w3cNode.getUserData(W3CDom.SourceProperty) == node) {
            return w3cNode;
        }
        for (org.w3c.dom.Node child = w3cNode.getFirstChild(); child != null;
             child = child.getNextSibling()) {
            org.w3c.dom.Node found = find(child, node);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Node source(org.w3c.dom.Node w3cNode, Node root) {
        Object node = w3cNode.getUserData(W3CDom.SourceProperty);
        return node instanceof Node ? (Node) node : root;
    }

    /**
     * Reads one part of a kept result. Asking for a part its type does not have gives Chromium's
     * error text; a result that is gone gives an error too.
     */
    private static void xpathRequest(PageState page, GetXPathRequestResultMessage message) {
        XPathState state;
        synchronized (page.xpathResults) {
            state = page.xpathResults.get(message.getResultId());
        }
        if (state == null) {
            Storage.set(message, "errorMsg", "The XPath result is not valid.");
            return;
        }
        Storage.set(message, "resultType", state.type);
        String error = "";
        switch (message.getFlag()) {
            case RESULT_TYPE:
                break;
            case NUMBER_VALUE:
                error = state.type == NUMBER_TYPE ? "" : wrongType("numberValue", "a number");
                Storage.set(message, "numberValue", state.number);
                break;
            case BOOLEAN_VALUE:
                error = state.type == BOOLEAN_TYPE ? "" : wrongType("booleanValue", "a boolean");
                Storage.set(message, "booleanValue", state.bool);
                break;
            case STRING_VALUE:
                error = state.type == STRING_TYPE ? "" : wrongType("stringValue", "a string");
                Storage.set(message, "stringValue", state.string);
                break;
            case SINGLE_NODE_VALUE:
                boolean single = state.type > ORDERED_NODE_SNAPSHOT_TYPE;
                error = single ? "" : wrongType("singleNodeValue", "a single node");
                Storage.set(message, "singleNodeValue", single && !state.nodes.isEmpty()
                        ? info(page, state.nodes.get(0)) : "");
                break;
            case NEXT_ITEM:
                boolean iterator = state.type == UNORDERED_NODE_ITERATOR_TYPE
                        || state.type == ORDERED_NODE_ITERATOR_TYPE;
                error = iterator ? "" : "Failed to execute 'iterateNext' on 'XPathResult': The "
                        + "result type is not an iterator.";
                // The kept node list never goes stale: the iterator keeps stepping through it
                // after the document changes, where the DOM's iterateNext throws once the document
                // has been mutated.
                Storage.set(message, "nextItem", iterator && state.next < state.nodes.size()
                        ? info(page, state.nodes.get(state.next++)) : "");
                break;
            default:
                boolean snapshot = state.type == UNORDERED_NODE_SNAPSHOT_TYPE
                        || state.type == ORDERED_NODE_SNAPSHOT_TYPE;
                error = snapshot ? "" : "Failed to execute 'snapshotItem' on 'XPathResult': The "
                        + "result type is not a snapshot.";
                Storage.set(message, "snapshotNodes", snapshot ? infos(page, state.nodes) : "");
        }
        Storage.set(message, "errorMsg", error);
    }

    private static String wrongType(String property, String kind) {
        return "Failed to read the '" + property + "' property from 'XPathResult': The result type "
                + "is not " + kind + ".";
    }
}
