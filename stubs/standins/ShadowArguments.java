/*
 * Only createMap is replaced; other Arguments methods still run React Native's own code under
 * Robolectric.
 */
package standins;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for React Native's runtime, which is the host here and can't run on the JVM: its native
 * map needs the bridge library. createMap hands out React Native's own JavaOnlyMap instead.
 * Registered for every test and the example by shadows= in robolectric.properties.
 */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
