// Stand-in for the Naver login SDK (not served): the profile API reply.
package com.navercorp.nid.profile.data;

public final class NidProfileResponse {

    private final NidProfile profile;

    public NidProfileResponse(NidProfile profile) {
        this.profile = profile;
    }

    public NidProfile getProfile() {
        return profile;
    }
}
