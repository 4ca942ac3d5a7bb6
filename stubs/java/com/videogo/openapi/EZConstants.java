// Stand-in for the camera cloud SDK (com.videogo): its constants.
package com.videogo.openapi;

public class EZConstants {

    public enum EZDefenceStatus {
        EZDefence_IPC_CLOSE,
        EZDefence_IPC_OPEN
    }

    public enum EZTalkbackCapability {
        EZTalkbackNoSupport,
        EZTalkbackFullDuplex,
        EZTalkbackHalfDuplex
    }
}
