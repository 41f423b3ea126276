/*
 * Loads PAGE into a shared Browser whose script-context listener puts a Calculator on window as
 * host each time a context is created, so the page's inline script can call host.twice while it
 * loads. Console events and context creations and destructions collect in two queues that the
 * first test reads in order. That test ends by loading PAGE again and taking the console log this
 * produces, leaving the browser on PAGE. The other tests check conversions between JavaScript
 * values and Java objects, calls from scripts into Java methods, and the argument checks of the
 * script API.
 */
package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * B4: JavaScript through the library and the Chromium stand-in, on a page the test loads.
 */
class JavaScriptTest {

    /**
     * The inline script defines add, a greeting with non-ASCII characters written as Unicode
     * escapes, and doubled computed through host, then logs "page 2"; the two .item paragraphs
     * serve the DOM queries.
     */
    private static final String PAGE = "<html><head><title>Scripts</title><script>"
            + "function add(a, b) { return a + b; } var greeting = 'gr\u00fc\u00dfe \u20ac';"
            + "var doubled = host.twice(21); console.log('page', add(1, 1));</script></head>"
            + "<body><p id='a' class='item'>one</p><p class='item'>two</p></body></html>";
    /**
     * Every console event, read one at a time by nextConsole with a 20-second limit.
     */
    private static final BlockingQueue<ConsoleEvent> console = new LinkedBlockingQueue<>();
    /**
     * Entries read "created " or "destroyed " followed by the frame id.
     */
    private static final BlockingQueue<String> contexts = new LinkedBlockingQueue<>();
    private static Browser browser;

    @BeforeAll
    static void start() throws Exception {
        BehindLicence.start();
        browser = new Browser();
        browser.addConsoleListener(console::add);
        browser.addScriptContextListener(new ScriptContextListener() {
            @Override
            public void onScriptContextCreated(ScriptContextEvent event) {
                contexts.add("created " + event.getJSContext().getFrameId());
                // Before the page's own scripts run, which call it.
                event.getBrowser().executeJavaScriptAndReturnValue("window").asObject()
                        .setProperty("host", new Calculator());
            }

            @Override
            public void onScriptContextDestroyed(ScriptContextEvent event) {
                contexts.add("destroyed " + event.getJSContext().getFrameId());
            }
        });
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML(PAGE), 20);
    }

    @AfterAll
    static void stop() {
        browser.dispose();
    }

    /**
     * Methods cover an int argument, a char, boolean and JSObject mix, a void result, a String
     * argument and a method that throws.
     */
    public static final class Calculator {
        public int twice(int value) {
            return 2 * value;
        }

        public String describe(char initial, boolean loud, JSObject object) {
            // Reads the name from the script's object while the call is in progress; describe('x',
            // true, {name: 'box'}) builds "x:box" and returns "X:BOX".
            String text = initial + ":" + object.getProperty("name").getStringValue();
            return loud ? text.toUpperCase() : text;
        }

        public void nothing() {
        }

        public String greet(String name) {
            return "hello " + name;
        }

        public double fail() {
            throw new IllegalStateException("no result");
        }
    }

    private static JSValue run(String script) {
        return browser.executeJavaScriptAndReturnValue(script);
    }

    private static ConsoleEvent nextConsole() throws InterruptedException {
        return console.poll(20, TimeUnit.SECONDS);
    }

    @Test
    void valuesObjectsFunctionsJavaAndTheConsole() throws Exception {
        // The page's context was created before its load finished (after about:blank's ended).
        List<String> seen = new ArrayList<>(contexts);
        contexts.clear();
        // Only the last entry is checked, since entries from the first about:blank page may come
        // before it.
        assertEquals("created " + Browser.MAIN_FRAME_ID, seen.get(seen.size() - 1));
        ConsoleEvent logged = nextConsole();
        assertEquals(ConsoleEvent.Level.LOG, logged.getLevel());
        // console.log joins its arguments with a space, giving "page 2".
        assertEquals("page 2", logged.getMessage());

        assertEquals(5.0, run("add(2, 3)").getNumberValue());
        assertEquals("gr\u00fc\u00dfe \u20ac", run("greeting").getStringValue());
        assertTrue(run("document.querySelectorAll('.item').length == 2").getBooleanValue());
        assertTrue(run("null").isNull());
        assertTrue(run("undefined").isUndefined());

        JSObject object = run("({name: 'box', size: 2})").asObject();
        assertEquals("box", object.getProperty("name").getStringValue());
        assertTrue(object.setProperty("color", "red"));
        assertTrue(object.hasProperty("color"));
        // Own property names come back in insertion order.
        assertEquals(List.of("name", "size", "color"), object.getOwnPropertyNames());
        assertTrue(object.removeProperty("color"));
        assertFalse(object.hasProperty("color"));
        // A second removal finds nothing and returns false.
        assertFalse(object.removeProperty("color"));

        JSArray array = run("[10, 'x', [1]]").asArray();
        assertEquals("x", array.getProperty("1").getStringValue());
        assertTrue(array.getProperty("2").isArray());
        JSFunction add = run("add").asFunction();
        // Invoked with a null receiver, add(4, 5) gives 9.
        assertEquals(9.0, add.invoke(null, 4, 5).getNumberValue());

        assertEquals(42.0, run("doubled").getNumberValue());
        JSObject window = run("window").asObject();
        // An object made through the context becomes visible to scripts once set on window.
        JSObject made = browser.getJSContext().createObject();
        made.setProperty("name", "made");
        window.setProperty("made", made);
        assertEquals("m:made", run("made.name.charAt(0) + ':' + made.name").getStringValue());

        browser.executeJavaScript("document.getElementById('a').textContent = 'changed';"
                + "console.warn('set', document.title)");
        assertEquals("changed", run("document.getElementsByTagName('p')[0].textContent")
                .getStringValue());
        // getHTML reflects the DOM change, with attribute values in double quotes.
        assertTrue(browser.getHTML().contains("<p id=\"a\" class=\"item\">changed</p>"));
        logged = nextConsole();
        assertEquals(ConsoleEvent.Level.WARNING, logged.getLevel());
        assertEquals("set Scripts", logged.getMessage());

        // A script that throws gives null and tells the console.
        assertTrue(run("undefinedFunction(1)").isNull());
        logged = nextConsole();
        assertEquals(ConsoleEvent.Level.ERROR, logged.getLevel());
        assertTrue(logged.getMessage().startsWith("Uncaught ReferenceError"), logged.getMessage());

        Browser.invokeAndWaitFinishLoadingMainFrame(browser,
                b -> b.loadHTML("<p>next</p>"), 20);
        // Loading new HTML destroys the main frame's context and then creates a new one, so add
        // and made are gone.
        assertEquals(List.of("destroyed " + Browser.MAIN_FRAME_ID,
                "created " + Browser.MAIN_FRAME_ID), new ArrayList<>(contexts));
        assertTrue(run("typeof add == 'undefined' && typeof made == 'undefined'")
                .getBooleanValue());
        // Objects keep the context they came from, which no longer matches the current one.
        assertNotEquals(window.getContext(), browser.getJSContext());
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML(PAGE), 20);
        contexts.clear();
        // Takes the "page 2" log of the reloaded PAGE so it is not left in the queue.
        nextConsole();
    }

    @Test
    void javaCallsFromScriptConvertTheirArguments() {
        JSObject window = run("window").asObject();
        window.setProperty("calc", new Calculator());
        // The callback gets the script's arguments as an array; callback('a', 1) gives "2:a".
        window.setProperty("callback", (JSFunctionCallback) args -> args.length + ":" + args[0]);
        // A Number object for an int, a string for a char, an object read while the script waits.
        assertEquals(8.0, run("calc.twice(new Number(4))").getNumberValue());
        // 'xyz' arrives as the char 'x', uppercased with the name because loud is true.
        assertEquals("X:BOX", run("calc.describe('xyz', true, {name: 'box'})").getStringValue());
        assertTrue(run("calc.nothing()").isUndefined());
        // null and undefined reach an object parameter as null
        assertEquals("hello null", run("try { calc.greet(null) } catch (e) { e.message }")
                .getStringValue());
        assertEquals("hello null", run("try { calc.greet(undefined) } catch (e) { e.message }")
                .getStringValue());
        assertEquals("2:a", run("callback('a', 1)").getStringValue());
        // A Java exception reaches the script as an error whose message is the exception's simple
        // class name and message.
        assertEquals("InvocationTargetException: no result",
                run("try { calc.fail() } catch (e) { e.message }").getStringValue());
        // Calling a method the object lacks gives a NoSuchMethodException message.
        assertTrue(run("try { calc.missing(1) } catch (e) { e.message }").getStringValue()
                .startsWith("NoSuchMethodException: "));

        // Number, String and Boolean objects give their value through their valueOf.
        assertTrue(run("new Number(3)").isNumberObject());
        assertEquals(3.0, run("new Number(3)").getNumberValue());
        assertEquals("s", run("new String('s')").getStringValue());
        assertTrue(run("new Boolean(true)").getBooleanValue());
    }

    @Test
    void javaArraysAnswerTheirLengthAndElements() {
        run("window").asObject().setProperty("names", new String[]{"ann", "bob"});
        assertEquals("2 bob", run("names.length + ' ' + names[1]").getStringValue());
        // An index past the end of a Java array reads as undefined.
        assertTrue(run("names[2] === undefined").getBooleanValue());
    }

    @Test
    void scriptCallsCheckTheirArguments() {
        // A null script is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> browser.executeJavaScript(null));
        JSObject object = run("({})").asObject();
        // An empty property name and a null value are rejected.
        assertThrows(IllegalArgumentException.class, () -> object.getProperty(""));
        assertThrows(IllegalArgumentException.class, () -> object.setProperty("a", null));
        JSFunction thrower = run("(function () { throw new TypeError('bad') })").asFunction();
        JSFunctionException error = assertThrows(JSFunctionException.class,
                () -> thrower.invoke(object));
        // A script TypeError becomes a JSFunctionException whose message is "TypeError: bad".
        assertEquals("TypeError: bad", error.getMessage());
        // An arbitrary Java object is refused as a function argument.
        assertThrows(IllegalArgumentException.class, () -> thrower.invoke(null, new Object()));
        // asObject on a number throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> run("1").asObject());
    }
}
