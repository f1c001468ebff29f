// Stand-in for the Egret native runtime's player interface (the engine is not rebuilt here):
// only the callback type that MainActivity registers.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
