/*
 * Groups exceptions with fixed messages, one per failure kind, all extending Voip2.VoipException,
 * so callers can catch one failure by type or every one through the shared base. Each constructor
 * takes no arguments and passes a constant reason string.
 */
package ru.pelraro.voip2;

/**
 * Derived exceptions
 */

public class VoipException2 {

    public static class PermissionDeniedRecordAudio extends Voip2.VoipException {
        public PermissionDeniedRecordAudio() { super("PermissionDeniedRecordAudio"); }
    }

    public static class PermissionDeniedRecordVideo extends Voip2.VoipException {
        public PermissionDeniedRecordVideo() { super("PermissionDeniedRecordVideo"); }
    }

    public static class CreateError extends Voip2.VoipException {
        public CreateError() { super("CreateError"); }
    }

    public static class LoadLibrary extends Voip2.VoipException {
        public LoadLibrary() {
            // Unlike the three classes above, this reason and the one in NoNeonInstructionSet are
            // readable sentences, not the class name.
            super("Load native VoIP library error!");
        }
    }

    public static class NoNeonInstructionSet extends Voip2.VoipException {
        public NoNeonInstructionSet() {
            super("Load native library error: no neon instruction set!");
        }
    }
}
