/* Stand-in for strongSwan's LocalCertificateKeyStoreProvider: a security provider that offers no key store. */
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {

    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", "1.0", "Stand-in for the local certificate key store");
    }
}
