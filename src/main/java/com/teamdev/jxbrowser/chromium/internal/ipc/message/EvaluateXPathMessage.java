/*
 * Carries an XPath evaluation: the expression, native pointers to the context node and resolver
 * node, and the requested result type, plus a result id and an error message for the outcome. One
 * constructor fills only the request fields, and another fills the request and the outcome
 * together.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class EvaluateXPathMessage extends DataMessage {

    @MessageField
    private String expression;
    @MessageField
    private long contextNodePtr;
    @MessageField
    private long resolverNodePtr;
    @MessageField
    private int resultType;
    @MessageField
    private long resultId;
    @MessageField
    private String errorMsg;

    public EvaluateXPathMessage(int uid) {
        super(uid);
    }

    public EvaluateXPathMessage(int uid, String expression, long contextNodePtr, long resolverNodePtr,
                                int resultType, long resultId, String errorMsg) {
        super(uid);
        this.expression = expression;
        this.contextNodePtr = contextNodePtr;
        this.resolverNodePtr = resolverNodePtr;
        this.resultType = resultType;
        this.resultId = resultId;
        this.errorMsg = errorMsg;
    }

    /**
     * Request-only form: resultId stays 0 and errorMsg stays null, the Java defaults.
     */
    public EvaluateXPathMessage(int uid, String expression, long contextNodePtr, long resolverNodePtr,
                                int resultType) {
        super(uid);
        this.expression = expression;
        this.contextNodePtr = contextNodePtr;
        this.resolverNodePtr = resolverNodePtr;
        this.resultType = resultType;
    }

    public String getExpression() {
        return expression;
    }

    public long getContextNodePtr() {
        return contextNodePtr;
    }

    public long getResolverNodePtr() {
        return resolverNodePtr;
    }

    public int getResultType() {
        return resultType;
    }

    public long getResultId() {
        return resultId;
    }

    /**
     * Null when no message was set, as with the request-only and uid-only constructors.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        // errorMsg is printed without quotes, so a null value shows as the bare word null, unlike
        // the quoted expression.
        return "EvaluateXPathMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", expression='" + expression + '\'' +
                ", contextNodePtr=" + contextNodePtr +
                ", resolverNodePtr=" + resolverNodePtr +
                ", resultType=" + resultType +
                ", resultId=" + resultId +
                ", errorMsg=" + errorMsg +
                '}';
    }
}
