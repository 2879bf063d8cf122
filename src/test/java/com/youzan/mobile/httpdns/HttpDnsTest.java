/*
 * Checks HttpDns against answers supplied through the httpdns.answers system property, written as
 * host=address,address. tearDown clears the property so each test sets its own. One test shows
 * that IPv6 answers are dropped and an unlisted host gives an empty list. The other shows that a
 * host the filter accepts gets no answer, leaving it to the system resolver.
 */
package com.youzan.mobile.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {

    @After
    public void tearDown() {
        System.clearProperty("httpdns.answers");
    }

    @Test
    public void resolvesConfiguredHostToItsIpv4AddressesOnly() throws Exception {
        // Lists one IPv4 and one IPv6 address for the same host.
        System.setProperty("httpdns.answers", "pos.app-main.example=127.0.0.1,::1");
        HttpDns dns = HttpDns.create(new HttpDnsConfig.Builder(RuntimeEnvironment.getApplication()).build());

        List<InetAddress> addresses = dns.resolve("pos.app-main.example");

        // Only one of the two listed addresses survives, because ::1 is dropped.
        assertEquals(1, addresses.size());
        // The returned address keeps the queried host name as well as the IP.
        assertEquals("pos.app-main.example", addresses.get(0).getHostName());
        assertEquals("127.0.0.1", addresses.get(0).getHostAddress());
        // A host with no configured answer yields an empty list, not an exception.
        assertTrue(dns.resolve("other.example").isEmpty());
    }

    @Test
    public void hostTheFilterAcceptsIsLeftToTheSystemResolver() throws Exception {
        System.setProperty("httpdns.answers", "pos.app-main.example=127.0.0.1");
        HttpDns dns = HttpDns.create(new HttpDnsConfig.Builder(RuntimeEnvironment.getApplication())
                .setHostFilter(new HostFilter() {
                    @Override
                    public boolean accept(String host) {
                        // Returns true for the configured host, which is why resolve below returns
                        // nothing despite its answer.
                        return host.endsWith("app-main.example");
                    }
                }).build());

        assertTrue(dns.resolve("pos.app-main.example").isEmpty());
    }
}
