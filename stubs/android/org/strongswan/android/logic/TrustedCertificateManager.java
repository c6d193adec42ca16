/* Stand-in for strongSwan's TrustedCertificateManager: the engine stand-in checks no certificates, so it holds none. */
package org.strongswan.android.logic;

public class TrustedCertificateManager {

    private static final TrustedCertificateManager instance = new TrustedCertificateManager();

    public static TrustedCertificateManager getInstance() {
        return instance;
    }
}
