// Stand-in for an OMID ad session inside AppLovin (obfuscated name kept as the code calls it): an
// id and a state publisher that keeps the last state it was given.
package com.iab.omid.library.applovin.adsession;

public class a_2 {
    private final String id;
    private final StatePublisher publisher = new StatePublisher();

    public a_2(String id) {
        this.id = id;
    }

    public String getAdSessionId() {
        return id;
    }

    public StatePublisher getAdSessionStatePublisher() {
        return publisher;
    }

    public static class StatePublisher {
        private String lastState;

        public void a(String state, long timestamp) {
            lastState = state;
        }

        public String getLastState() {
            return lastState;
        }
    }
}
