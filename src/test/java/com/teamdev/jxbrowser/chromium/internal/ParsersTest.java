/*
 * Round-trips the text formats the library parses: cookie strings, HTTP header blocks, upload
 * bodies chosen by content type, page range lists and certificate lists. The part helper builds
 * multipart bodies with the fixed boundary XyZ. The upload helper passes a body and a file list to
 * UploadDataFactory, which returns FormData, MultipartFormData or TextData according to the
 * content type.
 */
package com.teamdev.jxbrowser.chromium.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.Certificate;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.FormData;
import com.teamdev.jxbrowser.chromium.MultipartFormData;
import com.teamdev.jxbrowser.chromium.PageRange;
import com.teamdev.jxbrowser.chromium.TextData;
import com.teamdev.jxbrowser.chromium.UploadData;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The text formats that Chromium and the library exchange: cookies, headers, upload data, page
 * ranges and certificates.
 */
class ParsersTest {

    private static final String MULTIPART = "multipart/form-data; boundary=XyZ";

    private static UploadData upload(String contentType, String body, String files) throws Exception {
        // files is the semicolon-ended list of local paths, and it is null where the body has no
        // files.
        return UploadDataFactory.create(contentType, body.getBytes(StandardCharsets.UTF_8), files);
    }

    private static String part(String headers, String value) {
        // Each part opens with the boundary line, then its headers, a blank line, the value and
        // CRLF, and the whole body still needs the closing "--XyZ--" line.
        return "--XyZ\r\n" + headers + "\r\n\r\n" + value + "\r\n";
    }

    @Test
    void cookiesSurviveTheirTextForm() {
        Cookie session = CookieImpl.create("sid", "a=b", "example.org", "/", 100L, 0L, true, false);
        Cookie kept = CookieImpl.create("lang", "fr", ".example.org", "/docs", 200L, 900L, false, true);
        // The two presentations are simply joined, so the parser must find where each cookie ends,
        // and "a=b" checks that an '=' inside a value survives.
        String text = CookieParser.getCookieStringPresentation(session)
                + CookieParser.getCookieStringPresentation(kept);

        List<Cookie> cookies = CookieParser.parseCookiesString(text);
        assertEquals(2, cookies.size());
        Cookie first = cookies.get(0);
        assertEquals("sid", first.getName());
        assertEquals("a=b", first.getValue());
        assertEquals("example.org", first.getDomain());
        assertEquals(100L, first.getCreationTime());
        assertTrue(first.isSecure());
        assertFalse(first.isHTTPOnly());
        Cookie second = cookies.get(1);
        assertEquals("/docs", second.getPath());
        assertEquals(900L, second.getExpirationTime());
        assertTrue(second.isHTTPOnly());
    }

    @Test
    void headersAreParsedAndWrittenBack() {
        String raw = "Content-Type: text/html\r\nX-Tag: one\r\nno colon here\r\nx-tag: two";

        // HttpHeadersImpl keeps one value per name, matched without regard to case. The later
        // "x-tag: two" replaces "one", and the line without a colon is skipped. The written form
        // keeps the first spelling, "X-Tag".
        HttpHeadersImpl single = HttpHeadersImpl.buildFromString(raw);
        assertEquals("two", single.getHeader("X-TAG"));
        assertFalse(single.containsHeader("no colon here"));
        assertEquals("Content-Type: text/html\r\nX-Tag: two", single.getStringRepresentation("\r\n"));

        // HttpHeadersExImpl keeps every value in order, and getHeader gives the last one, "two".
        // The written form puts each value on its own line, joined by the given separator.
        HttpHeadersExImpl multi = HttpHeadersExImpl.buildFromString(raw);
        assertEquals(Arrays.asList("one", "two"), multi.getHeaders("x-tag"));
        assertEquals("two", multi.getHeader("X-Tag"));
        assertEquals("Content-Type: text/html\nX-Tag: one\nX-Tag: two", multi.getStringRepresentation("\n"));

        // An empty name, a null value and a null name are each rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> single.setHeader("", "v"));
        assertThrows(IllegalArgumentException.class, () -> multi.setHeader("A", null));
        assertThrows(IllegalArgumentException.class, () -> multi.getHeaders((String) null));
    }

    @Test
    void urlEncodedFormIsDecoded() throws Exception {
        FormData form = (FormData) upload("application/x-www-form-urlencoded",
                "a=1&city=S%C3%A3o+Paulo&a=2&q=x%3Dy", null);
        assertEquals(Arrays.asList("1", "2"), form.getPairValues("a"));
        assertEquals(Arrays.asList("S\u00e3o Paulo"), form.getPairValues("city"));
        assertEquals(Arrays.asList("x=y"), form.getPairValues("q"));
    }

    @Test
    void multipartFormSplitsPairsFromFiles() throws Exception {
        String body = part("Content-Disposition: form-data; name=\"a\"", "1")
                + part("Content-Disposition: form-data; name=\"a\"", "2")
                + part("Content-Disposition: form-data; name=\"text\"", "two\r\nlines\r\n")
                + part("Content-Disposition: form-data; name=\"up\"; filename=\"f.txt\"\r\n"
                        + "Content-Type: text/plain", "file body")
                + "--XyZ--\r\n";

        // The part with a filename goes to the files, paired with the path from the list, and not
        // to the pairs.
        MultipartFormData form = (MultipartFormData) upload(MULTIPART, body, "/tmp/f.txt;");
        assertEquals(Arrays.asList("1", "2"), form.getPairValues("a"));
        // a text area's line breaks are kept
        assertEquals(Arrays.asList("two\r\nlines\r\n"), form.getPairValues("text"));
        assertFalse(form.getPairKeys().contains("up"));
        assertEquals(Arrays.asList("/tmp/f.txt"), form.getFiles("up"));

        // without the closing boundary the body is malformed and nothing is taken from it
        String unclosed = body.substring(0, body.indexOf("--XyZ--"));
        MultipartFormDataParser parser = (MultipartFormDataParser) PostDataParserCreator.create(MULTIPART);
        // Both parseData and parseFiles give an empty result for the unclosed body.
        assertTrue(parser.parseData(unclosed).isEmpty());
        assertTrue(parser.parseFiles(unclosed, "/tmp/f.txt;").isEmpty());
    }

    @Test
    void multipartHeadersEndAtTheFirstBlankLine() {
        // a text field holding a pasted MIME part: a blank line inside the value, header-like text
        // before it; the first commit took that text for part headers and the field for a file
        String value = "Content-Type: text/html; filename=\"a.html\"\r\n\r\n<p>hi</p>";
        String body = part("Content-Disposition: form-data; name=\"note\"", value) + "--XyZ--\r\n";

        PostDataParser parser = PostDataParserCreator.create(MULTIPART);
        // Part headers end at the first blank line, so everything after it, including the second
        // blank line and the header-like text, belongs to the value.
        Map<String, List<String>> data = parser.parseData(body);
        assertEquals(Arrays.asList(value), data.get("note"));
        // With no filename in the real part headers, the part is not a file.
        assertTrue(parser.parseFiles(body, "").isEmpty());
    }

    @Test
    void plainTextUploadIsText() throws Exception {
        // the first commit looked for "plain/text" and handed text/plain bodies over as bytes
        UploadData data = upload("text/plain;charset=UTF-8", "h\u00e9llo", null);
        // text/plain with a charset parameter is handed over as TextData and decoded back to the
        // same string.
        assertInstanceOf(TextData.class, data);
        assertEquals("h\u00e9llo", ((TextData) data).getText());
        // No post-data parser exists for text/plain, so such bodies come out as text instead.
        assertNull(PostDataParserCreator.create("text/plain"));
    }

    @Test
    void pageRangesParseMergeAndWrite() {
        // Each range is written as "from,to:", and ranges may overlap or come out of order: (6,7),
        // (1,2) and (2,3) keep their given order in the list.
        List<PageRange> ranges = PageRanges.from("6,7:1,2:2,3:");
        assertEquals(3, ranges.size());
        assertEquals(6, ranges.get(0).getFrom());
        // getPageNumbers lists each page once in ascending order, so page 2 from the overlapping
        // ranges appears only once.
        assertEquals(Arrays.asList(1, 2, 3, 6, 7), PageRanges.getPageNumbers(ranges));
        // getPageRanges merges consecutive numbers: 1, 2 and 3 become 1-3, and 6 and 7 stay 6-7,
        // written as "1,3:6,7:".
        assertEquals("1,3:6,7:", PageRanges.to(PageRanges.getPageRanges(PageRanges.getPageNumbers(ranges))));
        assertTrue(PageRanges.from("").isEmpty());

        // A range without its second number, or with a non-numeric one, is rejected.
        assertThrows(IllegalArgumentException.class, () -> PageRanges.from("1,3:5:"));
        assertThrows(IllegalArgumentException.class, () -> PageRanges.from("1,x:"));
    }

    @Test
    void certificatesAreReadSevenTokensEach() {
        // Each certificate takes seven comma-ended tokens: subject, issuer, a validity flag of 1
        // or 0, valid-from, valid-to, subject list and issuer list.
        List<Certificate> certificates = CertificateFactory.certificatesFromString(
                "CN=a,CN=ca,1,10,20,subjects a,issuers a,CN=b,CN=cb,0,30,40,subjects b,issuers b,");
        assertEquals(2, certificates.size());
        Certificate first = certificates.get(0);
        assertEquals("CN=a", first.getSubjectName());
        assertEquals("CN=ca", first.getIssuerName());
        assertTrue(first.isValid());
        assertEquals(10L, first.getValidFrom());
        assertEquals(20L, first.getValidTo());
        assertEquals("subjects a", first.getSubjectList());
        assertEquals("issuers a", first.getIssuerList());
        assertFalse(certificates.get(1).isValid());
        // certificateFromString reads a single certificate from the same seven-token form.
        assertEquals("CN=a", CertificateFactory.certificateFromString("CN=a,CN=ca,1,10,20,s,i,").getSubjectName());

        // Three tokens do not make a whole certificate and an empty string holds none, so both
        // calls throw.
        assertThrows(IllegalArgumentException.class, () -> CertificateFactory.certificatesFromString("CN=a,CN=ca,1,"));
        assertThrows(IllegalArgumentException.class, () -> CertificateFactory.certificatesFromString(""));
    }
}
