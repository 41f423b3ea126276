package standin;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSelectClientCertificateMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): client
 * certificates for https servers that ask for one. Like Chromium's certificate store in the
 * user's profile, a browser context's client certificates live in its data directory, in the
 * PKCS#12 key store "ClientCertificates.p12" with an empty password. Network's https connections
 * take the key manager below, which the TLS handshake calls only when the server asks for a
 * certificate: the certificates of the key types and issuers the server accepts go to the
 * library's DialogHandler (OnSelectClientCertificate on the Browser channel, answered by
 * CloseClientCertificate with the index chosen, -1 for none), and the chosen one is sent. With
 * none to offer, or none chosen, the handshake goes on without a certificate.
 */
final class ClientCertificates {

    private static final String STORE = "ClientCertificates.p12";
    private static final char[] NO_PASSWORD = new char[0];
    private static final Map<Integer, String> dataDirs = new ConcurrentHashMap<>();

    private ClientCertificates() {
    }

    static void contextCreated(CreateBrowserMessage message) {
        if (message.getDataDir() != null) {
            dataDirs.put(message.getContextId(), message.getDataDir());
        }
    }

    /**
     * The key managers of one https connection of the browser.
     */
    static KeyManager[] keyManagers(BrowserState browser, URL url) {
        int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
        return new KeyManager[]{new Chooser(browser, url.getHost() + ":" + port)};
    }

    private static final class Chooser extends X509ExtendedKeyManager {
        private final BrowserState browser;
        private final String hostPort;
        private KeyStore store;

        Chooser(BrowserState browser, String hostPort) {
            this.browser = browser;
            this.hostPort = hostPort;
        }

        @Override
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            return choose(keyTypes, issuers);
        }

        @Override
        public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers,
                                              SSLEngine engine) {
            return choose(keyTypes, issuers);
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            List<String> aliases = candidates(new String[]{keyType}, issuers);
            return aliases.isEmpty() ? null : aliases.toArray(new String[0]);
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            try {
                Certificate[] chain = store().getCertificateChain(alias);
                return chain == null ? null
                        : Arrays.copyOf(chain, chain.length, X509Certificate[].class);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            try {
                return (PrivateKey) store().getKey(alias, NO_PASSWORD);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        /**
         * Asks the library which of the certificates to send; null sends none.
         */
        private String choose(String[] keyTypes, Principal[] issuers) {
            // Each Chooser belongs to one connection, so the library is asked again on every
            // handshake that wants a certificate. Chromium instead remembers the certificate
            // chosen for a host and port, or that none was chosen, and does not ask again.
            List<String> aliases = candidates(keyTypes, issuers);
            if (aliases.isEmpty()) {
                return null;
            }
            StringBuilder certificates = new StringBuilder();
            for (String alias : aliases) {
                X509Certificate certificate = getCertificateChain(alias)[0];
                certificates.append(Network.certificates(new X509Certificate[]{certificate},
                        isValid(certificate)));
            }
            List<String> authorities = new ArrayList<>();
            for (Principal issuer : issuers == null ? new Principal[0] : issuers) {
                authorities.add(issuer.getName());
            }
            int id = Dialogs.nextDialogId();
            String key = "dialog " + id;
            CloseClientCertificateMessage reply = Dialogs.await(browser, key, Dialogs.ask(browser,
                    key, new OnSelectClientCertificateMessage(uid(), id, false, hostPort,
                            String.join(";", authorities), certificates.toString())));
            int index = reply == null ? -1 : reply.getCertificateIndex();
            return index >= 0 && index < aliases.size() ? aliases.get(index) : null;
        }

        /**
         * The store's key entries whose key is of one of the types and, when issuers are named,
         * whose chain names one of them as issuer.
         */
        private List<String> candidates(String[] keyTypes, Principal[] issuers) {
            List<String> aliases = new ArrayList<>();
            try {
                KeyStore keys = store();
                for (String alias : keys == null ? Collections.<String>emptyList()
                        : Collections.list(keys.aliases())) {
                    X509Certificate[] chain = getCertificateChain(alias);
                    if (!keys.isKeyEntry(alias) || chain == null || chain.length == 0) {
                        continue;
                    }
                    String algorithm = chain[0].getPublicKey().getAlgorithm();
                    boolean typeFits = false;
                    for (String keyType : keyTypes) {
                        typeFits |= keyType.equals(algorithm)
                                || keyType.startsWith(algorithm + "_");
                    }
                    boolean issuerFits = issuers == null || issuers.length == 0;
                    for (X509Certificate certificate : chain) {
                        for (Principal issuer : issuers == null ? new Principal[0] : issuers) {
                            issuerFits |= certificate.getIssuerX500Principal().equals(issuer);
                        }
                    }
                    if (typeFits && issuerFits) {
                        aliases.add(alias);
                    }
                }
            } catch (GeneralSecurityException e) {
                ChromiumStandIn.log("the client certificates are unreadable: " + e);
            }
            return aliases;
        }

        /**
         * The context's store, read once; null when it has none.
         */
        private KeyStore store() throws GeneralSecurityException {
            if (store == null) {
                String dataDir = dataDirs.get(browser.contextId);
                Path file = dataDir == null ? null : Paths.get(dataDir, STORE);
                if (file == null || !Files.isRegularFile(file)) {
                    return null;
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(file)) {
                    keys.load(in, NO_PASSWORD);
                } catch (IOException e) {
                    throw new GeneralSecurityException("cannot read " + file, e);
                }
                store = keys;
            }
            return store;
        }
    }

    private static boolean isValid(X509Certificate certificate) {
        try {
            certificate.checkValidity();
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}
