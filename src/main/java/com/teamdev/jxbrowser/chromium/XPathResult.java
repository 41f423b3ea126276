package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.internal.DOMFactory;
import com.teamdev.jxbrowser.chromium.dom.internal.NodeInfo;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetXPathRequestResultMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The class represents the outcome of a given XPathExpression evaluated on a specified context
 * node.
 * <br/>
 * This class contains methods to retrieve the values represented by the result according to its
 * type and, if applicable, node methods to navigate and iterate within the result.
 */
public class XPathResult {
    private final Channel channel;
    private final DOMFactory domFactory;
    /**
     * A negative id marks a result that is not valid; every query then returns a default value
     * without contacting the channel.
     */
    private final long resultId;
    private final XPathIterator iterator;
    /**
     * Not final: each query replaces it with the error from the latest reply, so it reflects only
     * the most recent request.
     */
    private String errorMessage;
    /**
     * Starts empty and is filled by the first valid call to getSnapshotNodes.
     */
    private List<DOMNode> snapshotNodes;

    /**
     * Creates a new instance.
     *
     * @param channel       the {@code Channel} instance
     * @param domFactory    the {@code DOMFactory} instance
     * @param resultId      the result's ID
     * @param errorMessage  the error message
     */
    public XPathResult(Channel channel, DOMFactory domFactory, long resultId, String errorMessage) {
        this.channel = channel;
        this.domFactory = domFactory;
        this.resultId = resultId;

        this.errorMessage = errorMessage;
        this.snapshotNodes = new ArrayList<DOMNode>();
        // One iterator instance is shared by every caller of getIterator.
        this.iterator = new XPathResultIterator();
    }

    /**
     * Returns the type of this result (string, number, iterator or node set) or null if the
     * result is not valid. Error details may be found in the {@code errorMessage} field.
     *
     * @return result type or null
     */
    public synchronized XPathResultType getResultType() {
        if (!isResultValid()) {
            return null;
        }

        GetXPathRequestResultMessage message =
                this.channel.post(createRequest(RequestType.RESULT_TYPE));
        // This replaces any earlier error, including the one given at creation.
        this.errorMessage = message.getErrorMsg();

        return XPathResultType.from(message.getResultType());
    }

    /**
     * Returns the number value of this result.
     *
     * @return the double value of a result. Returns {@code 0.0}, if the result is not valid.
     */
    public synchronized double getNumber() {
        if (!isResultValid()) {
            return 0.0;
        }

        GetXPathRequestResultMessage message =
                this.channel.post(createRequest(RequestType.NUMBER_VALUE));
        this.errorMessage = message.getErrorMsg();

        return message.getNumberValue();
    }

    /**
     * Determines whether this result is of type {@code XPathResult.NUMBER_TYPE} or not.
     *
     * @return {@code true} if this is a number, otherwise {@code false}
     */
    public synchronized boolean isNumber() {
        if (getResultType() == XPathResultType.NUMBER_TYPE) {
            return true;
        }

        return false;
    }

    /**
     * Returns the string value of this result.
     *
     * @return the string value of this result or an empty string {@code ""}
     *
     * @see XPathResult
     */
    public synchronized String getString() {
        if (!isResultValid()) {
            return "";
        }

        GetXPathRequestResultMessage message =
                this.channel.post(createRequest(RequestType.STRING_VALUE));
        this.errorMessage = message.getErrorMsg();

        return message.getStringValue();
    }

    /**
     * Determines whether this result is of type {@code XPathResult.STRING_TYPE} or not.
     *
     * @return {@code true} if this is a string, otherwise {@code false}
     */
    public synchronized boolean isString() {
        if (getResultType() == XPathResultType.STRING_TYPE) {
            return true;
        }

        return false;
    }

    /**
     * Returns the boolean value of this result.
     *
     * @return the boolean value of this result.
     */
    public synchronized boolean getBoolean() {
        if (!isResultValid()) {
            return false;
        }

        GetXPathRequestResultMessage message =
                this.channel.post(createRequest(RequestType.BOOLEAN_VALUE));
        this.errorMessage = message.getErrorMsg();

        return message.getBooleanValue();
    }

    /**
     * Determines whether this result is of type {@code XPathResult.BOOLEAN_TYPE} or not.
     *
     * @return {@code true} if this is a boolean, otherwise {@code false}
     */
    public synchronized boolean isBoolean() {
        if (getResultType() == XPathResultType.BOOLEAN_TYPE) {
            return true;
        }

        return false;
    }

    /**
     * Returns the single node of this result, or null if the result is not valid.
     *
     * @return single node or null
     */
    public synchronized DOMNode getSingleNode() {
        if (!isResultValid()) {
            return null;
        }

        GetXPathRequestResultMessage message =
                this.channel.post(createRequest(RequestType.SINGLE_NODE_VALUE));
        this.errorMessage = message.getErrorMsg();

        return domFactory.createNode(NodeInfo.getNodeInfo(message.getSingleNodeValue()));
    }

    /**
     * Determines whether this result is of type {@code XPathResult.FIRST_ORDERED_NODE_TYPE} or
     * {@code XPathResult.ANY_UNORDERED_NODE_TYPE} or not.
     *
     * @return {@code true} if this is a single node, otherwise {@code false}
     */
    public synchronized boolean isSingleNode() {
        // Each call to getResultType sends a new request, so this check can make two round trips.
        if (getResultType() == XPathResultType.FIRST_ORDERED_NODE_TYPE ||
            getResultType() == XPathResultType.ANY_UNORDERED_NODE_TYPE) {
            return true;
        }

        return false;
    }

    /**
     * Returns XPathIterator for iterator type of result ( {@code
     * XPathResult.UNORDERED_NODE_ITERATOR_TYPE} or {@code XPathResult.ORDERED_NODE_ITERATOR_TYPE}
     * ), null otherwise.
     *
     * @return instance of XPathIterator or null
     */
    public synchronized XPathIterator getIterator() {
        if (!isResultValid()) {
            return null;
        }

        // isIterator sends one or two more requests, and each replaces errorMessage.
        if (isIterator()) {
            return iterator;
        }

        return null;
    }

    /**
     * Determines whether this result is of type {@code XPathResult.UNORDERED_NODE_ITERATOR_TYPE} or
     * {@code XPathResult.ORDERED_NODE_ITERATOR_TYPE} or not.
     *
     * @return {@code true} if this is a iterator, otherwise {@code false}
     */
    public synchronized boolean isIterator() {
        if (getResultType() == XPathResultType.UNORDERED_NODE_ITERATOR_TYPE ||
            getResultType() == XPathResultType.ORDERED_NODE_ITERATOR_TYPE) {
            return true;
        }

        return false;
    }

    /**
     * Returns snapshot results. The nodes are fetched once and cached; if the result is not
     * valid, the cached (initially empty) list is returned.
     *
     * @return the list of the XPath statement {@code DOMNode} results
     *
     * @see DOMNode
     * @see XPathResultType
     */
    public synchronized List<DOMNode> getSnapshotNodes() {
        if (!isResultValid()) {
            return snapshotNodes;
        }

        // An empty snapshot is refetched on every call, because an empty list cannot be told apart
        // from one that has not been fetched yet.
        if (snapshotNodes.isEmpty()) {
            GetXPathRequestResultMessage message =
                    this.channel.post(createRequest(RequestType.SNAPSHOT_NODES));
            this.errorMessage = message.getErrorMsg();

            snapshotNodes = domFactory.createNodes(NodeInfo.getNodeInfos(message.getSnapshotNodes()));
        }

        return snapshotNodes;
    }

    /**
     * Determines whether this result is of type {@code XPathResult.ORDERED_NODE_SNAPSHOT_TYPE} or
     * {@code XPathResult.UNORDERED_NODE_SNAPSHOT_TYPE} or not.
     *
     * @return {@code true} if this is a snapshot, otherwise {@code false}
     */
    public synchronized boolean isSnapshotNodes() {
        if (getResultType() == XPathResultType.ORDERED_NODE_SNAPSHOT_TYPE ||
            getResultType() == XPathResultType.UNORDERED_NODE_SNAPSHOT_TYPE) {
            return true;
        }

        return false;
    }

    /**
     * Returns a flag to indicate whether evaluation of XPath failed or not.
     *
     * <br/>
     * A more detailed description of an error can be found in errorMessage field.
     *
     * @return {@code true} if the result is an error, otherwise {@code false}
     *
     * @see #errorMessage
     */
    public synchronized boolean isError() {
        // Throws NullPointerException if the result was created with a null error message.
        if (!errorMessage.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Returns an error message (if any).
     *
     * <br/>
     * The message is the one received with the latest request or given at creation.
     *
     * @return empty string if no error was occurred
     *
     * @see #isError()
     */
    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Fetches the next {@code DOMNode} instance.
     *
     * @return a next node in unordered/ordered iterator list
     *
     * @see DOMNode
     */
    private synchronized DOMNode fetchNextNode() {
        // Each call moves the iterator on by one item, so each new iterator item holds the next
        // node.
        GetXPathRequestResultMessage message = this.channel.post(createRequest(RequestType.NEXT_ITEM));
        this.errorMessage = message.getErrorMsg();

        return domFactory.createNode(NodeInfo.getNodeInfo(message.getNextItem()));
    }

    private boolean isResultValid() {
        // An id of 0 counts as valid; only negative ids mark a failed result.
        return resultId >= 0;
    }

    private GetXPathRequestResultMessage createRequest(RequestType requestType) {
        return new GetXPathRequestResultMessage(MessageUIDGenerator.generate(),
                this.resultId, requestType.getValue());
    }

    /**
     * The enum represents a type of Xpath request.
     */
    enum RequestType {
        /**
         * These numeric values are what gets sent in the request message, so they must stay in
         * step with the other end.
         */
        RESULT_TYPE(0),
        NUMBER_VALUE(1),
        BOOLEAN_VALUE(2),
        STRING_VALUE(3),
        SINGLE_NODE_VALUE(4),
        NEXT_ITEM(5),
        SNAPSHOT_NODES(6);

        private final int value;

        private RequestType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * XPathIterator implementation.
     */
    final class XPathResultIterator implements XPathIterator {

        @Override
        public final XPathIteratorItem getNextItem() {
            // Each call returns a new item object; its node is fetched when the item is created,
            // and the item keeps that node and the error of its own request, both read under the
            // result's lock so another thread's request cannot come between them.
            final DOMNode node;
            final String errorMessage;
            synchronized (XPathResult.this) {
                node = fetchNextNode();
                errorMessage = XPathResult.this.errorMessage;
            }
            return new XPathIteratorItem() {
                @Override
                public final DOMNode getNode() {
                    return node;
                }

                @Override
                public final boolean isError() {
                    return !errorMessage.isEmpty();
                }

                @Override
                public final String getErrorMessage() {
                    return errorMessage;
                }
            };
        }
    }
}
