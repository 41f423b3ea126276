package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseAuthDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeSendHeadersMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCompletedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunAuthDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShouldBeginRequestMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnVerifyCertMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetNetworkDelegateConfigMessage;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * The branches NetworkService rests on, fed the messages Chromium sends on the Main channel:
 * which context a message is for, what goes back when nothing or something changed, how the
 * certificate bits and the auth answer are mapped, and what a failing handler leaves.
 */
class NetworkServiceTest {

    /**
     * Messages for any other context id must be ignored by this service.
     */
    private static final int CONTEXT = 7;

    private final Channel main = mock(Channel.class);
    /**
     * Must be set up before listener, which looks for the addChannelListener call made while the
     * service was built.
     */
    private final NetworkService service = service();
    private final ChannelListener listener = listener();

    private NetworkService service() {
        IPC ipc = mock(IPC.class);
        when(ipc.getMainChannel()).thenReturn(main);
        return new NetworkService(CONTEXT, ipc);
    }

    private ChannelListener listener() {
        ArgumentCaptor<ChannelListener> captor = ArgumentCaptor.forClass(ChannelListener.class);
        verify(main).addChannelListener(captor.capture());
        return captor.getValue();
    }

    @Test
    void delegateConfigAndHeadersGoBackOnlyWhenTheyChange() {
        List<String> seen = new ArrayList<>();
        NetworkDelegate delegate = mock(NetworkDelegate.class);
        service.setNetworkDelegate(delegate);
        service.setNetworkDelegate(null);
        ArgumentCaptor<SetNetworkDelegateConfigMessage> configs =
                ArgumentCaptor.forClass(SetNetworkDelegateConfigMessage.class);
        // Two config messages go out: one with messages enabled when a delegate is set, one with
        // them disabled when it is cleared.
        verify(main, times(2)).send(configs.capture());
        assertFalse(configs.getAllValues().get(0).isDisableMessages());
        assertTrue(configs.getAllValues().get(1).isDisableMessages());

        service.setNetworkDelegate(delegate);
        String headers = "Accept: */*\r\nHost: a.test";
        OnBeforeSendHeadersMessage untouched =
                new OnBeforeSendHeadersMessage(1, CONTEXT, 1, "http://a.test/", "GET", headers, "");
        listener.onMessageReceived(untouched);
        // The delegate left the headers as they were, so no override is written back.
        assertEquals("", untouched.getOverrideHeaders());

        doAnswer(call -> {
            BeforeSendHeadersParams params = call.getArgument(0);
            // Looked up as "host" although the request sent "Host", so the lookup ignores case.
            seen.add(params.getHeaders().getHeader("host"));
            params.getHeaders().removeHeader("Accept");
            return null;
        }).when(delegate).onBeforeSendHeaders(any());
        OnBeforeSendHeadersMessage changed =
                new OnBeforeSendHeadersMessage(2, CONTEXT, 1, "http://a.test/", "GET", headers, "");
        listener.onMessageReceived(changed);
        // With Accept removed, only the Host line is written back as the override.
        assertEquals("Host: a.test", changed.getOverrideHeaders());

        // another context's request is not this service's
        listener.onMessageReceived(new OnBeforeSendHeadersMessage(3, CONTEXT + 1, 1,
                "http://a.test/", "GET", headers, ""));
        // One entry only: the first message ran before the answer was stubbed, and the third
        // message is for another context.
        assertEquals(List.of("a.test"), seen);
    }

    @Test
    void certificateBitsMapToFlagsAndTheVerdictIsWrittenBack() {
        List<EnumSet<CertificateVerifyFlag>> flags = new ArrayList<>();
        // The null verdict is added separately because List.of rejects null. Verdicts are used in
        // order: one per check.
        List<CertificateVerifyResult> verdicts = new ArrayList<>(List.of(
                CertificateVerifyResult.OK, CertificateVerifyResult.INVALID));
        verdicts.add(null);
        service.setCertificateVerifier(params -> {
            flags.add(params.getResultFlags());
            return verdicts.remove(0);
        });
        OnVerifyCertMessage ok = check(0x0006 | 0x0200);
        OnVerifyCertMessage invalid = check(0);
        OnVerifyCertMessage left = check(0x0004);

        assertEquals(EnumSet.of(CertificateVerifyFlag.DATE_INVALID,
                CertificateVerifyFlag.AUTHORITY_INVALID), flags.get(0));
        // An OK verdict writes back code 0 and no flags.
        verify(ok).setResultCode(0);
        verify(ok).setResultFlags(0);
        // An INVALID verdict writes back code -207 and flags 0x0080.
        verify(invalid).setResultCode(-207);
        verify(invalid).setResultFlags(0x0080);
        // A null verdict leaves the message as it came, with no result code written.
        verify(left, never()).setResultCode(anyInt());
    }

    private OnVerifyCertMessage check(int mask) {
        OnVerifyCertMessage message = mock(OnVerifyCertMessage.class);
        when(message.getType()).thenReturn(MessageType.OnVerifyCert);
        when(message.getCertData()).thenReturn("CN=a,CN=ca,0,1,2,a,ca,");
        when(message.getHostName()).thenReturn("a.test");
        when(message.getResultFlags()).thenReturn(mask);
        listener.onMessageReceived(message);
        return message;
    }

    @Test
    void authIsCancelledWithoutDelegateOrWhenItSaysNo() {
        listener.onMessageReceived(authDialog(1));
        NetworkDelegate delegate = mock(NetworkDelegate.class);
        when(delegate.onAuthRequired(any())).thenReturn(false);
        service.setNetworkDelegate(delegate);
        listener.onMessageReceived(authDialog(2));

        // The reply may come from another thread, hence the timeout. Both dialogs are cancelled:
        // the first for lack of a delegate, the second because the delegate said no.
        verify(main, timeout(5000).times(2)).send(argThat(message ->
                message instanceof CloseAuthDialogMessage
                        && !((CloseAuthDialogMessage) message).isSuccess()));
    }

    private static OnRunAuthDialogMessage authDialog(int dialogId) {
        return new OnRunAuthDialogMessage(dialogId, CONTEXT, dialogId, "http://a.test/", 80,
                "a.test", "basic", "realm", false, "", "");
    }

    @Test
    void failingHandlersLeaveTheRequestAsItCame() {
        service.setResourceHandler(params -> {
            throw new IllegalStateException("handler fails");
        });
        OnShouldBeginRequestMessage begin =
                new OnShouldBeginRequestMessage(1, CONTEXT, "http://a.test/", "GET", 0, false);
        listener.onMessageReceived(begin);
        // A handler that throws does not cancel the request.
        assertFalse(begin.isCancel());

        List<RequestCompletedParams> completed = new ArrayList<>();
        NetworkDelegate delegate = mock(NetworkDelegate.class);
        doAnswer(call -> completed.add(call.getArgument(0)))
                .when(delegate).onCompleted(any());
        service.setNetworkDelegate(delegate);
        listener.onMessageReceived(new OnCompletedMessage(2, CONTEXT, 1, "http://a.test/", "GET",
                0, RequestStatus.FAILED.getValue(), -12345));
        // The failed status still reaches the delegate. The error code -12345 comes back as null.
        assertEquals(RequestStatus.FAILED, completed.get(0).getStatus());
        assertNull(completed.get(0).getErrorCode());
    }
}
