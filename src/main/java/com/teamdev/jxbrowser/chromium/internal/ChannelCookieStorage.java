/*
 * Implements cookie storage by posting request messages over the IPC channel and reading the reply
 * each post returns. Reads send a GetCookiesMessage and parse the returned cookie string with
 * CookieParser. Writes all use ModifyCookiesMessage with a flag type choosing delete, delete-all
 * or set, and fill the fields that type does not use with empty strings, zeros and false. Every
 * public method is synchronized, so calls on one instance run one at a time.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.CookieStorage;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FlushCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ModifyCookiesMessage;

import java.util.List;

/**
 * This class is the default implementation of {@code CookieStorage}.
 *
 */
public class ChannelCookieStorage implements CookieStorage {
    private final Channel channel;

    public ChannelCookieStorage(Channel channel) {
        this.channel = channel;
    }

    @Override
    public synchronized List<Cookie> getAllCookies() {
        // Both the URL and name filters are sent as empty strings; the overload below differs only
        // by passing the caller's URL.
        String url = "";
        String name = "";
        GetCookiesMessage reply = channel.post(new GetCookiesMessage(url, name));
        return CookieParser.parseCookiesString(reply.getCookies());
    }

    @Override
    public synchronized List<Cookie> getAllCookies(String url) {
        // Only the name filter stays empty; the URL is forwarded unchecked.
        final String name = "";
        GetCookiesMessage reply = channel.post(new GetCookiesMessage(url, name));
        return CookieParser.parseCookiesString(reply.getCookies());
    }


    @Override
    public synchronized boolean delete(Cookie cookie) {
        // The begin and end times stay 0. The cookie is identified only by its own fields.
        int flagType = ModifyCookiesMessage.FlagType.DeleteCookie.getValue();
        long beginTime = 0;
        long endTime = 0;
        // The URL field is empty and the last two fields are fixed. A null cookie throws
        // NullPointerException while reading its fields, before anything is sent.
        ModifyCookiesMessage reply =
                channel.post(new ModifyCookiesMessage(
                        MessageUIDGenerator.generate(),
                        flagType,
                        "",
                        beginTime,
                        endTime,
                        cookie.getName(),
                        cookie.getValue(),
                        cookie.getDomain(),
                        cookie.getPath(),
                        cookie.getCreationTime(),
                        cookie.getExpirationTime(),
                        cookie.isSecure(),
                        cookie.isHTTPOnly(), false, 0));
        // The result comes solely from the reply's success flag.
        return reply.isSuccess();
    }

    @Override
    public synchronized int deleteAll() {
        // Every cookie-specific field is left empty, zero or false, since only the flag type
        // selects this operation.
        int flagType = ModifyCookiesMessage.FlagType.DeleteAll.getValue();
        long beginTime = 0;
        long endTime = 0;
        ModifyCookiesMessage reply = channel.post(new ModifyCookiesMessage(
                MessageUIDGenerator.generate(),
                flagType,
                "",
                beginTime,
                endTime,
                "",
                "",
                "",
                "",
                0, 0,
                false,
                false, false, 0));
        // The count of removed cookies is taken from the reply as reported.
        return reply.getNumDeleted();
    }

    @Override
    public synchronized boolean setCookie(
            String url,
            String name,
            String value,
            String domain,
            String path,
            long expirationTimeInMicroseconds,
            boolean secure,
            boolean httpOnly) {
        int flagType = ModifyCookiesMessage.FlagType.SetCookie.getValue();
        long beginTime = 0;
        long endTime = 0;

        // Creation time is always sent as 0; only the expiration time comes from the caller.
        ModifyCookiesMessage reply = channel.post(new ModifyCookiesMessage(
                MessageUIDGenerator.generate(),
                flagType,
                url,
                beginTime,
                endTime,
                name,
                value,
                domain,
                path,
                0,
                expirationTimeInMicroseconds,
                secure, httpOnly, false, 0));
        return reply.isSuccess();
    }

    @Override
    public synchronized boolean setSessionCookie(
            String url,
            String name,
            String value,
            String domain,
            String path,
            boolean secure,
            boolean httpOnly) {
        // An expiration of 0 matches how CookieImpl marks a cookie as session (expirationTime ==
        // 0). Calling the synchronized setCookie here is fine because the monitor is reentrant.
        long defaultExpirationTimeInMicroseconds = 0;
        return setCookie(url,
                name,
                value,
                domain,
                path,
                defaultExpirationTimeInMicroseconds,
                secure,
                httpOnly);
    }

    @Override
    public synchronized void save() {
        // The reply is discarded, so save reports neither success nor failure.
        channel.post(new FlushCookiesMessage(MessageUIDGenerator.generate()));
    }
}
