package standin;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.json.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): script
 * values in the text form the library reads and writes (its SerializedJSValue): "d<number>:",
 * "s<UTF-8 byte count>:<text>:", "b1:"/"b0:", "on:" (null), "ou:" (undefined), and objects by the
 * number the page gave them: "oo", "oa", "of" for objects, arrays and functions, "od", "os", "ob"
 * for Number, String and Boolean objects. From the library also come "j<byte count>:<JSON>:", a
 * Java object "oj<key>:" and a Java callback "om<key>:" (keys of the library's JSContext): script
 * calls on them go back to the library (Scripting.invokeJava).
 */
final class ScriptValues {

    private ScriptValues() {
    }

    static String serialize(PageState page, Object value) {
        if (value == null) {
            return "on:";
        }
        if (value instanceof Undefined) {
            return "ou:";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "b1:" : "b0:";
        }
        if (value instanceof Number) {
            return "d" + ((Number) value).doubleValue() + ":";
        }
        if (value instanceof CharSequence) {
            String text = value.toString();
            return "s" + text.getBytes(StandardCharsets.UTF_8).length + ":" + text + ":";
        }
        if (value instanceof Scriptable) {
            return "o" + kind((Scriptable) value) + page.objectId(value) + ":";
        }
        // A value of Java's own that a script got hold of: its text.
        return serialize(page, value.toString());
    }

    private static char kind(Scriptable object) {
        if (object instanceof NativeArray) {
            return 'a';
        }
        if (object instanceof Function) {
            return 'f';
        }
        switch (object.getClassName()) {
            case "Number":
                return 'd';
            case "String":
                return 's';
            case "Boolean":
                return 'b';
            default:
                return 'o';
        }
    }

    /**
     * The values of a run, in order. An object number the page does not know reads as undefined.
     */
    static List<Object> parse(PageState page, String text) {
        List<Object> values = new ArrayList<>();
        int[] at = {0};
        while (at[0] < text.length()) {
            char type = text.charAt(at[0]++);
            switch (type) {
                case 'd':
                    values.add(Double.valueOf(until(text, at)));
                    break;
                case 's':
                    values.add(sized(text, at, Integer.parseInt(until(text, at))));
                    break;
                case 'b':
                    values.add(text.charAt(at[0]) == '1');
                    at[0] += 2;
                    break;
                case 'j':
                    values.add(json(page, sized(text, at, Integer.parseInt(until(text, at)))));
                    break;
                case 'o':
                    values.add(object(page, text.charAt(at[0]++), until(text, at)));
                    break;
                default:
                    throw new IllegalArgumentException("unknown value type " + type + " in "
                            + text);
            }
        }
        return values;
    }

    static Object parseValue(PageState page, String text) {
        List<Object> values = parse(page, text == null ? "" : text);
        return values.isEmpty() ? Undefined.instance : values.get(0);
    }

    private static Object object(PageState page, char kind, String id) {
        switch (kind) {
            case 'n':
                return null;
            case 'u':
                return Undefined.instance;
            case 'j':
            case 'm':
                return javaObject(page, Long.parseLong(id), kind == 'm');
            default:
                Object object = page.object(Long.parseLong(id));
                return object != null ? object : Undefined.instance;
        }
    }

    /**
     * The script's view of a Java object: every property is a method that the library calls on
     * it. A Java callback is itself a function. One key keeps one script object.
     */
    private static Object javaObject(PageState page, long key, boolean callback) {
        synchronized (page.javaObjects) {
            Object object = page.javaObjects.get(key);
            if (object == null) {
                object = callback ? new JavaMethod(page, key, "invoke") : new JavaObject(page, key);
                page.javaObjects.put(key, object);
            }
            return object;
        }
    }

    private static Object json(PageState page, String text) {
        Context cx = Scripting.enter();
        try {
            return new JsonParser(cx, page.window).parseValue(text);
        } catch (JsonParser.ParseException e) {
            throw new IllegalArgumentException("bad JSON " + text, e);
        } finally {
            Context.exit();
        }
    }

    private static String until(String text, int[] at) {
        int end = text.indexOf(':', at[0]);
        if (end < 0) {
            end = text.length();
        }
        String value = text.substring(at[0], end);
        at[0] = end + 1;
        return value;
    }

    /**
     * The characters that make the given number of UTF-8 bytes, then the ':' after them.
     */
    private static String sized(String text, int[] at, int bytes) {
        int start = at[0];
        for (int count = 0; count < bytes; ) {
            char ch = text.charAt(at[0]++);
            count += ch < 0x80 ? 1 : ch < 0x800 || Character.isSurrogate(ch) ? 2 : 3;
        }
        String value = text.substring(start, at[0]);
        at[0]++;
        return value;
    }

    static final class JavaObject extends ScriptableObject {
        private final PageState page;
        private final long key;

        JavaObject(PageState page, long key) {
            this.page = page;
            this.key = key;
        }

        @Override
        public String getClassName() {
            return "JavaObject";
        }

        /**
         * B4: "length" is a Java array's length, which the library answers for an array; of
         * another object it is a method, as any other name.
         */
        @Override
        public Object get(String name, Scriptable start) {
            Object own = super.get(name, start);
            if (own == NOT_FOUND && name.equals("length")) {
                try {
                    return Scripting.invokeJava(page, key, name, new Object[0]);
                } catch (EcmaError notAnArray) {
                    // a method named length, or none
                }
            }
            return own != NOT_FOUND ? own : new JavaMethod(page, key, name);
        }

        /**
         * B4: an element of a Java array, which the library answers by its index; undefined
         * outside the array or for another object.
         */
        @Override
        public Object get(int index, Scriptable start) {
            try {
                return Scripting.invokeJava(page, key, String.valueOf(index), new Object[0]);
            } catch (EcmaError notAnElement) {
                return NOT_FOUND;
            }
        }

        @Override
        public boolean has(String name, Scriptable start) {
            return true;
        }
    }

    static final class JavaMethod extends BaseFunction {
        private final PageState page;
        private final long key;
        private final String name;

        JavaMethod(PageState page, long key, String name) {
            super(page.window, ScriptableObject.getFunctionPrototype(page.window));
            this.page = page;
            this.key = key;
            this.name = name;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            return Scripting.invokeJava(page, key, name, args);
        }

        @Override
        public String getFunctionName() {
            return name;
        }
    }
}
