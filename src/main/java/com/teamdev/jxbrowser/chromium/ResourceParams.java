package com.teamdev.jxbrowser.chromium;

/**
 * Contains additional information about the loading (or loaded) web resource.
 */
public class ResourceParams {
    /**
     * All fields are final, so an instance describes one resource and never changes.
     */
    private final String url;
    private final String method;
    private final ResourceType resourceType;

    /**
     * Arguments are stored as they are, with no null checks.
     */
    public ResourceParams(String url, String method, ResourceType resourceType) {
        this.url = url;
        this.method = method;
        this.resourceType = resourceType;
    }

    /**
     * Get the URL of the resource which is loading.
     *
     * @return the URL of the resource.
     */
    public String getURL() {
        return url;
    }

    /**
     * Get the HTTP method (GET, POST, etc.) used to request the resource.
     *
     * @return the HTTP method.
     */
    public String getMethod() {
        return method;
    }

    /**
     * Get the type of the resource.
     *
     * @return <code>ResourceType</code> instance.
     */
    public ResourceType getResourceType() {
        return resourceType;
    }

}
