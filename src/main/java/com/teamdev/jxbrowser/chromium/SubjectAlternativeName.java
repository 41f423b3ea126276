package com.teamdev.jxbrowser.chromium;

/**
 * This class is used to represent a Subject Alternative Name (or SAN, subjectAltName) of a certificate.
 *
 * @see Certificate
 */
public class SubjectAlternativeName {

    /**
     * The Type of a SAN is defined in RFC 5280, section #4.2.1.6. https://tools.ietf.org/html/rfc5280#section-4.2.1.6
     */
    public static enum Type {
        /**
         * The declaration order follows the GeneralName choices; keep this order, since ordinal()
         * may be used to map these values.
         */
        OTHER_NAME,
        RFC822_NAME,
        DNS_NAME,
        X400ADDRESS_NAME,
        DIRECTORY_NAME,
        EDI_PARTY_NAME,
        UNIFORM_RESOURCE_IDENTIFIER_NAME,
        IP_ADDRESS_NAME
    }

    private final String name;
    private final Type type;

    /**
     * Package-private, so instances are made only inside this package.
     */
    SubjectAlternativeName(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Get this object's 'name', it's particular format depends on the SAN's type - see {@link Type}.
     * In most common case a host name of a server.
     *
     * @return The object's 'name'.
     */
    public String getName() {
        return name;
    }

    /**
     * Get this object's type - that defines what kind of name is associated with that object.
     *
     * @return The object's type.
     */
    public Type getType() {
        return type;
    }

    /**
     * @return The object's string representation.
     */
    @Override
    public String toString() {
        // For example, a DNS name gives "[DNS_NAME, example.com]".
        return "[" + type + ", " + name + ']';
    }
}
