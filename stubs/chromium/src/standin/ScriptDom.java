package standin;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Selector;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * page's document as its scripts see it. Each jsoup node gets one script object, whose properties
 * and methods are the DOM's most used ones (the node tree, text, attributes, innerHTML, value,
 * queries, createElement, appendChild..., addEventListener and click, full screen through
 * PageFeatures, the title, which is the browser's, and the cookies of Storage); they read and
 * change the same document the library's DOM calls do (Dom), holding the browser's lock. Other
 * properties a script sets stay on the object.
 */
final class ScriptDom {

    private ScriptDom() {
    }

    /**
     * The script object of a node; null for none.
     */
    static Object wrap(PageState page, Node node) {
        if (node == null) {
            return null;
        }
        synchronized (page.wrappers) {
            Object wrapper = page.wrappers.get(node);
            if (wrapper == null) {
                NodeObject object = new NodeObject(page, node);
                object.setParentScope(page.window);
                object.setPrototype(ScriptableObject.getObjectPrototype(page.window));
                page.wrappers.put(node, object);
                wrapper = object;
            }
            return wrapper;
        }
    }

    static NodeObject wrapper(PageState page, Node node) {
        synchronized (page.wrappers) {
            return (NodeObject) page.wrappers.get(node);
        }
    }

    static final class NodeObject extends ScriptableObject {
        final PageState page;
        final Node node;
        /* The listeners added for each event type, in order. */
        final Map<String, List<Function>> listeners = new LinkedHashMap<>();

        NodeObject(PageState page, Node node) {
            this.page = page;
            this.node = node;
        }

        @Override
        public String getClassName() {
            // Every element reports HTMLElement and every non-element, non-document node reports
            // Node in this stub, whereas browsers use a class per tag, such as HTMLDivElement, and
            // Text for text nodes.
            return node instanceof Document ? "HTMLDocument"
                    : node instanceof Element ? "HTMLElement" : "Node";
        }

        @Override
        public Object get(String name, Scriptable start) {
            Object value = property(name);
            return value != NOT_FOUND ? value : super.get(name, start);
        }

        @Override
        public boolean has(String name, Scriptable start) {
            return property(name) != NOT_FOUND || super.has(name, start);
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            if (!set(name, value)) {
                super.put(name, start, value);
            }
        }

        private Object property(String name) {
            synchronized (page.browser) {
                Object value = nodeProperty(name);
                if (value == NOT_FOUND && node instanceof Document) {
                    value = documentProperty((Document) node, name);
                } else if (value == NOT_FOUND && node instanceof Element) {
                    value = elementProperty((Element) node, name);
                }
                return value;
            }
        }

        private Object nodeProperty(String name) {
            switch (name) {
                case "nodeName":
                    return Dom.nodeName(node);
                case "nodeType":
                    return Dom.nodeType(node);
                case "nodeValue":
                    return Dom.nodeValue(node);
                case "textContent":
                    return node instanceof Document ? null : Dom.textContent(node);
                case "parentNode":
                    return wrap(page, node.parent());
                case "parentElement":
                    return wrap(page, Dom.element(node.parent()));
                case "childNodes":
                    // Each read builds a new plain array copied from the tree at that moment, so
                    // it does not follow later changes and two reads are not the same object,
                    // unlike the live NodeList that browsers return for childNodes.
                    return array(node.childNodes());
                case "firstChild":
                    return wrap(page, node.childNodeSize() == 0 ? null : node.childNode(0));
                case "lastChild":
                    return wrap(page, node.childNodeSize() == 0 ? null
                            : node.childNode(node.childNodeSize() - 1));
                case "nextSibling":
                    return wrap(page, node.nextSibling());
                case "previousSibling":
                    return wrap(page, node.previousSibling());
                case "ownerDocument":
                    return wrap(page, node.ownerDocument());
                case "appendChild": case "insertBefore": case "removeChild": case "replaceChild":
                case "hasChildNodes": case "addEventListener": case "removeEventListener":
                    // Each read of a method name makes a new function object, so el.appendChild
                    // === el.appendChild is false here, whereas in browsers both reads give the
                    // same function from the prototype.
                    return new Method(name);
                default:
                    return NOT_FOUND;
            }
        }

        private Object documentProperty(Document document, String name) {
            switch (name) {
                case "documentElement":
                    return wrap(page, document.firstElementChild());
                case "body":
                    return wrap(page, document.body());
                case "head":
                    return wrap(page, document.head());
                case "title":
                    return document.title();
                case "cookie":
                    return Storage.instance.documentCookie(page.browser.contextId,
                            document.location());
                case "fullscreenElement":
                    return wrap(page, PageFeatures.fullscreenElement(page));
                case "getElementById": case "getElementsByName": case "createElement":
                case "createTextNode": case "getElementsByTagName": case "getElementsByClassName":
                case "querySelector": case "querySelectorAll": case "exitFullscreen":
                    return new Method(name);
                default:
                    return NOT_FOUND;
            }
        }

        private Object elementProperty(Element element, String name) {
            switch (name) {
                case "tagName":
                    return Dom.nodeName(element);
                case "id":
                    return element.id();
                case "className":
                    return element.className();
                case "innerHTML":
                    return element.html();
                case "outerHTML":
                    return element.outerHtml();
                case "innerText":
                    return element.text();
                case "children":
                    return array(element.children());
                case "value":
                    return Dom.value(element);
                case "selected":
                    return element.normalName().equals("option") ? Dom.selected(element)
                            : NOT_FOUND;
                case "options":
                    return element.normalName().equals("select") ? array(Dom.options(element))
                            : NOT_FOUND;
                case "getAttribute": case "setAttribute": case "removeAttribute":
                case "hasAttribute": case "getElementsByTagName": case "getElementsByClassName":
                case "querySelector": case "querySelectorAll": case "click":
                case "requestFullscreen":
                    return new Method(name);
                default:
                    return NOT_FOUND;
            }
        }

        /**
         * Sets a DOM property; false for a name that is none.
         */
        private boolean set(String name, Object value) {
            // A null value becomes the empty string for every property in this stub, whereas
            // browsers turn null into the text "null" for properties such as id, className and
            // title.
            String text = value == null ? "" : Context.toString(value);
            synchronized (page.browser) {
                Element element = Dom.element(node);
                switch (name) {
                    case "textContent":
                        Dom.setTextContent(node, text);
                        return true;
                    case "nodeValue":
                        Dom.setNodeValue(node, text);
                        return true;
                    case "title":
                        if (node instanceof Document) {
                            ((Document) node).title(text);
                            if (node == page.browser.document) {
                                Loader.titleChanged(page.browser);
                            }
                            return true;
                        }
                        return false;
                    case "cookie":
                        if (node instanceof Document) {
                            Storage.instance.setDocumentCookie(page.browser.contextId,
                                    ((Document) node).location(), text);
                            return true;
                        }
                        return false;
                    default:
                        if (element == null) {
                            return false;
                        }
                }
                switch (name) {
                    case "id":
                        element.id(text);
                        return true;
                    case "className":
                        element.attr("class", text);
                        return true;
                    case "innerHTML":
                        element.html(text);
                        return true;
                    case "innerText":
                        element.text(text);
                        return true;
                    case "value":
                        Dom.setValue(element, text);
                        return true;
                    case "selected":
                        Dom.setSelected(element, ScriptRuntime.toBoolean(value));
                        return true;
                    default:
                        return false;
                }
            }
        }

        private Object call(String name, Object[] args) {
            Object result = Undefined.instance;
            Function listener = null;
            synchronized (page.browser) {
                switch (name) {
                    case "appendChild":
                        if (!Dom.append(node, node(args, 0))) {
                            throw error("HierarchyRequestError", "appendChild",
                                    "The new child element cannot be inserted here.");
                        }
                        return args[0];
                    case "insertBefore":
                        Node ref = args.length > 1 && args[1] != null ? node(args, 1) : null;
                        if (ref == null ? !Dom.append(node, node(args, 0))
                                : !Dom.insert(node, node(args, 0), ref)) {
                            throw error("NotFoundError", "insertBefore", "The node before "
                                    + "which the new node is to be inserted is not a child of "
                                    + "this node.");
                        }
                        return args[0];
                    case "removeChild":
                        if (!Dom.remove(node, node(args, 0))) {
                            throw error("NotFoundError", "removeChild",
                                    "The node to be removed is not a child of this node.");
                        }
                        return args[0];
                    case "replaceChild":
                        if (!Dom.replace(node, node(args, 0), node(args, 1))) {
                            throw error("NotFoundError", "replaceChild",
                                    "The node to be replaced is not a child of this node.");
                        }
                        return args[1];
                    case "hasChildNodes":
                        return node.childNodeSize() > 0;
                    case "addEventListener":
                    case "removeEventListener":
                        // Only a function listener is kept here; the third argument (capture, once
                        // and similar options) is ignored, and an object with a handleEvent method
                        // is dropped, whereas browsers honour both.
                        if (args.length > 1 && args[1] instanceof Function) {
                            listener = (Function) args[1];
                        }
                        break;
                    case "getElementById":
                        String id = string(args, 0);
                        return wrap(page, id.isEmpty() ? null
                                : ((Document) node).getElementById(id));
                    case "getElementsByName":
                        return array(Dom.byName(node, string(args, 0)));
                    case "createElement":
                        // The new node has no parent yet, so jsoup gives it no ownerDocument until
                        // it is inserted, whereas in browsers ownerDocument is the creating
                        // document at once.
                        return wrap(page, ((Document) node).createElement(string(args, 0)));
                    case "createTextNode":
                        return wrap(page, new TextNode(string(args, 0)));
                    case "getElementsByTagName":
                        return array(Dom.byTagName(node, string(args, 0)));
                    case "getElementsByClassName":
                        return array(Dom.byClassName(node, string(args, 0)));
                    case "querySelector":
                    case "querySelectorAll":
                        List<Element> found;
                        try {
                            found = Dom.select(node, string(args, 0));
                        } catch (Selector.SelectorParseException e) {
                            throw error("SyntaxError", name,
                                    "'" + string(args, 0) + "' is not a valid selector.");
                        }
                        return name.equals("querySelectorAll") ? array(found)
                                : wrap(page, found.isEmpty() ? null : found.get(0));
                    case "getAttribute":
                        Element element = (Element) node;
                        String attribute = string(args, 0);
                        return element.hasAttr(attribute) ? element.attr(attribute) : null;
                    case "setAttribute":
                        ((Element) node).attr(string(args, 0), string(args, 1));
                        return Undefined.instance;
                    case "removeAttribute":
                        ((Element) node).removeAttr(string(args, 0));
                        return Undefined.instance;
                    case "hasAttribute":
                        return ((Element) node).hasAttr(string(args, 0));
                    default:
                        break;
                }
            }
            if (listener != null) {
                String type = string(args, 0);
                synchronized (listeners) {
                    List<Function> list = listeners.computeIfAbsent(type, t -> new ArrayList<>());
                    // Adding a listener that is already registered moves it to the end of the list
                    // here, whereas browsers ignore the duplicate and keep it at its first
                    // position.
                    list.remove(listener);
                    if (name.equals("addEventListener")) {
                        list.add(listener);
                    }
                }
            } else if (name.equals("click")) {
                Scripting.click(page, node);
            } else if (PageFeatures.isFullscreenMethod(name)) {
                // B9: full screen (PageFeatures).
                return PageFeatures.fullscreen(page, node, name);
            }
            return result;
        }

        List<Function> listeners(String type) {
            synchronized (listeners) {
                return new ArrayList<>(listeners.getOrDefault(type, new ArrayList<>()));
            }
        }

        private Scriptable array(List<? extends Node> nodes) {
            Object[] items = new Object[nodes.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = wrap(page, nodes.get(i));
            }
            return Context.getCurrentContext().newArray(page.window, items);
        }

        private static String string(Object[] args, int index) {
            // A missing argument reads as the text "undefined" in this stub, whereas browsers
            // throw a TypeError when a required argument is not passed.
            return index < args.length ? Context.toString(args[index]) : "undefined";
        }

        private static Node node(Object[] args, int index) {
            if (index < args.length && args[index] instanceof NodeObject) {
                return ((NodeObject) args[index]).node;
            }
            throw ScriptRuntime.typeError("parameter " + (index + 1) + " is not of type 'Node'.");
        }

        /**
         * A DOMException of the given name, thrown as an Error (SyntaxError as itself).
         */
        private static RuntimeException error(String name, String method, String text) {
            String message = "Failed to execute '" + method + "' on 'Node': " + text;
            // Browsers throw a DOMException whose name is, for example, NotFoundError. Here the
            // result is a plain Error whose message starts with that name, so e.name is "Error"
            // and instanceof DOMException is false. A bad selector gives a script SyntaxError
            // instead. The message always names 'Node', even for Document or Element methods.
            return name.equals("SyntaxError") ? ScriptRuntime.constructError(name, message)
                    : ScriptRuntime.constructError("Error", name + ": " + message);
        }

        /**
         * A DOM method of this node.
         */
        private final class Method extends BaseFunction {
            private final String name;

            Method(String name) {
                super(page.window, ScriptableObject.getFunctionPrototype(page.window));
                this.name = name;
            }

            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return NodeObject.this.call(name, args);
            }

            @Override
            public String getFunctionName() {
                return name;
            }
        }
    }
}
