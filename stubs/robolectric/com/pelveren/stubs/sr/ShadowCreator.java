// Stand-in for loading the native adsesr library: Creator's static block loads it; here the
// natives of SRImpl and TrimImpl are the shadows ShadowSRImpl and ShadowTrimImpl.
package com.pelveren.stubs.sr;

import com.pelveren.open.android.sr.Creator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Creator.class)
public class ShadowCreator {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
