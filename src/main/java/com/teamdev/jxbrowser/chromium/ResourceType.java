package com.teamdev.jxbrowser.chromium;

/**
 * Indicates the type of the web resource ({@code <img>}, {@code <script>},
 * what has asked XMLHttpRequest and other elements).
 *
 * @see com.teamdev.jxbrowser.chromium.ResourceParams
 */
public enum ResourceType {
    /**
     * Indicates that the resource is the page itself.
     */
    MAIN_FRAME(0x00000000),

    /**
     * Indicates that the resource is a subframe or an iframe.
     */
    SUB_FRAME(0x00000001),

    /**
     * Indicates that the resource is a CSS stylesheet.
     */
    STYLESHEET(0x00000002),

    /**
     * Indicates that the resource is an external script.
     */
    SCRIPT(0x00000003),

    /**
     * Indicates that the resource is an image.
     */
    IMAGE(0x00000004),

    /**
     * Indicates that the resource is a font.
     */
    FONT_RESOURCE(0x00000005),

    /**
     * Indicates that the request is a "subresource".
     */
    SUB_RESOURCE(0x00000006),

    /**
     * Indicates that the request is a {@code <object>} tag.
     */
    OBJECT(0x00000007),

    /**
     * Indicates that the request is a media element (video or audio).
     */
    MEDIA(0x00000008),

    /**
     * Indicates that the request is for a dedicated worker main resource.
     */
    WORKER(0x00000009),

    /**
     * Indicates that the request is for a shared worker main resource.
     */
    SHARED_WORKER(0x0000000A),

    /**
     * Indicates that the request is explicitly prefetching a resource that the page will need soon.
     */
    PREFETCH(0x0000000B),

    /**
     * Indicates that the request is a favicon type.
     */
    FAVICON(0x0000000C),

    /**
     * Indicates that the request is a XMLHttpRequest.
     */
    XHR(0x0000000D),

    /**
     * Indicates that the request is a ping.
     */
    PING(0x0000000E),

    /**
     * Indicates that the request is a service worker main resource.
     */
    SERVICE_WORKER(0x0000000F),

    /**
     * A sentinel one past the last real type; valueOf(16) returns it, so code that handles every
     * type should treat it separately.
     */
    LAST_TYPE(0x00000010);

    private final int value;

    ResourceType(int value) {
        this.value = value;
    }

    /**
     * A linear search over all constants. Unlike ProxyType.from, an unknown id throws
     * IllegalArgumentException instead of returning null.
     */
    public static ResourceType valueOf(int id) {
        for (ResourceType type : ResourceType.values()) {
            if (type.value == id) {
                return type;
            }
        }
        // Values below 0 or above 16 reach this line.
        throw new IllegalArgumentException("Unsupported value: " + id);
    }
}
