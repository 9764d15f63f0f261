/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.e of the modified Smack 3.x fork
 * the app was written against: service discovery (3.2.1's ServiceDiscoveryManager, to which it
 * hands on). a(connection) = getInstanceFor (null when the connection has none yet),
 * a(feature) = addFeature, b(entity) = discoverInfo(entity), a(entity, node) =
 * discoverInfo(entity, node); the info comes back as e.Info.
 */
package org.jivesoftware.smackx;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.DataForm;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.d;
import org.jivesoftware.smackx.packet.k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class e {

    private final ServiceDiscoveryManager manager;

    /** The connection's discovery manager, made when it has none. */
    public e(Connection connection) {
        ServiceDiscoveryManager existing = ServiceDiscoveryManager.getInstanceFor(connection);
        manager = existing != null ? existing : new ServiceDiscoveryManager(connection);
    }

    private e(ServiceDiscoveryManager manager) {
        this.manager = manager;
    }

    public static e a(Connection connection) {
        ServiceDiscoveryManager manager = ServiceDiscoveryManager.getInstanceFor(connection);
        return manager == null ? null : new e(manager);
    }

    public ServiceDiscoveryManager getManager() {
        return manager;
    }

    public void a(String feature) {
        manager.addFeature(feature);
    }

    public Info b(String entityID) throws XMPPException {
        return new Info(manager.discoverInfo(entityID));
    }

    public Info a(String entityID, String node) throws XMPPException {
        return new Info(manager.discoverInfo(entityID, node));
    }

    /** The disco#info answer: a() = its data form (null if none), b() = its identities. */
    public static class Info {

        private final DiscoverInfo info;

        Info(DiscoverInfo info) {
            this.info = info;
        }

        public DiscoverInfo getDiscoverInfo() {
            return info;
        }

        public d a() {
            if (info == null) {
                return null;
            }
            Object form = info.getExtension("x", "jabber:x:data");
            return form instanceof DataForm ? new d((DataForm) form) : null;
        }

        public Iterator<k> b() {
            List<k> identities = new ArrayList<k>();
            if (info != null) {
                Iterator<DiscoverInfo.Identity> it = info.getIdentities();
                while (it.hasNext()) {
                    identities.add(new k(it.next()));
                }
            }
            return identities.iterator();
        }
    }
}
