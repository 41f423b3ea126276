package com.teamdev.jxbrowser.chromium;

/**
 * Codec for the lines of an entry store. No codec ships with this build: both methods hand the
 * line back unchanged.
 */
final class StoreCodec {

    private StoreCodec() {
    }

    /**
     * Both methods are identity, so decode(encode(line)) gives back the same line, null included.
     */
    static String encode(String line) {
        return line;
    }

    static String decode(String line) {
        return line;
    }
}
